/*
 * Maps an itemref properties value such as "page-spread-right" to a constant; null or unmatched
 * text gives LEFT, and begin_itemref relies on this for itemrefs without properties.
 */
package com.lanbevia.runaengine.epub;

public enum BDBePubSpineItem$PAGE_SPREAD
{
  NONE(""), LEFT("page-spread-left"), RIGHT("page-spread-right"), BOTH("page-spread-both"), CENTER("page-spread-center");
  
  private String text;
  
  private BDBePubSpineItem$PAGE_SPREAD(String text)
  {
    this.text = text;
  }
  
  /**
   * Compares the whole properties string ignoring case, so a value with several tokens, such as
   * "page-spread-left rendition:align-x-center", matches nothing and becomes LEFT.
   */
  public static BDBePubSpineItem$PAGE_SPREAD fromString(String text)
  {
    if (text != null)
    {
      BDBePubSpineItem$PAGE_SPREAD[] spreads = values();
      int length = spreads.length;
      for (int i = 0;; i++)
      {
        if (i >= length) {
          return LEFT;
        }
        BDBePubSpineItem$PAGE_SPREAD spread = spreads[i];
        if (text.equalsIgnoreCase(spread.text)) {
          return spread;
        }
      }
    }
    return LEFT;
  }
  
  public final String getText()
  {
    return this.text;
  }
}
