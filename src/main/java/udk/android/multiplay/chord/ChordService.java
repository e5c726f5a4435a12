/*
 * Runs a one-to-one request/response exchange between devices over Chord: requestConnect starts
 * the manager on the first interface that accepts it and joins a channel named after the PIN, and
 * join, leave, connect and disconnect events reach the MPListener on new threads.
 * requestDataToUser sends a "p.c.req" message and blocks on the shared requestState monitor until
 * onDataReceived stores the matching "p.c.res" and notifies it. Data that is not an awaited
 * response goes to the listener, and its answer is sent back as "p.c.res". Events arrive on the
 * main looper or on a private HandlerThread, which reinitializes everything if its loop throws.
 * Call setListener and requestConnect before requesting data, and dispose to release the manager
 * and looper.
 */
package udk.android.multiplay.chord;

import android.content.Context;
import android.os.HandlerThread;

import com.samsung.chord.ChordManager;
import com.samsung.chord.IChordChannel;
import com.samsung.chord.IChordChannelListener;
import com.samsung.chord.IChordManagerListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

import udk.android.multiplay.MPListener;
import udk.android.multiplay.MPService;
import udk.android.util.AssignChecker;
import udk.android.util.LogUtil;
import udk.android.util.ThreadUtil;

public class ChordService implements IChordChannelListener, MPService {

    /**
     * Joined channel, assigned in onStarted and cleared after an event-thread failure; it is null
     * until a connection has started.
     */
    private IChordChannel channel;

    /**
     * Package-private and read from the anonymous threads below; while it is null, events are
     * dropped and incoming requests are ignored.
     */
    MPListener listener;

    private ChordManager manager;

    /**
     * Node name reported by onStarted, used to ignore data this node sent itself.
     */
    private String localName;

    /**
     * Monitor shared by the requesting thread and the event thread; it holds at most one pending
     * request with its response.
     */
    private ChordRequestState requestState;

    /**
     * Only set when events are not handled on the main looper.
     */
    private HandlerThread handlerThread;

    /**
     * Setup lives in initialize so the handler thread can rerun it after a failure.
     */
    public ChordService(Context context, File tempDirectory, boolean mainThread) {

        this.initialize(context, tempDirectory, mainThread);

    }

    private void initialize(final Context context, final File tempDirectory, final boolean mainThread) {

        this.manager = ChordManager.getInstance(context);

        if (!tempDirectory.exists()) {
            tempDirectory.mkdirs();
        }

        this.manager.setTempDirectory(tempDirectory.getAbsolutePath());

        // true delivers Chord events on the UI looper; otherwise a dedicated HandlerThread is
        // started.
        if (mainThread) {
            this.manager.setHandleEventLooper(context.getMainLooper());
        } else {

            final ChordService service = this;

            // 이벤트 Thread에서 오류가 발생하면 연결 해제를 알리고 다시 초기화한다.
            this.handlerThread = new HandlerThread("ChordThread") {

                @Override
                public final void run() {
                    try {

                        // super.run loops the looper, so any throwable escaping a Chord event
                        // handler lands in the catch below.
                        super.run();

                    } catch (Throwable e) {

                        LogUtil.e(e);

                        if (service.listener != null) {
                            // The listener is called on its own thread so its work does not delay
                            // the teardown and restart that follow.
                            new Thread() {
                                @Override
                                public final void run() {
                                    service.listener.onDisconnected();
                                }
                            }.start();
                        }

                        service.channel = null;
                        service.manager.stop();
                        service.dispose();

                        // Builds a new manager, HandlerThread and request state; this thread then
                        // returns from run and ends.
                        service.initialize(context, tempDirectory, mainThread);
                    }
                }

            };
            this.handlerThread.start();

            // getLooper blocks until the started thread has prepared its looper, which is why
            // start comes first.
            this.manager.setHandleEventLooper(this.handlerThread.getLooper());
        }

        this.requestState = new ChordRequestState();
    }

