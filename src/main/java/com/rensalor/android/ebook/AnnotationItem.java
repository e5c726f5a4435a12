/*
 * Read access to one annotation's id, type, fragment, page, selected text and colour. The page
 * number is the only property that callers can change through this interface.
 */
package com.rensalor.android.ebook;

public interface AnnotationItem
{
    enum Type
    {
        BOOKMARK,
        HIGHLIGHT,
        MEMO,
        RECORD,
        HYPERLINK,
        NOTE
    }

    enum Action
    {
        OPEN,
        MODIFY,
        DELETE
    }

    String getId();
    Type getType();
    EBookFragmentIdentifier getFragmentId();
    String getSelectionText();
    String getAnnotationColor();
    int getPageNo();
    void setPageNo(int pageNo);
}
