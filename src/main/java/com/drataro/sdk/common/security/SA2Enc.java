package com.drataro.sdk.common.security;

import com.drataro.sdk.common.compress.CZip;

/**
 * Seed 기반 문자열 암호화 클래스
 */
public class SA2Enc {
	/**
	 * 짧은 키를 16바이트로 채우는 데 쓰는 기본 키
	 */
	private static String _USER_KEY = "YOUR_USER_KEY";

	/**
	 * 개인키 생성<br/>
	 * 20091022*(System Current Millis 하위 자리)+고정값
	 *
	 * @param loginId
	 * @return String
	 */
	public static String generateKey(String loginId) {
		// Digits of the current time from index 8 onward, times a constant, plus a fixed digit
		// suffix, so the key varies between calls.
		String freeKey = "" + (20091022 * Integer.parseInt((System.currentTimeMillis() + "").substring(8))) + "59483286493";

		String sendKey = null;
		// A null id uses the first 16 chars of freeKey. An id over 16 chars is cut to 16. A
		// shorter id is padded from freeKey, so a 10-char id takes 6 digits.
		if (loginId == null) {
			sendKey = freeKey.substring(0, 16);
		}
		else if (loginId.length() > 16) {
			sendKey = loginId.substring(0, 16);
		}
		else {
			sendKey = loginId + freeKey.substring(0, 16 - loginId.length());
		}

		return sendKey;
	}

	/**
	 * 문자열을 UTF-8 로 압축 후 Seed 암호화하여 Base64 로 인코딩
	 *
	 * @param sVal
	 * @param loginId
	 * @return
	 */
	public static String encode(String sVal, String loginId) {
		return encode(sVal, loginId, "UTF-8");
	}

	/**
	 * 문자열을 지정한 Charset 으로 압축 후 Seed 암호화하여 Base64 로 인코딩
	 *
	 * @param sVal
	 * @param loginId
	 * @param charset UTF-8, EUC-KR, ASCII
	 * @return String
	 */
	public static String encode(String sVal, String loginId, String charset) {
		if (sVal == null||loginId == null||charset == null) return null;
		String userKey = null;

		String rsVal = null;

		// Length is counted in bytes of the default charset. Ids of 16 bytes or more are used
		// whole, not truncated.
		if (loginId.getBytes().length < 16) {
			userKey = loginId + _USER_KEY.substring(0, 16 - loginId.getBytes().length);
		}
		else {
			userKey = loginId;
		}

		// The order is compress, encrypt, then Base64. Any exception prints a trace and null is
		// returned.
		try {
			byte[] frombyte = null;

			byte[] _arrV = CZip.zipStringToBytes(sVal, charset);

			byte[] _arrResult = null;

			if (userKey == null) {
				_arrResult = Seed.seedEncrypt(_arrV);
			}
			else {
				_arrResult = Seed.seedEncrypt(_arrV, userKey.getBytes());
			}

			frombyte = _arrResult;

			rsVal = Base64.encodeBytes(frombyte);

		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return rsVal;
	}

}