    @Override
    public void dispose() {
        // Fields are nulled, so a second call (for example from finalize) does nothing.
        if (this.manager != null) {
            this.manager.close();
            this.manager = null;
        }

        if (this.handlerThread != null) {
            this.handlerThread.getLooper().quit();
            this.handlerThread = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {

        this.dispose();

        super.finalize();
    }

    @Override
    public boolean isAvailConnection(String targetUid) {
        // Short-circuits, so the channel is only read once the manager reports joined channels;
        // true only if the target node is in this channel.
        return this.isConnected() && this.channel.getJoinedNodeList().contains(targetUid);
    }

    @Override
    public boolean isConnected() {
        return this.manager != null && AssignChecker.isAssigned(this.manager.getJoinedChannelList());
    }

    @Override
    public void onDataReceived(final String from, String channel, String type, byte[][] data) {

        // Skips echoes of this node's own data and traffic on any channel other than the joined
        // one.
        if (!from.equals(this.localName) && channel.equals(this.channel.getName())) {

            boolean consumed = false;

            synchronized (this.requestState) {
                // 응답 처리

                if ("p.c.res".equals(type) && !this.requestState.isEmpty()) {
                    // Only a response from the node the pending request went to is consumed; a
                    // "p.c.res" from any other node falls through and is handled as a request.
                    if (from.equals(this.requestState.getRequestTo())) {

                        consumed = true;

                        // Only the first part of the payload is used, matching the single-part
                        // arrays sent below.
                        this.requestState.setResponse(data[0]);
                        this.requestState.notify();
                    }
                }
            }

            // Anything not consumed, normally "p.c.req", is answered by the listener away from the
            // event thread.
            if (!consumed && this.listener != null) {

                final byte[] requestData = data[0];

                final ChordService service = this;

                // 요청 처리 (별도의 Thread를 생성하여 요청 처리 후 발송한다.)

                new Thread() {
                    @Override
                    public final void run() {
                        byte[] data = service.listener.onDataRequested(from, requestData);

                        // Retries the send until it returns true, with no delay and no limit.
                        while (!service.channel.sendData(from, "p.c.res", new byte[][] { data })) {
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * File and multi-file transfer callbacks are not used and do nothing.
     */
    @Override
    public void onFileChunkReceived(String from, String channel, String hash, String tag, String type, String extra, long length, long size) {

    }

    @Override
    public void onFileChunkSent(String to, String channel, String hash, String tag, String type, String extra, long length, long size, long chunk) {

    }

    @Override
    public void onFileFailed(String user, String channel, String hash, String tag, String type, int error) {

    }

    @Override
    public void onFileReceived(String from, String channel, String hash, String type, String extra, String filePath, long size, String mediaId) {

    }

    @Override
    public void onFileSent(String to, String channel, String hash, String tag, String type, String extra) {

    }

    @Override
    public void onFileWillReceive(String from, String channel, String hash, String tag, String type, String extra, long size) {

    }

    @Override
    public void onMultiFilesChunkReceived(String from, String channel, String hash, String tag, int index, String fileName, long length, long size) {

    }

    @Override
    public void onMultiFilesChunkSent(String to, String channel, String hash, String tag, int index, String fileName, long length, long size, long chunk) {

    }

    @Override
    public void onMultiFilesFailed(String user, String channel, String hash, String tag, int index, int error) {

    }

    @Override
    public void onMultiFilesFinished(String user, String channel, String hash, int error) {

    }

    @Override
    public void onMultiFilesReceived(String from, String channel, String hash, String fileName, int index, String tag, long size, String path) {

    }

    @Override
    public void onMultiFilesSent(String to, String channel, String hash, String fileName, int index, String tag) {

    }

    @Override
    public void onMultiFilesWillReceive(String from, String channel, String hash, String fileName, int index, String tag, long size) {

    }

    @Override
    public void onNodeJoined(final String node, String channel) {
        if (this.listener != null) {
            // Each notification gets its own thread, so the order of joined and left calls across
            // nodes is not fixed.
            new Thread() {
                @Override
                public final void run() {
                    listener.onUserJoined(node);
                }
            }.start();
        }
    }

    @Override
    public void onNodeLeft(final String node, String channel) {
        if (this.listener != null) {
            new Thread() {
                @Override
                public final void run() {
                    listener.onUserLeft(node);
                }
            }.start();
        }
    }

    @Override
    public boolean requestConnect(final String pin) {

        // Interface types are tried in list order; the first start that returns 0 wins.
        List<Integer> joinList = manager.getAvailableInterfaceTypes();

        if (!AssignChecker.isEmpty(joinList)) {

            final ChordService service = this;

            for (Integer type : joinList) {

                // start returns at once; onStarted later stores the node name and joins a channel
                // named by the PIN, for example pin "1234" joins channel "1234", with this object
                // as its listener.
                int retVal = this.manager.start(type, new IChordManagerListener() {
                    @Override
                    public void onStarted(final String name, int reason) {
                        // 시작되면 PIN 이름의 채널에 참가한다.
                        service.localName = name;
                        service.channel = service.manager.joinChannel(pin, service);
                        if (service.listener != null) {
                            new Thread() {
                                @Override
                                public final void run() {
                                    service.listener.onConnected(name);
                                }
                            }.start();
                        }
                    }
                });

                // A non-zero result tries the next interface type; false is returned when every
                // type fails or none is available.
                if (retVal == 0) {
                    return true;
                }
            }

            return false;
        }

        return false;
    }

    @Override
    public byte[] requestDataToUser(String targetUid, byte[] data) throws IOException {

        // Holding the monitor keeps one exchange at a time; it is released only while waiting.
        synchronized (this.requestState) {

            // Waits for an earlier request to clear, rechecking the connection at least every
            // second and failing with IOException if the target has left.
            while (!this.requestState.isEmpty()) {
                this.requestState.notify();

                ThreadUtil.waitQuietly(this.requestState, 1000L);

                if (!isAvailConnection(targetUid)) {
                    throw new IOException("invalid connection");
                }
            }

            // 요청 발송
            if (!this.channel.sendData(targetUid, "p.c.req", new byte[][] { data })) {
                // A send the channel refuses yields null rather than an exception.
                return null;
            }

            // 요청 저장
            this.requestState.registRequest(targetUid, data);

            // 응답 대기
            while (!this.requestState.isResponsed()) {
                this.requestState.notify();

                ThreadUtil.waitQuietly(this.requestState, 1000L);

                if (!isAvailConnection(targetUid)) {
                    // Clearing before throwing keeps later requests from waiting on a dead one.
                    this.requestState.clear();
                    throw new IOException("invaild connection");
                }
            }

            byte[] response = this.requestState.getResponse();

            this.requestState.clear();
            // Wakes any requester queued in the first wait loop.
            this.requestState.notify();

            return response;
        }
    }

    @Override
    public void requestDisconnect() {
        if (this.channel != null) {
            // Leaves the channel only if one was joined; the manager is stopped either way.
            this.manager.leaveChannel(this.channel.getName());
        }

        this.manager.stop();
    }

    @Override
    public void setListener(MPListener listener) {
        this.listener = listener;
    }

}
