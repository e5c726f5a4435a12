/*
 * Computes HMAC over a named CryptoDigest, with the block size fixed by each subclass. init hashes
 * or pads the key to one block, derives the inner and outer pads, and primes the inner digest with
 * the inner pad. update feeds message bytes into that digest. doFinal hashes the outer pad plus
 * the inner result and then feeds the inner pad again, so the same key serves the next message
 * without another init. init must run before update or doFinal.
 */
package dorlato.jce.provider.hmac;

import dorlato.xcrypto.CryptoDigest;
import dorlato.xcrypto.MacEngine;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

/**
 * HMAC (RFC 2104) over one of the CryptoDigest algorithms.
 */
abstract class Hmac extends MacEngine {

    private static final byte IPAD = 0x36;
    private static final byte OPAD = 0x5C;

    private final String digestName;
    private final int blockSize;

    private CryptoDigest inner;
    private byte[] innerPad;
    private byte[] outerPad;

    Hmac(String digestName, int blockSize) {
        this.digestName = digestName;
        this.blockSize = blockSize;
    }

    @Override
    protected int getMacLength() {
        // Creates a fresh digest only to read its output length, so this works before init.
        return CryptoDigest.create(digestName).getDigestLength();
    }

    @Override
    protected void init(Key key, AlgorithmParameterSpec params)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        if (params != null) {
            throw new InvalidAlgorithmParameterException("HMAC takes no parameters");
        }
        byte[] k = key.getEncoded();
        if (k == null) throw new InvalidKeyException("key has no encoding");
        // A key longer than one block is hashed first. For example, a 100-byte key with SHA1's
        // 64-byte block becomes 20 bytes, which copyOf then zero-pads to 64.
        if (k.length > blockSize) {
            k = CryptoDigest.create(digestName).digest(k);
        }
        byte[] block = Arrays.copyOf(k, blockSize);
        innerPad = new byte[blockSize];
        outerPad = new byte[blockSize];
        for (int i = 0; i < blockSize; i++) {
            innerPad[i] = (byte) (block[i] ^ IPAD);
            outerPad[i] = (byte) (block[i] ^ OPAD);
        }
        // The zero-padded key copy is wiped once both pads are derived from it.
        Arrays.fill(block, (byte) 0);
        inner = CryptoDigest.create(digestName);
        inner.update(innerPad);
    }

    @Override
    protected void update(byte[] input, int offset, int len) {
        inner.update(input, offset, len);
    }

    @Override
    protected byte[] doFinal() {
        byte[] innerHash = inner.digest();
        CryptoDigest outer = CryptoDigest.create(digestName);
        outer.update(outerPad);
        byte[] mac = outer.digest(innerHash);
        // The inner digest has just been finalized, and feeding the inner pad again starts the
        // next message under the same key.
        inner.update(innerPad);
        return mac;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Hmac copy = (Hmac) super.clone();
        if (inner != null) {
            // The running inner digest is copied so the clone and the original can continue
            // separately. The pad arrays stay shared, and init replaces them rather than writing
            // into them.
            copy.inner = (CryptoDigest) inner.clone();
        }
        return copy;
    }
}
