/*
 * Runs three ChordService nodes, each with its own folder under a temporary directory: two join
 * PIN 1234 and the third joins PIN 9999. A node's user id is known only from its recorder's
 * connectedAs, so the test waits until the ids are set and the two 1234 nodes have seen each
 * other. It then checks reachability, one request and a leave.
 */
package udk.android.multiplay.chord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import udk.android.multiplay.PeerRecorder;

/**
 * Two nodes through the Chord stand-in: a channel named by the PIN, a request answered by the
 * other node, and a leave.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChordServiceTest {

	/**
	 * Gives every test a fresh root folder, which JUnit deletes afterwards.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void nodesOnThePinChannelExchangeAndLeave() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Each node gets a separate folder under the temporary root.
		final ChordService a = new ChordService(context, new File(temp.getRoot(), "a"), false);
		final ChordService b = new ChordService(context, new File(temp.getRoot(), "b"), false);
		final ChordService other = new ChordService(context, new File(temp.getRoot(), "c"), false);
		final PeerRecorder ra = new PeerRecorder("A");
		final PeerRecorder rb = new PeerRecorder("B");
		final PeerRecorder rc = new PeerRecorder("C");
		a.setListener(ra);
		b.setListener(rb);
		other.setListener(rc);
		try {
			assertTrue(a.requestConnect("1234"));
			assertTrue(b.requestConnect("1234"));
			assertTrue(other.requestConnect("9999"));
			// Waits for A's and B's ids, each seen as joined by the other, and also for C's id,
			// because the other-PIN check below needs it.
			PeerRecorder.await("A and B meet", null, () -> rb.connectedAs != null && ra.joined.contains(rb.connectedAs)
					&& ra.connectedAs != null && rb.joined.contains(ra.connectedAs) && rc.connectedAs != null);
			assertTrue(a.isConnected());
			assertTrue(a.isAvailConnection(rb.connectedAs));
			assertFalse("another PIN is another channel", a.isAvailConnection(rc.connectedAs));

			// The reply text shows that B's listener answered and saw A's id as the sender.
			byte[] reply = a.requestDataToUser(rb.connectedAs, "page 9".getBytes(StandardCharsets.UTF_8));
			assertEquals("B got: page 9 from " + ra.connectedAs, new String(reply, StandardCharsets.UTF_8));

			// A's leave notice is asynchronous, so it is awaited before A's reachability of B is
			// checked again.
			b.requestDisconnect();
			PeerRecorder.await("A sees B leave", null, () -> ra.left.contains(rb.connectedAs));
			assertFalse(b.isConnected());
			assertFalse(a.isAvailConnection(rb.connectedAs));
		} finally {
			// All three nodes are disposed, including the one on the other PIN.
			a.dispose();
			b.dispose();
			other.dispose();
		}
	}
}
