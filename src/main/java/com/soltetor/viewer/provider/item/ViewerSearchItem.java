/*
 * Pairs one engine text-search result with a navigation string and an integer index, all set once
 * in the constructor and only read back through getters.
 */
package com.soltetor.viewer.provider.item;

import kr.co.pelbenex.ebook.engine.epub30.IEPubTextSearchResultItem;

public class ViewerSearchItem {
	
	private IEPubTextSearchResultItem mItem;
	private String mNavText;
	private int mIndex;
	
	/**
	 * Stores each argument as given, with no null or range checks, so the getters return them
	 * unchanged.
	 */
	public ViewerSearchItem(IEPubTextSearchResultItem item, String navText, int index){
		mItem = item;
		mNavText = navText;
		mIndex = index;
	}//end ViewerSearchItem()
	
	public IEPubTextSearchResultItem getTextSearchResultItem(){
		return mItem;
	}//end getTextSearchResultItem()
	
	public String getNavText() {
		return mNavText;
	}//end getNavText()

	public int getIndex() {
		return mIndex;
	}//end getIndex()


}//end ViewerSearchItem
