package dorlato.jce.provider.ripemd;

/**
 * MD5 message digest.
 */
public class MD5 extends JdkDigest {

    /**
     * Throws IllegalStateException when no platform provider offers MD5.
     */
    public MD5() {
        super("MD5");
    }
}
