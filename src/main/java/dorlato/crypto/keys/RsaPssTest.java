/*
 * Signs a fixed byte string with "SHA1withRSAandMGF1" using three private key classes built from
 * the same PKCS#1 bytes. After each signing, a separate Signer verifies the result with one public
 * key. Unlike the other signature tests, no signature is compared with a constant; only
 * verification success is asserted. Each round decodes the message again and takes new Signer
 * instances, so the rounds do not depend on one another.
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

public class RsaPssTest extends CipherTestCase {
    public static String pssLabel = "[Signature:RSASignature_PSS_SHA1]";
    /**
     * Despite its name, this hex is used only as the message to sign and verify.
     */
    public static String pssSignatureHex =
            "ff4e06c5e089206fdeb9b44d42337d6065e464b2cf942b5729b06003c688a6ee9493d3d0a3a5943c9993c0d30ea72552600bbf7246"
                    + "4e995bfcb7a40470b34f718a6fcaa524b7b9309b5c179ee14121df1ce0734829c975ccf229a52568efda35fed05ff2fdeead547831d8edb0e3fde"
                    + "be37459a9b270fd06733dab62f1b4febe";

    public RsaPssTest() {
        super("RSASignature_PKCS1_PSS_SHA1Test");
    }


    public static void main(String[] args) throws Exception {
        TestRunner runer = new TestRunner();
        runer.addTest(new RsaPssTest());
        runer.run();
    }

    @Override
    public void runTest() throws Exception {
        testRsaPss();
    }

    @Override
    public void setUp() {
        super.setUp();
    }

    @Override
    public void tearDown() {
        super.tearDown();
    }

    public void testRsaPss() throws Exception {
        log(pssLabel + "testRSAPSS() Starts...");

        RSAPublicKeyDorlato kPub =
                new RSAPublicKeyDorlato(CryptoKeys.rsaPublicKeyBytes);
        RSAPrivateKeyDorlato kPriv =
                new RSAPrivateKeyDorlato(CryptoKeys.rsaPkcs1PrivateKeyBytes);

        // One instance is used for signing, and a separate instance is fetched for each
        // verification.
        Signer sig = Signer.getInstance("SHA1withRSAandMGF1");
        byte[] message = HexUtil.fromString(pssSignatureHex);
        sig.initSign(kPriv);
        sig.update(message);
        byte[] signature = sig.sign();
        printBytes(signature);

        sig = Signer.getInstance("SHA1withRSAandMGF1");
        sig.initVerify(kPub);
        sig.update(message);
        // This checks only that verification accepts the fresh signature; the signature bytes
        // themselves are never fixed.
        assertEquals(true, sig.verify(signature));

        // Despite the name kPubCrt, this is the CRT private key, loaded from the same bytes and
        // used to sign.
        RSAPrivateCrtKeyDorlato kPubCrt =
                new RSAPrivateCrtKeyDorlato(CryptoKeys.rsaPkcs1PrivateKeyBytes);
        sig = Signer.getInstance("SHA1withRSAandMGF1");
        // The message is decoded again from the same hex, so all three rounds sign identical
        // input.
        message = HexUtil.fromString(pssSignatureHex);
        sig.initSign(kPubCrt);
        sig.update(message);
        signature = sig.sign();
        printBytes(signature);

        sig = Signer.getInstance("SHA1withRSAandMGF1");
        // Every round verifies with the one public key, which ties all three private key forms to
        // the same key pair.
        sig.initVerify(kPub);
        sig.update(message);
        assertEquals(true, sig.verify(signature));

        // The PKCS#1 CRT wrapper is also a private key despite its name, and signs in the third
        // round.
        Pkcs1RsaPrivateCrtKey kPubPkcs1 =
                new Pkcs1RsaPrivateCrtKey(CryptoKeys.rsaPkcs1PrivateKeyBytes);
        sig = Signer.getInstance("SHA1withRSAandMGF1");
        message = HexUtil.fromString(pssSignatureHex);
        sig.initSign(kPubPkcs1);
        sig.update(message);
        signature = sig.sign();
        printBytes(signature);

        sig = Signer.getInstance("SHA1withRSAandMGF1");
        sig.initVerify(kPub);
        sig.update(message);
        // All three rounds pass only if each private key form yields a signature that the same
        // public key accepts.
        assertEquals(true, sig.verify(signature));

        log(pssLabel + "testRSAPSS() end..");
        log("==================================");
    }

}
