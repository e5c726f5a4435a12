package kr.co.pelbenex.ebook.engine.epub30.specs;

/**
 * A Dublin Core element of the OPF metadata: its text with the id, xml:lang and dir attributes.
 */
public class DcmesSimpleElement {

	/**
	 * This is null for subclasses that use the no-argument constructor, because their type already
	 * names the element.
	 */
	private final String elementName;
	private String id;
	private String lang;
	/**
	 * dir is kept as the attribute text, ltr or rtl, and may be null.
	 */
	private String dir;
	private String text;

	public DcmesSimpleElement() {
		this(null);
	}

	/** elementName: the element's tag, e.g. "language", where the element is read generically. */
	public DcmesSimpleElement(String elementName) {
		this.elementName = elementName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
