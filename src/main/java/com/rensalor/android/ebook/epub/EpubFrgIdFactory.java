/*
 * Converts EPUB fragment identifiers to and from strings of the form #epubcfi.in3(...). decode
 * parses a string into a page or range identifier, while encode and the static helpers format
 * identifiers. The identifier classes call those helpers for their own getFragment and
 * getResource, so the formats here and the parser have to stay in step.
 */
package com.rensalor.android.ebook.epub;

import android.annotation.SuppressLint;

import java.util.Locale;

import com.rensalor.android.ebook.EBookFragmentIdentifier;
import com.rensalor.android.ebook.EBookFrgIdFactory;

@SuppressLint("DefaultLocale")
class EpubFrgIdFactory implements EBookFrgIdFactory {
    private static final String FRG_CFI_PREFIX = "#epubcfi";
    private static final String FRG_IN3_PREFIX = ".in3";
    /**
     * Page form: spine index, item id, then the page rate after '!/0.' printed with %f, which
     * gives six decimals. Range form: start and end indices after '/0:' in two comma-separated
     * parts.
     */
    private static final String FRG_PAGE_FORMAT = "#epubcfi.in3(/%d[%s]!/0.%f)";
    private static final String FRG_RANGE_FORMAT = "#epubcfi.in3(/%d[%s]!,/0:%d,/0:%d)";
    private static final String RESOURCE_FORMAT = "#epubcfi.in3(/%d[%s])";

    @Override
    public EBookFragmentIdentifier decode(String fragment) {
        EBookFragmentIdentifier frgId = null;
        if (fragment != null) {
            // Only strings that start with '#epubcfi', continue straight on with '.in3' and end
            // with ')' are parsed; any other string, or null, yields null.
            if (fragment.startsWith(FRG_CFI_PREFIX) && fragment.endsWith(")")
                    && fragment.startsWith(FRG_IN3_PREFIX, FRG_CFI_PREFIX.length())) {
                frgId = decodeIn3FrgId(fragment);
            }
        }
        return frgId;
    }

    @Override
    public String encode(EBookFragmentIdentifier frgId) {
        String encoded;
        // Other identifier types are encoded by their toString. For EpubFrgId, the PAGE and RANGE
        // types must also implement the matching sub-interface, or the cast throws.
        if (!(frgId instanceof EpubFrgId)) {
            encoded = frgId.toString();
        } else {
            switch (((EpubFrgId) frgId).getType()) {
            case PAGE:
                encoded = encodePageFrgId((EpubPageFrgId) frgId);
                break;
            case RANGE:
                encoded = encodeRangeFrgId((EpubRangeFrgId) frgId);
                break;
            case CFI:
            default:
                encoded = "";
                break;
            }
        }

        return encoded;
    }

    /**
     * Strips the prefix, the '(' and the final ')', then splits on commas: one part means a page
     * identifier, more parts a range. Example: '#epubcfi.in3(/3[ch1]!,/0:10,/0:25)' gives spine
     * index 3, item id 'ch1' and range 10 to 25; '#epubcfi.in3(/3[ch1]!/0.0.500000)' gives a page
     * rate read from after '!/0.', here 0.5. Without '[' the item id stays null.
     */
    static EpubFrgId decodeIn3FrgId(String fragment) {
        String path = fragment.substring(".in3".length()
                + FRG_CFI_PREFIX.length() + 1, fragment.length() - 1);
        int start;
        int end;
        String[] paths = path.split(",");
        String itemId = null;
        int spineIndex;
        start = paths[0].indexOf('[');
        end = paths[0].indexOf('!');
        if (start >= 0) {
            spineIndex = Integer.parseInt(paths[0].substring(1, start));
            // The item id starts after the '[' and stops at the ']' just before the '!' of the
            // first path.
            itemId = paths[0].substring(start + 1, end - 1);
        } else {
            spineIndex = Integer.parseInt(paths[0].substring(1, end));
        }
        EpubFrgId frgId;
        if (paths.length > 1) {
            int startIndex = 0;
            int endIndex = 0;
            // A missing or non-numeric index part leaves that index, and any not yet parsed, at 0
            // instead of failing.
            try {
                startIndex = Integer.parseInt(paths[1].substring("/0:".length()));
                endIndex = Integer.parseInt(paths[2].substring("/0:".length()));
            } catch (Exception e) {
            }
            frgId = new EpubRangeFrgIdImpl(spineIndex, itemId, startIndex,
                    endIndex);
        } else {
            float pageRate = Float.parseFloat(paths[0].substring(end + "!/0.".length()));
            frgId = new EpubPageFrgIdImpl(spineIndex, itemId, pageRate);
        }
        return frgId;
    }

    static String encodePageFrgId(EpubPageFrgId frgId) {
        // Locale.US keeps the decimal separator as '.', which parseFloat in decodeIn3FrgId reads.
        return String.format(Locale.US, FRG_PAGE_FORMAT, frgId.getSpineIndex(),
                frgId.getItemId(), frgId.getPageRate());
    }

    static String encodeRangeFrgId(EpubRangeFrgId frgId) {
        return String.format(FRG_RANGE_FORMAT, frgId.getSpineIndex(),
                frgId.getItemId(), frgId.getStartIndex(), frgId.getEndIndex());
    }

    /**
     * Identifies only the content document, with no position inside it.
     */
    static String encodeResource(EpubFrgId frgId) {
        return String.format(RESOURCE_FORMAT, frgId.getSpineIndex(),
                frgId.getItemId());
    }
}
