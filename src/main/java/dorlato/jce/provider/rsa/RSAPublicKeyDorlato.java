package dorlato.jce.provider.rsa;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;

/**
 * RSA public key. Built from its modulus and exponent, or from an encoding: an X.509
 * SubjectPublicKeyInfo or a bare PKCS#1 RSAPublicKey. getEncoded gives the X.509 form.
 */
public class RSAPublicKeyDorlato implements RSAPublicKey {

    private static final long serialVersionUID = 1L;

    private final BigInteger modulus;
    private final BigInteger publicExponent;

    public RSAPublicKeyDorlato(BigInteger modulus, BigInteger publicExponent) {
        this.modulus = modulus;
        this.publicExponent = publicExponent;
    }

    /**
     * The outer SEQUENCE is opened first. If its first element is another SEQUENCE, the input is a
     * SubjectPublicKeyInfo. Otherwise that element is the modulus INTEGER of a bare PKCS#1 key.
     */
    public RSAPublicKeyDorlato(byte[] encoded) {
        Der der = new Der(encoded, 0);
        der.enter(0x30);
        byte[] pkcs1 = encoded;
        if (der.peekTag() == 0x30) {
            // SubjectPublicKeyInfo: skip the AlgorithmIdentifier and open the BIT STRING
            der.skip();
            pkcs1 = der.readBitString();
            der = new Der(pkcs1, 0);
            der.enter(0x30);
        }
        this.modulus = der.readInteger();
        this.publicExponent = der.readInteger();
    }

    @Override
    public String getAlgorithm() {
        return "RSA";
    }

    @Override
    public String getFormat() {
        return "X.509";
    }

    @Override
    public byte[] getEncoded() {
        // Always gives the X.509 form, even for keys built from PKCS#1. The leading 0 is the BIT
        // STRING unused-bits octet.
        byte[] pkcs1 = Der.tlv(0x30, Der.concat(Der.integer(modulus), Der.integer(publicExponent)));
        byte[] bits = Der.concat(new byte[] {0}, pkcs1);
        return Der.tlv(0x30, Der.concat(Der.RSA_ALGORITHM_ID, Der.tlv(0x03, bits)));
    }

    @Override
    public BigInteger getModulus() {
        return modulus;
    }

    @Override
    public BigInteger getPublicExponent() {
        return publicExponent;
    }
}
