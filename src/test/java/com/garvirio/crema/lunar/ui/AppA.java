package com.garvirio.crema.lunar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garvirio.crema.lunar.ui.fragment.BookShelfListFragment;
import com.garvirio.crema.module.db.object.BookInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import android.view.View;
import android.widget.EditText;

import com.garvirio.crema.lunar.ui.fragment.BookShelfFragment;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.standin.StoreServerStandIn;
import com.quavolio.ebook.fourth.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.garvirio.crema.module.db.DBHelper;

/** App A's start for the tests: the store stand-in, a device, and the way from the launcher to the shelf. */
public final class AppA {
    private AppA() {
    }

    /** Opens the store stand-in (at the app's own version) on a fresh device. */
    public static StoreServerStandIn open() throws Exception {
        // withStoreHosts points the store's hosts at this server; close it in AppA.close.
        StoreServerStandIn store = new StoreServerStandIn().withStoreHosts();
        store.latestVersion = "4.0.0";
        // Before the resets, so the singletons rebuilt later see this device's settings and
        // permissions.
        device();
        // the app keeps these once per process; each test's application starts without them
        reset(DBHelper.class, "_instance");
        reset(com.garvirio.crema.module.util.preference.JHPreferenceManager.class, "_instance");
        reset(com.quavolio.ebook.fourth.Yes24PrefrenceManager.class, "instance");
        reset(com.garvirio.crema.lunar.manager.CremaBookDownloadManager.class, "_instance");
        // the shelf's edit mode is static too: a test that ends in edit mode made later book taps tick boxes
        com.garvirio.crema.lunar.ui.fragment.BookShelfListFragment.setEditMode(0);
        return store;
    }

    /**
     * Only static fields: set(null, ...) names no instance; a renamed field throws
     * NoSuchFieldException.
     */
    static void reset(Class<?> type, String field) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    public static void close(StoreServerStandIn store) throws Exception {
        if (store != null) {
            store.close();
        }
        // The address screen changes the static domain (see the AUTH_URL check in
        // startToBookshelf); without this it would carry into the next test.
        Const.setDomain(false);
    }

    /** What a device has and the host lacks: its SAX parser, free space, its ANDROID_ID, the permissions the user gave. */
    public static void device() {
        // the platform's namespace-aware SAX parser (stubs/test/com/lanbevia/runaengine)
        System.setProperty("javax.xml.parsers.SAXParserFactory", "com.lanbevia.runaengine.AndroidSaxParserFactory");
        // room on the card for books
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // the user allowed the app's storage and phone state use
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE);
        // The ANDROID_ID every AppA test starts with; set after the grants, on the same
        // application.
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    /** Runs the main looper (and its clock) until the condition holds or ten seconds pass. */
    public static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Ten seconds, then it returns without failing; callers assert afterwards.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each turn moves the looper's clock 100 ms, so delayed posts come due as well as
            // current ones.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** From the launcher to the bookshelf; returns the main screen. */
    public static MainActivity startToBookshelf(StoreServerStandIn store) throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<PreIntroActivity> pre = Robolectric.buildActivity(PreIntroActivity.class, launch).setup();
        EditText address = pre.get().findViewById(R.id.edittext_ip_address);
        // The server address screen takes host:port; the port is the store's own port.
        address.setText("127.0.0.1:" + store.port());
        pre.get().findViewById(R.id.btn_get_ip).performClick();
        // The click rewrites the static Const URLs to this address; the check fails if the screen
        // kept another host.
        assertTrue(Const.AUTH_URL.startsWith("http://127.0.0.1:" + store.port() + "/"));

