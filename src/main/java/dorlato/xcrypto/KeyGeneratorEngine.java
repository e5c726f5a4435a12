package dorlato.xcrypto;

import javax.crypto.SecretKey;

/**
 * Service interface of a secret key generator run by SecretKeyGenerator.
 */
public abstract class KeyGeneratorEngine {

    /**
     * There are two init forms: one with an explicit key size, and one that leaves the size to the
     * engine.
     */
    protected abstract void init(int keysize, CryptoSecureRandom random);

    protected abstract void init(CryptoSecureRandom random);

    protected abstract SecretKey generateKey();
}
