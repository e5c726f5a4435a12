/*
 * Passes the page, page points, field and the widget's index within that field straight to the
 * widget base class.
 */
package udk.android.reader.pdf.annotation;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.form.FormField;

/**
 * The widget of a signature field.
 */
public class SignWidgetAnnotation extends WidgetAnnotation {

	/**
	 * Adds nothing of its own; the field and index reach the inherited widget constructor
	 * unchanged.
	 */
	public SignWidgetAnnotation(PDF pdf, int page, double[] pgPts, FormField formField, int indexInField) {
		super(pdf, page, pgPts, formField, indexInField);
	}
}
