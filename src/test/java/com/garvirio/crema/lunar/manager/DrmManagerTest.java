/*
 * Opens books of DRM types 0 to 3 through DrmManager.initDrm with UnDrmHelper and records the
 * single callback each open produces. The inputs are small files built in a temporary folder: raw
 * bytes for type 1, a hand-built header for type 2, and a zip whose entry carries the same header
 * marker for type 3. Type 0 returns the saved path. setUp sets the app paths and the Android ID
 * before the device UUID is generated, so every open sees the same device.
 */
package com.garvirio.crema.lunar.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.util.DeviceUUID;
import com.lanbevia.UnDrmHelper;
import com.talsara.xsync.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.shadows.ShadowLooper;

/** DRM types 1-3 as the viewers open them through DrmManager: each stops at its licence. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DrmManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;
    /**
     * Holds one entry per callback; open clears it first, the callbacks write to it, and the
     * polling loop reads it.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Const.initPath(context);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        DeviceUUID.generateUUID(context);
    }

    private String open(BookInfo book) throws Exception {
        results.clear();
        DrmManager manager = new DrmManager();
        manager.setCallback(new DrmManager.DrmCallback() {
            @Override
            public void onSuccess(String rootPath) {
                results.add("ok " + rootPath);
            }

            @Override
            public void onFail(String message, int code) {
                results.add(message + " " + code);
            }
        });
        manager.initDrm(book, new UnDrmHelper(), context);
        // Polls up to 500 times at 10 ms, about five seconds in all, running queued main looper
        // tasks each round because the callback may be posted there. Exactly one callback must
        // arrive.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, results.size());
        return results.get(0);
    }

    private BookInfo book(String drmType, File file) {
        BookInfo b = new BookInfo();
        b.drmType = drmType;
        b.savePath = file.getPath();
        b.userNo = "user1";
        b.ebookId = "E1";
        // uniqueId differs by type, for example U2 for type 2, so each book has its own identity.
        b.uniqueId = "U" + drmType;
        b.ebookCode = "C-9";
        b.maSpId = "SP01";
        b.maLicenseId = "P-77";
        return b;
    }

    private File write(String name, byte[] data) throws Exception {
        File f = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    @Test
    public void eachDrmTypeIsRefusedAtItsLicence() throws Exception {
        // type 1, the DRM module: a sealed book is refused with the module's code
        File sealed = write("book1.epub", new byte[] {0x13, 0, 0x7f, 0x2a, 0, 1});
        // The code is written as a long literal and narrowed to int, so the expected text matches
        // the signed int that onFail receives.
        assertEquals("error " + (int) 0xC1120C00L, open(book("1", sealed)));

        // type 2, XSync: the licence block cannot be opened without a key
        ByteArrayOutputStream x = new ByteArrayOutputStream();
        // The header is built as the ASCII marker, nine zero bytes, a 4-byte little-endian 0, and
        // a 4-byte little-endian 64. Then come 64 zero bytes, matching that count, and finally the
        // content.
        x.write("XsYnCdRm02.00.01.00".getBytes(StandardCharsets.US_ASCII));
        x.write(new byte[9]);
        x.write(Util.longToLittleEndian(0, 4));
        x.write(Util.longToLittleEndian(64, 4));
        x.write(new byte[64]);
        x.write("encrypted content".getBytes(StandardCharsets.US_ASCII));
        BookInfo type2 = book("2", write("book2.epub", x.toByteArray()));
        assertEquals("XSyncException -1", open(type2));
        // The failed open leaves no extraction folder behind.
        assertFalse(new File(type2.getExtractPath()).exists());
        // an earlier extraction that failed midway left its folder: it is not taken as the book
        File left = new File(type2.getExtractPath(), "OEBPS/ch1.xhtml");
        assertTrue(left.getParentFile().mkdirs() && left.createNewFile());
        // With a leftover file under the extraction path, the same error comes back and the file
        // is deleted, so partial output is never opened as the book.
        assertEquals("XSyncException -1", open(type2));
        assertFalse(left.exists());

        // type 3, the 25 helper: a protected package has no licence to install
        File zip = tmp.newFile("book3.epub");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            zos.putNextEntry(new ZipEntry("OEBPS/ch1.xhtml"));
            zos.write("XsYnCdRm02.00.01.00 sealed".getBytes(StandardCharsets.US_ASCII));
            zos.closeEntry();
        }
        // -1000 is the failure code the test expects from this helper for a package without a
        // licence.
        assertEquals("error -1000", open(book("3", zip)));

        // other books open as saved
        assertTrue(open(book("0", sealed)).equals("ok " + sealed.getPath()));
    }
}
