/*
 * Drives the push SDK's device certification and login under Robolectric, against the push server
 * object that PmsTestBase supplies as server. Each request reports through an Answer callback, and
 * await returns its result code; the tests expect 000 on success. By reading the ordered list of
 * paths the server received, the tests check that a call made before certification, or after the
 * server has lost the session, first runs deviceCert.m and then the call. They also check that an
 * expired licence or a wrong application key stops the SDK.
 */
package com.drataro.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;

import com.drataro.sdk.PMS;
import com.drataro.sdk.PmsTestBase;
import com.drataro.sdk.api.request.LoginPms;
import com.drataro.sdk.api.request.SetConfig;
import com.drataro.sdk.common.util.DataKeyUtil;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.PhoneState;
import com.drataro.standin.PushServerStandIn;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceCertLoginTest extends PmsTestBase {

	@Test
	public void deviceCertThenPushLogin() throws Exception {
		// certify, from the base class, leaves the SDK certified, so the server holds a device
		// stored under the app user id.
		PMS pms = certify();

		PushServerStandIn.Device device = server.device(PMSUtil.getAppUserId(app));
		assertNotNull(device);
		// The encryption key and push token the SDK keeps must match those the server recorded.
		assertEquals(device.encKey, PMSUtil.getEncKey(app));
		assertEquals(PMSUtil.getGCMToken(app), device.pushToken);
		assertEquals("devicecert_complete", PMSUtil.getDeviceCertStatus(app));
		assertEquals("Y", pms.getNotiFlag());

		JSONObject userData = new JSONObject().put("custName", "Kim");
		Answer login = new Answer();
		new LoginPms(app).request("member1", userData, login);
		// The login carries the member id and user data to the server's device record and marks
		// the member as logged in locally.
		assertEquals("000", await(login));
		assertEquals("member1", device.custId);
		assertEquals("Kim", device.userData.getString("custName"));
		assertEquals("member1", DataKeyUtil.getDBKey(app, "logined_cust_id"));
		assertEquals("Y", DataKeyUtil.getDBKey(app, "logined_state"));
		// a member who never chose gets the marketing consent question ("P")
		assertEquals("P", pms.getMktFlag());
	}

	@Test
	public void aCallBeforeCertificationCertifiesFirst() throws Exception {
		PMS pms = PMS.getInstance(app);
		// Waits for the push token before the first request.
		awaitTrue(() -> PMSUtil.getGCMToken(app).length() > 0);

		Answer config = new Answer();
		new SetConfig(app).request("Y", "N", "N", config);
		assertEquals("000", await(config));
		// The setConfig request caused a deviceCert.m call ahead of it.
		assertEquals(Arrays.asList("deviceCert.m", "setConfig.m"), server.calls());
		assertEquals("N", pms.getNotiFlag());
		assertEquals("N", server.device(PMSUtil.getAppUserId(app)).notiFlag);
	}

	@Test
	public void aServerThatForgotTheSessionIsCertifiedAgain() throws Exception {
		certify();
		// A fresh server knows nothing of the earlier session, so its first setConfig.m is
		// followed by a new certification and a retry, as the three recorded paths show.
		PushServerStandIn restarted = new PushServerStandIn();
		try {
			PMSUtil.setServerUrl(app, restarted.url());
			Answer config = new Answer();
			new SetConfig(app).request("Y", "Y", "N", config);
			assertEquals("000", await(config));
			assertEquals(Arrays.asList("setConfig.m", "deviceCert.m", "setConfig.m"), restarted.calls());
			assertEquals("N", restarted.device(PMSUtil.getAppUserId(app)).mktFlag);
		} finally {
			restarted.stop();
		}
	}

	@Test
	public void aSimSerialOfNegativeHashKeepsTheDeviceIdInTheUuid() throws Exception {
		ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
		phone.setSimSerialNumber("89823000000000000010");
		phone.setDeviceId("350000000000001");
		// Builds a UUID from the phone's identifiers. Clearing the stored UUID before the second
		// call makes createDeviceToken build another one instead of keeping the first.
		PhoneState.createDeviceToken(app);
		String first = PMSUtil.getUUID(app);
		// another phone with the same SIM serial and Android ID
		PMSUtil.setUUID(app, "");
		phone.setDeviceId("350000000000002");
		PhoneState.createDeviceToken(app);
		// Only the device id changed between the two calls, so two differing UUIDs show that the
		// device id takes part in the UUID.
		assertNotEquals(first, PMSUtil.getUUID(app));
	}

	@Test
	public void anExpiredLicenseStopsTheSdk() throws Exception {
		// The server reports licence flag E at certification. Afterwards requests stop with 907
		// and never reach the server, as the single recorded path shows.
		server.setLicense("E");
		certify();
		assertEquals("E", PMSUtil.getLicenseFlag(app));

		Answer config = new Answer();
		new SetConfig(app).request("Y", "N", "N", config);
		assertEquals("907", await(config));
		assertEquals(Arrays.asList("deviceCert.m"), server.calls());
	}

	@Test
	public void aWrongAppKeyIsRefused() throws Exception {
		PMS.getInstance(app);
		// Turns on the application key check and stores a different key, so certification ends
		// with 102 and no app user id is saved.
		DataKeyUtil.setDBKey(app, "app_key_check", "Y");
		PMSUtil.setApplicationKey(app, "another-app");
		awaitTrue(() -> PMSUtil.getGCMToken(app).length() > 0);

		Answer cert = new Answer();
		new com.drataro.sdk.api.request.DeviceCert(app).request(cert);
		assertEquals("102", await(cert));
		assertTrue(PMSUtil.getAppUserId(app).isEmpty());
	}
}
