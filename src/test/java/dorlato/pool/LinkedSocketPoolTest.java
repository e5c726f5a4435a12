package dorlato.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The socket pool of the crypto accelerator client, configured by the code's fallback file
 * c:/NBCA.Properties (a relative path here) to a listener on 127.0.0.1.
 */
public class LinkedSocketPoolTest {

    @Test
    public void poolHandsOutUpToItsLimitAndTakesSocketsBack() throws Exception {
        final ServerSocket server = new ServerSocket(0, 10, java.net.InetAddress.getByName("127.0.0.1"));
        final List<Socket> accepted = new ArrayList<Socket>();
        Thread acceptor = new Thread() {
            public void run() {
                try {
                    while (true) {
                        Socket s = server.accept();
                        synchronized (accepted) {
                            accepted.add(s);
                        }
                    }
                } catch (Exception closed) {
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();

        File dir = new File("c:");
        File props = new File(dir, "NBCA.Properties");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(props);
        out.write(("nbca.ip=127.0.0.1\nnbca.port=" + server.getLocalPort()
                + "\nnbca.initconn=1\nnbca.maxconn=3\n").getBytes("US-ASCII"));
        out.close();
        try {
            LinkedSocketPool pool = LinkedSocketPool.getInstance();
            assertEquals(1, pool.getActiveCount());

            Socket first = pool.getSocket(200);
            Socket second = pool.getSocket(200);
            assertNotNull(first);
            assertNotNull(second);
            assertEquals(3, pool.getActiveCount());
            assertNull(pool.getSocket(100));

            pool.releaseSocket(first);
            assertEquals(2, pool.getActiveCount());
            assertSame(first, pool.getSocket(200));
            synchronized (accepted) {
                assertEquals(2, accepted.size());
            }
            pool.releaseSocket(first);
            pool.releaseSocket(second);
            pool.closeAll();
        } finally {
            props.delete();
            dir.delete();
            server.close();
        }
    }
}
