/*
 * Stand-in for the RTC time server that the XSync DRM module asks for the time
 * (DRMManager's http://www.csafer.net/XSync/RTCTimer/RTCTimer.asp). It runs on 127.0.0.1 on a free
 * port and is reached as the JVM's HTTP proxy (http.proxyHost / http.proxyPort, set while it is
 * open), so the code's own URL stays as it is. It answers every GET with its clock, which may be
 * set apart from this machine's, in ShadowXSyncServer.TIME_FORMAT, and records the URLs asked.
 */
package com.talsara.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class RtcTimeServerStandIn implements AutoCloseable {
    private final ServerSocket server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile long offsetMillis;
    private volatile String answer;
    private final String oldHost = System.getProperty("http.proxyHost");
    private final String oldPort = System.getProperty("http.proxyPort");

    public RtcTimeServerStandIn() throws IOException {
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serve, "rtc-time-server-stand-in");
        t.setDaemon(true);
        t.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getLocalPort()));
    }

    /** This server's clock runs this far from the machine's. */
    public void setOffsetMillis(long offsetMillis) {
        this.offsetMillis = offsetMillis;
    }

    /** Answers this text instead of the time (null: the time again). */
    public void setAnswer(String answer) {
        this.answer = answer;
    }

    /** The URLs asked for, in order. */
    public List<String> requests() {
        return requests;
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                String line = in.readLine();
                if (line == null) {
                    continue;
                }
                String[] parts = line.split(" ");
                requests.add(parts.length > 1 ? parts[1] : line);
                while ((line = in.readLine()) != null && !line.isEmpty()) {
                    // headers
                }
                String body = answer;
                if (body == null) {
                    body = new SimpleDateFormat(ShadowXSyncServer.TIME_FORMAT, Locale.US)
                            .format(System.currentTimeMillis() + offsetMillis);
                }
                String head = "HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nConnection: close\r\n"
                        + "Content-Length: " + body.length() + "\r\n\r\n";
                OutputStream out = s.getOutputStream();
                out.write((head + body).getBytes(StandardCharsets.US_ASCII));
                out.flush();
            } catch (IOException e) {
                // closed
            }
        }
    }

    @Override
    public void close() throws IOException {
        restore("http.proxyHost", oldHost);
        restore("http.proxyPort", oldPort);
        server.close();
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
