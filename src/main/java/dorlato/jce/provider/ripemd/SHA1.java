package dorlato.jce.provider.ripemd;

/**
 * SHA-1 message digest.
 */
public class SHA1 extends JdkDigest {

    /**
     * Throws IllegalStateException when no platform provider offers SHA-1.
     */
    public SHA1() {
        super("SHA-1");
    }
}
