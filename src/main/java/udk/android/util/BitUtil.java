package udk.android.util;

import udk.android.code.KeepName;

/**
 * Flag-word helpers: test, set and clear bits given as a mask.
 */
@KeepName
public class BitUtil {

	/** True when every bit of the mask is set in the value. */
	public static boolean isSetted(int value, int mask) {
		// A mask of 0 always gives true.
		return (value & mask) == mask;
	}

	public static int set(int value, int mask) {
		return value | mask;
	}

	public static int unset(int value, int mask) {
		// Bits outside the mask stay as they are.
		return value & ~mask;
	}
}
