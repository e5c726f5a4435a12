/*
 * Read-only view of one resource: id, href, spine index, package path, rendition.
 */
package com.rensalor.android.ebook.epub;

import com.rensalor.ebook.epub.model.Rendition;

interface EpubResourceItem {

	public String getId();
	
	public String getHref();
	
	public int getIndex();
	
	public String getPackagePath();
	
	public Rendition getRendition();
}
