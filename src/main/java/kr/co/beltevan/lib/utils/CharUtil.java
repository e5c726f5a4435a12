/*
 * Tests and splits Hangul characters with fixed code-point arithmetic.
 */
package kr.co.beltevan.lib.utils;

public class CharUtil {
	final static String koreanInitCharString[] = { "ㄱ", "ㄲ", "ㄴ", "ㄷ", "ㄸ", "ㄹ", "ㅁ", "ㅂ", "ㅃ", "ㅅ", "ㅆ", "ㅇ", "ㅈ",
			"ㅉ", "ㅊ", "ㅋ", "ㅌ", "ㅍ", "ㅎ" };
	/**
	 * Code points of the consonants in koreanInitCharString, in the same order.
	 */
	final static int koreanInitCharInt[] = { 12593, 12594, 12596, 12599, 12600, 12601, 12609, 12610, 12611, 12613, 12614,
			12615, 12616, 12617, 12618, 12619, 12620, 12621, 12622 };

	public static boolean isKoreanInitChar(char c) {
		return (c >= 12593 && c <= 12622); // [ㄱ-ㅎ]
	}

	public static boolean isKoreanChar(char c) {
		return (c >= 44032 && c <= 55203); // [가-힣]
	}

	public static int[] getKoreanUnicodeArray(char c) {
		int[] unicodeArray = null;
		if (!isKoreanChar(c)) {
			// non-Korean chars keep their code in the first slot
			unicodeArray = new int[3];
			unicodeArray[0] = c;
		} else {
			// split a Hangul syllable into initial, medial and final jamo codes
			unicodeArray = new int[3];
			// Syllables are numbered from 44032 as (initial*21 + medial)*28 + final. For '한'
			// (54620) the offset 10588 gives final 4, medial 0 and initial 18, so the array is
			// {4370, 4449, 4523}. A syllable with no final consonant gets 4519 in slot 2.
			char chosung = (char) ((c - 44032));
			unicodeArray[0] = (char) (chosung - (chosung % 28)) / 28 / 21 + 4352;
			unicodeArray[1] = (char) (chosung - (chosung % 28)) / 28 % 21 + 4449;
			unicodeArray[2] = chosung % 28 + 4519;
		}
		return unicodeArray;
	}

	public static String getKoreanInitChar(String str) {
		String result = null;
		if (str == null || str.trim().equals("")) {
			result = "";
		} else {
			char c = str.toLowerCase().charAt(0);
			if (isKoreanChar(c)) {
				int unicode = (c - 44032);
				// Each initial consonant covers 21*28 = 588 syllables, so '한' gives 10588/588 =
				// 18, the last entry "ㅎ".
				int choindex = unicode / (21 * 28);
				result = koreanInitCharString[choindex] + "";
			} else {
				result = str.substring(0, 1);
			}
		}
		return result;
	}
}
