/*
 * Main launcher screen of the e-book app. On creation it starts a background check for a newer
 * published version, then sets up app-wide state: the database helper, storage paths, the default
 * bookshelf, the first-run font catalogue and notification channels. It also configures the
 * inherited mPms messaging client and its popups, and reports the app version for a logged-in
 * user. The bookshelf fragment appears only after a one-time permission dialog. Every resume
 * re-applies the orientation lock and fetches a remote notice list, whose matching entry may be
 * shown as an alert according to its display type and stored preferences. HTTP replies come back
 * through the IConnListener callbacks, routed by identifier string.
 */
package com.garvirio.crema.lunar.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.garvirio.crema.lunar.common.CremaCommon;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.sns.TwitterActivity;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqSetVersionUpdate;
import com.garvirio.crema.lunar.sync.connection.response.ResBaseObject;
import com.garvirio.crema.lunar.ui.fragment.BookShelfFragment;
import com.garvirio.crema.lunar.ui.sidemenu.SideMenuActivity;
import com.garvirio.crema.lunar.ui.sidemenu.SlideoutActivity;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaActivity;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookShelf;
import com.garvirio.crema.module.db.object.FontInfo;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.http.dataset.GSONDataSet;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.ui.AsyncImageView;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.graphics.DPIUtil;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.drataro.sdk.PMS;
import com.drataro.sdk.PMSPopup;
import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.api.request.DeviceCert;
import com.drataro.sdk.api.request.NewMsg;
import com.drataro.sdk.common.util.PMSPopupUtil;
import com.quavolio.ebook.fourth.R;
import com.quavolio.ebook.fourth.Yes24API;
import com.quavolio.ebook.fourth.Yes24PrefrenceManager;
import com.quavolio.ebook.fourth.response.DataMessageInfo;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * Implements IConnListener so that connectionSuccess and connectionFailed receive the replies to
 * both requests this activity sends; IDENTIFIER_SET_APP_VERSION and IDENTIFIER_YES24_MSG tell them
 * apart.
 */
public class MainActivity extends CremaActivity implements JHHttpConnection.IConnListener {

    private static final transient String LOGTAG = "yes24";

    static final transient String KEY_PREFERENCE = "pref";

    /**
     * Set by the first back press at the root screen; mKillHandler clears it 2000 ms later, so
     * only a second press inside that window finishes the activity.
     */
    public transient Boolean _endOfApp = false;

    /**
     * Assigned in initApp before initFirstApp runs, which reads it; it stays null until onCreate
     * has called initApp.
     */
    private transient DBHelper _dbHelper;

    private static final transient String ROOTING_PATH_1 = "/system/bin/su";
    private static final transient String ROOTING_PATH_2 = "/system/xbin/su";
    private static final transient String ROOTING_PATH_3 = "/system/app/SuperUser.apk";
    private static final transient String ROOTING_PATH_4 = "/data/data/com.noshufou.android.su";
    public static transient String[] _RootFilesPath = new String[] {
            ROOTING_PATH_1, ROOTING_PATH_2, ROOTING_PATH_3, ROOTING_PATH_4
    };

    /**
     * Base prefixes for font downloads; initFirstApp appends a file name to one of these to build
     * each font row's url.
     */
    private static transient String FONT_DOWNLOAD_URL_YES24 = "http://cdn.k-epub.com/Fonts/android/";
    private static transient String FONT_DOWNLOAD_URL_YES24_2 = "http://school.quavolio.com/font/";

    /**
     * Preference flag that becomes true only after a NewMsg request succeeds. While it is false,
     * pmsSetting applies the first-run ring, vibe and popup settings, and the DeviceCert callback
     * requests type "P" messages from id "-1".
     */
    public static final transient String PREF_APP_FIRST = "app_first";
    /**
     * Passed as the count argument, in string form, to every NewMsg.request call in this class.
     */
    public static final transient String PUSH_MGS_TOTAL = "100";
    /**
     * Filled in by pmsPopupSetting during onCreate; the three popup listeners below dereference it
     * when they fire, so they rely on that setup having already run.
     */
    private PMSPopup mPmsPopup = null;
    /**
     * Built in the constructor because it is final. It is registered in onCreate and unregistered
     * in onDestroy, so broadcasts are only handled while the activity exists.
     */
    private final transient BroadcastReceiver newMsgReceiver;
    /**
     * Set to this at the start of onCreate, before checkAppVersion starts; that method's
     * background task and dialogs use this field.
     */
    private Context context;

    /**
     * Identifier for the version-update post; connectionSuccess has no branch for it beyond
     * dismissing the loading dialog, and connectionFailed only logs it.
     */
    private static final transient String IDENTIFIER_SET_APP_VERSION = "IDENTIFIER_SET_APP_VERSION";
    /**
     * Identifier for the notice-list fetch; both connection callbacks branch on it.
     */
    private static final transient String IDENTIFIER_YES24_MSG = "IDENTIFIER_YES24_MSG";
    /**
     * Assigned on every resume in initYes24DialogMsg before the notice request is sent, so it is
     * set by the time connectionSuccess reads it for that reply.
     */
    private transient Yes24PrefrenceManager yes24PrefrenceManager;

    /**
     * Key in the "pref" preference file; a stored "Y" makes rotateLock pin the current
     * orientation.
     */
    final transient String KEY_ROTATE_YN = "key_rotate_yn";


    /**
     * Bound to the first text-popup button and to the rich popup's single button; it only closes
     * the popup's activity.
     */
    private final PMSPopupUtil.btnEventListener btnEvent = new PMSPopupUtil.btnEventListener() {

        private static final long serialVersionUID = 1L;

        @Override
        public void onClick() {
        	mPmsPopup.getActivity().finish();
        }
    };

