/*
 * Declares a container rootfile entry: the archive path of a package document and its media type.
 */
package com.rensalor.ebook.epub.spec;

public interface Rootfile {
	
	public static final String ELEMENT_NAME = "rootfile";
	
	public static final String ATTR_FULL_PATH = "full-path";
	
	public static final String ATTR_MEDIA_TYPE = "media-type";
	
	public String getFullPath();
	
	public String getMediaType();

}
