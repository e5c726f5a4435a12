/*
 * Holds one spine entry's id, href, media type and properties.
 */
package com.lanbevia.runaengine.epub;

final class SpineEntry
{
  public String id = "";
  public String href = "";
  public String mediaType = "";
  public String properties = "";
}
