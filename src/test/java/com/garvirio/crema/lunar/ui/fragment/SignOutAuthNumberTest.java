/*
 * Drives SettingActivity's account features against a StoreServerStandIn. setUp registers a reader
 * whose device list already holds this device, stores the user, starts the shelf, taps settings
 * and builds SettingActivity from the intent the shelf started. The auth-number tests open
 * AuthNumberFragment, request a number and read the next non-progress dialog through answerAfter.
 * The device tests add a tablet, open DeviceManageFragment, and rename or remove devices through
 * their row controls. CremaAccountManager's user info shows whether the app is still signed in.
 */
package com.garvirio.crema.lunar.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.ui.AppA;
import com.garvirio.crema.lunar.ui.MainActivity;
import com.garvirio.crema.lunar.ui.SettingActivity;
import com.garvirio.crema.lunar.ui.fragment.setting.AuthNumberFragment;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.util.DeviceUUID;
import com.garvirio.crema.standin.StoreServerStandIn;
import com.pelbenex.epub.AppBStart;
import com.quavolio.ebook.fourth.R;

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

/** The one-time number that signs in another device, renaming a device, and signing out by removing this device, from the shelf's settings. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class SignOutAuthNumberTest {
    private StoreServerStandIn store;
    private StoreServerStandIn.User user;
    private SettingActivity settings;

    @Before
    public void setUp() throws Exception {
        store = AppA.open();
        user = store.addUser("store0", "reader", "pw");
        // this device signed in earlier: the store lists it and the app keeps the user
        user.devices.add(device(java.util.UUID.nameUUIDFromBytes("9774d56d682e549c".getBytes()).toString()));
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).insertUserInfo(new UserInfo("reader", user.userNo, "store0"));
        MainActivity main = AppA.startToBookshelf(store);
        AppA.shelf(main).getView().findViewById(R.id.iv_bottom_menu_setting).performClick();
        // Robolectric records a started activity but does not launch it, so the intent is taken
        // from the shadow and the activity is built and set up by hand.
        Intent toSettings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), toSettings.getComponent().getClassName());
        settings = Robolectric.buildActivity(SettingActivity.class, toSettings).setup().get();
        // Idling lets the settings screen finish the work it posted at start-up before a test taps
        // anything.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() throws Exception {
        AppA.close(store);
    }

    private static StoreServerStandIn.Device device(String id) {
        StoreServerStandIn.Device d = new StoreServerStandIn.Device();
        d.deviceId = id;
        d.deviceType = "phone";
        // The name is "Phone " plus the id, so the device "tablet" is listed as "Phone tablet".
        d.deviceName = "Phone " + id;
        d.regDate = "2026-01-01 10:00:00.000";
        return d;
    }

    private AuthNumberFragment openAuthNumber() {
        settings.findViewById(R.id.button_auth_number_login).performClick();
        ShadowLooper.idleMainLooper();
        // Idling the looper first lets the click's fragment transaction commit, so the fragment
        // can be found by its class's simple name.
        AuthNumberFragment f = (AuthNumberFragment) settings.getSupportFragmentManager().findFragmentByTag(AuthNumberFragment.class.getSimpleName());
        assertNotNull(f);
        return f;
    }

    private String answerAfter(AlertDialog before) throws InterruptedException {
        // The wait ends on a dialog newer than before that is not a ProgressDialog, so the spinner
        // shown during the request is skipped. This returns null only if the latest dialog is
        // still before.
        AppA.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == before ? null : shadowOf(d).getMessage().toString();
    }

    @Test
    public void theNumberSignsInAnotherDeviceOnce() throws Exception {
        AuthNumberFragment f = openAuthNumber();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        f.getView().findViewById(R.id.btn_create_auth_number).performClick();
        TextView number = f.getView().findViewById(R.id.tv_auth_number);
        // The number is ready once the view shows exactly six digits.
        AppA.idleUntil(() -> number.getText().toString().matches("\\d{6}"));
        // parseInt drops leading zeros, so "004321" becomes 4321, and that int form is what
        // useAuthNumber is given.
        int authNo = Integer.parseInt(number.getText().toString());

        // the other device types it in while this one waits; a second use is refused
        assertEquals(user, store.useAuthNumber(authNo));
        // The first use returns this reader; a second use of the same number returns null.
        assertNull(store.useAuthNumber(authNo));
        // This device's dialog reports the number as used, and the create button is shown again
        // for another number.
        assertEquals(settings.getString(R.string.auth_number_dialog_message_valid), answerAfter(before));
        assertEquals(android.view.View.VISIBLE, f.getView().findViewById(R.id.btn_create_auth_number).getVisibility());
    }

    @Test
    public void aFullDeviceListOrARemovedDeviceGetsNoNumber() throws Exception {
        // The loop adds MAX_DEVICES − 1 other devices, so with this device the list holds exactly
        // MAX_DEVICES. If MAX_DEVICES were 3, it would add other-1 and other-2.
        for (int i = 1; i < StoreServerStandIn.MAX_DEVICES; i++) {
            user.devices.add(device("other-" + i));
        }
        AuthNumberFragment f = openAuthNumber();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        f.getView().findViewById(R.id.btn_create_auth_number).performClick();
        assertEquals(settings.getString(R.string.msg_auth_number_create_device_exceed), answerAfter(before));

        // another device removed this one: the app forgets the user
        user.devices.remove(0);
        // before is reset so that answerAfter waits for the dialog from the second request, not
        // the first.
        before = ShadowAlertDialog.getLatestAlertDialog();
        f.getView().findViewById(R.id.btn_create_auth_number).performClick();
        assertEquals(settings.getString(R.string.error_Device_Authentication_No_Data), answerAfter(before));
        assertNull(CremaAccountManager.getInstance().getYes24UserInfo());
        // Neither request was issued a number.
        assertTrue(store.authNumbers.isEmpty());
    }

    /** A tablet signed in beside this phone; the settings' account row opens the device list. */
    private DeviceManageFragment openDevices() throws InterruptedException {
        // The tablet goes in after this device, so it is second in the store's list.
        user.devices.add(device("tablet"));
        settings.findViewById(R.id.button_store_account_manage).performClick();
        // The wait ends once the container holds the device list and not whatever was there
        // before.
        AppA.idleUntil(() -> settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DeviceManageFragment);
        return (DeviceManageFragment) settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void removingThisDeviceSignsOut() throws Exception {
        DeviceManageFragment devices = openDevices();
        ListView list = devices.getView().findViewById(R.id.list_device);
        // The list shows both devices: this one and the tablet.
        assertEquals(2, list.getAdapter().getCount());
        // the tablet renamed (Rename tapped where its row draws it): the list shows the new name
        java.util.function.Supplier<String> tablet = () -> ((TextView) list.getChildAt(1).findViewById(R.id.text_device_name)).getText().toString();
        assertEquals("Phone tablet", tablet.get());
        AppBStart.tap(list.getChildAt(1).findViewById(R.id.button_edit));
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) rename.findViewById(R.id.edit)).setText("Kitchen tablet");
        AppBStart.tap(rename.getButton(DialogInterface.BUTTON_POSITIVE));
        AppA.idleUntil(() -> "Kitchen tablet".equals(tablet.get()));
        assertEquals("Kitchen tablet", tablet.get());
        // The row for this device is the one named "Phone " plus DeviceUUID's id. If row 0 does
        // not match, row 1 is used.
        android.view.View mine = list.getAdapter().getView(0, null, list);
        if (!("Phone " + DeviceUUID.getDeviceId()).equals(((TextView) mine.findViewById(R.id.text_device_name)).getText().toString())) {
            mine = list.getAdapter().getView(1, null, list);
        }
        mine.findViewById(R.id.button_unregist).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Removing the device in use first asks for confirmation with the "device in use" notice.
        assertEquals(settings.getString(R.string.noti_using_device), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AppA.idleUntil(() -> CremaAccountManager.getInstance().getYes24UserInfo() == null);
        assertNull(CremaAccountManager.getInstance().getYes24UserInfo());
        // The store keeps only the tablet, and the app has dropped the user.
        assertEquals(1, user.devices.size());
        assertEquals("tablet", user.devices.get(0).deviceId);
    }

    @Test
    public void aRenameAfterACancelledRemovalOfThisDeviceKeepsTheUser() throws Exception {
        DeviceManageFragment devices = openDevices();
        ListView list = devices.getView().findViewById(R.id.list_device);
        // The row index follows the store's device order: 1 if the tablet is listed first,
        // otherwise 0.
        int mine = "tablet".equals(user.devices.get(0).deviceId) ? 1 : 0;
        AppBStart.tap(list.getChildAt(mine).findViewById(R.id.button_unregist));
        // The removal is cancelled with the negative button, so nothing is removed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppBStart.tap(list.getChildAt(1 - mine).findViewById(R.id.button_edit));
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) rename.findViewById(R.id.edit)).setText("Kitchen tablet");
        AppBStart.tap(rename.getButton(DialogInterface.BUTTON_POSITIVE));
        // 1 - mine picks the tablet's row, whichever index this device has.
        AppA.idleUntil(() -> "Kitchen tablet".equals(((TextView) list.getChildAt(1 - mine).findViewById(R.id.text_device_name)).getText().toString()));
        assertEquals("Kitchen tablet", ((TextView) list.getChildAt(1 - mine).findViewById(R.id.text_device_name)).getText().toString());
        assertEquals(user.userNo, CremaAccountManager.getInstance().getYes24UserInfo().userNo);
        // The reader is still signed in, and the same DeviceManageFragment instance is still
        // shown.
        org.junit.Assert.assertSame(devices, settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }
}
