/*
 * Formats and parses dates and timestamps with fixed SimpleDateFormat patterns. The formatters use
 * the ROK time zone, except formatIsoUtc, parseUtcTimestamp and formatRfc1123, which use GMT;
 * addDays and dayOfWeek take calendar fields in the JVM default zone. A new formatter is built on
 * each call, so threads share no formatter state. The current* and today* methods pass now() to
 * one of the formatters.
 */
package dorlato.cert;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil2
{

	public DateUtil2()
	{
	}

	public static Date now()
	{
		// The locale does not change the instant returned, which is the current system time.
		return Calendar.getInstance(Locale.KOREA).getTime();
	}

	private static Date parseDate(String text, String pattern)
		throws ParseException
	{
		// The formatter is lenient by default, so out-of-range fields roll over: month 13 becomes
		// the first month of the next year. Parsing starts at the beginning of the text and
		// ignores anything after the match. It throws ParseException only when the start does not
		// match.
		SimpleDateFormat simpledateformat = new SimpleDateFormat(pattern);
		simpledateformat.setTimeZone(TimeZone.getTimeZone("ROK"));
		return simpledateformat.parse(text);
	}

	public static Date parseDate(String s)
		throws ParseException
	{
		return parseDate(s, "yyyy-MM-dd");
	}

	public static Date parseCompactDate(String s)
		throws ParseException
	{
		return parseDate(s, "yyyyMMdd");
	}

	public static Date parseCompactMinutes(String s)
		throws ParseException
	{
		return parseDate(s, "yyyyMMddHHmm");
	}

	public static Date parseCompactSeconds(String s)
		throws ParseException
	{
		return parseDate(s, "yyyyMMddHHmmss");
	}

	public static Date addDays(Date date, int i)
	{
		// Calendar fields here follow the JVM default time zone, not ROK, and the step crosses
		// month and year ends as needed.
		Calendar calendar = Calendar.getInstance(Locale.KOREA);
		calendar.setTime(date);
		// A negative i moves the date backward.
		calendar.add(Calendar.DATE, i);
		return calendar.getTime();
	}

	private static String formatDate(Date date, String pattern)
	{
		SimpleDateFormat simpledateformat = new SimpleDateFormat(pattern);
		simpledateformat.setTimeZone(TimeZone.getTimeZone("ROK"));
		return simpledateformat.format(date);
	}

	public static String formatDate(Date date)
	{
		return formatDate(date, "yyyy-MM-dd");
	}

	public static String formatHour(Date date)
	{
		// Gives the hour on a 24-hour clock, 00 to 23, in ROK time.
		return formatDate(date, "HH");
	}

	public static String formatMinutes(Date date)
	{
		return formatDate(date, "mm");
	}

	public static String formatCompactDate(Date date)
	{
		return formatDate(date, "yyyyMMdd");
	}

	public static String formatCompactMinutes(Date date)
	{
		return formatDate(date, "yyyyMMddHHmm");
	}

	public static String formatDateTimeSeconds(Date date)
	{
		return formatDate(date, "yyyy-MM-dd HH:mm:ss");
	}

	public static String formatCompactDateTime(Date date)
	{
		return formatDate(date, "yyyyMMddHHmmss");
	}

	public static String formatLogTime(long l)
	{
		SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
		simpledateformat.setTimeZone(TimeZone.getTimeZone("ROK"));
		return simpledateformat.format(new Date(l));
	}

	public static String formatDateTime(long l)
	{
		SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		simpledateformat.setTimeZone(TimeZone.getTimeZone("ROK"));
		return simpledateformat.format(new Date(l));
	}

	public static String formatFileStamp(long l)
	{
		SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyyMMdd.HHmmss.SSS");
		simpledateformat.setTimeZone(TimeZone.getTimeZone("ROK"));
		return simpledateformat.format(new Date(l));
	}

	public static String formatIsoUtc(long l)
	{
		SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		// The quoted Z is literal text, so the suffix is only true while the zone stays GMT;
		// parseUtcTimestamp reads the same pattern back.
		simpledateformat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return simpledateformat.format(new Date(l));
	}

	public static String formatRfc1123(Date date)
	{
		// Locale.US keeps day and month names in English, and z in the GMT zone prints "GMT".
		SimpleDateFormat simpledateformat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US);
		simpledateformat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return simpledateformat.format(date);
	}

	public static long parseLogTime(String s)
		throws ParseException
	{
		SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
		simpledateformat.setTimeZone(TimeZone.getTimeZone("ROK"));
		// Reads back the text that formatLogTime produces, as milliseconds since the epoch.
		return simpledateformat.parse(s).getTime();
	}

	public static long parseDateTime(String s)
		throws ParseException
	{
		SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		simpledateformat.setTimeZone(TimeZone.getTimeZone("ROK"));
		return simpledateformat.parse(s).getTime();
	}

	public static long parseUtcTimestamp(String s)
		throws ParseException
	{
		SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		simpledateformat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return simpledateformat.parse(s).getTime();
	}

	public static long parseFileStamp(String s)
		throws ParseException
	{
		SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyyMMdd.HHmmss.SSS");
		simpledateformat.setTimeZone(TimeZone.getTimeZone("ROK"));
		return simpledateformat.parse(s).getTime();
	}

	public static String currentDate()
	{
		// Returns the yyyyMMdd.HHmmss.SSS stamp, which parseFileStamp reads back.
		return formatFileStamp(now().getTime());
	}

	public static String nowAsText()
	{
		return formatRfc1123(now());
	}

	public static String currentLogTime()
	{
		return formatLogTime(now().getTime());
	}

	public static String currentDateTime()
	{
		return formatDateTimeSeconds(now());
	}

	public static String currentCompactSeconds()
	{
		// Returns the yyyy-MM-dd HH:mm:ss text of formatDateTime, in ROK time.
		return formatDateTime(now().getTime());
	}

	public static String currentCompactMinutesText()
	{
		// Returns UTC text ending in a literal Z, from formatIsoUtc.
		return formatIsoUtc(now().getTime());
	}

	public static String currentMinuteStamp()
	{
		// Returns twelve digits, from year through minute, in ROK time.
		return formatCompactMinutes(now());
	}

	public static String currentTimestamp()
	{
		return formatCompactDateTime(now());
	}

	public static String todayDate()
	{
		return formatDate(now());
	}

	public static String todayCompact()
	{
		return formatCompactDate(now());
	}

	/**
	 * Computed in the JVM default time zone, so near midnight it can differ from the ROK date that
	 * todayDate gives.
	 */
	public static int dayOfWeek()
	{
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
		return Calendar.getInstance(Locale.KOREA).get(Calendar.DAY_OF_WEEK);
	}
}
