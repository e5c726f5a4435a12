package dorlato.jce.provider.seed;

import dorlato.util.BtwLogger;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * SEED (128-bit block, 128-bit key) for one key, in both directions. The block function is the
 * one of the Bouncy Castle library.
 */
public class SeedEngine {

    public static final int BLOCK_SIZE = 16;

    /**
     * Separate engines for each direction let encryptBlock and decryptBlock be mixed without
     * another init.
     */
    private final SEEDEngine encryptor = new SEEDEngine();
    private final SEEDEngine decryptor = new SEEDEngine();

    /**
     * @param key    16-byte key
     * @param logger where the key schedule is reported, or null for none
     */
    public SeedEngine(byte[] key, BtwLogger logger) {
        // The length is checked here, so a wrong key fails before either engine sees it.
        if (key == null || key.length != 16) {
            throw new IllegalArgumentException("SEED key must be 16 bytes");
        }
        encryptor.init(true, new KeyParameter(key));
        decryptor.init(false, new KeyParameter(key));
        if (logger != null) {
            // Only the key length is logged, never the key bytes.
            logger.log("SEED key schedule set for a " + key.length + "-byte key");
        }
    }

    public void encryptBlock(byte[] in, int inOffset, byte[] out, int outOffset) {
        encryptor.processBlock(in, inOffset, out, outOffset);
    }

    public void decryptBlock(byte[] in, int inOffset, byte[] out, int outOffset) {
        decryptor.processBlock(in, inOffset, out, outOffset);
    }
}
