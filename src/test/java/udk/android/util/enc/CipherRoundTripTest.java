/*
 * Round-trips text and streams through AESUtil, DESedeUtil and RSAUtil, and checks HexStringUtil's
 * hex conversion and MD5 digest.
 */
package udk.android.util.enc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;

public class CipherRoundTripTest {

	@Test
	public void aesTextAndStreamRoundTrips() throws Exception {
		// A fixed 32-byte key, all bytes set to 3, so the ciphertext length is the same on every
		// run.
		byte[] key = new byte[32];
		Arrays.fill(key, (byte) 3);
		AESUtil aes = new AESUtil();
		aes.setKey(key);
		String hex = aes.encryptToHexString("bookmark p.12");
		assertEquals(32, hex.length()); // 13 bytes pad to one 16-byte block
		assertEquals("bookmark p.12", aes.decryptFromHexString(hex));

		// a stream of exactly two buffers: the last full buffer is the final block
		byte[] plain = new byte[64];
		for (int i = 0; i < plain.length; i++) plain[i] = (byte) i;
		ByteArrayOutputStream enc = new ByteArrayOutputStream();
		// A 32-byte buffer over 64 plain bytes gives two full buffers, and the output is 80 bytes:
		// 64 plus one 16-byte padding block. Decryption reads the 80 bytes with a 16-byte buffer.
		AESUtil.encryptWrite(new ByteArrayInputStream(plain), enc, key, 32, plain.length);
		assertEquals(80, enc.size());
		ByteArrayOutputStream dec = new ByteArrayOutputStream();
		AESUtil.decryptWrite(new ByteArrayInputStream(enc.toByteArray()), dec, key, 16, enc.size());
		assertArrayEquals(plain, dec.toByteArray());
	}

	@Test
	public void desedeRoundTripEvenOnWholeBlocks() throws Exception {
		DESedeUtil des = new DESedeUtil();
		// The 32-byte SHA-256 digest of a fixed string is used as the key.
		des.setKey(MessageDigest.getInstance("SHA-256").digest("KEY_STRING".getBytes()));
		// 8 bytes still get a zero block added, which the trim of the decryption takes off
		String hex = des.encryptToHexString("8 bytes!");
		// The 8 bytes plus the added 8-byte block make 16 bytes, which is 32 hex characters.
		assertEquals(32, hex.length());
		assertEquals("8 bytes!", des.decryptFromHexString(hex));
	}

	@Test
	public void rsaRoundTripWithHexKeys() throws Exception {
		String[] keys = RSAUtil.generateRSAKeyPairHexString();
		RSAUtil rsa = new RSAUtil();
		// keys[0] encrypts and keys[1] decrypts.
		String sealed = rsa.encryptToHexStringByHexKey("session 7", keys[0]);
		assertNotEquals(sealed, rsa.encryptToHexStringByHexKey("session 7", keys[0])); // PKCS#1 padding is random
		assertEquals("session 7", rsa.decryptFromHexStringByHexKey(sealed, keys[1]));
	}

	@Test
	public void hexRulesAndDigests() throws Exception {
		// Output is uppercase hex, while lowercase hex input is accepted back.
		assertEquals("00FF10", HexStringUtil.BinaryToHexString(new byte[] { 0, -1, 16 }));
		assertArrayEquals(new byte[] { 0, -1, 16 }, HexStringUtil.HexStringToBinary("00ff10"));
		try {
			HexStringUtil.HexStringToBinary("ABC");
			fail("odd length");
		} catch (RuntimeException expected) {
		}
		// The MD5 digest is 16 bytes, printed as 32 uppercase hex characters.
		assertEquals("900150983CD24FB0D6963F7D28E17F72", HexStringUtil.hashWithMD5("abc", "UTF-8"));
	}
}
