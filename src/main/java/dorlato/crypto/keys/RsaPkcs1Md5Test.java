/*
 * Signs a fixed hex message with "MD5WithRSA" and requires the result to match a known hex
 * signature byte for byte. It then verifies that known signature with the public key. For the
 * comparison to pass, the same key and message must always yield the same signature. runTest calls
 * only testSignature, which loads keys from raw bytes through the provider classes.
 * testSignatureWithEncodedSpec2 repeats the same check with keys decoded through the JCA
 * KeyFactory.
 */
package dorlato.crypto.keys;

import dorlato.crypto.test.CipherTestCase;
import dorlato.crypto.test.TestRunner;
import dorlato.jce.provider.rsa.RSAPrivateKeyDorlato;
import dorlato.jce.provider.rsa.RSAPublicKeyDorlato;
import dorlato.util.HexUtil;
import dorlato.xcrypto.Signer;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class RsaPkcs1Md5Test extends CipherTestCase {

    public static String md5Label = "[Signature:MD5:RSA]";
    static String md5Message =
            "BBE7B8B7C0C720C0E5B9CCBFA92C20B3" + "CAB4C220BFD62E2E2E" + "2028696E20617274206F" + "6620" + "6C69666520233129";
    /**
     * Expected signature as hex. It is matched against the signer output and also fed back in as
     * the value to verify.
     */
    static String md5Signature =
            "1696DB86583270B16D0460B85D6769C0"
                    + "CBD58211DBBF0DB99A038D53"
                    + "8CEE1554842E23D7F798E994"
                    + "AD156AFC760C364C4AEBBFCA"
                    + "D6C43395F84FE4ECB860FBD2"
                    + "EF9504038E80C3F48441C923"
                    + "95EA32F0F3E26B3FC9B0E6AD"
                    + "BC22E8A7D3D6D6855404C704"
                    + "EE241471C4E1FB31E9DE9F79"
                    + "0ABFDBFDD236C89961F3424F"
                    + "8A0CA76E";

    public RsaPkcs1Md5Test() {
        super("RSASignaturePKCS1MD5");
    }


    public static void main(String[] args) throws Exception {
        TestRunner runer = new TestRunner();

        runer.addTest(new RsaPkcs1Md5Test());
        runer.run();
    }


    @Override
    public void runTest() throws Exception {
        testSignature();
    }

    @Override
    public void setUp() {
        super.setUp();
    }

    @Override
    public void tearDown() {
        super.tearDown();
    }

    public void testSignatureWithEncodedSpec2() throws Exception {
        log(md5Label + "testSignatureWithEncodedSpec() start..");

        byte[] message = HexUtil.fromString(md5Message);
        PrivateKey kPriv = null;
        PKCS8EncodedKeySpec privSpec;
        Signer sig;

        privSpec =
                new PKCS8EncodedKeySpec(CryptoKeys.pkcs8PrivateKeyBytes);
        // The private key is decoded from PKCS#8 bytes by the JCA KeyFactory, so Signer has to
        // accept a key from another provider.
        kPriv = KeyFactory.getInstance("RSA").generatePrivate(privSpec);
        sig = Signer.getInstance("MD5WithRSA");
        sig.initSign(kPriv);
        sig.update(message);
        byte[] signature = sig.sign();
        printBytes(signature);
        // This path is held to the same expected signature as the raw-bytes path in testSignature.
        assertEquals(md5Signature, HexUtil.toString(signature));

        PublicKey kPub = null;
        X509EncodedKeySpec pubSpec;

        pubSpec = new X509EncodedKeySpec(CryptoKeys.publicKeyBytes);
        kPub = KeyFactory.getInstance("RSA").generatePublic(pubSpec);
        sig = Signer.getInstance("MD5WithRSA");
        sig.initVerify(kPub);
        sig.update(message);
        // The verifier receives the fixed constant rather than the freshly computed signature, so
        // verification is tested apart from signing.
        assertEquals(true, sig.verify(HexUtil.fromString(md5Signature)));

        log(md5Label + "testSigantureWithEncodedSpec() end..");
        log("=========================================");
    }




    public void testSignature() throws Exception {
        log(md5Label + "testSignature() start..");
        RSAPrivateKeyDorlato kPriv = null;
        RSAPublicKeyDorlato kPub = null;
        Signer sig = null;
        byte[] message = null;
        byte[] signature = null;

        message = HexUtil.fromString(md5Message);
        // The private key is built from raw PKCS#1 bytes by the provider class.
        kPriv =
                new RSAPrivateKeyDorlato(CryptoKeys.rsaPkcs1PrivateKeyBytes);
        sig = Signer.getInstance("MD5WithRSA");
        sig.initSign(kPriv);
        sig.update(message);
        signature = sig.sign();
        printBytes(signature);
        // A mismatch here means the padding, the digest encoding or the key loading changed the
        // output bytes.
        assertEquals(md5Signature, HexUtil.toString(signature));

        kPub = new RSAPublicKeyDorlato(CryptoKeys.rsaPublicKeyBytes);

        // A fresh Signer is used for verification, so no signing state leaks into it.
        sig = Signer.getInstance("MD5WithRSA");
        sig.initVerify(kPub);
        sig.update(message);
        assertEquals(true, sig.verify(HexUtil.fromString(md5Signature)));

        log(md5Label + "testSiganture() end..");
        log("==================================");
    }
}
