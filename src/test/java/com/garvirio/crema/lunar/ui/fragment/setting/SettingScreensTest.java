/*
 * Tests the settings screen of a signed-in reader against a local store server on 127.0.0.1.
 * Before each test, setUp resets three singletons, points the domain at the server's port, adds
 * and signs in a user, and builds SettingActivity. Each test taps views and drains the main
 * looper. When an outcome depends on the server, the test waits with await() and reads the result
 * from alert dialogs, toasts, preferences or fragment arguments. tearDown closes the server and
 * restores the domain. The helpers click, top, text and register look views up on the activity or
 * on the fragment currently in its container.
 */
package com.garvirio.crema.lunar.ui.fragment.setting;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.ui.AppA;
import com.garvirio.crema.lunar.ui.MainActivity;
import com.garvirio.crema.lunar.ui.SettingActivity;
import com.garvirio.crema.lunar.ui.fragment.NoticeContentFragment;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.util.TraceInfoUtil;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.garvirio.crema.standin.StoreServerStandIn;
import com.pelbenex.epub.AppBStart;
import com.quavolio.ebook.fourth.R;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The settings screen of a signed-in reader: coupons (purchase and book club), rotation and auto sync, notices, FAQ, guide, customer info and licences. */
// the JVM's TLS, which trusts the stand-in's certificate while it is open
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    /**
     * Built fresh in each setUp and closed in tearDown; its port becomes the domain the app calls.
     */
    private StoreServerStandIn store;
    private Context context;
    private SettingActivity activity;

    @Before
    public void setUp() throws Exception {
        store = new StoreServerStandIn().withStoreHosts();
        context = RuntimeEnvironment.getApplication();
        TraceInfoUtil.setContext(context);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Requests go to this test's server port until tearDown calls setDomain(false).
        Const.setDomain("127.0.0.1:" + store.port());
        // Each singleton's static _instance is cleared by reflection. The getInstance calls below
        // then build new objects for this test, instead of reusing ones left by an earlier test in
        // the same JVM. This must happen before any of them is first fetched.
        for (Class<?> c : new Class<?>[] { DBHelper.class, CremaAccountManager.class, JHPreferenceManager.class }) {
            Field f = c.getDeclaredField("_instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        StoreServerStandIn.User user = store.addUser("store0", "reader", "secret");
        // The account manager is handed the fresh database helper before the user is set on it.
        CremaAccountManager.getInstance().setDBHelper(DBHelper.getInstance(context));
        CremaAccountManager.getInstance().setUser("store0", "reader", user.userNo);
        // setup() drives create, start and resume; idling runs what those posted before a test
        // begins.
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() throws Exception {
        store.close();
        Const.setDomain(false);
    }

    /**
     * Polls the condition every 20 ms for up to 15 seconds, draining the main looper between
     * checks. On timeout it returns silently, so the caller's assert reports the failure. The
     * final idle applies anything posted by the change that made the condition true.
     */
    private static void await(java.util.function.BooleanSupplier c) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!c.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Taps by id on the activity and idles once; the view is returned so callers can inspect it.
     */
    private View click(int id) {
        View v = activity.findViewById(id);
        v.performClick();
        ShadowLooper.idleMainLooper();
        return v;
    }

    /** The message of the newest alert after the given one (loading dialogs left out), or null. */
    private static String alertAfter(AlertDialog before) {
        // Identity with the earlier alert separates a new dialog from one already shown.
        // ProgressDialog extends AlertDialog, so loading dialogs are excluded explicitly;
        // otherwise a spinner would be read as the result.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == before || d == null || d instanceof ProgressDialog ? null : Shadows.shadowOf(d).getMessage().toString();
    }

    /**
     * Notes the current latest alert, types the number, taps Register and waits for a newer
     * non-loading alert. Its message is returned, or null after 15 seconds, which then fails the
     * caller's assertEquals.
     */
    private String register(String number) throws InterruptedException {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) activity.findViewById(R.id.et_coupon_number)).setText(number);
        click(R.id.btn_register_coupon);
        await(() -> alertAfter(before) != null);
        return alertAfter(before);
    }

    @Test
    public void aCouponIsRegisteredOnceAndAnEmptyNumberIsRefused() throws Exception {
        store.coupons.put("C-100-200", 0);
        // The first tap brings up the coupon input that register() fills through the activity's
        // views.
        click(R.id.btn_register_coupon);
        // An empty number is refused without a request; the next line proves no registration call
        // reached the server.
        assertEquals(context.getString(R.string.Cupon_number_null), register(""));
        assertTrue(store.calls().stream().noneMatch(c -> c.endsWith("RequestCremaCouponRegist")));
        // The same number twice: first success, then the 201 message; a number the server lacks
        // gets the 901 message.
        assertEquals(context.getString(R.string.cupon_register_success), register("C-100-200"));
        assertEquals(context.getString(R.string.return_message_201), register("C-100-200"));
        assertEquals(context.getString(R.string.return_message_901), register("C-999"));

        // a book club coupon, Register tapped where drawn: registered once, then refused as used; an unknown number refused
        store.coupons.put("BC-300", 30);
        // Back returns to the settings list, where the book club button is.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // The book club screen sits in the fragment container, so its fields are found through
        // top().
        AppBStart.tap(activity.findViewById(R.id.btn_register_book_club_coupon));
        String fail = context.getString(R.string.book_club_coupon_register_request_coupon_insert_fail);
        // Each pair is a number and its expected toast. The refusals are the fail prefix followed
        // by the server's reason.
        for (String[] a : new String[][] { { "BC-300", context.getString(R.string.book_club_coupon_register_request_coupon_insert_success) },
                { "BC-300", fail + "This coupon has already been used." }, { "BC-999", fail + "There is no coupon with this number." } }) {
            ((EditText) top().findViewById(R.id.et_coupon_number)).setText(a[0]);
            AppBStart.tap(top().findViewById(R.id.btn_register_coupon));
            // showedToast matches any toast shown so far, not only the latest; the assert message
            // names the expected text.
            await(() -> ShadowToast.showedToast(a[1]));
            assertTrue(a[1], ShadowToast.showedToast(a[1]));
        }
    }

    @Test
    public void rotationLockAndAutoSyncAreKept() {
        // Auto sync's starting state is read first, because the test does not fix it; a toggle
        // must invert both the preference and the selection.
        JHPreferenceManager pref = JHPreferenceManager.getInstance(activity, "pref");
        boolean autoSync = activity.findViewById(R.id.check_sync_auto).isSelected();
        // The first tap stores Y, selects the box and requests a fixed orientation; the second
        // stores N and returns to unspecified.
        click(R.id.view_rotate_lock_check);
        assertEquals("Y", pref.getString("key_rotate_yn"));
        assertTrue(activity.findViewById(R.id.view_rotate_lock_checkbtn).isSelected());
        assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        click(R.id.view_rotate_lock_check);
        assertEquals("N", pref.getString("key_rotate_yn"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        click(R.id.ll_sync_auto);
        assertEquals(!autoSync, pref.getBoolean("KEY_SYNC_AUTO"));
        assertEquals(!autoSync, activity.findViewById(R.id.check_sync_auto).isSelected());
    }

    /** Taps the view where drawn, the settings' list scrolled first so it is on screen. */
    private static void tapShown(View v) {
        // With immediate set to true, requestRectangleOnScreen scrolls the settings list so the
        // view lies inside the window, and idling lets layout settle. Only then does a tap at the
        // drawn position land on it.
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        ShadowLooper.idleMainLooper();
        AppBStart.tap(v);
    }

    /**
     * Native graphics give views real drawn positions for the taps and a rendered image for
     * saveScreen.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theRotationLockShowsAsKeptWhenSettingsOpenAgain() throws Exception {
        JHPreferenceManager pref = JHPreferenceManager.getInstance(activity, "pref");
        tapShown(activity.findViewById(R.id.view_rotate_lock_check));
        assertEquals("Y", pref.getString("key_rotate_yn"));
        // Closing finishes the activity while the Y stays stored for the next start.
        tapShown(activity.findViewById(R.id.button_close));
        assertTrue(activity.isFinishing());

        // a new start with the lock kept: the shelf asks for the orientation it is in
        store.latestVersion = "4.0.0";
        AppA.device();
        MainActivity main = AppA.startToBookshelf(store);
        // With the lock kept, the shelf requests portrait, the orientation it is in under this
        // configuration.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());

        // opened again from the shelf: the box shows the lock, and a tap unlocks; closed, the shelf asks for none
        SettingActivity again = AppA.openSettings(main);
        View box = again.findViewById(R.id.view_rotate_lock_checkbtn);
        // The box is scrolled into view before saving the screen, so the image shows it.
        box.requestRectangleOnScreen(new android.graphics.Rect(0, 0, box.getWidth(), box.getHeight()), true);
        ShadowLooper.idleMainLooper();
        AppA.saveScreen(again, "appA-settings-rotation-lock-kept.png");
        assertTrue(box.isSelected());
        tapShown(again.findViewById(R.id.view_rotate_lock_check));
        assertEquals("N", pref.getString("key_rotate_yn"));
        assertFalse(box.isSelected());
        // After unlocking and closing, the shelf requests no orientation.
        closeTo(again, main);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.getRequestedOrientation());

        // ticked again and closed: the shelf asks for its orientation
        SettingActivity third = AppA.openSettings(main);
        tapShown(third.findViewById(R.id.view_rotate_lock_check));
        closeTo(third, main);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    }

    /** Settings closed by its button where drawn, and the shelf shown again. */
    private static void closeTo(SettingActivity settings, MainActivity main) {
        tapShown(settings.findViewById(R.id.button_close));
        assertTrue(settings.isFinishing());
        AppA.showAgain(main);
    }

    @Test
    public void theNoticeListOpensANotice() throws Exception {
        // Two entries are added but the notice list is expected to hold only the first; the FAQ
        // test finds the second in its own list.
        store.addNotice("1", "Store hours", "<p>The store rests on Sunday.</p>");
        store.addNotice("2", "How do I read offline?", "<p>Download first.</p>");
        click(R.id.ll_notice);
        ListView list = (ListView) activity.findViewById(R.id.lv_notice);
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Store hours", ((TextView) row.findViewById(R.id.tv_notice_title)).getText().toString());
        // The tap replaces the container with NoticeContentFragment, whose argument carries the
        // notice's HTML unchanged.
        row.performClick();
        ShadowLooper.idleMainLooper();
        NoticeContentFragment content = (NoticeContentFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals("<p>The store rests on Sunday.</p>", content.getArguments().getString(NoticeContentFragment.KEY_WEBVIEW_CONTENT));
    }
    /** The fragment on top of the settings' container. */
    private View top() {
        // Throws NullPointerException if the container holds no fragment.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void theFaqGuideCustomerInfoAndLicencesOpen() throws Exception {
        store.addNotice("1", "Store hours", "<p>The store rests on Sunday.</p>");
        store.addNotice("2", "How do I read offline?", "<p>Download first.</p>");
        click(R.id.ll_faq);
        ListView faq = (ListView) top().findViewById(R.id.lv_notice);
        await(() -> faq.getAdapter().getCount() == 1);
        assertEquals(context.getString(R.string.text_button_faq), text(top(), R.id.tv_title_name));
        assertEquals("How do I read offline?", text(faq.getAdapter().getView(0, null, faq), R.id.tv_notice_title));
        // tv_prev returns to the settings list so the next row can be tapped.
        top().findViewById(R.id.tv_prev).performClick();
        ShadowLooper.idleMainLooper();

        // the guide goes page by page; "next" on the last page closes it
        String[] pages = context.getResources().getStringArray(R.array.guide_pages);
        click(R.id.ll_viewer_guide);
        View guide = top();
        assertEquals(pages[0], text(guide, R.id.tv_guide_page));
        guide.findViewById(R.id.tv_guide_next).performClick();
        guide.findViewById(R.id.tv_guide_next).performClick();
        guide.findViewById(R.id.tv_prev).performClick();
        assertEquals(pages[1], text(guide, R.id.tv_guide_page));
        guide.findViewById(R.id.tv_guide_next).performClick();
        assertEquals(pages[2], text(guide, R.id.tv_guide_page));
        guide.findViewById(R.id.tv_guide_next).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SettingFragment);

        // the customer service number is a link that calls it
        click(R.id.ll_customer_info);
        // One URLSpan with the tel: scheme is what makes the number dial when tapped.
        android.text.style.URLSpan[] links = ((TextView) top().findViewById(R.id.tv_cs_phone_number)).getUrls();
        assertEquals(1, links.length);
        assertEquals("tel:15440000", links[0].getURL());
        top().findViewById(R.id.tv_prev).performClick();
        ShadowLooper.idleMainLooper();

        click(R.id.ll_open_source_license);
        // Only checks that one known licence entry appears in the text.
        assertTrue(text(top(), R.id.tv_open_source_license).contains("twitter4j - Apache License 2.0"));
    }
}
