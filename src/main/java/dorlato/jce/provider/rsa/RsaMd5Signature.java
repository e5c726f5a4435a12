/*
 * Binds the PKCS#1 v1.5 signer to MD5 and its DigestInfo prefix.
 */
package dorlato.jce.provider.rsa;

/**
 * MD5withRSA (PKCS#1 v1.5).
 */
public class RsaMd5Signature extends RsaPkcs1Signature {

    public RsaMd5Signature() {
        super("MD5", "3020300c06082a864886f70d020505000410");
    }
}
