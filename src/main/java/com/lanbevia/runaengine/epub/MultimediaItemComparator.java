package com.lanbevia.runaengine.epub;

import java.util.Comparator;

/**
 * The constructor argument is ignored.
 */
final class MultimediaItemComparator
implements Comparator
{
    MultimediaItemComparator(BDBePubMultimedia paramBDBePubMultimedia) {}
    
    // Orders by spine first, then by index within the spine
    public final int compare(Object paramObject1, Object paramObject2)
    {
        // Defaults to 1, meaning the first item sorts after the second unless a branch lowers it.
        int i = 1;
        BDBePubMultimediaItem localBDBePubMultimediaItem1 = (BDBePubMultimediaItem)paramObject1;
        BDBePubMultimediaItem localBDBePubMultimediaItem2 = (BDBePubMultimediaItem)paramObject2;
        if (localBDBePubMultimediaItem1.Spine == localBDBePubMultimediaItem2.Spine) {
            if (localBDBePubMultimediaItem1.Index <= localBDBePubMultimediaItem2.Index) {
                // Same spine: for example Index 2 against 5 gives -1, and equal indexes give 0.
                i = localBDBePubMultimediaItem1.Index < localBDBePubMultimediaItem2.Index ? -1 : 0;
            }
        } else if (localBDBePubMultimediaItem1.Spine <= localBDBePubMultimediaItem2.Spine) {
            // Spine alone decides when the spines differ; the index is not consulted.
            i = localBDBePubMultimediaItem1.Spine < localBDBePubMultimediaItem2.Spine ? -1 : 0;
        }
        return i;
    }
}
