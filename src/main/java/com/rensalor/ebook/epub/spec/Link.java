/*
 * Declares the metadata link element name, its attribute names, and getters for href, id, rel,
 * refines and media type.
 */
package com.rensalor.ebook.epub.spec;

public interface Link {
	
	public static final String ELEMENT_NAME = "link";
	
	public static final String ATTR_HREF = "href";
	
	public static final String ATTR_REL = "rel";
	
	public static final String ATTR_ID = "id";
	
	/**
	 * Points at the element this link describes, written as '#' plus that element's id.
	 */
	public static final String ATTR_REFINES = "refines";
	
	public static final String ATTR_MEDIA_TYPE = "media-type";
	
	public String getHref();
	
	public String getId();
	
	public String getRel();
	
	public String getRefines();
	
	public String getMediaType();
}
