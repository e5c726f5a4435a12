/*
 * Declares the dc:identifier element name, its id and scheme attribute names, and getters for them
 * and the text.
 */
package com.rensalor.ebook.epub.spec;

public interface DcIdentifier {
	
	public final static String ELEMENT_NAME = "identifier";
	
	public final static String ATTR_ID = "id";
	
	public final static String ATTR_SCHEME = "scheme";
	
	public String getId();
	
	public String getScheme();
	
	public String getText();

}
