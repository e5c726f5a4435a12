/*
 * Writes a tiny red PNG to a temporary file and serves the same bytes from a JDK HttpServer on a
 * loopback port. One ImageLoader is then asked to show three images: the file path, the served
 * URL, and a URL the server has no handler for. Loading happens off the main thread, so shown
 * polls each view until a BitmapDrawable appears or the wait runs out, running the main looper
 * between tries.
 */
package com.rensalor.android.util.lazy;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The shelf's covers (BookView.setThumbnailImageURL) come through the lazy loader. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
    /**
     * A fresh folder for each test, deleted afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static Bitmap shown(ImageView view) throws Exception {
        // Up to 100 rounds of 20 ms, about two seconds in all. Idling the main looper runs the
        // posted tasks that set the drawable.
        for (int i = 0; i < 100 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Null means no bitmap arrived in time, which is what the missing case expects.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    @Test
    public void loadsCoversFromAFileAndFromAServer() throws Exception {
        byte[] png = png();
        File cover = tmp.newFile("cover.png");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            out.write(png);
        }
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort(). A backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/cover.png", exchange -> {
            // Sends a fixed content length equal to the PNG size, so the body must hold exactly
            // that many bytes.
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png);
            }
        });
        server.start();
        try {
            ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication());
            ImageView fromFile = new ImageView(RuntimeEnvironment.getApplication());
            loader.DisplayImage(cover.getPath(), fromFile);
            assertNotNull(shown(fromFile));

            ImageView fromServer = new ImageView(RuntimeEnvironment.getApplication());
            loader.DisplayImage("http://127.0.0.1:" + server.getAddress().getPort() + "/cover.png", fromServer);
            Bitmap bitmap = shown(fromServer);
            assertNotNull(bitmap);

            ImageView missing = new ImageView(RuntimeEnvironment.getApplication());
            // No context is registered for /none.png, so the JDK server answers 404 and the view
            // must get no bitmap.
            loader.DisplayImage("http://127.0.0.1:" + server.getAddress().getPort() + "/none.png", missing);
            assertNull(shown(missing));
        } finally {
            // Stopped in finally with no delay, so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }
}
