/*
 * Runs the SEED and ARIA known-answer classes through TestRunner and checks that BlockCipher and
 * Cipher2 give the same SEED/CBC output. It then drives Cipher2 into each error it raises. Cipher2
 * must be initialised with a mode and key, plus an IV for CBC here, before doFinal. After each
 * doFinal the cipher is ready to run again with the same settings.
 */
package dorlato.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import dorlato.cipher.aria.test.AriaCipherTest;
import dorlato.cipher.aria.test.SeedTest;
import dorlato.crypto.test.TestRunner;
import dorlato.crypto2.BlockCipher;
import dorlato.util.HexUtil;
import dorlato.xcrypto.Cipher2;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * SEED and ARIA through Cipher2 on the vectors of the tree's own SeedTest and AriaCipherTest,
 * and the cipher's error paths.
 */
public class CipherVectorsTest {

    @Test
    public void seedAndAriaVectorsOfTheTreePass() throws Exception {
        TestRunner runner = new TestRunner();
        runner.addTest(new SeedTest());
        runner.addTest(new AriaCipherTest());
        // The assertion expects run to return 2, one for each test added.
        assertEquals(2, runner.run());
    }

    @Test
    public void blockCipherDoFinalCiphersAPartialLastBlock() throws Exception {
        byte[] key = HexUtil.fromString("00CF3BA3E3CC6CC2887CA4115725F521");
        // The 31 ASCII bytes leave a partial last block. PKCS5 padding adds one byte of value 1 to
        // make 32, and both APIs must produce the same ciphertext.
        byte[] plain = "thirty-one bytes of plain text!".getBytes("US-ASCII");
        Cipher2 c = Cipher2.getInstance("SEED/CBC/PKCS5Padding");
        c.init(Cipher2.ENCRYPT_MODE, new SecretKeySpec(key, "SEED"), new IvParameterSpec(new byte[16]));
        BlockCipher bc = BlockCipher.getInstance("SEED/CBC/PKCS5Padding");
        bc.init(BlockCipher.MODE_ENCRYPT, key, new byte[16]);
        assertArrayEquals(c.doFinal(plain), bc.doFinal(plain));
    }

    @Test
    public void cipherRejectsMisuse() throws Exception {
        Cipher2 c = Cipher2.getInstance("SEED/CBC/PKCS5Padding");
        try {
            // Calling doFinal on a cipher that was never initialised throws
            // IllegalArgumentException.
            c.doFinal(new byte[16]);
            fail("doFinal before init");
        } catch (IllegalArgumentException expected) {
        }
        SecretKeySpec key = new SecretKeySpec(HexUtil.fromString("00CF3BA3E3CC6CC2887CA4115725F521"), "SEED");
        IvParameterSpec iv = new IvParameterSpec(new byte[16]);
        c.init(Cipher2.ENCRYPT_MODE, key, iv);
        byte[] enc = c.doFinal("thirty-one bytes of plain text!".getBytes("US-ASCII"));
        assertEquals(32, enc.length);
        // after doFinal the cipher starts over with the same key and IV
        assertArrayEquals(enc, c.doFinal("thirty-one bytes of plain text!".getBytes("US-ASCII")));

        // Decrypting with a key other than the one used to encrypt is expected to fail the padding
        // check with BadPaddingException.
        c.init(Cipher2.DECRYPT_MODE, new SecretKeySpec(new byte[16], "SEED"), iv);
        try {
            c.doFinal(enc);
            fail("wrong key must break the padding");
        } catch (BadPaddingException expected) {
        }
        Cipher2 noPad = Cipher2.getInstance("ARIA/ECB/NoPadding");
        noPad.init(Cipher2.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "ARIA"));
        try {
            // With ECB and NoPadding, 15 bytes is not a whole 16-byte block, so doFinal raises
            // IllegalBlockSizeException.
            noPad.doFinal(new byte[15]);
            fail("partial block without padding");
        } catch (IllegalBlockSizeException expected) {
        }
        try {
            // A transformation needs algorithm, mode and padding; a string with only one slash is
            // rejected as soon as the instance is requested.
            Cipher2.getInstance("SEED/CBC");
            fail("transformation with one slash");
        } catch (IllegalArgumentException expected) {
        }
    }
}
