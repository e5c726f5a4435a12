/*
 * Writes debug messages through LogUtil with a fixed prefix in front.
 */
package udk.android.multiplay.nojoin;

import udk.android.util.LogUtil;

final class NojoinLog {

	private static String logPrefix = "[노조인] ";

	public static void log(Object message) {
		LogUtil.d(logPrefix + message);
	}

}
