package udk.android.reader.pdf.form;

import udk.android.reader.pdf.PDF;

/**
 * A button field ("Btn"): check box, radio button or push button, told apart by its flags.
 */
public abstract class ButtonField extends FormField {

	/** Field flag bit 16: radio button. */
	public static final int FLAG_RADIO = 0x8000;
	/** Field flag bit 17: push button. */
	public static final int FLAG_PUSHBUTTON = 0x10000;

	public ButtonField(PDF pdf, int index, String title, int flags, String value) {
		super(pdf, index, title, flags, value);
	}

	@Override
	public String getTypeName() {
		// Shared by check boxes, radio buttons and push buttons; the subclasses' typeAccept tell
		// them apart by flags.
		return "Btn";
	}
}
