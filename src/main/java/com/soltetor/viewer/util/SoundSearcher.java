package com.soltetor.viewer.util;

/**
 * Initial-sound (choseong) search for Korean names: a search letter that is a bare initial
 * consonant (ㄱ, ㄴ, ...) matches any syllable that starts with it; other letters must match the
 * same letter. The search may match anywhere in the value.
 */
public class SoundSearcher {

	private static final char HANGUL_BEGIN_UNICODE = 0xAC00; // 가
	private static final char HANGUL_LAST_UNICODE = 0xD7A3; // 힣
	/**
	 * 21 vowels times 28 finals: 588 syllables share each initial consonant.
	 */
	private static final char HANGUL_BASE_UNIT = 21 * 28; // syllables per initial consonant
	private static final char[] INITIAL_SOUND = { 'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ',
			'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ' };

	private static boolean isInitialSound(char c) {
		for (char i : INITIAL_SOUND) {
			if (i == c) {
				return true;
			}
		}
		return false;
	}

	private static boolean isHangul(char c) {
		return c >= HANGUL_BEGIN_UNICODE && c <= HANGUL_LAST_UNICODE;
	}

	private static char getInitialSound(char c) {
		// For '나' (0xB098): (0xB098 - 0xAC00) / 588 = 1176 / 588 = 2, giving 'ㄴ'.
		return INITIAL_SOUND[(c - HANGUL_BEGIN_UNICODE) / HANGUL_BASE_UNIT];
	}

	public static boolean matchString(String value, String search) {
		if (value == null || search == null) {
			return false;
		}
		// Last start position; a search longer than the value cannot match. An empty search
		// matches any value.
		int seof = value.length() - search.length();
		int slen = search.length();
		if (seof < 0) {
			return false;
		}
		for (int i = 0; i <= seof; i++) {
			int t = 0;
			while (t < slen) {
				char s = search.charAt(t);
				char v = value.charAt(i + t);
				// An initial consonant against a non-syllable character falls to plain comparison
				// below.
				if (isInitialSound(s) && isHangul(v)) {
					if (getInitialSound(v) != s) {
						break;
					}
				} else if (Character.toLowerCase(v) != Character.toLowerCase(s)) {
					break;
				}
				t++;
			}
			if (t == slen) {
				return true;
			}
		}
		return false;
	}
}
