package udk.android.reader.pdf.form;

import java.util.List;

import udk.android.reader.pdf.PDF;

/**
 * A combo box: a choice field with the combo flag.
 */
public class ComboField extends ChoiceField {

	public ComboField(PDF pdf, int index, String title, int flags, String value, List<FormFieldOption> options, int curIndex) {
		super(pdf, index, title, flags, value, options, curIndex);
	}

	public static boolean typeAccept(String type, int flags) {
		// Only the combo bit decides; ListField takes the same type with the bit clear.
		return "Ch".equals(type) && (flags & FLAG_COMBO) != 0;
	}
}
