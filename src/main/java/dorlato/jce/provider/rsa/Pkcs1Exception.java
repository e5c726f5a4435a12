package dorlato.jce.provider.rsa;

/**
 * A PKCS#1 padding rule is broken.
 */
public class Pkcs1Exception extends Exception {

    /**
     * Checked, so callers must handle a broken padding block.
     */
    private static final long serialVersionUID = 1L;

    public Pkcs1Exception(String message) {
        super(message);
    }
}
