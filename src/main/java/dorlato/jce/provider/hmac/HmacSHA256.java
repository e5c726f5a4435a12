/*
 * Sets up HMAC over SHA256 with a 64-byte block.
 */
package dorlato.jce.provider.hmac;

/**
 * HMAC with SHA256.
 */
public class HmacSHA256 extends Hmac {

    public HmacSHA256() {
        super("SHA256", 64);
    }
}
