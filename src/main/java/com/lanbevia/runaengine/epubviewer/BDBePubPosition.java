/*
 * A reading position: spine index, position string, offset and kind (CFI by default), plus an
 * XPath string.
 */
package com.lanbevia.runaengine.epubviewer;

public class BDBePubPosition {
	public int SpineIdx = -1;
	public String LastReadPosition = "";
	public int Offset = 0;
	public BDB_EPUB_POS_TYPE Type = BDB_EPUB_POS_TYPE.CFI;
	public String lastReadPosiStringXPath;
	
	public BDBePubPosition() {
	} // BDBePubPosition	
} // BDBePubPosition
