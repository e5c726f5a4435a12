package com.pelbenex.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.soltetor.viewer.Keph;
import com.soltetor.viewer.KephApplication;
import com.soltetor.viewer.R;
import com.soltetor.viewer.activity.LoginFragmentActivity;
import com.soltetor.viewer.activity.SlideFrameActivity;

import java.util.function.BooleanSupplier;

import kr.co.pelbenex.standin.LibraryCmsStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * App B's screens from its start: the library choice and its initial-sound search (B1, B3), the
 * logon screen (B3).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KephApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppBScreensTest {

    @After
    public void tearDown() {
        Keph.sharedKeph().destroy();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private AlertDialog seen;

    /** The message of the next alert (waiting for it while a progress dialog is up); its OK closes it. */
    private String alertMessage() throws InterruptedException {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != seen
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        seen = ShadowAlertDialog.getLatestAlertDialog();
        seen.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return String.valueOf(shadowOf(seen).getMessage());
    }

    private static String search(View library, String keyword) {
        EditText text = library.findViewById(R.id.library_search_text);
        text.setText(keyword);
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AdapterView<?> grid = library.findViewById(R.id.lirary_grid);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.append(((java.util.Map<?, ?>) grid.getAdapter().getItem(i)).get("lib_name")).append(';');
        }
        return names.toString();
    }

    @Test
    public void libraryChoiceSearchesByInitialSoundsAndOpensTheLogon() throws Exception {
        try (LibraryCmsStandIn cms = new LibraryCmsStandIn()) {
            AppBStart.launch();
            SlideFrameActivity frame = AppBStart.frame(AppBStart.nextStarted(RuntimeEnvironment.getApplication()), "app-b-library.png");
            View library = frame.getmFragment().getView();
            assertEquals("서울 디지털도서관;부산 전자도서관;", search(library, ""));
            // bare initial consonants match syllables, whole letters match themselves, anywhere in the name
            assertEquals("부산 전자도서관;", search(library, "ㅂㅅ"));
            assertEquals("서울 디지털도서관;부산 전자도서관;", search(library, "도ㅅㄱ"));
            assertEquals("", search(library, "ㅂ울"));
            assertEquals(View.VISIBLE, library.findViewById(R.id.ivCancel).getVisibility());
            library.findViewById(R.id.ivCancel).performClick();
            assertEquals("서울 디지털도서관;부산 전자도서관;", search(library, null));
            // no logon kept for the library: its logon screen opens
            search(library, "부산");
            AdapterView<?> grid = library.findViewById(R.id.lirary_grid);
            grid.performItemClick(null, 0, 0);
            Intent login = shadowOf(frame).getNextStartedActivity();
            assertEquals(LoginFragmentActivity.class.getName(), login.getComponent().getClassName());
            assertEquals("busan", login.getStringExtra("lib_id"));
        }
    }

    @Test
    public void logonScreenChecksItsFieldsAndShowsTheServersRefusals() throws Exception {
        try (LibraryCmsStandIn cms = new LibraryCmsStandIn()) {
            AppBStart.launch();
            SlideFrameActivity frame = AppBStart.frame(AppBStart.nextStarted(RuntimeEnvironment.getApplication()), "app-b-logon.png");
            View library = frame.getmFragment().getView();
            ((AdapterView<?>) library.findViewById(R.id.lirary_grid)).performItemClick(null, 1, 1);
            Activity login = Robolectric.buildActivity(LoginFragmentActivity.class, shadowOf(frame).getNextStartedActivity()).setup().get();
            assertEquals("부산 전자도서관", ((TextView) login.findViewById(R.id.tvLibName)).getText().toString());
            EditText id = login.findViewById(R.id.login_id), pw = login.findViewById(R.id.login_passwd);
            View button = login.findViewById(R.id.login_button);

            id.setText("  ");
            button.performClick();
            assertEquals(login.getString(R.string.message_login_id_empty), alertMessage());
            id.setText("reader1");
            button.performClick();
            assertEquals(login.getString(R.string.message_login_passwd_empty), alertMessage());
            // the library's CMS refuses a wrong password; the licence server is not asked
            pw.setText("nope");
            button.performClick();
            assertEquals("The ID or password is wrong.", alertMessage());
            assertTrue(cms.drmRequests.isEmpty());
            // the right password passes the CMS; the IDS licence server refuses the handshake, which
            // the code reports as a failed server connection, and no logon is kept
            pw.setText("pass1");
            pw.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertEquals("서버 연결에 실패하였습니다", alertMessage());
            assertFalse(cms.drmRequests.isEmpty());
            assertFalse(login.isFinishing());
            assertNull(Keph.sharedKeph().getLogonInfo());
        }
    }
}
