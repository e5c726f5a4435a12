/*
 * Generates RSA key pairs. initialize fixes the modulus size and the random source.
 * generateKeyPair draws primes, derives the private exponent and CRT values, runs the pairwise
 * check through RsaCore, and stores the pair for the two getters. The default size is 1024 bits.
 */
package dorlato.jce.provider.rsa;

import dorlato.xcrypto.CryptoAccessException;
import dorlato.xcrypto.CryptoContext;
import dorlato.xcrypto.CryptoSecureRandom;
import dorlato.xcrypto.KeyPairEngine;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * RSA key pairs with public exponent 65537: a RSAPublicKeyDorlato and a Pkcs1RsaPrivateCrtKey.
 * Each new pair must pass a pairwise test (a random value through the public and then the
 * private operation comes back unchanged); a failure puts the module in ON_ERROR.
 */
public class RSAKeyPairEngine extends KeyPairEngine {

    private static final BigInteger E = BigInteger.valueOf(65537);

    private int keysize = 1024;
    private CryptoSecureRandom random;
    private PublicKey publicKey;
    private PrivateKey privateKey;

    @Override
    protected void initialize(int keysize, CryptoSecureRandom random) {
        // Sizes below 512 bits, or not a whole number of bytes, are refused.
        if (keysize < 512 || keysize % 8 != 0) {
            throw new IllegalArgumentException("invalid RSA key size: " + keysize);
        }
        this.keysize = keysize;
        this.random = random;
    }

    @Override
    protected KeyPair generateKeyPair() {
        BigInteger p, q, n, phi;
        do {
            // For 1024 bits, two 512-bit primes are drawn, and their product has 1023 or 1024
            // bits. The loop redraws both until n has exactly keysize bits, p differs from q and
            // 65537 is coprime to (p-1)(q-1), so d exists.
            p = BigInteger.probablePrime(keysize / 2, random);
            q = BigInteger.probablePrime(keysize - keysize / 2, random);
            n = p.multiply(q);
            phi = p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE));
        } while (p.equals(q) || n.bitLength() != keysize || !phi.gcd(E).equals(BigInteger.ONE));
        BigInteger d = E.modInverse(phi);
        // CRT parts in PKCS#1 order: d mod (p-1), d mod (q-1) and q^-1 mod p.
        Pkcs1RsaPrivateCrtKey priv = new Pkcs1RsaPrivateCrtKey(n, E, d, p, q,
                d.mod(p.subtract(BigInteger.ONE)), d.mod(q.subtract(BigInteger.ONE)), q.modInverse(p));
        RSAPublicKeyDorlato pub = new RSAPublicKeyDorlato(n, E);

        // keysize - 2 bits keeps x below n, whose top bit is set.
        BigInteger x = new BigInteger(keysize - 2, random);
        BigInteger x2 = RsaCore.crtModPowOrFallback(x.modPow(E, n), n, E, d, p, q, q.modInverse(p));
        if (!CryptoContext.getInstance().conditionalKeyPairTest(x, x2)) {
            throw new CryptoAccessException("RSA pairwise consistency test failed");
        }

        // Stored only after the test passes; until the first successful pair, both getters return
        // null.
        publicKey = pub;
        privateKey = priv;
        return new KeyPair(pub, priv);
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
