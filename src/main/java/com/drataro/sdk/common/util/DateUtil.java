package com.drataro.sdk.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 날짜 문자열 유틸. 날짜는 yyyyMMdd, 시각은 HHmmss, 일시는 yyyyMMddHHmmss.
 */
public class DateUtil {

	public static final String FORMAT_DATE = "yyyyMMdd";
	public static final String FORMAT_TIME = "HHmmss";
	public static final String FORMAT_DATETIME = "yyyyMMddHHmmss";

	/**
	 * 현재 일시 (yyyyMMddHHmmss, 14자리 숫자)
	 */
	public static String getNowDate() {
		// Locale.US keeps the digits ASCII whatever the device locale; the time is in the device's
		// time zone.
		return format(new Date(), FORMAT_DATETIME);
	}

	/**
	 * 오늘 날짜 (yyyyMMdd)
	 */
	public static String getNowDateMo() {
		return format(new Date(), FORMAT_DATE);
	}

	/**
	 * 현재 시각 (HHmmss)
	 */
	public static String getNowTime() {
		return format(new Date(), FORMAT_TIME);
	}

	/**
	 * after 가 before 보다 뒤의 날짜(yyyyMMdd)이면 true. 같은 날이면 false, 읽을 수 없는 날짜는 예외.
	 */
	public static boolean isDateAfter(String before, String after) throws ParseException {
		return parse(after, FORMAT_DATE).after(parse(before, FORMAT_DATE));
	}

	public static String getMillisecondsToDate(long millis) {
		return format(new Date(millis), "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * fromFormat 의 날짜 문자열을 toFormat 으로 바꾼다 (시각 00시를 "kk"로도 읽도록 너그럽게 읽는다). 읽지 못하면 받은 문자열 그대로.
	 */
	public static String convertDate(String date, String fromFormat, String toFormat) {
		try {
			// This parse keeps the SimpleDateFormat default leniency, so out-of-range fields roll
			// over rather than fail.
			return format(new SimpleDateFormat(fromFormat, Locale.US).parse(date), toFormat);
		} catch (Exception e) {
			return date;
		}
	}

	private static String format(Date date, String pattern) {
		// A new SimpleDateFormat per call, since one instance is not safe to share between
		// threads.
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	private static Date parse(String date, String pattern) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
		// Strict: a month 13 or a day past the month's end throws instead of rolling over.
		sdf.setLenient(false);
		return sdf.parse(date);
	}
}
