/*
 * Converts the XPath and CFI position kinds to and from the integer codes 0 and 1 and the strings
 * "0" and "1"; any unknown integer maps to XPATH.
 */
package com.lanbevia.runaengine.epubviewer;

public enum BDB_EPUB_POS_TYPE {
	XPATH, CFI;
	static public BDB_EPUB_POS_TYPE fromInteger(int value){
		switch (value) {
			case 0: return XPATH;
			case 1: return CFI;
		}
		return XPATH;
	}
	
	static public int toInteger(BDB_EPUB_POS_TYPE type){
		switch (type) {
			case XPATH: return 0;
			case CFI:   return 1;
		}
		return 0;
	}
	
	static public String toString(BDB_EPUB_POS_TYPE type){
		switch (type) {
			case XPATH: return "0";
			case CFI:   return "1";
		}
		return "0";
	}
}
