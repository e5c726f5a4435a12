package udk.android.reader.pdf;

import java.util.List;

import udk.android.reader.pdf.selection.QuadrangleSelection;

/**
 * A paragraph of a page's text and the quadrilaterals its text runs cover.
 */
public class TextParagraph {

	private String text;
	/**
	 * Both fields are null until set.
	 */
	private List<QuadrangleSelection> ranges;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<QuadrangleSelection> getRanges() {
		return ranges;
	}

	public void setRanges(List<QuadrangleSelection> ranges) {
		this.ranges = ranges;
	}
}
