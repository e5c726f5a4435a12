package udk.android.reader.pdf.form;

import udk.android.reader.pdf.PDF;

/**
 * A parent in the field tree that no native field stands for (index -1): "a" and "a.b" of a field
 * titled "a.b.c".
 */
public class VirtualField extends FormField {

	public VirtualField(PDF pdf, String title) {
		// Index -1, no flags and a null value, which XML export reads as empty.
		super(pdf, -1, title, 0, null);
	}

	@Override
	public String getTypeName() {
		return "Virtual";
	}
}
