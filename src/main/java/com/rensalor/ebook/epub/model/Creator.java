package com.rensalor.ebook.epub.model;

/**
 * Marker type with no members; it adds no behaviour of its own.
 */
public interface Creator {
}
