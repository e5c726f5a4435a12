/*
 * Drives the book club's flat-rate list through MainActivity against a StoreServerStandIn. setUp
 * registers a reader with one device, three club books and a paid membership, and stores the user
 * locally. It then opens the shelf, waits for the membership flag and opens the club list. The
 * helpers list, row, choice and titles build rows from the adapter, so they return what the list
 * would draw without waiting for layout. row returns null until the fragment, its page and its
 * adapter all exist, which lets setUp and the tests poll it. The tests sort by title, read the
 * pull-to-refresh header, choose books here and on another device, and switch tabs.
 */
package com.garvirio.crema.lunar.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.crema.lunar.ui.AppA;
import com.garvirio.crema.lunar.ui.MainActivity;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.standin.StoreServerStandIn;
import com.google.gson.JsonObject;
import com.pelbenex.epub.AppBStart;
import com.quavolio.ebook.fourth.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The book club's flat-rate list for a member who paid, choosing a book, and the extended order's licences. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class BookClubTest {
    /**
     * DAY is a long, so products such as 30 * DAY are computed in long arithmetic: 30 × 86,400,000
     * = 2,592,000,000 ms, which is above Integer.MAX_VALUE and does not wrap.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);
    private StoreServerStandIn store;
    private StoreServerStandIn.User user;
    private MainActivity main;
    /**
     * Stays null until setUp's poll finds the fragment under its class's simple name; row checks
     * it first for that reason.
     */
    private BookClubFragment club;

    @Before
    public void setUp() throws Exception {
        store = AppA.open();
        user = store.addUser("store0", "reader", "pw");
        StoreServerStandIn.Device me = new StoreServerStandIn.Device();
        // nameUUIDFromBytes is deterministic, so this device id is the same on every run.
        me.deviceId = java.util.UUID.nameUUIDFromBytes("9774d56d682e549c".getBytes()).toString();
        me.deviceType = "phone";
        me.deviceName = "Phone";
        me.regDate = "2026-01-01 10:00:00.000";
        user.devices.add(me);
        // published in an order other than their titles': Club Two, Club One, Club Three
        store.addBookClubBook("C1", "Club One", "EPUB").addProperty("ebookDate", "2020-05-01 10:00:00.000");
        store.addBookClubBook("C2", "Club Two", "PDF").addProperty("ebookDate", "2019-05-01 10:00:00.000");
        store.addBookClubBook("C3", "Club Three", "EPUB").addProperty("ebookDate", "2021-05-01 10:00:00.000");
        // The membership ends 30 days from now, so the reader is a paid member for the whole test.
        store.payBookClub(user, "Book club", new Date(System.currentTimeMillis() + 30 * DAY));
        // A UserInfo in the local DB before start-up makes the app start signed in as this reader.
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).insertUserInfo(new UserInfo("reader", user.userNo, "store0"));
        main = AppA.startToBookshelf(store);
        // the shelf asked for the membership (its answer comes in the background): the flat-rate list opens for a member
        AppA.idleUntil(() -> com.quavolio.ebook.fourth.Yes24PrefrenceManager.getInstance(main).getBoolean("KEY_BOOK_CLUB_USER_INFO_USEYN"));
        AppA.shelf(main).getView().findViewById(R.id.fl_move_flat_rate_list).performClick();
        // club is assigned as a side effect of the poll. The wait also needs Club Two's row, so
        // every test begins with the list loaded.
        AppA.idleUntil(() -> (club = (BookClubFragment) main.getSupportFragmentManager().findFragmentByTag(BookClubFragment.class.getSimpleName())) != null
                && row("Club Two") != null);
    }

    @After
    public void tearDown() throws Exception {
        AppA.close(store);
    }

    /**
     * instantiateItem for the current position yields that page's BookClubListFragment, whose
     * lvBookClubList is the list the helpers read.
     */
    private ListView list() {
        ViewPager pager = club.getView().findViewById(R.id.vp_book_club_list);
        return ((BookClubListFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).lvBookClubList;
    }

    private View row(String title) {
        // The checks short-circuit in order, so a missing fragment, view, list or adapter yields
        // null during polling instead of throwing.
        if (club == null || club.getView() == null || list() == null || list().getAdapter() == null) {
            return null;
        }
        // Each row is built with a null convertView, so it is a fresh view bound to the adapter's
        // current data whether or not it is on screen.
        ListAdapter a = AppA.books(list());
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, list());
            // Titles must match exactly, and the first matching row wins.
            if (((TextView) v.findViewById(R.id.tv_buylist_title)).getText().toString().equals(title)) {
                return v;
            }
        }
        return null;
    }

    private String choice(String title) {
        // row is not null-checked here, so the title must already be in the list or this throws
        // NullPointerException.
        return ((TextView) row(title).findViewById(R.id.tv_flat_rate_select)).getText().toString();
    }

    /**
     * Every title is followed by ';'. Three rows give "Club Two;Club Three;Club One;", trailing
     * semicolon included, and an empty adapter gives "".
     */
    private String titles() {
        StringBuilder s = new StringBuilder();
        ListAdapter a = AppA.books(list());
        for (int i = 0; i < a.getCount(); i++) {
            s.append(((TextView) a.getView(i, null, list()).findViewById(R.id.tv_buylist_title)).getText()).append(';');
        }
        return s.toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSortDialogsTitleRowListsTheBooksByTitle() throws Exception {
        // the first visit's guide covers the list: Next, then Close
        AppBStart.tap(club.getView().findViewById(R.id.tv_book_club_info_1));
        AppBStart.tap(club.getView().findViewById(R.id.tv_book_club_info_2));
        // The guide overlay must be gone before the sort control underneath it can be tapped.
        assertEquals(View.GONE, club.getView().findViewById(R.id.fl_book_club_info).getVisibility());
        AppBStart.tap(club.getView().findViewById(R.id.iv_bottom_menu_sorting));
        // ProgressDialog extends AlertDialog, so the next line rules out a loading spinner being
        // taken for the sort dialog.
        AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(sort.isShowing() && !(sort instanceof android.app.ProgressDialog));
        ListView rows = sort.getListView();
        View title = null;
        // Only the dialog list's laid-out children are scanned. title keeps the last row whose
        // text is exactly "Title" and stays null if there is none.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.myTextView);
            title = "Title".equals(name.getText().toString()) ? rows.getChildAt(i) : title;
        }
        // The image is written before the assertions, so it exists even when one fails.
        saveDialog(sort, "book-club-sort-dialog.png");
        assertNotNull(title);
        AppBStart.tap(title);
        // the list's order is descending until the Order control is tapped
        AppA.idleUntil(() -> !sort.isShowing() && "Club Two;Club Three;Club One;".equals(titles()));
        // Descending by title: "Club Two" and "Club Three" differ after "Club T", where 'w' sorts
        // after 'h'. "Club One" comes last because 'O' sorts before 'T'.
        assertEquals("Club Two;Club Three;Club One;", titles());
        // Picking the title row saves sort type 2 in the "pref" preferences.
        assertEquals(2, JHPreferenceManager.getInstance(main, "pref").getInt("KEY_FLAT_RATE_LIST_SORT_TYPE"));
    }

    @Test
    public void theListHeaderShowsTheBookClubsOwnLastSync() throws Exception {
        // The sync date written for the flat-rate list must be non-empty, or the header check
        // below proves nothing.
        String synced = JHPreferenceManager.getInstance(main, "pref").getString("KEY_FLAT_RATE_LIST_LAST_SYNC_DATE");
        assertFalse(synced.isEmpty());
        ViewPager pager = club.getView().findViewById(R.id.vp_book_club_list);
        // The header is the sub-text view inside the current page's pull-to-refresh list. Its text
        // must be the fixed prefix followed by exactly the date stored under the flat-rate key.
        View header = ((BookClubListFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).ptrlvBookClubList
                .findViewById(com.handmark.pulltorefresh.library.R.id.pull_to_refresh_sub_text);
        assertEquals("최근 업데이트 " + synced, ((TextView) header).getText().toString());
    }

    /**
     * Math.max(…, 1) is needed because Bitmap.createBitmap rejects a zero width or height, which a
     * dialog has before layout. The file goes into "target" under the working directory, and
     * FileOutputStream throws if that directory is missing. PNG is lossless, so the quality 100 is
     * ignored.
     */
    private static void saveDialog(AlertDialog dialog, String name) throws Exception {
        View root = dialog.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (java.io.FileOutputStream f = new java.io.FileOutputStream(new java.io.File("target", name))) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, f);
        }
    }

    @Test
    public void chooseABookAndTheExtendedOrderAsksForItsLicence() throws Exception {
        String chosen = main.getString(R.string.text_button_flat_rate_selected);
        // Before any tap, Club One shows the deselected label from the string resources.
        assertEquals(main.getString(R.string.text_button_flat_rate_deselected), choice("Club One"));
        row("Club One").findViewById(R.id.tv_flat_rate_select).performClick();
        // The row is rebuilt after the choice, so the wait rereads both the row and its label on
        // every poll.
        AppA.idleUntil(() -> row("Club One") != null && chosen.equals(choice("Club One")));
        assertEquals(chosen, choice("Club One"));
        // The store keeps choices per user number and then per product code. Club One's entry must
        // be marked "1".
        assertEquals("1", store.bookClubChoices.get(user.userNo).get("C1").get("userSelected").getAsString());

        // the chosen book was read here; then the member extends the order
        PurchaseInfo p = DBHelper.getInstance(main).selectBookClubPurchaseInfo(user.userNo, "store0", "C1");
        BookInfo book = AppA.book("Club One", "2026-01-01 10:00:00");
        book.storeId = "store0";
        book.userNo = user.userNo;
        book.ebookCode = "C1";
        book.productCode = "C1";
        book.saleType = "3";
        book.sellerOrderCd = "";
        book.rentStartDate = p.rentStartDate;
        book.rentEndDate = p.rentEndDate;
        // With this BookInfo in the DB, Club One counts as a book already read on this device.
        DBHelper.getInstance(main).insertBookInfo(book);
        // The renewed membership ends 60 days out, later than the first 30 days, so the next sync
        // carries a new lending end.
        store.payBookClub(user, "Book club", new Date(System.currentTimeMillis() + 60 * DAY));

        // pulling the list brings the new lending end; the book's licence is asked for again and refused here
        club.onRefresh(((BookClubListFragment) ((ViewPager) club.getView().findViewById(R.id.vp_book_club_list)).getAdapter()
                .instantiateItem((ViewPager) club.getView().findViewById(R.id.vp_book_club_list), 0)).ptrlvBookClubList);
        // Reaching the licence endpoint shows the refresh went on to request the book's licence
        // again.
        AppA.idleUntil(() -> store.calls().contains("/Service/LicenseService/LicenseService.svc/RequestDrmOrder"));
        // String.valueOf turns a missing toast into "null" instead of throwing, so the poll can
        // run before any toast appears.
        AppA.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("errorCode = -100"));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("errorCode = -100"));
        // The licence was refused, so the book keeps the old rent end rather than the extended
        // one.
        assertEquals(p.rentEndDate, DBHelper.getInstance(main).selectBookInfo(p).rentEndDate);
    }

    @Test
    public void aBookChosenOnAnotherDeviceIsRefusedAndTheListSyncs() throws Exception {
        // This builds the store's record of a choice made on another device: selected, lent from
        // now for 30 days, with a change stamp. The rent dates use the ISO-style pattern and the
        // stamp uses the milliseconds pattern.
        JsonObject elsewhere = new JsonObject();
        elsewhere.addProperty("userSelected", "1");
        elsewhere.addProperty("rentStartDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date()));
        elsewhere.addProperty("rentEndDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date(System.currentTimeMillis() + 30 * DAY)));
        elsewhere.addProperty("changed", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
        // computeIfAbsent creates the reader's choice map when none exists yet, then files Club
        // Two under C2.
        store.bookClubChoices.computeIfAbsent(user.userNo, k -> new java.util.concurrent.ConcurrentHashMap<>()).put("C2", elsewhere);

        // Tapping choose on a book the store already records as chosen.
        row("Club Two").findViewById(R.id.tv_flat_rate_select).performClick();
        AppA.idleUntil(() -> row("Club Two") != null && main.getString(R.string.text_button_flat_rate_selected).equals(choice("Club Two")));
        assertEquals("이미 선택한 도서입니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.text_button_flat_rate_selected), choice("Club Two"));
        // After the refusal the list has synced, so the local DB now holds Club Two's purchase
        // record.
        assertNotNull(DBHelper.getInstance(main).selectBookClubPurchaseInfo(user.userNo, "store0", "C2"));

        // the rank and recommendation tabs are the tab row's third and fourth children: this week's
        // best sellers are the book chosen this week, the member's recommendations the book never chosen
        club.getView().findViewById(R.id.ll_book_club_list_rank).performClick();
        AppA.idleUntil(() -> row("Club Two") != null);
        assertNotNull(row("Club Two"));
        assertNull(row("Club One"));
        club.getView().findViewById(R.id.ll_book_club_list_recommend).performClick();
        // The recommend tab must also show as selected, not only load its list.
        assertTrue(club.getView().findViewById(R.id.ll_book_club_list_recommend).isSelected());
        AppA.idleUntil(() -> row("Club One") != null);
        assertNotNull(row("Club One"));
        assertNull(row("Club Two"));
    }
}
