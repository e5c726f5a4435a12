/*
 * Maps the single-page and double-page layout modes to and from the integers 0 and 1; any other
 * integer falls back to single page.
 */
package com.lanbevia.runaengine.epubviewer;

public enum BDB_EPUB_PAGE_MODE {
	SINGLE_PAGE, DOUBLE_PAGE;
	static public BDB_EPUB_PAGE_MODE fromInteger(int value){
		switch (value) {
			case 0: return SINGLE_PAGE;
			case 1: return DOUBLE_PAGE;
		}
		return SINGLE_PAGE;
	}
	
	static public int toInteger(BDB_EPUB_PAGE_MODE type){
		switch (type) {
			case SINGLE_PAGE: return 0;
			case DOUBLE_PAGE: return 1;
		}
		return 0;
	}
}
