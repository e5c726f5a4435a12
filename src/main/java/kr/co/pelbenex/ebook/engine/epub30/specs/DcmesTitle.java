package kr.co.pelbenex.ebook.engine.epub30.specs;

/**
 * dc:title, with the title-type, display-seq and group-position refinements of EPUB 3.
 */
public class DcmesTitle extends DcmesSimpleElement {

	private String type;
	private String displaySeq;
	/**
	 * These stay as the refinement text; nothing here parses them as numbers or orders titles.
	 */
	private String groupPosition;

	public void setType(String type) {
		this.type = type;
	}

	public void setDisplaySeq(String displaySeq) {
		this.displaySeq = displaySeq;
	}

	public void setGroupPosition(String groupPosition) {
		this.groupPosition = groupPosition;
	}
}
