package udk.android.reader;

/**
 * Stands in when the engine gives no observer: nothing is watched.
 */
public class InvalidNativeObserver implements NativeObserver {

	@Override
	public String describeRemainCall(int handle) {
		return "no native observer";
	}

	/**
	 * Nothing was watched, so there is nothing to end.
	 */
	@Override
	public void finalizeMonitor(long handle) {
	}
}
