package dorlato.cert;

/**
 * Thrown when a new password does not meet the password policy.
 */
public class PolicyException extends RuntimeException {

    /**
     * Unchecked like PasswordException, so callers need not declare it.
     */
    public PolicyException(String message) {
        super(message);
    }
}
