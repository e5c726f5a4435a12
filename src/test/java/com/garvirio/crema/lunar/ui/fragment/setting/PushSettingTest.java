/*
 * Tests push messaging on the settings screen under Robolectric, using the server, broker, app,
 * certify and awaitTrue that PmsTestBase provides. One test turns notifications off, then polls
 * until the PMS flag reads N, and checks that a setConfig call reached the server and that the
 * marketing box went disabled with it. The other seeds two messages and starts the app to the
 * shelf, then pushes a third. Robolectric only records started components, so the test walks the
 * started activity and service chain by hand. It then checks the notification, the three list
 * rows, the read call a tap makes and the toast for a message with no link.
 */
package com.garvirio.crema.lunar.ui.fragment.setting;

import static org.junit.Assert.*;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.drataro.sdk.PMS;
import com.drataro.sdk.PmsTestBase;
import com.drataro.sdk.push.mqtt.MQTTService;
import com.drataro.sdk.push.mqtt.MQTTStarter;
import com.garvirio.crema.lunar.ui.AppA;
import com.garvirio.crema.lunar.ui.MainActivity;
import com.garvirio.crema.lunar.ui.SettingActivity;
import com.garvirio.crema.standin.StoreServerStandIn;
import com.quavolio.ebook.fourth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The messages the start fetched and one pushed while the app runs (through MQTTService, with a notification) are listed, read and followed; the push settings turn notifications off at the push server, which takes the marketing row with them. */
@RunWith(RobolectricTestRunner.class)
public class PushSettingTest extends PmsTestBase {

    @Test
    public void notificationsOffReachTheServer() throws Exception {
        // The secure device id is fixed before certify(), so every run reads the same value
        // instead of the shadow's default.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        PMS pms = certify();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Tapping the notification row brings up the push settings; idling the main looper lets
        // that run before the checkboxes are looked up.
        activity.findViewById(R.id.ll_noti).performClick();
        ShadowLooper.idleMainLooper();
        CheckBox noti = (CheckBox) activity.findViewById(R.id.cb_push_noti);
        CheckBox marketing = (CheckBox) activity.findViewById(R.id.cb_push_marketing);
        // The starting state is asserted so that the later asserts prove the click changed it.
        assertTrue(noti.isChecked());
        assertTrue(marketing.isEnabled());

        noti.performClick();
        // The server round trip does not finish within the click, so this polls the flag for up to
        // 15 seconds. It drains the main looper every 20 ms so callbacks posted back can run. On
        // timeout it falls through and the assert below reports the flag's actual value.
        long end = System.currentTimeMillis() + 15000;
        while (!"N".equals(pms.getNotiFlag()) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // A last idle applies UI updates posted after the flag changed, before the checkboxes are
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("N", pms.getNotiFlag());
        // The whole call log is the failure message, so a miss shows what the server did receive.
        assertTrue(server.calls().toString(), server.calls().stream().anyMatch(c -> c.contains("setConfig")));
        assertFalse(noti.isChecked());
        assertFalse(marketing.isEnabled());
    }
    /**
     * Builds a fresh row view for each adapter position and returns the first whose title equals
     * the given text, or null. A caller's findViewById then throws on null. Rows are rebuilt on
     * every call, so repeated calls see adapter data that changed in between.
     */
    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.tv_msg_title)).getText().toString().equals(title)) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void messagesTheStartFetchedAndOnePushedWhileItRunsAreListedReadAndFollowed() throws Exception {
        // Two messages exist before the start: one with a link and one with an empty link, which
        // later exercises the toast.
        server.addMessage(null, "10", "notice", "Sale", "Half price", "http://m.ebookstore.example/sale");
        server.addMessage(null, "10", "notice", "Hello", "Welcome to the store", "");
        StoreServerStandIn store = AppA.open();
        try {
            MainActivity main = AppA.startToBookshelf(store);
            // Waits for the start's newMsg request, so both seeded messages are fetched before the
            // push.
            AppA.idleUntil(() -> server.calls().stream().anyMatch(c -> c.contains("newMsg")));

            // pushed now: the device certificate's MQTT.START has RestartReceiver open MQTTStarter, which starts MQTTService
            server.push(broker, server.addMessage(null, "10", "notice", "Live", "Just pushed", ""), false);
            // Pops recorded activity starts, skipping screens the start opened and intents without
            // a component, until the MQTTStarter one; if it never came, started ends null and the
            // assert fails.
            Intent started;
            while ((started = Shadows.shadowOf(main).getNextStartedActivity()) != null
                    && (started.getComponent() == null || !MQTTStarter.class.getName().equals(started.getComponent().getClassName()))) {
                // screens the start opened before
            }
            assertNotNull(started);
            // Building the activity from the recorded intent is what actually runs the starter.
            Robolectric.buildActivity(MQTTStarter.class, started).setup();
            // Same walk over recorded service starts; here getComponent() is read without a null
            // check.
            while ((started = Shadows.shadowOf(app).getNextStartedService()) != null && !MQTTService.class.getName().equals(started.getComponent().getClassName())) {
                // the token registration's service
            }
            // The service lifecycle is driven by hand: create, then one start command with flags 0
            // and start id 1.
            Robolectric.buildService(MQTTService.class, started).create().startCommand(0, 1);
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            awaitTrue(() -> Shadows.shadowOf(nm).getAllNotifications().size() == 1);
            assertEquals("Just pushed", Shadows.shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
            assertEquals(R.drawable.icon_notification, Shadows.shadowOf(nm).getAllNotifications().get(0).getSmallIcon().getResId());

            SettingActivity settings = AppA.openSettings(main);
            settings.findViewById(R.id.btn_message_list).performClick();
            ShadowLooper.idleMainLooper();
            ListView list = (ListView) settings.findViewById(R.id.lv_msg_list);
            // Three rows means the two fetched messages plus the pushed one; the list fills
            // asynchronously, so the test waits for that count.
            AppA.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
            assertEquals(3, list.getAdapter().getCount());
            assertEquals("Just pushed", ((TextView) row(list, "Live").findViewById(R.id.tv_msg_content)).getText().toString());
            View sale = row(list, "Sale");
            assertEquals("Half price", ((TextView) sale.findViewById(R.id.tv_msg_content)).getText().toString());
            // A visible iv_new marks the row unread.
            assertEquals(View.VISIBLE, sale.findViewById(R.id.iv_new).getVisibility());

            // a tap reads the message at the server and follows its link
            sale.findViewById(R.id.ll_msg_main).performClick();
            // The link's ACTION_VIEW start is recorded during the click itself. The read call and
            // the new-mark change arrive later, so rows are rebuilt until the mark is gone.
            Intent link = Shadows.shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals("http://m.ebookstore.example/sale", link.getDataString());
            AppA.idleUntil(() -> row(list, "Sale").findViewById(R.id.iv_new).getVisibility() == View.GONE);
            assertEquals(View.GONE, row(list, "Sale").findViewById(R.id.iv_new).getVisibility());
            assertTrue(server.calls().stream().anyMatch(c -> c.contains("readMsg")));

            // a message without a link says so
            row(list, "Hello").findViewById(R.id.ll_msg_main).performClick();
            // An empty link gives the push_applink_empty toast instead of starting an activity.
            assertEquals(settings.getString(R.string.push_applink_empty), ShadowToast.getTextOfLatestToast());
        } finally {
            // The store is closed even when an assert above fails.
            AppA.close(store);
        }
    }
}
