/*
 * Declares the spine itemref element name, its attribute names and getters; linear takes the yes
 * or no values defined here.
 */
package com.rensalor.ebook.epub.spec;

public interface Itemref {
	
	public static final String ELEMENT_NAME = "itemref";
	
	public static final String ATTR_IDREF = "idref";
	
	public static final String ATTR_ID = "id";
	
	public static final String ATTR_LINEAR = "linear";
	
	public static final String VALUE_LINEAR_YES = "yes";
	
	public static final String VALUE_LINEAR_NO = "no";
	
	/**
	 * Holds itemref tokens such as the page-spread values in EpubCommons.ItemrefProperties.
	 */
	public static final String ATTR_PROPERTIES = "properties";
	
	public String getIdref();
	
	public String getId();
	
	public String getLinear();
	
	public String getProperties();
	
}
