package com.rensalor.ebook.epub.spec;

import java.util.List;

/**
 * Declares the package spine: its element and attribute names, direction values, and getters for
 * id, toc reference, ordered itemrefs and page progression direction.
 */
public interface Spine {
	
	public static final String ELEMENT_NAME = "spine";
	
	public static final String ATTR_ID = "id";
	
	/**
	 * In EPUB 2 packages this holds the manifest id of the NCX table of contents.
	 */
	public static final String ATTR_TOC = "toc";
	
	public static final String ATTR_PAGE_PROGRESSION_DIRECTION = "page-progression-direction";

	public static final String VALUE_PPD_LTR = "ltr";

	public static final String VALUE_PPD_RTL = "rtl";
	
	public static final String VALUE_PPD_DEFAULT = "default";

	public String getId();
	
	public String getToc();
	
	public List<Itemref> getItemrefs();
	
	public String getPageProgressionDirection();
}
