package udk.android.reader;

/**
 * Watches the native engine's calls for one document handle (the engine gives one when it is
 * built with call monitoring).
 */
public interface NativeObserver {

	/** The native calls of the handle that have not returned yet, as text. */
	String describeRemainCall(int handle);

	/** Ends the watch of a closed handle. */
	void finalizeMonitor(long handle);
}
