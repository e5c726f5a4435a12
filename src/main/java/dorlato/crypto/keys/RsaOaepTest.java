/*
 * Checks that the "RSA-OAEP" Cipher2 transform inverts itself for one public key and three private
 * key classes built from the same PKCS#1 bytes. The fixed hex held in oaepCipherText is the
 * encryption input, and the encryption output is stored in plainText. Go by the cipher modes, not
 * the variable names. Each of the three decryptions must reproduce the input bytes exactly.
 */
package dorlato.crypto.keys;

import dorlato.crypto.test.CipherTestCase;
import dorlato.crypto.test.TestRunner;
import dorlato.jce.provider.rsa.Pkcs1RsaPrivateCrtKey;
import dorlato.jce.provider.rsa.RSAPrivateCrtKeyDorlato;
import dorlato.jce.provider.rsa.RSAPrivateKeyDorlato;
import dorlato.jce.provider.rsa.RSAPublicKeyDorlato;
import dorlato.util.HexUtil;
import dorlato.xcrypto.Cipher2;

public class RsaOaepTest extends CipherTestCase {
    public static String oaepLabel = "[Cipher:RSA_OAEP]";
    /**
     * Fixed input bytes that the public key encrypts. They are also the bytes every decryption
     * must return.
     */
    public static String oaepCipherText =
            "698F7E57F451CF39E003533DDA62E" + "6C45625C5B644DB38D2B06C0" + "6ACA0524D62B9EC588DED87B8C34"
                    + "C7C6C463FC72" + "2B234EC3818BA9F0FE9DB3ACE5C3" + "5BFF4B34CCC27E12CD37F731D13E"
                    + "6CEFD47D6D5807B4BAE7DA5";

    public RsaOaepTest() {
        super("RSAOAEPChiper");
    }

    public static void main(String[] args) throws Exception {
        TestRunner runer = new TestRunner();
        runer.addTest(new RsaOaepTest());
        runer.run();
    }

    @Override
    public void runTest() throws Exception {
        testRsaOaep();
    }

    @Override
    public void setUp() {
        super.setUp();
    }

    @Override
    public void tearDown() {
        super.tearDown();
    }


    public void testRsaOaep() throws Exception {
        log(oaepLabel + "testRSAOAEP() start..");
        RSAPublicKeyDorlato kPub = null;
        RSAPrivateKeyDorlato kPriv = null;
        Cipher2 cipher = null;
        byte[] cipherText = null;

        kPub = new RSAPublicKeyDorlato(CryptoKeys.rsaPublicKeyBytes);
        cipherText = HexUtil.fromString(oaepCipherText);
        // ENCRYPT_MODE with the public key, so this step turns the fixed hex into ciphertext. The
        // result is kept in plainText.
        cipher = Cipher2.getInstance("RSA-OAEP");
        cipher.init(Cipher2.ENCRYPT_MODE, kPub);
        byte[] plainText = cipher.doFinal(cipherText);
        printBytes(plainText);

        kPriv = new RSAPrivateKeyDorlato(CryptoKeys.rsaPkcs1PrivateKeyBytes);
        cipher = Cipher2.getInstance("RSA-OAEP");
        cipher.init(Cipher2.DECRYPT_MODE, kPriv);
        // Decrypts the ciphertext produced above, not the fixed constant.
        byte[] resultText = cipher.doFinal(plainText);
        printBytes(resultText);
        // Decrypting with the private key must return exactly the bytes that were encrypted.
        assertEquals(cipherText, resultText);

        // The CRT key form is built from the same bytes and has to decrypt the same ciphertext to
        // the same input.
        RSAPrivateCrtKeyDorlato kPrivCrt = new RSAPrivateCrtKeyDorlato(CryptoKeys.rsaPkcs1PrivateKeyBytes);
        cipher = Cipher2.getInstance("RSA-OAEP");
        cipher.init(Cipher2.DECRYPT_MODE, kPrivCrt);
        resultText = cipher.doFinal(plainText);
        printBytes(resultText);
        assertEquals(cipherText, resultText);

        // The PKCS#1 CRT wrapper is the third form and faces the same round-trip check.
        Pkcs1RsaPrivateCrtKey kPrivPkcs1 = new Pkcs1RsaPrivateCrtKey(CryptoKeys.rsaPkcs1PrivateKeyBytes);
        cipher = Cipher2.getInstance("RSA-OAEP");
        cipher.init(Cipher2.DECRYPT_MODE, kPrivPkcs1);
        resultText = cipher.doFinal(plainText);
        printBytes(resultText);
        assertEquals(cipherText, resultText);

        log(oaepLabel + "testRSAOAEP() end..");
        log("==================================");
    }

}
