/*
 * Holds a general metadata element mapped by Simple XML: its text plus optional id, lang, dir,
 * file-as, role and event attributes, each read back as null when absent.
 */
package com.rensalor.ebook.epub.impl.simple;

import com.rensalor.ebook.epub.spec.DcmesElement;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * strict = false lets other attributes or children be ignored while reading.
 */
@Root(strict = false)
class SimpleDcmesElement implements DcmesElement {

	@Attribute(required = false)
	private String id;
	
	@Attribute(required = false)
	private String lang;
	
	@Attribute(required = false)
	private String dir;
	
	/**
	 * Names the hyphenated attribute, which cannot be a Java field name.
	 */
	@Attribute(name = "file-as", required = false)
	private String fileAs;
	
	@Attribute(required = false)
	private String role;
		
	@Attribute(required = false)
	private String event;
	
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

	@Override
	public String getFileAs() {
		return fileAs;
	}
	
	@Override
	public String getRole() {
		return role;
	}
	
	@Override
	public String getEvent() {
		return event;
	}
}
/* EOF */
