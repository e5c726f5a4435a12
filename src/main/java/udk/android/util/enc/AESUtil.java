/*
 * Encrypts and decrypts with AES in ECB mode and PKCS5 padding. It works on in-memory byte arrays
 * with a key held by the instance, or on whole streams with a key passed to the static methods.
 * Instance methods build a new SecretKeySpec and Cipher from m_baKey on every call, so setKey must
 * run before encrypt or decrypt. Text travels as uppercase hex: encryptToHexString encrypts a
 * string's default-charset bytes and hex-encodes them, and decryptFromHexString reverses that and
 * trims the result. The stream methods read chunks of bufferSize into one Cipher and write every
 * output block to the destination, which they flush but never close.
 */
package udk.android.util.enc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import udk.android.code.KeepName;
import udk.android.util.CloseUtil;

/**
 * 
 * AES MODE는 현재 ECB 지원
 *
 */
@KeepName
public class AESUtil extends CipherUtil {
	
	/**
	 * Key used by the instance methods; null until setKey runs. Its length (16, 24 or 32 bytes)
	 * selects the AES key size.
	 */
	private byte[] m_baKey;

	/**
	 * Encrypts a fixed input path into a file beside it, using a 32-byte key and a 1024-byte
	 * buffer; both streams go to CloseUtil.close in finally, even if encryption throws.
	 */
	public static void main(String args[]) throws Exception {
		FileOutputStream fileOutputStream= null;
		FileInputStream fileInputStream = null;
		
		try {
			byte[] baKey		= new byte[32];
			for (int i = 0; i < baKey.length; i++) {
				baKey[i]	= (byte)3;
			}
			
			String INPUT_FILE		= "d:/empty.pdf";
			String ENCRYPTED_FILE	= "d:/empty.pdf.enc";
			
			fileInputStream = new FileInputStream(new File(INPUT_FILE));
			fileOutputStream= new FileOutputStream(new File(ENCRYPTED_FILE));
			
			AESUtil.encryptWrite(fileInputStream, fileOutputStream, baKey, 1024);
			
		} finally {
			CloseUtil.close(fileInputStream, fileOutputStream);
		}
	}

	public String BinaryToHexString(byte[] baIn) throws Exception {
		StringBuffer sbOut = new StringBuffer();

		for (int i = 0; i < baIn.length; i++) {
			// Masking with 0xff turns a signed byte such as -1 into 255, so it prints as FF and
			// not as a negative value.
			int iElem = ((int) baIn[i]) & 0xff;
			// Pads values below 16 so every byte takes exactly two characters, e.g. 10 becomes 0A.
			if (iElem < 16) {
				sbOut.append("0");
			}
			sbOut.append(Integer.toHexString(iElem).toUpperCase());
		}

		return sbOut.toString();
	}

