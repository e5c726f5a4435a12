/*
 * Produces and checks KCDSA signatures. The message is kept in a buffer and is hashed, with z
 * placed before it, only when signing or verifying. A key is loaded either as a KcdsaPrivateKey or
 * KcdsaPublicKey, or is decoded from a PKCS#8 or SubjectPublicKeyInfo structure. Loading sets
 * params, x and y and empties the buffer. sign and verifySignature both read the buffer through e
 * and then empty it, so the message must be fed again before the next call. The constructor fixes
 * the digest from the algorithm name.
 */
package dorlato.jce.provider.kcdsa;

import dorlato.asn1.Asn1Integer;
import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.pkcs.pkcs8.PrivateKeyInfo;
import dorlato.util.BytesUtil;
import dorlato.x509.AlgorithmIdentifier;
import dorlato.xcrypto.CryptoDigest;
import dorlato.xcrypto.CryptoSecureRandom;
import dorlato.xcrypto.SignerEngine;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

/**
 * KCDSA signature. With z the low 64 bytes of y: W = g^k mod p, R = H(W),
 * E = (R xor H(z || M)) mod q, S = x(k - E) mod q; the signature is R followed by S in |q|
 * bytes. Verification rebuilds W' = y^S g^E mod p and checks H(W') = R.
 */
public class KcdsaSignature extends SignerEngine {

    /**
     * z is at most this many bytes, taken from the low-order end of y's fixed-length encoding.
     */
    private static final int Z_LEN = 64;

    /**
     * Name passed to CryptoDigest.create on every hash; the constructor sets it once.
     */
    private final String digestName;
    /** Domain parameters of the key given to initSign or initVerify. */
    public KcdsaParams params;
    /**
     * Null when a public key was loaded; sign checks this and refuses.
     */
    private BigInteger x;
    private BigInteger y;
    private SecureRandom random;
    /**
     * Holds every byte given to update since the last key load, sign or verify.
     */
    private final ByteArrayOutputStream message = new ByteArrayOutputStream();

    /**
     * @param algorithm "kcdsa1WithHAS160" or "kcdsa1WithSHA1"
     */
    public KcdsaSignature(String algorithm) {
        // Names are compared without regard to case; any other name fails here rather than at
        // first use.
        if (algorithm.equalsIgnoreCase("kcdsa1WithHAS160")) {
            digestName = "HAS160";
        } else if (algorithm.equalsIgnoreCase("kcdsa1WithSHA1")) {
            digestName = "SHA1";
        } else {
            throw new IllegalArgumentException("unsupported KCDSA variant: " + algorithm);
        }
    }

    /**
     * A fresh digest on each call, so no state carries between the hash of W and the hash of z ||
     * M.
     */
    private byte[] hash(byte[] data) {
        return CryptoDigest.create(digestName).digest(data);
    }

    /**
     * y is written in exactly pLen bytes, zero-padded on the left, then cut to its last Z_LEN
     * bytes. For a 2048-bit p that is 256 bytes, of which bytes 192 to 255 are kept; a p of 512
     * bits or less keeps all of them.
     */
    private byte[] z() {
        byte[] yb = BytesUtil.toFixedLenByteArray(y, (params.p.bitLength() + 7) / 8);
        return yb.length <= Z_LEN ? yb : BytesUtil.subBytes(yb, yb.length - Z_LEN);
    }

    /**
     * E is built from R: the digest of z followed by the buffered message is XORed byte by byte
     * with R over R's length. The result is read as an unsigned number and reduced mod q.
     */
    private BigInteger e(byte[] r) {
        byte[] h = hash(BytesUtil.add(z(), message.toByteArray()));
        byte[] xr = new byte[r.length];
        for (int i = 0; i < r.length; i++) xr[i] = (byte) (r[i] ^ h[i]);
        return new BigInteger(1, xr).mod(params.q);
    }

    private int pLen() {
        return (params.p.bitLength() + 7) / 8;
    }

    private int qLen() {
        return (params.q.bitLength() + 7) / 8;
    }

    @Override
    protected void loadPrivateKey(PrivateKey key) throws InvalidKeyException {
        // With no generator given, k comes from the module's generator named KCDSA-RNG-HAS160.
        loadPrivateKeyWithRandom(key, CryptoSecureRandom.create("KCDSA-RNG-HAS160"));
    }

    @Override
    protected void loadPrivateKeyWithRandom(PrivateKey key, SecureRandom rnd) throws InvalidKeyException {
        if (!(key instanceof KcdsaPrivateKey)) throw new InvalidKeyException("KCDSA private key required");
        KcdsaPrivateKey k = (KcdsaPrivateKey) key;
        params = k.params;
        x = k.x;
        y = k.y;
        random = rnd;
        // Emptied so that bytes fed under an earlier key are not signed under this one.
        message.reset();
    }

    /** Domain parameters from the DER of SEQUENCE { p, q, g }. */
    private static KcdsaParams decodeParams(byte[] der) {
        Asn1Integer p = new Asn1Integer("p");
        Asn1Integer q = new Asn1Integer("q");
        Asn1Integer g = new Asn1Integer("g");
        Asn1Sequence seq = new Asn1Sequence("kcdsaParams");
        seq.addComponent(p);
        seq.addComponent(q);
        seq.addComponent(g);
        seq.decode(der);
        return new KcdsaParams((BigInteger) p.getValue(), (BigInteger) q.getValue(), (BigInteger) g.getValue());
    }

