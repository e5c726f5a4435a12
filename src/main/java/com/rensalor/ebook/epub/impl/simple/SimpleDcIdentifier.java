/*
 * Holds one identifier element of the package metadata as mapped by Simple XML, with the element
 * text and its optional attributes.
 */
package com.rensalor.ebook.epub.impl.simple;

import com.rensalor.ebook.epub.spec.DcIdentifier;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * strict = false lets unmapped attributes or children be skipped.
 */
@Root(strict = false)
@NamespaceList({
	@Namespace(prefix = "xsi", reference = "http://www.w3.org/2001/XMLSchema-instance")
	})
class SimpleDcIdentifier implements DcIdentifier {

	@Attribute(required = false)
	private String id;
	
	@Attribute(required = false)
	private String type;
	
	@Attribute(required = false)
	private String scheme;
	
	@Attribute(required = false)
	private String prefer;
	
	// Every field is optional, so a missing attribute or empty element leaves null.
	@Text(required = false)
	private String text;
	
	@Override
	public String getId() {
		return id;
	}
	
	public String getType() {
		return type;
	}
	
	@Override
	public String getScheme() {
		return scheme;
	}
	
	public String getPrefer() {
		return prefer;
	}
	
	@Override
	public String getText() {
		return text;
	}
}
/* EOF */
