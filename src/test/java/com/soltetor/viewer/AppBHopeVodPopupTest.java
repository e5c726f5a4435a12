package com.soltetor.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbenex.epub.AppBStart;
import com.soltetor.viewer.activity.BookDetailFragmentActivity;
import com.soltetor.viewer.app.PreferenceManager;
import com.soltetor.viewer.activity.SlideFrameActivity;
import com.soltetor.viewer.fragment.HopeFragment;
import com.soltetor.viewer.fragment.ShelfFragment;
import com.soltetor.viewer.fragment.VodPartListFragment;
import com.soltetor.viewer.provider.KephCommon;
import com.soltetor.viewer.service.KephService;

import java.io.File;
import java.time.LocalDate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import kr.co.pelbenex.ebook.service.IN3ServiceCache;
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
 * App B's jobs of the slide frame, with the library servers' stand-in on the code's addresses:
 * the popup notice, hope requests (from the slide menu's book-request mode to the hope
 * list over https, requests of one and of several books, the detail screen) and lectures (the
 * part list of a lent lecture on the shelf and its play URL handed to the system's video player).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KephApplication.class)
public class AppBHopeVodPopupTest {

    private LibraryCmsStandIn cms;
    private Application app;

    @Before
    public void setUp() throws Exception {
        cms = new LibraryCmsStandIn().withHttps();
        app = RuntimeEnvironment.getApplication();
        IN3ServiceCache.clearCache();
        assertTrue(new KephService(app).requestLibrary(LibraryCmsStandIn.LIST_HOST + "/KEPH_B2B/GetLibListInfo",
                KephCommon.KEPH_STORE_ID, KephCommon.KEPH_DEVICE_TYPE));
        KephLogon logon = new KephLogon();
        logon.lib_id = "seoul";
        logon.user_id = "reader1";
        logon.user_passwd = "pass1";
        logon.unique_id = "reader1";
        logon.is_direct = true; // kept by the login screen (LoginTask)
        Keph.sharedKeph().getLogonManage().logon(app, logon);
    }

    @After
    public void tearDown() {
        cms.close();
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The alert shown last: its message, after it is closed with its first button. */
    private static String alert() throws InterruptedException {
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) idle(1);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        String msg = shadowOf(d).getMessage().toString();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
        ShadowAlertDialog.reset();
        return msg;
    }

    private static View row(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    private static String count(GridView grid, int position) {
        return ((TextView) row(grid, position).findViewById(R.id.slide_store_books_item_count)).getText().toString();
    }

    /** The slide frame as the start opens it (no popup notice on the server). */
    private SlideFrameActivity frame() throws InterruptedException {
        SlideFrameActivity frame = Robolectric.buildActivity(SlideFrameActivity.class).setup().get();
        idle(5);
        return frame;
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    @Test
    public void popupNoticeShowsUntilClosedForTheDay() throws Exception {
        cms.notices.add(new String[] { "notice", "The reading app is updated on Friday", "http://cms.ebook-library.example/app-notice" });
        Robolectric.buildActivity(SlideFrameActivity.class).setup();
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) idle(1);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The reading app is updated on Friday", shadowOf(notice).getMessage().toString());
        // OK opens the notice's link where something can show it
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://cms.ebook-library.example/app-notice"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(link, new ResolveInfo());
        notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(1);
        assertEquals(link.getData(), shadowOf(app).getNextStartedActivity().getData());
        ShadowAlertDialog.reset();
        // shown again on the next start; closed, it stays away for the rest of the day
        Robolectric.buildActivity(SlideFrameActivity.class).setup();
        assertEquals("The reading app is updated on Friday", alert());
        assertEquals(today(), PreferenceManager.getInstance(app).getString(KephCommon.PREF_POPUP_OPEN_DATE, ""));
        Robolectric.buildActivity(SlideFrameActivity.class).setup();
        idle(25);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void hopeListRequestsAndDetail() throws Exception {
        SlideFrameActivity frame = frame();
        HopeFragment hope = openHope(frame);
        GridView grid = (GridView) hope.getView().findViewById(R.id.gvList);
        assertEquals(3, grid.getCount());
        assertEquals("Ordered 0 / Requested 0", count(grid, 0));
        AppBStart.save(frame, new File("target", "app-b-hope.png"));

        // nothing picked
        hope.getView().findViewById(R.id.btnReq).performClick();
        assertEquals(app.getString(R.string.message_hopt_not_selected), alert());
        // two picked: one request for both
        row(grid, 0).findViewById(android.R.id.checkbox).performClick();
        row(grid, 2).findViewById(android.R.id.checkbox).performClick();
        hope.getView().findViewById(R.id.btnReq).performClick();
        assertEquals("Your request is registered.", alert());
        assertEquals("Ordered 0 / Requested 1", count(grid, 0));
        assertEquals("Ordered 0 / Requested 1", count(grid, 2));
        assertEquals("Ordered 0 / Requested 0", count(grid, 1));

        // a row's detail screen asks for the book; the list takes the new count back
        grid.performItemClick(row(grid, 1), 1, 1);
        Intent detail = shadowOf(frame).getNextStartedActivity();
        assertEquals(BookDetailFragmentActivity.class.getName(), detail.getComponent().getClassName());
        BookDetailFragmentActivity d = Robolectric.buildActivity(BookDetailFragmentActivity.class, detail).setup().get();
        TextView requests = (TextView) d.findViewById(R.id.slide_store_book_detail_size);
        for (int i = 0; i < 200 && requests.getText().length() == 0; i++) idle(1);
        assertEquals("0 requests", requests.getText().toString());
        d.findViewById(R.id.btn_lent).performClick();
        assertEquals("Your request is registered.", alert());
        assertEquals("1 requests", requests.getText().toString());
        shadowOf(frame).receiveResult(detail, Activity.RESULT_OK, shadowOf(d).getResultIntent());
        assertEquals("Ordered 0 / Requested 1", count(grid, 1));
        // the same book again, by the row's own button
        row(grid, 1).findViewById(R.id.slide_store_books_item_button).performClick();
        assertEquals("You already asked for this book.", alert());
        assertEquals(3, cms.hopeRequests("seoul").size());
        // the search field's choice, tapped where it is drawn: its list, then "Author"
        TextView field = (TextView) hope.getView().findViewById(R.id.tvSearch);
        AppBStart.tap(field);
        AppBStart.tap(((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(1));
        assertEquals("Author", field.getText().toString());
        // with no words typed, the choice reloads the whole list
        for (int i = 0; i < 200 && grid.getCount() == 0; i++) idle(1);
        assertEquals(3, grid.getCount());
    }

    /** The slide menu: book-request mode, then the request button of the library kept in the menu; the list once its first rows show. */
    private static HopeFragment openHope(SlideFrameActivity frame) throws InterruptedException {
        AppBStart.tap(frame.findViewById(R.id.slide_header_home));
        AppBStart.tap(frame.findViewById(R.id.btnHopeReq));
        AppBStart.tap(((ListView) frame.findViewById(R.id.slide_direct_list)).getChildAt(0).findViewById(R.id.slide_set_item_logout));
        HopeFragment hope = (HopeFragment) frame.getmFragment();
        GridView grid = (GridView) hope.getView().findViewById(R.id.gvList);
        for (int i = 0; i < 200 && grid.getCount() == 0; i++) idle(1);
        return hope;
    }

    /** Drags the grid to its end until it holds more rows than it had, or gives up after a few drags. */
    private static void dragToNextPage(GridView grid) throws InterruptedException {
        int had = grid.getCount();
        for (int i = 0; i < 20 && grid.getCount() == had; i++) {
            AppBStart.dragUp(grid);
            idle(5);
        }
        idle(5);
    }

    private static void search(HopeFragment hope, String words) throws InterruptedException {
        EditText field = (EditText) hope.getView().findViewById(R.id.etSearch);
        field.setText(words);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(20);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void hopeSearchPagesFromItsStartAndTheCancelledSearchLeavesTheFullListPaging() throws Exception {
        // 25 more titles with "River", 3 with "Moon": 31 in all, two pages of 20
        for (int i = 1; i <= 25; i++) cms.hopeCatalogue.put(String.format("R%03d", i), new String[] { "River Song " + i, "Ko Eun", "Blue Press", "Fiction" });
        for (int i = 1; i <= 3; i++) cms.hopeCatalogue.put(String.format("M%03d", i), new String[] { "Moon Walk " + i, "Ko Eun", "Sea Books", "Science" });
        SlideFrameActivity frame = frame();
        HopeFragment hope = openHope(frame);
        GridView grid = (GridView) hope.getView().findViewById(R.id.gvList);
        assertEquals(20, grid.getCount()); // the stand-in pages as the app asks

        // a search of 25 titles: its second page by dragging to the end
        search(hope, "river");
        assertEquals(20, grid.getCount());
        dragToNextPage(grid);
        assertEquals(25, grid.getCount());
        assertEquals("River Song 25", ((java.util.Map<?, ?>) grid.getItemAtPosition(24)).get("pdName"));
        row(grid, 24).findViewById(android.R.id.checkbox).performClick();
        // another search shows its matches from their first page, none of them picked
        search(hope, "moon");
        assertEquals(3, grid.getCount());
        assertEquals("Moon Walk 1", ((java.util.Map<?, ?>) grid.getItemAtPosition(0)).get("pdName"));
        hope.getView().findViewById(R.id.btnReq).performClick();
        assertEquals(app.getString(R.string.message_hopt_not_selected), alert());
        // all its rows shown: a drag keeps them, its words and Clear
        AppBStart.dragUp(grid);
        idle(5);
        assertEquals(3, grid.getCount());
        assertEquals("moon", ((EditText) hope.getView().findViewById(R.id.etSearch)).getText().toString());
        assertTrue(hope.getView().findViewById(R.id.ivCancel).isShown());
        AppBStart.save(frame, new File("target", "app-b-hope-search.png"));

        // X cancels the search: the full list's first page, and dragging to its end loads the rest
        AppBStart.tap(hope.getView().findViewById(R.id.ivCancel));
        assertEquals(20, grid.getCount());
        // a next page that fails to load (the hope server's certificate not trusted) says so, and
        // is asked for again on the next drag
        SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
        for (int i = 0; i < 20 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            AppBStart.dragUp(grid);
            idle(5);
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
        assertEquals(app.getString(R.string.message_action_error), alert());
        dragToNextPage(grid);
        assertEquals(31, grid.getCount());
        assertEquals("Moon Walk 3", ((java.util.Map<?, ?>) grid.getItemAtPosition(30)).get("pdName"));
        AppBStart.save(frame, new File("target", "app-b-hope-full-page2.png"));
        // a search field chosen with no words typed reloads the full list from its first page
        Object first = ((java.util.Map<?, ?>) grid.getItemAtPosition(0)).get("pdName");
        AppBStart.tap(hope.getView().findViewById(R.id.tvSearch));
        AppBStart.tap(((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(1));
        // (the grid keeps its old count until the first page arrives, as the emptied list is not announced)
        for (int i = 0; i < 200 && grid.getCount() != 20; i++) idle(1);
        assertEquals(20, grid.getCount());
        assertEquals(first, ((java.util.Map<?, ?>) grid.getItemAtPosition(0)).get("pdName"));
    }

    @Test
    public void lentLectureListsItsPartsAndPlaysOne() throws Exception {
        cms.lend("seoul", "reader1", "V001", LocalDate.now());
        new KephService(app).syncUserBook("seoul", "reader1", "pass1", "reader1");
        SlideFrameActivity frame = frame();
        GridView shelf = (GridView) ((ShelfFragment) frame.getmFragment()).getView().findViewById(R.id.slide_shelf_books_list);
        frame.optionClicked(); // the shelf as a list
        idle(5);
        shelf.performItemClick(shelf.getChildAt(0), 0, 0);
        idle(2);
        VodPartListFragment parts = (VodPartListFragment) frame.getSupportFragmentManager()
                .findFragmentByTag(frame.getString(R.string.fragment_vod_part_list));
        GridView list = (GridView) parts.getView().findViewById(R.id.slide_shelf_books_list);
        for (int i = 0; i < 200 && list.getCount() == 0; i++) idle(1);
        assertEquals(2, list.getCount());
        assertEquals("Lecture 2: Energy", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        list.performItemClick(null, 1, 1);
        Intent play = null;
        for (int i = 0; i < 200 && play == null; i++) {
            idle(1);
            play = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(cms.library("seoul").cmsUrl() + "/stream/V001/P2.mp4?idx="
                + cms.lending("seoul", "reader1", "V001").lendingIdx, play.getDataString());
        // returned meanwhile: the server gives no play URL
        cms.lending("seoul", "reader1", "V001").returnedOn = LocalDate.now();
        list.performItemClick(null, 0, 0);
        assertEquals(app.getString(R.string.message_action_error), alert());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
