package kr.co.pelbenex.ebook.engine.epub30.specs;

/**
 * An EPUB 3 meta element that refines another element: the target id (without '#'), the property,
 * its scheme, language and value.
 */
public class DcmesRefineInfo {

	/**
	 * target is the id without '#', so it compares directly with an element's getId.
	 */
	private String target;
	private String property;
	private String scheme;
	private String lang;
	/**
	 * text is the meta element's value, for example the file-as string or the role code it
	 * refines.
	 */
	private String text;

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
