/*
 * Platform SHA-256, exposed as a DigestEngine through JdkDigest's delegation.
 */
package dorlato.jce.provider.ripemd;

/**
 * SHA-256 message digest.
 */
public class SHA256 extends JdkDigest {

    public SHA256() {
        super("SHA-256");
    }
}
