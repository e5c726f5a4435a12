/*
 * Formats instants as text and parses text back into instants. Each method builds a fresh
 * SimpleDateFormat with one fixed pattern and pins it to the ROK zone, except the UTC and GMT
 * variants, which pin GMT. Each no-argument overload takes the instant from currentTime() and
 * delegates to the overload taking a long or Date, so both give the same layout. Most formatters
 * have a parse method with the identical pattern and zone, so formatting then parsing returns the
 * original instant cut to the pattern's precision. The date arithmetic methods instead run on a
 * Calendar in the JVM's default zone.
 */
package com.garvirio.crema.module.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {
	/**
	 * DATETIME_PATTERN_0 feeds getTimeStamp_SSS and DATETIME_PATTERN_13 feeds getTimeStamp. The
	 * other methods spell their patterns inline, so editing a constant changes only those two
	 * outputs.
	 */
	public static final String DATETIME_PATTERN_0 = "yyyy-MM-dd HH:mm:ss";
	public static final String DATETIME_PATTERN_1 = "yyyy/MM/dd HH:mm:ss";
	public static final String DATETIME_PATTERN_2 = "yyyyMMdd HH:mm:ss Z";
	public static final String DATETIME_PATTERN_3 = "EEE, dd MMM yyyy HH:mm:ss Z";
	public static final String DATETIME_PATTERN_4 = "EEE, dd MMM yyyy HH:mm:ss Z (z)";
	public static final String DATETIME_PATTERN_5 = "dd MMM yyyy HH:mm:ss Z";
	public static final String DATETIME_PATTERN_6 = "dd MMM yyyy HH:mm:ss Z (z)";
	public static final String DATETIME_PATTERN_7 = "yyyy/MM/dd HH:mm:ss";
	public static final String DATETIME_PATTERN_8 = "yyyy/MM/dd HH:mm:ss";
	public static final String DATETIME_PATTERN_9 = "yyyyMMdd_HH";
	public static final String DATETIME_PATTERN_10 = "yyyyMMdd_HHmmss";
	public static final String DATETIME_PATTERN_11 = "MM/dd/yyyy HH:mm:ss";
	public static final String DATETIME_PATTERN_12 = "yyyyMMddHHmmss";
	public static final String DATETIME_PATTERN_13 = "yyyy-MM-dd'T'HH:mm:ss";

	// ==========================================================================
	// ROK strings
	// ==========================================================================
	public static String getTimeStamp_ROK() {
		return getTimeStamp_ROK(currentTime().getTime());
	}

	public static String getTimeStamp_ROK(final long time) {
		// A new formatter is built per call because SimpleDateFormat is not thread-safe, and one
		// shared static instance could garble output under concurrent calls. The result is 14
		// digits, the same layout formatDate_HHmmss produces.
		SimpleDateFormat sdf_time = new SimpleDateFormat("yyyyMMddHHmmss");
		// Pinning the zone keeps the digits independent of the device's default zone, so the same
		// long gives the same wall-clock text on any device.
		sdf_time.setTimeZone(TimeZone.getTimeZone("ROK"));
		return sdf_time.format(new Date(time));
	}

	// ==========================================================================
	// Current time and date arithmetic
	// ==========================================================================
	public static Date currentTime() {
		// Only the instant is kept. The locale and the Calendar's zone do not affect the returned
		// Date, which is simply the system clock time.
		return Calendar.getInstance(Locale.KOREA).getTime();
	}

	public static int currentDayOfWeek() {
		// The day is decided in the JVM default zone, not ROK, so near midnight it can differ from
		// the ROK day. Values run from 1 for Sunday to 7 for Saturday.
		return Calendar.getInstance(Locale.KOREA).get(Calendar.DAY_OF_WEEK);
	}

	public static Date addYears(final Date date, final int years) {
		final Calendar calendar = Calendar.getInstance(Locale.KOREA);
		calendar.setTime(date);
		// Calendar.add clamps to the month's length, so a Feb 29 plus one year lands on Feb 28.
		// Negative values move backwards.
		calendar.add(Calendar.YEAR, years);

		return calendar.getTime();
	}

	public static Date addDays(final Date date, final int days) {
		final Calendar calendar = Calendar.getInstance(Locale.KOREA);
		calendar.setTime(date);
		// Whole calendar days are added in the default zone and roll into later months, so Jan 31
		// plus 1 is Feb 1. Across a daylight-saving change the wall-clock time stays the same, so
		// one day may not be exactly 24 hours.
		calendar.add(Calendar.DAY_OF_MONTH, days);

		return calendar.getTime();
	}

	public static Date addMinute(final Date date, final int mins) {
		final Calendar calendar = Calendar.getInstance(Locale.KOREA);
		calendar.setTime(date);
		// Each minute is a fixed 60,000 ms, so adding 90 moves the instant by 5,400,000 ms in any
		// zone.
		calendar.add(Calendar.MINUTE, mins);

		return calendar.getTime();
	}

	// ==========================================================================
	// Time stamp
	// ==========================================================================
	public static String getTimeStamp() {
		return getTimeStamp(currentTime().getTime());
	}

	public static String getTimeStamp(final long time) {
		// Pattern 13 has no zone suffix. The text is ROK wall-clock time with nothing in it to say
		// so, and no parser in this class reads it back.
		SimpleDateFormat sdf_time = new SimpleDateFormat(DATETIME_PATTERN_13);
		sdf_time.setTimeZone(TimeZone.getTimeZone("ROK"));
		return sdf_time.format(new Date(time));
	}

	// ==========================================================================
	// Time stamp with milli seconds
	// ==========================================================================
	public static String getTimeStamp_SSS() {
		return getTimeStamp_SSS(currentTime().getTime());
	}

	public static String getTimeStamp_SSS(final long time) {
		// Appending ,SSS to pattern 0 gives three-digit milliseconds after a comma; 123 ms ends
		// the text in :ss,123. parseTimeStamp_SSS reads exactly this layout.
		SimpleDateFormat sdf_time_SSS = new SimpleDateFormat(DATETIME_PATTERN_0 + ",SSS");
		sdf_time_SSS.setTimeZone(TimeZone.getTimeZone("ROK"));
		return sdf_time_SSS.format(new Date(time));
	}

	// ==========================================================================
	// Compact time stamp with milli seconds
	// ==========================================================================
	public static String getTimeStamp_c() {
		return getTimeStamp_c(currentTime().getTime());
	}

	public static String getTimeStamp_c(final long time) {
		// Dots separate date, time and milliseconds. parseTimeStamp_c uses the identical pattern
		// and zone, so values round-trip to the millisecond.
		SimpleDateFormat sdf_time_c = new SimpleDateFormat("yyyyMMdd.HHmmss.SSS");
		sdf_time_c.setTimeZone(TimeZone.getTimeZone("ROK"));
		return sdf_time_c.format(new Date(time));
	}

	// ==========================================================================
	// Time stamp with full UTC format
	// Sample: 1994-11-05T13:15:30Z
	// ==========================================================================
	public static String getTimeStamp_utc() {
		return getTimeStamp_utc(currentTime().getTime());
	}

	public static String getTimeStamp_utc(final long time) {
		// The Z is a quoted literal, not an offset field. It matches the digits only because the
		// next line sets the zone to GMT.
		SimpleDateFormat sdf_time_utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		sdf_time_utc.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf_time_utc.format(new Date(time));
	}

	// ==========================================================================
	// Time stamp with ROK offset
	// Sample: 2013-12-24T22:15:30+0900
	// ==========================================================================
	public static String getTimeStamp_0900() {
		return getTimeStamp_0900(currentTime().getTime());
	}

	public static String getTimeStamp_0900(final long time) {
		// An unquoted Z prints the numeric offset, so a reader can recover the instant without
		// being told the zone.
		SimpleDateFormat sdf_time_0900 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		sdf_time_0900.setTimeZone(TimeZone.getTimeZone("ROK"));
		return sdf_time_0900.format(new Date(time));
	}

	// ==========================================================================
	// Formatting
	// ==========================================================================
	public static String formatDate() {
		return formatDate(currentTime());
	}

	public static String formatDate(final Date date) {
		// Only the date is kept, and it is the calendar day in ROK, which near midnight can differ
		// from the day in the default zone.
		SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy-MM-dd");
		sdf_date.setTimeZone(TimeZone.getTimeZone("ROK"));
		return sdf_date.format(date);
	}

	public static String formatDate_8() {
		return formatDate_8(currentTime());
	}

	public static String formatDate_8(final Date date) {
		SimpleDateFormat sdf_date_8 = new SimpleDateFormat("yyyyMMdd");
		sdf_date_8.setTimeZone(TimeZone.getTimeZone("ROK"));
		return sdf_date_8.format(date);
	}

	public static String formatDate_HHmm() {
		return formatDate_HHmm(currentTime());
	}

	public static String formatDate_HHmm(final Date date) {
		SimpleDateFormat sdf_date_HHmm = new SimpleDateFormat("yyyyMMddHHmm");
		sdf_date_HHmm.setTimeZone(TimeZone.getTimeZone("ROK"));
		return sdf_date_HHmm.format(date);
	}

	public static String formatDate_HHmmss() {
		return formatDate_HHmmss(currentTime());
	}

	public static String formatDate_HHmmss(final Date date) {
		SimpleDateFormat sdf_date_HHmmss = new SimpleDateFormat("yyyyMMddHHmmss");
		sdf_date_HHmmss.setTimeZone(TimeZone.getTimeZone("ROK"));
		return sdf_date_HHmmss.format(date);
	}

	public static String formatDate_GMT() {
		return formatDate_GMT(currentTime());
	}

	public static String formatDate_GMT(final Date date) {
		// Locale.US keeps day and month names in English whatever the device locale. Here d is not
		// zero-padded and z prints GMT.
		SimpleDateFormat sdf_date_gmt = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US);
		sdf_date_gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf_date_gmt.format(date);
	}

	public static String formatHour(final Date date) {
		// This is the two-digit hour, 00 to 23, in the ROK zone. formatMinute gives the matching
		// minute.
		SimpleDateFormat sdf_hour = new SimpleDateFormat("HH");
		sdf_hour.setTimeZone(TimeZone.getTimeZone("ROK"));
		return sdf_hour.format(date);
	}

	public static String formatMinute(final Date date) {
		SimpleDateFormat sdf_minute = new SimpleDateFormat("mm");
		sdf_minute.setTimeZone(TimeZone.getTimeZone("ROK"));
		return sdf_minute.format(date);
	}

	// ==========================================================================
	// Parsing
	// ==========================================================================
	public static long parseTimeStamp(final String timeStamp) throws ParseException {
		SimpleDateFormat sdf_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf_time.setTimeZone(TimeZone.getTimeZone("ROK"));
		// Parsing is lenient by default, so out-of-range fields roll over: month 13 becomes
		// January of the next year. Text after the seconds is ignored, and text that does not
		// match from the start throws ParseException.
		return sdf_time.parse(timeStamp).getTime();
	}

	public static long parseTimeStamp_SSS(final String timeStamp_SSS) throws ParseException {
		SimpleDateFormat sdf_time_SSS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
		sdf_time_SSS.setTimeZone(TimeZone.getTimeZone("ROK"));
		return sdf_time_SSS.parse(timeStamp_SSS).getTime();
	}

	public static long parseTimeStamp_c(final String timeStamp_c) throws ParseException {
		SimpleDateFormat sdf_time_c = new SimpleDateFormat("yyyyMMdd.HHmmss.SSS");
		sdf_time_c.setTimeZone(TimeZone.getTimeZone("ROK"));
		return sdf_time_c.parse(timeStamp_c).getTime();
	}

	// Sample: 1994-11-05T13:15:30Z
	public static long parseTimeStamp_utc(final String timeStamp_utc) throws ParseException {
		// The input must end in a literal Z. An offset such as +0900 in its place makes the parse
		// fail.
		SimpleDateFormat sdf_time_utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		sdf_time_utc.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf_time_utc.parse(timeStamp_utc).getTime();
	}

	// Sample: 2013-12-24T13:15:30+0900
	public static long parseTimeStamp_0900(final String timeStamp_0900) throws ParseException {
		SimpleDateFormat sdf_time_0900 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		sdf_time_0900.setTimeZone(TimeZone.getTimeZone("ROK"));
		// The offset read from the string overrides the ROK zone set above. Two inputs with
		// identical fields, one ending +0000 and one ending +0900, give instants nine hours apart.
		return sdf_time_0900.parse(timeStamp_0900).getTime();
	}

	public static Date parseDate(final String dateStr) throws ParseException {
		SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy-MM-dd");
		sdf_date.setTimeZone(TimeZone.getTimeZone("ROK"));
		// The result is midnight at the start of that day in ROK, not in the default zone.
		return sdf_date.parse(dateStr);
	}

	public static Date parseDate_8(final String dateStr) throws ParseException {
		SimpleDateFormat sdf_date_8 = new SimpleDateFormat("yyyyMMdd");
		sdf_date_8.setTimeZone(TimeZone.getTimeZone("ROK"));
		return sdf_date_8.parse(dateStr);
	}

	public static Date parseDate_HHmm(final String dateStr) throws ParseException {
		SimpleDateFormat sdf_date_HHmm = new SimpleDateFormat("yyyyMMddHHmm");
		sdf_date_HHmm.setTimeZone(TimeZone.getTimeZone("ROK"));
		// Seconds and milliseconds of the result are zero.
		return sdf_date_HHmm.parse(dateStr);
	}

	public static Date parseDate_HHmmss(final String dateStr) throws ParseException {
		SimpleDateFormat sdf_date_HHmmss = new SimpleDateFormat("yyyyMMddHHmmss");
		sdf_date_HHmmss.setTimeZone(TimeZone.getTimeZone("ROK"));
		return sdf_date_HHmmss.parse(dateStr);
	}

}
