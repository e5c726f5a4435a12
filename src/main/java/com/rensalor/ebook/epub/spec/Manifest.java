/*
 * Declares the manifest element name, its id attribute and access to items.
 */
package com.rensalor.ebook.epub.spec;

import java.util.List;

public interface Manifest {
	
	public static final String ELEMENT_NAME = "manifest";
	
	public static final String ATTR_ID = "id";
	
	public List<Item> getItems();

}
