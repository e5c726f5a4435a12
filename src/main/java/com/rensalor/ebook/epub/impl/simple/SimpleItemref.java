/*
 * Maps one spine itemref element with Simple XML.
 */
package com.rensalor.ebook.epub.impl.simple;

import com.rensalor.ebook.epub.spec.Itemref;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "itemref", strict = false)
class SimpleItemref implements Itemref {

	@Attribute
	private String idref;
	
	@Attribute(required = false)
	private String linear = "yes";
	
	@Attribute(required = false)
	private String properties;
	
	@Attribute(required = false)
	private String id;
		
	@Override
	public String getIdref() {
		return idref;
	}
	
	@Override
	public String getLinear() {
		return linear;
	}
	
	public boolean isLinear() {
		// Only no, in any letter case, gives false; e.g. NO gives false while yes, an empty value
		// or any other text gives true.
		return !"no".equalsIgnoreCase(linear);
	}
	
	@Override
	public String getId() {
		return id;
	}
	
	@Override
	public String getProperties() {
		return properties;
	}
	
}
/* EOF */
