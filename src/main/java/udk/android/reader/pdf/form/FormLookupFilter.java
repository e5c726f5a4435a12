package udk.android.reader.pdf.form;

/**
 * Lets an application change the form tree after it is read.
 */
public interface FormLookupFilter {

	/**
	 * Returns the tree to use; it may be the one passed in.
	 */
	AcroForm filter(AcroForm acroForm);
}
