/*
 * Keeps one client socket to a peer and writes framed commands over it. The constructor connects
 * at once, then sends the pin bytes followed by the local build time as an 8-byte long. send
 * writes a serialized header and an optional payload under a lock on the socket, and disposeEnd
 * closes the socket once and reports to the listener.
 */
package udk.android.multiplay.nojoin;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import udk.android.util.AssignChecker;
import udk.android.util.LogUtil;

public class NojoinConnectionToServer {

	private ConnectionStateListener listener;

	private boolean closed;

	private String uid;

	private long buildTime;

	private InetAddress address;

	private int port;

	private DataOutputStream output;

	private Socket socket;

	NojoinConnectionToServer(String uid, long buildTime, InetAddress address, int port, String pin, long localBuildTime, ConnectionStateListener listener) throws Exception {

		this.uid = uid;
		this.buildTime = buildTime;
		this.listener = listener;

		this.address = address;
		this.port = port;

		this.socket = new Socket(address, port);
		this.output = new DataOutputStream(this.socket.getOutputStream());

		this.output.write(pin.getBytes("UTF-8"));
		this.output.flush();

		// 클라이언트 빌드타임 발송
		this.output.writeLong(localBuildTime);
		this.output.flush();
	}

	private void writeBytes(byte[] data) throws IOException {
		this.output.write(data);
		this.output.flush();
	}

	final void send(NojoinCommand command, byte[] data) throws IOException {

		// Locking on the socket keeps each header next to its own payload on the stream when
		// several threads send at once.
		synchronized (this.socket) {

			try {
				this.writeBytes(NojoinCommand.serialize(command));

				if (AssignChecker.isAssigned(data)) {
					this.writeBytes(data);
				}
			} catch (Exception e) {
				LogUtil.e(e);
				throw new IOException(e);
			}

		}
		 
	}

	public void disposeEnd() {
		// The closed flag makes repeated calls close and notify only once; it is set before
		// closing, so a failing close still counts as closed.
		if (!this.closed) {
			this.closed = true;

			try {
				this.socket.close();
			} catch (Exception e) {
				LogUtil.e(e);
			}

			listener.onClose(this);
		}
	}

	public InetAddress getAddress() {
		return this.address;
	}

	public long getBuildTime() {
		return this.buildTime;
	}

	public String getUid() {
		return this.uid;
	}

	public boolean isAvailConnection() {
		return !this.closed && !socket.isClosed() && socket.isBound();
	}

	public static interface ConnectionStateListener {

		void onClose(NojoinConnectionToServer connection);

	}

}
