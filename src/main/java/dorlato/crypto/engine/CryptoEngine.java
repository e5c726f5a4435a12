package dorlato.crypto.engine;

import dorlato.util.BytesUtil;
import dorlato.xcrypto.Cipher2;
import dorlato.xcrypto.CryptoDigest;
import dorlato.xcrypto.CryptoMac;
import dorlato.xcrypto.CryptoSecureRandom;
import dorlato.xcrypto.Signer;

import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cryptographic primitives of the DRM client, all through the module (dorlato.xcrypto):
 * SEED and AES in CBC with PKCS#5 padding, RSA PKCS#1 v1.5, SHA1withRSA verification, MD5,
 * SHA-1, HMAC-SHA1, the module random generator, and the key derivations built on them.
 */
public abstract class CryptoEngine {

    /** PBKDF2 iteration count of the password-based encryption. */
    private static final int PBE_ITERATIONS = 1024;

    /**
     * Created on first use inside the synchronized _prngNextBytes, so only one generator is ever
     * built.
     */
    private static CryptoSecureRandom prng = null;

    protected CryptoEngine() {
    }

    // ---------------------------------------------------------------- random

    protected static synchronized byte[] _prngNextBytes(int n) {
        if (prng == null) {
            prng = CryptoSecureRandom.create("DSA-RNG-SHA1");
        }
        // A negative n fails here with NegativeArraySizeException.
        byte[] b = new byte[n];
        // n == 1 draws two bytes and keeps the first; n == 0 returns an empty array without
        // touching the generator.
        if (n > 1) {
            prng.nextBytes(b);
        } else if (n == 1) {
            byte[] two = new byte[2];
            prng.nextBytes(two);
            b[0] = two[0];
        }
        return b;
    }

    // ---------------------------------------------------------------- digests, MAC

    protected static byte[] _md5_digest(byte[] data) {
        return CryptoDigest.create("MD5").digest(data);
    }

    protected static byte[] _sha1_digest(byte[] data, int offset, int length) {
        CryptoDigest d = CryptoDigest.create("SHA1");
        // Only data[offset, offset + length) is hashed.
        d.update(data, offset, length);
        return d.digest();
    }

    /**
     * HMAC-SHA1 of data under key.
     */
    protected static byte[] _mac(byte[] key, byte[] data) throws Exception {
        CryptoMac mac = CryptoMac.create("HmacSHA1");
        // Any key length is accepted; HMAC hashes keys longer than 64 bytes first.
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        return mac.doFinal(data);
    }

    // ---------------------------------------------------------------- symmetric

    private static Cipher2 cbc(String algorithm, int mode, byte[] key, byte[] iv) throws Exception {
        // For example "SEED/CBC/PKCS5Padding". Both ciphers use 16-byte blocks, and padding always
        // adds 1 to 16 bytes: 20 bytes encrypt to 32, 32 to 48.
        Cipher2 c = Cipher2.getInstance(algorithm + "/CBC/PKCS5Padding");
        // The IV must be one block, 16 bytes.
        c.init(mode, new SecretKeySpec(key, algorithm), new IvParameterSpec(iv));
        return c;
    }

    protected static byte[] _seed_encrypt(byte[] key, byte[] iv, byte[] data, int offset, int length) throws Exception {
        return cbc("SEED", Cipher2.ENCRYPT_MODE, key, iv).doFinal(data, offset, length);
    }

    protected static byte[] _seed_decrypt(byte[] key, byte[] iv, byte[] data, int offset, int length) throws Exception {
        return cbc("SEED", Cipher2.DECRYPT_MODE, key, iv).doFinal(data, offset, length);
    }

    protected static byte[] _aes_encrypt(byte[] key, byte[] iv, byte[] data, int offset, int length) throws Exception {
        return cbc("AES", Cipher2.ENCRYPT_MODE, key, iv).doFinal(data, offset, length);
    }

    protected static byte[] _aes_decrypt(byte[] key, byte[] iv, byte[] data, int offset, int length) throws Exception {
        return cbc("AES", Cipher2.DECRYPT_MODE, key, iv).doFinal(data, offset, length);
    }

    /**
     * A SEED-CBC decryptor for _block_decrypt_update and _block_decrypt_doFinal.
     */
    protected static Object _seed_decrypt_init(byte[] key, byte[] iv) throws Exception {
        return cbc("SEED", Cipher2.DECRYPT_MODE, key, iv);
    }

    /**
     * An AES-CBC decryptor (key size from the key) for _block_decrypt_update and
     * _block_decrypt_doFinal.
     */
    protected static Object _aes_decrypt_init(byte[] key, byte[] iv) throws Exception {
        return cbc("AES", Cipher2.DECRYPT_MODE, key, iv);
    }

    protected static byte[] _block_decrypt_update(Object engine, byte[] data, int offset, int length) throws Exception {
        // Output can lag input; the last block, with its padding removed, comes out of
        // _block_decrypt_doFinal.
        return ((Cipher2) engine).update(data, offset, length);
    }

