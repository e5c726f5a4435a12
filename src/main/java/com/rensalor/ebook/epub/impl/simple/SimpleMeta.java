/*
 * Holds one OPF meta element as the Simple XML framework fills it: each attribute and the element
 * text land in a field, and the Meta getters return them unchanged, or null when absent.
 */
package com.rensalor.ebook.epub.impl.simple;

import com.rensalor.ebook.epub.spec.Meta;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Maps an OPF meta element. EPUB 3 metas carry property/refines/scheme and a text value,
 * EPUB 2 metas name/content, so every part is optional.
 */
@Root(strict = false)
class SimpleMeta implements Meta {

	@Attribute(required = false)
	private String id;

	@Attribute(required = false)
	private String property;

	@Attribute(required = false)
	private String refines;

	@Attribute(required = false)
	private String scheme;

	/**
	 * EPUB 2 pair: name with content. An EPUB 3 meta leaves both null and uses property with the
	 * text instead.
	 */
	@Attribute(required = false)
	private String name;

	@Attribute(required = false)
	private String content;

	/**
	 * The element text, left null when the meta has none; strict = false on the class lets unknown
	 * attributes and children pass without failing the parse.
	 */
	@Text(required = false)
	private String text;

	@Override
	public String getText() {
		return text;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getProperty() {
		return property;
	}

	@Override
	public String getRefines() {
		return refines;
	}

	@Override
	public String getScheme() {
		return scheme;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getContent() {
		return content;
	}
}
