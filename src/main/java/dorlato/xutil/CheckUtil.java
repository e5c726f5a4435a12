/*
 * Expands ${name} placeholders from a Properties set, and multiplies the numbers of a product such
 * as "120 * 60".
 */
package dorlato.xutil;

import java.util.Properties;
import java.util.StringTokenizer;

public class CheckUtil {

	public static String TAG_BEGIN = "${";
	public static String TAG_END = "}";
	
	/**
	* replaces each ${name} in text with the value of the named system property
	*/
	public static String applyProperty(String text) {
		return applyProperty(text, System.getProperties());
	}
	public static String applyProperty(String text, Properties properties) {
		int current = 0;
		int start = 0;
		while ((start=text.indexOf(TAG_BEGIN, current)) >= 0) {
			current = start + TAG_BEGIN.length();
			int end = text.indexOf(TAG_END, current);
			if (end < 0) {
				throw new IllegalArgumentException("illegal mismatched format ${name} : "+text);
			}
			String key = text.substring(current, end);
			String value = properties.getProperty(key);
			if (value == null) value = TAG_BEGIN + key + TAG_END;
			current = end + TAG_END.length();
			// Rebuilds the text, then moves current to just past the inserted value, so an
			// inserted value is never scanned again. An unknown name is put back as is. Example:
			// "a${x}b" with x=12 gives the text "a12b", and current becomes 5-2=3, which points at
			// "b".
			text = text.substring(0, start) + value + text.substring(current);
			current += (value.length() - (key.length() + TAG_BEGIN.length() + TAG_END.length()));
		}
		return text;
	}


	/**
	* calculate multiplicative value of each value described in text as ("120 * 60")
	*/
	public static long calculateTime(String text) {
		// Both '*' and space act as delimiters, so "120 * 60" gives 7200 and empty text gives 1.
		// Overflow wraps without an error.
		StringTokenizer tokenizer = new StringTokenizer(text, "* ");
		long r = 1L;
		while (tokenizer.hasMoreTokens()) {
			r *= Long.parseLong(tokenizer.nextToken());
		}
		return r;
	}
	
}
