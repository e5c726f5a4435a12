/*
 * Drives the login screen, opened from settings, against a StoreServerStandIn with store hosts,
 * which Const.setDomain points at. The test covers a refused password and a sign-in refused
 * because the device list is full. It then removes one listed device and signs in again, which
 * brings up a marketing-consent question. setUp clears the _instance fields of DBHelper and
 * CremaAccountManager by reflection, so no instance from an earlier test is reused. signIn, answer
 * and await together pick out the alert that answers each attempt.
 */
package com.garvirio.crema.lunar.ui.fragment;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drataro.sdk.PmsTestBase;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.ui.SettingActivity;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.util.TraceInfoUtil;
import com.garvirio.crema.standin.StoreServerStandIn;
import com.quavolio.ebook.fourth.R;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Sign in from the settings' account row, a refused password, a full device list and its removal. The push SDK that a sign-in logs in goes to its stand-ins (PmsTestBase). */
// the JVM's TLS, which trusts the stand-in's certificate while it is open
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends PmsTestBase {
    private StoreServerStandIn store;
    private Context context;
    private SettingActivity activity;

    @Before
    public void setUp() throws Exception {
        store = new StoreServerStandIn().withStoreHosts();
        context = RuntimeEnvironment.getApplication();
        TraceInfoUtil.setContext(context);
        // A fixed device id so the device the app registers is the same on every run.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Const.setDomain("127.0.0.1:" + store.port());
        // Sets each class's static _instance to null so state from earlier tests does not carry
        // over.
        for (Class<?> c : new Class<?>[] { DBHelper.class, CremaAccountManager.class }) {
            Field f = c.getDeclaredField("_instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @After
    public void tearDown() throws Exception {
        store.close();
        Const.setDomain(false);
    }

    /**
     * Checks c and idles the main looper every 20 ms for up to 15 seconds. It returns without
     * failing on timeout, so callers assert afterwards, and it idles once more so callbacks posted
     * just before the condition held still run.
     */
    static void await(java.util.function.BooleanSupplier c) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!c.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Opens settings as directLogin does; without a user the account row opens the login screen. */
    private LoginFragment openLogin() {
        // The extra names the account row, and its click sends settings to the login screen
        // because no user is signed in.
        Intent intent = new Intent(context, SettingActivity.class).putExtra("KEY_ON_CLICK_ID", R.id.button_store_account_manage);
        activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        LoginFragment login = (LoginFragment) activity.getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getSimpleName());
        assertNotNull(login);
        return login;
    }

    private AlertDialog signIn(LoginFragment login, String id, String pw) throws InterruptedException {
        // The latest alert before the click is kept so an older alert is never taken as this
        // attempt's answer.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) login.getView().findViewById(R.id.edit_id)).setText(id);
        ((EditText) login.getView().findViewById(R.id.edit_pw)).setText(pw);
        login.getView().findViewById(R.id.layout_regist).performClick();
        // the loading dialog (a ProgressDialog) shows first; the answer is the alert after it
        await(() -> answer(before) != null || activity.isFinishing());
        return answer(before);
    }

    private static AlertDialog answer(AlertDialog before) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null for the alert seen before the click and for a ProgressDialog, which is
        // itself an AlertDialog and would otherwise pass as the answer.
        return d == before || d instanceof android.app.ProgressDialog ? null : d;
    }

    private static String message(AlertDialog d) {
        return org.robolectric.Shadows.shadowOf(d).getMessage().toString();
    }

    @Test
    public void signInAfterARefusedPasswordAndARemovedDevice() throws Exception {
        StoreServerStandIn.User user = store.addUser("store0", "reader", "secret");
        // Fills the user's list up to MAX_DEVICES. The day part is a fixed "0" followed by i + 1,
        // so it stays two digits only while MAX_DEVICES is at most 9.
        for (int i = 0; i < StoreServerStandIn.MAX_DEVICES; i++) {
            StoreServerStandIn.Device d = new StoreServerStandIn.Device();
            d.deviceId = "old-" + i;
            d.deviceType = "phone";
            d.deviceName = "Phone " + i;
            d.regDate = "2026-01-0" + (i + 1) + " 10:00:00.000";
            user.devices.add(d);
        }
        LoginFragment login = openLogin();

        AlertDialog refused = signIn(login, "reader", "wrong");
        assertEquals(context.getString(R.string.error_User_Authentication_Incorrect_password), message(refused));
        // A refused password stores no user info.
        assertNull(CremaAccountManager.getInstance().getYes24UserInfo());

        // a full device list: the alert leads to the device list, where one old device is removed
        AlertDialog full = signIn(login, "reader", "secret");
        assertEquals(context.getString(R.string.login_failed_device_count), message(full));
        // The positive button leads from the alert to the device list.
        full.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        DeviceManageFragment devices = (DeviceManageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ListView list = (ListView) devices.getView().findViewById(R.id.list_device);
        // All five seeded devices are listed.
        assertEquals(5, list.getAdapter().getCount());
        View cell = list.getAdapter().getView(0, null, list);
        // The first cell is the first seeded device, and its date is shown with dots and without
        // the time.
        assertEquals("2026.01.01", ((TextView) cell.findViewById(R.id.tv_registration_date)).getText().toString());
        cell.findViewById(R.id.button_unregist).performClick();
        // Removal asks for confirmation, and the latest alert is that question.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server's list and the adapter both have to drop to four before the checks.
        await(() -> user.devices.size() == 4 && list.getAdapter().getCount() == 4);
        assertEquals(4, list.getAdapter().getCount());
        // The first seeded device was removed, so old-1 now leads the list.
        assertEquals("old-1", user.devices.get(0).deviceId);

        // Back from the device list to the login screen for the final attempt.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // a new push member is asked for marketing consent; the refusal is sent and the screen closes
        AlertDialog d = signIn(login, "reader", "secret");
        assertEquals(context.getString(R.string.dialog_msg_push_marketing), message(d));
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // app comes from PmsTestBase; the push SDK's stored marketing flag holds the refusal.
        assertEquals("N", com.drataro.sdk.common.util.DataKeyUtil.getDBKey(app, "mkt_flag"));
        assertEquals(user.userNo, CremaAccountManager.getInstance().getYes24UserInfo().userNo);
        // Five devices again: the new device joined the four that were left.
        assertEquals(5, user.devices.size());
    }
}
