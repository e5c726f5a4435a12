/*
 * Small string helpers: null-or-empty checks on single values and arrays, exact membership in an
 * array, and hex formatting.
 */
package com.drataro.sdk.common.util;

public class StringUtil {
	/**
	 * True if any element is null or empty; an empty array gives false.
	 */
	public static boolean isEmptyArr(String[] arrStr) {
		boolean resultFlag = false;
		for (String str : arrStr) {
			if (isEmpty(str)) {
				resultFlag = true;
				break;
			}
		}
		return resultFlag;
	}

	public static boolean isEmpty(String _val) {
		return _val == null || "".equals(_val);
	}

	public static boolean isContain(String str, String[] arr) {
		boolean isContain = false;
		
		for (String item : arr) {
			if(item.equals(str)){
				isContain = true;
				break;
			}
		}
		
		return isContain;
	}

	/**
	 * Pads 0 to 15 to two digits, so 10 gives "0a" and 255 gives "ff"; negative values give eight
	 * hex digits.
	 */
	public static String intToHex(int i) {
		if (i < 0 || i >= 16) {
			return Integer.toHexString(i);
		} else {
			return "0" + Integer.toHexString(i);
		}
	}
}
