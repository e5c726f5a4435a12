/*
 * Mutable holder for one search hit; the no-argument constructor sets every string to empty and
 * PageNo to 0, so no field starts null.
 */
package com.lanbevia.runaengine.epubviewer;

public class BDBePubSearchItem {
	
	public String StartNo;
	public String EndNo;
	public String SpineId;
	public int PageNo;
	public String Text;
	
	public BDBePubSearchItem() {
		StartNo = "";
		EndNo = "";
		SpineId = "";
		PageNo = 0;
		Text = "";
	}
	
	public BDBePubSearchItem(String startNo, String endNo, String spineId, int pageNo, String text) {
		StartNo = startNo;
		EndNo = endNo;
		SpineId = spineId;
		PageNo = pageNo;
		Text = text;
	}
}
