package udk.android.reader.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.w3c.dom.Element;

import udk.android.reader.pdf.PDF;
import udk.android.util.DrawUtil;

/**
 * A figure with a border and an optional fill (rectangle, oval, line, polygon, text box). While
 * it is being drawn it keeps the dragged rectangle at zoom 1; once in the document it keeps its
 * page points.
 */
public abstract class ClosedFigureAnnotation extends MarkupAnnotation {

	/**
	 * Set only while a new figure is dragged out, at zoom 1. area uses it only when there are no
	 * page points.
	 */
	private RectF drawingRect;
	private float startX;
	private float startY;
	private Paint borderPaint;
	private Paint innerPaint;

	public ClosedFigureAnnotation(PDF pdf, int page, double[] pgPts) {
		super(pdf, page, pgPts);

		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(getArgb());
		borderPaint.setStrokeWidth(getBorderWidth());

		innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		innerPaint.setStyle(Paint.Style.FILL);
		innerPaint.setColor(getInnerArgb());
	}

	protected Paint getBorderPaint() {
		return borderPaint;
	}

	protected Paint getInnerPaint() {
		return innerPaint;
	}

	/**
	 * The page points when set, else the rectangle being drawn; scaled from the top-left corner
	 * and moved by the pending adjustment.
	 */
	@Override
	public RectF area(float zoom) {
		RectF r = null;
		if (getPgPts() != null) {
			r = super.area(zoom);
		} else if (drawingRect != null) {
			r = new RectF(drawingRect);
			DrawUtil.scale(r, zoom);
		}
		if (r != null) {
			// Scaling keeps the top-left corner: width 100 with a scale of 1.5 gives right = left
			// + 150. The position adjustment is stored at zoom 1, so it is multiplied by zoom.
			r.right = r.left + r.width() * getScaleXAdj();
			r.bottom = r.top + r.height() * getScaleYAdj();
			r.offset(getPositionXAdj() * zoom, getPositionYAdj() * zoom);
		}
		return r;
	}

	public void newDrawStart(float x, float y, float zoom) {
		// Stored at zoom 1: a touch at x 200 on zoom 2 becomes 100.
		startX = x / zoom;
		startY = y / zoom;
		drawingRect = new RectF(startX, startY, startX, startY);
	}

	public void newDrawUpdate(float x, float y, float zoom) {
		// min and max keep the rectangle ordered whichever way the finger drags.
		drawingRect = new RectF(Math.min(startX, x / zoom), Math.min(startY, y / zoom), Math.max(startX, x / zoom), Math.max(startY, y / zoom));
	}

	public void newDrawEnd(float x, float y, float zoom) {
		newDrawUpdate(x, y, zoom);
	}

	/** Draws the figure itself while it is being made; in the document the engine draws it. */
	@Override
	public void draw(Canvas canvas, float zoom) {
		RectF r = area(zoom);
		if (r == null) {
			return;
		}
		canvas.save();
		// The figure is drawn at zoom 1 into a zoomed canvas, so the border width scales with the
		// page.
		canvas.scale(zoom, zoom);
		RectF unzoomed = new RectF(r.left / zoom, r.top / zoom, r.right / zoom, r.bottom / zoom);
		drawFigure(canvas, unzoomed);
		canvas.restore();
	}

	/** Draws the figure into the rectangle at zoom 1. */
	protected void drawFigure(Canvas canvas, RectF rect) {
		if (isHasInnerArgb()) {
			canvas.drawRect(rect, innerPaint);
		}
		canvas.drawRect(rect, borderPaint);
	}

	@Override
	public void exportToXFDF(AnnotationService annotationService, Element elem) {
		super.exportToXFDF(annotationService, elem);
		elem.setAttribute("width", String.valueOf(getBorderWidth()));
		if (isHasInnerArgb()) {
			// Alpha is dropped: 0x80FF0000 is written as #FF0000.
			elem.setAttribute("interior-color", String.format("#%06X", getInnerArgb() & 0xFFFFFF));
		}
	}

	@Override
	public void setArgb(int argb) {
		super.setArgb(argb);
		// borderPaint is still null if this runs from the superclass constructor, before the
		// paints are made.
		if (borderPaint != null) {
			borderPaint.setColor(argb);
		}
	}

	@Override
	public void setInnerArgb(int innerArgb) {
		super.setInnerArgb(innerArgb);
		if (innerPaint != null) {
			innerPaint.setColor(innerArgb);
		}
	}

	@Override
	public void setBorderWidth(float borderWidth) {
		super.setBorderWidth(borderWidth);
		if (borderPaint != null) {
			borderPaint.setStrokeWidth(borderWidth);
		}
	}

	@Override
	public boolean isInnerColorUsable() {
		return true;
	}

	@Override
	public boolean isBorderWidthUsable() {
		return true;
	}

	@Override
	public boolean isBorderStyleUsable() {
		return true;
	}

	@Override
	public boolean isPositionAdjustable() {
		return true;
	}

	@Override
	public boolean isScaleAdjustable() {
		return true;
	}
}
