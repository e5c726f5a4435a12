/*
 * Drives Talsara25DRMHelper.unDrmFile on small zip books built in a temporary folder, and
 * DRMManager directly for the licence and clock calls. Before each test, setUp stores the internal
 * book path and a fixed Android id, then generates the device UUID. unDrmFile returns the output
 * folder on success and null when the package is protected without a licence or holds an entry
 * whose path leaves the output folder; in those cases nothing is written where the tests look.
 */
package com.garvirio.crema.module.drm.lwd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.util.DeviceUUID;
import com.talsara.drm.xsync.DRMZipFile;
import com.talsara.drm.xsync.ErrorCode;
import com.talsara.standin.RtcTimeServerStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** DRM type 3 books as app A's DrmManager opens them, through Talsara25DRMHelper and DRMManager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Talsara25DRMHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        Const.setBookPath(context, Const.BOOK_PATH_INTERNAL);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        DeviceUUID.generateUUID(context);
    }

    /** A zip package; names and data alternate. */
    private File pack(String... entries) throws IOException {
        File f = tmp.newFile("book.zip");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(f))) {
            // Steps two at a time, so an odd number of arguments reads past the end of the array
            // and throws.
            for (int i = 0; i < entries.length; i += 2) {
                zos.putNextEntry(new ZipEntry(entries[i]));
                // An empty data string under a name ending in / gives a directory entry, as the
                // plain-book test uses.
                zos.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                zos.closeEntry();
            }
        }
        return f;
    }

    private String unDrm(File book, File out) {
        // P-77 is the same product code that getLicense is asked for in the first test.
        return new Talsara25DRMHelper().unDrmFile("user1", "SP01", "C-9", "P-77", book.getPath(), out.getPath());
    }

    @Test
    public void protectedBookIsRefusedAtTheLicence() throws Exception {
        // The chapter text is what makes this package report as a DRM file below.
        File book = pack("mimetype", "application/epub+zip", "OEBPS/ch1.xhtml", "XsYnCdRm02.00.01.00 sealed");
        File out = new File(tmp.getRoot(), "out");
        assertNull(unDrm(book, out));
        // Refused before anything is written, so the output folder is never created.
        assertFalse(out.exists());

        DRMManager drm = new DRMManager();
        drm.setDeviceKey("0f1e2d3c");
        drm.setUserId("user1");
        DRMZipFile zip = drm.openZipFile(book.getPath());
        assertTrue(zip.IsDRMFile());
        // Without an installable licence getLicense returns false and records the install failure
        // as the last error code.
        assertFalse(drm.getLicense(zip, "P-77"));
        assertEquals(ErrorCode.E_DRM_SESSION_LICENSE_INSTALL_FAILED.swigValue(), drm.getLastErrorCode());
        drm.closeZipFile(zip);
        // The zip is closed before delete releases the manager.
        drm.delete();
    }

    @Test
    public void plainBookEntriesAreWrittenOut() throws Exception {
        File book = pack("mimetype", "application/epub+zip", "OEBPS/", "", "OEBPS/a.xhtml", "<p>hello</p>");
        File out = new File(tmp.getRoot(), "out");
        // Success returns the output path, with each entry written under it and directory entries
        // created as folders.
        assertEquals(out.getPath(), unDrm(book, out));
        assertArrayEquals("<p>hello</p>".getBytes(StandardCharsets.UTF_8),
                Files.readAllBytes(new File(out, "OEBPS/a.xhtml").toPath()));
        assertEquals("application/epub+zip", new String(Files.readAllBytes(new File(out, "mimetype").toPath()),
                StandardCharsets.UTF_8));
        assertTrue(new File(out, "OEBPS").isDirectory());
    }

    @Test
    public void entryOutsideTheOutputFolderStopsTheExtraction() throws Exception {
        File book = pack("a.txt", "a", "../evil.txt", "x");
        File out = new File(tmp.getRoot(), "out");
        // ../evil.txt resolves outside out, so extraction stops with null and nothing is written
        // to the parent folder.
        assertNull(unDrm(book, out));
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }

    @Test
    public void timeComesFromTheRtcTimeServer() throws Exception {
        try (RtcTimeServerStandIn rtc = new RtcTimeServerStandIn()) {
            rtc.setOffsetMillis(3600_000L);
            DRMManager drm = new DRMManager();
            // Constructing DRMManager has already queried the time server, as the first recorded
            // request shows.
            assertEquals("http://www.csafer.net/XSync/RTCTimer/RTCTimer.asp", rtc.requests().get(0));
            // With a valid answer an hour ahead, updateTime succeeds.
            assertTrue(drm.updateTime());

            rtc.setAnswer("not a time");
            // An answer that is not a time makes updateTime fail and records the general failure
            // code.
            assertFalse(drm.updateTime());
            assertEquals(ErrorCode.E_DRM_FAIL.swigValue(), drm.getLastErrorCode());
            drm.delete();
        }
    }
}
