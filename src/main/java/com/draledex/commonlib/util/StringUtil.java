package com.draledex.commonlib.util;

/**
 * 문자열 유틸
 */
public class StringUtil {

	/**
	 * source 안의 from 을 모두 to 로 바꾼다. source 가 null 이면 null.
	 */
	public static String ReplaceString(String source, String from, String to) {
		// An empty from returns source as is; String.replace would otherwise insert to between
		// every character. A null to removes every from.
		if (source == null || from == null || from.length() == 0) {
			return source;
		}
		return source.replace(from, to == null ? "" : to);
	}

	/**
	 * start 부터 length 글자. 문자열 끝을 넘으면 끝까지.
	 */
	public static String substring(String source, int start, int length) {
		// start and length must not be negative, or String.substring throws.
		if (source == null || start >= source.length()) {
			return "";
		}
		return source.substring(start, Math.min(source.length(), start + length));
	}

	/**
	 * 정수로 읽지 못하면 0
	 */
	public static int toInt(String value) {
		try {
			// null, or text that is not a whole number such as "1.5", gives 0. Surrounding spaces
			// are allowed.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * C 의 printf 처럼 "%w.pd" 의 정밀도 p 를 0 채움 자릿수로 쓴다: format("%2.2d", 5) 는 "05".
	 */
	public static String format(String format, int value) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("%(\\d*)\\.(\\d+)d").matcher(format);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String width = m.group(1);
			int precision = Integer.parseInt(m.group(2));
			// Example: format("%5.3d", -7) pads 7 to "007", adds the sign, then pads to width 5,
			// giving " -007". Every match takes the same value, and "%d" without a precision is
			// left as is.
			String digits = padl(String.valueOf(Math.abs(value)), precision, '0');
			if (value < 0) {
				digits = "-" + digits;
			}
			if (width.length() > 0) {
				digits = padl(digits, Integer.parseInt(width), ' ');
			}
			// quoteReplacement keeps appendReplacement from reading '$' or '\' as group
			// references.
			m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(digits));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 숫자만 남긴다. null 이면 null.
	 */
	public static String digitOnly(String source) {
		if (source == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < source.length(); i++) {
			char c = source.charAt(i);
			if (c >= '0' && c <= '9') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 왼쪽을 padding 으로 채워 length 글자로 만든다. 이미 길면 그대로.
	 */
	public static String padl(String source, int length, char padding) {
		if (source == null) {
			source = "";
		}
		StringBuilder sb = new StringBuilder();
		// Never truncates: padl("12345", 3, '0') returns "12345".
		for (int i = source.length(); i < length; i++) {
			sb.append(padding);
		}
		return sb.append(source).toString();
	}
}
