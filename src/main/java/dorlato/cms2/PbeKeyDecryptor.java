package dorlato.cms2;

import dorlato.asn1.Asn1Integer;
import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.pkcs.pkcs8.PrivateKeyInfo;
import dorlato.asn1.spki.RsaPrivateKeyDecoder;
import dorlato.cms.PbeTool;

/**
 * Opens a PBE-encrypted PKCS#8 RSA key: gives the PKCS#1 private key, and afterwards the
 * PKCS#1 public key (SEQUENCE { modulus, publicExponent }) of the same pair.
 */
public class PbeKeyDecryptor {

    private byte[] publicKey;

    public static PbeKeyDecryptor getInstance() {
        return new PbeKeyDecryptor();
    }

    public byte[] decrypt(String password, byte[] pbeData) {
        byte[] pkcs8 = new PbeTool(password).decryptPbeData(pbeData);
        PrivateKeyInfo info = new PrivateKeyInfo("privateKeyInfo");
        info.decode(pkcs8);
        // The PrivateKeyInfo privateKey value holds the PKCS#1 RSAPrivateKey bytes.
        byte[] pkcs1 = (byte[]) info.getPrivateKey().getValue();

        RsaPrivateKeyDecoder key = new RsaPrivateKeyDecoder("rsaPrivateKey");
        key.decode(pkcs1);
        // Built from the decoded private key's modulus and public exponent, so it matches the
        // pair.
        Asn1Sequence pub = new Asn1Sequence("rsaPublicKey");
        pub.addComponent(new Asn1Integer("modulus", key.getModulus().getValue()));
        pub.addComponent(new Asn1Integer("publicExponent", key.getPublicExponent().getValue()));
        publicKey = pub.getEncoded();
        return pkcs1;
    }

    /**
     * Null until decrypt has completed once; each call replaces it.
     */
    public byte[] getPublicKey() {
        return publicKey;
    }
}
