/*
 * Encrypts and decrypts byte arrays with AES/CBC/PKCS5Padding, so decrypt reverses encrypt. Each
 * call builds a fresh cipher whose key and IV are both the 16-byte MD5 digest of one fixed string.
 */
package com.lanbevia.runaengine.common;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BDBResCryptor {
	public static byte[] decrypt(byte[] data){
		Cipher decryptCipher = null;
		try {
			decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			MessageDigest md = MessageDigest.getInstance("MD5");
			// MessageDigest resets after each digest call, so key and IV are equal; a 16-byte key
			// selects AES-128.
			decryptCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md.digest("BUILDBOOKERIC".getBytes("UTF8")), "AES"),
					new IvParameterSpec(md.digest("BUILDBOOKERIC".getBytes("UTF8"))));
			// Input whose length is not a multiple of 16, or with malformed padding, fails here.
			return decryptCipher.doFinal(data);
		} catch (Exception e) {
			// failures are passed on to the caller unchanged, without being declared
			throw BDBResCryptor.<RuntimeException>sneakyThrow(e);
		}
	}
	
	public static byte[] encrypt(byte[] input) throws UnsupportedEncodingException,
														InvalidAlgorithmParameterException,
														InvalidKeyException,
														NoSuchAlgorithmException,
														BadPaddingException,
														IllegalBlockSizeException,
														NoSuchPaddingException{
		Cipher encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		MessageDigest md = MessageDigest.getInstance("MD5");
		encryptCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md.digest("BUILDBOOKERIC".getBytes("UTF8")), "AES"),
				new IvParameterSpec(md.digest("BUILDBOOKERIC".getBytes("UTF8"))));
		return encryptCipher.doFinal(input);
	}

	/**
	 * The cast to T is unchecked, so a checked exception escapes without a throws clause; the
	 * return type only lets callers write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
