/*
 * Comparator for multimedia items that sorts them into reading order.
 */
package com.lanbevia.runaengine.epub;

import java.util.Comparator;

final class MultimediaItemComparator
implements Comparator
{
    /**
     * The argument is ignored; only the two items decide the result.
     */
    MultimediaItemComparator(BDBePubMultimedia multimedia) {}
    
    // Orders by spine first, then by index within the spine
    public final int compare(Object lhs, Object rhs)
    {
        // Starts at 1 so every case not found smaller or equal sorts after; spines 2 and 1 keep 1,
        // while spine 1 with indexes 3 and 3 gives 0.
        int i = 1;
        BDBePubMultimediaItem item1 = (BDBePubMultimediaItem)lhs;
        BDBePubMultimediaItem item2 = (BDBePubMultimediaItem)rhs;
        if (item1.Spine == item2.Spine) {
            if (item1.Index <= item2.Index) {
                i = item1.Index < item2.Index ? -1 : 0;
            }
        } else if (item1.Spine <= item2.Spine) {
            i = item1.Spine < item2.Spine ? -1 : 0;
        }
        return i;
    }
}
