/*
 * Maps the spine's page-progression-direction value to a constant; BDBePubPackage.begin_spine
 * calls fromString, so a spine without that attribute ends up LTR.
 */
package com.lanbevia.runaengine.epub;

public enum BDBePubPackage$PAGE_PROCESS_DIRECTION
{
  LTR("ltr"), RTL("rtl"), DEFAULT("default");
  
  private String text;
  
  private BDBePubPackage$PAGE_PROCESS_DIRECTION(String text)
  {
    this.text = text;
  }
  
  /**
   * "rtl" and "default" return their own constants ignoring case; "ltr", null and any other text
   * all give LTR.
   */
  public static BDBePubPackage$PAGE_PROCESS_DIRECTION fromString(String text)
  {
    if (text != null)
    {
      BDBePubPackage$PAGE_PROCESS_DIRECTION[] directions = values();
      int length = directions.length;
      for (int i = 0;; i++)
      {
        if (i >= length) {
          return LTR;
        }
        BDBePubPackage$PAGE_PROCESS_DIRECTION direction = directions[i];
        if (text.equalsIgnoreCase(direction.text)) {
          return direction;
        }
      }
    }
    return LTR;
  }
  
  public final String getText()
  {
    return this.text;
  }
}
