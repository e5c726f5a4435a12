package dorlato.jce.provider.hmac;

/**
 * HMAC with MD2.
 */
public class HmacMD2 extends Hmac {

    public HmacMD2() {
        // MD2 works on 16-byte blocks, so keys over 16 bytes are hashed.
        super("MD2", 16);
    }
}
