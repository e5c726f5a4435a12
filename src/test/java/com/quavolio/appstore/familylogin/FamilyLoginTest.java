/*
 * Robolectric checks of the family-login entry points. A user-changed broadcast sent through the
 * application must reach the receiver, which logs the reason and the parsed user under its tag.
 * Login and logout requests must start an activity for result that is pinned to the store package.
 * When the store's login screen cannot be resolved, a login request opens the store's market
 * details page instead. Each test idles the main looper so queued work runs before it asserts.
 */
package com.quavolio.appstore.familylogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FamilyLoginTest {

	/**
	 * Builds the user-changed broadcast with all the extras the receiver reads; withCookies=false
	 * leaves out only "cookies", so the second half of the first test shows that one absent extra
	 * turns the logged user into null.
	 */
	private static Intent changed(boolean withCookies) {
		Intent i = new Intent(FamilyLogin.ACTION_FAMILY_USER_CHANGED).putExtra("cause", FamilyUserChangedReceiver.REASON_CHANGED)
				.putExtra("id", "member1").putExtra("device_id", "dev-1").putExtra("user_number", "77")
				.putExtra("access_token", "token-1");
		return withCookies ? i.putExtra("cookies", "[\"sid=1\"]") : i;
	}

	/**
	 * Returns the newest message logged under the receiver's tag, or null when none was logged, so
	 * an undelivered broadcast fails the equality check instead of throwing.
	 */
	private static String lastReceiverLog() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(FamilyUserChangedReceiver.TAG);
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	@Test
	public void theStoreAppsUserChangeBroadcastReachesTheReceiver() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(changed(true));
		// Broadcasts are delivered on the main looper, so it must be idled before the log is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("reason=1, FamilyUser(member1,dev-1,...)", lastReceiverLog());

		// one missing value makes no user at all
		app.sendBroadcast(changed(false));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("reason=1, null", lastReceiverLog());
	}

	@Test
	public void loginAndLogoutGoToTheStoreAppOnly() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// Starts the login for result with request code 1000; the started intent is read back from
		// the shadow activity's queue.
		FamilyLogin.requestLogin(activity, 1000, true);
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(activity.getString(R.string.action_login), login.getAction());
		// Pinning the package means only the store package can handle the login action.
		assertEquals("com.quavolio.appstore", login.getPackage());

		FamilyLogin.requestLogout(activity, 1001);
		assertEquals("com.quavolio.appstore", shadowOf(activity).getNextStartedActivityForResult().intent.getPackage());
	}

	@Test
	public void loginWithoutTheStoreAppOpensItsDownloadPage() {
		Application app = RuntimeEnvironment.getApplication();
		// With activity checking on, an intent that no activity resolves cannot be started, so the
		// login action here is unresolvable while the market intent registered below resolves to a
		// fake market activity.
		shadowOf(app).checkActivities(true);
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.quavolio.appstore"));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "com.market";
		store.activityInfo.name = "Market";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		FamilyLogin.requestLogin(activity, 1000, false);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("market://details?id=com.quavolio.appstore", started.getDataString());
		// The login action string must be namespaced under the store package.
		assertTrue(activity.getString(R.string.action_login).startsWith("com.quavolio.appstore."));
	}
}
