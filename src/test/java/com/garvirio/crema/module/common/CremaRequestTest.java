/*
 * Runs CremaRequest.send against a local JDK HttpServer to check the whole round trip. The request
 * object is serialized to JSON with device information added, posted to its method name under the
 * service URL, and the JSON reply is parsed by the data set and handed to the listener with the
 * caller's identifier. A second test points the domain at a port with no listener to check that
 * the failure callback gets the same identifier and CONNECTION_FAIL. The callbacks arrive through
 * the main looper, so the listener pumps it while it waits.
 */
package com.garvirio.crema.module.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.garvirio.crema.lunar.sync.connection.request.ReqBaseObject;
import com.garvirio.crema.lunar.sync.connection.response.ResBaseObject;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.http.dataset.GSONDataSet;
import com.garvirio.crema.module.util.TraceInfoUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A request object posted as JSON through JHHttpConnection and its reply handed to the listener. */
@RunWith(RobolectricTestRunner.class)
public class CremaRequestTest {

    /**
     * getMethodName is appended to the service URL, which is why the server context below ends in
     * /Echo.
     */
    public static class ReqEcho extends ReqBaseObject {
        /**
         * Sent in the JSON body, where the server reads it back to build resultMessage.
         */
        public String userId = "reader";

        @Override
        public String getMethodName() {
            return "Echo";
        }
    }

    static class Listener implements JHHttpConnection.IConnListener {
        JHHttpConnection.IDataSet dataSet;
        String identifier;
        /**
         * -1 means connectionFailed has not run; identifier is set by both callbacks, so await
         * watches it alone.
         */
        int errorCode = -1;

        @Override
        public void connectionFailed(int errorCode, String errorMessage, String identifier) {
            this.errorCode = errorCode;
            this.identifier = identifier;
        }

        @Override
        public void connectionSuccess(JHHttpConnection.IDataSet dataSet, String identifier) {
            this.dataSet = dataSet;
            this.identifier = identifier;
        }

        @Override
        public void connectionProgress(int progress, int total) {
        }

        /**
         * Polls for up to ten seconds, idling the Robolectric main looper each round so callbacks
         * posted to it run on this thread; on timeout it returns quietly and leaves the assertions
         * to fail.
         */
        void await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (identifier == null && System.currentTimeMillis() < end) {
                ShadowLooper.shadowMainLooper().idle();
                Thread.sleep(20);
            }
        }
    }

    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        Const.setDomain(false);
    }

    @Test
    public void postsTheRequestAndHandsBackTheReply() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the domain.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/Service/AuthService/AuthService.svc/Echo", exchange -> {
            JsonObject body = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), "UTF-8"), JsonObject.class);
            // The reply is built from the posted body, so it proves that userId and
            // deviceInfo.deviceType were sent; here it reads reader/Android.
            String reply = "{\"resultCode\":\"1\",\"resultMessage\":\"" + body.get("userId").getAsString()
                    + "/" + body.getAsJsonObject("deviceInfo").get("deviceType").getAsString() + "\"}";
            byte[] bytes = reply.getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        TraceInfoUtil.setContext(context);
        // Points AUTH_URL at the local server; tearDown restores the release domain.
        Const.setDomain("127.0.0.1:" + server.getAddress().getPort());

        Listener listener = new Listener();
        CremaRequest.send(context, listener, Const.AUTH_URL, new ReqEcho(), "ECHO", new GSONDataSet<ResBaseObject>(ResBaseObject.class));
        listener.await();

        assertEquals("ECHO", listener.identifier);
        // The listener gets back the data set passed to send, now holding the parsed
        // ResBaseObject; resultCode 1 makes isSuccess true.
        ResBaseObject res = (ResBaseObject) ((GSONDataSet<?>) listener.dataSet).getData();
        assertTrue(res.isSuccess());
        assertEquals("reader/Android", res.resultMessage);
    }

    @Test
    public void aRefusedConnectionReachesTheErrorPath() throws Exception {
        int port;
        // Opening and then closing a ServerSocket yields a port that was free a moment ago and now
        // has no listener, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Const.setDomain("127.0.0.1:" + port);
        TraceInfoUtil.setContext(RuntimeEnvironment.getApplication());

        Listener listener = new Listener();
        CremaRequest.send(RuntimeEnvironment.getApplication(), listener, Const.AUTH_URL, new ReqEcho(), "ECHO", new GSONDataSet<ResBaseObject>(ResBaseObject.class));
        listener.await();

        assertEquals("ECHO", listener.identifier);
        // A refused connection reports CONNECTION_FAIL and never calls connectionSuccess, so
        // dataSet stays null.
        assertEquals(JHHttpConnection.CONNECTION_FAIL, listener.errorCode);
        assertNull(listener.dataSet);
    }
}
