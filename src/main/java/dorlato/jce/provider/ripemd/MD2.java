package dorlato.jce.provider.ripemd;

/**
 * MD2 message digest.
 */
public class MD2 extends JdkDigest {

    /**
     * Throws IllegalStateException when no platform provider offers MD2.
     */
    public MD2() {
        super("MD2");
    }
}
