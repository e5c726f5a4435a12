/*
 * Serializable holder for one spine's page table, page total, current page and mode.
 */
package com.lanbevia.runaengine.epubviewer;

import java.io.Serializable;
import java.util.Hashtable;

public class BDBePubSpineInfo implements Serializable {
	public Hashtable mPages;
	public int Total;
	public int CurrentPage;
	public String Mode;

	public BDBePubSpineInfo() {
		Total = 0;
		CurrentPage = 0;
		mPages = new Hashtable();
	}

	/**
	 * Empties and drops the page table; mPages is null afterwards, so any later use of it throws
	 * NullPointerException.
	 */
	public void dismiss() {
		mPages.clear();
		mPages = null;
	}
}
