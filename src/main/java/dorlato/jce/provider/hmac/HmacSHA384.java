/*
 * Sets up HMAC over SHA384 with a 128-byte block.
 */
package dorlato.jce.provider.hmac;

/**
 * HMAC with SHA384.
 */
public class HmacSHA384 extends Hmac {

    public HmacSHA384() {
        super("SHA384", 128);
    }
}
