/*
 * Drives SettingActivity through a Facebook sign-in that gets no answer, without any network.
 * Tapping the Facebook row puts FacebookFragment in fragment_container, showing sign-in and hiding
 * sign-out. Tapping sign-in asks for FacebookActivity for a result. Robolectric only records that
 * request, so the test feeds back RESULT_OK with null data. It then checks the failure toast and
 * that the sign-in button is still visible.
 */
package com.garvirio.crema.lunar.sns;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.facebook.FacebookActivity;
import com.garvirio.crema.lunar.ui.SettingActivity;
import com.quavolio.ebook.fourth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The settings' Facebook row signs in through the Facebook SDK; a failed sign-in shows the screen's message. */
@RunWith(RobolectricTestRunner.class)
public class FacebookFragmentTest {

    @Test
    public void aFailedSignInShowsTheMessageAndKeepsTheSignInButton() {
        Context context = RuntimeEnvironment.getApplication();
        android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.button_facebook_authentication).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FacebookFragment);
        View auth = activity.findViewById(R.id.button_facebook_auth);
        assertEquals(View.VISIBLE, auth.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.button_facebook_unauth).getVisibility());

        auth.performClick();
        // ShadowActivity records each activity start instead of launching it.
        // getNextStartedActivityForResult pops the start this click made, so it must be read
        // before anything else starts an activity.
        ShadowActivity shadow = Shadows.shadowOf(activity);
        Intent login = shadow.getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());

        // the SDK's sign-in screen comes back without an answer
        shadow.receiveResult(login, Activity.RESULT_OK, null);
        // Runs whatever the result handling posted to the main looper, such as the toast checked
        // next.
        ShadowLooper.idleMainLooper();
        assertEquals(context.getString(R.string.facebook_login_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, auth.getVisibility());
    }
}
