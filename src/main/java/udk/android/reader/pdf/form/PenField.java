/*
 * Stands for the engine's hand-drawing field: typeAccept matches the type "Pen" whatever the
 * flags, and getTypeName reports the same tag.
 */
package udk.android.reader.pdf.form;

import udk.android.reader.pdf.PDF;

/**
 * A hand-drawing field of the engine ("Pen").
 */
public class PenField extends FormField {

	public PenField(PDF pdf, int index, String title, int flags, String value) {
		super(pdf, index, title, flags, value);
	}

	public static boolean typeAccept(String type, int flags) {
		return "Pen".equals(type);
	}

	@Override
	public String getTypeName() {
		return "Pen";
	}
}
