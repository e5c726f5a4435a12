/*
 * Runs the app's screens under Robolectric against LibraryCmsStandIn, a local library server that
 * each test opens in try-with-resources. The AppBStart helpers launch the app and hand back its
 * SlideFrameActivity. Tests move through the library choice, logon, slide menu, store, categories,
 * home, shelf, book detail and settings by clicking or tapping views and idling the main looper.
 * They wait for background network replies with await(), which polls a condition. setUp clears two
 * static singletons so no alert count or downloader carries over from an earlier test, tearDown
 * destroys the shared Keph state, and screenshots are written under target.
 */
package com.pelbenex.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.soltetor.viewer.Keph;
import com.soltetor.viewer.KephApplication;
import com.soltetor.viewer.R;
import com.soltetor.viewer.activity.BookDetailFragmentActivity;
import com.soltetor.viewer.activity.CategoryFragmentActivity;
import com.soltetor.viewer.activity.LoginFragmentActivity;
import com.soltetor.viewer.activity.SlideFrameActivity;
import com.soltetor.viewer.fragment.B2BFragment;
import com.soltetor.viewer.fragment.BookmarkFragment;
import com.soltetor.viewer.fragment.HomeFragment;
import com.soltetor.viewer.fragment.LibraryFragment;
import com.soltetor.viewer.fragment.ShelfFragment;
import com.soltetor.viewer.fragment.SetFragment;
import com.soltetor.viewer.fragment.StoreFragment;
import com.soltetor.viewer.provider.KephDatabaseAdapter;
import com.soltetor.viewer.provider.item.BookItem;
import com.soltetor.viewer.service.KephBookDownloader;
import com.soltetor.viewer.util.CommonUtil;
import com.soltetor.viewer.view.IHeader;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.channels.FileLock;
import java.time.Duration;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import kr.co.beltevan.android.view.dialog.BFAAlert;
import kr.co.pelbenex.ebook.drm.IDSClientManager_v2;
import kr.co.pelbenex.ebook.service.book.IN3Book;
import kr.co.pelbenex.ebook.service.book.IN3BookServiceImpl_V2;

