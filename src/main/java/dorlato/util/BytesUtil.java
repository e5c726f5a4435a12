/*
 * Static byte-array helpers that share no state. readAll drains a stream through a 4096-byte
 * buffer. add and subBytes build new arrays with System.arraycopy, indexOf scans naively, and
 * toFixedLenByteArray left-pads an unsigned magnitude to a fixed width.
 */
package dorlato.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * Byte-array helpers used across the crypto and DRM code: reading a stream whole, joining, slicing,
 * searching and fixed-length big-endian conversion of integers.
 */
public final class BytesUtil {

    /**
     * Only static members, so instances are never created.
     */
    private BytesUtil() {
    }

    /**
     * Every byte left in the stream, read to its end.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        // read returns -1 only at end of stream, and a zero-length read just loops again; the
        // stream is left open for the caller.
        while ((len = in.read(buf)) != -1) {
            bout.write(buf, 0, len);
        }
        return bout.toByteArray();
    }

    /**
     * Returns a new array holding a followed by b; a null array counts as empty.
     */
    public static byte[] add(byte[] a, byte[] b) {
        // Null is swapped for an empty array, so add(null, {1, 2}) gives a new {1, 2} and never
        // the argument itself.
        if (a == null) a = new byte[0];
        if (b == null) b = new byte[0];
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /**
     * Bytes from index from (inclusive) to index to (exclusive).
     */
    public static byte[] subBytes(byte[] b, int from, int to) {
        // from == to is allowed and yields an empty array; from 2 with to 1 throws, as does a to
        // past the end.
        if (from < 0 || to > b.length || from > to) {
            throw new IndexOutOfBoundsException("subBytes(" + from + ", " + to + ") of " + b.length);
        }
        byte[] r = new byte[to - from];
        System.arraycopy(b, from, r, 0, r.length);
        return r;
    }

    /**
     * Bytes from index from to the end.
     */
    public static byte[] subBytes(byte[] b, int from) {
        return subBytes(b, from, b.length);
    }

    /**
     * First index of pattern in b, or -1.
     */
    public static int indexOf(byte[] b, byte[] pattern) {
        outer:
        for (int i = 0; i <= b.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (b[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /**
     * Content equality; two nulls are equal.
     */
    public static boolean equals(byte[] a, byte[] b) {
        return java.util.Arrays.equals(a, b);
    }

    /**
     * Unsigned big-endian magnitude of value, left-padded with zeros to len bytes.
     */
    public static byte[] toFixedLenByteArray(BigInteger value, int len) {
        byte[] mag = BigIntUtil.getMagnitude(value);
        // A magnitude wider than len is rejected rather than truncated.
        if (mag.length > len) {
            throw new IllegalArgumentException("value does not fit in " + len + " bytes");
        }
        byte[] r = new byte[len];
        // The magnitude is copied to the right end. Example: magnitude {0x01, 0x00} with len 4
        // gives {0, 0, 1, 0}.
        System.arraycopy(mag, 0, r, len - mag.length, mag.length);
        return r;
    }
}
