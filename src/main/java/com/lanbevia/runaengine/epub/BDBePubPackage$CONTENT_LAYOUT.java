/*
 * Maps the rendition layout keywords "reflowable" and "pre-paginated" to constants and back;
 * fromString falls back to REFLOWABLE, the same layout BDBePubPackage starts with.
 */
package com.lanbevia.runaengine.epub;

public enum BDBePubPackage$CONTENT_LAYOUT
{
  REFLOWABLE("reflowable"), FIXED("pre-paginated");
  
  private String text;
  
  private BDBePubPackage$CONTENT_LAYOUT(String text)
  {
    this.text = text;
  }
  
  /**
   * Scans values() ignoring case, so "Pre-Paginated" gives FIXED, while null or a word matching no
   * constant, such as "scrolled", gives REFLOWABLE.
   */
  public static BDBePubPackage$CONTENT_LAYOUT fromString(String text)
  {
    if (text != null)
    {
      BDBePubPackage$CONTENT_LAYOUT[] layouts = values();
      int length = layouts.length;
      for (int i = 0;; i++)
      {
        if (i >= length) {
          return REFLOWABLE;
        }
        BDBePubPackage$CONTENT_LAYOUT layout = layouts[i];
        if (text.equalsIgnoreCase(layout.text)) {
          return layout;
        }
      }
    }
    return REFLOWABLE;
  }
  
  public final String getText()
  {
    return this.text;
  }
}
