package dorlato.jce.provider.hmac;

/**
 * HMAC with SHA1.
 */
public class HmacSHA1 extends Hmac {

    public HmacSHA1() {
        // The block is 64 bytes, and a longer key is replaced by its digest.
        super("SHA1", 64);
    }
}
