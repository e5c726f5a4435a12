package dorlato.xcrypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Service interface of a MAC run by CryptoMac.
 */
public abstract class MacEngine implements Cloneable {

    protected abstract int getMacLength();

    protected abstract void init(Key key, AlgorithmParameterSpec params)
            throws InvalidKeyException, InvalidAlgorithmParameterException;

    protected abstract void update(byte[] input, int offset, int len);

    /**
     * Finishes the MAC and resets to the keyed start, so the same key can be used again.
     */
    protected abstract byte[] doFinal();

    /**
     * This is a shallow Object.clone, so the copy shares the engine's arrays and objects. An
     * implementation must override it to copy them before a clone can run on independently.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
