/*
 * Holds one spine reference; index stays -1 until BDBePubSpine.SetItem assigns the item's list
 * position.
 */
package com.lanbevia.runaengine.epub;

public class BDBePubSpineItem {
	public String idHref = ""; 
	
	public boolean Linear = true;
	
	public BDBePubSpineItem$PAGE_SPREAD Spread = BDBePubSpineItem$PAGE_SPREAD.NONE;
	public int index = -1;
	
}
