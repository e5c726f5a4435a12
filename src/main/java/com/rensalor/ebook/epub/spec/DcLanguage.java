/*
 * Declares the dc:language element name, its id and type attribute names, and getters including
 * the text.
 */
package com.rensalor.ebook.epub.spec;

public interface DcLanguage {
	
	public final static String ELEMENT_NAME = "language";
	
	public final static String ATTR_ID = "id";
	
	public final static String ATTR_XSI_TYPE = "type";
	
	public String getId();
	
	public String getType();
	
	public String getText();

}
