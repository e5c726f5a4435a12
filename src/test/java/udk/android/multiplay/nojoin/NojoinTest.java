/*
 * Tests the Nojoin multiplayer pieces at three levels: a client connection and a server-side
 * connection linked through a loopback ServerSocket, the command header and announcement
 * serializers on their own, and the guards NojoinService puts on thread, connection state and
 * disposal. Receiving and closing are checked through CountDownLatches that the listeners count
 * down, not by assuming delivery is synchronous. Each wait is bounded at ten seconds, so a broken
 * link fails the test instead of hanging it.
 */
package udk.android.multiplay.nojoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import udk.android.multiplay.PeerRecorder;

/**
 * Nojoin's two connection ends talk over a loopback socket; the service's own rules are checked
 * with Wi-Fi off, so it never broadcasts beyond this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NojoinTest {

	/**
	 * Thirty-two hex characters, the same length serviceRules expects of the service's own uid. It
	 * serves both as the uid sent in the handshake and as the addressee of every command.
	 */
	private static final String CLIENT_UID = "0123456789abcdef0123456789abcdef";

	@Test
	public void clientAndServerEndsExchangeCommandsOverLoopback() throws Exception {
		// Keyed by command type, so the two sends can be told apart. It is a concurrent map
		// because onReceive is not assumed to run on the test thread.
		final Map<Byte, String> received = new ConcurrentHashMap<Byte, String>();
		// Passes its await only after onReceive has run once for each of the two commands sent
		// below.
		final CountDownLatch commands = new CountDownLatch(2);
		final CountDownLatch serverEndClosed = new CountDownLatch(1);
		final CountDownLatch clientEndClosed = new CountDownLatch(1);
		InetAddress loopback = InetAddress.getLoopbackAddress();

		// Port 0 lets the system pick any free port. A backlog of 1 is enough for the single
		// client, and binding to loopback keeps the traffic on this machine.
		try (ServerSocket server = new ServerSocket(0, 1, loopback)) {
			// Built on the test thread before accept is called. Its constructor therefore has to
			// connect and return without any reply from the server end, since accept only runs
			// after it.
			NojoinConnectionToServer toServer = new NojoinConnectionToServer("fedcba9876543210fedcba9876543210", 77L,
					loopback, server.getLocalPort(), CLIENT_UID, 1234L, new NojoinConnectionToServer.ConnectionStateListener() {
						public void onClose(NojoinConnectionToServer connection) {
							clientEndClosed.countDown();
						}
					});
			// Returns the connection that toServer's constructor has already queued on the
			// listening socket.
			Socket accepted = server.accept();
			// The server end has read the handshake by the time its constructor returns, because
			// getUid and getBuildTime are checked before start is called.
			NojoinConnectionFromClient fromClient = new NojoinConnectionFromClient(accepted, new NojoinConnectionFromClient.ConnectionStateListener() {
				public void onClose(NojoinConnectionFromClient connection) {
					serverEndClosed.countDown();
				}

				public void onReceive(NojoinCommand command, byte[] value) {
					// Stores each command as "to:payload", with "-" standing for a null value.
					received.put(command.getType(), command.getTo() + ":" + (value == null ? "-" : new String(value, StandardCharsets.UTF_8)));
					commands.countDown();
				}
			});
			// the handshake names the client and its build time
			assertEquals(CLIENT_UID, fromClient.getUid());
			assertEquals(1234L, fromClient.getBuildTime());
			fromClient.start();

			byte[] request = "page 5".getBytes(StandardCharsets.UTF_8);
			// The header's length is the payload size in bytes, 6 for "page 5".
			toServer.send(new NojoinCommand(CLIENT_UID, NojoinCommand.TYPE_REQUEST, request.length), request);
			// A zero-length command with a null value; the listener records it as "-".
			toServer.send(new NojoinCommand(CLIENT_UID, NojoinCommand.TYPE_DATA, 0), null);
			assertTrue(commands.await(10, TimeUnit.SECONDS));
			assertEquals(CLIENT_UID + ":page 5", received.get(NojoinCommand.TYPE_REQUEST));
			assertEquals(CLIENT_UID + ":-", received.get(NojoinCommand.TYPE_DATA));

			// closing one end closes the other
			toServer.disposeEnd();
			// Both listeners have to fire. The client end closed itself, and the server end can
			// learn of that only through the socket.
			assertTrue(clientEndClosed.await(10, TimeUnit.SECONDS));
			assertTrue(serverEndClosed.await(10, TimeUnit.SECONDS));
			assertFalse(toServer.isAvailConnection());
			assertFalse(fromClient.isAvailConnection());
		}
	}

	@Test
	public void aHeaderNamingMoreThanAMessageMayHoldClosesTheConnection() throws Exception {
		final CountDownLatch serverEndClosed = new CountDownLatch(1);
		InetAddress loopback = InetAddress.getLoopbackAddress();
		try (ServerSocket server = new ServerSocket(0, 1, loopback)) {
			NojoinConnectionToServer toServer = new NojoinConnectionToServer("fedcba9876543210fedcba9876543210", 77L,
					loopback, server.getLocalPort(), CLIENT_UID, 1234L, connection -> { });
			NojoinConnectionFromClient fromClient = new NojoinConnectionFromClient(server.accept(), new NojoinConnectionFromClient.ConnectionStateListener() {
				public void onClose(NojoinConnectionFromClient connection) {
					serverEndClosed.countDown();
				}

				public void onReceive(NojoinCommand command, byte[] value) {
				}
			});
			fromClient.start();
			// The header names Integer.MAX_VALUE bytes, about 2 GB, and no payload follows. The
			// server end is expected to close instead of waiting for bytes that never come.
			toServer.send(new NojoinCommand(CLIENT_UID, NojoinCommand.TYPE_DATA, Integer.MAX_VALUE), null);
			assertTrue(serverEndClosed.await(10, TimeUnit.SECONDS));
			// Releases the client end once the server end has closed.
			toServer.disposeEnd();
		}
	}

	@Test
	public void wireFormatsRefuseWhatIsNotTheirs() throws Exception {
		// A header round trip: to, type and length all have to survive serialize followed by
		// parse.
		byte[] header = NojoinCommand.serialize(new NojoinCommand(CLIENT_UID, NojoinCommand.TYPE_RESPONSE, 300));
		NojoinCommand parsed = NojoinCommand.parse(header);
		assertEquals(CLIENT_UID, parsed.getTo());
		assertEquals(NojoinCommand.TYPE_RESPONSE, parsed.getType());
		assertEquals(300, parsed.getLength());
		// Overwriting the first byte spoils the header, and parse has to throw instead of
		// returning a command.
		header[0] = 0;
		try {
			NojoinCommand.parse(header);
			fail("not a command header");
		} catch (NojoinUnvalidCommandException expected) {
		}

		NojoinObject announce = new NojoinObject();
		announce.from_pin = "room_5";
		announce.intent = "Start";
		// deserialize takes a buffer and the count of valid bytes in it, which is the shape a
		// received datagram has.
		byte[] packet = NojoinUtil.serialize(announce);
		assertEquals("room_5", NojoinUtil.deserialize(packet, packet.length).from_pin);
		ByteArrayOutputStream other = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(other)) {
			// A valid Java serialization stream, but of another class.
			out.writeObject(new java.util.Date());
		}
		try {
			// The Date stream must be refused with InvalidClassException rather than turned into
			// an object.
			NojoinUtil.deserialize(other.toByteArray(), other.size());
			fail("only announcements are read from the network");
		} catch (InvalidClassException expected) {
		}
	}

	private static int freePort() throws IOException {
		// Opens a socket on port 0 and closes it again, which gives a port number that was free a
		// moment earlier.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static <T> T offUiThread(ExecutorService worker, Callable<T> call) throws Exception {
		try {
			// Runs call on the worker and waits at most ten seconds. The cause of an
			// ExecutionException is rethrown, so a test can catch an IOException directly. A cause
			// that is not an Exception, such as an Error, is wrapped in a RuntimeException.
			return worker.submit(call).get(10, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			throw (Exception) (e.getCause() instanceof Exception ? e.getCause() : new RuntimeException(e.getCause()));
		}
	}

	@Test
	public void serviceRules() throws Exception {
		NojoinService.Configuration config = new NojoinService.Configuration();
		config.TCP_PORT = freePort();
		try (DatagramSocket s = new DatagramSocket(0)) {
			config.UDP_PORT = s.getLocalPort();
		}
		final NojoinService service = new NojoinService(RuntimeEnvironment.getApplication(), config, new PeerRecorder("A"));
		ExecutorService worker = Executors.newSingleThreadExecutor();
		try {
			// The uid has the same 32-character length as CLIENT_UID.
			assertEquals(32, service.getUid().length());
			try {
				// The test thread is Robolectric's main thread, and requestConnect throws an Error
				// when called there. The same call made from the worker below returns false
				// instead.
				service.requestConnect("5");
				fail("not on the UI thread");
			} catch (Error expected) {
			}
			// Robolectric's Wi-Fi is not connected: no room is joined
			assertFalse(offUiThread(worker, () -> service.requestConnect("5")));
			assertFalse(service.isConnected());
			try {
				// Sending to a uid that no peer has fails with an IOException, which offUiThread
				// passes through unwrapped.
				offUiThread(worker, () -> service.requestDataToUser(CLIENT_UID, new byte[] { 1 }));
				fail("no such peer");
			} catch (IOException expected) {
			}
			try {
				// Disconnecting while not connected throws an Error.
				service.requestDisconnect();
				fail("not connected");
			} catch (Error expected) {
			}
		} finally {
			// Runs in finally, so the service is disposed even after a failed assertion.
			worker.shutdownNow();
			service.dispose();
		}
		assertTrue(service.isDisposed());
		try {
			// Once the service is disposed, setListener throws an Error, even when given null.
			service.setListener(null);
			fail("disposed");
		} catch (Error expected) {
		}
	}
}
