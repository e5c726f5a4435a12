/*
 * Static helpers that check and make RSA signatures, encrypt and decrypt with RSA, and run SEED in
 * CBC mode through the JCA and Cipher2. Each helper catches every exception, prints its stack
 * trace and returns null or false, so callers must check the result rather than expect an
 * exception.
 */
package dorlato.crypto2;

import dorlato.jce.provider.rsa.RSAPublicKeyDorlato;
import dorlato.xcrypto.Cipher2;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LocalCrypto {
    static final boolean DEBUG = false;


    /**
     * Returns null for every argument.
     */
    static PrivateKey getPrivateKey(int which) {
        return null;
    }

    /**
     * Parses key as an X.509-encoded public key and checks a SHA1withRSA signature over data with
     * the named provider; any failure, including key bytes that do not parse or a missing
     * provider, yields false.
     */
    static boolean verifySignature(byte[] key, byte[] data, byte[] signature) {
        boolean result = false;

        try {
            X509EncodedKeySpec kspec = new X509EncodedKeySpec(key);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            PublicKey pubKey = kf.generatePublic(kspec);

            Signature sns = Signature.getInstance("SHA1withRSA", "DorlaToJCE");
            sns.initVerify(pubKey);
            sns.update(data);

            result = sns.verify(signature);
        } catch (Exception e) {
            System.out.println("failed");
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The option selects one of four fixed SEED/CBC transformations; an option matching no case
     * returns null without any exception. A null iv makes IvParameterSpec throw, which also ends
     * in null.
     */
    static byte[] seedCipher(int option, byte[] key, byte[] iv, byte[] data) {
        byte[] ba = null;
        try {
            SecretKeySpec sk = null;
            IvParameterSpec ivParam = null;

            sk = new SecretKeySpec(key, "SEED");
            ivParam = new IvParameterSpec(iv);

            switch (option) {
                case CryptoClient.SEED_ENCRYPT_NOPAD: {
                    Cipher2 cip = Cipher2.getInstance("SEED/CBC/NoPadding");
                    cip.init(Cipher2.ENCRYPT_MODE, sk, ivParam);
                    ba = cip.doFinal(data);
                    break;
                }
                case CryptoClient.SEED_DECRYPT_NOPAD: {
                    Cipher2 cip = Cipher2.getInstance("SEED/CBC/NoPadding");
                    cip.init(Cipher2.DECRYPT_MODE, sk, ivParam);
                    ba = cip.doFinal(data);
                    break;
                }
                case CryptoClient.SEED_ENCRYPT_PKCS5: {
                    Cipher2 cip = Cipher2.getInstance("SEED/CBC/PKCS5Padding");
                    cip.init(Cipher2.ENCRYPT_MODE, sk, ivParam);
                    ba = cip.doFinal(data);
                    break;
                }
                case CryptoClient.SEED_DECRYPT_PKCS5: {
                    Cipher2 cip = Cipher2.getInstance("SEED/CBC/PKCS5Padding");
                    cip.init(Cipher2.DECRYPT_MODE, sk, ivParam);
                    ba = cip.doFinal(data);
                    break;
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer("failed: ").append(option).toString());
            e.printStackTrace();
        }
        return ba;
    }

    public static byte[] rsaDecrypt(PrivateKey key, byte[] data) {
        byte[] ba = null;
        try {
            Cipher2 cip = Cipher2.getInstance("RSA");
            cip.init(Cipher2.DECRYPT_MODE, key);
            ba = cip.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ba;

    }

    /**
     * Takes data first and key second, the reverse of rsaDecrypt. The key bytes are parsed as an
     * X.509 public key, then re-encoded and wrapped in RSAPublicKeyDorlato, the key type handed to
     * Cipher2.
     */
    public static byte[] rsaEncrypt(byte[] data, byte[] key) {
        byte[] ba = null;
        try {
            X509EncodedKeySpec kspec = new X509EncodedKeySpec(key);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            PublicKey pubKey = kf.generatePublic(kspec);
            RSAPublicKeyDorlato x = new RSAPublicKeyDorlato(pubKey.getEncoded());
            Cipher2 cip = null;

            cip = Cipher2.getInstance("RSA");

            cip.init(Cipher2.ENCRYPT_MODE, x);
            ba = cip.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ba;
    }


    /**
     * Uses a provider-specific algorithm name and a different provider name from verifySignature;
     * returns null on any failure.
     */
    static byte[] rsaSign(PrivateKey key, byte[] data) {
        byte[] result = null;

        try {
            Signature sns = Signature.getInstance("SHA-1/RSA/PKCS#1", "DorlaTo");

            sns.initSign(key);
            sns.update(data);

            result = sns.sign();
        } catch (Exception e) {
            System.out.println("failed");
            e.printStackTrace();
        }

        return result;
    }

}
