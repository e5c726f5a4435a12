/*
 * Stands for a signature field: typeAccept matches the type "Sig" alone, ignoring the flags, and
 * getTypeName reports that same tag.
 */
package udk.android.reader.pdf.form;

import udk.android.reader.pdf.PDF;

/**
 * A signature field ("Sig").
 */
public class SignField extends FormField {

	public SignField(PDF pdf, int index, String title, int flags, String value) {
		super(pdf, index, title, flags, value);
	}

	public static boolean typeAccept(String type, int flags) {
		return "Sig".equals(type);
	}

	@Override
	public String getTypeName() {
		return "Sig";
	}
}
