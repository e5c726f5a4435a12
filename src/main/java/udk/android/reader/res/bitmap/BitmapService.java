package udk.android.reader.res.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.HashMap;
import java.util.Map;

import udk.android.reader.ReaderAppContext;

/**
 * The reader's icons: drawables of the app found by name (read once and kept), and small icons
 * drawn in code.
 */
public class BitmapService {

	/**
	 * Pixels, not dp, so the swatch has the same pixel size on every screen.
	 */
	private static final int COLOR_ICON_SIZE = 32;

	private static BitmapService instance;

	/**
	 * Lookups that found nothing are kept too, as null values.
	 */
	private Map<String, Bitmap> icons = new HashMap<String, Bitmap>();

	public static synchronized BitmapService getInstance() {
		if (instance == null) {
			instance = new BitmapService();
		}
		return instance;
	}

	/** The app's drawable of the name; <code>null</code> when there is none. */
	public synchronized Bitmap getIcon(String name) {
		// This uses containsKey rather than a null check, so a name known to be missing is not
		// looked up again.
		if (icons.containsKey(name)) {
			return icons.get(name);
		}
		Context context = ReaderAppContext.getInstance().getContext();
		Bitmap icon = null;
		if (context != null) {
			int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			// getIdentifier returns 0 for a name that has no drawable.
			if (id != 0) {
				icon = BitmapFactory.decodeResource(context.getResources(), id);
			}
		}
		icons.put(name, icon);
		return icon;
	}

	/** The icon of an annotation type: the drawable "annot_" and the type in lower case. */
	public Bitmap getIconForAnnotation(String typeName) {
		// typeName must not be null. For example, "Highlight" looks up annot_highlight.
		return getIcon("annot_" + typeName.toLowerCase());
	}

	/** A round swatch of the colour with a grey rim, so white shows too. */
	public Bitmap getIconForColorPicker(int color) {
		// A new bitmap on every call; swatches are not cached.
		Bitmap bitmap = Bitmap.createBitmap(COLOR_ICON_SIZE, COLOR_ICON_SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float r = COLOR_ICON_SIZE / 2f;
		paint.setColor(color);
		// Radius r - 2 keeps the 2 px rim inside the bitmap. For example, with r = 16 the circle
		// has radius 14 and the stroke reaches 15.
		canvas.drawCircle(r, r, r - 2, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.GRAY);
		canvas.drawCircle(r, r, r - 2, paint);
		return bitmap;
	}
}
