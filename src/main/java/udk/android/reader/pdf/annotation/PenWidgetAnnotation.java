/*
 * A form field widget that adds nothing to WidgetAnnotation; its constructor passes every argument
 * straight on.
 */
package udk.android.reader.pdf.annotation;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.form.FormField;

/**
 * The widget of a hand-drawing field.
 */
public class PenWidgetAnnotation extends WidgetAnnotation {

	public PenWidgetAnnotation(PDF pdf, int page, double[] pgPts, FormField formField, int indexInField) {
		super(pdf, page, pgPts, formField, indexInField);
	}
}
