/*
 * Maps one manifest item element with Simple XML; each getter returns an attribute's raw string,
 * or null when an optional attribute is absent.
 */
package com.rensalor.ebook.epub.impl.simple;

import com.rensalor.ebook.epub.spec.Item;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * strict = false lets unmapped attributes be skipped while reading.
 */
@Root(name = "item", strict = false)
class SimpleItem implements Item {

	/**
	 * The only required attribute: an item without id makes the read fail.
	 */
	@Attribute
	private String id;
	
	@Attribute(required = false)
	private String href;
	
	/**
	 * Hyphenated attribute names are given explicitly, as here and for the four below.
	 */
	@Attribute(name = "media-type", required = false)
	private String mediaType;
	
	@Attribute(required = false)
	private String fallback;
	
	/**
	 * Kept as one raw string; no splitting of its values happens here.
	 */
	@Attribute(required = false)
	private String properties;
	
	@Attribute(name = "media-overlay", required = false)
	private String mediaOverlay;
	
	@Attribute(name = "fallback-style", required = false)
	private String fallbackStyle;
	
	@Attribute(name = "required-namespace", required = false)
	private String requiredNamespace;
	
	@Attribute(name = "required-modules", required = false)
	private String requiredModules;
	
	@Override
	public String getId() {
		return id;
	}
	
	@Override
	public String getHref() {
		return href;
	}
	
	@Override
	public String getMediaType() {
		return mediaType;
	}
	
	@Override
	public String getFallback() {
		return fallback;
	}
	
	@Override
	public String getProperties() {
		return properties;
	}
	
	@Override
	public String getMediaOverlay() {
		return mediaOverlay;
	}
	
	@Override
	public String getFallbackStyle() {
		return fallbackStyle;
	}
	
	@Override
	public String getRequiredNamespace() {
		return requiredNamespace;
	}
	
	@Override
	public String getRequiredModules() {
		return requiredModules;
	}
	
}
/* EOF */
