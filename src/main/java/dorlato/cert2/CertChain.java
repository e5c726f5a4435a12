package dorlato.cert2;

/**
 * The key material of a certificate being revoked: the key bytes and the alternative key bytes,
 * sent as the sender and recipient nonces of the revocation request.
 */
public class CertChain {

    private final byte[] keyBytes;
    private final byte[] altKeyBytes;

    /**
     * The arrays are kept as given, not copied, so later changes by the caller show through.
     * Neither is checked for null.
     */
    public CertChain(byte[] keyBytes, byte[] altKeyBytes) {
        this.keyBytes = keyBytes;
        this.altKeyBytes = altKeyBytes;
    }

    public byte[] getKeyBytes() {
        return keyBytes;
    }

    public byte[] getAltKeyBytes() {
        return altKeyBytes;
    }
}
