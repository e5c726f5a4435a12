/*
 * Declares the dc:title element name, id and dir attribute names, and getters for id, direction,
 * language and text.
 */
package com.rensalor.ebook.epub.spec;

public interface DcTitle {
	
	public final static String ELEMENT_NAME = "title";
	
	public final static String ATTR_ID = "id";
	
	public final static String ATTR_DIR = "dir";
	
	public String getId();

	public String getDir();
	
	public String getLang();
	
	public String getText();

}
