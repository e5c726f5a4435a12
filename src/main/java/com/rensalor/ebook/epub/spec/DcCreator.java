/*
 * Maps a dc:creator element for the Simple XML framework: optional id, lang and dir attributes
 * plus the element text, exposed through getters.
 */
package com.rensalor.ebook.epub.spec;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * strict = false lets unknown attributes and child elements be skipped during reading instead of
 * failing.
 */
@Root(strict = false)
public class DcCreator {

	@Attribute(required = false )
	private String id;
	@Attribute(required = false )
	private String lang;
	@Attribute(required = false )
	private String dir;
	@Text(required = false )
	private String text;

	public String getId() {
		return id;
	}

	public String getLang() {
		return lang;
	}

	public String getDir() {
		return dir;
	}

	public String getText() {
		return text;
	}
}
