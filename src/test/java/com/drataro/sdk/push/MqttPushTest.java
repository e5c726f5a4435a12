package com.drataro.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.drataro.sdk.PMS;
import com.drataro.sdk.PmsTestBase;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.push.mqtt.MQTTService;
import com.drataro.standin.PushServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MqttPushTest extends PmsTestBase {

	@Test
	public void aMessageFromTheBrokerReachesPushReceiverAndThenPushNotiReceiver() throws Exception {
		PMS pms = certify();
		String appUserId = PMSUtil.getAppUserId(app);
		PushServerStandIn.Message m = server.addMessage(null, "10", "notice", "Sale", "Half price today", "http://127.0.0.1/sale");
		server.push(broker, m, false);

		Robolectric.buildService(MQTTService.class, new Intent(app, MQTTService.class)).create().startCommand(0, 1);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		awaitTrue(() -> shadowOf(nm).getAllNotifications().size() == 1);
		// The service connects with the app user id as its client id.
		assertEquals(Arrays.asList(appUserId), broker.connectedClients());
		assertNotNull(pms.selectMsgWhereMsgId(m.msgId));
		// Waits until the broker holds nothing more for this client.
		awaitTrue(() -> broker.pendingFor(appUserId) == 0);

		// a touch on the notification: PushNotiReceiver reports the read and opens the link
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Half price today", n.extras.getString(Notification.EXTRA_TEXT));
		// Sending the notification's content intent stands in for a tap.
		n.contentIntent.send();
		awaitTrue(() -> server.readsOf(appUserId).contains(m.msgId));
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		// The link given when the message was added becomes the data of the opened view intent.
		assertEquals("http://127.0.0.1/sale", opened.getDataString());
	}

	@Test
	public void withoutACertifiedDeviceTheServiceDoesNotConnect() throws Exception {
		// Only getInstance, with no certification.
		PMS.getInstance(app);
		Robolectric.buildService(MQTTService.class, new Intent(app, MQTTService.class)).create().startCommand(0, 1);
		// There is no event to wait for when nothing connects, so the test gives the service a
		// fixed 300 ms before checking.
		Thread.sleep(300);
		assertTrue(broker.connectedClients().isEmpty());
	}
}
