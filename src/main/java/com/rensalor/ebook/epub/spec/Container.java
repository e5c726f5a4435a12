/*
 * Declares the container document's element and attribute names and access to its rootfile
 * entries.
 */
package com.rensalor.ebook.epub.spec;

import java.util.List;

public interface Container {
	
	public static final String ATTR_VERSION = "version";
	
	public static final String ELEMENT_NAME = "container";
	
	public static final String ELEMENT_ROOTFILES = "rootfiles";
	
	public List<Rootfile> getRootfiles();

}
