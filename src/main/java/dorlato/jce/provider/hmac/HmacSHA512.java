/*
 * Sets up HMAC over SHA512 with a 128-byte block.
 */
package dorlato.jce.provider.hmac;

/**
 * HMAC with SHA512.
 */
public class HmacSHA512 extends Hmac {

    public HmacSHA512() {
        super("SHA512", 128);
    }
}
