/*
 * Maps one metadata link element with Simple XML, exposing its attributes as raw strings.
 */
package com.rensalor.ebook.epub.impl.simple;

import com.rensalor.ebook.epub.spec.Link;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
class SimpleLink implements Link {

	/**
	 * href and rel are required, so a link lacking either makes the read fail; the other three
	 * read as null when absent.
	 */
	@Attribute
	private String href;
	
	@Attribute
	private String rel;

	@Attribute(required = false)
	private String id;
	
	@Attribute(required = false)
	private String refines;
	
	@Attribute(name = "media-type", required = false)
	private String mediaType;
	
	@Override
	public String getHref() {
		return href;
	}
	
	@Override
	public String getRel() {
		return rel;
	}
	
	@Override
	public String getId() {
		return id;
	}
	
	@Override
	public String getRefines() {
		return refines;
	}
	
	@Override
	public String getMediaType() {
		return mediaType;
	}
}
/* EOF */
