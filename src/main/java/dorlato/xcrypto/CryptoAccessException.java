package dorlato.xcrypto;

/**
 * Thrown when the module status (see CryptoContext) does not allow an operation or algorithm.
 */
public class CryptoAccessException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * This exception is unchecked, so callers of restricted operations need not declare it.
     */
    public CryptoAccessException(String message) {
        super(message);
    }
}
