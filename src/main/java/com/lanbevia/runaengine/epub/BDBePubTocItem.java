/*
 * Holds one table-of-contents entry: class, id, target href, label text, nesting depth and page
 * fields, plus a calculated flag with getter and setter; clear() does nothing.
 */
package com.lanbevia.runaengine.epub;

public class BDBePubTocItem {
	public String Class = ""; 
			
	public String Id = "";

	public String href = "";

	public String Text = "";
	
	public int depth = 0;
	
	public int pageNo = 0;
	public int _pageNo = 1;
	public int _spineIdx = -1;
	
	private boolean calculated = false;

	public void clear() {
	}

	public boolean isCalculated() {
		return calculated;
	}

	public void setCalculated(boolean calculated) {
		this.calculated = calculated;
	}
	
}
