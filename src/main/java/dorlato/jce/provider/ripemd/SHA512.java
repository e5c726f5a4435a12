/*
 * Platform SHA-512, exposed as a DigestEngine through JdkDigest's delegation.
 */
package dorlato.jce.provider.ripemd;

/**
 * SHA-512 message digest.
 */
public class SHA512 extends JdkDigest {

    public SHA512() {
        super("SHA-512");
    }
}
