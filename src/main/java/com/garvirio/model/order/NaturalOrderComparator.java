package com.garvirio.model.order;

/**
 * 문자열 속성끼리 비교한다.
 */
public abstract class NaturalOrderComparator<T> extends CommonComparator<T> {

    /**
     * Compares two objects. Returns -1 if the first should appear before the
     * second (<, less than), 1 if vice versa (>, greater than), and 0 if they
     * are equal (==).
     */
    @Override
    public int compare(T objectA, T objectB) {
        // A missing key value compares as an empty string, which places it ahead of most values.
        String a =  (getCompareValue(objectA) != null) ? getCompareValue(objectA).toString() : "";
        String b =  (getCompareValue(objectB) != null) ? getCompareValue(objectB).toString() : "";

        int ia = 0, ib = 0;
        int nza = 0, nzb = 0;
        char ca, cb;
        int result;

        // Compares character by character, but runs of digits are compared as numbers, so "file2"
        // sorts before "file10".
        while (true) {
            // only count the number of zeroes leading the last number compared
            nza = nzb = 0;

            ca = charAt(a, ia);
            cb = charAt(b, ib);

            // skip over leading spaces or zeros
            while (Character.isSpaceChar(ca) || ca == '0') {
                if (ca == '0') {
                    nza++;
                } else {
                    // only count consecutive zeroes
                    nza = 0;
                }
                ca = charAt(a, ++ia);
            }

            while (Character.isSpaceChar(cb) || cb == '0') {
                if (cb == '0') {
                    nzb++;
                } else {
                    // only count consecutive zeroes
                    nzb = 0;
                }
                cb = charAt(b, ++ib);
            }

            // process run of digits
            if (Character.isDigit(ca) && Character.isDigit(cb)) {
                // The rest of both strings is handed over from the first digit. A nonzero result
                // ends the compare. On 0, the scan continues one character at a time.
                if ((result = compareRight(a.substring(ia), b.substring(ib))) != 0) {
                    return result;
                }
            }

            // charAt returns 0 past the end, so two zeros mean both strings are used up.
            if (ca == 0 && cb == 0) {
                // The strings compare the same apart from leading zeroes.
                return nza - nzb;
            }

            if (ca < cb) {
                return -1;
            } else if (ca > cb) {
                return +1;
            }

            ++ia;
            ++ib;
        }
    }

    /**
     * A longer digit run wins. For runs of equal length, the first differing digit decides.
     * Example: "123" against "99" gives +1, though '1' is below '9'.
     */
    int compareRight(String a, String b) {
        int bias = 0;
        int ia = 0;
        int ib = 0;

        // The longest run of digits wins. That aside, the greatest
        // value wins, but we can't know that it will until we've scanned
        // both numbers to know that they have the same magnitude, so we
        // remember it in BIAS.
        for (;; ia++, ib++) {
            char ca = charAt(a, ia);
            char cb = charAt(b, ib);

            if (!Character.isDigit(ca) && !Character.isDigit(cb)) {
                return bias;
            } else if (!Character.isDigit(ca)) {
                return -1;
            } else if (!Character.isDigit(cb)) {
                return +1;
            } else if (ca < cb) {
                if (bias == 0) {
                    bias = -1;
                }
            } else if (ca > cb) {
                if (bias == 0)
                    bias = +1;
            } else if (ca == 0 && cb == 0) {
                return bias;
            }
        }
    }

    /**
     * Returns the NUL character past the end, so the scans need no bounds checks.
     */
    char charAt(String s, int i) {
        if (i >= s.length()) {
            return 0;
        } else {
            return s.charAt(i);
        }
    }

}
