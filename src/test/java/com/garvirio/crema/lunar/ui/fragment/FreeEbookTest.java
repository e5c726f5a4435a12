/*
 * Checks the free e-book lists that come from the store's shared free accounts, under Robolectric
 * with Conscrypt turned off. setUp adds one EPUB purchase to each of three free accounts on the
 * store server object. The shelf test reads the free list before sign-in and taps its more row and
 * a book. The my page test signs a user in and steps through the free e-book tabs. Lists fill
 * asynchronously, so each check waits with AppA.idleUntil on a helper that returns null until a
 * view or row exists.
 */
package com.garvirio.crema.lunar.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.crema.lunar.manager.CremaBookDownloadManager;
import com.garvirio.crema.lunar.ui.AppA;
import com.garvirio.crema.lunar.ui.MainActivity;
import com.garvirio.crema.lunar.ui.fragment.mypage.FreeeBookFragment;
import com.garvirio.crema.lunar.ui.fragment.mypage.MyPageFragment;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.standin.StoreServerStandIn;
import com.pelbenex.epub.AppBStart;
import com.quavolio.ebook.fourth.R;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The free e-books the store lends through its shared free accounts, on the shelf before sign-in and on my page after. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class FreeEbookTest {
    private StoreServerStandIn store;

    @Before
    public void setUp() throws Exception {
        store = AppA.open();
        // books on the store's free accounts
        free(MainActivity.Yes24FreeIDs.LOG, "Free Classic");
        free(MainActivity.Yes24FreeIDs.FIRST, "First Volume");
        free(MainActivity.Yes24FreeIDs.ONLY, "Only Here");
    }

    private void free(MainActivity.Yes24FreeIDs id, String title) {
        // The account is found in store.users by the store prefix and the enum's ID. The product
        // id is F- plus the enum constant's name, for example F-LOG for the first account.
        store.addPurchase(store.users.get("store0/" + id.ID), "F-" + id.name(), title, "EPUB", "1");
    }

    @After
    public void tearDown() throws Exception {
        AppA.close(store);
    }

    @Test
    public void theShelfListsTheFreeBooksAndATapAsksForTheLicence() throws Exception {
        MainActivity main = AppA.startToBookshelf(store);
        ListView free = AppA.shelf(main).getView().findViewById(R.id.lv_free_ebook_list);
        // Waits until the first book view carries its PurchaseInfo tag, since the rows are filled
        // later.
        AppA.idleUntil(() -> firstFree(free).getTag() != null);
        View book = firstFree(free);
        assertEquals("Free Classic", ((PurchaseInfo) book.getTag()).title);
        // the more row, tapped where drawn, asks to sign in
        AppBStart.tap(AppA.shelf(main).getView().findViewById(R.id.ll_free_ebook_more));
        // The sign-in prompt's text is compared against the string resource.
        assertEquals(main.getString(R.string.msg_free_ebook_login), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // the free book downloads like a bought one: its licence is asked for, and this store refuses it
        book.performClick();
        // Waits until the store has received the DRM order request, which this store refuses.
        AppA.idleUntil(() -> store.calls().contains("/Service/LicenseService/LicenseService.svc/RequestDrmOrder"));
        assertTrue(store.calls().contains("/Service/LicenseService/LicenseService.svc/RequestDrmOrder"));
        // Because the order is refused, no BookInfo is saved for the purchase.
        assertNull(DBHelper.getInstance(main).selectBookInfo((PurchaseInfo) book.getTag()));
    }

    @Test
    public void myPageListsEachFreeAccountsBooks() throws Exception {
        StoreServerStandIn.User user = store.addUser("store0", "reader", "pw");
        // Storing the user info makes the app start signed in as reader.
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).insertUserInfo(new UserInfo("reader", user.userNo, "store0"));
        MainActivity main = AppA.startToBookshelf(store);
        AppA.shelf(main).getView().findViewById(R.id.tv_toggle_mypage).performClick();
        View myPage = main.getSupportFragmentManager().findFragmentByTag(MyPageFragment.class.getSimpleName()).getView();
        myPage.findViewById(R.id.ll_free_ebook).performClick();
        // The first tab lists the book on the FIRST account.
        AppA.idleUntil(() -> "First Volume".equals(firstTitle(main)));
        assertEquals("First Volume", firstTitle(main));

        // Keeps the first page's fragment so it can be checked after that page leaves the pager.
        FreeeBookFragment first = shown(main);
        shown(main).getView().findViewById(R.id.ll_free_only).performClick();
        AppA.idleUntil(() -> "Only Here".equals(firstTitle(main)));
        assertEquals("Only Here", firstTitle(main));

        // two tabs on, the first account's page lets its view go and stops listening to downloads
        shown(main).getView().findViewById(R.id.ll_free_new).performClick();
        // Waits until the first fragment's view has been destroyed.
        AppA.idleUntil(() -> first.getView() == null);
        // listeners is a private field of CremaBookDownloadManager, so it is read by reflection;
        // the first page must no longer be among the listeners.
        Field listeners = CremaBookDownloadManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        assertFalse(((List<?>) listeners.get(CremaBookDownloadManager.getInstance(main))).contains(first));
    }

    private static View firstFree(ListView free) {
        // Row 0 holds a horizontal grid, and the grid's first child is the first book's view.
        return ((ViewGroup) free.getAdapter().getView(0, null, free).findViewById(R.id.grid_horizontal)).getChildAt(0);
    }

    private static FreeeBookFragment shown(MainActivity main) {
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.vp_mypage);
        // Asks the pager adapter for the page at the current index; anything other than a
        // FreeeBookFragment yields null.
        Object page = pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return page instanceof FreeeBookFragment ? (FreeeBookFragment) page : null;
    }

    private static String firstTitle(MainActivity main) {
        FreeeBookFragment f = shown(main);
        // Returns null while there is no page, no view or an empty list, so callers can keep
        // polling.
        if (f == null || f.getView() == null) {
            return null;
        }
        ListView list = f.getView().findViewById(R.id.lv_free_ebook_list);
        return list.getAdapter().getCount() == 0 ? null
                : ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_buylist_title)).getText().toString();
    }
}
