/*
 * Lets the user drag out a rectangular selection and draws it. newDrawStart, newDrawUpdate and
 * newDrawEnd build the rectangle in zoom-1 coordinates. area turns either the stored page points
 * or that rectangle into a zoomed rectangle, then applies the scale and position adjustments. draw
 * shades everything outside that rectangle and strokes it with a dashed border.
 */
package udk.android.reader.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.util.DrawUtil;

public class SquareAreaSelectionAnnotation extends AreaSelectionAnnotation {

	/**
	 * Dragged rectangle in zoom-1 units. It is null until newDrawStart runs, and the update and
	 * end methods dereference it, so newDrawStart must come first.
	 */
	private RectF selectionRect;
	private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SquareAreaSelectionAnnotation(PDF pdf, int page, double[] pgPts) {
		super(pdf, page, pgPts);

		strokePaint.setColor(LibConfiguration.COLOR32_AREASELECTION_DRAWING_STROKE);
		strokePaint.setStyle(Paint.Style.STROKE);
		// Dash pattern of 10 px drawn and 5 px gap, starting at phase 0.
		strokePaint.setPathEffect(new DashPathEffect(new float[] { 10, 5 }, 0));
		strokePaint.setStrokeWidth(2);
	}

	@Override
	public RectF area(float zoom) {
		RectF scaledRect = null;
		// Page points take priority over the dragged rectangle; with neither set, null is
		// returned.
		if (getPgPts() != null) {
			scaledRect = super.area(zoom);
		} else if (selectionRect != null) {
			scaledRect = new RectF(selectionRect);
			DrawUtil.scale(scaledRect, zoom);
		}

		if (scaledRect != null) {
			// Scale adjustments stretch the size while the left-top corner stays put, e.g. width
			// 100 with scaleXAdj 1.5 gives right = left + 150.
			scaledRect.right = scaledRect.left + (scaledRect.width() * getScaleXAdj());
			scaledRect.bottom = scaledRect.top + (scaledRect.height() * getScaleYAdj());
			// Position adjustments are in zoom-1 units, so they are multiplied by zoom, e.g.
			// positionXAdj 10 at zoom 2 shifts the rectangle 20 px.
			scaledRect.offset((getPositionXAdj() * zoom) / 1.0f, (getPositionYAdj() * zoom) / 1.0f);
		}

		return scaledRect;
	}

	@Override
	public void draw(Canvas canvas, float zoom) {
		RectF drawRect = area(zoom);

		// fill everything outside the selection
		canvas.save();
		// DIFFERENCE against the full canvas clip leaves only the region outside the selection, so
		// drawColor shades everything but the selection.
		canvas.clipRect(drawRect, Region.Op.DIFFERENCE);
		canvas.drawColor(LibConfiguration.COLOR32_AREASELECTION_DRAWING_OUT_FILL);
		canvas.restore();

		// Drawn after restore, so the dashed stroke is not clipped where it overlaps the
		// rectangle's edge.
		canvas.drawRect(drawRect, strokePaint);
	}

	@Override
	public boolean isBorderStyleUsable() {
		return true;
	}

	@Override
	public boolean isBorderWidthUsable() {
		return true;
	}

	@Override
	public boolean isDelegatedDraw() {
		return false;
	}

	@Override
	public boolean isInnerColorUsable() {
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

	/**
	 * The final corner comes from the last newDrawUpdate. This method only normalises the
	 * rectangle so left <= right and top <= bottom after an up or left drag.
	 */
	public void newDrawEnd(float x, float y, float zoom) {
		if (selectionRect.right < selectionRect.left) {
			float tempLeft = selectionRect.left;
			selectionRect.left = selectionRect.right;
			selectionRect.right = tempLeft;
		}
		if (selectionRect.bottom < selectionRect.top) {
			float temp = selectionRect.top;
			selectionRect.top = selectionRect.bottom;
			selectionRect.bottom = temp;
		}

		// A tap, where both sides are under 1, becomes a 50x50 box at the start point; a thin drag
		// in one direction only is kept as is.
		if (selectionRect.width() < 1 && selectionRect.height() < 1) {
			selectionRect.right = selectionRect.left + 50;
			selectionRect.bottom = selectionRect.top + 50;
		}
	}

	public void newDrawStart(float x, float y, float zoom) {
		// Dividing by zoom stores zoom-1 coordinates so area can rescale for any zoom, e.g. x 200
		// at zoom 2 is stored as 100.
		selectionRect = new RectF(x / zoom, y / zoom, x / zoom, y / zoom);
	}

	public void newDrawUpdate(float x, float y, float zoom) {
		selectionRect.right = x / zoom;
		selectionRect.bottom = y / zoom;
	}

}
