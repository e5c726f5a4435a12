package dorlato.jce.provider.seed;

import java.security.InvalidKeyException;
import java.security.Key;

import org.bouncycastle.crypto.engines.RC4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * RC4 stream cipher run as a cipher of one-byte blocks: each byte takes the next keystream
 * byte, and doFinal starts the keystream over.
 */
public class Rc4Cipher extends BlockCipher {

    private RC4Engine engine;

    public Rc4Cipher() {
        // With a block size of 1, ECB processes every byte at once and never buffers a partial
        // block.
        super("RC4", 1);
    }

    @Override
    void init(Key key, boolean encryption) throws InvalidKeyException {
        if (key == null || key.getEncoded() == null) throw new InvalidKeyException("Key missing");
        byte[] k = key.getEncoded();
        if (k.length < 5 || k.length > 128) throw new InvalidKeyException("invalid key length: " + k.length);
        // A fresh engine on every init, including the reset after doFinal, restarts the keystream
        // from the key.
        engine = new RC4Engine();
        engine.init(encryption, new KeyParameter(k));
    }

    @Override
    void processBlock(byte[] in, int inOffset, byte[] out, int outOffset) {
        // Each call consumes exactly one keystream byte.
        engine.processBytes(in, inOffset, 1, out, outOffset);
    }
}
