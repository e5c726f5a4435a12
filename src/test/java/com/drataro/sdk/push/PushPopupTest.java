/*
 * Checks how PushReceiver handles a push intent: it posts the notification, stores the message,
 * opens PushPopupActivity when the popup flag allows it, and sends the "view" button's push on to
 * PushNotiReceiver. setUpPopup configures the PMS popup singleton with layouts, button tags and
 * listeners, and push builds the incoming intent. The second test shows that a popup flag of "N"
 * opens no popup and that a repeated msgId posts no second notification and no popup.
 */
package com.drataro.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.drataro.sdk.PMS;
import com.drataro.sdk.PMSPopup;
import com.drataro.sdk.PmsTestBase;
import com.drataro.sdk.common.util.PMSPopupUtil;
import com.quavolio.ebook.fourth.PushNotiReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushPopupTest extends PmsTestBase {

	private PMSPopup popup;

	/** The popup as MainActivity.pmsSetting/pmsPopupSetting sets it up. */
	private void setUpPopup(PMS pms) {
		pms.setPopupSetting(false, "e-book");
		pms.setPopupNoti(true);
		pms.setIsPopupActivity(false);
		pms.setNotiOrPopup(false);
		popup = PMS.getPopUpInstance();
		// The layout names and tags set here are what the test later finds views by: "title",
		// "content" and "button2".
		popup.setXmlAndDefaultFlag(true);
		popup.setLayoutXMLTextResId("pms_text_popup");
		popup.setXMLTextButtonType("LinearLayout", "LinearLayout");
		popup.setXMLTextButtonTagName("button1", "button2");
		popup.setLayoutXMLRichResId("pms_rich_popup");
		popup.setXMLRichButtonType("ImageView");
		popup.setXMLRichButtonTagName("button1");
		// Finishes the activity that popup.getActivity() returns, so it needs the popup to know
		// the activity it is shown in.
		PMSPopupUtil.btnEventListener close = new PMSPopupUtil.btnEventListener() {
			@Override
			public void onClick() {
				popup.getActivity().finish();
			}
		};
		PMSPopupUtil.btnEventListener view = new PMSPopupUtil.btnEventListener() {
			@Override
			public void onClick() {
				popup.startNotiReceiver();
			}
		};
		// Listeners are given in the same order as the tags set above, so button1 closes the popup
		// and button2 runs the view listener.
		popup.setTextBottomBtnClickListener(close, view);
		popup.setRichBottomBtnClickListener(close);
		popup.commit();
	}

	/**
	 * Extra "i" carries the msgId and "a" the popup flag; "d" holds JSON whose "l" field is the
	 * link.
	 */
	private static Intent push(String msgId, String popupFlag) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("i", msgId).putExtra("t", "T")
				.putExtra("notiTitle", "New book").putExtra("notiMsg", "A new book is out")
				.putExtra("a", popupFlag).putExtra("d", "{\"l\":\"http://127.0.0.1/book/1\"}");
	}

	@Test
	public void aReceivedPushShowsItsNotificationAndPopup() throws Exception {
		setUpPopup(PMS.getInstance(app));

		// onReceive is called directly, so the notification and the started activity can be
		// checked right after it.
		new PushReceiver().onReceive(app, push("5001", "Y"));

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("New book", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertNotNull(PMS.getInstance(app).selectMsgWhereMsgId("5001"));

		// The popup is only recorded as a started activity; building it with that intent is what
		// shows its views.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(PushPopupActivity.class.getName(), started.getComponent().getClassName());
		PushPopupActivity activity = Robolectric.buildActivity(PushPopupActivity.class, started).setup().get();
		View root = activity.getWindow().getDecorView();
		assertEquals("New book", ((TextView) root.findViewWithTag("title")).getText().toString());
		assertEquals("A new book is out", ((TextView) root.findViewWithTag("content")).getText().toString());
		// The popup singleton must point at the very activity shown, or the close listener would
		// finish another one.
		assertTrue(popup.getActivity() == activity);

		// "view": the push goes to the app's notification receiver and the popup closes
		root.findViewWithTag("button2").performClick();
		assertTrue(activity.isFinishing());
		// The last broadcast is addressed to PushNotiReceiver and carries the same msgId.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent toApp = sent.get(sent.size() - 1);
		assertEquals(PushNotiReceiver.class.getName(), toApp.getComponent().getClassName());
		assertEquals("5001", toApp.getStringExtra("i"));
	}

	@Test
	public void theSamePushTwiceAndAPushWithoutPopupShowNoPopup() throws Exception {
		setUpPopup(PMS.getInstance(app));
		// With the popup flag "N" no activity is started.
		new PushReceiver().onReceive(app, push("5001", "N"));
		assertNull(shadowOf(app).getNextStartedActivity());

		// The same msgId again, now with "Y": still no popup and still one notification, so the
		// repeat is expected to be dropped.
		new PushReceiver().onReceive(app, push("5001", "Y"));
		assertNull(shadowOf(app).getNextStartedActivity());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}
}
