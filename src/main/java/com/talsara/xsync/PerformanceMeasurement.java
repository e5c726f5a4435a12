package com.talsara.xsync;

import android.util.Log;

/**
 * 
 * <pre>
 * elapsed time (and bytes handled) between startTime and endTime, for the test activities.
 * </pre>
 */
public class PerformanceMeasurement {

	private static final String TAG = "--XSync20Test--";

	private long beginTime = 0;
	private long endTime = 0;
	/**
	 * -1 means no byte count, and the bytes part of the result is left out.
	 */
	private long bytes = -1;

	public void startTime() {
		startTime(-1);
	}

	/**
	 * @param bytes bytes handled so far, -1 for none
	 */
	public void startTime(long bytes) {
		this.bytes = bytes;
		this.beginTime = System.currentTimeMillis();
		// If endTime was never called, the result shows 0 ms rather than a negative time.
		this.endTime = this.beginTime;
	}

	public void endTime() {
		this.endTime = System.currentTimeMillis();
	}

	/**
	 * @param bytes bytes handled, -1 for none
	 */
	public void endTime(long bytes) {
		this.bytes = bytes;
		endTime();
	}

	public void displayResult(String name) {
		long elapsed = endTime - beginTime;
		StringBuilder sb = new StringBuilder(name).append(" : ").append(elapsed).append(" ms");
		if (bytes >= 0) {
			sb.append(", ").append(bytes).append(" bytes");
			// Runs under 1 ms get no rate, which avoids dividing by zero.
			if (elapsed > 0) {
				// Multiplying before dividing keeps whole-number precision. For example, 5000
				// bytes in 250 ms gives 5000 * 1000 / 250 = 20000 bytes/s.
				sb.append(", ").append(bytes * 1000 / elapsed).append(" bytes/s");
			}
		}
		Log.d(TAG, sb.toString());
	}
}
