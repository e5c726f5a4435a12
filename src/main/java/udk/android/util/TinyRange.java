package udk.android.util;

/**
 * Tiny Tiny Range Object
 *
 */
public class TinyRange
{
	/**
	 * Public mutable fields with no checks; length may be zero or negative.
	 */
	public int offset, length;
}
