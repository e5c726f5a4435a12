/*
 * Exposes a PKCS#1 RSA private key through the JCA RSAPrivateCrtKey interface. The constructor
 * decodes the bytes with RsaPrivateKeyDecoder, which rejects input that lacks a modulus or
 * coefficient, and copies the eight numeric components into final fields. The version integer is
 * not kept. The getters return the stored values, and getEncoded returns a fresh copy of the input
 * bytes on every call.
 */
package dorlato.jce.provider.rsa;

import dorlato.asn1.spki.RsaPrivateKeyDecoder;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateCrtKey;

/**
 * RSA private key with its CRT components, read from a PKCS#1 RSAPrivateKey encoding.
 */
public class RSAPrivateCrtKeyDorlato implements RSAPrivateCrtKey {

    private static final long serialVersionUID = 1L;

    private final byte[] encoded;
    private final BigInteger modulus;
    private final BigInteger publicExponent;
    private final BigInteger privateExponent;
    private final BigInteger primeP;
    private final BigInteger primeQ;
    private final BigInteger primeExponentP;
    private final BigInteger primeExponentQ;
    private final BigInteger crtCoefficient;

    public RSAPrivateCrtKeyDorlato(byte[] pkcs1) {
        RsaPrivateKeyDecoder decoder = new RsaPrivateKeyDecoder("rprvk");
        // Decoding comes first, so malformed input throws before any field is assigned.
        decoder.decode(pkcs1);
        // Each cast assumes the decoder's integers hold BigInteger values.
        modulus = (BigInteger) decoder.getModulus().getValue();
        publicExponent = (BigInteger) decoder.getPublicExponent().getValue();
        privateExponent = (BigInteger) decoder.getPrivateExponent().getValue();
        primeP = (BigInteger) decoder.getPrime1().getValue();
        primeQ = (BigInteger) decoder.getPrime2().getValue();
        primeExponentP = (BigInteger) decoder.getExponent1().getValue();
        primeExponentQ = (BigInteger) decoder.getExponent2().getValue();
        crtCoefficient = (BigInteger) decoder.getCoefficient().getValue();
        // The stored encoding is the caller's bytes, not a re-encoding, and the clone keeps later
        // changes to the caller's array out of the key.
        encoded = pkcs1.clone();
    }

    @Override
    public String getAlgorithm() {
        return "RSA";
    }

    @Override
    public String getFormat() {
        // The format is the bare PKCS#1 RSAPrivateKey, matching the constructor's input, not a
        // PKCS#8 wrapper.
        return "PKCS1";
    }

    @Override
    public byte[] getEncoded() {
        return encoded.clone();
    }

    @Override
    public BigInteger getModulus() {
        return modulus;
    }

    @Override
    public BigInteger getPublicExponent() {
        return publicExponent;
    }

    @Override
    public BigInteger getPrivateExponent() {
        return privateExponent;
    }

    @Override
    public BigInteger getPrimeP() {
        return primeP;
    }

    @Override
    public BigInteger getPrimeQ() {
        return primeQ;
    }

    @Override
    public BigInteger getPrimeExponentP() {
        return primeExponentP;
    }

    @Override
    public BigInteger getPrimeExponentQ() {
        return primeExponentQ;
    }

    @Override
    public BigInteger getCrtCoefficient() {
        return crtCoefficient;
    }
}
