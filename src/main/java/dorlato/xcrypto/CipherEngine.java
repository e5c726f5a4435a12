/*
 * Abstract cipher provider in two layers: protected abstract methods that a subclass supplies, and
 * final package-private methods through which code in this package reaches them. Each final method
 * only passes its arguments to one abstract counterpart and returns its result unchanged. All
 * state, mode and padding handling and argument checking therefore live in the subclass. Because
 * the entry points are final, a subclass cannot change this call path, only what the protected
 * methods do.
 */
package dorlato.xcrypto;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * Service interface of a cipher run by Cipher2. The package-level methods are what Cipher2
 * calls; each hands on to the matching protected method of the implementation.
 */
public abstract class CipherEngine {

    protected abstract void setMode(String mode) throws NoSuchAlgorithmException;

    protected abstract void setPadding(String padding) throws NoSuchPaddingException;

    protected abstract int getBlockSize();

    protected abstract int getOutputSizeFor(int inputLen);

    protected abstract byte[] getIV();

    protected abstract AlgorithmParameters getParams();

    protected abstract int getKeyOutputSize(Key key);

    /**
     * Init with a key and randomness alone; initWithSpec and initWithParams take the same
     * operation mode and key plus algorithm parameters in one of two forms.
     */
    protected abstract void initKey(int opmode, Key key, SecureRandom random)
            throws InvalidKeyException;

    protected abstract void initWithSpec(int opmode, Key key, AlgorithmParameterSpec params,
            SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException;

    protected abstract void initWithParams(int opmode, Key key, AlgorithmParameters params,
            SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException;

    protected abstract byte[] processBytes(byte[] input, int inputOffset, int length);

    protected abstract int processBytesInto(byte[] input, int inputOffset, int length,
            byte[] output, int outputOffset)
            throws ShortBufferException, IllegalBlockSizeException, BadPaddingException;

    protected abstract byte[] doFinalBytes(byte[] input, int inputOffset, int length)
            throws IllegalBlockSizeException, BadPaddingException;

    protected abstract int doFinalInto(byte[] input, int inputOffset, int length, byte[] output,
            int outputOffset)
            throws ShortBufferException, IllegalBlockSizeException, BadPaddingException;

    protected abstract byte[] wrapKey(Key key) throws IllegalBlockSizeException, InvalidKeyException;

    protected abstract Key unwrapKey(byte[] wrappedKey, String algorithm, int type)
            throws InvalidKeyException, NoSuchAlgorithmException;

    /**
     * The answer comes entirely from getOutputSizeFor; nothing is checked or adjusted at this
     * level.
     */
    final int getOutputSize(int inputLen) {
        return getOutputSizeFor(inputLen);
    }

    /**
     * The key-only init routes to initKey, while the overload below that takes a parameter spec
     * routes to initWithSpec, so each init form has its own hook.
     */
    final void init(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        initKey(opmode, key, random);
    }

    final void init(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        initWithSpec(opmode, key, params, random);
    }

    /**
     * Returns whatever array processBytes builds, with the offset and length passed through
     * unchecked.
     */
    final byte[] update(byte[] input, int offset, int length) {
        return processBytes(input, offset, length);
    }

    /**
     * Same pass-through for the final part of the data; block-size and padding failures from
     * doFinalBytes surface unchanged as the declared exceptions.
     */
    final byte[] doFinal(byte[] input, int offset, int length)
            throws IllegalBlockSizeException, BadPaddingException {
        return doFinalBytes(input, offset, length);
    }

    /**
     * Wrap and unwrap form a pair: wrap turns a Key into bytes through wrapKey, and unwrap
     * rebuilds a Key of the named algorithm and int type through unwrapKey.
     */
    final byte[] wrap(Key key) throws IllegalBlockSizeException, InvalidKeyException {
        return wrapKey(key);
    }

    final Key unwrap(byte[] wrappedKey, String algorithm, int type)
            throws InvalidKeyException, NoSuchAlgorithmException {
        return unwrapKey(wrappedKey, algorithm, type);
    }
}
