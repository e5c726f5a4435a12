/*
 * Tests TwitterFragment's sign-in and sign-out inside SettingActivity against TwitterStandIn.
 * setUp clears JHPreferenceManager's static instance, builds the activity and opens the Twitter
 * row, so every test starts with empty "pref" values. A test registers the app key with addApp,
 * taps sign-in, and uses signInPage to wait for the TwitterLogin start. It then plays the page's
 * callback or a forged verifier back as the activity result and polls the preferences until the
 * background exchange writes them. Without addApp, no sign-in page opens.
 */
package com.garvirio.crema.lunar.sns;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garvirio.crema.lunar.ui.AppA;
import com.garvirio.crema.lunar.ui.SettingActivity;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.garvirio.crema.standin.TwitterStandIn;
import com.quavolio.ebook.fourth.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The settings' Twitter row signs in through Twitter's sign-in page (the stand-in's) and out; an app Twitter does not know gets no sign-in page. */
@RunWith(RobolectricTestRunner.class)
public class TwitterFragmentTest {
    private TwitterStandIn twitter;
    private Context context;
    private SettingActivity activity;

    @Before
    public void setUp() throws Exception {
        twitter = TwitterStandIn.shared();
        // the preferences of this test's application, not an earlier one's
        java.lang.reflect.Field prefs = JHPreferenceManager.class.getDeclaredField("_instance");
        prefs.setAccessible(true);
        // Setting the static _instance to null makes the next getInstance build a new object from
        // this test's context, instead of returning the one held from an earlier test.
        prefs.set(null, null);
        context = RuntimeEnvironment.getApplication();
        android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.button_twitter_authentication).performClick();
        ShadowLooper.idleMainLooper();
        // After the tap, fragment_container must hold TwitterFragment; the tests below rely on its
        // buttons being in the activity's view tree.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof TwitterFragment);
    }

    /**
     * The tests compare these values with "" and call isEmpty on them, so a key that was never
     * written must read as an empty string here.
     */
    private String pref(String key) {
        return JHPreferenceManager.getInstance(context, "pref").getString(key);
    }

    /** Waits (the request token is fetched off the main thread) for the sign-in page the app opens, or null. */
    private ShadowActivity.IntentForResult signInPage() throws InterruptedException {
        // Polls every 20 ms for up to 5 s, idling the main looper each time so the token fetch can
        // post the start. It returns null if nothing started, which the last test relies on when
        // no app is registered.
        AtomicReference<ShadowActivity.IntentForResult> page = new AtomicReference<>();
        long end = System.currentTimeMillis() + 5000;
        while (page.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            page.set(Shadows.shadowOf(activity).getNextStartedActivityForResult());
            Thread.sleep(20);
        }
        return page.get();
    }

    @Test
    public void signsInThroughTheSignInPageAndOut() throws Exception {
        // Registering the app key with a callback lets the service issue a request token; the last
        // test leaves this out and gets no page.
        twitter.addApp(context.getString(R.string.twitter_key), "http://www.ebookstore.example/");
        activity.findViewById(R.id.button_twitter_auth).performClick();
        ShadowActivity.IntentForResult page = signInPage();
        assertEquals(TwitterLogin.class.getName(), page.intent.getComponent().getClassName());

        // the web view loads the page: the account signs in and the page goes on to the app's callback
        HttpURLConnection load = (HttpURLConnection) new URL(page.intent.getStringExtra("auth_url")).openConnection();
        // Redirects are not followed, so the Location header gives the callback URL the page would
        // have gone on to after sign-in.
        load.setInstanceFollowRedirects(false);
        String callback = load.getHeaderField("Location");
        TwitterLogin login = Robolectric.buildActivity(TwitterLogin.class, page.intent).setup().get();
        WebView web = login.findViewById(R.id.webView1);
        // Reporting the callback URL as a page start is what makes TwitterLogin finish, as the
        // next assertion checks.
        Shadows.shadowOf(web).getWebViewClient().onPageStarted(web, callback, null);
        assertTrue(login.isFinishing());
        // the page's first finish() hands RESULT_OK and the verifier to the system; the result set
        // after it cannot change what a finishing activity returns
        assertEquals(callback.replaceAll(".*oauth_verifier=", ""), login.getIntent().getStringExtra("oauth_verifier"));
        // The login activity's intent is passed as the result data because it now carries the
        // oauth_verifier extra.
        Shadows.shadowOf(activity).receiveResult(page.intent, android.app.Activity.RESULT_OK, login.getIntent());

        // The token exchange writes key_twitter_id off the main thread, so this loop polls it for
        // up to 5 s before the looper is idled.
        long end = System.currentTimeMillis() + 5000;
        while (pref("key_twitter_id").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertEquals("reader", pref("key_twitter_id"));
        // accessTokens maps each issued token to its account, so this proves the saved token is
        // one the service issued for "reader".
        assertEquals("reader", twitter.accessTokens().get(pref("twitter_access_token")));
        assertEquals("Y", pref("key_twitter_login"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_twitter_unauth).getVisibility());
        // the account's name shows on the screen that signed in
        TextView name = activity.findViewById(R.id.twitter_id);
        // The name is set after the sign-in finishes, so the test idles until the text matches.
        AppA.idleUntil(() -> "reader".equals(name.getText().toString()));
        assertEquals("reader", name.getText().toString());

        // signing out forgets the account and opens Twitter's sign-out page
        activity.findViewById(R.id.button_twitter_unauth).performClick();
        // These values are checked right after the click with no idling, so sign-out must clear
        // them and swap the buttons within the click itself.
        assertEquals("", pref("twitter_access_token"));
        assertEquals("N", pref("key_twitter_login"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_twitter_auth).getVisibility());
        Intent out = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("http://twitter.com/logout", out.getStringExtra("auth_url"));
    }

    @Test
    public void aRefusedSignInLeavesTheAccountSignedOut() throws Exception {
        twitter.addApp(context.getString(R.string.twitter_key), "http://www.ebookstore.example/");
        com.pelbenex.epub.AppBStart.tap(activity.findViewById(R.id.button_twitter_auth));
        ShadowActivity.IntentForResult page = signInPage();
        // the page comes back with a verifier that Twitter did not give, so the exchange is refused
        Shadows.shadowOf(activity).receiveResult(page.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("oauth_verifier", "wrong"));
        long end = System.currentTimeMillis() + 5000;
        while (!"N".equals(pref("key_twitter_login")) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Idles with the clock moved on by a second, so posts delayed after the refused exchange
        // also run before the screen is checked.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("N", pref("key_twitter_login"));
        assertEquals("", pref("twitter_access_token"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_twitter_auth).getVisibility());
    }

    @Test
    public void anAppTwitterDoesNotKnowGetsNoSignInPage() throws Exception {
        activity.findViewById(R.id.button_twitter_auth).performClick();
        // No addApp was called, so the 5 s wait ends with no page and nothing is saved.
        assertNull(signInPage());
        assertEquals("", pref("twitter_access_token"));
    }
}
