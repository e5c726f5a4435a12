/*
 * Maps rendition orientation keywords to constants; null or unrecognised text gives AUTO, which is
 * also the orientation BDBePubPackage starts with.
 */
package com.lanbevia.runaengine.epub;

public enum BDBePubPackage$CONTENT_ORIENTATION
{
  LANSCAPE("landscape"), PORTRAIT("portrait"), AUTO("auto");
  
  private String text;
  
  private BDBePubPackage$CONTENT_ORIENTATION(String text)
  {
    this.text = text;
  }
  
  /**
   * Matching ignores case, so "Landscape" gives LANSCAPE; the loop ends only on a match or when it
   * runs past the last entry of values().
   */
  public static BDBePubPackage$CONTENT_ORIENTATION fromString(String text)
  {
    if (text != null)
    {
      BDBePubPackage$CONTENT_ORIENTATION[] orientations = values();
      int length = orientations.length;
      for (int i = 0;; i++)
      {
        if (i >= length) {
          return AUTO;
        }
        BDBePubPackage$CONTENT_ORIENTATION orientation = orientations[i];
        if (text.equalsIgnoreCase(orientation.text)) {
          return orientation;
        }
      }
    }
    return AUTO;
  }
  
  public final String getText()
  {
    return this.text;
  }
}
