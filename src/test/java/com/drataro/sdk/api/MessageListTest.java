package com.drataro.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.drataro.sdk.PMS;
import com.drataro.sdk.PmsTestBase;
import com.drataro.sdk.api.request.LoginPms;
import com.drataro.sdk.api.request.NewMsg;
import com.drataro.sdk.api.request.ReadMsg;
import com.drataro.sdk.bean.Msg;
import com.drataro.sdk.bean.MsgGrp;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.standin.PushServerStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageListTest extends PmsTestBase {

	/**
	 * Requests new messages of the given type after fromId, fails the test unless the answer code
	 * is "000", and returns only after the answer has arrived.
	 */
	private void fetch(String type, String fromId) throws Exception {
		Answer a = new Answer();
		new NewMsg(app).request(type, fromId, "-1", "1", "100", a);
		assertEquals("000", await(a));
	}

	/**
	 * Closes the cursor in finally, so it is released even when getCount throws and the assertion
	 * fails.
	 */
	private static int count(Cursor c) {
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	@Test
	public void newMessagesAreStoredAndReadsMarked() throws Exception {
		PMS pms = certify();
		// Three messages: two in group "10" and one in group "20"; the asserts below expect them
		// to get user message ids "1" to "3" in the order they are added.
		server.addMessage(null, "10", "notice", "Sale", "Half price", "http://127.0.0.1/sale");
		server.addMessage(null, "10", "notice", "New", "New books", "http://127.0.0.1/new");
		server.addMessage(null, "20", "event", "Quiz", "Win a book", "http://127.0.0.1/quiz");

		fetch("P", "-1");
		// The first row has user message id "3", the last one added, so the list is expected
		// newest first.
		Cursor list = pms.selectMsgList(1, 30);
		assertEquals(3, list.getCount());
		list.moveToFirst();
		assertEquals("3", new Msg(list).userMsgId);
		list.close();
		assertEquals(3, pms.selectNewMsgCnt());
		assertEquals("3", pms.getMaxUserMsgId());
		// The group row takes the newest id of its messages ("2") and counts both of its messages
		// as new.
		MsgGrp notice = pms.selectMsGrp("10");
		assertEquals("2", notice.userMsgId);
		assertEquals("2", notice.newMsgCnt);

		Msg first = pms.selectMsgWhereUserMsgId("1");
		Answer read = new Answer();
		// A read is sent as a one-element array built by getReadParam from the stored msgId.
		new ReadMsg(app).request(new JSONArray().put(PMSUtil.getReadParam(first.msgId)), read);
		assertEquals("000", await(read));
		// One read brings the count of new messages from 3 to 2 overall and from 2 to 1 in group
		// "10", and the server records it for this app user.
		assertEquals("Y", pms.selectMsgWhereMsgId(first.msgId).readYn);
		assertEquals(2, pms.selectNewMsgCnt());
		assertEquals(1, pms.selectNewMsgCnt("10"));
		assertTrue(server.readsOf(PMSUtil.getAppUserId(app)).contains(first.msgId));

		// only what came after the newest one known
		server.addMessage(null, "20", "event", "Last", "Last call", "http://127.0.0.1/last");
		// Fetching with type "N" from the newest known id ("3") should bring only message "4",
		// making four rows in all.
		fetch("N", pms.getMaxUserMsgId());
		assertEquals(4, count(pms.selectMsgList(1, 30)));
		assertEquals("4", pms.getMaxUserMsgId());
		assertEquals("4", pms.selectMsGrp("20").userMsgId);
	}

	@Test
	public void aMemberSeesOwnAndCommonMessagesAndAnotherMemberStartsEmpty() throws Exception {
		PMS pms = certify();
		// One message for each member and one with no member, which goes to everyone.
		server.addMessage("member1", "10", "notice", "Yours", "For you", "http://127.0.0.1/1");
		server.addMessage("member2", "10", "notice", "Theirs", "Not for you", "http://127.0.0.1/2");
		server.addMessage(null, "10", "notice", "All", "For all", "http://127.0.0.1/3");

		Answer login = new Answer();
		new LoginPms(app).request("member1", null, login);
		assertEquals("000", await(login));
		fetch("P", "-1");
		// member1 gets its own message and the common one, 2 rows, but never member2's.
		assertEquals(2, count(pms.selectMsgList(1, 30)));

		Answer other = new Answer();
		new LoginPms(app).request("member2", null, other);
		// These asserts run before the login answer is awaited, so switching member must empty the
		// local list and reset the newest id to "-1" as soon as the request is made.
		assertEquals(0, count(pms.selectMsgList(1, 30)));
		assertEquals("-1", pms.getMaxUserMsgId());
		assertEquals("000", await(other));
	}

	@Test
	public void aReadTheServerMissedIsSentAtTheNextCertification() throws Exception {
		PMS pms = certify();
		PushServerStandIn.Message m = server.addMessage(null, "10", "notice", "Sale", "Half price", "http://127.0.0.1/sale");
		fetch("P", "-1");
		// With the server stopped, the read below cannot reach it.
		server.stop();

		Answer read = new Answer();
		new ReadMsg(app).request(new JSONArray().put(PMSUtil.getReadParam(m.msgId)), read);
		// The read fails with "902" but is still marked locally and kept under "read_list" in
		// prefs with its msgId.
		assertEquals("902", await(read));
		assertEquals("Y", pms.selectMsgWhereMsgId(m.msgId).readYn);
		JSONArray kept = PMSUtil.arrayFromPrefs(app, "read_list");
		assertEquals(1, kept.length());
		assertEquals(m.msgId, ((JSONObject) kept.get(0)).getString("msgId"));

		server = new PushServerStandIn();
		PMSUtil.setServerUrl(app, server.url());
		Answer cert = new Answer();
		new com.drataro.sdk.api.request.DeviceCert(app).request(cert);
		assertEquals("000", await(cert));
		// After the next certification the kept read is sent and "read_list" is emptied.
		awaitTrue(() -> new Prefs(app).getString("read_list").isEmpty());
		assertTrue(server.readsOf(PMSUtil.getAppUserId(app)).contains(m.msgId));
	}
}
