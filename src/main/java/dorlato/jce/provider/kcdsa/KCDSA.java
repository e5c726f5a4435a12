/*
 * Generates key pairs from parameters chosen by key size. initialize must run first to pick p, q
 * and g and to store the random source. Each generateKeyPair then draws x from [1, q-1] by
 * rejection and sets y to g raised to the inverse of x mod q, modulo p. The last pair generated is
 * kept, and the getters return it, or null before any generation.
 */
package dorlato.jce.provider.kcdsa;

import dorlato.xcrypto.CryptoSecureRandom;
import dorlato.xcrypto.KeyPairEngine;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * KCDSA key pairs: x random in [1, q-1], y = g^(x^-1 mod q) mod p.
 */
public class KCDSA extends KeyPairEngine {

    private KcdsaParams params;
    private CryptoSecureRandom random;
    private PublicKey publicKey;
    private PrivateKey privateKey;

    @Override
    protected void initialize(int keysize, CryptoSecureRandom random) {
        this.params = KcdsaParams.forSize(keysize);
        this.random = random;
    }

    @Override
    protected KeyPair generateKeyPair() {
        if (params == null) throw new IllegalStateException("KCDSA generator not initialized");
        BigInteger x;
        // Drawing bitLength(q) random bits and discarding 0 and values at or above q leaves x
        // uniform over [1, q-1]. Each draw lands in range with probability above one half.
        do {
            x = new BigInteger(params.q.bitLength(), random);
        } while (x.signum() == 0 || x.compareTo(params.q) >= 0);
        // modInverse throws ArithmeticException if x and q are not coprime.
        BigInteger y = params.g.modPow(x.modInverse(params.q), params.p);
        publicKey = new KcdsaPublicKey(params, y);
        privateKey = new KcdsaPrivateKey(params, x, y);
        return new KeyPair(publicKey, privateKey);
    }

    @Override
    protected PublicKey getPublicKey() {
        return publicKey;
    }

    @Override
    protected PrivateKey getPrivateKey() {
        return privateKey;
    }
}
