/*
 * Drives SettingActivity under Robolectric through a note-service sign-in that cannot succeed. The
 * test fixes the device id, then opens StoreServerStandIn with its store hosts inside
 * try-with-resources, so the service closes even when an assertion fails. It taps the settings row
 * to add EvernoteFragment, then taps that fragment's sign-in button to add the SDK's
 * EvernoteLoginFragment. Next it polls until the retry toast appears. Finally it checks that
 * "/edam/user" was requested, that the session is not logged in, that the login fragment is gone
 * and that the sign-in button stays visible.
 */
package com.garvirio.crema.lunar.sns;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;

import com.evernote.client.android.EvernoteSession;
import com.evernote.client.android.login.EvernoteLoginFragment;
import com.garvirio.crema.lunar.ui.SettingActivity;
import com.garvirio.crema.standin.StoreServerStandIn;
import com.quavolio.ebook.fourth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The settings' note-service row signs in through the note SDK, whose service (a stand-in) is not available; the screen says to try again. */
// the JVM's TLS, which trusts the stand-in's certificate while it is open
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class EvernoteFragmentTest {

    @Test
    public void aSignInTheServiceCannotAnswerSaysToTryAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID is stored before any activity is built, so anything read from it
        // during setup is the same on every run.
        android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        try (StoreServerStandIn service = new StoreServerStandIn().withStoreHosts()) {
            SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
            activity.findViewById(R.id.button_evernote_authentication).performClick();
            // Runs the queued fragment transaction, so the lookup by tag on the next line can find
            // the fragment.
            ShadowLooper.idleMainLooper();
            assertTrue(activity.getSupportFragmentManager().findFragmentByTag(EvernoteFragment.EVERNOTE_FRAGMENT_TAG) instanceof EvernoteFragment);
            View auth = activity.findViewById(R.id.button_evernote_auth);
            assertEquals(View.VISIBLE, auth.getVisibility());

            auth.performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(activity.getSupportFragmentManager().findFragmentByTag(EvernoteLoginFragment.TAG) instanceof EvernoteLoginFragment);
            String retry = context.getString(R.string.retry_authentication);
            // The answer arrives asynchronously, so the loop has a 15 s deadline. On each pass it
            // drains the main looper, where the toast is posted, and sleeps 20 ms. If time runs
            // out, the assertion below fails and shows the last toast seen.
            long end = System.currentTimeMillis() + 15000;
            while (!retry.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertEquals(retry, ShadowToast.getTextOfLatestToast());
            assertTrue(service.calls().contains("/edam/user"));
            assertFalse(EvernoteSession.getInstance().isLoggedIn());
            assertEquals(View.VISIBLE, auth.getVisibility());
            // Once the sign-in has failed, the SDK's login fragment must have been removed, not
            // just hidden.
            assertNull(activity.getSupportFragmentManager().findFragmentByTag(EvernoteLoginFragment.TAG));
        }
    }
}
