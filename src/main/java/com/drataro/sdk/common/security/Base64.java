package com.drataro.sdk.common.security;

/**
 * Base64 인코딩/디코딩 (표준 알파벳, 줄바꿈 없음)
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	/**
	 * 공백과 줄바꿈은 무시한다.
	 */
	public static byte[] decode(String s) {
		// The MIME decoder skips every character outside the Base64 alphabet, not only spaces and
		// line breaks.
		return java.util.Base64.getMimeDecoder().decode(s);
	}
}
