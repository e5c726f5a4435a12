package udk.android.reader.pdf.form;

/**
 * An annotation that shows one widget of a form field.
 */
public interface FormFieldWidget {

	FormField getField();

	/**
	 * Which of the field's widgets this annotation is.
	 */
	int getIndexInField();

	boolean isHighlightEnable();

	void setHighlightEnable(boolean highlightEnable);
}
