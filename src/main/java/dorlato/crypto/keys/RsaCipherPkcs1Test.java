/*
 * Round-trips one fixed hex message through the "RSA" Cipher2 transform: the public key encrypts
 * it, each private key decrypts the result, and every decryption must give back the original hex.
 * The provider path loads keys straight from raw CryptoKeys bytes through the provider's own key
 * classes. The encoded path decodes X.509 and PKCS#8 key bytes through the standard JCA
 * KeyFactory. runTest always runs the provider path and runs the encoded path only when the
 * inherited extendedMode flag is false. A fresh Cipher2 is obtained for every encrypt or decrypt
 * step, so no cipher state carries over between steps.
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

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class RsaCipherPkcs1Test extends CipherTestCase {
    public static String cipherLabel = "[Cipher:RSA]";
    /**
     * Expected plaintext as hex. The assertions compare strings, so a decryption passes only if
     * HexUtil.toString renders the bytes in exactly this form, with the same letter case and no
     * separators.
     */
    static String cipherMessage =
            "BBE7B8B7C0C720C0E5B9CCBFA92C20B3" + "CAB4C220BFD62E2E" + "202878616F6C29";
    static String cipherText =
            "34068595D956DB28CE3747ECB2743D4C"
                    + "A4AFDA6815CA9485"
                    + "21351F451D954BBA"
                    + "9163071916E27670"
                    + "B174B52D12DC295A"
                    + "DDBC51E45BBD4D06"
                    + "F2B862D85E056CB6"
                    + "12DF0AE5775D2F4D"
                    + "4C9318880E3575A2"
                    + "5E15DD1FF6C8F8B1"
                    + "A788D70DFC3506DA"
                    + "CA5676AD9A8DCB12"
                    + "56C0ADC90E0FA46B"
                    + "CA7BF38420629F16"
                    + "59D60EF2BF8EEA79";

    public RsaCipherPkcs1Test() {
        super("RSACipherPKCS1");
    }

    public static void main(String[] args) throws Exception {
        TestRunner runer = new TestRunner();
        runer.addTest(new RsaCipherPkcs1Test());
        runer.run();
    }

    @Override
    public void runTest() throws Exception {
        testCipher();

        // Note the negation: the encoded-spec round trip runs only in non-extended mode.
        if (!extendedMode) {
            testCipherWithEncodedSpec();
        }

    }

    @Override
    public void setUp() {
        super.setUp();
    }

    @Override
    public void tearDown() {
        super.tearDown();
    }

    public void testCipherWithEncodedSpec() throws Exception {

        PublicKey kPub2;
        PrivateKey kPriv2;
        Cipher2 cipher;
        byte[] cipherText;
        byte[] resultText;

        log(cipherLabel + "testRSACipherWithEncodedSpec() start..");

        byte[] message = HexUtil.fromString(cipherMessage);

        // The public key comes from the X.509 bytes through the default JCA KeyFactory, so Cipher2
        // has to accept a key object that its own provider classes did not build.
        X509EncodedKeySpec spec = new X509EncodedKeySpec(CryptoKeys.publicKeyBytes);
        kPub2 = KeyFactory.getInstance("RSA").generatePublic(spec);
        cipher = Cipher2.getInstance("RSA");
        cipher.init(Cipher2.ENCRYPT_MODE, kPub2);
        // The ciphertext is printed but not compared with a constant. Only the later decryption
        // back to cipherMessage is checked.
        cipherText = cipher.doFinal(message);
        printBytes(cipherText);

        // The private key is decoded from PKCS#8 bytes through the JCA, so this pairing passes
        // only if both encodings hold the same RSA key pair.
        PKCS8EncodedKeySpec spec2 = new PKCS8EncodedKeySpec(CryptoKeys.pkcs8PrivateKeyBytes);
        kPriv2 = KeyFactory.getInstance("RSA").generatePrivate(spec2);
        // A new instance is fetched for decryption instead of re-initialising the encrypting one.
        cipher = Cipher2.getInstance("RSA");
        cipher.init(Cipher2.DECRYPT_MODE, kPriv2);
        resultText = cipher.doFinal(cipherText);
        printBytes(resultText);
        assertEquals(cipherMessage, HexUtil.toString(resultText));

        log(cipherLabel + "testRSACipherWithEncodedSpec() end..");
        log("=========================================");
    }


    public void testCipher() throws Exception {

        RSAPublicKeyDorlato kPub;
        RSAPrivateKeyDorlato kPriv;
        Cipher2 cipher;
        byte[] cipherText;
        byte[] resultText;

        log(cipherLabel + "testRSACipher() start..");

        byte[] message = HexUtil.fromString(cipherMessage);
        // The public key is built directly from raw bytes by the provider class, with no
        // KeyFactory involved.
        kPub = new RSAPublicKeyDorlato(CryptoKeys.rsaPublicKeyBytes);
        cipher = Cipher2.getInstance("RSA");
        cipher.init(Cipher2.ENCRYPT_MODE, kPub);
        cipherText = cipher.doFinal(message);
        printBytes(cipherText);

        // The same private key bytes are loaded three ways: plain, CRT, and PKCS#1 CRT. Each form
        // must decrypt the single ciphertext produced above back to the original message.
        kPriv = new RSAPrivateKeyDorlato(CryptoKeys.rsaPkcs1PrivateKeyBytes);
        cipher = Cipher2.getInstance("RSA");
        cipher.init(Cipher2.DECRYPT_MODE, kPriv);
        resultText = cipher.doFinal(cipherText);
        printBytes(resultText);
        assertEquals(cipherMessage, HexUtil.toString(resultText));

        // The CRT form is built from the same bytes, so its decryption path must agree with the
        // plain private key.
        RSAPrivateCrtKeyDorlato kPrivCrt = new RSAPrivateCrtKeyDorlato(CryptoKeys.rsaPkcs1PrivateKeyBytes);
        cipher = Cipher2.getInstance("RSA");
        cipher.init(Cipher2.DECRYPT_MODE, kPrivCrt);
        resultText = cipher.doFinal(cipherText);
        printBytes(resultText);
        assertEquals(cipherMessage, HexUtil.toString(resultText));

        // The third form wraps the same bytes as a PKCS#1 CRT key and must also recover
        // cipherMessage.
        Pkcs1RsaPrivateCrtKey spec4 = new Pkcs1RsaPrivateCrtKey(CryptoKeys.rsaPkcs1PrivateKeyBytes);
        cipher = Cipher2.getInstance("RSA");
        cipher.init(Cipher2.DECRYPT_MODE, spec4);
        resultText = cipher.doFinal(cipherText);
        printBytes(resultText);
        assertEquals(cipherMessage, HexUtil.toString(resultText));

        log(cipherLabel + "testRSACipher() end..");
        log("==================================");
    }

}
