package udk.android.reader.pdf.annotation;

/**
 * What an edupdf quiz shows over an answer widget: the expected text.
 */
public class QuizDrawingInfo {

	/**
	 * Kept as given; null is not refused.
	 */
	private String text;

	public QuizDrawingInfo(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
