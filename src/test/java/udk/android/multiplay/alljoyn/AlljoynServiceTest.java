/*
 * Drives two AlljoynService nodes that share one application context through connecting, finding
 * each other, a request answered by the other node's PeerRecorder, a request to an unknown user
 * and disconnecting, then checks that a disconnected Wi-Fi state blocks connecting. Each test sets
 * the Wi-Fi state before building any service and disposes its services in a finally block, so no
 * node outlives its test.
 */
package udk.android.multiplay.alljoyn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import udk.android.multiplay.PeerRecorder;

/**
 * Two reading devices on one channel through the AllJoyn stand-in's in-process bus (the native
 * binding is not loaded: the package is instrumented).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "udk.android.multiplay.alljoyn")
public class AlljoynServiceTest {

	/**
	 * Replaces the Wi-Fi entry of the shadowed ConnectivityManager so the services see the network
	 * as connected or disconnected; the entry is always marked available, and marked connected
	 * only when connected is true.
	 */
	private static void wifi(Context context, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected));
	}

	@Test
	public void twoNodesOnAChannelJoinExchangeAndLeave() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		wifi(context, true);
		final AlljoynService a = new AlljoynService(context);
		final AlljoynService b = new AlljoynService(context);
		final PeerRecorder ra = new PeerRecorder("A");
		final PeerRecorder rb = new PeerRecorder("B");
		a.setListener(ra);
		b.setListener(rb);
		try {
			assertTrue(a.requestConnect("book-42"));
			assertTrue(b.requestConnect("book-42"));
			// Joins are reported asynchronously, so this polls until each recorder has seen the
			// other node's user id.
			PeerRecorder.await("both joined", null, () -> ra.joined.contains(b.getUserId()) && rb.joined.contains(a.getUserId()));
			// onConnected hands the listener the node's own id, which matches getUserId.
			assertEquals(a.getUserId(), ra.connectedAs);
			assertTrue(a.isAvailConnection(b.getUserId()));

			// B's listener builds the reply from its recorder name, the request text and A's id as
			// sender, so the reply proves B answered a request that A sent.
			byte[] reply = a.requestDataToUser(b.getUserId(), "page 3".getBytes(StandardCharsets.UTF_8));
			assertEquals("B got: page 3 from " + a.getUserId(), new String(reply, StandardCharsets.UTF_8));

			// A user id that never joined the channel makes requestDataToUser throw IOException
			// instead of returning a reply.
			try {
				a.requestDataToUser("nobody", new byte[] { 1 });
				fail("a user not joined");
			} catch (IOException expected) {
			}

			// B reports not connected straight away, while A's leave notice and B's own
			// disconnected callback arrive later and are waited for.
			b.requestDisconnect();
			assertFalse(b.isConnected());
			PeerRecorder.await("A sees B leave", null, () -> ra.left.contains(b.getUserId()));
			assertFalse(a.isAvailConnection(b.getUserId()));
			PeerRecorder.await("B told", null, () -> rb.disconnected);
		} finally {
			// Runs even when an assertion fails, so neither node carries into the next test.
			a.dispose();
			b.dispose();
		}
	}

	@Test
	public void withoutWifiNothingConnects() {
		Context context = RuntimeEnvironment.getApplication();
		// With Wi-Fi marked disconnected, requestConnect returns false and the node never counts
		// as connected.
		wifi(context, false);
		AlljoynService a = new AlljoynService(context);
		try {
			assertFalse(a.requestConnect("book-42"));
			assertFalse(a.isConnected());
		} finally {
			a.dispose();
		}
	}
}
