/*
 * Keeps spine entries in order for index access and in a map by id for lookup and attribute
 * filtering.
 */
package com.lanbevia.runaengine.epub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

final class SpineEntryList
  {
  private HashMap mSpineEntryIds = new HashMap();
  private List mSpineEntries = new ArrayList();
  private HashMap mSpineEntriesByType = new HashMap();
  
  public SpineEntryList()
  {
    // The collections are new and already empty, so these calls change nothing.
    this.mSpineEntries.clear();
    this.mSpineEntryIds.clear();
  }
  
  public final void add(SpineEntry entry)
  {
    this.mSpineEntries.add(entry);
    // A repeated id replaces the earlier entry in the map while the list keeps both.
    this.mSpineEntryIds.put(entry.id, entry);
  }
  
  public final void clear()
  {
    this.mSpineEntries.clear();
    // Leaves the fields null, so later calls throw NullPointerException.
    this.mSpineEntries = null;
    this.mSpineEntryIds.clear();
    this.mSpineEntryIds = null;
  }
  
  public final SpineEntry getEntry(int index)
  {
    if ((index >= 0) && (index < this.mSpineEntries.size())) {
      return (SpineEntry)this.mSpineEntries.get(index);
    }
    return null;
  }
  
  public final SpineEntry getEntry(String id)
  {
    // An unknown id returns null.
    return (SpineEntry)this.mSpineEntryIds.get(id);
  }
  
  public final HashMap getEntriesByAttribute(final String key, final String value)
  {
    // A new map each call leaves maps returned earlier unchanged.
    mSpineEntriesByType = new HashMap();
    Iterator it = this.mSpineEntryIds.keySet().iterator();
    while (it.hasNext())
    {
      SpineEntry entry = (SpineEntry)this.mSpineEntryIds.get(it.next());
      // Only the key "properties" is matched; any other key yields an empty map.
      if (("properties".equals(key)) && (entry.properties != null) && (entry.properties.equals(value))) {
        // Matches all share the key value, so the result holds at most one entry, the last one met
        // in the map's iteration order.
        mSpineEntriesByType.put(entry.properties, entry);
      }
    }
    return this.mSpineEntriesByType;
  }
  
  public final int size()
  {
    return this.mSpineEntries.size();
  }
}
