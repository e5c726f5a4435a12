/*
 * Holds one manifest item's id, href and media type strings.
 */
package com.lanbevia.runaengine.epub;

final class ManifestItem
{
  String id = "";
  String href = "";
  String mediaType = "";
}
