/*
 * Constant millisecond lengths of time units; YEAR_MS starts with 1000L so its 365-day product
 * doesn't overflow int.
 */
package udk.android.util;

public class TimeUtil
{
	public static final long SEC_MS = 1000;
	public static final long MIN_MS = 1000 * 60;
	public static final long HOUR_MS = 1000 * 60 * 60;
	public static final long DAY_MS = 1000 * 60 * 60 * 24;
	public static final long YEAR_MS = 1000L * 60 * 60 * 24  * 365;
}
