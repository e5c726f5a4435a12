package dorlato.util;

import java.math.BigInteger;

/**
 * BigInteger helpers.
 */
public final class BigIntUtil {

    private BigIntUtil() {
    }

    /**
     * Unsigned big-endian bytes of a non-negative value, without the sign byte that
     * BigInteger.toByteArray may put in front. Zero gives one zero byte.
     */
    public static byte[] getMagnitude(BigInteger value) {
        byte[] b = value.toByteArray();
        // Only one leading zero is dropped. For 255, toByteArray gives 00 FF and this returns FF.
        if (b.length > 1 && b[0] == 0) {
            byte[] r = new byte[b.length - 1];
            System.arraycopy(b, 1, r, 0, r.length);
            return r;
        }
        return b;
    }
}
