/*
 * Platform SHA-384, exposed as a DigestEngine through JdkDigest's delegation.
 */
package dorlato.jce.provider.ripemd;

/**
 * SHA-384 message digest.
 */
public class SHA384 extends JdkDigest {

    public SHA384() {
        super("SHA-384");
    }
}
