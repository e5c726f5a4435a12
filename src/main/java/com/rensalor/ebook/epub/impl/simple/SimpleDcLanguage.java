/*
 * Holds a language element of the package metadata, mapped by Simple XML to its text plus optional
 * id and type attributes.
 */
package com.rensalor.ebook.epub.impl.simple;

import com.rensalor.ebook.epub.spec.DcLanguage;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict = false)
class SimpleDcLanguage implements DcLanguage {

	@Attribute(required = false)
	private String id;
	
	@Attribute(required = false)
	private String type;
	
	/**
	 * Optional like the attributes; anything absent reads as null.
	 */
	@Text(required = false)
	private String text;
	
	@Override
	public String getId() {
		return id;
	}
	
	@Override
	public String getType() {
		return type;
	}
	
	@Override
	public String getText() {
		return text;
	}
	
}
/* EOF */
