package kr.co.pelbenex.utils;

import android.content.Context;
import android.util.TypedValue;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

	/** The time stamps kept with annotations and bookmarks. */
	public static String getNowDate() {
		// A new formatter is made on every call because SimpleDateFormat is not thread-safe.
		// Locale.US keeps the digits ASCII.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/** A byte count as the CMS sends it, shown in KB or MB; anything else is shown as it is. */
	public static String getFileSize(String bytes) {
		long size;
		try {
			size = Long.parseLong(bytes.trim());
		} catch (Exception e) {
			// This also covers null, whose trim throws and which is returned as null.
			return bytes;
		}
		DecimalFormat format = new DecimalFormat("#,##0.#");
		// For example, 1536 gives "1.5KB", 3145728 gives "3MB", and 512 gives "0.5KB".
		if (size >= 1024 * 1024) {
			return format.format(size / (1024.0 * 1024.0)) + "MB";
		}
		return format.format(size / 1024.0) + "KB";
	}

	/** An ARGB colour as the engine's RGBA hex string, e.g. 0x80FF0000 gives "#ff000080". */
	public static String rgbaHexColor(int argb) {
		// The unsigned shift keeps alpha within 0 to 255 for negative ints.
		return String.format("#%06x%02x", argb & 0xffffff, (argb >>> 24) & 0xff);
	}

	public static int convertTheDipsToPixels(Context context, float dips) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips,
				context.getResources().getDisplayMetrics()));
	}
}
