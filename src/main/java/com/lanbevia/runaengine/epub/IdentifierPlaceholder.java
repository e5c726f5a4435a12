package com.lanbevia.runaengine.epub;

/**
 * Placeholder that BDBePubPackage adds to Metadata.Identifier for each dc:identifier element.
 */
final class IdentifierPlaceholder {
}
