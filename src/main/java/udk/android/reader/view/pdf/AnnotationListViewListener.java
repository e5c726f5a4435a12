/*
 * Callback for closing the annotation list and reporting a tapped annotation.
 */
package udk.android.reader.view.pdf;

import udk.android.reader.pdf.annotation.Annotation;

public interface AnnotationListViewListener {

    void onCloseRequest();
    void onItemClick(Annotation annotation);
}