    private static BigInteger decodeInteger(byte[] der) {
        Asn1Integer i = new Asn1Integer("key");
        i.decode(der);
        return (BigInteger) i.getValue();
    }

    /**
     * Signs with a PKCS#8 KCDSA key: parameters in the algorithm identifier, privateKey the
     * INTEGER x; y = g^(x^-1 mod q) mod p.
     */
    public void initSign(PrivateKeyInfo info) {
        try {
            KcdsaParams params = decodeParams((byte[]) info.getPrivateKeyAlgorithm().getParameters().getValue());
            BigInteger x = decodeInteger((byte[]) info.getPrivateKey().getValue());
            // The public value is rebuilt from x as the method comment gives it; modInverse throws
            // ArithmeticException when x has no inverse mod q, for example x = 0.
            BigInteger y = params.g.modPow(x.modInverse(params.q), params.p);
            initSign(new KcdsaPrivateKey(params, x, y));
        } catch (InvalidKeyException e) {
            // A rejected key reaches the caller as an unchecked IllegalArgumentException.
            throw new IllegalArgumentException(e.toString());
        }
    }

    /**
     * Verifies with the key of a certificate's SubjectPublicKeyInfo: parameters in the algorithm
     * identifier, subjectPublicKey the INTEGER y.
     */
    public void initVerify(AlgorithmIdentifier spki) {
        try {
            KcdsaParams params = decodeParams((byte[]) spki.getAlgorithm().getParameters().getValue());
            // The subjectPublicKey bytes are decoded as a DER INTEGER, which gives y.
            initVerify(new KcdsaPublicKey(params, decodeInteger((byte[]) spki.getSubjectPublicKey().getValue())));
        } catch (InvalidKeyException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    @Override
    protected void loadPublicKey(PublicKey key) throws InvalidKeyException {
        if (!(key instanceof KcdsaPublicKey)) throw new InvalidKeyException("KCDSA public key required");
        KcdsaPublicKey k = (KcdsaPublicKey) key;
        params = k.params;
        // Cleared so that a later sign call fails instead of using an earlier private key.
        x = null;
        y = k.y;
        message.reset();
    }

    @Override
    protected void updateByte(byte b) throws SignatureException {
        message.write(b);
    }

    @Override
    protected void updateBytes(byte[] data, int offset, int len) throws SignatureException {
        message.write(data, offset, len);
    }

    @Override
    public byte[] sign() throws SignatureException {
        if (x == null) throw new SignatureException("not initialized for signing");
        try {
            BigInteger k;
            // Rejection sampling: draws of |q| bits are repeated until 0 < k < q, so k is uniform
            // over 1 to q - 1.
            do {
                k = new BigInteger(params.q.bitLength(), random);
            } while (k.signum() == 0 || k.compareTo(params.q) >= 0);
            // R = H(W), with W = g^k mod p encoded in exactly pLen bytes, so leading zero bytes of
            // W still enter the hash.
            byte[] r = hash(BytesUtil.toFixedLenByteArray(params.g.modPow(k, params.p), pLen()));
            BigInteger s = x.multiply(k.subtract(e(r))).mod(params.q);
            // The output length is the digest length plus qLen; with SHA1 and a 160-bit q that is
            // 20 + 20 = 40 bytes.
            return BytesUtil.add(r, BytesUtil.toFixedLenByteArray(s, qLen()));
        } finally {
            // Runs on success and on failure, so every sign call consumes the buffered message.
            message.reset();
        }
    }

    @Override
    protected boolean verifySignature(byte[] signature) throws SignatureException {
        try {
            // The last qLen bytes are S and everything before them is R; a signature no longer
            // than qLen has no R and fails.
            int rLen = signature.length - qLen();
            if (rLen <= 0) return false;
            byte[] r = BytesUtil.subBytes(signature, 0, rLen);
            BigInteger s = new BigInteger(1, BytesUtil.subBytes(signature, rLen));
            // S must lie in 0 to q - 1; a larger value is rejected rather than reduced.
            if (s.compareTo(params.q) >= 0) return false;
            // For a genuine signature, y = g^(x^-1) and S = x(k - E) make y^S g^E equal g^k.
            BigInteger w = y.modPow(s, params.p).multiply(params.g.modPow(e(r), params.p)).mod(params.p);
            // Uses the same fixed pLen encoding as sign, so a genuine W' hashes to exactly R.
            return Arrays.equals(r, hash(BytesUtil.toFixedLenByteArray(w, pLen())));
        } finally {
            message.reset();
        }
    }

    @Override
    protected void setParameter(String parameter, Object value) throws InvalidParameterException {
        throw new InvalidParameterException("This algorithm does not accept parameters.");
    }

    @Override
    protected void setParameterSpec(AlgorithmParameterSpec spec) throws InvalidAlgorithmParameterException {
        throw new InvalidAlgorithmParameterException("This algorithm does not accept AlgorithmParameterSpec.");
    }
}
