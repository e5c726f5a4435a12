/*
 * Drives CVoiceText along three paths. For one speaker id it runs the licence check, load, file
 * synthesis and unload. A licence download is answered by LicenseServerStandIn, and speaker ids
 * are looked up. Calls that need a valid licence must return failure codes and write no file. The
 * download must reach the server once and post a refusal to the handler. Unmapped or non-positive
 * ids must take fixed error returns.
 */
package kr.co.evvitia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.co.evvitia.common.VwCertificateException;
import kr.co.evvitia.standin.LicenseServerStandIn;
import kr.co.evvitia.voicetext.CVoiceText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The apps' TTS path through CVoiceText: pick a voice, check the licence, load, synthesize, unload. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CVoiceTextTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private CVoiceText newVoiceText() {
        return new CVoiceText(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
    }

    @Test
    public void withoutTheVendorsKeyTheLicenceAndSynthesisAreRefused() throws Exception {
        CVoiceText vt = newVoiceText();
        byte[] license = new byte[2048];
        license[0] = 'x';
        int jimin = 17;

        assertNotEquals(JIMIN.VT_CHECKLICENSE_SUCCESS, vt.vtCheckLicense(jimin, license));
        File db = tmp.newFolder("tts");
        // The database folder is passed with a trailing separator added.
        assertNotEquals(JIMIN.VT_LOADTTS_SUCCESS, vt.vtLOADTTS(db.getPath() + "/", jimin, license));
        vt.vtSetParenthesisCharNumber(jimin, 1);
        String out = new File(db, "out.pcm").getPath();
        // With no database loaded, synthesis must return VT_FILE_API_ERROR_DB_NOT_LOADED and
        // create no output file; the unload afterwards must not throw.
        assertEquals(JIMIN.VT_FILE_API_ERROR_DB_NOT_LOADED,
                vt.vtTextToFile(jimin, 0, "hello", out, 100, 100, -1, -1, -1));
        assertFalse(new File(out).exists());
        vt.vtUNLOADTTS(jimin);
    }

    @Test
    public void licenceDownloadIsRefusedByTheLicenceServer() throws Exception {
        List<Message> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message because the looper recycles the original after
                // handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        };
        try (LicenseServerStandIn server = new LicenseServerStandIn()) {
            CVoiceText vt = new CVoiceText(RuntimeEnvironment.getApplication(), handler);
            vt.vtLicenseDownload("CD-KEY", tmp.newFolder("db").getPath());
            // Polls up to 100 times, 50 ms apart, idling the main looper each time so messages
            // posted from the download thread are delivered. It stops early once a message with
            // what 103 has arrived.
            for (int i = 0; i < 100 && messages.stream().noneMatch(m -> m.what == 103); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(1, server.requests());
            // The second message holds the refusal: what 101, with ERROR_MSG_LICE_M2 as its obj.
            assertEquals(101, messages.get(1).what);
            assertEquals(VwCertificateException.ERROR_MSG_LICE_M2, messages.get(1).obj);
            assertFalse(vt.vtIsLicenseExist());
        }
    }

    @Test
    public void speakerIdsPickTheirVoiceAndUnknownOnesTakeTheCodesPaths() throws Exception {
        CVoiceText vt = newVoiceText();
        // a mapped speaker reaches its engine, an unmapped or non-positive one does not
        assertEquals("stand-in", vt.vtGetVersion(100));
        assertNull(vt.vtGetVersion(9999));
        assertNull(vt.vtGetVersion(0));
        // An unknown id and a negative id both get -12 from the licence check, while loading an
        // unknown id returns 11.
        assertEquals(-12, vt.vtCheckLicense(9999, new byte[1]));
        assertEquals(-12, vt.vtCheckLicense(-1, new byte[1]));
        assertEquals(11, vt.vtLOADTTS("/nowhere", 9999, new byte[1]));
    }
}
