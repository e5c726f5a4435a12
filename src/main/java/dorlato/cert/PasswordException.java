package dorlato.cert;

/**
 * Thrown when a private key cannot be opened with the password given.
 */
public class PasswordException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it.
     */
    public PasswordException(String message) {
        super(message);
    }
}
