package com.drataro.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.common.util.DataKeyUtil;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.db.PMSDB;
import com.drataro.standin.MqttBrokerStandIn;
import com.drataro.standin.PushServerStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The push SDK pointed (through its own server settings) at the API server and broker stand-ins.
 * The SDK keeps its PMS and PMSDB in statics that outlive a test's application; they are dropped
 * before each test.
 */
public abstract class PmsTestBase {

	protected Application app;
	protected PushServerStandIn server;
	protected MqttBrokerStandIn broker;

	@Before
	public void setUpPms() throws Exception {
		// Statics kept from an earlier test would point at that test's application, so they are
		// cleared first.
		resetStatic(PMS.class, "instancePms");
		resetStatic(PMSDB.class, "instance");
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// a device always has one; the SDK makes its UUID from it now that the manifest has meta-data
		android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		server = new PushServerStandIn();
		broker = new MqttBrokerStandIn();
		DataKeyUtil.setDBKey(app, "api_server_check", "Y");
		PMSUtil.setServerUrl(app, server.url());
		DataKeyUtil.setDBKey(app, "mqtt_server_check", "Y");
		PMSUtil.setMQTTServerUrl(app, broker.tcpUrl().replace("tcp:", "ssl:"), broker.tcpUrl());
	}

	@After
	public void tearDownPms() throws Exception {
		// the token registration that PMS.getInstance starts must not outlive the test's database
		Field pms = PMS.class.getDeclaredField("instancePms");
		pms.setAccessible(true);
		// Waits only when the test created PMS; a test that never did has no registration to wait
		// for.
		if (pms.get(null) != null) {
			awaitTrue(() -> PMSUtil.getGCMToken(app).length() > 0);
		}
		server.stop();
		broker.close();
	}

	private static void resetStatic(Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		// Static fields, so no instance is passed.
		f.set(null, null);
	}

	/** What a callback heard: code and answer. */
	public static final class Answer implements APIManager.APICallback {
		/**
		 * The test reads these on its own thread; done is written last, so once await sees it the
		 * code and json are set.
		 */
		final AtomicReference<String> code = new AtomicReference<String>();

		public Answer() {
		}
		volatile JSONObject json;
		volatile boolean done;

		@Override
		public void response(String code, JSONObject json) {
			this.code.set(code);
			this.json = json;
			this.done = true;
		}
	}

	/** Runs the main looper (Volley and AsyncTask deliver there) until the callback is heard. */
	protected static String await(Answer answer) throws InterruptedException {
		awaitTrue(() -> answer.done);
		return answer.code.get();
	}

	protected interface Condition {
		boolean met() throws Exception;
	}

	protected static void awaitTrue(Condition c) throws InterruptedException {
		// Gives up after 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Runs what is queued on the main looper each round, so posted callbacks get
			// delivered.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (c.met()) {
					return;
				}
			} catch (Exception e) {
				// not yet
			}
			Thread.sleep(20);
		}
		// Fails the test at the time limit.
		assertTrue("timed out", false);
	}

	/** PMS as the app starts it, the GCM token in, and the device certified. */
	protected PMS certify() throws Exception {
		PMS pms = PMS.getInstance(app);
		// The device certificate request is sent only after the token is stored.
		awaitTrue(() -> PMSUtil.getGCMToken(app).length() > 0);
		Answer cert = new Answer();
		new com.drataro.sdk.api.request.DeviceCert(app).request(cert);
		// "000" is the success code of the certificate answer.
		assertTrue("000".equals(await(cert)));
		return pms;
	}
}
