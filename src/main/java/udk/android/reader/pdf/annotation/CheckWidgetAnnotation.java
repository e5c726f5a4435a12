/*
 * Adds nothing to ButtonWidgetAnnotation; only the type marks a button widget as a check box.
 */
package udk.android.reader.pdf.annotation;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.form.FormField;

/**
 * A check box widget.
 */
public class CheckWidgetAnnotation extends ButtonWidgetAnnotation {

	public CheckWidgetAnnotation(PDF pdf, int page, double[] pgPts, FormField formField, int indexInField) {
		super(pdf, page, pgPts, formField, indexInField);
	}
}
