/*
 * Checks digests and HMACs from CryptoDigest and CryptoMac against fixed expected values, as well
 * as the byte-to-word packing beneath the digests. It also covers the seeded random generator, key
 * and key-pair generation with signing, and the approved mode of CryptoContext. Generators must be
 * initialised before they produce keys, and KAT seeds are accepted only after KAT mode is switched
 * on. The last test changes the mode of the context from getInstance and restores general mode in
 * a finally block.
 */
package dorlato.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dorlato.util.HexUtil;
import dorlato.util.Mem;
import dorlato.xcrypto.Cipher2;
import dorlato.xcrypto.CryptoAccessException;
import dorlato.xcrypto.CryptoContext;
import dorlato.xcrypto.CryptoDigest;
import dorlato.xcrypto.CryptoKeyPairGenerator;
import dorlato.xcrypto.CryptoMac;
import dorlato.xcrypto.CryptoSecureRandom;
import dorlato.xcrypto.SecretKeyGenerator;
import dorlato.xcrypto.Signer;

import dorlato.jce.provider.kcdsa.KcdsaSignature;

import java.security.AlgorithmParameters;
import java.security.KeyPair;
import java.security.spec.DSAParameterSpec;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * Digests and HMACs against published values, the random generators, key generation and the
 * module modes.
 */
public class DigestMacRandomTest {

    /**
     * Lower-cases the hex so it can be compared with the expected strings, which are all lower
     * case.
     */
    private static String hex(byte[] b) {
        return HexUtil.toString(b).toLowerCase();
    }

