/*
 * Drives the inquiry screens end to end against a StoreServerStandIn listening on 127.0.0.1. Each
 * test starts the store, points Const's domain at its port, clears three static singletons and
 * signs a reader in, then builds InquiryActivity and acts on its views. Work the activities hand
 * to other threads lands through the main looper, so the tests poll with await, which keeps idling
 * the looper until a condition holds or 15 seconds pass. The store's public maps (users, tokens,
 * inquiries, files) are read directly to check what the app sent, and tearDown closes the store
 * and calls Const.setDomain(false).
 */
package com.garvirio.crema.lunar.ui.inquiry;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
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

/** A signed-in reader writes an inquiry (after the privacy agreement, with an image), finds it in the list, opens, modifies, rates and deletes it. */
// the JVM's TLS, which trusts the stand-in's certificate while it is open
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class InquiryTest {
    /**
     * Opened fresh in every setUp and closed in tearDown; its public maps record what the app
     * sent.
     */
    private StoreServerStandIn store;
    private Context context;

    @Before
    public void setUp() throws Exception {
        store = new StoreServerStandIn().withStoreHosts();
        context = RuntimeEnvironment.getApplication();
        TraceInfoUtil.setContext(context);
        // A fixed ANDROID_ID is written before any screen is built, so code that reads the device
        // id gets the same value in every run.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Every request the app builds goes to this host and port, so it reaches the store opened
        // above.
        Const.setDomain("127.0.0.1:" + store.port());
        // Robolectric builds a new application for each test, but static singletons survive
        // between tests in the same JVM. Nulling them makes the next getInstance build instances
        // on this test's context and database. Yes24PrefrenceManager keeps its instance in a field
        // named instance, and the other two keep theirs in _instance.
        for (Class<?> c : new Class<?>[] { DBHelper.class, CremaAccountManager.class, Yes24PrefrenceManager.class }) {
            Field f = c.getDeclaredField(c == Yes24PrefrenceManager.class ? "instance" : "_instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // The reader exists on the store with password "secret", which the first test types into
        // the sign-in prompt. The account manager gets its DBHelper first and is then told the
        // reader is signed in under the store's user number.
        StoreServerStandIn.User user = store.addUser("store0", "reader", "secret");
        CremaAccountManager.getInstance().setDBHelper(DBHelper.getInstance(context));
        CremaAccountManager.getInstance().setUser("store0", "reader", user.userNo);
    }

    /**
     * Users are keyed by store id and user name joined with a slash, as added in setUp.
     */
    private StoreServerStandIn.User user() {
        return store.users.get("store0/reader");
    }

    /** The reader signed in to the inquiry service earlier (the token is kept). */
    private void tokenKept() {
        // Both halves are needed: the store must recognise the token, and the app must find it
        // under KEY_EBOOK_AUTH_TOKEN. The first test shows that without a kept token a password
        // prompt appears.
        store.tokens.put("token-kept", user());
        Yes24PrefrenceManager.getInstance(context).setString("KEY_EBOOK_AUTH_TOKEN", "token-kept");
    }

    /** The inquiry screen's list tab, its first inquiry opened. */
    private InquiryActivity openFirst() throws InterruptedException {
        // Tab 1 is the list tab, and the looper is idled after switching so the tab's work runs.
        InquiryActivity activity = Robolectric.buildActivity(InquiryActivity.class).setup().get();
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) activity.findViewById(R.id.lv_inquiry_qa_list);
        // Waits for at least one row. performItemClick needs a row view, so one is built from the
        // adapter for position 0.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Idles so whatever the click adds is attached before callers read it.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Reads a TextView inside the fragment that fills R.id.fragment_container, which after a list
     * click holds the inquiry detail.
     */
    private static String text(android.support.v4.app.FragmentActivity a, int id) {
        return ((TextView) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(id)).getText().toString();
    }

    @After
    public void tearDown() throws Exception {
        store.close();
        Const.setDomain(false);
    }

    /**
     * Polls every 20 ms for up to 15 seconds, idling the main looper each turn so results posted
     * from background threads get run. It returns quietly on timeout, and the assertion that
     * follows is what fails. The final idle runs anything posted after the condition turned true.
     */
    private static void await(java.util.function.BooleanSupplier c) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!c.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog latestAlert() {
        // ProgressDialog extends AlertDialog, so a busy indicator shown last would come back as
        // the latest alert. Null is returned in that case, so a progress dialog is never read as a
        // message.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d instanceof ProgressDialog ? null : d;
    }

    @Test
    public void anInquiryIsWrittenAfterTheAgreementAndListed() throws Exception {
        // With no token kept, the password prompt is already showing once the activity is built
        // and the looper idled.
        InquiryActivity activity = Robolectric.buildActivity(InquiryActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // no token yet: the write tab asks for the store password and signs in to the inquiry service
        AlertDialog ask = latestAlert();
        // The prompt's custom view is the EditText itself.
        EditText password = (EditText) Shadows.shadowOf(ask).getView();
        password.setText("secret");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the preference holds a non-empty token, it must be one the store issued.
        await(() -> !android.text.TextUtils.isEmpty(Yes24PrefrenceManager.getInstance(context).getString("KEY_EBOOK_AUTH_TOKEN")));
        assertTrue(store.tokens.containsKey(Yes24PrefrenceManager.getInstance(context).getString("KEY_EBOOK_AUTH_TOKEN")));

        ((EditText) activity.findViewById(R.id.et_inquiry_title)).setText("Missing chapter");
        ((EditText) activity.findViewById(R.id.et_inquiry_content)).setText("Chapter 3 is empty.");
        // With the agreement unchecked, the register click brings up the agreement alert, and
        // nothing reaches the store.
        activity.findViewById(R.id.tv_inquiry_register).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(context.getString(R.string.msg_inquiry_privacy_agree), Shadows.shadowOf(latestAlert()).getMessage().toString());
        assertTrue(store.inquiries.isEmpty());

        // the agreement's text opens from the form
        activity.findViewById(R.id.tv_inquiry_privacy_agree_detail).performClick();
        // Only the start intent is checked; PrivacyAgreeActivity itself is not built here.
        assertEquals(PrivacyAgreeActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ((CheckBox) activity.findViewById(R.id.cb_inquiry_privacy_agree)).setChecked(true);
        activity.findViewById(R.id.tv_inquiry_register).performClick();
        // The activity finishes after a successful register, which is the test's signal that the
        // request came back.
        await(activity::isFinishing);
        assertEquals(context.getString(R.string.msg_inquiry_register_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Missing chapter", store.inquiries.get(0).get("APL_TTL").getAsString());
        // The stored description is the typed content followed by a "\n********\n" separator and
        // further text the app appends. Only the typed part is fixed here.
        assertTrue(store.inquiries.get(0).get("APL_DESC").getAsString().startsWith("Chapter 3 is empty.\n********\n"));

        // A new activity reads its list from the store, so the row proves the inquiry was saved
        // there.
        InquiryActivity again = Robolectric.buildActivity(InquiryActivity.class).setup().get();
        ((TabHost) again.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) again.findViewById(R.id.lv_inquiry_qa_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 1);
        TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_qa_title);
        assertEquals("Missing chapter", title.getText().toString());
    }
    @Test
    public void anInquiryIsOpenedModifiedAndDeleted() throws Exception {
        tokenKept();
        // The description has three sections split by the separator: content, device info and log.
        // The detail shows only the first, and the edit form shows the second as device info.
        store.addInquiry(user(), "Missing chapter", "Chapter 3 is empty.\n********\nPhone 1, Android 15\n********\nlog");
        InquiryActivity activity = openFirst();
        await(() -> text(activity, R.id.tv_inquiry_title).equals("Missing chapter"));
        assertEquals("Chapter 3 is empty.", text(activity, R.id.tv_inquiry_content));
        // With no answer yet, the reply block is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_inquiry_reply).getVisibility());

        // the form opens with the inquiry in it; the agreement was given when it was written
        activity.findViewById(R.id.tv_inquiry_amendment).performClick();
        Intent modify = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(InquiryModifyActivity.class.getName(), modify.getComponent().getClassName());
        // The form is built from the exact intent the detail started, so it gets the inquiry
        // through that intent.
        InquiryModifyActivity form = Robolectric.buildActivity(InquiryModifyActivity.class, modify).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Chapter 3 is empty.", ((EditText) form.findViewById(R.id.et_inquiry_content)).getText().toString());
        assertEquals("Phone 1, Android 15", ((TextView) form.findViewById(R.id.tv_inquiry_device_info)).getText().toString());
        // The agreement section is hidden for an inquiry that already exists.
        assertEquals(View.GONE, form.findViewById(R.id.ll_inquiry_privacy_agree).getVisibility());
        ((EditText) form.findViewById(R.id.et_inquiry_title)).setText("Missing chapter 3");
        form.findViewById(R.id.tv_inquiry_register).performClick();
        // Finishing the form is the signal that the update call returned.
        await(form::isFinishing);
        assertEquals(context.getString(R.string.msg_inquiry_update_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Missing chapter 3", store.inquiries.get(0).get("APL_TTL").getAsString());
        // the open detail reads it again
        await(() -> text(activity, R.id.tv_inquiry_title).equals("Missing chapter 3"));

        // The store empties before the toast is checked. Afterwards the detail fragment, looked up
        // by its class's simple name as tag, must be gone.
        activity.findViewById(R.id.tv_inquiry_delete).performClick();
        await(store.inquiries::isEmpty);
        await(() -> context.getString(R.string.msg_inquiry_delete).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(context.getString(R.string.msg_inquiry_delete), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(InquiryDetailFragment.class.getSimpleName()));
    }

    @Test
    public void anAnswerIsRatedAndAStaleTokenGetsTheServiceMessage() throws Exception {
        tokenKept();
        // addInquiry returns the inquiry number that answerInquiry needs.
        int no = store.addInquiry(user(), "Refund", "Please refund my order.");
        store.answerInquiry(no, "Refunded", "The order was refunded today.");
        InquiryActivity activity = openFirst();
        await(() -> activity.findViewById(R.id.ll_inquiry_reply).getVisibility() == View.VISIBLE);
        // The reply shows the answer's title and body joined by a newline.
        assertEquals("Refunded\nThe order was refunded today.", text(activity, R.id.tv_inquiry_reply_content));
        // For an answered inquiry the amendment button is hidden, so it can no longer be modified
        // from the detail.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_inquiry_amendment).getVisibility());

        Spinner degree = (Spinner) activity.findViewById(R.id.sp_inquiry_reply_degree);
        // The store records spinner position 4 as RPL_DEG 5, one more than the position.
        degree.setSelection(4);
        activity.findViewById(R.id.tv_inquiry_reply_degree_register).performClick();
        await(() -> store.inquiries.get(0).get("RPL_DEG").getAsInt() == 5);
        // The toast follows the stored degree on the main thread, so it is awaited separately.
        await(() -> context.getString(R.string.msg_inquiry_reply_register).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(context.getString(R.string.msg_inquiry_reply_register), ShadowToast.getTextOfLatestToast());

        // the service forgot the token: the list says so in the service's words
        store.tokens.clear();
        // This new activity's list load meets the cleared token. The expected toast text is not an
        // app string but the message the store replies with.
        InquiryActivity again = Robolectric.buildActivity(InquiryActivity.class).setup().get();
        ((TabHost) again.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        await(() -> "sign in again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("sign in again", ShadowToast.getTextOfLatestToast());
    }
    /** The device's media store: the row of the image the user picks. */
    public static class MediaStoreRows extends android.content.ContentProvider {
        /**
         * Set by pick before the click and read by query. It is static because Robolectric creates
         * the provider instance itself.
         */
        static String picked;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor always holds one row, whatever the uri or selection: _id 7 matches the
            // uri that pick delivers, and _data holds picked, which may be null or a path to a
            // missing file.
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] { "_id", "_data" });
            c.addRow(new Object[] { 7, picked });
            return c;
        }

        @Override
        public String getType(android.net.Uri uri) {
            // Every uri reports image/png.
            return "image/png";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void pick(InquiryActivity activity, String path) {
        MediaStoreRows.picked = path;
        activity.findViewById(R.id.tv_inquiry_attach_file_select).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Shadows.shadowOf(activity).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")));
        // Idles so the app's handling of the result runs before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void anImageWhoseProviderHasNoRowIsNotAttached() throws Exception {
        tokenKept();
        // The permission is granted so the pick is not held up by a permission request. No
        // provider is registered for media, so the result's uri has no row.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        InquiryActivity activity = Robolectric.buildActivity(InquiryActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        pick(activity, null); // no media provider here: the query finds no row
        assertEquals(context.getString(R.string.msg_inquiry_alert_attach_file_not_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAttachedImageIsUploadedAndShownWithTheInquiry() throws Exception {
        tokenKept();
        // The image is written to the cache dir and its bytes kept, so the upload can be compared
        // byte for byte.
        java.io.File png = new java.io.File(context.getCacheDir(), "screen.png");
        byte[] image = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
        java.nio.file.Files.write(png.toPath(), image);
        // Registers MediaStoreRows under the authority media, the one in the uri that pick
        // delivers.
        Robolectric.setupContentProvider(MediaStoreRows.class, "media");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        InquiryActivity activity = Robolectric.buildActivity(InquiryActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        TextView name = (TextView) activity.findViewById(R.id.tv_inquiry_attach_file_name);

        // a picked file that is gone is not sent
        pick(activity, new java.io.File(context.getCacheDir(), "gone.png").getPath());
        assertEquals(context.getString(R.string.msg_inquiry_alert_attach_file_not_exist), ShadowToast.getTextOfLatestToast());
        assertFalse(store.calls().contains("/digital/user/SetFileUpload"));

        pick(activity, png.getPath());
        // The shown name ends with _screen.png, the picked file name after a prefix. That full
        // name is the key under which the store kept the uploaded bytes.
        await(() -> name.getText().toString().endsWith("_screen.png"));
        assertArrayEquals(image, store.files.get(name.getText().toString()));

        ((EditText) activity.findViewById(R.id.et_inquiry_title)).setText("Broken page");
        ((EditText) activity.findViewById(R.id.et_inquiry_content)).setText("See the picture.");
        ((CheckBox) activity.findViewById(R.id.cb_inquiry_privacy_agree)).setChecked(true);
        // With the agreement checked, the register goes through, and the stored inquiry carries
        // the shown file name in FILE_NM.
        activity.findViewById(R.id.tv_inquiry_register).performClick();
        await(activity::isFinishing);
        assertEquals(name.getText().toString(), store.inquiries.get(0).get("FILE_NM").getAsString());

        // The detail shows the file name and fills the ImageView only once the image has loaded,
        // so the drawable is awaited.
        InquiryActivity list = openFirst();
        android.widget.ImageView shown = (android.widget.ImageView) list.findViewById(R.id.iv_inquiry_attach_image);
        await(() -> shown.getDrawable() != null);
        assertEquals(name.getText().toString(), text(list, R.id.tv_inquiry_attach_file_name));
        assertEquals(1, ((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
    }
}
