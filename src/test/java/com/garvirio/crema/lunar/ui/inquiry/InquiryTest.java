package com.garvirio.crema.lunar.ui.inquiry;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.util.TraceInfoUtil;
import com.garvirio.crema.standin.StoreServerStandIn;
import com.quavolio.ebook.fourth.R;
import com.quavolio.ebook.fourth.Yes24PrefrenceManager;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A19: a signed-in reader writes an inquiry (after the privacy agreement) and finds it in the list. */
// the JVM's TLS, which trusts the stand-in's certificate while it is open
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class InquiryTest {
    private StoreServerStandIn store;
    private Context context;

    @Before
    public void setUp() throws Exception {
        store = new StoreServerStandIn().withStoreHosts();
        context = RuntimeEnvironment.getApplication();
        TraceInfoUtil.setContext(context);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Const.setDomain("127.0.0.1:" + store.port());
        for (Class<?> c : new Class<?>[] { DBHelper.class, CremaAccountManager.class, Yes24PrefrenceManager.class }) {
            Field f = c.getDeclaredField(c == Yes24PrefrenceManager.class ? "instance" : "_instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        StoreServerStandIn.User user = store.addUser("store0", "reader", "secret");
        CremaAccountManager.getInstance().setDBHelper(DBHelper.getInstance(context));
        CremaAccountManager.getInstance().setUser("store0", "reader", user.userNo);
    }

    @After
    public void tearDown() throws Exception {
        store.close();
        Const.setDomain(false);
    }

    private static void await(java.util.function.BooleanSupplier c) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!c.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog latestAlert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d instanceof ProgressDialog ? null : d;
    }

    @Test
    public void anInquiryIsWrittenAfterTheAgreementAndListed() throws Exception {
        InquiryActivity activity = Robolectric.buildActivity(InquiryActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // no token yet: the write tab asks for the store password and signs in to the inquiry service
        AlertDialog ask = latestAlert();
        EditText password = (EditText) Shadows.shadowOf(ask).getView();
        password.setText("secret");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !android.text.TextUtils.isEmpty(Yes24PrefrenceManager.getInstance(context).getString("KEY_EBOOK_AUTH_TOKEN")));
        assertTrue(store.tokens.containsKey(Yes24PrefrenceManager.getInstance(context).getString("KEY_EBOOK_AUTH_TOKEN")));

        ((EditText) activity.findViewById(R.id.et_inquiry_title)).setText("Missing chapter");
        ((EditText) activity.findViewById(R.id.et_inquiry_content)).setText("Chapter 3 is empty.");
        activity.findViewById(R.id.tv_inquiry_register).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(context.getString(R.string.msg_inquiry_privacy_agree), Shadows.shadowOf(latestAlert()).getMessage().toString());
        assertTrue(store.inquiries.isEmpty());

        // the agreement's text opens from the form
        activity.findViewById(R.id.tv_inquiry_privacy_agree_detail).performClick();
        assertEquals(PrivacyAgreeActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ((CheckBox) activity.findViewById(R.id.cb_inquiry_privacy_agree)).setChecked(true);
        activity.findViewById(R.id.tv_inquiry_register).performClick();
        await(activity::isFinishing);
        assertEquals(context.getString(R.string.msg_inquiry_register_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Missing chapter", store.inquiries.get(0).get("APL_TTL").getAsString());
        assertTrue(store.inquiries.get(0).get("APL_DESC").getAsString().startsWith("Chapter 3 is empty.\n********\n"));

        InquiryActivity again = Robolectric.buildActivity(InquiryActivity.class).setup().get();
        ((TabHost) again.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) again.findViewById(R.id.lv_inquiry_qa_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 1);
        TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_qa_title);
        assertEquals("Missing chapter", title.getText().toString());
    }
}
