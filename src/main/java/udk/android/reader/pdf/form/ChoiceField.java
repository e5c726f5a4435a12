package udk.android.reader.pdf.form;

import java.util.List;

import udk.android.reader.pdf.PDF;

/**
 * A choice field ("Ch"): its options and the index of the current selection (-1 for none).
 */
public abstract class ChoiceField extends FormField {

	/** Field flag bit 18: combo box. */
	public static final int FLAG_COMBO = 0x20000;

	private List<FormFieldOption> options;
	/**
	 * -1 for no selection; otherwise an index into options.
	 */
	private int curIndex;

	public ChoiceField(PDF pdf, int index, String title, int flags, String value, List<FormFieldOption> options, int curIndex) {
		super(pdf, index, title, flags, value);
		this.options = options;
		this.curIndex = curIndex;
	}

	@Override
	public String getTypeName() {
		return "Ch";
	}

	public List<FormFieldOption> getOptions() {
		return options;
	}

	public int getCurIndex() {
		return curIndex;
	}

	/**
	 * Only the index changes; the value is left as it was.
	 */
	public void setCurIndex(int curIndex) {
		this.curIndex = curIndex;
	}

	/** Takes the value, options and selection read back after a change. */
	public void setOptions(String value, List<FormFieldOption> options, int curIndex) {
		// All three are replaced together, so value, options and selection stay in step.
		setValue(value);
		this.options = options;
		this.curIndex = curIndex;
	}
}
