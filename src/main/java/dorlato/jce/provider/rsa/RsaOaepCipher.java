/*
 * Encrypts or decrypts one RSA-OAEP block per call, using SHA-1 for both the label hash and MGF1.
 * initKey picks the direction and the key half. Every process, doFinal, wrap and unwrap call runs
 * a whole block through doFinalBytes, so nothing is buffered between calls. Encryption masks a
 * data block and a random seed against each other and then applies the public operation.
 * Decryption applies the private operation and reverses the masks before checking the padding.
 * Sizes report the modulus length in bytes, or 0 before init.
 */
package dorlato.jce.provider.rsa;

import dorlato.util.BytesUtil;
import dorlato.xcrypto.CipherEngine;
import dorlato.xcrypto.CryptoSecureRandom;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * RSAES-OAEP (PKCS#1 v2.1) with SHA-1, MGF1-SHA-1 and an empty label; one block per call.
 * Encryption takes a public key, decryption a private key.
 */
public class RsaOaepCipher extends CipherEngine {

    /**
     * SHA-1 output length; every size limit and offset below is counted in it.
     */
    private static final int HASH_LEN = 20;
    /**
     * Hash of the empty label, computed once and placed at the front of each data block; decoding
     * compares against it.
     */
    private static final byte[] EMPTY_LABEL_HASH = sha1(new byte[0]);

    private RsaKeyParts key;
    private boolean encrypt;

    private static byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Concatenates SHA-1(seed followed by a 4-byte big-endian counter) for counters 0, 1, ...
     * until length is reached, then truncates; e.g. 107 bytes needs counters 0 to 5, giving 120
     * bytes cut to 107.
     */
    private static byte[] mgf1(byte[] seed, int length) {
        byte[] out = new byte[0];
        for (int counter = 0; out.length < length; counter++) {
            byte[] c = {(byte) (counter >>> 24), (byte) (counter >>> 16), (byte) (counter >>> 8), (byte) counter};
            out = BytesUtil.add(out, sha1(BytesUtil.add(seed, c)));
        }
        return BytesUtil.subBytes(out, 0, length);
    }

    /**
     * XORs mask into target in place over target's length, so mask must be at least as long as
     * target.
     */
    private static void xorInto(byte[] target, byte[] mask) {
        for (int i = 0; i < target.length; i++) target[i] ^= mask[i];
    }

    @Override
    protected void setMode(String mode) throws NoSuchAlgorithmException {
        // one block, no chaining
    }

    @Override
    protected void setPadding(String padding) throws NoSuchPaddingException {
        // OAEP is the padding
    }

    @Override
    protected int getBlockSize() {
        return key == null ? 0 : key.modulusBytes();
    }

    @Override
    protected int getOutputSizeFor(int inputLen) {
        return getBlockSize();
    }

    @Override
    protected byte[] getIV() {
        return null;
    }

    @Override
    protected AlgorithmParameters getParams() {
        return null;
    }

    @Override
    protected int getKeyOutputSize(Key key) {
        return getBlockSize();
    }

    @Override
    protected void initKey(int opmode, Key k, SecureRandom random) throws InvalidKeyException {
        // Wrap counts as encryption and uses the public key; decrypt and unwrap use the private
        // key.
        encrypt = opmode == Cipher.ENCRYPT_MODE || opmode == Cipher.WRAP_MODE;
        key = encrypt ? RsaKeyParts.ofPublic(k) : RsaKeyParts.ofPrivate(k);
    }

    @Override
    protected void initWithSpec(int opmode, Key k, AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        initKey(opmode, k, random);
    }

    @Override
    protected void initWithParams(int opmode, Key k, AlgorithmParameters params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        initKey(opmode, k, random);
    }

    /**
     * Treats each update as a complete block and returns its result at once; checked exceptions
     * become IllegalArgumentException.
     */
    @Override
    protected byte[] processBytes(byte[] input, int offset, int length) {
        try {
            return doFinalBytes(input, offset, length);
        } catch (Exception e) {
            throw new IllegalArgumentException("update failed : " + e);
        }
    }

    @Override
    protected int processBytesInto(byte[] input, int offset, int length, byte[] output, int outputOffset)
            throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        return doFinalInto(input, offset, length, output, outputOffset);
    }

    @Override
    protected byte[] doFinalBytes(byte[] input, int offset, int length)
            throws IllegalBlockSizeException, BadPaddingException {
        if (key == null) throw new IllegalStateException("RSA-OAEP not initialized");
        int k = key.modulusBytes();
        byte[] in = BytesUtil.subBytes(input, offset, offset + length);
        if (encrypt) {
            // With a 128-byte modulus the limit is 128 - 40 - 2 = 86 bytes, leaving room for the
            // label hash, the 0x01 separator and the leading zero byte of em.
            if (length > k - 2 * HASH_LEN - 2) {
                throw new IllegalBlockSizeException("message too long for RSA-OAEP: " + length);
            }
            // DB is k - 21 bytes: label hash, zero padding, 0x01, then the message; for k = 128
            // and an 86-byte message the 0x01 lands at index 20 and the message fills indexes 21
            // to 106.
            byte[] db = new byte[k - HASH_LEN - 1];
            System.arraycopy(EMPTY_LABEL_HASH, 0, db, 0, HASH_LEN);
            db[db.length - length - 1] = 0x01;
            System.arraycopy(in, 0, db, db.length - length, length);
            byte[] seed = new byte[HASH_LEN];
            CryptoSecureRandom.create("DSA-RNG-SHA1").nextBytes(seed);
            // The seed masks DB first, and the masked DB then masks the seed; decoding undoes them
            // in the reverse order.
            xorInto(db, mgf1(seed, db.length));
            xorInto(seed, mgf1(db, HASH_LEN));
            // em is a zero byte, the masked seed and the masked DB, k bytes in all, so as a number
            // it stays below a k-byte modulus.
            byte[] em = BytesUtil.add(BytesUtil.add(new byte[1], seed), db);
            // The result is left-padded to exactly k bytes.
            return BytesUtil.toFixedLenByteArray(key.publicOp(new BigInteger(1, em)), k);
        }
        if (length != k) throw new IllegalBlockSizeException("ciphertext must be " + k + " bytes");
        BigInteger c = new BigInteger(1, in);
        // Values at or above the modulus are refused before the private operation.
        if (c.compareTo(key.modulus) >= 0) throw new BadPaddingException("ciphertext out of range");
        byte[] em = BytesUtil.toFixedLenByteArray(key.privateOp(c), k);
        byte[] seed = BytesUtil.subBytes(em, 1, 1 + HASH_LEN);
        byte[] db = BytesUtil.subBytes(em, 1 + HASH_LEN);
        xorInto(seed, mgf1(db, HASH_LEN));
        xorInto(db, mgf1(seed, db.length));
        // The leading-byte and label checks are gathered into one flag and reported together with
        // the separator check as a single decoding error.
        boolean bad = em[0] != 0;
        for (int i = 0; i < HASH_LEN; i++) bad |= db[i] != EMPTY_LABEL_HASH[i];
        // Skips the zero padding after the label hash; the first nonzero byte must be 0x01, and
        // the message, possibly empty, follows it.
        int i = HASH_LEN;
        while (i < db.length && db[i] == 0) i++;
        if (bad || i >= db.length || db[i] != 0x01) throw new BadPaddingException("OAEP decoding error");
        return BytesUtil.subBytes(db, i + 1);
    }

    @Override
    protected int doFinalInto(byte[] input, int offset, int length, byte[] output, int outputOffset)
            throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        byte[] r = doFinalBytes(input, offset, length);
        // The check uses the actual result length, which on decryption may be less than
        // getOutputSizeFor reports.
        if (output.length - outputOffset < r.length) throw new ShortBufferException();
        System.arraycopy(r, 0, output, outputOffset, r.length);
        return r.length;
    }

    @Override
    protected byte[] wrapKey(Key k) throws IllegalBlockSizeException, InvalidKeyException {
        // The key's encoding is the message, so it must fit the encryption size limit, e.g. 86
        // bytes for a 128-byte modulus.
        byte[] encoded = k.getEncoded();
        if (encoded == null) throw new InvalidKeyException("key has no encoding");
        try {
            return doFinalBytes(encoded, 0, encoded.length);
        } catch (BadPaddingException e) {
            throw new IllegalBlockSizeException("" + e);
        }
    }

    @Override
    protected Key unwrapKey(byte[] wrappedKey, String algorithm, int type)
            throws InvalidKeyException, NoSuchAlgorithmException {
        try {
            // Any decryption failure is reported as InvalidKeyException; the recovered bytes
            // become a SecretKeySpec for the given algorithm.
            return new SecretKeySpec(doFinalBytes(wrappedKey, 0, wrappedKey.length), algorithm);
        } catch (Exception e) {
            throw new InvalidKeyException("unwrap failed: " + e);
        }
    }
}