    protected static byte[] _block_decrypt_doFinal(Object engine, byte[] data, int offset, int length) throws Exception {
        // engine must come from _seed_decrypt_init or _aes_decrypt_init; anything else fails the
        // cast.
        return ((Cipher2) engine).doFinal(data, offset, length);
    }

    // ---------------------------------------------------------------- RSA

    protected static byte[] _rsa_encrypt(PublicKey key, byte[] data) throws Exception {
        // A new cipher per call; per the class comment this is PKCS#1 v1.5, so data may be at most
        // the modulus length minus 11 bytes.
        Cipher2 c = Cipher2.getInstance("RSA");
        c.init(Cipher2.ENCRYPT_MODE, key);
        return c.doFinal(data);
    }

    protected static byte[] _rsa_decrypt(PrivateKey key, byte[] data) throws Exception {
        Cipher2 c = Cipher2.getInstance("RSA");
        c.init(Cipher2.DECRYPT_MODE, key);
        byte[] r = c.doFinal(data);
        // A null result is reported as a padding failure.
        if (r == null) {
            throw new IllegalArgumentException("rsa decryption: bad padding");
        }
        return r;
    }

    /**
     * SHA1withRSA (PKCS#1 v1.5) verification of data[offset..offset+length).
     */
    protected static boolean _verify(PublicKey key, byte[] data, int offset, int length, byte[] signature) throws Exception {
        Signer s = Signer.getInstance("SHA1withRSA");
        s.initVerify(key);
        s.update(data, offset, length);
        return s.verify(signature);
    }

    // ---------------------------------------------------------------- derivations

    /**
     * Key and IV for a profile: SHA-256 of the input, first half the SEED key, second the IV.
     */
    protected static Object[] _kdf4profile(byte[] input) {
        // SHA-256 gives 32 bytes, exactly a 16-byte key plus a 16-byte IV.
        byte[] d = CryptoDigest.create("SHA256").digest(input);
        return new Object[] {BytesUtil.subBytes(d, 0, 16), BytesUtil.subBytes(d, 16, 32)};
    }

    /**
     * SEED key and IV from a purpose label and a secret: SHA-256 of label and secret.
     */
    private static Object[] _deriveLabelled(String label, String secret) throws Exception {
        // Hashes the UTF-8 bytes of label followed directly by secret, with nothing between.
        byte[] d = CryptoDigest.create("SHA256").digest((label + secret).getBytes("UTF-8"));
        return new Object[] {BytesUtil.subBytes(d, 0, 16), BytesUtil.subBytes(d, 16, 32)};
    }

    /**
     * SEED-CBC encryption under the key derived from label and secret.
     */
    protected static byte[] _encrypt(String label, String secret, byte[] data) throws Exception {
        Object[] kv = _deriveLabelled(label, secret);
        return _seed_encrypt((byte[]) kv[0], (byte[]) kv[1], data, 0, data.length);
    }

    protected static byte[] _decrypt(String label, String secret, byte[] data) throws Exception {
        Object[] kv = _deriveLabelled(label, secret);
        return _seed_decrypt((byte[]) kv[0], (byte[]) kv[1], data, 0, data.length);
    }

    /**
     * Key and IV by PBKDF2-HMAC-SHA1 from "algKey::salt::password": the password is
     * algKey::password, the salt the UTF-8 bytes of the salt text.
     */
    private static Object[] _pbeKey(String spec) throws Exception {
        // Limit 3 lets the password itself contain "::": "k::s::a::b" gives algKey k, salt s and
        // password a::b.
        String[] parts = spec.split("::", 3);
        // Fewer than two separators is rejected.
        if (parts.length != 3) {
            throw new IllegalArgumentException("invalid pbe spec");
        }
        byte[] salt = parts[1].getBytes("UTF-8");
        // The salt text is left out of the password; "k::s::pw" derives from password k::pw and
        // the salt bytes of s.
        char[] password = (parts[0] + "::" + parts[2]).toCharArray();
        SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        // 256 bits give 32 bytes after 1024 iterations: the first 16 are the SEED key, the last 16
        // the IV.
        byte[] km = f.generateSecret(new PBEKeySpec(password, salt, PBE_ITERATIONS, 256)).getEncoded();
        // The salt is returned so _pbeDecrypt can hand it back to the caller.
        return new Object[] {BytesUtil.subBytes(km, 0, 16), BytesUtil.subBytes(km, 16, 32), salt};
    }

    protected static byte[] _pbeEncrypt(String spec, byte[] data) throws Exception {
        Object[] kv = _pbeKey(spec);
        return _seed_encrypt((byte[]) kv[0], (byte[]) kv[1], data, 0, data.length);
    }

    /**
     * @return [0] the plain bytes, [1] the salt
     */
    protected static Object[] _pbeDecrypt(String spec, byte[] enc) throws Exception {
        Object[] kv = _pbeKey(spec);
        return new Object[] {_seed_decrypt((byte[]) kv[0], (byte[]) kv[1], enc, 0, enc.length), kv[2]};
    }
}
