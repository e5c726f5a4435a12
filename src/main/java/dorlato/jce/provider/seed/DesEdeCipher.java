package dorlato.jce.provider.seed;

import org.bouncycastle.crypto.engines.DESedeEngine;

/**
 * Triple DES (EDE), 8-byte blocks, 16- or 24-byte keys.
 */
public class DesEdeCipher extends EngineBlockCipher {

    /**
     * Keys of 16 bytes are two-key triple DES; keys of 24 bytes are three-key.
     */
    public DesEdeCipher() {
        super("DES-EDE", 8, new int[] {16, 24});
    }

    @Override
    org.bouncycastle.crypto.BlockCipher newEngine() {
        return new DESedeEngine();
    }
}
