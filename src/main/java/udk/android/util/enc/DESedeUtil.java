/*
 * Encrypts and decrypts with Triple DES in ECB mode with no cipher padding, using a key stored per
 * instance and hex strings for text. encrypt zero-fills the input up to a multiple of 8 bytes
 * before the cipher runs, and decryptFromHexString trims the output, which removes those trailing
 * zero bytes again. DESedeKeySpec reads the first 24 bytes of m_baKey, so setKey needs at least 24
 * bytes; main takes 32 from a SHA-256 digest.
 */
package udk.android.util.enc;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import udk.android.code.KeepName;

@KeepName
public class DESedeUtil extends CipherUtil {
	
	/**
	 * Null until setKey; read anew by every encrypt and decrypt call.
	 */
	private byte[] m_baKey;

	public static byte[] getPaddedData(byte[] baIn, int iBlockSize) throws Exception {
		// Rounds up to the next multiple of iBlockSize: 13 bytes with block 8 become 16, while an
		// exact 16 stays 16.
		int iQ = (baIn.length + iBlockSize - 1) / iBlockSize * iBlockSize;
		byte[] baOut = new byte[iQ];
		for (int i = 0; i < baOut.length; i++) {
			baOut[i] = 0;
		}
		System.arraycopy(baIn, 0, baOut, 0, baIn.length);
		return baOut;
	}

	public static void main(String args[]) throws Exception {
		String strKey = "KEY_STRING";
		
		// SHA-256 yields 32 bytes, of which the key spec uses the first 24.
		MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
		byte[] baKey = messageDigest.digest(strKey.getBytes());

		DESedeUtil des = new DESedeUtil();
		des.setKey(baKey);

		System.out.println(des.encryptToHexString("Encrypt me!!!"));
	}

	public String BinaryToHexString(byte[] baIn) throws Exception {
		StringBuffer sbOut = new StringBuffer();

		for (int i = 0; i < baIn.length; i++) {
			int iElem = ((int) baIn[i]) & 0xff;
			if (iElem < 16) {
				sbOut.append("0");
			}
			sbOut.append(Integer.toHexString(iElem).toUpperCase());
		}

		return sbOut.toString();
	}

	public byte[] HexStringToBinary(String strIn) throws Exception {
		if (strIn.length() % 2 > 0) {
			throw new RuntimeException("WRONG LENGTH");
		}
		int iLen = strIn.length() / 2;
		int iIdx = 0;
		byte[] baOut = new byte[iLen];
		while (iIdx < iLen) {
			String strHex = strIn.substring(iIdx * 2, iIdx * 2 + 2);
			byte bParse = (byte) Integer.parseInt(strHex, 16);
			baOut[iIdx] = bParse;
			iIdx++;
		}
		return baOut;
	}

	public byte[] decrypt(String strBuffer) throws Exception {
		return decrypt(strBuffer.getBytes());
	}

	public byte[] decrypt(byte[] baBuffer) throws Exception {

		DESedeKeySpec secureKeySpec = new DESedeKeySpec(m_baKey);
		SecretKey secureKey = SecretKeyFactory.getInstance("DESEDE")
				.generateSecret(secureKeySpec);
		// With NoPadding, doFinal throws unless the input length is a multiple of 8, so the
		// ciphertext must come from encrypt or be padded the same way.
		Cipher cipher = Cipher.getInstance("DESEDE/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, secureKey);
		return cipher.doFinal(baBuffer);

	}

	@KeepName
	public String decryptFromHexString(String strBuffer) throws Exception {
		// trim removes the zero fill from encrypt, and with it any trailing whitespace or zero
		// bytes that were part of the plaintext.
		return new String(decrypt(HexStringToBinary(strBuffer))).trim();
	}

	public byte[] encrypt(String strBuffer) throws Exception {
		return encrypt(strBuffer.getBytes());
	}

	public byte[] encrypt(byte[] baBuffer) throws Exception {
		// Always adds at least one zero byte: 13 bytes give (13+8)/8*8 = 16, and 16 bytes give 24,
		// a whole extra block.
		int iQ = (baBuffer.length + 8) / 8 * 8;
		byte[] baOut = new byte[iQ];
		for (int i = 0; i < baOut.length; i++) {
			baOut[i] = 0;
		}
		System.arraycopy(baBuffer, 0, baOut, 0, baBuffer.length);

		DESedeKeySpec secureKeySpec = new DESedeKeySpec(m_baKey);
		SecretKey secureKey = SecretKeyFactory.getInstance("DESEDE")
				.generateSecret(secureKeySpec);
		Cipher cipher = Cipher.getInstance("DESEDE/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, secureKey);
		return cipher.doFinal(baOut);

	}

	@KeepName
	public String encryptToHexString(String strBuffer) throws Exception {
		return BinaryToHexString(encrypt(strBuffer.getBytes()));
	}

	public byte[] getKey() {
		return m_baKey;
	}

	@KeepName
	public void setKey(byte[] baKey) throws Exception {
		// Copies the caller's array; getKey returns this copy itself, not a new one.
		m_baKey = new byte[baKey.length];
		System.arraycopy(baKey, 0, m_baKey, 0, baKey.length);
	}

}
