/*
 * Static logging front end over android.util.Log. The d, i, w and e methods prefix each message
 * with a file:line taken from the current stack and pass it to printLog. printLog drops everything
 * when printing is off; otherwise it writes the message at the requested level if that level is at
 * or above DEBUG_LEVEL. setDebugMode and setDebugName set the shared on/off switch and tag from
 * values read through ProPertiesFileUtil. The class also holds a per-thread string formatter and
 * small byte-array helpers.
 */
package com.drataro.sdk.common.util;

import android.content.Context;
import android.util.Log;

import com.drataro.sdk.IPMSConsts;

import java.util.Formatter;

public class CLog implements IPMSConsts {
	public static final int   DEBUG_LEVEL 			= 0;

	private static final int LOG_D = 0;
	private static final int LOG_I = 1;
	private static final int LOG_W = 2;
	private static final int LOG_E = 3;

	private static Boolean isPrintLog 		        = true;
	private static String TAG                       = "PMS";
	
	public static final byte[] LOG_SPLIT_ITEM       = {(byte) (0x2c)};
	public static final byte[] LOG_SPLIT_LINE       = {(byte) (0x0d)};

	/**
	 * Printing is on only when debug_flag reads exactly "Y"; any other value turns it off.
	 */
	public static void setDebugMode(Context con) {
		isPrintLog = ProPertiesFileUtil.getString(con,"debug_flag").equals("Y") ? true : false;
	}

	/**
	 * An empty debug_tag sets TAG to "", which replaces the default "PMS".
	 */
	public static void setDebugName(Context con) {
		String tag = ProPertiesFileUtil.getString(con, "debug_tag");
		if(StringUtil.isEmpty(tag)) tag = "";
		TAG = tag;

	}

	/**
	 * Writes into one StringBuilder, so format copies the text out and then resets the length to
	 * 0. Without that reset, each result would also contain all earlier ones.
	 */
	private static class ReusableFormatter {
		private Formatter formatter;
		private StringBuilder builder;

		public ReusableFormatter() {
			builder = new StringBuilder();
			formatter = new Formatter(builder);
		}

		public String format(String msg, Object... args) {
			formatter.format(msg, args);
			String s = builder.toString();
			builder.setLength(0);
			return s;
		}
	}

	/**
	 * Formatter and StringBuilder are not thread-safe, so each thread gets its own
	 * ReusableFormatter, created on its first get.
	 */
	private final static ThreadLocal<ReusableFormatter> thread_local_formatter = new ThreadLocal<ReusableFormatter>() {
		@Override
		protected ReusableFormatter initialValue() {
			return new ReusableFormatter();
		}
	};

	public static String format(String msg, Object... args) {
		ReusableFormatter formatter = thread_local_formatter.get();

		return formatter.format(msg, args);
	}


	/**
	 * The switch enters at DEBUG_LEVEL and falls through every later case, so each level from
	 * DEBUG_LEVEL upward is checked and the matching one prints once. For example, with
	 * DEBUG_LEVEL set to 2 (LOG_W), d and i messages print nothing while w and e still print.
	 */
	private static void printLog( int logLevel, String log ) {
	    if ( isPrintLog ) {
	    	switch( DEBUG_LEVEL ) {
	        	case LOG_D:
	                if ( logLevel == LOG_D ) Log.d( TAG, log );
				case LOG_I:
					if ( logLevel == LOG_I ) Log.i( TAG, log );
				case LOG_W:
					if ( logLevel == LOG_W ) Log.w( TAG, log );
				case LOG_E:
					if ( logLevel == LOG_E ) Log.e( TAG, log );
	    	}
	    }
	    else {
	    	return;
	    }
	}

	/**
	 * Same level filter as the printLog above, but uses the caller's tag instead of TAG.
	 */
	private static void printLog( String tag, int logLevel, String log ) {
	    if ( isPrintLog ) {
	    	switch( DEBUG_LEVEL ) {
	    		case LOG_D:
					if ( logLevel == LOG_D ) Log.d( tag, log );
	    		case LOG_I:
					if ( logLevel == LOG_I ) Log.i( tag, log );
	    		case LOG_W:
					if ( logLevel == LOG_W ) Log.w( tag, log );
	    		case LOG_E:
					if ( logLevel == LOG_E ) Log.e( tag, log );	    		
	    	}
	    }
	    else {
	    	return;
	    }
	}

