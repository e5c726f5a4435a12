package com.garvirio.crema.lunar.ui.fragment.setting;

import static org.junit.Assert.*;

import android.provider.Settings;
import android.widget.CheckBox;

import com.drataro.sdk.PMS;
import com.drataro.sdk.PmsTestBase;
import com.garvirio.crema.lunar.ui.SettingActivity;
import com.quavolio.ebook.fourth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A21: the push settings turn notifications off at the push server, which takes the marketing row with them. */
@RunWith(RobolectricTestRunner.class)
public class PushSettingTest extends PmsTestBase {

    @Test
    public void notificationsOffReachTheServer() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        PMS pms = certify();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.ll_noti).performClick();
        ShadowLooper.idleMainLooper();
        CheckBox noti = (CheckBox) activity.findViewById(R.id.cb_push_noti);
        CheckBox marketing = (CheckBox) activity.findViewById(R.id.cb_push_marketing);
        assertTrue(noti.isChecked());
        assertTrue(marketing.isEnabled());

        noti.performClick();
        long end = System.currentTimeMillis() + 15000;
        while (!"N".equals(pms.getNotiFlag()) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertEquals("N", pms.getNotiFlag());
        assertTrue(server.calls().toString(), server.calls().stream().anyMatch(c -> c.contains("setConfig")));
        assertFalse(noti.isChecked());
        assertFalse(marketing.isEnabled());
    }
}
