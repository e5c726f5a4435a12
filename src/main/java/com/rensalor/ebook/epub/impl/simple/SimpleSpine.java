/*
 * Binds the spine element: its optional id, toc and page-progression-direction attributes and its
 * itemref children.
 */
package com.rensalor.ebook.epub.impl.simple;

import com.rensalor.ebook.epub.spec.Itemref;
import com.rensalor.ebook.epub.spec.Spine;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A spine element defines the linear reading order of the top-level content
 * documents in the EPUB publication.
 */
@Root(name = "spine", strict = false)
class SimpleSpine implements Spine {

	@Attribute(required = false)
	private String id;

	@Attribute(required = false)
	private String toc;

	@Attribute(name = "page-progression-direction", required = false)
	private String pageProgressionDirection;

	/**
	 * Optional, so a spine with no itemref leaves this null rather than empty. Each entry becomes
	 * a SimpleItemref, kept in file order.
	 */
	@ElementList(entry = "itemref", inline = true, required = false, type = SimpleItemref.class)
	private List<Itemref> itemrefs;

	public String getId() {
		return id;
	}

	public String getToc() {
		return toc;
	}

	public String getPageProgressionDirection() {
		return pageProgressionDirection;
	}

	public List<Itemref> getItemrefs() {
		return itemrefs;
	}

}
