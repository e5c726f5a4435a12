package com.garvirio.crema.module.network.security;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash keys for file names (SharedPath): the same text always gives the same key.
 */
public class GenerateHashKey {

	/** SHA-256 of the UTF-8 text as 64 lower-case hex digits. */
	public static String SHA256(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				// b & 0xff turns the signed byte into 0..255, so byte -1 prints "ff" and not
				// "ffffffff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-256 and UTF-8, so neither exception is
			// expected. Each is rethrown unchecked.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
