/*
 * Abstract base for form-field widget annotations: it links an annotation to a FormField and its
 * index within that field. Highlighting starts enabled and can be toggled; widgets are never
 * removable.
 */
package udk.android.reader.pdf.annotation;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.form.FormField;
import udk.android.reader.pdf.form.FormFieldWidget;

public abstract class WidgetAnnotation extends Annotation implements FormFieldWidget {

	private FormField formField;
	private int indexInField;
	private boolean highlightEnabled;

	public WidgetAnnotation(PDF pdf, int page, double[] pgPts, FormField formField, int indexInField) {
		super(pdf, page, pgPts);

		this.formField = formField;
		this.indexInField = indexInField;
		this.highlightEnabled = true;
	}

	@Override
	public String getDisplayedTypeName() {
		// The displayed name is the type name, "Widget" unless a subclass overrides getTypeName.
		return getTypeName();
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
	public boolean isHighlightEnable() {
		return highlightEnabled;
	}

	@Override
	public boolean isRemovable() {
		return false;
	}

	@Override
	public void setHighlightEnable(boolean highlightEnabled) {
		this.highlightEnabled = highlightEnabled;
	}
}
