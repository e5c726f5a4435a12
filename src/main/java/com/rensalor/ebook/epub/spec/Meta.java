/*
 * Declares the metadata meta element with both attribute styles: EPUB 3 property, refines and
 * scheme with text content, and OPF 2 name and content pairs.
 */
package com.rensalor.ebook.epub.spec;

public interface Meta {
	
	public static final String ELEMENT_NAME = "meta";
	
	public static final String ATTR_ID = "id";
	
	public static final String ATTR_PROPERTY = "property";
	
	public static final String ATTR_REFINES = "refines";
	
	public static final String ATTR_SCHEME = "scheme";
	
	/**
	 * name and content form the OPF 2 pair, e.g. name "cover" with a manifest item id as content.
	 */
	public static final String ATTR_NAME = "name";
	
	public static final String ATTR_CONTENT = "content";
	
	public String getText();
	
	public String getId();
	
	public String getProperty();
	
	public String getRefines();
	
	public String getScheme();
	
	public String getName();
	
	public String getContent();

}
