/*
 * Range identifier holding a spine index, item id and start and end indices, all set only in the
 * constructor. getFragment and getResource format them through EpubFrgIdFactory, and the fragment
 * is in the comma-separated form decodeIn3FrgId reads back as a range.
 */
package com.rensalor.android.ebook.epub;

import com.rensalor.android.ebook.EBookFragmentIdentifier;

class EpubRangeFrgIdImpl implements EpubRangeFrgId {
    private String id;
    private int index;
    private int startIndex;
    private int endIndex;

    /**
     * No check is made here that startIndex is at most endIndex.
     */
    public EpubRangeFrgIdImpl(int spineIndex, String itemId, int startIndex,
            int endIndex) {
        this.id = itemId;
        this.index = spineIndex;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    @Override
    public String getResource() {
        return EpubFrgIdFactory.encodeResource(this);
    }

    @Override
    public String getFragment() {
        return EpubFrgIdFactory.encodeRangeFrgId(this);
    }

    @Override
    public Type getType() {
        return Type.RANGE;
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
    public int compareTo(EBookFragmentIdentifier another) {
        return 0;
    }

    @Override
    public int getStartIndex() {
        return startIndex;
    }

    @Override
    public int getEndIndex() {
        return endIndex;
    }

    /**
     * Like the page form, this text omits the item id and is not the encoded fragment.
     */
    @Override
    public String toString() {
        return new StringBuilder(EpubRangeFrgIdImpl.class.getSimpleName())
                .append("[type=range").append(" : #").append(getSpineIndex())
                .append(" : from ").append(getStartIndex()).append(" to ")
                .append(getEndIndex()).append("]").toString();
    }
}
