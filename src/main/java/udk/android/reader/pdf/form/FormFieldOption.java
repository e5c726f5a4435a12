package udk.android.reader.pdf.form;

/**
 * One option of a choice field: the shown string and its export value.
 */
public class FormFieldOption {

	private String string;
	/**
	 * The export value, as opposed to the string shown in the list.
	 */
	private String value;

	public String getString() {
		return string;
	}

	public void setString(String string) {
		this.string = string;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
