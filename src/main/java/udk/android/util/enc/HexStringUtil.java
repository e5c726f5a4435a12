/*
 * Static hex conversion, plus MD5 and SHA-1 digests returned as uppercase hex of a string's bytes
 * in the named charset. BinaryToHexString writes two digits per byte and HexStringToBinary rejects
 * odd lengths before parsing pairs, so encoding then decoding gives back the original bytes.
 */
package udk.android.util.enc;

import java.security.MessageDigest;

import udk.android.code.KeepName;

@KeepName
public class HexStringUtil {

	public static String BinaryToHexString(byte[] baIn) throws Exception {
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

	public static byte[] HexStringToBinary(String strIn) throws Exception {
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
	
	@KeepName
	public static String hashWithMD5(final String strBuffer, final String strCharset) throws Exception {
		// MD5 yields 16 bytes, so the result is always 32 hex characters; an unknown charset name
		// throws.
		return BinaryToHexString(MessageDigest.getInstance("MD5").digest(strBuffer.getBytes(strCharset)));
	}

	@KeepName
	public static String hashWithSHA1(final String strBuffer, final String strCharset) throws Exception {
		// SHA-1 yields 20 bytes, so the result is always 40 hex characters.
		return BinaryToHexString(MessageDigest.getInstance("SHA-1").digest(strBuffer.getBytes(strCharset)));
	}
}
