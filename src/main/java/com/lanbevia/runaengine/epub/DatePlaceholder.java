package com.lanbevia.runaengine.epub;

/**
 * Placeholder that BDBePubPackage adds to Metadata.Date for each dc:date element.
 */
final class DatePlaceholder {
}
