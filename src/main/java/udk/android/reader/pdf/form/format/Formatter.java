package udk.android.reader.pdf.form.format;

/**
 * Shows a field value the way the field's format script (AFNumber_Format ...) asks.
 */
public abstract class Formatter {

	public abstract String format(String value);

	/** Whether negative numbers are shown in red. */
	public boolean useRedText() {
		// By default nothing is red; NumberFormatter overrides both for its red negative styles.
		return false;
	}

	/** Whether this value is shown in red. */
	public boolean isRedText(String value) {
		return false;
	}
}
