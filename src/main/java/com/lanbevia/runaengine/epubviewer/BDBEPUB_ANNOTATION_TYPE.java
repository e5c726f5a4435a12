/*
 * Annotation kinds with two-way conversion to integer codes 0 to 3 and the matching digit strings.
 */
package com.lanbevia.runaengine.epubviewer;

public enum BDBEPUB_ANNOTATION_TYPE
{
  NONE,  BOOKMARK,  HIGHLIGHT,  MEMO;
  
  private BDBEPUB_ANNOTATION_TYPE() {}
  
  /**
   * Any value outside 1 to 3 maps to NONE, so 0 and 7 both give NONE.
   */
  public static BDBEPUB_ANNOTATION_TYPE fromInteger(int value)
  {
    switch (value)
    {
    default: 
      return NONE;
    case 1: 
      return BOOKMARK;
    case 2: 
      return HIGHLIGHT;
    case 3: 
      return MEMO;
    }
  }
  
  public static BDBEPUB_ANNOTATION_TYPE fromString(String value)
  {
    // Matching is exact, so " 1" gives NONE; a null value throws NullPointerException.
    if (value.equals("2")) {
      return HIGHLIGHT;
    }
    if (value.equals("3")) {
      return MEMO;
    }
    if (value.equals("1")) {
      return BOOKMARK;
    }
    return NONE;
  }
  
  public static int toInteger(BDBEPUB_ANNOTATION_TYPE paramBDBEPUB_ANNOTATION_TYPE)
  {
    // Switching on a null argument throws NullPointerException; NONE falls to the default 0, which
    // fromInteger maps back to NONE.
    switch (paramBDBEPUB_ANNOTATION_TYPE)
    {
    default: 
      return 0;
    case BOOKMARK: 
      return 1;
    case HIGHLIGHT: 
      return 2;
    case MEMO: 
      return 3;
    }
  }
  
  /**
   * Returns the digit strings fromString accepts, so each constant survives a round trip.
   */
  public static String toString(BDBEPUB_ANNOTATION_TYPE paramBDBEPUB_ANNOTATION_TYPE)
  {
    switch (paramBDBEPUB_ANNOTATION_TYPE)
    {
    default: 
      return "0";
    case BOOKMARK: 
      return "1";
    case HIGHLIGHT: 
      return "2";
    case MEMO: 
      return "3";
    }
  }
}
