/*
 * Keeps manifest items in insertion order for index access, with a parallel map keyed by id that
 * nothing here reads back.
 */
package com.lanbevia.runaengine.epub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class ManifestItemList
{
    private HashMap mItemIds = new HashMap();
    private List mItems = new ArrayList();
    
    public ManifestItemList() {}
    
    public final void add(ManifestItem item)
    {
        this.mItems.add(item);
        // A duplicate id appears twice in the list, but the map keeps only the later item.
        this.mItemIds.put(item.id, item);
    }
    
    public final void clear()
    {
        this.mItems.clear();
        // The fields are left null, so any call after clear throws NullPointerException; the
        // instance can't be reused.
        this.mItems = null;
        this.mItemIds.clear();
        this.mItemIds = null;
    }
    
    public final ManifestItem getItem(int index)
    {
        // Out-of-range indexes, negative ones included, return null instead of throwing.
        if ((index >= 0) && (index < this.mItems.size())) {
            return (ManifestItem)this.mItems.get(index);
        }
        return null;
    }
    
    public final int size()
    {
        return this.mItems.size();
    }
}
