/*
 * Signs and verifies with RSA PKCS#1 v1.5. Message bytes stream into one MessageDigest, and sign
 * or verify finishes it, prefixes the fixed DigestInfo bytes given by the subclass, and pads or
 * unpads a block-type-1 block of modulus length. Loading either key resets the digest, so data fed
 * before a key load is dropped. The key and the digest are shared state for one operation at a
 * time, and a key must be loaded before sign or verify.
 */
package dorlato.jce.provider.rsa;

import dorlato.util.BytesUtil;
import dorlato.util.HexUtil;
import dorlato.xcrypto.SignerEngine;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

/**
 * RSASSA-PKCS1-v1_5: the DigestInfo of the message digest in a block-type-1 PKCS#1 block,
 * raised to the private exponent.
 */
abstract class RsaPkcs1Signature extends SignerEngine {

    private final MessageDigest digest;
    private final byte[] digestInfoPrefix;
    private RsaKeyParts key;

    /**
     * The prefix is parsed once from hex; a digest name the platform lacks fails construction with
     * InternalError.
     */
    RsaPkcs1Signature(String digestAlgorithm, String digestInfoPrefixHex) {
        try {
            this.digest = MessageDigest.getInstance(digestAlgorithm);
        } catch (Exception e) {
            throw new InternalError("Unable to instantiate messagedigest:" + digestAlgorithm);
        }
        this.digestInfoPrefix = HexUtil.fromString(digestInfoPrefixHex);
    }

    /**
     * digest.digest() also resets the digest, so each sign or verify leaves it empty for the next
     * message.
     */
    private byte[] digestInfo() {
        return BytesUtil.add(digestInfoPrefix, digest.digest());
    }

    @Override
    protected void loadPrivateKey(PrivateKey k) throws InvalidKeyException {
        key = RsaKeyParts.ofPrivate(k);
        digest.reset();
    }

    @Override
    protected void loadPrivateKeyWithRandom(PrivateKey k, SecureRandom random) throws InvalidKeyException {
        loadPrivateKey(k);
    }

    @Override
    protected void loadPublicKey(PublicKey k) throws InvalidKeyException {
        try {
            // A key that is not already an RSAPublicKey is rebuilt from its encoding; an
            // IllegalArgumentException from that step or from ofPublic becomes
            // InvalidKeyException.
            key = RsaKeyParts.ofPublic(k instanceof java.security.interfaces.RSAPublicKey
                    ? k : new RSAPublicKeyDorlato(k.getEncoded()));
        } catch (IllegalArgumentException e) {
            throw new InvalidKeyException("Not an RSA public key");
        }
        digest.reset();
    }

    @Override
    protected void updateByte(byte b) throws SignatureException {
        digest.update(b);
    }

    @Override
    protected void updateBytes(byte[] data, int offset, int len) throws SignatureException {
        digest.update(data, offset, len);
    }

    @Override
    protected byte[] sign() throws SignatureException {
        int k = key.modulusBytes();
        byte[] block = Pkcs1Padding.pad(k, digestInfo(), (byte) 0x01, false);
        return BytesUtil.toFixedLenByteArray(key.privateOp(new BigInteger(1, block)), k);
    }

    @Override
    protected boolean verifySignature(byte[] signature) throws SignatureException {
        int k = key.modulusBytes();
        // The digest is finished before the length and range checks, so a rejected signature still
        // resets it for the next message.
        byte[] expected = digestInfo();
        if (signature.length != k) return false;
        BigInteger s = new BigInteger(1, signature);
        // A value not below the modulus cannot be a valid signature, so it is refused before the
        // public operation.
        if (s.compareTo(key.modulus) >= 0) return false;
        byte[] block = BytesUtil.toFixedLenByteArray(key.publicOp(s), k);
        byte[] recovered = Pkcs1Padding.unpad(k, block, true);
        return recovered != null && Arrays.equals(recovered, expected);
    }

    @Override
    protected void setParameter(String parameter, Object value) throws InvalidParameterException {
        throw new InvalidParameterException("This algorithm does not accept parameters.");
    }

    @Override
    protected void setParameterSpec(AlgorithmParameterSpec spec) throws InvalidAlgorithmParameterException {
        throw new InvalidAlgorithmParameterException("This algorithm does not accept AlgorithmParameterSpec.");
    }
}
