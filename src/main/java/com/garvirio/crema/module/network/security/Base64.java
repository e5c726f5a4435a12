package com.garvirio.crema.module.network.security;

/**
 * Base64 text of bytes (RFC 4648 alphabet, padded, no line breaks) and back.
 */
public class Base64 {

	public static char[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data).toCharArray();
	}

	/** Line breaks and other whitespace in the text are skipped. */
	public static byte[] decode(char[] data) {
		// The MIME decoder skips characters outside the Base64 alphabet, such as line breaks.
		return java.util.Base64.getMimeDecoder().decode(new String(data));
	}
}
