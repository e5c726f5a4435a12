/*
 * Holds the extra attributes of a dc:creator entry on top of the text, id, lang and dir that
 * DcmesSimpleElement keeps. A metadata reader fills these fields through the setters, and each
 * field stays null until it is set.
 */
package kr.co.pelbenex.ebook.engine.epub30.specs;

/**
 * dc:creator, with its role, file-as, display-seq and alternate-script, from EPUB 2 attributes or
 * EPUB 3 refinements.
 */
public class DcmesCreator extends DcmesSimpleElement {

	private String role;
	private String roleScheme;
	private String fileAs;
	private String displaySeq;
	/**
	 * Paired with alternateLang below, which gives the language of this alternate-script text.
	 */
	private String alternateScript;
	private String alternateLang;

	public void setRole(String role) {
		this.role = role;
	}

	public void setRoleScheme(String roleScheme) {
		this.roleScheme = roleScheme;
	}

	public void setFileAs(String fileAs) {
		this.fileAs = fileAs;
	}

	public void setDisplaySeq(String displaySeq) {
		this.displaySeq = displaySeq;
	}

	public void setAlternateScript(String alternateScript) {
		this.alternateScript = alternateScript;
	}

	public void setAlternateLang(String alternateLang) {
		this.alternateLang = alternateLang;
	}
}
