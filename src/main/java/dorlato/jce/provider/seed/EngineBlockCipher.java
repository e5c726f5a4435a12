/*
 * Adapts a Bouncy Castle single-block engine to the package's BlockCipher. Subclasses supply the
 * name, block size, allowed key lengths and a factory for fresh engines. init validates the key's
 * encoded bytes and keys a new engine for one direction. processBlock then forwards each block to
 * that engine, so init must come before any processBlock.
 */
package dorlato.jce.provider.seed;

import java.security.InvalidKeyException;
import java.security.Key;

import org.bouncycastle.crypto.params.KeyParameter;

/**
 * A BlockCipher whose single-block function comes from a Bouncy Castle engine.
 */
abstract class EngineBlockCipher extends BlockCipher {

    private final int[] keySizes;

    private org.bouncycastle.crypto.BlockCipher engine;

    EngineBlockCipher(String name, int blockSize, int[] keySizes) {
        super(name, blockSize);
        this.keySizes = keySizes;
    }

    abstract org.bouncycastle.crypto.BlockCipher newEngine();

    @Override
    void init(Key key, boolean encryption) throws InvalidKeyException {
        if (key == null) throw new InvalidKeyException("Key missing");
        byte[] k = key.getEncoded();
        if (k == null) throw new InvalidKeyException("RAW bytes missing");
        // A null size list accepts any length here and leaves the check to the engine, as for RC2;
        // otherwise the length must equal one entry, so a 20-byte key fails for AES's 16, 24 or
        // 32.
        boolean sizeOk = keySizes == null;
        for (int i = 0; keySizes != null && i < keySizes.length; i++) {
            if (keySizes[i] == k.length) sizeOk = true;
        }
        if (!sizeOk) throw new InvalidKeyException("invalid key length: " + k.length);
        org.bouncycastle.crypto.BlockCipher e = newEngine();
        try {
            e.init(encryption, new KeyParameter(k));
        } catch (IllegalArgumentException ex) {
            throw new InvalidKeyException(ex.getMessage());
        }
        // The field is replaced only after the engine accepts the key, so a rejected key leaves
        // any earlier engine in place.
        this.engine = e;
    }

    @Override
    void processBlock(byte[] in, int inOffset, byte[] out, int outOffset) {
        engine.processBlock(in, inOffset, out, outOffset);
    }
}
