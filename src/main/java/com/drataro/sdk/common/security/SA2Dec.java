package com.drataro.sdk.common.security;

import com.drataro.sdk.common.compress.CZip;

/**
 * SA2Enc 로 암호화된 문자열 복호화 클래스 (Base64 디코딩 후 Seed 복호화, 압축 해제)
 */
public class SA2Dec {
	/**
	 * SA2Enc 와 같은 기본 키: 짧은 키를 16바이트로 채운다.
	 */
	private static String _USER_KEY = "YOUR_USER_KEY";

	public static String decrypt(String sVal, String loginId) {
		return decrypt(sVal, loginId, "UTF-8");
	}

	/**
	 * 복호화하지 못하면 null
	 */
	public static String decrypt(String sVal, String loginId, String charset) {
		if (sVal == null || loginId == null || charset == null) return null;
		String userKey = null;

		// Example: a 3-byte loginId takes the first 13 characters of _USER_KEY to reach 16. Byte
		// lengths use the platform default charset.
		if (loginId.getBytes().length < 16) {
			userKey = loginId + _USER_KEY.substring(0, 16 - loginId.getBytes().length);
		}
		else {
			userKey = loginId;
		}

		try {
			// Bad Base64, a wrong key or data that is not GZIP all end in null.
			byte[] _arrV = Base64.decode(sVal);
			byte[] _arrResult = Seed.seedDecrypt(_arrV, userKey.getBytes());
			return CZip.unzipStringFromBytes(_arrResult, charset);
		}
		catch (Exception e) {
			return null;
		}
	}
}
