/*
 * A lazily created singleton that builds a new Paint on every call, so a caller can change the
 * Paint it receives without affecting any other caller.
 */
package udk.android.reader.view.pdf.pagecurl;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * ページめくり効果で使うPaint。めくった紙の裏(背景)、その縁、紙の影(縦40pxのグラデーション)
 */
public class PageCurlingPaintService {

	private static PageCurlingPaintService instance;

	/**
	 * Synchronized so that two threads making the first call at the same moment still end up
	 * sharing one instance.
	 */
	public static synchronized PageCurlingPaintService getInstance() {
		if (instance == null) {
			instance = new PageCurlingPaintService();
		}
		return instance;
	}

	private PageCurlingPaintService() {
	}

	public Paint getPaintForBackground() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.rgb(0xF2, 0xF2, 0xF2));
		return paint;
	}

	public Paint getPaintForBackgroundBorder() {
		// Defaults to fully opaque.
		return getPaintForBackgroundBorder(255);
	}

	public Paint getPaintForBackgroundBorder(int alpha) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(Color.argb(alpha, 0x99, 0x99, 0x99));
		return paint;
	}

	public Paint getPaintForGradiant() {
		return getPaintForGradiant(255);
	}

	public Paint getPaintForGradiant(int alpha) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		// The shadow fades downward over 40 px from black, at 0x60 scaled by alpha, to
		// transparent, and clamps beyond that. Alpha 255 gives 0x60, and alpha 128 gives
		// 128*96/255 = 48.
		paint.setShader(new LinearGradient(0, 0, 0, 40, Color.argb(alpha * 0x60 / 255, 0, 0, 0), Color.TRANSPARENT, Shader.TileMode.CLAMP));
		return paint;
	}
}
