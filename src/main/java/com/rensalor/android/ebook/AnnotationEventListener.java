/*
 * Callback contract for selection and annotation events. It covers a selection changing or being
 * cleared, an annotation being picked along with its selection, and a new annotation list for one
 * fragment.
 */
package com.rensalor.android.ebook;

import java.util.List;

public interface AnnotationEventListener
{
    void onSelectionUpdated(SelectionInfo selInfo);
    void onSelectionClear();
    void onAnnotationSelected(AnnotationItem annoItem, SelectionInfo selInfo);
    void onAnnotationListUpdated(EBookFragmentIdentifier frgId, List<AnnotationItem> annoList);
}
