/*
 * Builds small CPUB books as zip files in a temporary folder and drives BDBImageController over
 * them under Robolectric with native graphics, so PNG encoding and decoding really run. writeBook
 * produces the archive, and open or an inline constructor wraps it. Each test then checks page
 * colours or sizes through getBitmapData and LoadThumbBitmap. Every page is one solid colour, so a
 * single sampled pixel identifies which page was loaded.
 */
package com.lanbevia.cpub.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * App B's CPUB viewer reads a book (a zip of page images) through the controller: page 1 first,
 * then turns and jumps, each followed by LoadBitmap as CPUBBookViewer does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CpubZipControllerTest {
    /**
     * Page colours in reading order; index i is written as entry img/p(i+1).png, so index 0 (p1)
     * is red and index 2 (p3) is blue.
     */
    private static final int[] PAGES = {Color.RED, Color.GREEN, Color.BLUE};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Encodes a solid w by h bitmap as lossless PNG, so after decoding the sampled pixel equals
     * the colour exactly.
     */
    private static byte[] png(int color, int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * With drm true, two META-INF entries come before the pages; the tests still expect getTotal
     * to be 3, counting only pages.
     */
    private File writeBook(boolean drm) throws Exception {
        File zip = tmp.newFile("book.cpub");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            if (drm) {
                out.putNextEntry(new ZipEntry("META-INF/rights.xml"));
                out.write("<rights/>".getBytes());
                out.putNextEntry(new ZipEntry("META-INF/encryption.xml"));
                out.write("<encryption/>".getBytes());
            }
            // stored out of order: the controller sorts pages by name
            for (int i = PAGES.length - 1; i >= 0; i--) {
                out.putNextEntry(new ZipEntry("img/p" + (i + 1) + ".png"));
                out.write(png(PAGES[i], 60, 80));
                out.putNextEntry(new ZipEntry("img/p" + (i + 1) + ".thum.png"));
                out.write(png(PAGES[i], 15, 20));
            }
        }
        return zip;
    }

    /**
     * Opens in TWO_PAGE mode; the trailing string arguments are fixed values these tests never
     * vary.
     */
    private BDBImageController open(File zip, boolean drm) {
        Context context = RuntimeEnvironment.getApplication();
        return new BDBImageController(context, zip.getAbsolutePath(), "", "", BDBImageController.SUPPORT_MODE.CPUB,
                BDBImageController.DISPLAY_MODE.TWO_PAGE, 1, drm, "1", "LIB1", "reader", "mall");
    }

    /**
     * Samples the centre pixel, (30, 40) for a 60x80 page.
     */
    private static int color(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void opensTheZipOnPageOneAndTurnsAndJumps() throws Exception {
        BDBImageController controller = open(writeBook(false), false);
        assertEquals(3, controller.getTotal());
        assertEquals(Color.RED, color(controller.getBitmapData()));

        controller.setIncreaseIndex();
        controller.LoadBitmap();
        assertEquals(Color.GREEN, color(controller.getBitmapData()));
        controller.setIndex(2);
        controller.LoadBitmap();
        assertEquals(Color.BLUE, color(controller.getBitmapData()));
        controller.setIncreaseIndex(); // no page after the last
        controller.LoadBitmap();
        // Index stays at 2, the last of three zero-based pages, instead of reaching 3.
        assertEquals(2, controller.getCurrentIndex());
        controller.setDecreaseIndex();
        controller.LoadBitmap();
        assertEquals(Color.GREEN, color(controller.getBitmapData()));

        // Width 15 shows that the stored thumbnail entry comes back at its own 15x20 size, not the
        // 60-wide page, even with 100 passed.
        Bitmap thumb = controller.LoadThumbBitmap(2, 100);
        assertEquals(15, thumb.getWidth());
        assertEquals(Color.BLUE, color(thumb));
        controller.dismiss();
    }

    @Test
    public void landscapeJoinsTwoPages() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BDBImageController controller = new BDBImageController(context, writeBook(false).getAbsolutePath(), "", "",
                BDBImageController.SUPPORT_MODE.CPUB, BDBImageController.DISPLAY_MODE.JOIN_PAGE, 2, false, "1", "LIB1", "reader", "mall");
        Bitmap spread = controller.getBitmapData();
        // Two 60-pixel pages side by side give width 120; x = 30 and x = 90 are the centres of the
        // left and right halves at height 40.
        assertEquals(120, spread.getWidth());
        assertEquals(Color.RED, spread.getPixel(30, 40));
        assertEquals(Color.GREEN, spread.getPixel(90, 40));
    }

    @Test
    public void landscapeStaysOnTheLastSpreadOfAnOddBook() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BDBImageController controller = new BDBImageController(context, writeBook(false).getAbsolutePath(), "", "",
                BDBImageController.SUPPORT_MODE.CPUB, BDBImageController.DISPLAY_MODE.JOIN_PAGE, 1, false, "1", "LIB1", "reader", "mall");
        // With three pages, the test expects these two turns to end at index 2 with a blue centre,
        // so join mode never moves past the final page.
        controller.setIncreaseIndex();
        controller.setIncreaseIndex(); // no spread after the last
        controller.LoadBitmap();
        assertEquals(2, controller.getCurrentIndex());
        assertEquals(Color.BLUE, color(controller.getBitmapData()));
    }

    @Test
    public void drmBookShowsNoPageWithoutTheReadersLicence() throws Exception {
        BDBImageController controller = open(writeBook(true), true);
        assertEquals(3, controller.getTotal());
        // Without the reader's licence, neither the page nor the thumbnail yields a bitmap, though
        // the page count is still 3.
        assertNull(controller.getBitmapData());
        assertNull(controller.LoadThumbBitmap(0, 100));
    }
}
