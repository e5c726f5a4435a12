/*
 * Creates, updates, deletes and reloads annotations, finds bookmarks on the current page and reads
 * the current selection. Creation takes a type, a free-form action string and an untyped
 * parameter. Update returns an item and delete returns a boolean.
 */
package com.rensalor.android.ebook;

public interface PageAnnotator
{
    AnnotationItem createAnnotation(AnnotationItem.Type type, String action, Object param);
    AnnotationItem updateAnnotation(AnnotationItem annoItem);
    boolean deleteAnnotation(AnnotationItem annoItem);
    void reloadAnnoations();
    AnnotationItem[] queryBookmarkOnCurrentPage();
    SelectionInfo getSelectionInfo();
}
