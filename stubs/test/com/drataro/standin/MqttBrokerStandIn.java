/*
 * Stand-in for the push SDK's private MQTT broker (the server behind pms.properties'
 * mqtt_server_url_tcp), which can't be had. A small MQTT 3.1.1 broker on 127.0.0.1: CONNECT (clean
 * or kept sessions), SUBSCRIBE with '+'/'#' filters, PUBLISH at QoS 0/1 both ways, PUBACK, PING,
 * DISCONNECT. A kept session keeps its subscriptions and queues what it misses while away; a message
 * for a topic nobody has subscribed to is held until someone does.
 */
package com.drataro.standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MqttBrokerStandIn implements Closeable {

	private static final class Message {
		final String topic;
		final byte[] payload;

		Message(String topic, byte[] payload) {
			this.topic = topic;
			this.payload = payload;
		}
	}

	private final class Session {
		final String clientId;
		final Set<String> filters = new LinkedHashSet<String>();
		final Deque<Message> queue = new ArrayDeque<Message>();
		final Map<Integer, Message> inflight = new LinkedHashMap<Integer, Message>();
		Connection connection;
		int nextPacketId = 1;

		Session(String clientId) {
			this.clientId = clientId;
		}
	}

	private final class Connection implements Runnable {
		final Socket socket;
		final OutputStream out;
		Session session;

		Connection(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		@Override
		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					int header = in.read();
					if (header < 0) {
						break;
					}
					byte[] body = new byte[readLength(in)];
					in.readFully(body);
					if (!handle(header, body)) {
						break;
					}
				}
			} catch (IOException e) {
				// connection gone
			} finally {
				drop(this);
			}
		}

		boolean handle(int header, byte[] body) throws IOException {
			int type = header >> 4;
			Reader r = new Reader(body);
			switch (type) {
			case 1: // CONNECT
				r.string(); // protocol name
				r.u8(); // level
				int flags = r.u8();
				// Keep alive is read and ignored: this stub never drops an idle client, unlike
				// MQTT 3.1.1, where the server disconnects a client that stays silent for one and
				// a half keep-alive periods.
				r.u16(); // keep alive
				// The will topic and message that may follow are never read, so this stub
				// publishes no will when a connection drops without DISCONNECT, as an MQTT 3.1.1
				// broker would.
				String clientId = r.string();
				boolean clean = (flags & 0x02) != 0;
				// A new connection under a client id that is already connected takes over the
				// session, but the older socket stays open, whereas MQTT 3.1.1 has the server
				// close the existing client's connection.
				boolean present = connect(this, clientId, clean);
				send(new byte[] { 0x20, 0x02, (byte) (present ? 1 : 0), 0x00 });
				flush(session);
				return true;
			case 3: { // PUBLISH
				int qos = (header >> 1) & 0x03;
				String topic = r.string();
				if (qos > 0) {
					int id = r.u16();
					send(new byte[] { 0x40, 0x02, (byte) (id >> 8), (byte) id });
				}
				publish(topic, r.rest());
				return true;
			}
			case 4: // PUBACK
				acked(session, r.u16());
				return true;
			case 8: { // SUBSCRIBE
				int id = r.u16();
				ByteArrayOutputStream granted = new ByteArrayOutputStream();
				List<String> filters = new ArrayList<String>();
				while (r.available() > 0) {
					filters.add(r.string());
					granted.write(Math.min(r.u8() & 0x03, 1));
				}
				byte[] g = granted.toByteArray();
				ByteArrayOutputStream ack = new ByteArrayOutputStream();
				ack.write(0x90);
				writeLength(ack, 2 + g.length);
				ack.write(id >> 8);
				ack.write(id);
				ack.write(g);
				send(ack.toByteArray());
				subscribe(session, filters);
				return true;
			}
			case 10: { // UNSUBSCRIBE
				int id = r.u16();
				synchronized (MqttBrokerStandIn.this) {
					while (r.available() > 0) {
						session.filters.remove(r.string());
					}
				}
				send(new byte[] { (byte) 0xB0, 0x02, (byte) (id >> 8), (byte) id });
				return true;
			}
			case 12: // PINGREQ
				send(new byte[] { (byte) 0xD0, 0x00 });
				return true;
			case 14: // DISCONNECT
				return false;
			default:
				return false;
			}
		}

		void send(byte[] packet) throws IOException {
			synchronized (out) {
				out.write(packet);
				out.flush();
			}
		}
	}

	private static final class Reader {
		final byte[] b;
		int pos = 0;

		Reader(byte[] b) {
			this.b = b;
		}

		int u8() {
			return b[pos++] & 0xff;
		}

		int u16() {
			return (u8() << 8) | u8();
		}

		String string() {
			int len = u16();
			String s = new String(b, pos, len, StandardCharsets.UTF_8);
			pos += len;
			return s;
		}

		byte[] rest() {
			byte[] r = new byte[b.length - pos];
			System.arraycopy(b, pos, r, 0, r.length);
			pos = b.length;
			return r;
		}

		int available() {
			return b.length - pos;
		}
	}

	private final ServerSocket serverSocket;
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final List<Message> held = new ArrayList<Message>();
	private final List<String> connects = Collections.synchronizedList(new ArrayList<String>());
	private final List<Connection> connections = Collections.synchronizedList(new ArrayList<Connection>());

	public MqttBrokerStandIn(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						Connection c = new Connection(serverSocket.accept());
						connections.add(c);
						Thread t = new Thread(c, "mqtt-standin-conn");
						t.setDaemon(true);
						t.start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		}, "mqtt-standin-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** A broker on a free port. */
	public MqttBrokerStandIn() throws IOException {
		this(0);
	}

	public String tcpUrl() {
		return "tcp://127.0.0.1:" + serverSocket.getLocalPort();
	}

	/** The client ids that connected, in order. */
	public List<String> connectedClients() {
		synchronized (connects) {
			return new ArrayList<String>(connects);
		}
	}

	/** Messages sent to a client that it has not acknowledged yet, plus those queued for it. */
	public synchronized int pendingFor(String clientId) {
		Session s = sessions.get(clientId);
		int heldCount = 0;
		for (Message m : held) {
			if (s == null && m.topic.equals(clientId)) {
				heldCount++;
			}
		}
		return s == null ? heldCount : s.queue.size() + s.inflight.size();
	}

	/** Publishes at QoS 1 to every subscriber, or holds it while there is none. */
	public void publish(String topic, String payload) {
		publish(topic, payload.getBytes(StandardCharsets.UTF_8));
	}

	private void publish(String topic, byte[] payload) {
		List<Session> targets = new ArrayList<Session>();
		synchronized (this) {
			Message m = new Message(topic, payload);
			for (Session s : sessions.values()) {
				for (String f : s.filters) {
					if (matches(f, topic)) {
						s.queue.add(m);
						targets.add(s);
						break;
					}
				}
			}
			if (targets.isEmpty()) {
				// Unlike MQTT 3.1.1, where a non-retained message with no matching subscriber is
				// discarded, this stub keeps the message for the first subscriber whose filter
				// matches.
				held.add(m);
			}
		}
		for (Session s : targets) {
			flush(s);
		}
	}

	private synchronized boolean connect(Connection c, String clientId, boolean clean) {
		connects.add(clientId);
		Session s = clean ? null : sessions.get(clientId);
		boolean present = s != null;
		if (s == null) {
			s = new Session(clientId);
			sessions.put(clientId, s);
		} else {
			// unacknowledged messages go out again
			List<Message> again = new ArrayList<Message>(s.inflight.values());
			s.inflight.clear();
			for (int i = again.size() - 1; i >= 0; i--) {
				s.queue.addFirst(again.get(i));
			}
		}
		s.connection = c;
		c.session = s;
		return present;
	}

	private void subscribe(Session s, List<String> filters) {
		synchronized (this) {
			s.filters.addAll(filters);
			for (Iterator<Message> it = held.iterator(); it.hasNext();) {
				Message m = it.next();
				for (String f : filters) {
					if (matches(f, m.topic)) {
						s.queue.add(m);
						it.remove();
						break;
					}
				}
			}
		}
		flush(s);
	}

	private synchronized void acked(Session s, int packetId) {
		if (s != null) {
			s.inflight.remove(packetId);
		}
	}

	private void flush(Session s) {
		while (true) {
			Connection c;
			byte[] packet;
			synchronized (this) {
				c = s.connection;
				if (c == null || s.queue.isEmpty()) {
					return;
				}
				Message m = s.queue.poll();
				int id = s.nextPacketId;
				s.nextPacketId = id == 0xffff ? 1 : id + 1;
				s.inflight.put(id, m);
				byte[] topic = m.topic.getBytes(StandardCharsets.UTF_8);
				ByteArrayOutputStream p = new ByteArrayOutputStream();
				// Every delivery goes out at QoS 1 without the DUP flag, even a resend after a
				// reconnect; MQTT 3.1.1 delivers at the lower of the published and granted QoS and
				// sets DUP on a resent QoS 1 PUBLISH.
				p.write(0x32);
				writeLength(p, 2 + topic.length + 2 + m.payload.length);
				p.write(topic.length >> 8);
				p.write(topic.length);
				p.write(topic, 0, topic.length);
				p.write(id >> 8);
				p.write(id);
				p.write(m.payload, 0, m.payload.length);
				packet = p.toByteArray();
			}
			try {
				c.send(packet);
			} catch (IOException e) {
				drop(c);
				return;
			}
		}
	}

	private void drop(Connection c) {
		synchronized (this) {
			Session s = c.session;
			if (s != null && s.connection == c) {
				s.connection = null;
				List<Message> again = new ArrayList<Message>(s.inflight.values());
				s.inflight.clear();
				for (int i = again.size() - 1; i >= 0; i--) {
					s.queue.addFirst(again.get(i));
				}
			}
		}
		connections.remove(c);
		try {
			c.socket.close();
		} catch (IOException e) {
		}
	}

	static boolean matches(String filter, String topic) {
		String[] f = filter.split("/", -1);
		String[] t = topic.split("/", -1);
		for (int i = 0; i < f.length; i++) {
			if (f[i].equals("#")) {
				return true;
			}
			if (i >= t.length || !(f[i].equals("+") || f[i].equals(t[i]))) {
				return false;
			}
		}
		return f.length == t.length;
	}

	private static int readLength(InputStream in) throws IOException {
		int value = 0;
		int multiplier = 1;
		int b;
		do {
			b = in.read();
			if (b < 0) {
				throw new IOException("eof");
			}
			value += (b & 0x7f) * multiplier;
			multiplier *= 128;
		} while ((b & 0x80) != 0);
		return value;
	}

	private static void writeLength(ByteArrayOutputStream out, int length) {
		do {
			int digit = length % 128;
			length /= 128;
			if (length > 0) {
				digit |= 0x80;
			}
			out.write(digit);
		} while (length > 0);
	}

	@Override
	public void close() throws IOException {
		serverSocket.close();
		synchronized (connections) {
			for (Connection c : connections) {
				try {
					c.socket.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
