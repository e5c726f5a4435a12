package udk.android.reader.pdf.form;

import udk.android.reader.pdf.PDF;

/**
 * A push button: a button field with the push-button flag; it holds no value.
 */
public class PushButtonField extends ButtonField {

	public PushButtonField(PDF pdf, int index, String title, int flags, String value) {
		super(pdf, index, title, flags, value);
	}

	public static boolean typeAccept(String type, int flags) {
		// The push-button bit wins over the radio bit, since RadioField requires it clear.
		return "Btn".equals(type) && (flags & FLAG_PUSHBUTTON) != 0;
	}
}
