/*
 * Reads a client's identity and a stream of framed commands from one accepted socket on its own
 * thread. The constructor first reads a 32-byte UTF-8 uid and a long build time, so construction
 * blocks until that handshake arrives. After start(), run repeatedly reads a 39-byte header,
 * parses it into a command, reads its content and hands both to the listener. Any read failure
 * ends the loop and goes through disconnect, which reports the closure to the same listener.
 */
package udk.android.multiplay.nojoin;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

import udk.android.util.LogUtil;
import udk.android.util.StateObject;

final class NojoinConnectionFromClient extends Thread {

    private Socket socket;

    private String clientUid;

    private long buildTime;

    private DataInputStream input;

    private boolean closed;

    private ConnectionStateListener listener;

    /**
     * Any read failure throws out of the constructor, before any thread exists and without calling
     * the listener.
     */
    public NojoinConnectionFromClient(Socket socket, ConnectionStateListener listener) throws Exception {

        this.socket = socket;
        this.listener = listener;

        this.input = new DataInputStream(socket.getInputStream());

        byte[] uid = new byte[32];
        this.input.readFully(uid);

        this.clientUid = new String(uid, "UTF-8");

        this.buildTime = this.input.readLong();
        NojoinLog.log("클라이언트 빌드타임 : " + this.buildTime);
    }

    /**
     * Reports false once disconnect has run, even if the socket object itself still looks open.
     */
    public final boolean isAvailConnection() {
        return !this.closed && !this.socket.isClosed() && this.socket.isBound();
    }

    public final String getUid() {
        return this.clientUid;
    }

    public final long getBuildTime() {
        return this.buildTime;
    }

    public final void disconnect() {
        // The closed flag makes repeat calls do nothing, so onClose fires once even if both run's
        // error path and an outside caller disconnect; a failing close is only logged and the
        // listener is still notified.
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

    @Override
    public final void run() {
        try {

            byte[] headerData = new byte[39];

            while (!this.closed) {

                final StateObject<NojoinCommand> state = new StateObject<NojoinCommand>(null);

                try {

                    // readFully blocks until all 39 bytes arrive, or throws EOFException at stream
                    // end, which leaves the loop through the outer catch.
                    this.input.readFully(headerData);

                    state.value = NojoinCommand.parse(headerData);

                } catch (NojoinUnvalidCommandException e) {
                    // A header that fails to parse is only logged; the loop goes on to read the
                    // next 39 bytes.
                    LogUtil.e("메시지 헤더 처리중 오류", e);
                }

                if (state.value != null) {
                    try {

                        int length = state.value.getLength();

                        // A message's content is held to 10 KB, the size of the service's datagram
                        // buffer; a longer length from the peer closes the connection instead.
                        if (length > 10 * 1024) {
                            throw new IOException("메시지 길이가 올바르지 않습니다 : " + length);
                        }

                        // A length of zero or less reads no content and passes null to the
                        // listener.
                        final byte[] contentBytes = length > 0 ? new byte[length] : null;

                        if (length > 0) {
                            this.input.readFully(contentBytes);
                        }

                        final NojoinConnectionFromClient client = this;

                        // Each message gets its own thread, so callbacks may overlap and finish
                        // out of arrival order; state and contentBytes are fresh per iteration, so
                        // threads never share them.
                        new Thread() {
                            @Override
                            public final void run() {
                                client.listener.onReceive(state.value, contentBytes);
                            }
                        }.start();

                    } catch (NojoinUnvalidCommandException e) {
                        LogUtil.e("메시지 컨텐츠 처리중 오류", e);
                    }
                }

            }

        } catch (Exception e) {
            LogUtil.e(e);

            // Reached on end of stream, socket errors or an oversized length.
            this.disconnect();
        }

    }

    public static interface ConnectionStateListener {

        void onClose(NojoinConnectionFromClient connection);

        void onReceive(NojoinCommand command, byte[] value);

    }

}
