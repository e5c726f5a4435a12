package udk.android.reader.pdf.annotation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import udk.android.reader.pdf.PDF;
import udk.android.reader.res.Message;

/**
 * An image stamp ("Stamp"). Before it is added it holds the image to embed, as a bitmap or a
 * file path, and is placed by dragging like a figure.
 */
public class ImageAnnotation extends ClosedFigureAnnotation {

	public final static String TYPE = "Stamp";

	/**
	 * src or srcPath supplies the image; both are null until set.
	 */
	private Bitmap src;
	private String srcPath;

	public ImageAnnotation(PDF pdf, int page, double[] pgPts) {
		super(pdf, page, pgPts);
	}

	public Bitmap getSrc() {
		return src;
	}

	public void setSrc(Bitmap src) {
		this.src = src;
	}

	public String getSrcPath() {
		return srcPath;
	}

	public void setSrcPath(String srcPath) {
		this.srcPath = srcPath;
	}

	/** The whole source bitmap; <code>null</code> without one. */
	public Rect getSrcBounds() {
		// A new rectangle on each call, covering the bitmap's full size in pixels.
		return src == null ? null : new Rect(0, 0, src.getWidth(), src.getHeight());
	}

	@Override
	protected void drawFigure(Canvas canvas, RectF rect) {
		// A recycled bitmap cannot be drawn. Without a usable image, only the border rectangle
		// shows where the image goes.
		if (src != null && !src.isRecycled()) {
			canvas.drawBitmap(src, getSrcBounds(), rect, null);
		} else {
			canvas.drawRect(rect, getBorderPaint());
		}
	}

	@Override
	public boolean isInnerColorUsable() {
		return false;
	}

	@Override
	public boolean isBorderWidthUsable() {
		return false;
	}

	@Override
	public boolean isBorderStyleUsable() {
		return false;
	}

	@Override
	public String getDisplayedTypeName() {
		return Message.STAMP;
	}

	@Override
	public String getTypeName() {
		return TYPE;
	}
}
