/*
 * Represents a text form field, accepted by the type "Tx" whatever its flags. It also carries four
 * display settings that are set from outside: multiline, password, comb and a maximum length.
 */
package udk.android.reader.pdf.form;

import udk.android.reader.pdf.PDF;

/**
 * A text field ("Tx").
 */
public class TextField extends FormField {

	/**
	 * None of these four are read from the flags in this class; they keep their defaults (false,
	 * false, false, 0) until a setter is called.
	 */
	private boolean multiline;
	private boolean password;
	private boolean comb;
	/**
	 * Holds whatever setMaxLength last stored, with no range check, so 0 or a negative number is
	 * kept as given.
	 */
	private int maxLength;

	public TextField(PDF pdf, int index, String title, int flags, String value) {
		super(pdf, index, title, flags, value);
	}

	public static boolean typeAccept(String type, int flags) {
		return "Tx".equals(type);
	}

	@Override
	public String getTypeName() {
		return "Tx";
	}

	public boolean isMultiline() {
		return multiline;
	}

	public void setMultiline(boolean multiline) {
		this.multiline = multiline;
	}

	public boolean isPassword() {
		return password;
	}

	public void setPassword(boolean password) {
		this.password = password;
	}

	public boolean isComb() {
		return comb;
	}

	public void setComb(boolean comb) {
		this.comb = comb;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
}
