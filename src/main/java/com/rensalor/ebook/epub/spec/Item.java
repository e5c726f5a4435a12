/*
 * Declares the manifest item element name, its attribute names, and getters for each attribute of
 * an item in the package manifest.
 */
package com.rensalor.ebook.epub.spec;

public interface Item {
	
	public static final String ELEMENT_NAME = "item";
	
	public static final String ATTR_ID = "id";
	
	public static final String ATTR_HREF = "href";
	
	public static final String ATTR_MEDIA_TYPE = "media-type";
	
	public static final String ATTR_FALLBACK = "fallback";
	
	/**
	 * A space-separated token list; see EpubCommons.ItemProperties for the known tokens.
	 */
	public static final String ATTR_PROPERTIES = "properties";
	
	public static final String ATTR_MEDIA_OVERLAY = "media-overlay";
	
	public static final String ATTR_FALLBACK_STYLE = "fallback-style";
	
	public static final String ATTR_REQUIED_NAMESPACE = "required-namespace";
	
	public static final String ATTR_REQUIRED_MODULES = "required-modules";

	public String getId();
	
	public String getHref();
	
	public String getMediaType();
	
	public String getFallback();
	
	public String getProperties();
	
	public String getMediaOverlay();
	
	public String getFallbackStyle();
	
	public String getRequiredNamespace();
	
	public String getRequiredModules();
}
