/*
 * Binds the PKCS#1 v1.5 signer to SHA-256 and its DigestInfo prefix.
 */
package dorlato.jce.provider.rsa;

/**
 * SHA256withRSA (PKCS#1 v1.5).
 */
public class RsaSha256Signature extends RsaPkcs1Signature {

    public RsaSha256Signature() {
        super("SHA-256", "3031300d060960864801650304020105000420");
    }
}
