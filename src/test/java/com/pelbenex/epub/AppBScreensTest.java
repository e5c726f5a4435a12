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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soltetor.viewer.Keph;
import com.soltetor.viewer.KephApplication;
import com.soltetor.viewer.KephLogon;
import com.soltetor.viewer.R;
import com.soltetor.viewer.activity.CategoryFragmentActivity;
import com.soltetor.viewer.activity.LoginFragmentActivity;
import com.soltetor.viewer.activity.SlideFrameActivity;
import com.soltetor.viewer.database.KephLogonDBAdapter;
import com.soltetor.viewer.fragment.BookmarkFragment;
import com.soltetor.viewer.fragment.HomeFragment;
import com.soltetor.viewer.fragment.LibraryFragment;
import com.soltetor.viewer.fragment.ShelfFragment;
import com.soltetor.viewer.fragment.StoreFragment;
import com.soltetor.viewer.view.IHeader;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import kr.co.beltevan.android.view.dialog.BFAAlert;

import kr.co.pelbenex.standin.LibraryCmsStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * App B's screens from its start: the library choice, its bookmarks and initial-sound search (B1, B3), the
 * logon screen (B3), a first start without the library list (B1), and with a kept logon the shelf,
 * the store's lists and categories, and home (B1, B5).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KephApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppBScreensTest {

    @Before
    public void setUp() throws Exception {
        // a new process: no alert counted open (BFAAlert shows one at a time, counted per process)
        Field open = BFAAlert.class.getDeclaredField("aliveCount");
        open.setAccessible(true);
        open.setInt(null, 0);
    }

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
        return names(library, R.id.lirary_grid);
    }

    private static String names(View screen, int gridId) {
        AdapterView<?> grid = screen.findViewById(gridId);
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
            // star a library (kept without a logon); the header's option shows the starred ones, and back
            AdapterView<?> libraries = frame.getmFragment().getView().findViewById(R.id.lirary_grid);
            libraries.getChildAt(1).findViewById(R.id.slide_library_item_bookmark).performClick();
            View option = ((IHeader) frame.getSupportActionBar().getCustomView()).getOptionView();
            option.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(frame.getmFragment() instanceof BookmarkFragment);
            assertEquals("부산 전자도서관;", names(frame.getmFragment().getView(), R.id.bookmark_grid));
            option.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View library = frame.getmFragment().getView();
            assertEquals("서울 디지털도서관;부산 전자도서관;", search(library, ""));
            // bare initial consonants match syllables, whole letters match themselves, anywhere in the name
            assertEquals("부산 전자도서관;", search(library, "ㅂㅅ"));
            assertEquals("서울 디지털도서관;부산 전자도서관;", search(library, "도ㅅㄱ"));
            assertEquals("", search(library, "ㅂ울"));
            assertEquals(View.VISIBLE, library.findViewById(R.id.ivCancel).getVisibility());
            library.findViewById(R.id.ivCancel).performClick();
            assertEquals("서울 디지털도서관;부산 전자도서관;", names(library, R.id.lirary_grid));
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

    @Test
    public void firstStartWithoutTheLibraryListOffersARetry() throws Exception {
        // no library servers yet: no list comes and none is kept, so the start stops at an alert
        AppBStart.launch();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.main_network_failed), shadowOf(alert).getMessage().toString());
        try (LibraryCmsStandIn cms = new LibraryCmsStandIn()) {
            alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // retry
            SlideFrameActivity frame = AppBStart.frame(AppBStart.nextStarted(RuntimeEnvironment.getApplication()), "app-b-retry.png");
            assertTrue(frame.getmFragment() instanceof LibraryFragment);
        }
    }

    private static void menu(SlideFrameActivity frame, int icon) {
        ListView menu = (ListView) frame.findViewById(R.id.slide_menu_list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((Integer) menu.getAdapter().getItem(i)) == icon) {
                menu.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String titles(ViewGroup content, int gridId) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        AdapterView<?> grid = content.findViewById(gridId);
        await(() -> grid.getAdapter().getCount() > 0);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.append(((java.util.Map<?, ?>) grid.getAdapter().getItem(i)).get("pdName")).append(';');
        }
        return titles.toString();
    }

    @Test
    public void keptLogonStartsOnTheShelfAndTheMenuOpensStoreCategoriesAndHome() throws Exception {
        try (LibraryCmsStandIn cms = new LibraryCmsStandIn()) {
            // a logon kept from an earlier run (new ones stop at the licence stand-in)
            KephLogon kept = new KephLogon();
            kept.lib_id = "busan";
            kept.user_id = kept.unique_id = "reader1";
            kept.user_passwd = "pass1";
            KephLogonDBAdapter db = new KephLogonDBAdapter(RuntimeEnvironment.getApplication()).open();
            db.changeLogon(kept);
            db.close();
            AppBStart.launch();
            SlideFrameActivity frame = AppBStart.frame(AppBStart.nextStarted(RuntimeEnvironment.getApplication()), "app-b-shelf.png");
            assertTrue(frame.getmFragment() instanceof ShelfFragment);

            menu(frame, R.drawable.icon_library_c_and_selector);
            StoreFragment store = (StoreFragment) frame.getmFragment();
            assertEquals("busan", store.getLibId());
            ViewGroup content = (ViewGroup) frame.findViewById(R.id.slide_frame);
            assertEquals("The Quiet River;Stars Above;Short Poems;Open Lessons;Physics Lectures;", titles(content, R.id.slide_store_books_list));
            content.findViewById(R.id.store_tab_best).performClick();
            assertEquals("The Quiet River;Open Lessons;", titles(content, R.id.slide_store_books_list));

            // the category picker: open "Science", pick "Physics"; the shown tab lists that category
            content.findViewById(R.id.store_category).performClick();
            Intent pick = shadowOf(frame).getNextStartedActivity();
            Activity categories = Robolectric.buildActivity(CategoryFragmentActivity.class, pick).setup().get();
            ListView list = categories.findViewById(R.id.category_list);
            await(() -> list.getChildCount() == 2);
            list.getChildAt(1).findViewById(R.id.category_depth1).performClick();
            ViewGroup middle = list.getChildAt(1).findViewById(R.id.category_depth2);
            await(() -> middle.getChildCount() == 1);
            middle.getChildAt(0).performClick();
            assertTrue(categories.isFinishing());
            shadowOf(frame).receiveResult(pick, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
            assertEquals("Stars Above;Open Lessons;Physics Lectures;", titles(content, R.id.slide_store_books_list));

            menu(frame, R.drawable.icon_home_c_and_selector);
            assertTrue(frame.getmFragment() instanceof HomeFragment);
            // home: the library's new books
            assertEquals("The Quiet River;Short Poems;Physics Lectures;", titles(content, R.id.slide_home_books_list));
        }
    }
}
