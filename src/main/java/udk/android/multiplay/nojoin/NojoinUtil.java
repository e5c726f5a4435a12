/*
 * Helpers for LAN discovery: finding the first non-loopback IPv4 address, broadcasting a datagram
 * on every broadcast-capable interface, and turning a NojoinObject into Java-serialized bytes and
 * back, with reading limited to that one class.
 */
package udk.android.multiplay.nojoin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

import udk.android.util.CloseUtil;
import udk.android.util.LogUtil;

final class NojoinUtil {

	/**
	 * Returns the first non-loopback IPv4 address in interface enumeration order; IPv6 addresses
	 * are skipped, and "" comes back when none is found or enumeration throws.
	 */
	static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						String address = inetAddress.getHostAddress().toUpperCase();
						if (InetAddressUtils.isIPv4Address(address)) {
							return address;
						}
					}
				}
			}
		} catch (Exception ex) {
		}
		return "";
	}

	static void broadcast(byte[] data, int port) throws Exception {

		// One unbound socket serves every send and is closed in finally even if enumeration fails.
		DatagramSocket socket = new DatagramSocket();
		try {
			socket.setBroadcast(true);

			try {
				// The limited broadcast goes first; a failure is only logged, so per-interface
				// broadcasts are still tried.
				socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("255.255.255.255"), port));
			} catch (Exception e) {
				LogUtil.e(e);
			}

			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {

				NetworkInterface network = interfaces.nextElement();

				if (network.isLoopback()) {
					continue;
				}

				if (!network.isUp()) {
					continue;
				}

				for (InterfaceAddress address : network.getInterfaceAddresses()) {

					InetAddress broadcast = address.getBroadcast();
					// IPv6 and point-to-point addresses have no broadcast address and are skipped.
					if (broadcast == null) {
						continue;
					}

					try {
						// Each failure is logged separately; since the same hosts can be reached
						// by both the limited and the subnet broadcast, receivers may get the same
						// data more than once.
						socket.send(new DatagramPacket(data, data.length, broadcast, port));
					} catch (Exception e) {
						LogUtil.e(e);
					}
				}
			}
		} finally {
			socket.close();
		}
	}

	static byte[] serialize(NojoinObject obj) throws IOException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		ObjectOutputStream out = null;

		try {
			out = new ObjectOutputStream(baos);
			out.writeObject(obj);
			out.flush();
		} finally {
			// Closing flushes and ends the stream before the bytes are taken from baos.
			CloseUtil.close(out);
		}

		return baos.toByteArray();
	}

	/**
	 * length lets a caller pass a reused receive buffer, such as a DatagramPacket's data with its
	 * length, and read only the received bytes.
	 */
	static NojoinObject deserialize(byte[] buff, int length) throws IOException, ClassNotFoundException {

		ObjectInputStream in = null;

		try {
			in = new ObjectInputStream(new ByteArrayInputStream(buff, 0, length)) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Every class descriptor in the stream must name NojoinObject; any other class
					// makes readObject throw InvalidClassException.
					if (!NojoinObject.class.getName().equals(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "unexpected class");
					}
					return super.resolveClass(desc);
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
					// Dynamic proxy classes are always rejected.
					throw new InvalidClassException("proxy", "unexpected class");
				}
			};
			return (NojoinObject) in.readObject();
		} finally {
			CloseUtil.close(in);
		}
	}

}