import kr.co.pelbenex.standin.LibraryCmsStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * App B's screens from its start: the library choice, its bookmarks and initial-sound search, the
 * logon screen, a first start without the library list, and with a kept logon the shelf,
 * the store's lists and categories, and home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KephApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppBScreensTest {

    @Before
    public void setUp() throws Exception {
        // a new process: no alert counted open (BFAAlert shows one at a time, counted per process),
        Field open = BFAAlert.class.getDeclaredField("aliveCount");
        open.setAccessible(true);
        // The field is static, so the target object passed is null.
        open.setInt(null, 0);
        // nor a downloader kept with an earlier test's context
        Field downloader = KephBookDownloader.class.getDeclaredField("instance");
        downloader.setAccessible(true);
        downloader.set(null, null);
    }

    @After
    public void tearDown() {
        // Destroys the shared Keph state, so logon info from this test does not reach the next one
        // run in the same JVM.
        Keph.sharedKeph().destroy();
    }

    /**
     * Polls up to 400 times, 25 ms apart, which is about ten seconds. Each pass idles the main
     * looper so results posted from background threads get delivered. The final assertTrue fails
     * the test if the condition never held.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The last alert already handled, so the next wait accepts only a newer one.
     */
    private AlertDialog seen;

    /** The message of the next alert (waiting for it while a progress dialog is up); its OK closes it. */
    private String alertMessage() throws InterruptedException {
        // Progress dialogs are AlertDialogs too. Skipping them waits past the spinner for the
        // alert that carries the message.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != seen
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        seen = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button is clicked and the looper idled before the message is read back from
        // the shadow.
        seen.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return String.valueOf(shadowOf(seen).getMessage());
    }

    /**
     * Typing the keyword and sending the IME search action filters the library grid. Returns the
     * names that remain.
     */
    private static String search(View library, String keyword) {
        EditText text = library.findViewById(R.id.library_search_text);
        text.setText(keyword);
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return names(library, R.id.lirary_grid);
    }

    /**
     * Grid items are maps. Each lib_name is followed by ';', so an empty grid gives "".
     */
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
            // The bookmark icon on row 1 stars that library without a logon.
            libraries.getChildAt(1).findViewById(R.id.slide_library_item_bookmark).performClick();
            // The header option switches between the library list and BookmarkFragment. The first
            // click shows only the starred library, and the second click returns to the list.
            View option = ((IHeader) frame.getSupportActionBar().getCustomView()).getOptionView();
            option.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(frame.getmFragment() instanceof BookmarkFragment);
            assertEquals("부산 전자도서관;", names(frame.getmFragment().getView(), R.id.bookmark_grid));
            option.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View library = frame.getmFragment().getView();
            // An empty keyword shows both libraries in their original order.
            assertEquals("서울 디지털도서관;부산 전자도서관;", search(library, ""));
            // bare initial consonants match syllables, whole letters match themselves, anywhere in the name
            assertEquals("부산 전자도서관;", search(library, "ㅂㅅ"));
            assertEquals("서울 디지털도서관;부산 전자도서관;", search(library, "도ㅅㄱ"));
            // No name fits this mix of an initial and a syllable, so the grid is empty.
            assertEquals("", search(library, "ㅂ울"));
            // A search leaves the cancel icon visible, and tapping it restores the full list.
            assertEquals(View.VISIBLE, library.findViewById(R.id.ivCancel).getVisibility());
            AppBStart.tap(library.findViewById(R.id.ivCancel));
            assertEquals("서울 디지털도서관;부산 전자도서관;", names(library, R.id.lirary_grid));
            // no logon kept for the library: its logon screen opens
            search(library, "부산");
            AdapterView<?> grid = library.findViewById(R.id.lirary_grid);
            // After the filter, position 0 is the busan library. It has no kept logon, so the
            // click starts LoginFragmentActivity with lib_id "busan".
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
            // The started intent is built into a real activity so that its fields and button can
            // be driven.
            Activity login = Robolectric.buildActivity(LoginFragmentActivity.class, shadowOf(frame).getNextStartedActivity()).setup().get();
            assertEquals("부산 전자도서관", ((TextView) login.findViewById(R.id.tvLibName)).getText().toString());
            AppBStart.save(login, new File("target", "app-b-logon-screen.png"));
            EditText id = login.findViewById(R.id.login_id), pw = login.findViewById(R.id.login_passwd);
            View button = login.findViewById(R.id.login_button);

            // An ID of only spaces counts as empty.
            id.setText("  ");
            button.performClick();
            assertEquals("Enter your ID.", alertMessage());
            id.setText("reader1");
            button.performClick();
            assertEquals(login.getString(R.string.message_login_passwd_empty), alertMessage());
            // the library's CMS refuses a wrong password; the licence server is not asked
            pw.setText("nope");
            button.performClick();
            assertEquals("The ID or password is wrong.", alertMessage());
            // drmRequests collects requests made to the licence side. Still empty here, because
            // the flow stopped at the CMS refusal.
            assertTrue(cms.drmRequests.isEmpty());
            // the right password passes the CMS; the IDS licence server refuses the handshake, which
            // the code reports as a failed server connection, and no logon is kept
            pw.setText("pass1");
            // The IME Done action on the password field submits the form just as the button does.
            pw.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertEquals("서버 연결에 실패하였습니다", alertMessage());
            // A licence request was made, the logon activity stays open, and Keph holds no logon.
            assertFalse(cms.drmRequests.isEmpty());
            assertFalse(login.isFinishing());
            assertNull(Keph.sharedKeph().getLogonInfo());
        }
    }

    @Test
    public void firstStartWithoutTheLibraryListOffersARetry() throws Exception {
        // no library servers yet: no list comes and none is kept, so the start stops at an alert
        // (the port-80 lock the stand-ins share keeps another test JVM's server off port 80 meanwhile)
        AlertDialog alert;
        // The lock is held only while the app starts and shows its alert. It is released before
        // the library server is opened below.
        try (RandomAccessFile lockFile = new RandomAccessFile(new File(System.getProperty("java.io.tmpdir"), "loopback-port-80.lock"), "rw");
                FileLock lock = lockFile.getChannel().lock()) {
            AppBStart.launch();
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            alert = ShadowAlertDialog.getLatestAlertDialog();
            // main_network_failed is the message shown when no library list could be fetched.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.main_network_failed), shadowOf(alert).getMessage().toString());
        }
        try (LibraryCmsStandIn cms = new LibraryCmsStandIn()) {
            // The negative button retries. The server is up by now, so the frame opens on
            // LibraryFragment.
            alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // retry
            SlideFrameActivity frame = AppBStart.frame(AppBStart.nextStarted(RuntimeEnvironment.getApplication()), "app-b-retry.png");
            assertTrue(frame.getmFragment() instanceof LibraryFragment);
        }
    }

    @Test
    public void theB2BSlideOpensTheLogonAfterASecondUnlessLeftBefore() throws Exception {
        try (LibraryCmsStandIn cms = new LibraryCmsStandIn()) {
            AppBStart.launch();
            SlideFrameActivity frame = AppBStart.frame(AppBStart.nextStarted(RuntimeEnvironment.getApplication()), "app-b-b2b.png");
            // Showing B2BFragment and then advancing the main looper's clock by one second starts
            // the logon screen, with no real waiting.
            frame.switchContent(new B2BFragment());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(LoginFragmentActivity.class.getName(), shadowOf(frame).getNextStartedActivity().getComponent().getClassName());
            // another screen chosen within the second: the slide is gone and opens nothing
            frame.switchContent(new B2BFragment());
            shadowOf(Looper.getMainLooper()).idle();
            // The library list replaces the slide within the second, and the delayed start is not
            // carried out.
            frame.switchContent(new LibraryFragment());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertNull(shadowOf(frame).getNextStartedActivity());
        }
    }

    /** The header's menu button, then the menu's row of the icon, tapped where they are drawn. */
    private static void menu(SlideFrameActivity frame, int icon) {
        // Opens the slide menu. Adapter items are icon resource ids, and the matching row is
        // tapped through getChildAt(i), so it must be among the rows drawn.
        AppBStart.tap(frame.findViewById(R.id.slide_header_home));
        ListView menu = (ListView) frame.findViewById(R.id.slide_menu_list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((Integer) menu.getAdapter().getItem(i)) == icon) {
                AppBStart.tap(menu.getChildAt(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so the fragment starts its request, then waits for a non-empty adapter. Returns
     * each item's pdName followed by ';'.
     */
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

    /** Starts the app with logons kept from an earlier run (new ones stop at the licence stand-in), newest last. */
    private static SlideFrameActivity keptLogonFrame(String png, String... libs) throws Exception {
        // With no libraries given, only busan's logon is kept. Logons are stored before launch, so
        // the app starts on ShelfFragment.
        AppBStart.keepLogons(libs.length == 0 ? new String[] { "busan" } : libs);
        AppBStart.launch();
        SlideFrameActivity frame = AppBStart.frame(AppBStart.nextStarted(RuntimeEnvironment.getApplication()), png);
        assertTrue(frame.getmFragment() instanceof ShelfFragment);
        return frame;
    }

    @Test
    public void keptLogonStartsOnTheShelfAndTheMenuOpensStoreCategoriesAndHome() throws Exception {
        try (LibraryCmsStandIn cms = new LibraryCmsStandIn()) {
            SlideFrameActivity frame = keptLogonFrame("app-b-shelf.png");

            // The library icon opens the StoreFragment of the kept logon's library, busan.
            menu(frame, R.drawable.icon_library_c_and_selector);
            StoreFragment store = (StoreFragment) frame.getmFragment();
            assertEquals("busan", store.getLibId());
            ViewGroup content = (ViewGroup) frame.findViewById(R.id.slide_frame);
            assertEquals("The Quiet River;Stars Above;Short Poems;Open Lessons;Physics Lectures;", titles(content, R.id.slide_store_books_list));
            AppBStart.save(frame, new File("target", "app-b-store.png"));
            AdapterView<?> books = content.findViewById(R.id.slide_store_books_list); // two rows on the phone's screen
            // At least two rows' height fits in the list.
            assertTrue(2 * books.getChildAt(0).getHeight() <= books.getHeight());
            // The best tab narrows the list to two titles.
            content.findViewById(R.id.store_tab_best).performClick();
            assertEquals("The Quiet River;Open Lessons;", titles(content, R.id.slide_store_books_list));

            // the category picker: open "Science", pick "Physics"; the shown tab lists that category
            content.findViewById(R.id.store_category).performClick();
            // The category button starts CategoryFragmentActivity. The test builds that activity
            // from the started intent.
            Intent pick = shadowOf(frame).getNextStartedActivity();
            Activity categories = Robolectric.buildActivity(CategoryFragmentActivity.class, pick).setup().get();
            ListView list = categories.findViewById(R.id.category_list);
            // Two main categories. Tapping the second one's label opens its single sub-row, and
            // tapping that finishes the picker with a result.
            await(() -> list.getChildCount() == 2);
            AppBStart.tap(list.getChildAt(1).findViewById(R.id.category_depth1_text));
            ViewGroup middle = list.getChildAt(1).findViewById(R.id.category_depth2);
            await(() -> middle.getChildCount() == 1);
            AppBStart.save(categories, new File("target", "app-b-categories.png"));
            AppBStart.tap(middle.getChildAt(0));
            assertTrue(categories.isFinishing());
            // The result is handed back to the frame directly, and the frame reloads the list for
            // the picked category.
            shadowOf(frame).receiveResult(pick, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
            assertEquals("Stars Above;Open Lessons;Physics Lectures;", titles(content, R.id.slide_store_books_list));

            menu(frame, R.drawable.icon_home_c_and_selector);
            assertTrue(frame.getmFragment() instanceof HomeFragment);
            // home: the library's new books
            assertEquals("The Quiet River;Short Poems;Physics Lectures;", titles(content, R.id.slide_home_books_list));
            AppBStart.save(frame, new File("target", "app-b-home.png"));
        }
    }

    /** The sub-rows a category row shows, by name, joined with ';'. */
    private static String subRows(View row) {
        ViewGroup middle = row.findViewById(R.id.category_depth2);
        StringBuilder names = new StringBuilder();
        for (int i = 0; middle.getVisibility() == View.VISIBLE && i < middle.getChildCount(); i++) {
            names.append(((TextView) middle.getChildAt(i).findViewById(R.id.category_depth1_text)).getText()).append(';');
        }
        return names.toString();
    }

    @Test
    public void categoryRowsReusedWhileDraggingShowAndPickTheirOwnSubCategories() throws Exception {
        try (LibraryCmsStandIn cms = new LibraryCmsStandIn()) {
            // more main categories than the phone's screen holds, each with one sub-category of its own
            for (String lib : new String[] { "seoul", "busan" }) {
                for (int i = 3; i <= 16; i++) {
                    cms.library(lib).mainCategories.put(i + "00", "Main " + i);
                    cms.library(lib).middleCategories.put(i + "10", new String[] { i + "00", "Sub " + i });
                }
            }
            SlideFrameActivity frame = keptLogonFrame("app-b-shelf-categories.png");
            menu(frame, R.drawable.icon_library_c_and_selector);
            ViewGroup content = (ViewGroup) frame.findViewById(R.id.slide_frame);
            titles(content, R.id.slide_store_books_list);
            AppBStart.tap(content.findViewById(R.id.store_category));
            Intent pick = shadowOf(frame).getNextStartedActivity();
            Activity categories = Robolectric.buildActivity(CategoryFragmentActivity.class, pick).setup().get();
            ListView list = categories.findViewById(R.id.category_list);
            // Waits for all 16 categories. A last visible position below 15 shows they do not all
            // fit on screen, so rows will be reused.
            await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 16 && list.getChildCount() > 0);
            assertTrue(list.getLastVisiblePosition() < 15);
            // the first one opens with its own sub-categories
            View fiction = list.getChildAt(0);
            AppBStart.tap(fiction.findViewById(R.id.category_depth1_text));
            await(() -> subRows(fiction).equals("Novels;Poetry;"));
            // dragged on until Fiction's row is drawn again for another category
            for (int i = 0; i < 10 && (fiction.getParent() != list || list.getPositionForView(fiction) == 0); i++) {
                AppBStart.dragUp(list);
            }
            assertTrue(fiction.getParent() == list && list.getPositionForView(fiction) > 0);
            AppBStart.save(categories, new File("target", "app-b-categories-dragged.png"));
            // Every drawn row is either closed or shows only its own "Sub n". A reused row that
            // kept Fiction's open state would show "Novels;Poetry;" and fail.
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                String name = ((TextView) row.findViewById(R.id.category_depth1_text)).getText().toString();
                String shown = subRows(row);
                assertTrue(name + " shows " + shown, shown.isEmpty() || shown.equals(name.replace("Main", "Sub") + ";"));
            }
            // the reused row, tapped, opens its own sub-category, and that is what is picked
            int at = list.getPositionForView(fiction);
            String name = ((TextView) fiction.findViewById(R.id.category_depth1_text)).getText().toString();
            // Position at holds "Main at+1". For example, at = 5 shows "Main 6", whose ids are
            // "600" and "610".
            assertEquals("Main " + (at + 1), name);
            AppBStart.tap(fiction.findViewById(R.id.category_depth1_text));
            await(() -> !subRows(fiction).isEmpty());
            // Advances the looper by 500 ms before the sub-rows are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals("Sub " + (at + 1) + ";", subRows(fiction));
            AppBStart.save(categories, new File("target", "app-b-categories-reused-open.png"));
            AppBStart.tap(((ViewGroup) fiction.findViewById(R.id.category_depth2)).getChildAt(0));
            assertTrue(categories.isFinishing());
            Intent result = shadowOf(categories).getResultIntent();
            // The picked result carries the reused row's own ids, not Fiction's.
            assertEquals((at + 1) + "00", result.getStringExtra("cateId"));
            assertEquals((at + 1) + "10", result.getStringExtra("subCateId"));
        }
    }

    @Test
    public void homeKeepsItsNewestBookWhenTheListLoadsItsNextPage() throws Exception {
        try (LibraryCmsStandIn cms = new LibraryCmsStandIn()) {
            for (String lib : new String[] { "seoul", "busan" }) {
                // Each library gets 22 extra new books, so home's list runs past its first page of
                // 20 rows.
                for (int i = 1; i <= 22; i++) {
                    cms.addBook(cms.library(lib), "N" + i, "New Book " + i, "Oh Min", "Hanbit", "epub", "017", 1, "110", "new");
                }
            }
            SlideFrameActivity frame = keptLogonFrame("app-b-home-pages.png", "seoul");
            menu(frame, R.drawable.icon_home_c_and_selector);
            ViewGroup content = (ViewGroup) frame.findViewById(R.id.slide_frame);
            TextView newest = content.findViewById(R.id.slide_home_last_book_title);
            titles(content, R.id.slide_home_books_list);
            // The newest-book header is filled once the first page has loaded.
            await(() -> newest.getText().toString().equals("The Quiet River"));
            // drag the list to its end: the next page of 20 rows loads (a V1 library pages by startCount)
            AbsListView books = content.findViewById(R.id.slide_home_books_list);
            // Drags only while exactly 20 rows are loaded, at most 20 times. Reaching the list's
            // end requests the second page.
            for (int i = 0; i < 20 && books.getAdapter().getCount() == 20; i++) {
                AppBStart.dragUp(books);
            }
            // 25 rows once the second page is in. Item 20, the first row of page two, is "New Book
            // 18".
            await(() -> books.getAdapter().getCount() == 25);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("New Book 18", ((java.util.Map<?, ?>) books.getAdapter().getItem(20)).get("pdName"));
            AppBStart.save(frame, new File("target", "app-b-home-page2.png"));
            // The header keeps the first page's newest book after page two has loaded.
            assertEquals("The Quiet River", newest.getText().toString());
            // a V2 library (busan) sends the row offset as currentPage; its page 2 starts at row 20
            IN3Book page2 = new IN3BookServiceImpl_V2(frame).getBookNewTop50ForIN3Book(cms.library("busan").cmsUrl(), "reader1", 2, 20);
            assertEquals("New Book 18", page2.getBookList().get(0).get("pdName"));
        }
    }

    @Test
    public void homeLeftBeforeItsFirstPageComesStopsThere() throws Exception {
        try (LibraryCmsStandIn cms = new LibraryCmsStandIn()) {
            SlideFrameActivity frame = keptLogonFrame("app-b-home-left.png");
            HomeFragment home;
            synchronized (cms) { // the stand-in answers nothing meanwhile
                menu(frame, R.drawable.icon_home_c_and_selector);
                home = (HomeFragment) frame.getmFragment();
                // Waits until some thread is inside getBookNewTop50ForIN3Book, which means home's
                // first request is in flight, before leaving for the library list.
                await(() -> Thread.getAllStackTraces().values().stream().anyMatch(trace -> java.util.Arrays.stream(trace)
                        .anyMatch(call -> call.getMethodName().equals("getBookNewTop50ForIN3Book"))));
                frame.switchContent(new LibraryFragment());
                shadowOf(Looper.getMainLooper()).idle();
            }
            // the first page comes to the home screen no longer shown
            Field page = HomeFragment.class.getDeclaredField("CURRENT_PAGE");
            page.setAccessible(true);
            await(() -> { try { return page.getInt(home) == 1; } catch (IllegalAccessException e) { throw new AssertionError(e); } });
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(frame.getmFragment() instanceof LibraryFragment);
        }
    }

    /** A row of a list as its adapter makes it (with the row's own buttons and listeners). */
    private static View row(ViewGroup content, int listId, int position) {
        AdapterView<?> list = content.findViewById(listId);
        // getView with a null convertView builds a fresh row for that position with its own
        // listeners, separate from the rows drawn on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** The shelf in its list mode (the header's option), its titles. */
    private static String shelfTitles(SlideFrameActivity frame) {
        ShelfFragment shelf = (ShelfFragment) frame.getmFragment();
        // View mode 1 is the list. The header option switches modes.
        if (shelf.getViewMode() != 1) {
            ((IHeader) frame.getSupportActionBar().getCustomView()).getOptionView().performClick();
        }
        AdapterView<?> list = (AdapterView<?>) frame.findViewById(R.id.slide_shelf_books_list);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.append(((BookItem) list.getAdapter().getItem(i)).getTitle()).append(';');
        }
        return titles.toString();
    }

    /** The Quiet River lent today and kept on the shelf; the app starts on the kept logon. */
    private static SlideFrameActivity lentRiverFrame(LibraryCmsStandIn cms, String png) throws Exception {
        // B001 is lent on the server today and kept locally with a far return date, so the shelf
        // shows it after the sync.
        cms.lend("busan", "reader1", "B001", LocalDate.now());
        keptBook("B001", "The Quiet River", "017", "2099-01-01");
        return keptLogonFrame(png);
    }

    /** A book kept on the shelf from an earlier run, not downloaded. */
    private static void keptBook(String goods, String title, String sort, String returnDate) {
        BookItem b = new BookItem();
        // Ids are "busan_" plus the goods id, with "E" in front unless the sort is "109", which is
        // also the vod doc type. B001 becomes busan_EB001, which the download test reads back.
        b.setInternalId("busan_" + (sort.equals("109") ? goods : "E" + goods));
        b.setGoodId(goods);
        b.setTitle(title);
        b.setSortTitle(title);
        b.setAuthors("");
        b.setServerId("busan");
        b.setUserId("reader1");
        b.setPurchaseDate("2026-11-01");
        b.setReturnDate(returnDate);
        // An empty download date and file name mean the book is on the shelf but not downloaded.
        b.setDownloadDate("");
        b.setFileName("");
        b.setDocType(sort.equals("109") ? "vod" : "epub");
        b.setContentSort(sort);
        b.setLicenseId("L-" + goods);
        KephDatabaseAdapter.getInstance(RuntimeEnvironment.getApplication()).insertItem("T_Books", b);
    }

    @Test
    public void startSyncsTheShelfWithTheLibrarysLendings() throws Exception {
        try (LibraryCmsStandIn cms = new LibraryCmsStandIn()) {
            // lent now on the server but not kept here; kept here but expired, or no longer lent
            cms.lend("busan", "reader1", "V001", LocalDate.now());
            LocalDate old = cms.lend("busan", "reader1", "B004", LocalDate.now().minusDays(30)).expires;
            keptBook("B004", "Open Lessons", "017", old.toString());
            keptBook("B003", "Short Poems", "017", "2099-01-01");
            SlideFrameActivity frame = keptLogonFrame("app-b-sync.png");
            // After the start's sync only Physics Lectures, the V001 lending, is listed. The
            // expired B004 and the no-longer-lent B003 are gone.
            assertEquals("Physics Lectures;", shelfTitles(frame));
            AppBStart.save(frame, new File("target", "app-b-shelf-list.png"));
            // back to the covers on their shelves, once the cover has come
            ((IHeader) frame.getSupportActionBar().getCustomView()).getOptionView().performClick();
            await(() -> ((ShelfFragment) frame.getmFragment()).getViewMode() == 0);
            // Half a second of real time for the cover to come in before idling and saving.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            AppBStart.save(frame, new File("target", "app-b-shelf-covers.png"));
            BookItem vod = (BookItem) ((AdapterView<?>) frame.findViewById(R.id.slide_shelf_books_list)).getAdapter().getItem(0);
            // The added book's return date comes from the server lending's expiry.
            assertEquals(cms.lending("busan", "reader1", "V001").expires.toString(), vod.getReturnDate());
        }
    }

    @Test
    public void storeListLendsReservesAndCancelsAndTheShelfExtendsAndReturns() throws Exception {
        try (LibraryCmsStandIn cms = new LibraryCmsStandIn()) {
            cms.lend("busan", "reader2", "B002", LocalDate.now()); // the one copy of "Stars Above" is out
            SlideFrameActivity frame = keptLogonFrame("app-b-lending.png");
            menu(frame, R.drawable.icon_library_c_and_selector);
            ViewGroup content = (ViewGroup) frame.findViewById(R.id.slide_frame);
            titles(content, R.id.slide_store_books_list);
            int list = R.id.slide_store_books_list, button = R.id.slide_store_books_item_button;
            // all copies out: the row offers a reservation, then its cancel
            TextView reserve = row(content, list, 1).findViewById(button);
            assertEquals(frame.getString(R.string.desc_book_reserve), reserve.getText().toString());
            reserve.performClick();
            assertEquals(frame.getString(R.string.message_book_reserve_completed), alertMessage());
            TextView cancel = row(content, list, 1).findViewById(button);
            assertEquals(frame.getString(R.string.desc_cancel), cancel.getText().toString());
            cancel.performClick();
            assertEquals("The reservation is cancelled.", alertMessage());
            // lend the lecture; its popup's OK goes to the shelf, where the sync has put it
            row(content, list, 4).findViewById(button).performClick();
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != seen
                    && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
            seen = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("The book is lent to you. Go to your shelf?", shadowOf(seen).getMessage().toString());
            // In this popup the negative button goes to the shelf.
            seen.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(frame.getmFragment() instanceof ShelfFragment);
            assertEquals("Physics Lectures;", shelfTitles(frame));
            // extend once on the shelf, then return
            row(content, R.id.slide_shelf_books_list, 0).findViewById(R.id.btn_extend).performClick();
            assertEquals("The lending is extended.", alertMessage());
            LocalDate due = cms.lending("busan", "reader1", "V001").expires;
            // One extension: today plus LENT_DAYS plus EXTEND_DAYS, copied into the local return
            // date as well.
            assertEquals(LocalDate.now().plusDays(LibraryCmsStandIn.LENT_DAYS + LibraryCmsStandIn.EXTEND_DAYS), due);
            assertEquals(due.toString(), KephDatabaseAdapter.getInstance(frame).getBook("busan", "busan_V001", "reader1").getReturnDate());
            row(content, R.id.slide_shelf_books_list, 0).findViewById(R.id.btn_return).performClick();
            assertEquals("The book is returned.", alertMessage());
            // The return removes the server's lending and the shelf row.
            assertNull(cms.lending("busan", "reader1", "V001"));
            assertEquals("", shelfTitles(frame));

            // back in the store, Borrow on the detail of row 0 (tapped on its title); its row takes the result
            menu(frame, R.drawable.icon_library_c_and_selector);
            titles(content, list);
            AppBStart.save(frame, new File("target", "app-b-store-before-detail.png"));
            AdapterView<?> books = content.findViewById(list);
            // Tapping row 0's title starts the detail activity.
            AppBStart.tap(books.getChildAt(0).findViewById(R.id.slide_store_books_item_title));
            Intent opened = shadowOf(frame).getNextStartedActivity();
            BookDetailFragmentActivity detail = Robolectric.buildActivity(BookDetailFragmentActivity.class, opened).setup().get();
            TextView borrow = (TextView) detail.findViewById(R.id.btn_lent);
            // Waits until the detail has loaded its state, which shows as the Borrow label.
            await(() -> borrow.getText().toString().equals(detail.getString(R.string.desc_book_lent)));
            AppBStart.tap(borrow);
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != seen
                    && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
            seen = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("The book is lent to you. Go to your shelf?", shadowOf(seen).getMessage().toString());
            AppBStart.tap(seen.getButton(AlertDialog.BUTTON_POSITIVE)); // Cancel: stay on the detail
            AppBStart.save(detail, new File("target", "app-b-detail-lent.png"));
            // The header option finishes the detail with a result, which is handed back to the
            // frame below.
            AppBStart.tap(((IHeader) detail.getSupportActionBar().getCustomView()).getOptionView());
            assertTrue(detail.isFinishing());
            shadowOf(frame).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
            AppBStart.save(frame, new File("target", "app-b-store-after-detail.png"));
            View first = books.getChildAt(0);
            // Row 0 now offers the return, and its count text is formatted with 1, 2 and 0.
            assertEquals(frame.getString(R.string.desc_book_return), ((TextView) first.findViewById(button)).getText().toString());
            assertEquals(String.format(frame.getString(R.string.text_store_book_count), 1, 2, 0),
                    ((TextView) first.findViewById(R.id.slide_store_books_item_count)).getText().toString());
        }
    }

    @Test
    public void aReturnTheLibraryRefusesKeepsTheBooksReadingRecord() throws Exception {
        try (LibraryCmsStandIn cms = new LibraryCmsStandIn()) {
            SlideFrameActivity frame = lentRiverFrame(cms, "app-b-return-refused.png");
            assertEquals("The Quiet River;", shelfTitles(frame));
            AppBStart.save(frame, new File("target", "app-b-return-refused-row.png"));
            // A reading record for the shelf book, stored in DBHelper's database.
            BookInfo read = CommonUtil.makeBookInfo((BookItem) ((AdapterView<?>) frame.findViewById(R.id.slide_shelf_books_list)).getAdapter().getItem(0));
            DBHelper.getInstance(frame).insertBookInfo(read);
            cms.lending("busan", "reader1", "B001").returnedOn = LocalDate.now(); // returned from another device
            AppBStart.tap(((ViewGroup) frame.findViewById(R.id.slide_shelf_books_list)).getChildAt(0).findViewById(R.id.btn_return));
            // The server refuses the return, and the reading record must stay.
            assertEquals("This book is not lent to you.", alertMessage());
            assertNotNull(DBHelper.getInstance(frame).selectBookInfo(read.storeId, read.userNo, read.ebookId));
        }
    }

    @Test
    public void bookDetailFromTheStoreAndADownloadTheLicenceServerRefuses() throws Exception {
        try (LibraryCmsStandIn cms = new LibraryCmsStandIn()) {
            SlideFrameActivity frame = lentRiverFrame(cms, "app-b-detail.png");
            menu(frame, R.drawable.icon_library_c_and_selector);
            ViewGroup content = (ViewGroup) frame.findViewById(R.id.slide_frame);
            titles(content, R.id.slide_store_books_list);
            View first = row(content, R.id.slide_store_books_list, 0);
            ((AdapterView<?>) content.findViewById(R.id.slide_store_books_list)).performItemClick(first, 0, 0);
            BookDetailFragmentActivity detail = Robolectric.buildActivity(BookDetailFragmentActivity.class, shadowOf(frame).getNextStartedActivity()).setup().get();
            TextView title = (TextView) detail.findViewById(R.id.slide_store_book_detail_title);
            await(() -> title.getText().length() > 0);
            assertEquals("The Quiet River", title.getText().toString());
            AppBStart.save(detail, new File("target", "app-b-detail-screen.png"));
            assertEquals(String.format(detail.getString(R.string.text_store_book_count), 1, 2, 0),
                    ((TextView) detail.findViewById(R.id.slide_store_books_item_count)).getText().toString());
            // lent to this reader: the detail offers the return
            assertEquals(detail.getString(R.string.desc_book_return), ((TextView) detail.findViewById(R.id.btn_lent)).getText().toString());
            ((IHeader) detail.getSupportActionBar().getCustomView()).getOptionView().performClick();
            assertTrue(detail.isFinishing());

            // from home's list (lent: no action) the detail offers the download; the IDS licence
            // server refuses it: the code's message, the button back and the screen free to close
            menu(frame, R.drawable.icon_home_c_and_selector);
            titles(content, R.id.slide_home_books_list);
            ((AdapterView<?>) content.findViewById(R.id.slide_home_books_list)).performItemClick(row(content, R.id.slide_home_books_list, 0), 0, 0);
            BookDetailFragmentActivity lent = Robolectric.buildActivity(BookDetailFragmentActivity.class, shadowOf(frame).getNextStartedActivity()).setup().get();
            TextView download = (TextView) lent.findViewById(R.id.iv_download);
            await(() -> download.getVisibility() == View.VISIBLE);
            // Counts the licence requests before the click, so a new one can be detected after it.
            int asked = cms.drmRequests.size();
            download.performClick();
            await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Download : "));
            assertTrue(cms.drmRequests.size() > asked);
            assertEquals(View.VISIBLE, download.getVisibility());
            // After the refusal the download button is still visible and the progress text reads
            // 0%.
            assertEquals("0%", ((TextView) ((TextSwitcher) lent.findViewById(R.id.tv_download_msg)).getCurrentView()).getText().toString());
            ((IHeader) lent.getSupportActionBar().getCustomView()).getOptionView().performClick();
            assertTrue(lent.isFinishing());

            // on the shelf the kept book's download asks the IDS licence server, which refuses
            menu(frame, R.drawable.icon_mine_c_and_selector);
            assertEquals("The Quiet River;", shelfTitles(frame));
            AppBStart.save(frame, new File("target", "app-b-shelf-row.png"));
            // the row's Download, Return and Extend each on one line on the phone's width
            View shelfRow = ((AdapterView<?>) frame.findViewById(R.id.slide_shelf_books_list)).getChildAt(0);
            // The Extend label fits on one line on this width.
            assertEquals(1, ((TextView) shelfRow.findViewById(R.id.btn_extend)).getLineCount());
            // the refused handshake left the licence client without a key: a new one, as after a new start
            Field ids = IDSClientManager_v2.class.getDeclaredField("instance");
            ids.setAccessible(true);
            ids.set(null, null);
            asked = cms.drmRequests.size();
            ShadowToast.reset();
            AppBStart.tap(shelfRow.findViewById(R.id.btn_download));
            await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Download : "));
            assertTrue(cms.drmRequests.size() > asked);
            // The download date of busan_EB001, from keptBook's id rule, stays empty because
            // nothing was downloaded.
            assertEquals("", KephDatabaseAdapter.getInstance(detail).getBook("busan", "busan_EB001", "reader1").getDownloadDate());
        }
    }

    @Test
    public void settingsListTheLogonsAndLogOutFallsBackToTheOther() throws Exception {
        try (LibraryCmsStandIn cms = new LibraryCmsStandIn()) {
            SlideFrameActivity frame = keptLogonFrame("app-b-settings.png", "seoul", "busan");
            // the frame lists the viewer's fonts: the system's, and ten to download
            assertEquals(1, DBHelper.getInstance(frame).selectFontInfoList().size());
            assertEquals(10, DBHelper.getInstance(frame).selectFontInfoAll("download").size());
            menu(frame, R.drawable.icon_set_c_and_selector);
            assertTrue(frame.getmFragment() instanceof SetFragment);
            ViewGroup content = (ViewGroup) frame.findViewById(R.id.slide_frame);
            AdapterView<?> logons = content.findViewById(R.id.slide_set_login_list);
            // Two kept logons give two rows.
            assertEquals(2, logons.getAdapter().getCount());
            AppBStart.save(frame, new File("target", "app-b-settings-screen.png"));
            // marked "In menu", a library is listed in the slide menu under its entries
            AppBStart.tap(((ViewGroup) logons.getChildAt(1)).findViewById(R.id.slide_set_item_direct_layout));
            AppBStart.tap(frame.findViewById(R.id.slide_header_home));
            // The slide menu's direct list now has one entry, which is closed again by the second
            // tap.
            assertEquals(1, ((ListView) frame.findViewById(R.id.slide_direct_list)).getChildCount());
            AppBStart.save(frame, new File("target", "app-b-menu.png"));
            AppBStart.tap(frame.findViewById(R.id.slide_header_home));
            // Row 0 is busan, the newest of the kept logons.
            assertEquals("부산 전자도서관", ((TextView) row(content, R.id.slide_set_login_list, 0).findViewById(R.id.slide_set_item_name)).getText().toString());
            row(content, R.id.slide_set_login_list, 0).findViewById(R.id.slide_set_item_logout).performClick();
            assertEquals(String.format(frame.getString(R.string.message_logout), "부산 전자도서관"), alertMessage());
            // After logging out of busan one row is left, and Keph's logon falls back to seoul.
            assertEquals(1, logons.getAdapter().getCount());
            assertEquals("seoul", Keph.sharedKeph().getLogonInfo().lib_id);
            // the other logon opens its library's store
            logons.performItemClick(null, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("seoul", ((StoreFragment) frame.getmFragment()).getLibId());
        }
    }

    @Test
    public void anAlertOpenWhenItsScreenEndsLetsLaterAlertsShow() {
        ActivityController<Activity> turned = Robolectric.buildActivity(Activity.class).setup();
        // BFAAlert shows one alert at a time, counted through the aliveCount field that setUp
        // resets.
        BFAAlert.alert(turned.get(), "first").show();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // the screen turns or finishes: the system removes the windows it left open, unlike a dismiss
        turned.pause().stop().destroy();
        // Removes the dialog's window directly, as the system does when a screen ends, with no
        // dismiss call.
        first.getWindow().getWindowManager().removeViewImmediate(first.getWindow().getDecorView());
        BFAAlert.alert(Robolectric.buildActivity(Activity.class).setup().get(), "second").show();
        // The second alert must show, so the count was released when the first window went away.
        assertEquals("second", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
