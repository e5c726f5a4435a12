/*
 * Plugs a Bouncy Castle ARIA engine into EngineBlockCipher, which checks the key against 16, 24 or
 * 32 bytes.
 */
package dorlato.jce.provider.seed;

import org.bouncycastle.crypto.engines.ARIAEngine;

/**
 * ARIA, 16-byte blocks, 128/192/256-bit keys.
 */
public class AriaCipher extends EngineBlockCipher {

    public AriaCipher() {
        super("ARIA", 16, new int[] {16, 24, 32});
    }

    @Override
    org.bouncycastle.crypto.BlockCipher newEngine() {
        return new ARIAEngine();
    }
}
