/*
 * Exercises the signed-in reader's purchase list. setUp registers a reader with this device and
 * two purchases, P1 "Night Train" and P2 "Harbour", and stores the user. It then starts the shelf,
 * taps the login control and waits for a PurchaseFragment whose child list shows both rows. titles
 * reads every row through the adapter, while download reads the laid-out row so its label is the
 * live one, and hide long-presses a row and answers the info fragment's delete dialog. The
 * download tests hold AsyncTask work in a list through ShadowPausedAsyncTask.overrideExecutor, so
 * the waiting state can be seen before the refused licence request runs.
 */
package com.garvirio.crema.lunar.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.crema.lunar.ui.AppA;
import com.garvirio.crema.lunar.ui.MainActivity;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.standin.StoreServerStandIn;
import com.pelbenex.epub.AppBStart;
import com.quavolio.ebook.fourth.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The signed-in reader's purchase list, from the shelf's "purchased" tab, hiding a purchase, and a download from it that the licence service refuses. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class PurchaseListTest {
    private StoreServerStandIn store;
    private StoreServerStandIn.User user;
    private MainActivity main;
    /**
     * Assigned as a side effect of setUp's poll.
     */
    private PurchaseFragment purchases;

    @Before
    public void setUp() throws Exception {
        store = AppA.open();
        user = store.addUser("store0", "reader", "pw");
        StoreServerStandIn.Device me = new StoreServerStandIn.Device();
        me.deviceId = java.util.UUID.nameUUIDFromBytes("9774d56d682e549c".getBytes()).toString();
        me.deviceType = "phone";
        me.deviceName = "Phone";
        me.regDate = "2026-01-01 10:00:00.000";
        user.devices.add(me);
        store.addPurchase(user, "P1", "Night Train", "EPUB", "1");
        store.addPurchase(user, "P2", "Harbour", "PDF", "1");
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).insertUserInfo(new UserInfo("reader", user.userNo, "store0"));
        main = AppA.startToBookshelf(store);
        AppA.shelf(main).getView().findViewById(R.id.tv_login).performClick();
        // "".split(";") gives [""], length 1, while "Night Train;Harbour;".split(";") has length 2
        // because trailing empty strings are dropped. The wait therefore ends only when both rows
        // are listed.
        AppA.idleUntil(() -> (purchases = (PurchaseFragment) main.getSupportFragmentManager().findFragmentByTag(PurchaseFragment.TAG)) != null
                && titles().split(";").length == 2);
    }

    @After
    public void tearDown() throws Exception {
        AppA.close(store);
    }

    private PurchaseListFragment inner() {
        // The inner list lives in fl_purchase_list of the fragment's child manager and is null
        // until that transaction has run.
        return (PurchaseListFragment) purchases.getChildFragmentManager().findFragmentById(R.id.fl_purchase_list);
    }

    private String titles() {
        // While anything is missing this returns "", so setUp's poll sees length 1 and keeps
        // waiting instead of throwing.
        if (inner() == null || inner().lvPurchaseList == null || inner().lvPurchaseList.getAdapter() == null) {
            return "";
        }
        ListView list = inner().lvPurchaseList;
        ListAdapter a = AppA.books(list);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < a.getCount(); i++) {
            s.append(((TextView) a.getView(i, null, list).findViewById(R.id.tv_buylist_title)).getText()).append(';');
        }
        return s.toString();
    }

    /** The download control of the title's row as the list draws it. */
    private TextView download(String title) {
        // Only rows currently laid out are searched, so this returns null when the title's row is
        // not drawn. The view it returns is the one on screen, so its text follows the download
        // state.
        ListView list = inner().lvPurchaseList;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView t = row.findViewById(R.id.tv_buylist_title);
            if (t != null && t.getText().toString().equals(title)) {
                return row.findViewById(R.id.tv_download_progress);
            }
        }
        return null;
    }

    /** Long-presses the row of the title and answers the hide dialog with its box ticked. */
    private void hide(String title) throws InterruptedException {
        ListView list = inner().lvPurchaseList;
        ListAdapter a = AppA.books(list);
        // The loop does not stop at the first match: every row with this title is long-pressed.
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, list);
            if (((TextView) row.findViewById(R.id.tv_buylist_title)).getText().toString().equals(title)) {
                row.performLongClick();
            }
        }
        // Idling the main looper lets the long press commit the book-info fragment before it is
        // looked up.
        ShadowLooper.idleMainLooper();
        PurchaseListBookInfoFragment info = (PurchaseListBookInfoFragment) main.getSupportFragmentManager()
                .findFragmentByTag(PurchaseListBookInfoFragment.class.getSimpleName());
        assertNotNull(info);
        assertEquals(title, ((TextView) info.getView().findViewById(R.id.purchaseList_bookInfo_book_title)).getText().toString());
        info.getView().findViewById(R.id.purchaseList_bookInfo_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) confirm.findViewById(R.id.checkbox)).setChecked(true);
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void listsThePurchasesAndHidesOne() throws Exception {
        assertTrue(titles(), titles().contains("Harbour;") && titles().contains("Night Train;"));
        hide("Harbour");
        AppA.idleUntil(() -> titles().equals("Night Train;"));
        assertEquals("Night Train;", titles());
        // Index 1 is P2, "Harbour", added second in setUp. The store's record of it must now carry
        // the status code "D".
        assertEquals("D", store.purchases.get(user.userNo).get(1).get("purchaseStatusCd").getAsString());
    }

    @Test
    public void aRefusedDownloadOffersTheDownloadAgain() throws Exception {
        // the licence request waits until the row shows the book waiting
        java.util.List<Runnable> held = new java.util.ArrayList<>();
        // Each AsyncTask runnable goes into held instead of running, so the licence request waits
        // while the row shows the book waiting.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        AppBStart.tap(download("Night Train"));
        AppA.idleUntil(() -> main.getString(R.string.download_stay).equals(download("Night Train").getText().toString()));
        assertEquals(main.getString(R.string.download_stay), download("Night Train").getText().toString());
        // held is drained with remove(0) in a while loop because a task can queue more work while
        // it runs. Idling after each task handles what it posted to the main thread before the
        // next one starts.
        while (!held.isEmpty()) {
            held.remove(0).run();
            ShadowLooper.idleMainLooper();
        }
        AppA.idleUntil(() -> main.getString(R.string.download).equals(download("Night Train").getText().toString()));
        // After the refusal, the toast is the licence-issue failure and the row offers the
        // download again.
        assertEquals(main.getString(R.string.error_License_Issue_Fail), ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.download), download("Night Train").getText().toString());
    }

    @Test
    public void aQueuedBookStaysWaitingWhenTheListIsReadAgain() throws Exception {
        java.util.List<Runnable> held = new java.util.ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        AppBStart.tap(download("Night Train"));
        AppA.idleUntil(() -> main.getString(R.string.download_stay).equals(download("Night Train").getText().toString()));
        // a finished download elsewhere makes the list read its rows from the DB again
        main.sendBroadcast(new android.content.Intent("com.garvirio.crema.publicmodule.CREMA_BOOK_DOWN_OK"));
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.download_stay), download("Night Train").getText().toString());
        // a second tap does not queue the book twice, and its licence is asked for once
        AppBStart.tap(download("Night Train"));
        ShadowLooper.idleMainLooper();
        // Reflection reads the private _purchaseInfos list of the download manager's singleton. A
        // size of 1 shows the second tap did not queue the book again.
        java.lang.reflect.Field queue = com.garvirio.crema.lunar.manager.CremaBookDownloadManager.class.getDeclaredField("_purchaseInfos");
        queue.setAccessible(true);
        assertEquals(1, ((java.util.List<?>) queue.get(com.garvirio.crema.lunar.manager.CremaBookDownloadManager.getInstance(main))).size());
        while (!held.isEmpty()) {
            held.remove(0).run();
            ShadowLooper.idleMainLooper();
        }
        AppA.idleUntil(() -> main.getString(R.string.download).equals(download("Night Train").getText().toString()));
        // Counting calls that end in RequestDrmOrder shows both taps led to a single licence
        // request.
        assertEquals(1, store.calls().stream().filter(c -> c.endsWith("RequestDrmOrder")).count());
    }

    @Test
    public void aPurchaseHiddenElsewhereIsRefusedAndGoesAtTheNextSync() throws Exception {
        // The store hides P1 before the app learns of it, so the app still lists "Night Train".
        store.hidePurchase(user, "productCode", "P1");
        hide("Night Train");
        AppA.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && main.getString(R.string.error_PurchaseList_Request_Fail).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(main.getString(R.string.error_PurchaseList_Request_Fail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Going back dismisses the error. With no sync yet, both rows remain.
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(2, titles().split(";").length);

        // pulling the list brings the change: the hidden purchase goes
        purchases.onRefresh(inner().ptrlvPurchaseList);
        AppA.idleUntil(() -> titles().equals("Harbour;"));
        assertEquals("Harbour;", titles());
    }
}
