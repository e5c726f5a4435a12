/*
 * Plugs a Bouncy Castle DES engine into EngineBlockCipher, which accepts only an 8-byte key.
 */
package dorlato.jce.provider.seed;

import org.bouncycastle.crypto.engines.DESEngine;

/**
 * DES, 8-byte blocks, 8-byte keys.
 */
public class DesCipher extends EngineBlockCipher {

    public DesCipher() {
        super("DES", 8, new int[] {8});
    }

    @Override
    org.bouncycastle.crypto.BlockCipher newEngine() {
        return new DESEngine();
    }
}
