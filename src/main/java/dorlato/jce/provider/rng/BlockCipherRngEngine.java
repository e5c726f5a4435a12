/*
 * Supplies the g function of a DsaRngEngine with a 16-byte state, built from a block cipher. The
 * constructor keys the cipher once, for encryption, with the first 16 bytes of the SHA-1 digest of
 * the name's UTF-8 bytes. Each call to g encrypts the state and XORs the state back in. Any
 * failure while keying becomes an IllegalStateException.
 */
package dorlato.jce.provider.rng;

import java.security.MessageDigest;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * FIPS 186-2 generator whose G encrypts the 16-byte state under a fixed key t taken from the
 * algorithm name and XORs the result with the state (G(c) = E_t(c) XOR c).
 */
abstract class BlockCipherRngEngine extends DsaRngEngine {

    private final BlockCipher cipher;

    BlockCipherRngEngine(BlockCipher cipher, String name) {
        super(16);
        this.cipher = cipher;
        try {
            byte[] t = new byte[16];
            System.arraycopy(MessageDigest.getInstance("SHA-1").digest(name.getBytes("UTF-8")), 0, t, 0, 16);
            cipher.init(true, new KeyParameter(t));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    byte[] g(byte[] c) {
        byte[] out = new byte[16];
        cipher.processBlock(c, 0, out, 0);
        for (int i = 0; i < 16; i++) {
            out[i] ^= c[i];
        }
        return out;
    }
}
