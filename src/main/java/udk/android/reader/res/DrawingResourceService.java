package udk.android.reader.res;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * Paints and drawables the reader draws with, made once.
 */
public class DrawingResourceService {

	private static DrawingResourceService instance;

	private Paint paintForDebug;

	public static synchronized DrawingResourceService getInstance() {
		if (instance == null) {
			instance = new DrawingResourceService();
		}
		return instance;
	}

	/** A red outline, to show annotation areas while debugging. */
	public synchronized Paint getPaintForDebug() {
		if (paintForDebug == null) {
			paintForDebug = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintForDebug.setStyle(Paint.Style.STROKE);
			paintForDebug.setColor(Color.RED);
			paintForDebug.setStrokeWidth(1);
		}
		return paintForDebug;
	}
}
