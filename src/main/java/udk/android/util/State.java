package udk.android.util;

/**
 * Mutable state holder object. 
 *
 */
public class State
{
	/**
	 * Plain public slots with no synchronization, shared by callers that need a value they can
	 * change.
	 */
	public int intState;
	public long longState;
	public boolean booleanState;
	public String stringState;
}
