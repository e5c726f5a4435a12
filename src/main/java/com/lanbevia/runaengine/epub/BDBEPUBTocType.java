package com.lanbevia.runaengine.epub;

/**
 * Kind of table of contents a book carries. toString gives the lower-case name, which is also the
 * manifest id ("ncx", "toc", "nav") and the EPUB 3 item property ("nav") that BDBePubEntry looks
 * up.
 */
public enum BDBEPUBTocType {
	NONE, NCX, TOC, NAV, ALL;

	@Override
	public String toString() {
		// The lower-case name is the form matched against manifest ids and the item property.
		return name().toLowerCase();
	}
}
