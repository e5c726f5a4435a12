/*
 * Receives a FormEvent for a field value change, a form submit or a form reset.
 */
package udk.android.reader.pdf.form;

public interface FormListener {

	void onFieldValueUpdated(FormEvent fe);

	void onActionFormSubmit(FormEvent fe);

	void onActionFormReset(FormEvent fe);
}
