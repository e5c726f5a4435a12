/*
 * Supplies the annotation list for one fragment identifier on request; EBookEngineClient answers
 * null by default.
 */
package com.rensalor.android.ebook;

import java.util.List;

public interface AnnotationDelegator
{
    public List<AnnotationItem> getAnnotationList(EBookFragmentIdentifier frgId);
}
