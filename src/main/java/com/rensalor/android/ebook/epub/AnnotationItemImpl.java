/*
 * Plain mutable holder behind AnnotationItem. Each getter returns whatever its setter last stored,
 * with no checks or conversion.
 */
package com.rensalor.android.ebook.epub;

import com.rensalor.android.ebook.AnnotationItem;
import com.rensalor.android.ebook.EBookFragmentIdentifier;

public class AnnotationItemImpl implements AnnotationItem
{
    /**
     * Object fields start as null and pageNo as 0 until a setter runs, so a newly built item
     * reports page 0 and a null id.
     */
    private String id;
    private Type type;
    private EBookFragmentIdentifier frgId;
    private int pageNo;
    private String text;
    private String color;

    @Override
    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    @Override
    public Type getType()
    {
        return type;
    }

    public void setType(Type newType)
    {
        type = newType;
    }

    @Override
    public EBookFragmentIdentifier getFragmentId()
    {
        return frgId;
    }

    public void setFragmentId(EBookFragmentIdentifier frgId)
    {
        this.frgId = frgId;
    }

    @Override
    public String getSelectionText()
    {
        return text;
    }

    public void setSelectionText(String text)
    {
        this.text = text;
    }

    @Override
    public String getAnnotationColor()
    {
        return color;
    }

    /**
     * Stores the string as given; nothing here checks its format.
     */
    public void setAnnotationColor(String rgba)
    {
        color = rgba;
    }

    @Override
    public int getPageNo()
    {
        return pageNo;
    }

    /**
     * Unlike the other setters, this one belongs to AnnotationItem, so code holding only the
     * interface can still change the page number.
     */
    @Override
    public void setPageNo(int pageNo)
    {
        this.pageNo = pageNo;
    }
}
