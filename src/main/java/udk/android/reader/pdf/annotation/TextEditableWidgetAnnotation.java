/*
 * Shows an editable text form field as a free-text annotation tied to a form field and its widget
 * index. Auto-fit is turned off for comb fields. After the normal free-text drawing, it may add a
 * hairline border. For documents where getPdf().isEdupdf() is true, it overlays the quiz text in
 * translucent red, aligned by quadding.
 */
package udk.android.reader.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.form.FormField;
import udk.android.reader.pdf.form.FormFieldWidget;
import udk.android.reader.pdf.form.TextField;
import udk.android.util.AssignChecker;

public class TextEditableWidgetAnnotation extends FreeTextAnnotation implements FormFieldWidget {

	private FormField formField;
	private int indexInField;
	private boolean highlightEnabled;
	private Paint borderPaint;

	public TextEditableWidgetAnnotation(PDF pdf, int page, double[] pgPts, FormField formField, int indexInField) {
		super(pdf, page, pgPts);

		this.formField = formField;
		this.indexInField = indexInField;
		this.highlightEnabled = true;
		// isComb reads formField, so that field must be assigned before this call.
		setAutoFit(!isComb());
	}

	@Override
	public void draw(Canvas canvas, float zoom) {
		super.draw(canvas, zoom);

		if (isBorderHairline()) {
			// The border paint is created once and cached; its colour is taken from getArgb on
			// that first draw and kept afterwards.
			if (borderPaint == null) {
				borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				borderPaint.setColor(getArgb());
				borderPaint.setStyle(Paint.Style.STROKE);

				borderPaint.setStrokeWidth(2);
			}
			canvas.drawRect(area(zoom), borderPaint);
		}

		if (getPdf().isEdupdf()) {
			QuizDrawingInfo qdi = getQuizDrawingInfo();
			if (qdi != null && AssignChecker.isAssigned(qdi.getText())) {
				Paint paint = new Paint(getPaintForText());
				// ARGB red with alpha 0x7F, about half transparent, drawn over the field's normal
				// text.
				paint.setColor(0x7FFF0000);

				// The box is taken at zoom 1 and the canvas is scaled by zoom, so all text offsets
				// below are in unzoomed units.
				RectF r = baseArea(1.0f);

				canvas.save();
				canvas.scale(zoom, zoom);
				float left = 0;
				// Left-aligned default: the baseline sits one text size below the box top.
				float baseline = paint.getTextSize();
				// Quadding 1 centres the text both ways. For example, height 40 with ascent -12
				// and descent 4 gives a baseline of 20 - (-8/2) = 24. Quadding 2 right-aligns it
				// with left = width - text width.
				if (getQuadding() == 1) {
					left = (r.width() / 2.0f) - (paint.measureText(qdi.getText()) / 2.0f);
					baseline = (r.height() / 2.0f) - ((paint.descent() + paint.ascent()) / 2.0f);
				} else if (getQuadding() == 2) {
					left = r.width() - paint.measureText(qdi.getText());
				}
				// The offsets are relative to the box, so its left and top are added back.
				canvas.drawText(qdi.getText(), left + r.left, baseline + r.top, paint);
				canvas.restore();
			}
		}
	}

	/** A comb text field: one character per cell, so no font fitting. */
	public boolean isComb() {
		return formField instanceof TextField && ((TextField) formField).isComb();
	}

	@Override
	public FormField getField() {
		return formField;
	}

	@Override
	public int getIndexInField() {
		return indexInField;
	}

	@Override
	public String getTypeName() {
		return "Widget";
	}

	@Override
	public boolean isBitmapLookupTimePredraw() {
		return false;
	}

	@Override
	public boolean isForceDirectImmediateDrawOnSelected() {
		return true;
	}

	@Override
	public boolean isHighlightEnable() {
		return highlightEnabled;
	}

	/**
	 * Position, scale, removal and vertical expansion are all disabled for this widget.
	 */
	@Override
	public boolean isPositionAdjustable() {
		return false;
	}

	@Override
	public boolean isRemovable() {
		return false;
	}

	@Override
	public boolean isScaleAdjustable() {
		return false;
	}

	@Override
	public boolean isVerticalExpandable() {
		return false;
	}

	@Override
	public boolean isVerticalExpandableWithEditing() {
		return false;
	}

	@Override
	public void setHighlightEnable(boolean highlightEnabled) {
		this.highlightEnabled = highlightEnabled;
	}
}
