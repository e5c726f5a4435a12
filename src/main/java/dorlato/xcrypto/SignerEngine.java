/*
 * Abstract signature provider. Subclasses supply key loading, data feeding, signing, verifying and
 * parameter setting, and the public final methods give outside code a fixed entry point that hands
 * each call straight to its protected counterpart. A verifying caller loads a public key through
 * initVerify, feeds data through update, then calls verify. sign, the random-aware key loader and
 * the parameter setters have no public wrapper here.
 */
package dorlato.xcrypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Service interface of a signature scheme run by Signer; the CMS code also drives a KCDSA
 * engine directly through the public methods.
 */
public abstract class SignerEngine {

    protected abstract void loadPrivateKey(PrivateKey key) throws InvalidKeyException;

    protected abstract void loadPrivateKeyWithRandom(PrivateKey key, SecureRandom random)
            throws InvalidKeyException;

    protected abstract void loadPublicKey(PublicKey key) throws InvalidKeyException;

    protected abstract void updateByte(byte b) throws SignatureException;

    protected abstract void updateBytes(byte[] data, int offset, int len) throws SignatureException;

    protected abstract byte[] sign() throws SignatureException;

    protected abstract boolean verifySignature(byte[] signature) throws SignatureException;

    protected abstract void setParameter(String parameter, Object value)
            throws InvalidParameterException;

    protected abstract void setParameterSpec(AlgorithmParameterSpec spec)
            throws InvalidAlgorithmParameterException;

    public final void initSign(PrivateKey key) throws InvalidKeyException {
        loadPrivateKey(key);
    }

    public final void initVerify(PublicKey key) throws InvalidKeyException {
        loadPublicKey(key);
    }

    /**
     * A single byte goes to updateByte rather than being sent as a one-byte range.
     */
    public final void update(byte b) throws SignatureException {
        updateByte(b);
    }

    /**
     * Covers the whole array; a null data throws NullPointerException at data.length before the
     * engine is reached.
     */
    public final void update(byte[] data) throws SignatureException {
        updateBytes(data, 0, data.length);
    }

    public final void update(byte[] data, int offset, int len) throws SignatureException {
        updateBytes(data, offset, len);
    }

    /**
     * The boolean comes straight from verifySignature, and any SignatureException it throws
     * propagates.
     */
    public final boolean verify(byte[] signature) throws SignatureException {
        return verifySignature(signature);
    }
}