        Intent toIntro = shadowOf(pre.get()).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), toIntro.getComponent().getClassName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, toIntro).setup().get();
        Intent toMain = shadowOf(intro).getNextStartedActivity();
        // toMain is null when IntroActivity stays on the walkthrough instead of starting
        // MainActivity.
        if (toMain == null) { // the walkthrough, shown until the app has started once
            ViewPager pager = intro.findViewById(R.id.vp_work_through);
            // Jumps to the last page without a smooth scroll, so no animation is left pending
            // before the start button is tapped.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            ShadowLooper.idleMainLooper();
            intro.findViewById(R.id.ll_intro5_start).performClick();
            toMain = shadowOf(intro).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        return openMain(toMain);
    }

    /** The main screen as an intent opens it (the launcher's way or "open with"), on to the shelf. */
    public static MainActivity openMain(Intent toMain) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        ShadowLooper.idleMainLooper();
        // the first start asks to confirm the permission notice
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // No dialog, or a dialog without the confirm button, means there is no notice to confirm.
        View confirm = dialog == null ? null : dialog.findViewById(R.id.tv_user_permission_confirm);
        if (confirm != null) {
            confirm.performClick();
        }
        // The shelf fragment is attached some time after setup, so the looper is run until it can
        // be found by tag.
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(BookShelfFragment.FRAGMENT_ID) != null);
        return main;
    }

    /** The shelf's settings button: the settings screen it opens. */
    public static SettingActivity openSettings(MainActivity main) {
        shelf(main).getView().findViewById(R.id.iv_bottom_menu_setting).performClick();
        Intent next;
        // Skips activities started before the settings screen; next is null if settings never
        // started.
        while ((next = shadowOf(main).getNextStartedActivity()) != null && !SettingActivity.class.getName().equals(next.getComponent().getClassName())) {
            // screens the start opened before
        }
        assertNotNull(next);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return settings;
    }

    /** The main screen shown again, as when a screen it opened has closed. */
    public static void showAgain(MainActivity main) {
        // Activity's private mInstrumentation drives the pause and resume like a return from
        // another screen.
        android.app.Instrumentation i = org.robolectric.util.ReflectionHelpers.getField(main, "mInstrumentation");
        // Pause before resume, so onResume runs as a real return rather than a second resume.
        i.callActivityOnPause(main);
        i.callActivityOnResume(main);
        ShadowLooper.idleMainLooper();
    }

    /** The shelf fragment of the main screen. */
    public static BookShelfFragment shelf(MainActivity main) {
        return (BookShelfFragment) main.getSupportFragmentManager().findFragmentByTag(BookShelfFragment.FRAGMENT_ID);
    }

    /** The user's first shelf, "shelf-1", shown at the start. */
    public static void shelfOne(DBHelper db) {
        com.garvirio.crema.module.db.object.BookShelf shelf = new com.garvirio.crema.module.db.object.BookShelf();
        shelf.bookshelfId = "shelf-1";
        // The preference below makes this shelf the one shown at the start.
        shelf.type = "1";
        shelf.name = "My books";
        shelf.sequence = "0";
        db.insertBookShelf(shelf);
        com.garvirio.crema.module.util.preference.JHPreferenceManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication(), "pref")
                .setString("bookshelfId", "shelf-1");
    }

    /** A book the user added (store "user") on shelf-1. */
    public static BookInfo book(String title, String downloadDate) {
        BookInfo b = new BookInfo();
        // The ids come from the title: "Alpha" gives "u-Alpha" and "E-Alpha", so two books need
        // distinct titles.
        b.uniqueId = "u-" + title;
        b.ebookId = "E-" + title;
        b.title = title;
        b.authorName = "Author";
        b.storeId = "user";
        b.userNo = "";
        b.bookshelfId = "shelf-1";
        // the key the import gives a book: product "0", the ebook code from its name
        b.productCode = "0";
        b.ebookCode = title;
        b.productType = "0";
        b.saleType = "0";
        b.contentsType = "EPUB";
        b.downloadDate = downloadDate;
        return b;
    }

    /** Writes a one-page PDF with no title of its own (the app names it by its file) to the file. */
    public static File pdf(File file) throws java.io.IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // US-ASCII bytes: the file has no title entry, so the app names the book after the
            // file, e.g. "Alpha.pdf" gives "Alpha".
            out.write(("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                    + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n").getBytes("US-ASCII"));
        }
        return file;
    }

    /** Opens the file with the app ("open with": the main screen gets it as its intent's data) and waits until the app has added it. */
    public static MainActivity openWith(File file) throws Exception {
        DBHelper db = DBHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        // The count before opening; the wait below ends when it grows, or after ten seconds
        // without failing.
        int before = added(db).size();
        Intent open = new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(file));
        open.setClass(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = openMain(open);
        idleUntil(() -> added(db).size() > before);
        return main;
    }

    /** The books the user added to the app (store "user"), as the database holds them. */
    public static java.util.ArrayList<BookInfo> added(DBHelper db) {
        java.util.ArrayList<com.garvirio.crema.module.db.object.UserInfo> user = new java.util.ArrayList<>();
        // Selects the books of store "user", the store that book() and the import give.
        user.add(new com.garvirio.crema.module.db.object.UserInfo(null, "0", "user"));
        return db.selectBookInfoAll(user);
    }

    /** The titles of the books the shown shelf list holds, one a row in list mode. */
    public static String titles(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < books(list).getCount(); i++) {
            // Each title is followed by ';': two books give "Beta;Alpha;", none give "".
            s.append(((BookInfo) books(list).getItem(i)).title).append(';');
        }
        return s.toString();
    }

    /** The list of the shelf the pager shows. */
    public static ListView shownList(BookShelfFragment shelf) {
        ViewPager pager = shelf.getView().findViewById(R.id.vp_shelf_list);
        // Asks the pager's adapter for the page at the current item, the list the user sees.
        BookShelfListFragment list = (BookShelfListFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return ((PullToRefreshListView) list.getView().findViewById(R.id.ptr_list)).getRefreshableView();
    }

    /** The shelf's own adapter (the pull-to-refresh list wraps it with its header and footer). */
    public static ListAdapter books(ListView list) {
        ListAdapter a = list.getAdapter();
        // Unwrapped, so getCount and getItem count books only, not the pull-to-refresh header and
        // footer rows.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    public static String firstTitle(ListView list) {
        return ((BookInfo) books(list).getItem(0)).title;
    }

    /** A finger put down on the seek bar where it is drawn, at the point of this progress on its track, and moved there; run what it gives to lift it. */
    public static Runnable seek(android.widget.SeekBar bar, int progress) {
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // From the left padding along the track: at x 0, paddings 10 and 10, width 300, min 0, max
        // 100, progress 50 gives x = 10 + 280 × 50 / 100 = 150.
        float x = at[0] + bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (progress - bar.getMin()) / (float) (bar.getMax() - bar.getMin());
        float y = at[1] + bar.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // Sent to the root view, so the touch reaches the bar the way a finger does, through the
        // view hierarchy.
        bar.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        bar.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        ShadowLooper.idleMainLooper();
        // The finger stays down until this runs, so callers can check what the bar does mid-drag.
        return () -> {
            bar.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x, y, 0));
            ShadowLooper.idleMainLooper();
        };
    }

    public static File saveScreen(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // At least 1 by 1, since Bitmap.createBitmap throws on a width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory, so the file lands in the build's target folder.
        File out = new File("target", name);
        out.getParentFile().mkdirs();
        try (FileOutputStream f = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        return out;
    }

}
