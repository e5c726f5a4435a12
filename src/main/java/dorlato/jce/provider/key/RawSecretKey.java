/*
 * Keeps a secret key as a private copy of raw bytes. The constructor clones the input and
 * getEncoded hands out clones, so outside changes never reach the stored array. finalize erases
 * the array through CryptoContext and then drops it, after which getEncoded returns null.
 */
package dorlato.jce.provider.key;

import dorlato.xcrypto.CryptoContext;

import javax.crypto.SecretKey;

/**
 * A secret key held as raw bytes (format "RAW"). finalize erases the bytes through
 * CryptoContext; CryptoContext calls it for the keys it registered when it leaves APPROVED_MODE.
 */
public class RawSecretKey implements SecretKey {

    private static final long serialVersionUID = 1L;

    private byte[] keyBytes;

    private final String algorithm;

    public RawSecretKey(byte[] keyBytes, String algorithm) {
        // Cloning means a caller can erase or reuse its own array without affecting this key.
        this.keyBytes = keyBytes.clone();
        this.algorithm = algorithm;
    }

    @Override
    public String getAlgorithm() {
        return algorithm;
    }

    @Override
    public String getFormat() {
        return "RAW";
    }

    /**
     * A copy of the key bytes, or null once the key has been erased.
     */
    @Override
    public byte[] getEncoded() {
        return keyBytes == null ? null : keyBytes.clone();
    }

    @Override
    public void finalize() {
        // The null check makes repeated calls harmless: the bytes are erased once and later calls
        // do nothing.
        if (keyBytes != null) {
            CryptoContext.getInstance().zerorize(keyBytes);
            keyBytes = null;
        }
    }
}
