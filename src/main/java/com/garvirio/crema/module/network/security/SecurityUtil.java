package com.garvirio.crema.module.network.security;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Triple DES (CBC, PKCS5 padding) for the values of the JSON the store server exchanges
 * (CremaJsonObject). Key and IV are set once with setTripleDesKeyAndIV; the cipher text travels as
 * Base64.
 */
public class SecurityUtil {

	private static byte[] _tripleDesKey;
	private static byte[] _tripleDesIV;

	/** key: 24 bytes, iv: 8 bytes. */
	public static void setTripleDesKeyAndIV(byte[] key, byte[] iv) {
		// The arrays are kept as given, so changing them later changes the key and IV used.
		_tripleDesKey = key;
		_tripleDesIV = iv;
	}

	/** Base64 of the encrypted text in the given charset; null when it can't be encrypted. */
	public static String encryptTripleDesCBC(String src, String charset) {
		try {
			byte[] encrypted = tripleDes(Cipher.ENCRYPT_MODE).doFinal(src.getBytes(charset));
			return new String(Base64.encode(encrypted));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The text of Base64 cipher text; null when it can't be decrypted. */
	public static String decryptTripleDesCBC(String src, String charset) {
		try {
			byte[] decrypted = tripleDes(Cipher.DECRYPT_MODE).doFinal(Base64.decode(src.toCharArray()));
			// charset must be the one the text was encrypted with, or the text comes back garbled.
			return new String(decrypted, charset);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Cipher tripleDes(int mode) throws Exception {
		// A new key and cipher are built on every call, so calls never share Cipher state. Before
		// setTripleDesKeyAndIV runs, the null key throws here, and the public methods then return
		// null.
		SecretKey key = SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(_tripleDesKey));
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(mode, key, new IvParameterSpec(_tripleDesIV));
		return cipher;
	}
}
