package dorlato.jce.provider.seed;

import org.bouncycastle.crypto.engines.RC2Engine;

/**
 * RC2, 8-byte blocks, keys of 1 to 128 bytes (effective bits = key bits).
 */
public class Rc2Cipher extends EngineBlockCipher {

    public Rc2Cipher() {
        // A null size list skips the length check in EngineBlockCipher.init.
        super("RC2", 8, null);
    }

    @Override
    org.bouncycastle.crypto.BlockCipher newEngine() {
        return new RC2Engine();
    }
}
