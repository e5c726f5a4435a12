package dorlato.cert2;

import dorlato.xcrypto.Cipher2;
import dorlato.xcrypto.Signer;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cryptography of CMP messages: SHA1withRSA signatures, the password-based MAC of RFC 4210
 * (SHA-1 one-way function, HMAC-SHA1) and RSA PKCS#1 encryption.
 */
final class CryptoUtil {

    private CryptoUtil() {
    }

    static byte[] sign(PrivateKey key, byte[] data) {
        try {
            Signer signer = Signer.getInstance("SHA1withRSA");
            signer.initSign(key);
            signer.update(data);
            return signer.sign();
        } catch (Exception e) {
            // Every failure, such as an unknown algorithm or wrong key, becomes an
            // IllegalArgumentException carrying only the cause's text.
            throw new IllegalArgumentException("signing failed: " + e);
        }
    }

    /**
     * PasswordBasedMac: the key is SHA-1 applied iterationCount times to secret || salt, and the
     * MAC is HMAC-SHA1 of the data with that key.
     */
    static byte[] computeMac(byte[] data, byte[] secret, byte[] salt, int iterationCount) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            sha.update(secret);
            // A null salt hashes the secret alone.
            if (salt != null) {
                sha.update(salt);
            }
            byte[] key = sha.digest();
            // The first digest counts as one iteration. An iterationCount of 3 hashes twice more,
            // while 1, 0 or a negative count gives SHA-1(secret || salt).
            for (int i = 1; i < iterationCount; i++) {
                key = sha.digest(key);
            }
            Mac mac = Mac.getInstance("HmacSHA1");
            // The 20-byte SHA-1 result is the HMAC key.
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException("mac failed: " + e);
        }
    }

    static byte[] encryptRsa(PublicKey key, byte[] data) {
        try {
            Cipher2 c = Cipher2.getInstance("RSA");
            c.init(Cipher2.ENCRYPT_MODE, key);
            return c.doFinal(data);
        } catch (Exception e) {
            // The cause is folded into the message text, so its stack trace is not kept.
            throw new IllegalArgumentException("rsa encryption failed: " + e);
        }
    }
}
