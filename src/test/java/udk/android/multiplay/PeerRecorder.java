package udk.android.multiplay;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Records the callbacks one node gets and answers requests with "name got: request from peer".
 */
public class PeerRecorder implements MPListener {

	private final String name;

	/**
	 * Volatile because service threads write these while the test thread reads them.
	 */
	public volatile String connectedAs;

	public volatile boolean disconnected;

	/**
	 * Copy-on-write lists let the test thread read while callbacks add.
	 */
	public final List<String> joined = new CopyOnWriteArrayList<String>();

	public final List<String> left = new CopyOnWriteArrayList<String>();

	public PeerRecorder(String name) {
		this.name = name;
	}

	public void onConnected(String userId) {
		connectedAs = userId;
	}

	public void onDisconnected() {
		disconnected = true;
	}

	public void onUserJoined(String userId) {
		joined.add(userId);
	}

	public void onUserLeft(String userId) {
		left.add(userId);
	}

	/**
	 * Tests assert this exact reply text.
	 */
	public byte[] onDataRequested(String fromUserId, byte[] data) {
		return (name + " got: " + new String(data, StandardCharsets.UTF_8) + " from " + fromUserId).getBytes(StandardCharsets.UTF_8);
	}

	/** Waits up to ten seconds for the condition, running the given step between checks. */
	public static void await(String what, Runnable step, java.util.function.BooleanSupplier condition) throws InterruptedException {
		// nanoTime gives a deadline unaffected by wall-clock changes.
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > end) throw new AssertionError("timed out waiting for " + what);
			// A null step is allowed; otherwise it runs before each sleep.
			if (step != null) step.run();
			Thread.sleep(10);
		}
	}
}
