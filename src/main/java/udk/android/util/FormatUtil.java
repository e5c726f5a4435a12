/*
 * Turns numbers, byte sizes, dates and page lists into display strings. The number helpers work on
 * the decimal text as given without parsing it, so they keep every digit and never round. toRange
 * goes the other way, parsing text such as "1,3,5-8" into TinyRange blocks.
 */
package udk.android.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FormatUtil {

	/**
	 * Shared by every toDisplayDate call; it prints a four-digit year, month and day, then hour on
	 * the 24-hour clock and minute, using the default locale captured when the class loads.
	 */
	private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

	/**
	 * thousandSeperator 를 기준으로끊어 원 으로 표기 <br>
	 * 즉, 1234567890 을 , 로 끊으면 1,234,567,890 <br>
	 * 
	 * @param number
	 * @param thousandSeperator
	 * @return
	 */
	public static String numberSeparate(String number, String thousandSeperator) {
		String sign = "";
		if (number.startsWith("-")) { // 음수일경우 마이너스 기호 붙여줌
			sign = "-";
		}

		number = number.replaceAll("^-", "");

		String integrate = null;
		String floating = "";
		int dotIndex = number.indexOf(".");
		if (dotIndex >= 0) { // 소수점 있을경우
			integrate = number.substring(0, dotIndex);
			floating = number.substring(dotIndex);
		} else { // 소수점 없을경우
			integrate = number;
		}

		StringBuffer sb = new StringBuffer();
		// Digits are taken from the right and prepended, and a separator goes in after every third
		// digit unless that digit is the leftmost. Example: "-1234.5" with "," gives integrate
		// "1234" and floating ".5". After '4', '3' and '2' a comma is inserted, then '1' is added,
		// so the result is "-1,234.5". "123" gets no separator.
		for (int i = 0; i < integrate.length(); i++) {
			char c = integrate.charAt(integrate.length() - 1 - i);

			sb.insert(0, c);
			if (i < integrate.length() - 1 && (i + 1) % 3 == 0) {
				sb.insert(0, thousandSeperator);
			}
		}

		return sign + sb.toString() + floating;
	}

	/**
	 * 
	 * @param number
	 * @param decimalPlace
	 *            표시할 소수점 자릿수
	 * @return
	 */
	public static String numberDecimal(String number, int decimalPlace) {
		// Cuts or pads the fraction to exactly decimalPlace digits by text, with no rounding.
		// "3.14159" with 2 becomes "3.14", "3.1" with 3 becomes "3.100" and "7" with 2 becomes
		// "7.00". A decimalPlace of 0 or less drops the dot and fraction when present.
		int dotIndex = number.indexOf(".");
		if (dotIndex >= 0) { // 소수점 있을경우
			if (decimalPlace <= 0) {
				number = number.substring(0, dotIndex);
			} else {
				int decimalPlaceActual = dotIndex + decimalPlace + 1;
				if (number.length() < decimalPlaceActual) {
					while (number.length() < decimalPlaceActual) {
						number += "0";
					}
				} else {
					number = number.substring(0, decimalPlaceActual);
				}
			}
		} else { // 소수점 없을경우
			if (decimalPlace > 0) {
				number += ".";
				for (int i = 0; i < decimalPlace; i++) {
					number += "0";
				}
			}
		}
		return number;
	}

	/**
	 * length를 기준으로 왼쪽 부터 padding char 채워 넣어 반환
	 * 
	 * @param source
	 * @param length
	 * @param paddingChar
	 * @return
	 */
	public static String padl(String source, int length, char paddingChar) {
		if (source == null) {
			source = "";
		}

		StringBuffer buffer = new StringBuffer();
		// Keeps at most length leading chars of source and prepends paddingChar for the rest:
		// padl("42", 5, '0') gives "00042", and padl("123456", 3, '0') gives "123".
		int append = Math.min(source.length(), length);
		buffer.append(source.substring(0, append));
		for (int i = length - append; i > 0; i--) {
			buffer.insert(0, paddingChar);
		}
		return buffer.toString();
	}

	/**
	 * length 를 기준으로 오른쪽에 padding bytes 채워 넣어 반환
	 * 
	 * @param source
	 * @param length
	 * @param padding
	 * @return
	 */
	public static String padr(String source, int length, byte padding) {
		// Works on bytes in the platform default charset, so length counts bytes, not chars.
		// Source bytes overwrite the start of a padding-filled array and any excess is cut:
		// padr("ab", 4, (byte) ' ') gives "ab  ".
		byte[] bytes = null;
		if (source == null) {
			bytes = new byte[length];
			Arrays.fill(bytes, padding);
			return new String(bytes);
		} else {
			bytes = new byte[length];
			Arrays.fill(bytes, padding);
			byte[] source2Bytes = source.getBytes();
			System.arraycopy(source2Bytes, 0, bytes, 0,
					Math.min(source2Bytes.length, length));
			return new String(bytes);
		}
	}

	/**
	 * Binary units, each 1024 times the one before.
	 */
	public static final long KB = 1024;
	public static final long MB = 1048576;
	public static final long GB = 1073741824;
	public static final long TB = 1099511627776L;
	public static final long PB = 1125899906842624L;
	public static final long EB = 1152921504606846976L;

	public static String toDisplayBiteSize(long size) {
		// Picks the largest unit, checked from TB down, whose whole quotient is above zero.
		// Integer division truncates, so 1536 gives "1 KB" and 5 * MB - 1 gives "4 MB". PB and EB
		// are never chosen, and zero or negative sizes end in bytes.
		if (size / TB > 0) {
			return size / TB + " TB";
		} else if (size / GB > 0) {
			return size / GB + " GB";
		} else if (size / MB > 0) {
			return size / MB + " MB";
		} else if (size / KB > 0) {
			return size / KB + " KB";
		} else {
			return size + " bytes";
		}
	}

	public static String toDisplayBiteSize(File file) {
		return toDisplayBiteSize(file.length());
	}

	public static String toDisplayDate(Date date) {
		return dateFormat.format(date);
	}

	public static String toDisplayLastModifiedDate(File file) {
		return toDisplayDate(new Date(file.lastModified()));
	}
	
	/**
	 * 
	 * @param range - ex) 1,3,5-8
	 * @return
	 */
	public static List<TinyRange> toRange(String range) {
		// Each comma block is either one number, giving length 1, or "start-end", giving length
		// end - start + 1. "1,3,5-8" gives offsets 1, 3 and 5 with lengths 1, 1 and 4. Blocks
		// whose end is below their start, or that hold two dashes, are skipped. parseInt does not
		// trim, so spaces or other non-digits throw NumberFormatException.
		List<TinyRange> result = new ArrayList<TinyRange>();
		String[] pagesSplit = range.split(",");
		if (AssignChecker.isAssigned(pagesSplit)) {
			for (String block : pagesSplit) {
				String[] innerBlockSplit = block.split("-");
				if (innerBlockSplit.length == 1) {
					TinyRange sor = new TinyRange();
					sor.offset = Integer.parseInt(innerBlockSplit[0]);
					sor.length = 1;
					result.add(sor);
				} else if (innerBlockSplit.length == 2) {
					int start = Integer.parseInt(innerBlockSplit[0]);
					int end = Integer.parseInt(innerBlockSplit[1]);
					if (end >= start) {
						TinyRange sor = new TinyRange();
						sor.offset = start;
						sor.length = end - start + 1;
						result.add(sor);
					}
				}
			}
		}
		return result;
	}
}
