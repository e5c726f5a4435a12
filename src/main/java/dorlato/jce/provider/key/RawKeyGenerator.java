/*
 * Produces random secret keys for one algorithm. The subclass fixes the name, the default size and
 * the allowed sizes, and init may change the size and the random source. generateKey fills keyBits
 * / 8 random bytes, lets adjust fix bits, and wraps the bytes in a RawSecretKey.
 */
package dorlato.jce.provider.key;

import dorlato.xcrypto.CryptoSecureRandom;
import dorlato.xcrypto.KeyGeneratorEngine;

import javax.crypto.SecretKey;

/**
 * Generator of random RawSecretKeys of one of a fixed set of sizes (in bits).
 */
abstract class RawKeyGenerator extends KeyGeneratorEngine {

    private final String algorithm;
    private final int[] sizes;
    private int keyBits;
    private CryptoSecureRandom random;

    RawKeyGenerator(String algorithm, int defaultBits, int[] sizes) {
        this.algorithm = algorithm;
        this.keyBits = defaultBits;
        this.sizes = sizes;
    }

    /**
     * Only sizes in the list are accepted; a refused size leaves the previous size and generator
     * unchanged.
     */
    @Override
    protected void init(int keysize, CryptoSecureRandom random) {
        boolean ok = false;
        for (int i = 0; i < sizes.length; i++) {
            if (sizes[i] == keysize) ok = true;
        }
        if (!ok) throw new IllegalArgumentException(algorithm + ": invalid key size " + keysize);
        this.keyBits = keysize;
        this.random = random;
    }

    /**
     * Keeps the current size, which stays the default until a sized init.
     */
    @Override
    protected void init(CryptoSecureRandom random) {
        this.random = random;
    }

    /**
     * Hook for algorithms that fix some bits of the key (DES parity).
     */
    void adjust(byte[] key) {
    }

    @Override
    protected SecretKey generateKey() {
        // Without an init, the module's generator named DSA-RNG-SHA1 is created on first use and
        // reused after that.
        if (random == null) {
            random = CryptoSecureRandom.create("DSA-RNG-SHA1");
        }
        // Every subclass list holds whole-byte sizes, so 40 bits gives 5 bytes.
        byte[] k = new byte[keyBits / 8];
        random.nextBytes(k);
        adjust(k);
        RawSecretKey key = new RawSecretKey(k, algorithm);
        java.util.Arrays.fill(k, (byte) 0);
        return key;
    }

    /**
     * Each byte keeps its top seven bits, and its low bit is set so the byte holds an odd number
     * of ones: 0x00 becomes 0x01, 0x03 becomes 0x02.
     */
    static void setOddParity(byte[] key) {
        for (int i = 0; i < key.length; i++) {
            int b = key[i] & 0xFE;
            key[i] = (byte) (b | ((Integer.bitCount(b) & 1) == 0 ? 1 : 0));
        }
    }
}
