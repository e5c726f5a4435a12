package udk.android.reader.pdf.form;

import udk.android.reader.pdf.PDF;

/**
 * A check box: a button field with neither the radio nor the push-button flag.
 */
public class CheckField extends ButtonField {

	public CheckField(PDF pdf, int index, String title, int flags, String value) {
		super(pdf, index, title, flags, value);
	}

	public static boolean typeAccept(String type, int flags) {
		// Both flag bits must be clear; flags 0x8000 gives false, since that is a radio.
		return "Btn".equals(type) && (flags & (FLAG_RADIO | FLAG_PUSHBUTTON)) == 0;
	}
}
