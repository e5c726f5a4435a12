/*
 * Page identifier holding a spine index, item id and page rate, all set only in the constructor.
 * Its string forms come from EpubFrgIdFactory, so the getFragment output is in the form
 * decodeIn3FrgId parses back into a page identifier.
 */
package com.rensalor.android.ebook.epub;

import com.rensalor.android.ebook.EBookFragmentIdentifier;

class EpubPageFrgIdImpl implements EpubPageFrgId {
    private String id;
    private int index;
    private float rate;

    public EpubPageFrgIdImpl(int spineIndex, String itemId, float pageRate) {
        this.id = itemId;
        this.index = spineIndex;
        this.rate = pageRate;
    }

    @Override
    public String getResource() {
        return EpubFrgIdFactory.encodeResource(this);
    }

    @Override
    public String getFragment() {
        return EpubFrgIdFactory.encodePageFrgId(this);
    }

    @Override
    public Type getType() {
        return Type.PAGE;
    }

    @Override
    public String getItemId() {
        return id;
    }

    @Override
    public int getSpineIndex() {
        return index;
    }

    @Override
    public float getPageRate() {
        return rate;
    }

    @Override
    public int compareTo(EBookFragmentIdentifier another) {
        return 0;
    }

    /**
     * This text leaves out the item id and is not the encoded fragment; getFragment gives that.
     */
    @Override
    public String toString() {
        return new StringBuilder(EpubPageFrgIdImpl.class.getSimpleName())
                .append("[type=page").append(" : #").append(getSpineIndex())
                .append(" : rate=").append(getPageRate()).append("]")
                .toString();
    }
}
