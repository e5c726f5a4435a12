/*
 * Holds one NCX entry as filled by BDBePubNcx, plus page fields and a calculated flag that the
 * parser never sets.
 */
package com.lanbevia.runaengine.epub;

public class BDBePubNcxItem {
	public String Class = "";
	public String Id = "";
	public int PlayOrder = 0;
	public String Text = "";
	public int depth = 0;
	public String Content = "";
	public int pageNo = 0;
	public int _pageNo = 1;
	/**
	 * -1 means no spine item was found for the target, the value findSpineIndex returns then.
	 */
	public int _spineIdx = -1;
	private boolean calculated = false;
	
	public BDBePubNcxItem() {
	}
	
	public void  clear() {
	
	}
	
	public boolean isCalculated() { return calculated; }
	public void	  setCalculated(boolean b) { calculated = b; }	
}