    /**
     * Any failure, such as an index past the end of the stack, leaves the placeholder "FFF";
     * getLineNumber does the same with "LLL".
     */
    private static final String getFileName(int a_nDepth) {
    	String s = "FFF";
    	try {
			StackTraceElement oStack = Thread.currentThread().getStackTrace()[a_nDepth];
            s = oStack.getFileName();
    	} catch (Throwable e) {
    	}
        return s;
    }

	private static final String getLineNumber(int a_nDepth) {
		String s = "LLL";
    	try {
    		StackTraceElement oStack = Thread.currentThread().getStackTrace()[a_nDepth];
    		s = "" + oStack.getLineNumber();
    	} catch (Throwable e) {
    	}
    	return s;
    }

    /**
     * The pre-increment runs before either call, so getFileName and getLineNumber both read the
     * same frame. That frame is one deeper than the depth passed in, which matches the extra frame
     * their own call adds.
     */
    private static final String getFileLine(int a_nDepth) {
		return getFileName(++a_nDepth) + ":" + getLineNumber(a_nDepth);
    }

	/**
	 * Depth 4 is passed to getFileLine, which reads stack index 5.
	 */
	public static final void d(String s) {
		printLog( LOG_D, getFileLine(4) + "> " + s );
	}

	public static final void i(String s) {
		printLog( LOG_I, getFileLine(4) + "> " + s );
	}

	public static final void w(String s) {
		printLog( LOG_W, getFileLine(4) + "> " + s );
	}

	public static final void e(String s) {
		printLog( LOG_E, getFileLine(4) + "> " + s );
	}

	public static final void d(String tag, String s) {
		printLog(tag, LOG_D, getFileLine(4) + "> " + s);
	}

	public static final void i(String tag, String s) {
		printLog(tag, LOG_I, getFileLine(4) + "> " + s);
	}

	public static final void w(String tag, String s) {
		printLog(tag, LOG_W, getFileLine(4) + "> " + s);
	}

	public static final void e(String tag, String s) {
		printLog(tag, LOG_E, getFileLine(4) + "> " + s);
	}

	/**
	 * Logs only thr.toString(), meaning the class name and message, at error level; the stack
	 * trace is not printed.
	 */
	public static final void logE(Throwable thr) {
	    printLog(LOG_E, getFileLine(4) + "> " + thr.toString());
	}


	/**
	 * Keeps only the low 8 bits, so 300 becomes 44.
	 */
	public static byte[] writeByteOne(int val) throws Exception {
		byte[] buf = new byte[1];
		buf[0] = (byte)val;
		return buf;
	}
	
    /**
     * Big-endian, with the most significant byte first: 258 gives {0, 0, 1, 2}.
     */
    public static byte[] writeByteInt(int val) throws Exception {
    	byte[] buf = new byte[4];
    	buf[0]  = (byte) ((val >>  24) & 0xFF);
    	buf[1]  = (byte) ((val >>  16) & 0xFF);
    	buf[2]  = (byte) ((val >>  8) & 0xFF);
    	buf[3]  = (byte) (val & 0xFF);
    	return buf;
    }

	/**
	 * Concatenates two byte arrays; a null array counts as empty.
	 * @param a
	 * @param b
	 * @throws Exception
	 */
    public static byte[] addBytes(byte[] a, byte[] b) throws Exception {
    	int asize = 0;
    	int bsize = 0;
    	
    	if(a != null) asize = a.length;
    	if(b != null) bsize = b.length;

    	byte[]  bytesum = new byte[asize+bsize];
    	if(a != null) System.arraycopy(a, 0, bytesum, 0,     asize);
    	// b starts at offset asize, right after a's bytes, so {1,2} and {3} give {1,2,3}.
    	if(b != null) System.arraycopy(b, 0, bytesum, asize, bsize);
    	return bytesum;
    }

	/**
	 * Takes the frame at stack index 4 and keeps only the simple class name after the last dot.
	 * For example, "a.b.Foo" with method bar and msg "x" gives "Foo.bar: x"; a null msg counts as
	 * "".
	 */
	protected static String getFullMsg(String msg) {
		if (msg == null) msg = "";

		StackTraceElement oStack = Thread.currentThread().getStackTrace()[4];
		String className = oStack.getClassName();
		className = className.substring(className.lastIndexOf(".") + 1);
		String methodName = oStack.getMethodName();

		return className + "." + methodName + ": " + msg;
	}
}
