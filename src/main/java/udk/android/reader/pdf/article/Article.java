package udk.android.reader.pdf.article;

import java.util.List;

import udk.android.reader.pdf.selection.RectangleSelection;

/**
 * An article thread of the document: its title and the beads (rectangles, each on its own page)
 * it is read through, in order.
 */
public class Article {

	private String title;
	/**
	 * The beads in reading order; null until setBeeds is called.
	 */
	private List<RectangleSelection> beeds;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<RectangleSelection> getBeeds() {
		return beeds;
	}

	public void setBeeds(List<RectangleSelection> beeds) {
		this.beeds = beeds;
	}
}
