/*
 * Buffers message bytes across update calls and, on sign or verify, hands the whole buffer to
 * CryptoClient with the fixed operation value 2, then clears it. One of the init methods must run
 * first; each resets the buffer and records either a key id for signing or encoded public key
 * bytes for verifying.
 */
package dorlato.crypto2;

import dorlato.util.BytesUtil;

import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.Certificate;

public class Signer {
    protected static int STATE_UNINIT = 0;
    protected static int STATE_SIGN = 1;
    protected static int STATE_VERIFY = 2;

    protected int state = STATE_UNINIT;
    byte[] buffer;
    byte[] keyBytes;

    int keyId;

    protected Signer(String algo) {}

    /**
     * Accepts only the exact, case-sensitive name SHA1withRSA; the constructor ignores its
     * argument.
     */
    public static Signer getInstance(String scheme) throws NoSuchAlgorithmException {
        if (!scheme.equals("SHA1withRSA"))
            throw new NoSuchAlgorithmException("Only SHA1withRSA supported");

        return new Signer("RSA");
    }

    public void initSign(int keyId) {
        this.state = STATE_SIGN;
        this.buffer = null;
        this.keyId = keyId;
    }

    public void initVerify(PublicKey key) {
        this.state = STATE_VERIFY;
        this.buffer = null;
        this.keyBytes = key.getEncoded();
    }

    public void initVerify(Certificate cert) {
        this.initVerify(cert.getPublicKey());
    }

    /**
     * Only the uninitialized state is rejected, so after initSign this still runs, using whatever
     * keyBytes were stored before.
     */
    public boolean verify(byte[] data) throws SignatureException {
        if (this.state == STATE_UNINIT) {
            throw new SignatureException("Signature object is not initialized properly");
        }

        boolean result = false;
        CryptoClient cc = new CryptoClient();
        result = cc.verifySignature(2, this.keyBytes, this.buffer, data);
        this.buffer = null;
        return result;
    }

    /**
     * Signs with the key id from initSign rather than key bytes; clearing the buffer afterwards
     * lets the object sign again without a new init.
     */
    public byte[] sign() throws SignatureException {
        if (this.state == STATE_UNINIT) {
            throw new SignatureException("Signature object is not initialized properly");
        }

        byte[] result = null;
        CryptoClient cc = new CryptoClient();
        result = cc.transform(2, this.keyId, this.buffer);
        this.buffer = null;
        return result;
    }

    public void update(byte[] data) throws SignatureException {
        if (this.state == STATE_UNINIT) {
            throw new SignatureException("Signature object is not initialized properly");
        }
        this.buffer = BytesUtil.add(this.buffer,data);
    }

    public void initVerify(byte[] keyBytes) {
        this.state = STATE_VERIFY;
        this.buffer = null;
        this.keyBytes = keyBytes;
    }
}