    @Test
    public void digestsAndHmacsGiveTheKnownValues() throws Exception {
        byte[] abc = "abc".getBytes("US-ASCII");
        // SHA and MD4 digests of abc are compared with their published values. HAS-160, HAS and
        // HAS160 are all names that create accepts.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(CryptoDigest.create("SHA").digest(abc)));
        assertEquals("a448017aaf21d8525fc10ae87aa6729d", hex(CryptoDigest.create("MD4").digest(abc)));
        // HAS-160 is served by the tree's RIPEMD160 class, which computes HAS-160
        assertEquals("975e810488cf2a3d49838478124afce4b1c78804", hex(CryptoDigest.create("HAS-160").digest(abc)));
        assertEquals("307964ef34151d37c8047adec7ab50f4ff89762d", hex(CryptoDigest.create("HAS").digest(new byte[0])));
        // The array holds only 1000 bytes. Feeding it 1000 times gives a million a bytes in all,
        // which checks that state carries across update calls.
        byte[] million = new byte[1000];
        Arrays.fill(million, (byte) 'a');
        CryptoDigest ripemd = CryptoDigest.create("HAS160");
        for (int i = 0; i < 1000; i++) ripemd.update(million);
        assertEquals("d6ad6f0608b878da9b87999c2525cc84f4c9f18d", hex(ripemd.digest()));
        // the word packing under it reads and writes at the offsets given
        int[] words = new int[2];
        // Reading starts at byte offset 1, so the leading 9 is skipped. The bytes are packed
        // big-endian and written at index 1, leaving index 0 at 0: 01 02 03 04 becomes 0x01020304.
        Mem.copyArray(words, 1, new byte[] {9, 1, 2, 3, 4}, 1, 4);
        assertArrayEquals(new int[] {0, 0x01020304}, words);
        char[] chars = new char[2];
        // The same packing into chars turns the two bytes 01 02 into 0x0102 at index 1.
        Mem.copyArray(chars, 1, new byte[] {9, 1, 2}, 1, 2);
        assertArrayEquals(new char[] {0, 0x0102}, chars);

        byte[] hiThere = "Hi There".getBytes("US-ASCII");
        CryptoMac sha1 = CryptoMac.create("Hmac_SHA1");
        // A 20-byte key of 0x0b with the message Hi There gives the published HMAC-SHA1 value
        // checked below.
        byte[] k20 = new byte[20];
        Arrays.fill(k20, (byte) 0x0b);
        sha1.init(new SecretKeySpec(k20, "HmacSHA1"));
        assertEquals("b617318655057264e28bc0b6fb378c8ef146be00", hex(sha1.doFinal(hiThere)));
        // the key stays set after doFinal
        assertEquals("b617318655057264e28bc0b6fb378c8ef146be00", hex(sha1.doFinal(hiThere)));
        CryptoMac md5 = CryptoMac.create("HmacMD5");
        // HMAC-MD5 uses the first 16 bytes of the same key.
        md5.init(new SecretKeySpec(Arrays.copyOf(k20, 16), "HmacMD5"));
        assertEquals("9294727a3638bb1c13f48ef8158bfc9d", hex(md5.doFinal(hiThere)));
        CryptoMac unkeyed = CryptoMac.create("HmacSHA256");
        try {
            // Feeding data to a MAC that has no key throws IllegalArgumentException.
            unkeyed.update(hiThere);
            fail("update before init");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void aMacAndAKeyGeneratorBuiltWithTheirConstructorsWork() throws Exception {
        byte[] k20 = new byte[20];
        Arrays.fill(k20, (byte) 0x0b);
        // The public constructor gives the same MAC as create, with a 20-byte output for SHA-1.
        CryptoMac mac = new CryptoMac("HmacSHA1");
        mac.init(new SecretKeySpec(k20, "HmacSHA1"));
        assertEquals(20, mac.getMacLength());
        assertEquals("b617318655057264e28bc0b6fb378c8ef146be00",
                hex(mac.doFinal("Hi There".getBytes("US-ASCII"))));
        SecretKeyGenerator gen = new SecretKeyGenerator("SEED");
        // A size of 128 bits gives a 16-byte SEED key.
        gen.initWithSize(128);
        assertEquals(16, gen.generateKey().getEncoded().length);
    }

    @Test
    public void randomAndKeyGeneration() throws Exception {
        CryptoSecureRandom a = CryptoSecureRandom.create("DSA-RNG-SEED");
        CryptoSecureRandom b = CryptoSecureRandom.create("DSA-RNG-SEED");
        try {
            // setKatSeed throws while KAT mode is off, so setKatMode(true) has to come first.
            a.setKatSeed(new byte[16]);
            fail("KAT seed outside KAT mode");
        } catch (RuntimeException expected) {
        }
        a.setKatMode(true);
        b.setKatMode(true);
        a.setKatSeed(HexUtil.fromString("00112233445566778899aabbccddeeff"));
        b.setKatSeed(HexUtil.fromString("00112233445566778899aabbccddeeff"));
        byte[] ra = new byte[40];
        byte[] rb = new byte[40];
        a.nextBytes(ra);
        b.nextBytes(rb);
        // The same seed gives the same output, so the two generators are deterministic in KAT
        // mode.
        assertArrayEquals(ra, rb);
        // The first and second 16-byte blocks of the output differ, so the generator does not
        // simply repeat one block.
        assertFalse(Arrays.equals(Arrays.copyOfRange(ra, 0, 16), Arrays.copyOfRange(ra, 16, 32)));

        SecretKeyGenerator seedGen = SecretKeyGenerator.getInstance("seed");
        try {
            // Without initWithSize first, generateKey throws IllegalArgumentException.
            seedGen.generateKey();
            fail("SEED keys need an approved random first");
        } catch (IllegalArgumentException expected) {
        }
        seedGen.initWithSize(128);
        SecretKey key = seedGen.generateKey();
        assertEquals(16, key.getEncoded().length);
        Cipher2 c = Cipher2.getInstance("SEED/CBC/PKCS5Padding");
        // No IV is given to either init. Because the round trip succeeds, decryption must use the
        // same IV that encryption used.
        c.init(Cipher2.ENCRYPT_MODE, key);
        byte[] enc = c.doFinal("key check".getBytes("US-ASCII"));
        c.init(Cipher2.DECRYPT_MODE, key);
        assertEquals("key check", new String(c.doFinal(enc), "US-ASCII"));

        CryptoKeyPairGenerator rsa = CryptoKeyPairGenerator.create("RSA");
        try {
            // The RSA generator likewise throws IllegalArgumentException until initialize has been
            // called.
            rsa.generateKeyPair();
            fail("RSA pairs need an approved random first");
        } catch (IllegalArgumentException expected) {
        }
        rsa.initialize(1024);
        KeyPair pair = rsa.generateKeyPair();
        // The fresh RSA pair signs the ciphertext bytes and then verifies that signature.
        Signer s = Signer.getInstance("SHA1withRSAandMGF1");
        s.initSign(pair.getPrivate());
        s.update(enc);
        byte[] sig = s.sign();
        s.initVerify(pair.getPublic());
        s.update(enc);
        assertTrue(s.verify(sig));

        CryptoKeyPairGenerator kcdsa = CryptoKeyPairGenerator.create("KCDSA");
        kcdsa.initialize(1024);
        KeyPair kp = kcdsa.generateKeyPair();
        Signer ks = Signer.getInstance("HAS160withKCDSA");
        ks.initSign(kp.getPrivate());
        ks.update(enc);
        byte[] ksig = ks.sign();
        ks.initVerify(kp.getPublic());
        ks.update(enc);
        assertTrue(ks.verify(ksig));
        // Feeding one more byte gives a different input, so the same signature no longer verifies.
        ks.update(new byte[] {1});
        assertFalse(ks.verify(ksig));

        // the CMS code drives the KCDSA engine directly and writes its parameters as DER
        KcdsaSignature direct = new KcdsaSignature("kcdsa1WithSHA1");
        direct.initSign(kp.getPrivate());
        direct.update(enc);
        byte[] dsig = direct.sign();
        AlgorithmParameters dss = AlgorithmParameters.getInstance("DSA");
        // The engine's parameters encode as DER that the standard DSA AlgorithmParameters can
        // read, and q for the 1024-bit KCDSA key is 160 bits.
        dss.init(direct.params.encode());
        DSAParameterSpec spec = dss.getParameterSpec(DSAParameterSpec.class);
        assertEquals(160, spec.getQ().bitLength());
        direct.initVerify(kp.getPublic());
        direct.update(enc);
        assertTrue(direct.verify(dsig));
    }

    @Test
    public void approvedModeLimitsAlgorithmsAndErasesItsKeysOnLeaving() throws Exception {
        CryptoContext ctx = CryptoContext.getInstance();
        // In approved mode some algorithms are refused with CryptoAccessException while others
        // stay available.
        ctx.setApprovedMode(true);
        try {
            try {
                Cipher2.getInstance("AES/CBC/PKCS5Padding");
                fail("AES is not approved");
            } catch (CryptoAccessException expected) {
            }
            Cipher2.getInstance("ARIA/CBC/PKCS5Padding");
            CryptoDigest md5 = null;
            try {
                md5 = CryptoDigest.create("MD5");
                fail("MD5 is not approved");
            } catch (CryptoAccessException expected) {
            }
            // md5 is still null because create threw before the assignment happened.
            assertNull(md5);
            SecretKeyGenerator gen = SecretKeyGenerator.getInstance("ARIA");
            gen.initWithSize(256);
            SecretKey key = gen.generateKey();
            assertEquals(32, key.getEncoded().length);
            // Leaving approved mode erases the keys made during it, so this key's getEncoded now
            // returns null.
            ctx.setApprovedMode(false);
            assertNull(key.getEncoded());
        } finally {
            // Runs even when an assertion fails, so the context from getInstance is not left in
            // approved mode.
            ctx.setApprovedMode(false);
        }
        // After leaving approved mode, the status reads general mode.
        assertEquals(CryptoContext.GENERAL_MODE, ctx.getStatus());
    }
}
