package com.talsara.xsync.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Application;

import com.talsara.xsync.Util;
import com.talsara.xsync.XSyncException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A DRM type 2 book as app A opens it: new XSyncContent(file, deviceKey), then getInputStream. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XSyncContentTest {

    private static final String DEVICE_KEY = "0f1e2d3c4b5a69788796a5b4c3d2e1f0";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** 32-byte header (prefix, version, cipher mode, meta size 0), a licence block, content. */
    private File book(String prefix, String version, int licenceSize) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(prefix.getBytes(StandardCharsets.US_ASCII));
        out.write(version.getBytes(StandardCharsets.US_ASCII));
        out.write(new byte[9]);
        out.write(Util.longToLittleEndian(0, 4));
        out.write(Util.longToLittleEndian(licenceSize, 4));
        out.write(new byte[licenceSize]);
        out.write("encrypted content".getBytes(StandardCharsets.US_ASCII));
        File f = tmp.newFile();
        try (FileOutputStream fos = new FileOutputStream(f)) {
            out.writeTo(fos);
        }
        return f;
    }

    @Test
    public void protectedBookIsRefusedAtTheLicence() throws Exception {
        try {
            new XSyncContent(book("XsYnCdRm", "02.00.01.00", 64), DEVICE_KEY);
            fail("licence accepted without a key");
        } catch (XSyncException e) {
            assertEquals(XSyncException.XDRM_E_FAIL, e.getErrorCode());
            assertEquals("xsync api expired.", e.getMessage());
        }
        // the native key objects (cipher running mode 0) are refused as well
        try {
            XSyncContent.initializeKeyObj(DEVICE_KEY, 0);
            fail("key object made without a key");
        } catch (XSyncException e) {
            assertEquals(XSyncException.XDRM_E_KEY_GENERATIONFAIL, e.getErrorCode());
        }
    }

    @Test
    public void otherFilesFailTheVersionCheckBeforeAnyLicence() throws Exception {
        XSyncContent plain = new XSyncContent(book("PK\u0003\u0004abcd", "02.00.01.00", 8), DEVICE_KEY);
        assertFalse(plain.isXSyncFile());
        assertOpenFails(plain, 2147795713L);

        XSyncContent newer = new XSyncContent(book("XsYnCdRm", "03.00.00.00", 8), DEVICE_KEY);
        assertFalse(newer.isSupportedVersion());
        assertOpenFails(newer, 2147795714L);

        try {
            new XSyncContent(tmp.newFile(), DEVICE_KEY);
            fail("empty file opened");
        } catch (XSyncException e) {
            assertEquals(XSyncException.XDRM_E_INVALIDARG, e.getErrorCode());
        }
    }

    @Test
    public void skipBytesReturnsTheCountSkipped() throws Exception {
        XSyncRandomAccess ra = new XSyncRandomAccess(book("XsYnCdRm", "02.00.01.00", 8), new byte[16], 0, 0, (byte) 0, 1);
        ra.seek(50); // the file is 61 bytes
        assertEquals(6, ra.skipBytes(6));
        assertEquals(56, ra.getFilePointer());
        assertEquals(5, ra.skipBytes(20));
    }

    private static void assertOpenFails(XSyncContent content, long code) {
        try {
            content.getInputStream(RuntimeEnvironment.getApplication());
            fail("opened");
        } catch (XSyncException e) {
            assertEquals(code, e.getErrorCode());
        }
    }
}
