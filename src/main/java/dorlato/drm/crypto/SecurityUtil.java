package dorlato.drm.crypto;

/**
 * Shared structures of the DRM content crypto.
 */
public final class SecurityUtil {

    private SecurityUtil() {
    }

    /**
     * One entry of the header map of a scheme-2 encrypted zip: the entry index, its offset in
     * the package and the length of its encrypted header block.
     */
    public static class ZHEntryInfo {
        /**
         * This is a plain mutable holder, and all three fields are zero until assigned.
         */
        public int idx;
        public int offset;
        public int length;
    }
}
