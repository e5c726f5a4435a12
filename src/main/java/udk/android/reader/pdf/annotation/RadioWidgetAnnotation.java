package udk.android.reader.pdf.annotation;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.form.FormField;

/**
 * A radio button widget; the buttons of a field with the same export value turn on together.
 */
public class RadioWidgetAnnotation extends ButtonWidgetAnnotation {

	/**
	 * Only passes its arguments on; the type marks a radio button widget.
	 */
	public RadioWidgetAnnotation(PDF pdf, int page, double[] pgPts, FormField formField, int indexInField) {
		super(pdf, page, pgPts, formField, indexInField);
	}
}
