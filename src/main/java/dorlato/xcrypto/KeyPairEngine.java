package dorlato.xcrypto;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Service interface of a key pair generator run by CryptoKeyPairGenerator. The last pair made is
 * kept and returned by getPublicKey and getPrivateKey.
 */
public abstract class KeyPairEngine {

    protected abstract void initialize(int keysize, CryptoSecureRandom random);

    protected abstract KeyPair generateKeyPair();

    /**
     * Both return the keys of the last generateKeyPair call. Before the first call there is no
     * pair to return.
     */
    protected abstract PublicKey getPublicKey();

    protected abstract PrivateKey getPrivateKey();
}
