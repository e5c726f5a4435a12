/*
 * Mutable width and height of the drawing area, with helpers for its bounds, its centre and fit
 * tests.
 */
package udk.android.reader.view.pdf;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * PDFを描画するView領域のサイズ
 */
public class RenderedSurface {
	public int width;
	public int height;

	public RectF getBounds() {
		return new RectF(0, 0, width, height);
	}

	public PointF centerF() {
		// Float division keeps half pixels, so a width of 101 gives a centre x of 50.5.
		return new PointF(width / 2f, height / 2f);
	}

	/** 指定の幅が領域内に収まるか */
	public boolean innerWidth(float targetWidth) {
		// A width equal to the surface width counts as fitting.
		return targetWidth <= width;
	}

	public boolean innerWidth(int targetWidth) {
		return targetWidth <= width;
	}

	/** 指定の高さが領域内に収まるか */
	public boolean innerHeight(float targetHeight) {
		return targetHeight <= height;
	}

	public boolean innerHeight(int targetHeight) {
		return targetHeight <= height;
	}
}
