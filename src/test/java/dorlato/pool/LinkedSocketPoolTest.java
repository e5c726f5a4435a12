/*
 * Runs a loopback server that plays the crypto accelerator, writes the properties file the pool
 * reads, and checks that the pool lends no more than its maximum of sockets, takes returned ones
 * back for reuse, and that CryptoClient borrows and returns a socket for its request. An acceptor
 * thread collects each accepted socket and gives it a serving thread, which records each request
 * payload. The test thread reads both lists under their own locks. The pool is a singleton, so the
 * test clears it through reflection before getInstance builds it again.
 */
package dorlato.pool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import dorlato.crypto2.CryptoClient;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The socket pool of the crypto accelerator client, configured by the code's fallback file
 * c:/NBCA.Properties (a relative path here) to a crypto accelerator stand-in on 127.0.0.1.
 */
public class LinkedSocketPoolTest {

    @Test
    public void poolHandsOutUpToItsLimitAndTakesSocketsBack() throws Exception {
        final ServerSocket server = new ServerSocket(0, 10, java.net.InetAddress.getByName("127.0.0.1"));
        final List<Socket> accepted = new ArrayList<Socket>();
        final List<byte[]> requests = new ArrayList<byte[]>();
        Thread acceptor = new Thread() {
            public void run() {
                try {
                    // The loop ends when server.close in the finally block makes accept throw.
                    while (true) {
                        final Socket s = server.accept();
                        synchronized (accepted) {
                            accepted.add(s);
                        }
                        Thread t = new Thread() {
                            public void run() {
                                serve(s, requests);
                            }
                        };
                        // Daemon threads keep a blocked read or accept from holding the JVM open
                        // after the test.
                        t.setDaemon(true);
                        t.start();
                    }
                } catch (Exception closed) {
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();

        // Created relative to the working directory, this directory and file sit where the pool
        // looks for c:/NBCA.Properties.
        File dir = new File("c:");
        File props = new File(dir, "NBCA.Properties");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(props);
        // One socket is opened at start, and at most three are lent out at once.
        out.write(("nbca.ip=127.0.0.1\nnbca.port=" + server.getLocalPort()
                + "\nnbca.initconn=1\nnbca.maxconn=3\n").getBytes("US-ASCII"));
        out.close();
        try {
            // a pool that another test's cipher made earlier in this JVM read no settings: start anew
            java.lang.reflect.Field made = LinkedSocketPool.class.getDeclaredField("instance");
            made.setAccessible(true);
            // Clearing the static field makes getInstance build a new pool that reads the file
            // written above.
            made.set(null, null);
            LinkedSocketPool pool = LinkedSocketPool.getInstance();
            // the initial socket waits in the free list: none is handed out yet
            assertEquals(0, pool.getActiveCount());

            // the accelerator client borrows the pooled socket, and gives it back
            byte[] key = {1, 2, 3};
            byte[] data = new byte[300];
            byte[] sig = {9};
            // The server's reply 'T' makes verifySignature return true, and once it returns no
            // socket is still lent out.
            assertTrue(new CryptoClient().verifySignature(0, key, data, sig));
            assertEquals(0, pool.getActiveCount());
            synchronized (requests) {
                assertEquals(1, requests.size());
                byte[] r = requests.get(0);
                // tag 2, version 0, then each record with its length prefix
                assertEquals(2, r[0]);
                // Each record is a count of length bytes, the big-endian length, then the bytes:
                // the key is 1, 3 then 1, 2, 3, and the data is 2, 1, 44 because 300 = 1 * 256 +
                // 44.
                assertArrayEquals(new byte[] {1, 3, 1, 2, 3, 2, 1, 44}, Arrays.copyOfRange(r, 2, 10));
            }

            // Three sockets reach the limit of three, so the fourth request must return null
            // rather than open another connection.
            Socket first = pool.getSocket(200);
            Socket second = pool.getSocket(200);
            Socket third = pool.getSocket(200);
            assertNotNull(first);
            assertNotNull(second);
            assertNotNull(third);
            assertEquals(3, pool.getActiveCount());
            assertNull(pool.getSocket(100));

            pool.releaseSocket(first);
            assertEquals(2, pool.getActiveCount());
            // The released socket comes back as the same object, and the server has still accepted
            // only three connections, so nothing new was opened.
            assertSame(first, pool.getSocket(200));
            synchronized (accepted) {
                assertEquals(3, accepted.size());
            }
            // Every borrowed socket is returned before closeAll, including first, which was
            // borrowed twice.
            pool.releaseSocket(first);
            pool.releaseSocket(second);
            pool.releaseSocket(third);
            pool.closeAll();
        } finally {
            // Cleanup runs even when an assert fails, so the file and the port do not carry over
            // into other tests.
            props.delete();
            dir.delete();
            server.close();
        }
    }

    /** The accelerator's side: reads length-prefixed requests and answers each with 'T'. */
    private static void serve(Socket s, List<byte[]> requests) {
        // A request is one byte saying how many length bytes follow, those bytes as a big-endian
        // length, then the payload; BigInteger with signum 1 reads the length as unsigned, so a
        // high first byte cannot make it negative.
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                int n = in.read();
                // A negative read means the client closed the socket, which ends this serving
                // thread.
                if (n < 0) {
                    return;
                }
                byte[] lb = new byte[n];
                in.readFully(lb);
                byte[] request = new byte[new java.math.BigInteger(1, lb).intValue()];
                in.readFully(request);
                synchronized (requests) {
                    requests.add(request);
                }
                // The reply uses the same framing: one length byte, length 2, then 0 and 'T'.
                s.getOutputStream().write(new byte[] {1, 2, 0, 'T'});
                s.getOutputStream().flush();
            }
        } catch (Exception closed) {
        }
    }
}
