/*
 * Maps rendition spread keywords to constants; null or text that matches no constant maps to NONE,
 * the spread BDBePubPackage starts with.
 */
package com.lanbevia.runaengine.epub;

public enum BDBePubPackage$CONTENT_SPREAD
{
  NONE("none"), LANSCAPE("landscape"), PORTRAIT("portrait"), BOTH("both"), AUTO("auto");
  
  private String text;
  
  private BDBePubPackage$CONTENT_SPREAD(String text)
  {
    this.text = text;
  }
  
  /**
   * Compares ignoring case against each constant's text in declaration order, so "BOTH" gives BOTH
   * and "Portrait" gives PORTRAIT.
   */
  public static BDBePubPackage$CONTENT_SPREAD fromString(String text)
  {
    if (text != null)
    {
      BDBePubPackage$CONTENT_SPREAD[] spreads = values();
      int length = spreads.length;
      for (int i = 0;; i++)
      {
        if (i >= length) {
          return NONE;
        }
        BDBePubPackage$CONTENT_SPREAD spread = spreads[i];
        if (text.equalsIgnoreCase(spread.text)) {
          return spread;
        }
      }
    }
    return NONE;
  }
  
  public final String getText()
  {
    return this.text;
  }
}
