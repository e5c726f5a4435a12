package dorlato.security.cert;

/**
 * Thrown when a certificate cannot be decoded or encoded.
 */
public class CertInfoException extends Exception {

    /**
     * Carries a message only; no cause is attached.
     */
    public CertInfoException(String message) {
        super(message);
    }
}
