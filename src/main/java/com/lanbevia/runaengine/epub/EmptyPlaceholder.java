package com.lanbevia.runaengine.epub;

/**
 * Package-private class with no fields or methods.
 */
final class EmptyPlaceholder {}