    /**
     * Bound to the second text-popup button; it calls startNotiReceiver on the popup instead of
     * closing it.
     */
    private final PMSPopupUtil.btnEventListener btnEvent1 = new PMSPopupUtil.btnEventListener() {

        private static final long serialVersionUID = 1L;

        @Override
        public void onClick() {
            mPmsPopup.startNotiReceiver();
        }
    };

    /**
     * Bound to link touches in the rich popup; the popup's stored web link decides whether it just
     * closes or also opens a viewer.
     */
    private final PMSPopupUtil.touchEventListener touchEvent = new PMSPopupUtil.touchEventListener() {

        private static final long serialVersionUID = 1L;

        public void onTouch() {
            String strUri = mPmsPopup.getWebLinkUrl();

            // A missing or empty link just closes the popup.
            if (strUri == null || TextUtils.isEmpty(strUri)) {
            	mPmsPopup.getActivity().finish();
                return;
            }
            // The custom close URI is handled like an empty link and is never passed on to
            // ACTION_VIEW.
            if (strUri.equals("yes24://close")) {
            	mPmsPopup.getActivity().finish();
            } else {
            	// finish() only schedules the popup activity's teardown, so the same activity can
            	// still start the viewer intent on the next lines.
            	mPmsPopup.getActivity().finish();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(strUri));
                mPmsPopup.getActivity().startActivity(i);
            }
        }
    };

    /**
     * Created during construction on the main thread, so handleMessage runs there; message 0 is
     * the delayed reset posted by onBackPressed.
     */
    transient Handler mKillHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                _endOfApp = false;
            }
        };
    };

    /**
     * Each constant pairs a string ID with a string No; the constructor assigns both fields once.
     */
    public static enum Yes24FreeIDs {
        LOG("yes24freelog", "11148208"), EXP("yes24freeexp", "11148216"), FIRST(
                "yes24free1st", "11148227"), ONLY("yes24freeonly", "11148232"), NEW(
                "yes24freenew", "11148235");

        public String ID = "";
        public String No = "";

        private Yes24FreeIDs(String pID, String pNo) {
            ID = pID;
            No = pNo;
        }
    };

    /**
     * mCon and mPms are read only inside onReceive, after onCreate has registered the receiver, so
     * they are ready when a broadcast arrives.
     */
    public MainActivity() {
        this.newMsgReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast requests type "N" messages newer than the largest stored user
                // message id, with the same "-1", "1" and count arguments as the startup request.
                NewMsg newMsg = new NewMsg(mCon);
                newMsg.request("N", mPms.getMaxUserMsgId(), "-1", "1", PUSH_MGS_TOTAL,
                        new APIManager.APICallback() {

                            @Override
                            public void response(String code, JSONObject json) {
                                // Code "000" is the only value treated as success here; the result
                                // is only logged either way.
                                if ("000".equals(code)) {
                                    Log.i(LOGTAG, "receiver NewMsg success");
                                } else {
                                    Log.i(LOGTAG, "receiver NewMsg fail");
                                }
                            }
                        });
            }
        };
    }

    /**
     * Order matters: context must be set before checkAppVersion, initApp prepares the database and
     * paths, and pmsSetting must create mPmsPopup before the receiver can trigger popups. The
     * fragment starts last, possibly only after the user confirms permissions.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;

        checkAppVersion();

        initApp();

        pmsSetting();

        mCon.registerReceiver(newMsgReceiver, new IntentFilter("com.drataro.sdk.push"));

        // The version update is posted only when a user is logged in and the network is up;
        // otherwise no request goes out and no callback follows.
        UserInfo _userInfo = CremaAccountManager.getInstance().getYes24UserInfo();
        if (_userInfo != null && NetworkUtil.isNetworkStat(context)) {
        	ReqSetVersionUpdate _request = new ReqSetVersionUpdate();
        	_request.storeId = _userInfo.storeId;
        	_request.userId = _userInfo.userId;
        	_request.userNo = _userInfo.userNo;
        	CremaRequest.send(context, this, Const.AUTH_URL, _request, IDENTIFIER_SET_APP_VERSION, new CremaDataSet(ResBaseObject.class));
        }
        
        // The dialog is created on every launch but shown only until the confirm flag has been
        // stored once.
        final Dialog dialog = new Dialog(this);
    	if (Yes24PrefrenceManager.getInstance(this).getBoolean("KEY_USER_PERMISSION_CONFIRM") == false) {
    		View permissionView = getLayoutInflater().inflate(R.layout.user_permissiong, null);
    		// The confirm view is the only way forward because the dialog is not cancelable. It
    		// stores the flag first, then starts the fragment, then dismisses, so later launches
    		// skip straight to startFragment.
    		permissionView.findViewById(R.id.tv_user_permission_confirm).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Yes24PrefrenceManager.getInstance(MainActivity.this).setBoolean("KEY_USER_PERMISSION_CONFIRM", true);
					startFragment();
					dialog.dismiss();
				}
			});
    		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		dialog.setContentView(permissionView);
    		dialog.setCancelable(false);
    		dialog.show();
    	} else {
    		startFragment();
    	}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters on mCon, the same context used for registration in onCreate.
        mCon.unregisterReceiver(newMsgReceiver);
    }

    private void pmsSetting() {


        // Applied on every launch, before the first-run branch, so these popup settings hold
        // whatever PREF_APP_FIRST says.
        mPms.setPopupSetting(false, mCon.getString(R.string.app_name));
        mPms.setPopupNoti(true);



        // These mode settings are applied only until the first successful NewMsg request sets
        // PREF_APP_FIRST.
        if (!mPref.getBoolean(PREF_APP_FIRST)) {
            mPms.setRingMode(true);
            mPms.setVibeMode(true);
            mPms.setIsPopupActivity(false);
            mPms.setNotiOrPopup(false);
        }

        pmsPopupSetting();

        // DeviceCert and then NewMsg are requested from a new thread. NewMsg is issued only inside
        // the DeviceCert success callback, so a failed certification skips the message fetch for
        // this launch.
        Thread th = new Thread(new Runnable() {

            @Override
            public void run() {
                DeviceCert deviceCert = new DeviceCert(mCon);
                deviceCert.request(new APIManager.APICallback() {

                    public void response(String code, JSONObject json) {
                        String msgType = null;
                        String maxMsgId = null;
                        if ("000".equals(code)) {
                            Log.i(LOGTAG, "PMS DeviceCert success");

                            // After first success, fetch type "N" from the largest stored id.
                            // Before it, fetch type "P" from "-1". For example, a fresh install
                            // sends ("P", "-1") and a later launch sends ("N", <max id>).
                            if (mPref.getBoolean(PREF_APP_FIRST))
                            {
                                msgType = "N";
                                maxMsgId = mPms.getMaxUserMsgId();
                            }
                            else
                            {
                                msgType = "P";
                                maxMsgId = "-1";
                            }

                            NewMsg newMsg = new NewMsg(mCon);
                            newMsg.request(
                                    msgType,
                                    maxMsgId,
                                    "-1",
                                    "1",
                                    PUSH_MGS_TOTAL,
                                    new APIManager.APICallback() {

                                        @Override
                                        public void response(String code, JSONObject json) {
                                            if ("000".equals(code)) {
                                                // The flag is set only on success, so a failed first
                                                // fetch repeats the "P" path on the next launch.
                                                mPref.putBoolean(PREF_APP_FIRST, true);
                                                Log.i(LOGTAG, "NewMsg success");
                                            } else {
                                                Log.i(LOGTAG, "NewMsg fail");
                                            }
                                        }
                                    });
                        } else {
                            Log.i(LOGTAG, "PMS DeviceCert fail");
                        }
                    }
                });
            }
        });
        th.start();
    }

    private void pmsPopupSetting() {
        // Layouts are given by resource name. The text popup has two LinearLayout buttons tagged
        // button1 and button2; the rich popup has one ImageView button tagged button1. commit()
        // applies the whole set.
        mPmsPopup = PMS.getPopUpInstance();
        mPmsPopup.setXmlAndDefaultFlag(true);

        mPmsPopup.setLayoutXMLTextResId("pms_text_popup");
        mPmsPopup.setXMLTextButtonType("LinearLayout", "LinearLayout");
        mPmsPopup.setXMLTextButtonTagName("button1", "button2");

        mPmsPopup.setLayoutXMLRichResId("pms_rich_popup");
        mPmsPopup.setXMLRichButtonType("ImageView");
        mPmsPopup.setXMLRichButtonTagName("button1");

        // The text popup's first button gets btnEvent and its second gets btnEvent1; the rich
        // popup's button also gets btnEvent.
        mPmsPopup.setTextBottomBtnClickListener(btnEvent, btnEvent1);
        mPmsPopup.setRichBottomBtnClickListener(btnEvent);

        mPmsPopup.setRichLinkTouchListener(touchEvent);

        mPmsPopup.commit();
    }

    /**
     * Called from every onResume, so the notice list is fetched again each time the screen
     * returns.
     */
    private void initYes24DialogMsg() {

        yes24PrefrenceManager = Yes24PrefrenceManager.getInstance(this);

        // When offline no request is made, so neither connection callback runs and no notice
        // dialog can appear.
        if (NetworkUtil.isNetworkStat(this)) {
            JHHttpConnection conn = new JHHttpConnection();
            // The reply is parsed as a DataMessageInfo array, and the request has a 15,000 ms
            // timeout.
            conn.get(this,
                    this,
                    "http://api.quavolio.com/MobileAPI3/eBookAdmin/eBookAppPopupData.txt",
                    IDENTIFIER_YES24_MSG,
                    new GSONDataSet(DataMessageInfo[].class),
                    false,
                    15 * 1000);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so that later getIntent() calls see the newest intent rather
        // than the one that launched the activity.
        setIntent(intent);

        super.onNewIntent(intent);
    }

    private void startFragment() {
        ImageView _ivSplash = (ImageView) findViewById(R.id.iv_splash);
        // Posting through the splash view runs the fragment change on the UI thread 100 ms later,
        // after the current layout pass.
        _ivSplash.postDelayed(new Runnable() {

            @Override
            public void run() {

                // If a fragment with this tag already exists it is attached again; otherwise a new
                // BookShelfFragment replaces the container's content.
                Fragment mainFrag = getSupportFragmentManager().findFragmentByTag(
                        BookShelfFragment.FRAGMENT_ID);
                if (mainFrag == null) {
                    replaceFragment(R.id.fragment_container, new BookShelfFragment(),
                            BookShelfFragment.FRAGMENT_ID);
                } else {
                    attachFragment(mainFrag);
                }
            }
        }, 100);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied on each resume so that a change to the rotate preference made elsewhere takes
        // effect when the user comes back.
        rotateLock();

        initYes24DialogMsg();
    }

    public void openSideMenu() {
        // The slide-out width is 300 dp converted to pixels. SlideoutActivity.prepare is called
        // before the side menu is launched with request code 1000.
        int width = (int) DPIUtil.getInstance().dp2px(300);
        SlideoutActivity.prepare(this, R.id.container, width);

        Intent intent = new Intent(this, SideMenuActivity.class);
        startActivityForResult(intent, 1000);
    }

    @Override
    public void connectionProgress(int mEventMessage, int totalSize) {

    }

    @Override
    public void connectionSuccess(JHHttpConnection.IDataSet result, String identifier) {
        
        if (IDENTIFIER_YES24_MSG.equals(identifier)) {
            // Only the notice-list reply is handled here; the version-update reply falls straight
            // through to dismissLoadingDialog.
            DataMessageInfo[] mGsonDataSet = (DataMessageInfo[]) ((GSONDataSet) result).getData();
            DataMessageInfo mInfo = null;

            // The loop does not break, so the last entry whose app name equals "android_4" wins.
            // For [android_4 A, other, android_4 B], mInfo ends as B.
            for (DataMessageInfo dataMessageInfo : mGsonDataSet) {
                if (dataMessageInfo.getAppName().equals("android_4")) {
                    mInfo = dataMessageInfo;
                }
            }

            if (mInfo == null) {
                dismissLoadingDialog();
                return;
            }

            // When the stored notice differs from the fetched one, firstExecute is set and the new
            // data saved, so a type-1 notice shows once for each new message.
            if (yes24PrefrenceManager.isUpdateMessageSharedData(mInfo)) {
                Log.e("Date", "데이터 변동 있음. 업데이트..");
                yes24PrefrenceManager.setFirstExecute(true);
                yes24PrefrenceManager.saveMessageSharedData(mInfo);
            } else {
                Log.e("Date", "데이터 변동 없음.");
            }

            // Display type 1: only on first run after the message changed,
            // 2: at most once per day, 0: never shown
            if (mInfo.getDisplayType() == 1) {
                if (!yes24PrefrenceManager.isFirstExecute()) {
                    return;
                }

                yes24PrefrenceManager.setFirstExecute(false);
            } else if (mInfo.getDisplayType() == 2) {
                // A stored date of 0 or less counts as never shown, so the notice appears and
                // today's date is stored. Otherwise isDailyOne decides; for example, a stored date
                // equal to today's value that isDailyOne rejects returns without showing.
                int getDate = yes24PrefrenceManager.getMessageViewDate();
                if (getDate > 0 && !mInfo.isDailyOne(getDate)) {
                    return;
                }

                yes24PrefrenceManager.setMessageViewDate(mInfo.getToday());
            } else if (mInfo.getDisplayType() == 0) {
                return;
            }

            // Saved again after the display-state updates, so the positive-button handler, which
            // re-reads stored data at click time, gets this entry.
            yes24PrefrenceManager.saveMessageSharedData(mInfo);

            // Any display type other than 0, 1 or 2 skips the checks above and reaches this point,
            // still subject to isDisplay.
            if (mInfo.isDisplay()) {

                new AlertDialog.Builder(this).setTitle(mInfo.getTitle())
                        .setMessage(mInfo.getBody())
                        .setPositiveButton(mInfo.getButtonName(), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                DataMessageInfo dataMessageInfo = yes24PrefrenceManager
                                        .getMessageSharedData();
                                // Only links beginning with "http" open a viewer; any other link
                                // makes the button just close the dialog.
                                if (dataMessageInfo.getButtonLink().startsWith("http")
                                        || dataMessageInfo.getButtonLink().startsWith("https")) {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(dataMessageInfo.getButtonLink()));
                                    startActivity(i);

                                }
                            }
                        }).setNegativeButton("닫기", null).show();
            }
        }
        dismissLoadingDialog();

    }

    @Override
    public void connectionFailed(int mEventMessage, String errorMessage, String identifier) {
        // Failures for both identifiers are logged. Only the notice fetch gets follow-up: a
        // fragment start and a dismissal of the loading dialog.
        android.util.Log.e("yes24", String.format("mainAct conn error\n errorcode = %d\n errorMsg = %s\n identifier = %s", mEventMessage, errorMessage, identifier));
        if (IDENTIFIER_YES24_MSG.equals(identifier)) {
            
            startFragment();
            
            dismissLoadingDialog();
        }
    }


    @Override
    public void onBackPressed() {

        // isFinish decides whether the activity is at its root state. For example, a first press
        // at t=0 shows the toast and schedules the reset at t=2000; a press at t=1500 finishes,
        // and a press at t=2500 shows the toast again.
        if (isFinish()) {
            if (!_endOfApp) {
                Toast.makeText(this, "[뒤로]버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();
                _endOfApp = true;
                mKillHandler.sendEmptyMessageDelayed(0, 2000);
            } else {
                finish();
            }
        } else {
            // Away from the root, a back press pops the back stack; when nothing is popped, the
            // popup layout is hidden instead.
            if (!popBackStack())
                _popupLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void popupClose() {
        super.popupClose();

        // After the popup closes, the bookshelf fragment's onResume is called directly so it can
        // refresh; if no fragment has that tag, nothing happens.
        Fragment mainFrag = getSupportFragmentManager().findFragmentByTag(
                BookShelfFragment.FRAGMENT_ID);

        if (mainFrag != null) {
            mainFrag.onResume();
        }

    }

    public void checkBookShelf() {
        // Called from initApp on every launch. It guarantees at least one shelf row matching
        // type<'4' by creating a default shelf when the query returns null or an empty list.
        ArrayList<BookShelf> bookshelfs = getDBHelper().selectBookShelfList("type<'4'");
        if (bookshelfs == null || bookshelfs.size() == 0) {
            BookShelf bookShelf = new BookShelf();

            // The new shelf gets a random UUID, the first name in BOOKSHELF_NAMES_ID, type "1" and
            // sequence "0". Its id is stored under "bookshelfId" in the "pref" file.
            bookShelf.bookshelfId = UUID.randomUUID().toString();
            bookShelf.name = getText(CremaCommon.BOOKSHELF_NAMES_ID[0]).toString();
            bookShelf.type = "1";
            bookShelf.sequence = "0";
            getDBHelper().insertBookShelf(bookShelf);

            JHPreferenceManager.getInstance(this, KEY_PREFERENCE).setString("bookshelfId",
                    bookShelf.bookshelfId);
        } else {
            // When shelves already exist, nothing is changed; each row's fields are only logged.
            for (int i = 0; i < bookshelfs.size(); i++) {
                Log.d("shelfdev", "bookshelfId - " + bookshelfs.get(i).bookshelfId);
                Log.d("shelfdev", "name - " + bookshelfs.get(i).name);
                Log.d("shelfdev", "type - " + bookshelfs.get(i).type);
                Log.d("shelfdev", "sequence - " + bookshelfs.get(i).sequence);
            }
        }
    }

    private void rotateLock() {
        String lock = JHPreferenceManager.getInstance(this, KEY_PREFERENCE).getString(KEY_ROTATE_YN);
        // With "Y", the current orientation is requested so rotation stops; other orientation
        // values leave the request unchanged. Any value other than "Y" returns control to the
        // sensor and user settings.
        if (lock.equals("Y")) {
            switch (getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    private static boolean checkRootingDevice() {

        return false;


    }

    /**
     * Returns true at the first path that exists as a regular file. It returns false when no path
     * matches, including for an empty array.
     */
    private static boolean checkRootingFiles(String[] roots) {
        boolean isRooting = false;
        for (String filePath : roots) {
            File f = new File(filePath);
            if (f != null && f.exists() && f.isFile()) {
                isRooting = true;
                break;
            }
            isRooting = false;
        }
        return isRooting;
    }

    private void initApp() {


        // Runs before anything else in setup; the steps below follow in a fixed order.
        Utils.checkCrema();

        // Make AsyncTask run on the thread pool by default
        try {
            // setDefaultExecutor is looked up by reflection and, if found, makes later
            // AsyncTask.execute() calls use the thread pool. Any reflection failure is only
            // printed. The task from checkAppVersion has already started by this point, under the
            // previous default.
            Method method = AsyncTask.class.getMethod("setDefaultExecutor", Executor.class);
            method.invoke(null, AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // Must be assigned before initFirstApp, which inserts and deletes font rows through this
        // field.
        _dbHelper = DBHelper.getInstance(getApplicationContext());

        Boolean isRootingFlag = checkRootingDevice();
        Log.d("rootdev", "isRootingFlag = " + isRootingFlag);
        if (isRootingFlag) {
            CremaAlertBuilder alertBuilder = new CremaAlertBuilder(this);

            // Accepting the alert finishes the activity; the alert has no other button.
            alertBuilder.setTitle(getText(R.string.alert))
                    .setMessage(getText(R.string.find_su))
                    .setPositiveButton(getText(R.string.accept), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        }

        checkBookShelf();

        initSavePath();

        initSNS();
        
        initNotificationChannel();
        
        
        // The font seeding runs whenever "key_first_app_action" in the "pref" file is anything
        // other than "Y", including when it is unset.
        String isFirstApp = JHPreferenceManager.getInstance(this, KEY_PREFERENCE).getString(
                "key_first_app_action");
        if (!"Y".equals(isFirstApp)) {
            initFirstApp();
        }
    }

    /**
     * Seeds the font table. One system font is marked "in_app" and has both a file url and a local
     * path. The others are marked "download" or "download_yes24" with an empty path and a url made
     * from a base prefix or a full address. Each row takes its display name from a string resource
     * and its family from a fixed identifier.
     */
    private void initFirstApp() {
        FontInfo fontInfo;

        fontInfo = new FontInfo();
        fontInfo.fontName = getString(R.string.font_DroidSans);
        fontInfo.fontPosType = "in_app";
        fontInfo.fontFamily = "DroidSans";
        fontInfo.url = "file:///system/fonts/DroidSans.ttf";
        fontInfo.path = "/system/fonts/DroidSans.ttf";
        _dbHelper.insertFontInfo(fontInfo);

        fontInfo = new FontInfo();
        fontInfo.fontName = getString(R.string.font_KoPubBatangMedium);
        fontInfo.fontPosType = "download";
        fontInfo.fontFamily = "KoPubBatangMedium";
        fontInfo.url = FONT_DOWNLOAD_URL_YES24 + "KoPubBatangMedium.ttf";
        fontInfo.path = "";
        _dbHelper.insertFontInfo(fontInfo);

        fontInfo = new FontInfo();
        fontInfo.fontName = getString(R.string.font_CREMA_MYUNGJO2B);
        fontInfo.fontPosType = "download";
        fontInfo.fontFamily = "CREMA_MYUNGJO2B";
        fontInfo.url = FONT_DOWNLOAD_URL_YES24 + "CREMA_MYUNGJO2B.ttf";
        fontInfo.path = "";
        _dbHelper.insertFontInfo(fontInfo);

        fontInfo = new FontInfo();
        fontInfo.fontName = getString(R.string.font_SeoulNamsanB);
        fontInfo.fontPosType = "download";
        fontInfo.fontFamily = "SeoulNamsanB";
        fontInfo.url = FONT_DOWNLOAD_URL_YES24 + "SeoulNamsanB.ttf";
        fontInfo.path = "";
        _dbHelper.insertFontInfo(fontInfo);

        fontInfo = new FontInfo();
        fontInfo.fontName = getString(R.string.font_SeoulHangangB);
        fontInfo.fontPosType = "download";
        fontInfo.fontFamily = "SeoulHangangB";
        fontInfo.url = FONT_DOWNLOAD_URL_YES24 + "SeoulHangangB.ttf";
        fontInfo.path = "";
        _dbHelper.insertFontInfo(fontInfo);

        fontInfo = new FontInfo();
        fontInfo.fontName = getString(R.string.font_NanumGothic);
        fontInfo.fontPosType = "download";
        fontInfo.fontFamily = "NanumGothic";
        fontInfo.url = FONT_DOWNLOAD_URL_YES24 + "NanumGothic.ttf";
        fontInfo.path = "";
        _dbHelper.insertFontInfo(fontInfo);

        fontInfo = new FontInfo();
        fontInfo.fontName = getString(R.string.font_KoPubDotumLight);
        fontInfo.fontPosType = "download";
        fontInfo.fontFamily = "KoPubDotumLight";
        fontInfo.url = "http://cloud.k-epub.com/Fonts/KoPubDotumLight.ttf";
        fontInfo.path = "";
        _dbHelper.insertFontInfo(fontInfo);

        // Removes any row stored under this font's name; this method does not insert it again.
        _dbHelper.deleteFontInfo(getString(R.string.font_NanumMyeongjo));

        fontInfo = new FontInfo();
        fontInfo.fontName = getString(R.string.font_NanumPen);
        fontInfo.fontPosType = "download";
        fontInfo.fontFamily = "NanumPen";
        fontInfo.url = "http://cloud.k-epub.com/Fonts/NanumPen.ttf";
        fontInfo.path = "";
        _dbHelper.insertFontInfo(fontInfo);
        
        // Removes any row stored under this name in the same way; no replacement row is added for
        // it.
        _dbHelper.deleteFontInfo(getString(R.string.font_MH));

        fontInfo = new FontInfo();
        fontInfo.fontName = getString(R.string.font_UnGraphic);
        fontInfo.fontPosType = "download";
        fontInfo.fontFamily = "UnGraphic";
        fontInfo.url = "http://cloud.k-epub.com/Fonts/UnGraphic.ttf";
        fontInfo.path = "";
        _dbHelper.insertFontInfo(fontInfo);

        fontInfo = new FontInfo();
        fontInfo.fontName = getString(R.string.font_UnDinaru);
        fontInfo.fontPosType = "download";
        fontInfo.fontFamily = "UnDinaru";
        fontInfo.url = "http://cloud.k-epub.com/Fonts/UnDinaru.ttf";
        fontInfo.path = "";
        _dbHelper.insertFontInfo(fontInfo);

        fontInfo = new FontInfo();
        fontInfo.fontName = getString(R.string.font_UnPilgi);
        fontInfo.fontPosType = "download";
        fontInfo.fontFamily = "UnPilgi";
        fontInfo.url = "http://cloud.k-epub.com/Fonts/UnPilgi.ttf";
        fontInfo.path = "";
        _dbHelper.insertFontInfo(fontInfo);

        // From here on, rows use the "download_yes24" type and the second base prefix. The file
        // names carry a numeric prefix that the family names leave out.
        fontInfo = new FontInfo();
        fontInfo.fontName = getString(R.string.font_name_01_SDGothic_bMd);
        fontInfo.fontPosType = "download_yes24";
        fontInfo.fontFamily = "SDGothic_bMd";
        fontInfo.url = FONT_DOWNLOAD_URL_YES24_2 + "01_SDGothic-bMd.ttf";
        fontInfo.path = "";
        _dbHelper.insertFontInfo(fontInfo);

        fontInfo = new FontInfo();
        fontInfo.fontName = getString(R.string.font_name_06_SDGothicNeoa_dRg);
        fontInfo.fontPosType = "download_yes24";
        fontInfo.fontFamily = "SDGothicNeoa_dRg";
        fontInfo.url = FONT_DOWNLOAD_URL_YES24_2 + "06_SDGothicNeoa-dRg.ttf";
        fontInfo.path = "";
        _dbHelper.insertFontInfo(fontInfo);

        fontInfo = new FontInfo();
        fontInfo.fontName = getString(R.string.font_name_02_SDMyeongjo_bMd);
        fontInfo.fontPosType = "download_yes24";
        fontInfo.fontFamily = "SDMyeongjo_bMd";
        fontInfo.url = FONT_DOWNLOAD_URL_YES24_2 + "02_SDMyeongjo-bMd.ttf";
        fontInfo.path = "";
        _dbHelper.insertFontInfo(fontInfo);

        fontInfo = new FontInfo();
        fontInfo.fontName = getString(R.string.font_name_07_SDMyeongjoNeoa_cRg);
        fontInfo.fontPosType = "download_yes24";
        fontInfo.fontFamily = "SDMyeongjoNeoa_cRg";
        fontInfo.url = FONT_DOWNLOAD_URL_YES24_2 + "07_SDMyeongjoNeoa-cRg.ttf";
        fontInfo.path = "";
        _dbHelper.insertFontInfo(fontInfo);

        fontInfo = new FontInfo();
        fontInfo.fontName = getString(R.string.font_name_17_SDMyeongjoNeoa_eSm);
        fontInfo.fontPosType = "download_yes24";
        fontInfo.fontFamily = "SDMyeongjoNeoa_eSm";
        fontInfo.url = FONT_DOWNLOAD_URL_YES24_2 + "17_SDMyeongjoNeoa-eSm.ttf";
        fontInfo.path = "";
        _dbHelper.insertFontInfo(fontInfo);

        fontInfo = new FontInfo();
        fontInfo.fontName = getString(R.string.font_name_03_SDJebib_bRg);
        fontInfo.fontPosType = "download_yes24";
        fontInfo.fontFamily = "SDJebib_bRg";
        fontInfo.url = FONT_DOWNLOAD_URL_YES24_2 + "03_SDJebib-bRg.ttf";
        fontInfo.path = "";
        _dbHelper.insertFontInfo(fontInfo);

        fontInfo = new FontInfo();
        fontInfo.fontName = getString(R.string.font_name_18_SDSMJebi_cBd);
        fontInfo.fontPosType = "download_yes24";
        fontInfo.fontFamily = "SDSMJebi_cBd";
        fontInfo.url = FONT_DOWNLOAD_URL_YES24_2 + "18_SDSMJebi-cBd.ttf";
        fontInfo.path = "";
        _dbHelper.insertFontInfo(fontInfo);

        fontInfo = new FontInfo();
        fontInfo.fontName = getString(R.string.font_name_04_SDIyagi_bMd);
        fontInfo.fontPosType = "download_yes24";
        fontInfo.fontFamily = "SDIyagi_bMd";
        fontInfo.url = FONT_DOWNLOAD_URL_YES24_2 + "04_SDIyagi-bMd.ttf";
        fontInfo.path = "";
        _dbHelper.insertFontInfo(fontInfo);

        fontInfo = new FontInfo();
        fontInfo.fontName = getString(R.string.font_name_20_SDSwagger);
        fontInfo.fontPosType = "download_yes24";
        fontInfo.fontFamily = "SDSwagger";
        fontInfo.url = FONT_DOWNLOAD_URL_YES24_2 + "20_SDSwagger.ttf";
        fontInfo.path = "";
        _dbHelper.insertFontInfo(fontInfo);

        fontInfo = new FontInfo();
        fontInfo.fontName = getString(R.string.font_name_12_SDYale_aLt);
        fontInfo.fontPosType = "download_yes24";
        fontInfo.fontFamily = "SDYale_aLt";
        fontInfo.url = FONT_DOWNLOAD_URL_YES24_2 + "12_SDYale-aLt.ttf";
        fontInfo.path = "";
        _dbHelper.insertFontInfo(fontInfo);

        fontInfo = new FontInfo();
        fontInfo.fontName = getString(R.string.font_name_11_SDSangaaLt);
        fontInfo.fontPosType = "download_yes24";
        fontInfo.fontFamily = "SDSangaaLt";
        fontInfo.url = FONT_DOWNLOAD_URL_YES24_2 + "11_SDSanga-aLt.ttf";
        fontInfo.path = "";
        _dbHelper.insertFontInfo(fontInfo);

        fontInfo = new FontInfo();
        fontInfo.fontName = getString(R.string.font_name_05_SDBaikzongyulPen_bMd);
        fontInfo.fontPosType = "download_yes24";
        fontInfo.fontFamily = "SDBaikzongyulPen_bMd";
        fontInfo.url = FONT_DOWNLOAD_URL_YES24_2 + "05_SDBaikzongyulPen-bMd.ttf";
        fontInfo.path = "";
        _dbHelper.insertFontInfo(fontInfo);

        fontInfo = new FontInfo();
        fontInfo.fontName = getString(R.string.font_name_14_SDGothicNeoRound_dRg);
        fontInfo.fontPosType = "download_yes24";
        fontInfo.fontFamily = "SDGothicNeoRound_dRg";
        fontInfo.url = FONT_DOWNLOAD_URL_YES24_2 + "14_SDGothicNeoRound-dRg.ttf";
        fontInfo.path = "";
        _dbHelper.insertFontInfo(fontInfo);

        fontInfo = new FontInfo();
        fontInfo.fontName = getString(R.string.font_name_09_SDSeongkyeong_bMd);
        fontInfo.fontPosType = "download_yes24";
        fontInfo.fontFamily = "SDSeongkyeong_bMd";
        fontInfo.url = FONT_DOWNLOAD_URL_YES24_2 + "09_SDSeongkyeong-bMd.ttf";
        fontInfo.path = "";
        _dbHelper.insertFontInfo(fontInfo);

        fontInfo = new FontInfo();
        fontInfo.fontName = getString(R.string.font_name_19_SDSsukssuk_bMd);
        fontInfo.fontPosType = "download_yes24";
        fontInfo.fontFamily = "SDSsukssuk_bMd";
        fontInfo.url = FONT_DOWNLOAD_URL_YES24_2 + "19_SDSsukssuk-bMd.ttf";
        fontInfo.path = "";
        _dbHelper.insertFontInfo(fontInfo);

        fontInfo = new FontInfo();
        fontInfo.fontName = getString(R.string.font_name_13_SDCheonnyeon_bMd);
        fontInfo.fontPosType = "download_yes24";
        fontInfo.fontFamily = "SDCheonnyeon_bMd";
        fontInfo.url = FONT_DOWNLOAD_URL_YES24_2 + "13_SDCheonnyeon-bMd.ttf";
        fontInfo.path = "";
        _dbHelper.insertFontInfo(fontInfo);

        fontInfo = new FontInfo();
        fontInfo.fontName = getString(R.string.font_name_16_SDBanhaetseo_bMd);
        fontInfo.fontPosType = "download_yes24";
        fontInfo.fontFamily = "SDBanhaetseo_bMd";
        fontInfo.url = FONT_DOWNLOAD_URL_YES24_2 + "16_SDBanhaetseo-bMd.ttf";
        fontInfo.path = "";
        _dbHelper.insertFontInfo(fontInfo);

        fontInfo = new FontInfo();
        fontInfo.fontName = getString(R.string.font_name_15_SDJeungsu);
        fontInfo.fontPosType = "download_yes24";
        fontInfo.fontFamily = "SDJeungsu";
        fontInfo.url = FONT_DOWNLOAD_URL_YES24_2 + "15_SDJeungsu.ttf";
        fontInfo.path = "";
        _dbHelper.insertFontInfo(fontInfo);

        fontInfo = new FontInfo();
        fontInfo.fontName = getString(R.string.font_name_08_SDParkhyojin_bMd);
        fontInfo.fontPosType = "download_yes24";
        fontInfo.fontFamily = "SDParkhyojin_bMd";
        fontInfo.url = FONT_DOWNLOAD_URL_YES24_2 + "08_SDParkhyojin-bMd.ttf";
        fontInfo.path = "";
        _dbHelper.insertFontInfo(fontInfo);

        fontInfo = new FontInfo();
        fontInfo.fontName = getString(R.string.font_name_10_SDEpisode_bMd);
        fontInfo.fontPosType = "download_yes24";
        fontInfo.fontFamily = "SDEpisode_bMd";
        fontInfo.url = FONT_DOWNLOAD_URL_YES24_2 + "10_SDEpisode-bMd.ttf";
        fontInfo.path = "";
        _dbHelper.insertFontInfo(fontInfo);
    }
    
    private void initSNS() {

        // A result of "N" clears the automatic Twitter sign-in and stores "N" under
        // "key_twitter_login"; any other result leaves both untouched.
        String _strTwitterAuthBuffer = TwitterActivity.isTwitterUnAuth(this);

        if ("N".equals(_strTwitterAuthBuffer)) {
            TwitterActivity.delTwitterAutoAuth(this);
            JHPreferenceManager.getInstance(this, KEY_PREFERENCE).setString("key_twitter_login", "N");
        }
    }

    public void initSavePath() {
        // A result of 1 only triggers a toast. The cache, thumbnail and user font paths below are
        // set no matter what initPath returned.
        int result = Const.initPath(getApplicationContext());

        if (result == 1)
            Toast.makeText(this, getString(R.string.do_not_have_sdcard), Toast.LENGTH_LONG).show();

        AsyncImageView.setCachePath(Const.getCachePath());
        AsyncImageView.setCompletePath(Const.getThumbnailPath());
        
        Const.setUserFontsPath(this);

    }
    
    private void initNotificationChannel() {
    	
    	// The stored flag is checked first and short-circuits everything. Below Android O (API
    	// 26), NotificationChannel does not exist, so the method returns before touching it.
    	if (Yes24PrefrenceManager.getInstance(this).getBoolean("KEY_CREATE_NOTIFICATION_CHANNEL")) {
			return;
    	}
    	
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            return;
        }
        
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        
        // Two channels are created: "channel_id_tts" at low importance and "channel_id_download"
        // at default importance, both without launcher badges.
        NotificationChannel ttsChannel = new NotificationChannel("channel_id_tts", "TTS 플레이어", NotificationManager.IMPORTANCE_LOW);
        ttsChannel.setShowBadge(false);
        notificationManager.createNotificationChannel(ttsChannel);
        
        NotificationChannel downloadChannel = new NotificationChannel("channel_id_download", "도서 다운로드", NotificationManager.IMPORTANCE_DEFAULT);
        downloadChannel.setShowBadge(false);
        notificationManager.createNotificationChannel(downloadChannel);
    }
    
    private void checkAppVersion() {
    	new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... params) {
				// Runs off the UI thread; a null result means no dialog is shown.
				return Yes24API.GetLatestVersion(context);
			}
			
			@Override
			protected void onPostExecute(final String latestVersion) {
				super.onPostExecute(latestVersion);
				if (latestVersion != null) {
					final String curVersion = getString(R.string.app_version);
					// A dialog is offered only when compareVersion(cur, latest) is negative and
					// the user has not dismissed the prompt for this same installed version.
					if (Utils.compareVersion(curVersion, latestVersion) < 0) {
						String popupVersion = Yes24PrefrenceManager.getInstance(context)
								.getString("KEY_APP_UPDATE_POPUP_VERSION", "");
						// The neutral button stores curVersion, which hides the prompt only while
						// that version is installed. For example, after storing "2.0.1" and then
						// updating to "2.0.2", the stored value no longer matches and the prompt
						// returns if a newer version exists.
						if (popupVersion.equals(curVersion) == false) {
							new AlertDialog.Builder(context)
							.setTitle(R.string.alert)
							.setMessage("새로운 버전이 있습니다.\n업데이트 하시겠습니까?")
							.setPositiveButton(R.string.text_button_app_update, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Opens the store listing for this package through an
									// ACTION_VIEW intent with a market URI built from
									// getPackageName().
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
									dialog.dismiss();
								}
							})
							.setNegativeButton("닫기", null)
							.setNeutralButton("다시 보지 않기", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Yes24PrefrenceManager.getInstance(context)
										.setString("KEY_APP_UPDATE_POPUP_VERSION", curVersion);
									dialog.dismiss();
								}
							})
							.show();
						}
					}
				}
			}
		}.execute();
    }
}
