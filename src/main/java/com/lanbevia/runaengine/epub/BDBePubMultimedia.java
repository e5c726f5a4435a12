/*
 * Keeps media items in a list for ordered traversal and in a map keyed by the text "spine-index"
 * for lookup, plus the item now playing. setItem writes to both collections. changeItem either
 * adds a new item or copies playback state into the stored one. Sort reorders only the list. After
 * clear, both collections are null, so later calls that use them throw NullPointerException.
 */
package com.lanbevia.runaengine.epub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class BDBePubMultimedia
{
	private List items;
	private HashMap itemsByKey;
	private BDBePubMultimediaItem onPlayingItem;
	
	public BDBePubMultimedia()
	{
		this.items = new ArrayList();
		this.itemsByKey = new HashMap();
		this.items.clear();
		this.itemsByKey.clear();
	}
	
	// Orders items by spine, then by index within the spine.
	public void Sort()
	{
	    Collections.sort(this.items, new Comparator()
	    {
	    	@Override
	    	public int compare(Object lhs, Object rhs)
			{
	        // Spine is compared first, so (1,5) sorts before (2,0); index breaks ties, so (2,0)
	        // sorts before (2,3). Equal pairs return 0 and keep their relative order, because
	        // Collections.sort is stable.
	        return (((BDBePubMultimediaItem)lhs).Spine < ((BDBePubMultimediaItem)rhs).Spine) ? -1 : (((BDBePubMultimediaItem)lhs).Spine > ((BDBePubMultimediaItem)rhs).Spine) ? 1 : (((BDBePubMultimediaItem)lhs).Index < ((BDBePubMultimediaItem)rhs).Index) ? -1 : (((BDBePubMultimediaItem)lhs).Index > ((BDBePubMultimediaItem)rhs).Index) ? 1 : 0;
	    }
	    });
	}
	
	public void changeItem(BDBePubMultimediaItem item)
	{
		// The key for spine 2 and index 7 is "2-7"; the dash keeps spine 1 index 23 ("1-23") apart
		// from spine 12 index 3 ("12-3").
		if (getItem(new StringBuilder().append(item.Spine).append("-").append(item.Index).toString()) == null) {
			setItem(item);
		} else {
			// Updates every list entry with the same spine and index, not only the first. Path,
			// Filename, Type and the loop times are not copied.
			for (int i = 0; i < this.items.size(); i++)
			{
				BDBePubMultimediaItem el = (BDBePubMultimediaItem)this.items.get(i);
				if ((el.Spine == item.Spine) && (el.Index == item.Index))
				{
					el.Position = item.Position;
					el.CurrentTime = item.CurrentTime;
					el.DurationTime = item.DurationTime;
					el.IsPlay = item.IsPlay;
					el.IsPlaybackLoop = item.IsPlaybackLoop;
					el.IsPlayNowView = item.IsPlayNowView;
				}
			}
		}
	}
	
	public void clear()
	{
		this.items.clear();
		this.items = null;
		this.itemsByKey.clear();
		this.itemsByKey = null;
		this.onPlayingItem = null;
	}
	
	public BDBePubMultimediaItem getItem(int spine, int index)
	{
		return getItem(new StringBuilder().append(spine).append("-").append(index).toString());
	}
	
	public BDBePubMultimediaItem getItem(String key)
	{
		return (BDBePubMultimediaItem)this.itemsByKey.get(key);
	}
	
	public List getList()
	{
		// Returns the live list, so a caller's changes affect this object.
		return this.items;
	}
	
	public BDBePubMultimediaItem getOnPlayingItem()
	{
		return this.onPlayingItem;
	}
	
	public void setItem(BDBePubMultimediaItem item)
	{
		// A second item with the same key is added to the list again, while the map keeps only the
		// newer one.
		this.items.add(item);
		this.itemsByKey.put(new StringBuilder().append(item.Spine).append("-").append(item.Index).toString(), item);
	}
	
	public void setOnPlayingItem(BDBePubMultimediaItem onPlayingItem)
	{
		this.onPlayingItem = onPlayingItem;
	}
}
