package dorlato.jce.provider.hmac;

/**
 * HMAC with MD5.
 */
public class HmacMD5 extends Hmac {

    public HmacMD5() {
        // MD5 uses a 64-byte block, and shorter keys are zero-padded to it.
        super("MD5", 64);
    }
}
