package dorlato.jce.provider.seed;

import dorlato.jce.provider.key.RawSecretKey;

/**
 * Reads the raw bytes of a RawSecretKey for the ciphers of this package.
 */
class RawKeyExtractor {

    private final RawSecretKey key;

    /**
     * Keeps the key by reference; getKeyBytes reads it again at each call.
     */
    RawKeyExtractor(RawSecretKey key) {
        this.key = key;
    }

    /**
     * A copy of the key bytes, or null once the key has been erased.
     */
    byte[] getKeyBytes() {
        return key.getEncoded();
    }
}
