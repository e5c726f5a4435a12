package kr.co.pelbenex.ebook.engine.epub30.specs;

/**
 * dc:identifier, with the EPUB 2 opf:scheme attribute or the EPUB 3 identifier-type refinement.
 */
public class DcmesIdentifier extends DcmesSimpleElement {

	/**
	 * A book may fill only one of these, leaving the other null.
	 */
	private String scheme;
	private String type;

	public void setType(String type) {
		this.type = type;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}
}
