package dorlato.drm.crypto;

import dorlato.util.Base64;

/**
 * Base64 for character arrays, handing on to dorlato.util.Base64.
 */
public final class Base64Util {

    private Base64Util() {
    }

    /**
     * Decodes base64 text; null if the text is not a whole number of 4-character groups.
     */
    public static byte[] decode(char[] text) {
        // The chars are copied into a String, and the array itself is left as it was.
        return Base64.decode(new String(text));
    }
}