	public byte[] HexStringToBinary(String strIn) throws Exception {
		// Each byte needs two hex digits, so an odd length such as 5 is rejected before any
		// parsing.
		if (strIn.length() % 2 > 0) {
			throw new RuntimeException("대상문자열 길이가 올바르지 않습니다");
		}
		int iLen = strIn.length() / 2;
		int iIdx = 0;
		byte[] baOut = new byte[iLen];
		while (iIdx < iLen) {
			String strHex = strIn.substring(iIdx * 2, iIdx * 2 + 2);
			// Values above 127, e.g. FF = 255, wrap to negative bytes through the cast, undoing
			// the masking in BinaryToHexString.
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

		// doFinal removes the PKCS5 padding and throws if the padding does not check out.
		SecretKey secureKey = new SecretKeySpec(m_baKey, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, secureKey);

		return cipher.doFinal(baBuffer);

	}

	@KeepName
	public String decryptFromHexString(String strBuffer) throws Exception {
		// trim also strips any leading or trailing whitespace that was part of the plaintext.
		return new String(decrypt(HexStringToBinary(strBuffer))).trim();
	}

	public byte[] encrypt(String strBuffer) throws Exception {
		return encrypt(strBuffer.getBytes());
	}

	public byte[] encrypt(byte[] baBuffer) throws Exception {

		SecretKey secureKey = new SecretKeySpec(m_baKey, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secureKey);

		// PKCS5 always adds 1 to 16 bytes, so 5 input bytes give 16 and 16 input bytes give 32.
		return cipher.doFinal(baBuffer);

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
		// Copies the caller's array, so later changes to it leave the key alone; getKey returns
		// the internal array itself.
		m_baKey = new byte[baKey.length];
		System.arraycopy(baKey, 0, m_baKey, 0, baKey.length);
	}

	public static void decryptWrite(FileInputStream fileInputStream, OutputStream os, byte[] baKey,
			int bufferSize) throws Exception {
		SecretKey secureKey = new SecretKeySpec(baKey, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, secureKey);

		byte[] baBuffer = new byte[bufferSize];
		int size = -1;
		// The loop ends when read returns -1; the read after which available() reports zero is
		// treated as the last and goes to doFinal.
		while ((size = fileInputStream.read(baBuffer)) >= 0) {
			byte[] baOut = null;
			if (fileInputStream.available() <= 0) {
				byte[] baRead = new byte[size];
				System.arraycopy(baBuffer, 0, baRead, 0, size);
				baOut = cipher.doFinal(baRead);
			} else {
				baOut = cipher.update(baBuffer);
			}
			os.write(baOut, 0, baOut.length);
		}
		os.flush();
	}

	public static void decryptWrite(InputStream inputStream, OutputStream os, byte[] baKey,
			int bufferSize, long totalSize) throws Exception {
		SecretKey secureKey = new SecretKeySpec(baKey, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, secureKey);

		byte[] baBuffer = new byte[bufferSize];
		int size = -1;
		// Passes exactly size bytes to update, which may return null while no full block is ready.
		// A single doFinal after end of stream handles the last block; totalSize is not read.
		while ((size = inputStream.read(baBuffer)) >= 0) {
			byte[] baOut = cipher.update(baBuffer, 0, size);
			if (baOut != null) {
				os.write(baOut, 0, baOut.length);
			}
		}
		byte[] baFinal = cipher.doFinal();
		os.write(baFinal, 0, baFinal.length);
		os.flush();
	}

	public static void encryptWrite(FileInputStream fileInputStream, OutputStream os, byte[] baKey,
			int bufferSize) throws Exception {
		SecretKey secureKey = new SecretKeySpec(baKey, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secureKey);

		byte[] baBuffer = new byte[bufferSize];
		int size = -1;
		while ((size = fileInputStream.read(baBuffer)) >= 0) {
			byte[] baOut = null;
			// Example: 1500 bytes with bufferSize 1024 go to update for the first 1024 bytes and
			// to doFinal for the remaining 476, giving 1504 bytes of output in total.
			if (fileInputStream.available() <= 0) {
				byte[] baRead = new byte[size];
				System.arraycopy(baBuffer, 0, baRead, 0, size);
				baOut = cipher.doFinal(baRead);
			} else {
				baOut = cipher.update(baBuffer);
			}
			os.write(baOut, 0, baOut.length);
		}
		os.flush();
	}

	public static void encryptWrite(InputStream inputStream, OutputStream os, byte[] baKey,
			int bufferSize, long totalSize) throws Exception {
		SecretKey secureKey = new SecretKeySpec(baKey, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secureKey);

		byte[] baBuffer = new byte[bufferSize];
		int size = -1;
		while ((size = inputStream.read(baBuffer)) >= 0) {
			byte[] baOut = cipher.update(baBuffer, 0, size);
			if (baOut != null) {
				os.write(baOut, 0, baOut.length);
			}
		}
		byte[] baFinal = cipher.doFinal();
		os.write(baFinal, 0, baFinal.length);
		os.flush();
	}
}
