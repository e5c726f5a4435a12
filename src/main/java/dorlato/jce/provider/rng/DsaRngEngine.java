package dorlato.jce.provider.rng;

import dorlato.xcrypto.CryptoAccessException;
import dorlato.xcrypto.CryptoContext;
import dorlato.xcrypto.RandomEngine;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Random generator in the form of FIPS 186-2 Appendix 3.1: a b-byte state XKEY; each output
 * block is x = G(XKEY + XSEED mod 2^b) and the state moves to XKEY = 1 + XKEY + x mod 2^b.
 * Outside known-answer mode the state starts from the platform's entropy. Every output block is
 * compared with the one before (CryptoContext.conditionalRNGTest); a repeat puts the module in
 * ON_ERROR and throws.
 */
abstract class DsaRngEngine extends RandomEngine {

    private final int b;
    private final BigInteger mod;

    private BigInteger xkey;
    private BigInteger xseed = BigInteger.ZERO;
    private boolean katMode = false;
    private byte[] lastBlock = null;

    DsaRngEngine(int b) {
        this.b = b;
        // mod = 2^(8b). For b = 20 this is 2^160, so XKEY and XSEED stay in 160 bits.
        this.mod = BigInteger.ONE.shiftLeft(8 * b);
        // The starting XKEY is b bytes from generateSeed, read as a nonnegative number. setKatSeed
        // replaces it.
        this.xkey = new BigInteger(1, new SecureRandom().generateSeed(b));
    }

    /**
     * The one-way function G of the generator, giving b bytes for b bytes.
     */
    abstract byte[] g(byte[] c);

    /**
     * Returns exactly b bytes. Short values are left-padded with zeros, and the extra sign byte
     * from toByteArray is dropped. With b = 2, 0x8000 comes back as {00, 80, 00} and ends as {80,
     * 00}.
     */
    private byte[] toBytes(BigInteger v) {
        byte[] raw = v.toByteArray();
        byte[] r = new byte[b];
        int n = Math.min(raw.length, b);
        System.arraycopy(raw, raw.length - n, r, b - n, n);
        return r;
    }

    /**
     * Folds seed material of any length into b bytes through G.
     */
    private BigInteger fold(byte[] seed) {
        // Each b-byte chunk is XORed into the accumulator, then passed through G. A short last
        // chunk leaves the tail of acc as it was. An empty seed gives 0.
        byte[] acc = new byte[b];
        for (int off = 0; off < seed.length; off += b) {
            for (int i = 0; i < b && off + i < seed.length; i++) {
                acc[i] ^= seed[off + i];
            }
            acc = g(acc);
        }
        return new BigInteger(1, acc);
    }

    @Override
    protected void setKatMode(boolean katMode) {
        this.katMode = katMode;
    }

    @Override
    protected void setKatSeed(byte[] seed) {
        if (!katMode) throw new IllegalStateException("not in KAT mode");
        // A seed of exactly b bytes becomes XKEY unchanged; any other length is folded. Clearing
        // lastBlock means the first block after this is not compared.
        this.xkey = seed.length == b ? new BigInteger(1, seed) : fold(seed);
        this.xseed = BigInteger.ZERO;
        this.lastBlock = null;
    }

    @Override
    protected void setSeed(byte[] seed) {
        // A null or empty seed keeps the current XSEED. Any other seed replaces the earlier XSEED
        // and is not mixed with it.
        if (seed == null || seed.length == 0) return;
        this.xseed = fold(seed);
    }

    @Override
    protected void nextBytes(byte[] out) {
        int done = 0;
        while (done < out.length) {
            // Every round makes a whole block. Bytes of the last block beyond out.length are
            // discarded, not kept for the next call.
            byte[] x = g(toBytes(xkey.add(xseed).mod(mod)));
            xkey = BigInteger.ONE.add(xkey).add(new BigInteger(1, x)).mod(mod);
            // The test runs before the block is copied out, so a block that fails never reaches
            // the caller. lastBlock then still holds the earlier block.
            if (lastBlock != null && !CryptoContext.getInstance().conditionalRNGTest(lastBlock, x)) {
                throw new CryptoAccessException("continuous RNG test failed");
            }
            lastBlock = x;
            int n = Math.min(b, out.length - done);
            System.arraycopy(x, 0, out, done, n);
            done += n;
        }
    }
}
