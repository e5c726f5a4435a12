package udk.android.reader.pdf.form;

import udk.android.reader.pdf.PDF;

/**
 * A radio button group: a button field with the radio flag.
 */
public class RadioField extends ButtonField {

	public RadioField(PDF pdf, int index, String title, int flags, String value) {
		super(pdf, index, title, flags, value);
	}

	public static boolean typeAccept(String type, int flags) {
		// The push-button bit must be clear, so flags 0x18000 make a push button, not a radio.
		return "Btn".equals(type) && (flags & FLAG_RADIO) != 0 && (flags & FLAG_PUSHBUTTON) == 0;
	}
}
