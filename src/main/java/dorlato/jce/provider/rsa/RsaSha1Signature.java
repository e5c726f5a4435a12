/*
 * Binds the PKCS#1 v1.5 signer to SHA-1 and its DigestInfo prefix.
 */
package dorlato.jce.provider.rsa;

/**
 * SHA1withRSA (PKCS#1 v1.5).
 */
public class RsaSha1Signature extends RsaPkcs1Signature {

    public RsaSha1Signature() {
        super("SHA-1", "3021300906052b0e03021a05000414");
    }
}
