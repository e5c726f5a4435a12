/*
 * Checks that the device id is a name-based UUID of the ANDROID_ID that is saved once and then
 * reused, and that two reader model names force the device type over whatever was set before.
 */
package com.garvirio.crema.module.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import com.garvirio.crema.module.util.preference.JHPreferenceManager;

import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** The device id and type sent with every request (ReqBaseObject.Device). */
@RunWith(RobolectricTestRunner.class)
public class DeviceUUIDTest {

    @After
    public void tearDown() {
        // The device type is static, process-wide state, so without this reset the "Tablet" set in
        // one test would carry into the next.
        DeviceTypeUtil.setDeviceType(DeviceTypeUtil.DEFAULT);
    }

    @Test
    public void deviceIdComesFromAndroidIdAndIsKept() {
        Context context = RuntimeEnvironment.getApplication();
        // Empties the saved id so that generateUUID has to derive a new one instead of reusing a
        // value from an earlier run.
        JHPreferenceManager.getInstance(context, "pref").setString("device_uuid", "");
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
        DeviceUUID.generateUUID(context);
        // The expected id is a version-3 UUID built from the ANDROID_ID bytes, so the same input
        // always gives the same id.
        String id = UUID.nameUUIDFromBytes("abc123".getBytes()).toString();
        assertEquals(id, DeviceUUID.getDeviceId());

        // a changed ANDROID_ID does not change the saved id
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "other");
        DeviceUUID.generateUUID(context);
        assertEquals(id, DeviceUUID.getDeviceId());
    }

    @Test
    public void readerModelsOverrideTheSetType() {
        // For an ordinary model such as "Pixel", the type that was set is returned unchanged; the
        // two reader models below map to their own constants whatever was set.
        DeviceTypeUtil.setDeviceType("Tablet");
        ShadowBuild.setModel("Pixel");
        assertEquals("Tablet", DeviceTypeUtil.getDeviceType());
        ShadowBuild.setModel("CREMA-0610L");
        assertEquals(DeviceTypeUtil.CREMA_SHINE, DeviceTypeUtil.getDeviceType());
        ShadowBuild.setModel("CREMA-0630L");
        assertEquals(DeviceTypeUtil.CREMA_CARTA, DeviceTypeUtil.getDeviceType());
    }
}
