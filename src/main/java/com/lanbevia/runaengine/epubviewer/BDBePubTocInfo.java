/*
 * Serializable holder for a raw Hashtable of table-of-contents items and a mode string; dismiss()
 * empties the table and sets mItems to null.
 */
package com.lanbevia.runaengine.epubviewer;

import java.io.Serializable;
import java.util.Hashtable;

public class BDBePubTocInfo implements Serializable {
	public Hashtable mItems;
	public String Mode;
	public BDBePubTocInfo() {
		mItems = new Hashtable();
	}
	
	public void dismiss() {
		mItems.clear();
		mItems = null;
	}

}
