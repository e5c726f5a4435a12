package com.lanbevia.runaengine.epub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Spine entries in reading order plus an id index; a duplicate id keeps the last entry in the map.
 */
final class SpineEntryList
  {
  private HashMap mSpineEntryIds = new HashMap();
  private List mSpineEntries = new ArrayList();
  private HashMap mSpineEntriesByType = new HashMap();
  
  public SpineEntryList()
  {
    this.mSpineEntries.clear();
    this.mSpineEntryIds.clear();
  }
  
  public final void add(SpineEntry paramSpineEntry)
  {
    this.mSpineEntries.add(paramSpineEntry);
    this.mSpineEntryIds.put(paramSpineEntry.id, paramSpineEntry);
  }
  
  public final void clear()
  {
    this.mSpineEntries.clear();
    // After clear the collections are null; only a new instance is usable again.
    this.mSpineEntries = null;
    this.mSpineEntryIds.clear();
    this.mSpineEntryIds = null;
  }
  
  public final SpineEntry getEntry(int paramInt)
  {
    if ((paramInt >= 0) && (paramInt < this.mSpineEntries.size())) {
      return (SpineEntry)this.mSpineEntries.get(paramInt);
    }
    return null;
  }
  
  public final SpineEntry getEntry(String paramString)
  {
    return (SpineEntry)this.mSpineEntryIds.get(paramString);
  }
  
  /**
   * Only the key "properties" matches anything; other keys give an empty map. Results are keyed by
   * the property value, so all matches share one key and only one entry survives.
   */
  public final HashMap getEntriesByAttribute(final String key, final String value)
  {
    // Each call replaces the previous result map instead of adding to it.
    mSpineEntriesByType = new HashMap();
    Iterator localIterator = this.mSpineEntryIds.keySet().iterator();
    // Iterates the id map, so entries whose ids were duplicated are skipped and the order is not
    // spine order.
    while (localIterator.hasNext())
    {
      SpineEntry localSpineEntry = (SpineEntry)this.mSpineEntryIds.get(localIterator.next());
      if (("properties".equals(key)) && (localSpineEntry.properties != null) && (localSpineEntry.properties.equals(value))) {
        mSpineEntriesByType.put(localSpineEntry.properties, localSpineEntry);
      }
    }
    return this.mSpineEntriesByType;
  }
  
  public final int size()
  {
    return this.mSpineEntries.size();
  }
}
