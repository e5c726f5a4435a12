/*
 * Keeps the reading order as a list of BDBePubSpineItem, a map from idref to item, and the toc id
 * taken from the spine element. SetItem appends to both the list and the map and writes the item's
 * list position into its index.
 */
package com.lanbevia.runaengine.epub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BDBePubSpine {
	public static final String TAG_SPINE		 	= "spine";    
	public static final String TAG_ITEMREF		 	= "itemref";    
    
	public static final String ATTR_TOC				= "toc";
	public static final String ATTR_IDREF				= "idref";
	public static final String ATTR_LINEAR			= "linear";
	
	private String toc = "";
	
	public List mItems = new ArrayList();
	public HashMap mItemsByKey = new HashMap();
	public HashMap mItemIdByHref = new HashMap();
	
	
	public BDBePubSpine() {
		mItems.clear();
		mItemsByKey.clear();
		mItemIdByHref.clear();
		
	}
	
	public BDBePubSpineItem GetItem(int index) {
		BDBePubSpineItem Item = null;
		
		// An index outside the list gives null instead of throwing.
		if (index < 0 || index >= mItems.size()) {
			return null;
		}
		
		Item = (BDBePubSpineItem) mItems.get(index);
		
		return Item;
	}
	
	public BDBePubSpineItem GetItem(String strIdHref) {
		BDBePubSpineItem Item = null;
		
		Item = (BDBePubSpineItem) mItemsByKey.get(strIdHref);
		
		return Item;
	}
	
	public int GetItemCount() {
		return mItems.size();
	}
	
	public String GetToc() {
		return toc;
	}
	
	/**
	 * A repeated idHref adds a second list entry, but the map then points only to the newest item.
	 */
	public void SetItem(BDBePubSpineItem item) {		
		item.index = mItems.size();
		mItems.add(item);		
		mItemsByKey.put(item.idHref, item);
	}
	
	public void SetToc(String strToc) {
		toc = strToc;
	}
	
	/**
	 * After clear, mItems and mItemsByKey are null, so the item getters, SetItem and removeItem
	 * can't be used.
	 */
	public void clear() {
		mItems.clear();
		mItems = null;
		
		mItemsByKey.clear();
		mItemsByKey = null;		
		
		mItemIdByHref.clear();
		
	}
	
	/**
	 * Removes the item from both structures; later items keep their stored index, which is then
	 * one more than their list position. An unknown idHref changes nothing.
	 */
	public void removeItem(String idHref) {
		BDBePubSpineItem item = (BDBePubSpineItem) mItemsByKey.remove(idHref);		
		mItems.remove(item);		
	}
	
}
