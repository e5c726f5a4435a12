/*
 * An oval drawn while it is being made: the oval inside its rectangle is filled only when an inner
 * colour is set.
 */
package udk.android.reader.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.RectF;

import udk.android.reader.pdf.PDF;
import udk.android.reader.res.Message;

/**
 * An oval ("Circle").
 */
public class CircleAnnotation extends ClosedFigureAnnotation {

	public final static String TYPE = "Circle";

	public CircleAnnotation(PDF pdf, int page, double[] pgPts) {
		super(pdf, page, pgPts);
	}

	@Override
	protected void drawFigure(Canvas canvas, RectF rect) {
		// The fill goes first so that the border stroke, always drawn, stays on top of it.
		if (isHasInnerArgb()) {
			canvas.drawOval(rect, getInnerPaint());
		}
		canvas.drawOval(rect, getBorderPaint());
	}

	@Override
	public String getDisplayedTypeName() {
		return Message.OVAL;
	}

	@Override
	public String getTypeName() {
		return TYPE;
	}
}
