/*
 * Adapts a stored KephAnnotation to the AnnotationItem interface that the ebook engine consumes.
 * Most getters return the wrapped annotation's fields directly. getFragmentId decodes the saved
 * fid_fragment string with the engine's fragment-id factory on each call, and getType converts
 * anno_type with Type.valueOf. setPageNo writes into the wrapped annotation, so the new page
 * number is seen by every holder of that object.
 */
package com.soltetor.viewer.model;

import com.rensalor.android.ebook.AnnotationItem;
import com.rensalor.android.ebook.EBookEngine;
import com.rensalor.android.ebook.EBookFragmentIdentifier;
import com.soltetor.viewer.KephAnnotation;

public class KephAnnotationItem implements AnnotationItem
{
    EBookEngine engine;
    KephAnnotation annotation;

    public KephAnnotationItem(EBookEngine engine, KephAnnotation annotation)
    {
        this.engine = engine;
        this.annotation = annotation;
    }

    @Override
    public String getAnnotationColor()
    {
        return annotation.anno_color;
    }

    @Override
    public EBookFragmentIdentifier getFragmentId()
    {
        return engine.getFrgIdFactory().decode(annotation.fid_fragment);
    }

    @Override
    public String getId()
    {
        return annotation.anno_id;
    }

    @Override
    public int getPageNo()
    {
        return annotation.page_no;
    }

    @Override
    public String getSelectionText()
    {
        return annotation.text;
    }

    @Override
    public Type getType()
    {
        return Type.valueOf(annotation.anno_type);
    }

    @Override
    public void setPageNo(int pageNo)
    {
        annotation.page_no = pageNo;
    }

}
