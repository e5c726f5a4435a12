/*
 * Maps the manifest element with Simple XML, collecting its item children as SimpleItem entries.
 */
package com.rensalor.ebook.epub.impl.simple;

import com.rensalor.ebook.epub.spec.Item;
import com.rensalor.ebook.epub.spec.Manifest;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
class SimpleManifest implements Manifest {

	@Attribute(required = false)
	private String id;
	
	/**
	 * inline = true reads item elements directly under the manifest without a wrapper element.
	 */
	@ElementList(name = "item", inline = true, required = false, type = SimpleItem.class)
	private List<Item> items;
	
	public String getId() {
		return id;
	}
	
	@Override
	public List<Item> getItems() {
		return items;
	}
}
/* EOF */
