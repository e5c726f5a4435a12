package dorlato.util;

/**
 * Erases key material in place.
 */
public final class ZeroizationForensic {

    private ZeroizationForensic() {
    }

    /**
     * Overwrites the array with 0xFF, then with zeros; a null array is ignored.
     */
    public static void byteArrayZeroization(byte[] src) {
        if (src == null) return;
        // Every byte is first set to a nonzero value, then ends at zero.
        java.util.Arrays.fill(src, (byte) 0xFF);
        java.util.Arrays.fill(src, (byte) 0);
    }
}
