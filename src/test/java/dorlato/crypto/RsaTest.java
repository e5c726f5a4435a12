/*
 * Checks the library's RSA cipher and signer classes against the platform's RSA and against keys
 * stored in two encodings. Signatures from the library's Signer must equal the platform's byte for
 * byte, verify, and fail once one bit changes. Ciphers and signers must use the key of their
 * latest init, a symmetric key must survive an OAEP wrap and unwrap, and a 4096-bit key must sign
 * and verify within the timeout. Each test builds its own cipher and signer objects and shares
 * only the key bytes held in CryptoKeys.
 */
package dorlato.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dorlato.crypto.keys.CryptoKeys;
import dorlato.crypto.keys.RsaCipherPkcs1Test;
import dorlato.crypto.keys.RsaOaepTest;
import dorlato.crypto.keys.RsaPssTest;
import dorlato.crypto.test.TestRunner;
import dorlato.jce.provider.rsa.Pkcs1RsaPrivateCrtKey;
import dorlato.jce.provider.rsa.RSAPrivateKeyDorlato;
import dorlato.jce.provider.rsa.RSAPublicKeyDorlato;
import dorlato.xcrypto.Cipher2;
import dorlato.xcrypto.Signer;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * RSA PKCS#1 v1.5 and OAEP encryption, PSS and PKCS#1 v1.5 signatures.
 */
public class RsaTest {

    @Test
    public void rsaCipherOaepAndPssCasesOfTheTreePass() throws Exception {
        // The three cases run through the package's own runner, and the expected 3 matches the
        // number of cases added here.
        TestRunner runner = new TestRunner();
        runner.addTest(new RsaCipherPkcs1Test());
        runner.addTest(new RsaOaepTest());
        runner.addTest(new RsaPssTest());
        assertEquals(3, runner.run());
    }

    @Test
    public void pkcs1SignaturesMatchThePlatformAndRejectChanges() throws Exception {
        byte[] message = "IDS license".getBytes("UTF-8");
        // The platform reads the private key from its PKCS#8 bytes, while the library's signer
        // below gets the PKCS#1 bytes, so equal signatures also require both encodings to hold the
        // same key.
        PrivateKey jdkKey = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(CryptoKeys.pkcs8PrivateKeyBytes));
        // Each pair holds the library's name first and the platform's name second; they are equal
        // here, but the loop keeps them apart so that either side could take a different spelling.
        String[][] names = {{"SHA1withRSA", "SHA1withRSA"}, {"MD5withRSA", "MD5withRSA"},
                {"SHA256withRSA", "SHA256withRSA"}};
        RSAPublicKeyDorlato pub = new RSAPublicKeyDorlato(CryptoKeys.publicKeyBytes);
        for (String[] n : names) {
            Signature jdk = Signature.getInstance(n[1]);
            jdk.initSign(jdkKey);
            jdk.update(message);
            // PKCS#1 v1.5 signing has no random part, so the same key and message must give
            // identical bytes on both sides.
            byte[] expected = jdk.sign();

            Signer signer = Signer.getInstance(n[0]);
            signer.initSign(new Pkcs1RsaPrivateCrtKey(CryptoKeys.rsaPkcs1PrivateKeyBytes));
            signer.update(message);
            assertArrayEquals(n[0], expected, signer.sign());

            // A fresh verifier is used, so no state left in the signer takes part in verification.
            Signer verifier = Signer.getInstance(n[0]);
            verifier.initVerify(pub);
            verifier.update(message);
            assertTrue(verifier.verify(expected));
            // Flipping the low bit of the sixth byte gives a signature that differs from a valid
            // one in a single bit; the message is fed in again so that only the signature has
            // changed.
            expected[5] ^= 1;
            verifier.update(message);
            assertFalse(verifier.verify(expected));
        }
    }

    @Test
    public void aCipherReusedWithAnotherPlainPrivateKeyDecrypts() throws Exception {
        byte[] message = "IDS license".getBytes("UTF-8");
        Cipher2 enc = Cipher2.getInstance("RSA");
        // Mode 1 encrypts and mode 2 decrypts, as the round trip shows; encryption uses the public
        // half of the stored key pair.
        enc.init(1, new RSAPublicKeyDorlato(CryptoKeys.rsaPublicKeyBytes));
        byte[] cipherText = enc.doFinal(message);

        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(new RSAKeyGenParameterSpec(1024, RSAKeyGenParameterSpec.F0));
        Cipher2 dec = Cipher2.getInstance("RSA");
        // The first init uses an unrelated generated key with public exponent 3, and the second
        // init with the stored plain private key must replace it, or the plaintext would not come
        // back.
        dec.init(2, gen.generateKeyPair().getPrivate());
        dec.init(2, new RSAPrivateKeyDorlato(CryptoKeys.rsaPkcs1PrivateKeyBytes));
        assertArrayEquals(message, dec.doFinal(cipherText));
    }

    @Test
    public void aSecretKeyWrappedWithOaepUnwraps() throws Exception {
        // The 16-byte SEED key must come back from unwrap with the same encoded bytes.
        SecretKeySpec seedKey = new SecretKeySpec("sixteen byte key".getBytes("US-ASCII"), "SEED");
        Cipher2 wrap = Cipher2.getInstance("RSA-OAEP");
        wrap.init(Cipher2.WRAP_MODE, new RSAPublicKeyDorlato(CryptoKeys.rsaPublicKeyBytes));
        byte[] wrapped = wrap.wrap(seedKey);
        Cipher2 unwrap = Cipher2.getInstance("RSA-OAEP");
        unwrap.init(Cipher2.UNWRAP_MODE, new RSAPrivateKeyDorlato(CryptoKeys.rsaPkcs1PrivateKeyBytes));
        assertArrayEquals(seedKey.getEncoded(),
                unwrap.unwrap(wrapped, "SEED", Cipher.SECRET_KEY).getEncoded());
    }

    /**
     * Generating a 4096-bit pair can be slow, so the test allows up to a minute; the same signer
     * object signs and then verifies after initVerify.
     */
    @Test(timeout = 60000)
    public void a4096BitKeySigns() throws Exception {
        byte[] message = "IDS license".getBytes("UTF-8");
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(4096);
        KeyPair pair = gen.generateKeyPair();
        Signer signer = Signer.getInstance("SHA1withRSAandMGF1");
        signer.initSign(pair.getPrivate());
        signer.update(message);
        byte[] sig = signer.sign();
        signer.initVerify(pair.getPublic());
        signer.update(message);
        assertTrue(signer.verify(sig));
    }

    @Test
    public void aSignerReusedWithAnotherPlainPrivateKeySigns() throws Exception {
        byte[] message = "IDS license".getBytes("UTF-8");
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(new RSAKeyGenParameterSpec(1024, RSAKeyGenParameterSpec.F0));
        Signer signer = Signer.getInstance("SHA1withRSAandMGF1");
        // The generated key is replaced before signing, and the verifier checks against the stored
        // public key, so a signature made with the first key would fail.
        signer.initSign(gen.generateKeyPair().getPrivate());
        signer.initSign(new RSAPrivateKeyDorlato(CryptoKeys.rsaPkcs1PrivateKeyBytes));
        signer.update(message);
        byte[] sig = signer.sign();
        Signer verifier = Signer.getInstance("SHA1withRSAandMGF1");
        verifier.initVerify(new RSAPublicKeyDorlato(CryptoKeys.rsaPublicKeyBytes));
        verifier.update(message);
        assertTrue(verifier.verify(sig));
    }
}
