/*
 * Signs one fixed hex message with "SHA1WithRSA" and compares each signature with a known hex
 * constant. It also verifies that constant with the public key. testSignature signs with three
 * private key classes built from the same raw PKCS#1 bytes, and all three must give the identical
 * signature. testSignatureWithEncodedSpec decodes PKCS#8 and X.509 bytes through the JCA
 * KeyFactory and checks against its own constant. It runs only when the inherited extendedMode
 * flag is true.
 */
package dorlato.crypto.keys;

import dorlato.crypto.test.CipherTestCase;
import dorlato.crypto.test.TestRunner;
import dorlato.jce.provider.rsa.Pkcs1RsaPrivateCrtKey;
import dorlato.jce.provider.rsa.RSAPrivateCrtKeyDorlato;
import dorlato.jce.provider.rsa.RSAPrivateKeyDorlato;
import dorlato.jce.provider.rsa.RSAPublicKeyDorlato;
import dorlato.util.HexUtil;
import dorlato.xcrypto.Signer;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class RsaPkcs1Sha1Test extends CipherTestCase {
    public static String sha1Label = "[Signature:SHA1:RSA]";
    static String sha1Message =
            "BBE7B8B7C0C720C0E5B9CCBFA92C20B3" + "CAB4C220BFD62E2E2E"
                    + "2028696E20617274206F" + "6620" + "6C69666520233129";
    /**
     * Expected signature for the PKCS#8-decoded key path. It differs from sha1Signature, so that
     * path is expected to sign differently from the raw PKCS#1 bytes path.
     */
    static String sha1EncodedSignature =
            "3F5B4B0503C78DEC9077DD0AEDAEE2B9" + "1C7CA6925AC69912" + "DB9FEE4A7DF17DEC"
                    + "F7E49F6AA818FFBB" + "3DC0B11DD1AA1D0E"
                    + "2DC5077A21A5A77D" + "6E5FF1F83EFB7B4D"
                    + "3EE18D11CD766326" + "9D1816C8FE263A19"
                    + "1013362A749240711F9EAA7C4B672C8B" + "8E5337596CB3EFFE" + "4995FDD00E62F7F1"
                    + "F8FF2C83E13536C1" + "24FF5AEF004990B2";
    /**
     * Expected signature for all three key classes built from rsaPkcs1PrivateKeyBytes. The public
     * key from rsaPublicKeyBytes must accept it.
     */
    static String sha1Signature =
            "129BE074383F9638470084CD5878AB19"
                    + "2C2426B196BCD882"
                    + "6CF13C134B54398C" + "248FB3F956CAFCA3"
                    + "245C1BBD954BE33F"
                    + "1E77D58C2EAD1AE1B9808F3F9D508EA1"
                    + "B04CB642A2E393A8"
                    + "8025DC75DAC19891FD4F1815BF464856"
                    + "E7975AB99ABC2A6B"
                    + "FE66973297894951B53DE7DA661DD3A9"
                    + "319F518FCF24F74D5E55200153C56318";

    public RsaPkcs1Sha1Test() {
        super("RSASignaturePKCS1SHA1");
    }

    public static void main(String[] args) throws Exception {
        TestRunner runer = new TestRunner();

        runer.addTest(new RsaPkcs1Sha1Test());
        runer.run();
    }


    @Override
    public void runTest() throws Exception {
        testSignature();
        // Here the encoded-spec check runs only in extended mode, the reverse of the condition in
        // the cipher test.
        if (extendedMode) {
            testSignatureWithEncodedSpec();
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

    public void testSignatureWithEncodedSpec() throws Exception {
        log(sha1Label + "testSignatureWithEncodedSpec() start..");

        byte[] message = HexUtil.fromString(sha1Message);
        PrivateKey kPriv = null;
        PKCS8EncodedKeySpec privSpec;
        Signer sig;

        privSpec =
                new PKCS8EncodedKeySpec(CryptoKeys.pkcs8PrivateKeyBytes);
        // The private key comes from PKCS#8 bytes through the JCA KeyFactory rather than a
        // provider key class.
        kPriv = KeyFactory.getInstance("RSA").generatePrivate(privSpec);
        sig = Signer.getInstance("SHA1WithRSA");
        sig.initSign(kPriv);
        sig.update(message);
        byte[] signature = sig.sign();
        printBytes(signature);
        // The result is compared with sha1EncodedSignature, not sha1Signature.
        assertEquals(sha1EncodedSignature, HexUtil.toString(signature));

        PublicKey kPub = null;
        X509EncodedKeySpec pubSpec;

        pubSpec = new X509EncodedKeySpec(CryptoKeys.publicKeyBytes);
        // The matching public key comes from X.509 bytes through the JCA and verifies the fixed
        // encoded-path signature.
        kPub = KeyFactory.getInstance("RSA").generatePublic(pubSpec);
        sig = Signer.getInstance("SHA1WithRSA");
        sig.initVerify(kPub);
        sig.update(message);
        assertEquals(true, sig.verify(HexUtil.fromString(sha1EncodedSignature)));

        log(sha1Label + "testSigantureWithEncodedSpec() end..");
        log("==================================-------");
    }


    public void testSignature() throws Exception {
        log(sha1Label + "testSignature() start..");
        RSAPrivateKeyDorlato kPriv = null;
        RSAPublicKeyDorlato kPub = null;
        Signer sig = null;
        byte[] message = null;
        byte[] signature = null;

        message = HexUtil.fromString(sha1Message);
        // First of three private key forms loaded from the same bytes, each checked against one
        // constant.
        kPriv = new RSAPrivateKeyDorlato(CryptoKeys.rsaPkcs1PrivateKeyBytes);
        sig = Signer.getInstance("SHA1WithRSA");
        sig.initSign(kPriv);
        sig.update(message);
        signature = sig.sign();
        printBytes(signature);
        assertEquals(sha1Signature, HexUtil.toString(signature));

        // The CRT form must produce byte-identical output to the plain form, so CRT and non-CRT
        // signing have to agree.
        RSAPrivateCrtKeyDorlato kPrivCrt =
                new RSAPrivateCrtKeyDorlato(CryptoKeys.rsaPkcs1PrivateKeyBytes);
        sig = Signer.getInstance("SHA1WithRSA");
        sig.initSign(kPrivCrt);
        sig.update(message);
        signature = sig.sign();
        printBytes(signature);
        assertEquals(sha1Signature, HexUtil.toString(signature));

        // The PKCS#1 CRT wrapper is the third form and faces the same exact-match check.
        Pkcs1RsaPrivateCrtKey kPrivPkcs1 =
                new Pkcs1RsaPrivateCrtKey(CryptoKeys.rsaPkcs1PrivateKeyBytes);
        sig = Signer.getInstance("SHA1WithRSA");
        sig.initSign(kPrivPkcs1);
        sig.update(message);
        signature = sig.sign();
        printBytes(signature);
        assertEquals(sha1Signature, HexUtil.toString(signature));

        kPub = new RSAPublicKeyDorlato(CryptoKeys.rsaPublicKeyBytes);
        sig = Signer.getInstance("SHA1WithRSA");
        sig.initVerify(kPub);
        sig.update(message);
        // The fixed constant is verified instead of the last computed signature, so a verifier bug
        // cannot hide behind a matching signer bug.
        assertEquals(true, sig.verify(HexUtil.fromString(sha1Signature)));

        log(sha1Label + "testSiganture() end..");
        log("==================================");
    }
}
