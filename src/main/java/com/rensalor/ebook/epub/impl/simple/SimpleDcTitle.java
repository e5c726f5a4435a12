/*
 * Holds a title element of the package metadata, mapped by Simple XML to its text and optional id,
 * lang and dir attributes.
 */
package com.rensalor.ebook.epub.impl.simple;

import com.rensalor.ebook.epub.spec.DcTitle;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict = false)
class SimpleDcTitle implements DcTitle {

	@Attribute(required = false)
	private String id;
	
	@Attribute(required = false)
	private String lang;
	
	@Attribute(required = false)
	private String dir;
	
	/**
	 * All four fields are optional, so absent values read as null.
	 */
	@Text(required = false)
	private String text;
	
	@Override
	public String getId() {
		return id;
	}
	
	@Override
	public String getLang() {
		return lang;
	}
	
	@Override
	public String getDir() {
		return dir;
	}
	
	@Override
	public String getText() {
		return text;
	}
	
}
/* EOF */
