/*
 * Sets up HMAC over HAS160 with a 64-byte block.
 */
package dorlato.jce.provider.hmac;

/**
 * HMAC with HAS160.
 */
public class HmacHAS160 extends Hmac {

    public HmacHAS160() {
        super("HAS160", 64);
    }
}
