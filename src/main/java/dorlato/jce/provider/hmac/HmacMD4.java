package dorlato.jce.provider.hmac;

/**
 * HMAC with MD4.
 */
public class HmacMD4 extends Hmac {

    public HmacMD4() {
        // The block is 64 bytes, and keys over 64 bytes are hashed first.
        super("MD4", 64);
    }
}
