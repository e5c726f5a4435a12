/*
 * Six constants naming ways to locate a load position, from none through page index, percent,
 * anchor, CFI and XPath.
 */
package com.lanbevia.runaengine.epubviewer;

public enum BDBEPUB_LOAD_SEQ
{
  BDBEPUB_LOAD_SEQ_NONE,
  BDBEPUB_LOAD_SEQ_PAGEINDEX,
  BDBEPUB_LOAD_SEQ_PERCENT,
  BDBEPUB_LOAD_SEQ_ANCHOR,
  BDBEPUB_LOAD_SEQ_CFI,
  BDBEPUB_LOAD_SEQ_XPATH;
  
  private BDBEPUB_LOAD_SEQ() {}
}
