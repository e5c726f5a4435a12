/*
 * Builds and runs the reader's settings screen. onCreateView inflates the layout, routes clicks on
 * the rows to onClick, and sets each toggle view's selected state from stored preferences, then
 * refresh() shows or hides the sections that depend on login. onClick branches on the view id: it
 * flips a preference together with its indicator view, pushes or adds another fragment, asks for a
 * runtime permission, or sends a network request. Requests go through CremaRequest with this
 * fragment as listener, and connectionSuccess routes each reply by the identifier string given
 * when it was sent. Permission grants are only recorded and are acted on in onResume, and a view
 * id passed in arguments or a new intent replays a click on that view.
 */
package com.garvirio.crema.lunar.ui.fragment.setting;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.lunar.common.CremaCommon;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.sns.EvernoteFragment;
import com.garvirio.crema.lunar.sns.FacebookFragment;
import com.garvirio.crema.lunar.sns.TwitterFragment;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqUserDeviceCheck;
import com.garvirio.crema.lunar.sync.connection.response.ResAuthService;
import com.garvirio.crema.lunar.sync.connection.response.ResBaseObject;
import com.garvirio.crema.lunar.ui.fragment.DeviceManageFragment;
import com.garvirio.crema.lunar.ui.fragment.LoginFragment;
import com.garvirio.crema.lunar.ui.fragment.infomation.CustomerInfoFragment;
import com.garvirio.crema.lunar.ui.fragment.infomation.GuideFragment;
import com.garvirio.crema.lunar.ui.fragment.infomation.NoticeListFragment;
import com.garvirio.crema.lunar.ui.fragment.infomation.OpenSourceLicenseFragment;
import com.garvirio.crema.lunar.ui.fragment.sdcard.SDCardFragment;
import com.garvirio.crema.lunar.ui.inquiry.InquiryActivity;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.garvirio.crema.touchevent.TouchAreaHelper;
import com.quavolio.ebook.fourth.R;
import com.quavolio.ebook.fourth.Yes24PrefrenceManager;
import com.quavolio.ebook.fourth.request.ReqDeviceBookClubCouponInsert;
import com.quavolio.ebook.fourth.request.ReqSetFlatRateEndDate;
import com.quavolio.ebook.fourth.response.ResBookClubCouponInsert;

import org.joda.time.DateTime;

/**
 * Serves as the click listener for the setting rows, the HTTP listener for its own requests, and
 * the change listener for the page-touch-area radio group.
 */
public class SettingFragment extends CremaFragment implements View.OnClickListener, JHHttpConnection.IConnListener,
        RadioGroup.OnCheckedChangeListener {
    public static final String TAG = "SettingFragment";
    /**
     * Build.DISPLAY is matched against this prefix to decide whether the device coupon row is
     * shown, and the same string is sent as the device name in deviceBookClubCouponInsert.
     */
    private static final String BE_Y_PAD_DEVICE_ID = "BTV-DL09C413";

    private EditText _editText;
    TextView _textCurrentSavePath = null; // 저장경로

    LinearLayout llCustomerInfo, llNotice, llFaq, llInquiry, llViewerGuide, llClausePrivacy, llOpenSourceLicense;

    /**
     * KEY_SAVE_PATH stores an int index into CremaCommon.STORAGE_NAME_RES_ID, and KEY_ROTATE_YN
     * stores "Y" or "N"; both live in the "pref" JHPreferenceManager store.
     */
    final String KEY_SAVE_PATH = "key_save_path";
    final String KEY_ROTATE_YN = "key_rotate_yn";
    /**
     * These keys are static so that the static helpers useAutoSync and isOldBookmark can read them
     * without a fragment instance.
     */
    final static String KEY_SYNC_AUTO = "KEY_SYNC_AUTO";
    final static String KEY_BOOKMARKOLD_YN = "KEY_BOOKMARKOLD_YN";

    View _viewRotateCheck = null;
    /**
     * Key for a view id, in arguments or an intent extra, whose click is replayed by onResume or
     * onNewIntent; 0 means no click to replay.
     */
    private static final String KEY_ON_CLICK_ID = "KEY_ON_CLICK_ID";
    private View rootView;
    private TextView mTextViewName;
    private View llBookClub;
    private TextView tvBookClubUserInfo;
    private View llBookClubUserInfo;
    private LinearLayout llRegisterCoupon;

    private View llRegisterBookClubCouponKtBeYPad;
    private View llRegisterBookClubCouponGalaxyTabS5e;
    private TextView tvBookClubGalaxyCouponName;


    private LinearLayout llTest, llExtentDate;
    private View vCheckTest;
    private EditText etExtentDate;
    private Button btnExtendDate;

    private View dataPopup;
    private Yes24PrefrenceManager prefrenceManager;
    private View vCheckAutoSync;
    private View vCommonStyle;
    private LinearLayout llFullScreen;
    private View vFullscreen;
    private View vAlterFinishBook;
    private View vKeepScreenOn;
    private View vDeleteRentExpire;
    private TextView tvEpubPageStyle;

    private RadioGroup rgPageAreaTouch;
    /**
     * Request code of a permission just granted (0 for storage, 1 for phone state), or -1 when
     * none is pending; onRequestPermissionsResult sets it and onResume consumes and resets it.
     */
    private int grantedPermission = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // prefrenceManager has to be assigned here, before the toggle views below read their
        // starting state from it.
        prefrenceManager = Yes24PrefrenceManager.getInstance(getActivity());
        rootView = inflater.inflate(R.layout.setting_fragment, null);

        rootView.findViewById(R.id.button_store_account_manage).setOnClickListener(this);
        rootView.findViewById(R.id.btn_message_list).setOnClickListener(this);
        rootView.findViewById(R.id.button_twitter_authentication).setOnClickListener(this);
        rootView.findViewById(R.id.button_facebook_authentication).setOnClickListener(this);
        rootView.findViewById(R.id.button_evernote_authentication).setOnClickListener(this);
        rootView.findViewById(R.id.button_auth_number_login).setOnClickListener(this);
        rootView.findViewById(R.id.button_add_font).setOnClickListener(this);
        rootView.findViewById(R.id.button_change_save_path).setOnClickListener(this);
        rootView.findViewById(R.id.ll_delete_rent_expire).setOnClickListener(this);

        mTextViewName = (TextView) rootView.findViewById(R.id.textView_userName);

        llBookClub = rootView.findViewById(R.id.ll_book_club);
        tvBookClubUserInfo = (TextView) rootView.findViewById(R.id.tv_book_club_user_info);
        llBookClubUserInfo = rootView.findViewById(R.id.ll_book_club_user_info);
        llRegisterCoupon = (LinearLayout) rootView.findViewById(R.id.ll_register_coupon);
        rootView.findViewById(R.id.btn_register_coupon).setOnClickListener(this);
        rootView.findViewById(R.id.btn_register_book_club_coupon).setOnClickListener(this);

        llRegisterBookClubCouponKtBeYPad = rootView.findViewById(R.id.ll_register_book_club_coupon_kt_be_y_pad);
        llRegisterBookClubCouponKtBeYPad.setOnClickListener(this);
        // The row is made visible only on matching builds; on any other build its visibility stays
        // as the layout defines it.
        if (Build.DISPLAY.startsWith(BE_Y_PAD_DEVICE_ID)) {
            llRegisterBookClubCouponKtBeYPad.setVisibility(View.VISIBLE);
        }


        llRegisterBookClubCouponGalaxyTabS5e = rootView.findViewById(R.id.ll_register_book_club_coupon_galaxy_tab_s5e);
        llRegisterBookClubCouponGalaxyTabS5e.setOnClickListener(this);
        tvBookClubGalaxyCouponName = (TextView) rootView.findViewById(R.id.tv_book_club_galaxy_coupon_name);
        // Shown only when Utils.getGalaxyModelName returns non-null, and that returned name is
        // filled into the row's label format string.
        if (Utils.getGalaxyModelName() != null) {
            llRegisterBookClubCouponGalaxyTabS5e.setVisibility(View.VISIBLE);
            tvBookClubGalaxyCouponName.setText(String.format(getString(R.string.setting_text_format_book_club_galaxy_coupon_name), Utils.getGalaxyModelName()));
        }


        llTest = (LinearLayout) rootView.findViewById(R.id.ll_test);
        vCheckTest = rootView.findViewById(R.id.v_check_test);
        vCheckTest.setOnClickListener(this);
        // The test toggle starts from Const.debugFlag; clicking it later passes the new state to
        // Const.setDomain.
        vCheckTest.setSelected(Const.debugFlag);
        llExtentDate = (LinearLayout) rootView.findViewById(R.id.ll_extend_date);
        etExtentDate = (EditText) rootView.findViewById(R.id.et_extend_date);
        btnExtendDate = (Button) rootView.findViewById(R.id.btn_extend_date);
        btnExtendDate.setOnClickListener(this);
        // The test and date-extension rows appear only when a user is logged in and their userId
        // equals this literal; checking for null first keeps a logged-out device from failing on
        // the userId read.
        if (CremaAccountManager.getInstance().getYes24UserInfo() != null && CremaAccountManager.getInstance().getYes24UserInfo().userId.equals("qa_operator")) {
            llTest.setVisibility(View.VISIBLE);
            llExtentDate.setVisibility(View.VISIBLE);
        }

        rootView.findViewById(R.id.ll_noti).setOnClickListener(this);
        dataPopup = rootView.findViewById(R.id.check_data_popup);
        dataPopup.setSelected(prefrenceManager.getBoolean("KEY_DATA_POPUP"));
        rootView.findViewById(R.id.ll_data_popup).setOnClickListener(this);

        _textCurrentSavePath = (TextView) rootView.findViewById(R.id.text_current_save_path);
        final View viewRotateLockCheck = rootView.findViewById(R.id.view_rotate_lock_check);
        viewRotateLockCheck.setOnClickListener(this);
        _viewRotateCheck = rootView.findViewById(R.id.view_rotate_lock_checkbtn);
        // The constant is on the left of equals, so a null stored value reads as unlocked rather
        // than failing.
        _viewRotateCheck.setSelected("Y".equals(JHPreferenceManager.getInstance(getActivity(), "pref").getString(KEY_ROTATE_YN)));

        rootView.findViewById(R.id.ll_sync_auto).setOnClickListener(this);
        vCheckAutoSync = rootView.findViewById(R.id.check_sync_auto);
        // The value comes from the static helper, so an unset preference shows as on, the same
        // default other callers of useAutoSync get.
        vCheckAutoSync.setSelected(useAutoSync(getActivity()));

        rootView.findViewById(R.id.button_show_info).setOnClickListener(this);
        Button btnClose = (Button) rootView.findViewById(R.id.button_close);
        btnClose.setVisibility(View.VISIBLE);
        btnClose.setOnClickListener(this);

        vCommonStyle = rootView.findViewById(R.id.v_common_style);
        // The common-style toggle defaults to off when unset, while the fullscreen toggle below
        // defaults to on.
        vCommonStyle.setSelected(JHPreferenceManager.getInstance(getActivity(), "pref").getBoolean("KEY_EPUB_COMMON_STYLE", false));
        rootView.findViewById(R.id.ll_common_style).setOnClickListener(this);

        rootView.findViewById(R.id.fl_user_file_add).setOnClickListener(this);

        llFullScreen = (LinearLayout) rootView.findViewById(R.id.ll_fullscreen);
        llFullScreen.setOnClickListener(this);
        vFullscreen = rootView.findViewById(R.id.v_fullscreen);
        vFullscreen.setSelected(JHPreferenceManager.getInstance(getActivity(), "pref").getBoolean("KEY_FULL_SCREEN", true));

        rootView.findViewById(R.id.ll_alter_finish_book).setOnClickListener(this);
        vAlterFinishBook = rootView.findViewById(R.id.v_alter_finish_book);
        vAlterFinishBook.setSelected(prefrenceManager.getBoolean("KEY_ALTER_FINISH_BOOK"));

        rootView.findViewById(R.id.ll_keep_screen_on).setOnClickListener(this);
        vKeepScreenOn = rootView.findViewById(R.id.v_keep_screen_on);
        vKeepScreenOn.setSelected(prefrenceManager.getBoolean("KEY_KEEP_SCREEN_ON"));

        llCustomerInfo = (LinearLayout) rootView.findViewById(R.id.ll_customer_info);
        llCustomerInfo.setOnClickListener(this);
        llNotice = (LinearLayout) rootView.findViewById(R.id.ll_notice);
        llNotice.setOnClickListener(this);
        llFaq = (LinearLayout) rootView.findViewById(R.id.ll_faq);
        llFaq.setOnClickListener(this);
        llInquiry = (LinearLayout) rootView.findViewById(R.id.ll_inquiry);
        llInquiry.setOnClickListener(this);
        llViewerGuide = (LinearLayout) rootView.findViewById(R.id.ll_viewer_guide);
        llViewerGuide.setOnClickListener(this);
        llClausePrivacy = (LinearLayout) rootView.findViewById(R.id.ll_clause_privacy);
        llClausePrivacy.setOnClickListener(this);
        llOpenSourceLicense = (LinearLayout) rootView.findViewById(R.id.ll_open_source_license);
        llOpenSourceLicense.setOnClickListener(this);
        // The fullscreen row is hidden on devices that report a permanent menu key or a hardware
        // back key, so the option only appears when neither is present.
        boolean hasMenuKey = ViewConfiguration.get(getActivity()).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        if (hasMenuKey || hasBackKey) {
            llFullScreen.setVisibility(View.GONE);
        }

        tvEpubPageStyle = (TextView) rootView.findViewById(R.id.tv_epub_page_style);
        rootView.findViewById(R.id.fl_epub_page_style).setOnClickListener(this);

        rgPageAreaTouch = (RadioGroup) rootView.findViewById(R.id.rg_page_area_touch);
        // The touch area is stored as the ordinal of a TouchAreaHelper.TOUCH_AREA constant and
        // defaults to LTOR. For example, a stored RTOL ordinal checks rb_right_to_left, and a
        // value that matches none of the three leaves no button checked.
        int touchArea = JHPreferenceManager.getInstance(getActivity(), "pref").getInt("key_touch_area", TouchAreaHelper.TOUCH_AREA.LTOR.ordinal());
        if (touchArea == TouchAreaHelper.TOUCH_AREA.LTOR.ordinal()) {
            rgPageAreaTouch.check(R.id.rb_left_to_right);
        } else if (touchArea == TouchAreaHelper.TOUCH_AREA.RTOL.ordinal()) {
            rgPageAreaTouch.check(R.id.rb_right_to_left);
        } else if (touchArea == TouchAreaHelper.TOUCH_AREA.TTOB.ordinal()) {
            rgPageAreaTouch.check(R.id.rb_top_to_bottom);
        }
        // The listener is attached after the initial check() calls, so restoring the saved choice
        // does not fire onCheckedChanged and rewrite the same value.
        rgPageAreaTouch.setOnCheckedChangeListener(this);


        vDeleteRentExpire = rootView.findViewById(R.id.v_delete_rent_expire);
        // Only the true case is applied; otherwise the view keeps its unselected default.
        if (Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_DELETE_RENT_EXPIRE")) {
            vDeleteRentExpire.setSelected(true);
        }

        rootView.findViewById(R.id.tv_temp_data_delete).setOnClickListener(this);

        // refresh reads mTextViewName, llRegisterCoupon, llBookClub and the book-club views, so it
        // has to run after all of them are looked up.
        refresh();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The stored int is used directly as an index into CremaCommon.STORAGE_NAME_RES_ID, so it
        // must stay inside that array's range. This runs on every resume so a path changed in
        // ChangeSavePathFragment shows up on return.
        int savePathIndex = JHPreferenceManager.getInstance(getActivity(), "pref").getInt(KEY_SAVE_PATH);
        _textCurrentSavePath.setText(getText(CremaCommon.STORAGE_NAME_RES_ID[savePathIndex]));

        // The stored style index, default 0, picks from the display array, while
        // showEpubBottomStyle offers choices from epub_bottom_style; the two arrays must stay
        // aligned by position.
        String style = getResources().getStringArray(R.array.epub_bottom_style_display)[JHPreferenceManager.getInstance(getActivity(), "pref").getInt("KEY_EPUB_BOTTOM_STYLE", 0)];
        tvEpubPageStyle.setText(style);

        int onClickViewId = 0;
        if (getArguments() != null) {
            onClickViewId = getArguments().getInt(KEY_ON_CLICK_ID, 0);
        }

        // Replays a click requested through arguments, then clears the arguments so a later resume
        // does not repeat it.
        if (onClickViewId != 0) {
            onClick(rootView.findViewById(onClickViewId));
            setArguments(null);
        }

        // a permission granted in onRequestPermissionsResult opens its screen here
        if (grantedPermission > -1) {
            // Code 0 opens SDCardFragment and code 1 opens PushSettingFragment, matching the
            // request codes that onClick passes to requestPermissions.
            switch (grantedPermission) {
                case 0:
                    pushFragment(R.id.fragment_container, new SDCardFragment());
                    break;
                case 1:
                    pushFragment(R.id.fragment_container, new PushSettingFragment());
                    break;
                default:
                    break;
            }
            // Resetting to -1 makes each grant open its screen only once.
            grantedPermission = -1;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Works like the replay in onResume but reads the view id from the new intent; a null
        // intent or a missing extra gives 0, so nothing is clicked.
        int onClickViewId = 0;
        if (intent != null) {
            onClickViewId = intent.getIntExtra(KEY_ON_CLICK_ID, 0);
        }

        if (onClickViewId != 0) {
            onClick(rootView.findViewById(onClickViewId));
            setArguments(null);
        }
    }

    @Override
    public void onClick(View v) {


        // Exactly one branch runs per click, chosen by view id; an id that matches no branch does
        // nothing.
        int id = v.getId();
        if (id == R.id.ll_noti) {
            // Push settings need READ_PHONE_STATE. Without it, the permission is requested with
            // code 1 and the screen opens later from onResume once granted; with it, the screen
            // opens at once.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        1);

            } else {
                pushFragment(R.id.fragment_container, new PushSettingFragment());
            }
        } else if (id == R.id.btn_message_list) {
            pushFragment(R.id.fragment_container, new PushMessageFragment());
        } else if (id == R.id.ll_data_popup) {
            // The preference is written with the negated current state before the view is flipped,
            // so both end up the same. For example, a selected view stores false and then becomes
            // unselected.
            prefrenceManager.setBoolean("KEY_DATA_POPUP", !dataPopup.isSelected());
            dataPopup.setSelected(!dataPopup.isSelected());
        } else if (id == R.id.button_close) {
            getActivity().onBackPressed();

        } else if (id == R.id.button_store_account_manage) {
            // Checks run in order: the network first, then login, then a device-check request
            // whose reply arrives in connectionSuccess as "device_check".
            if (!NetworkUtil.isNetworkStat(getActivity())) {
                showNetNotUseError(R.string.need_check_network);
            } else if (CremaAccountManager.getInstance().getYes24UserInfo() == null) {
                StartLogin();
            } else {
                requestDeviceCheck();
            }
        } else if (id == R.id.button_twitter_authentication) {
            // Each social account screen opens only when the network is available; offline, a
            // network dialog is shown instead.
            if (!NetworkUtil.isNetworkStat(getActivity())) {
                showNetworkDialog(getActivity());
            } else {
                pushFragment(R.id.fragment_container, new TwitterFragment());
            }
        } else if (id == R.id.button_facebook_authentication) {
            if (!NetworkUtil.isNetworkStat(getActivity())) {
                showNetworkDialog(getActivity());
            } else {
                pushFragment(R.id.fragment_container, new FacebookFragment());
            }
        } else if (id == R.id.button_evernote_authentication) {
            if (!NetworkUtil.isNetworkStat(getActivity())) {
                showNetworkDialog(getActivity());
            } else {
                pushFragment(R.id.fragment_container, new EvernoteFragment());
            }
        } else if (id == R.id.button_auth_number_login) {
            // The auth-number screen needs a logged-in user; without one only a toast is shown.
            if (CremaAccountManager.getInstance().getYes24UserInfo() == null) {
                Toast.makeText(context, R.string.setting_msg_auth_number_login, Toast.LENGTH_SHORT).show();
            } else {
                AddModalFragment(R.id.fragment_container, new AuthNumberFragment());
            }
        } else if (id == R.id.button_add_font) {
            pushFragment(R.id.fragment_container, new FontAddFragment());
        } else if (id == R.id.button_change_save_path) {
            pushFragment(R.id.fragment_container, new ChangeSavePathFragment());
        } else if (id == R.id.view_rotate_lock_check) {
            rotateLock();

        } else if (id == R.id.button_show_info) {
            pushFragment(R.id.fragment_container, new AppInfoFragment());

        } else if (id == R.id.ll_sync_auto) {
            JHPreferenceManager.getInstance(getActivity(), "pref").setBoolean(KEY_SYNC_AUTO, !vCheckAutoSync.isSelected());
            vCheckAutoSync.setSelected(!vCheckAutoSync.isSelected());

        } else if (id == R.id.ll_common_style) {
            JHPreferenceManager.getInstance(getActivity(), "pref").setBoolean("KEY_EPUB_COMMON_STYLE", !vCommonStyle.isSelected());
            vCommonStyle.setSelected(!vCommonStyle.isSelected());

        } else if (id == R.id.fl_user_file_add) {
            // Adding user files needs READ_EXTERNAL_STORAGE, requested with code 0; SDCardFragment
            // then opens from onResume once granted.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        0);

            } else {
                pushFragment(R.id.fragment_container, new SDCardFragment());
            }

        } else if (id == R.id.ll_fullscreen) {
            JHPreferenceManager.getInstance(getActivity(), "pref").setBoolean("KEY_FULL_SCREEN", !vFullscreen.isSelected());
            vFullscreen.setSelected(!vFullscreen.isSelected());

        } else if (id == R.id.ll_alter_finish_book) {
            prefrenceManager.setBoolean("KEY_ALTER_FINISH_BOOK", !vAlterFinishBook.isSelected());
            vAlterFinishBook.setSelected(!vAlterFinishBook.isSelected());
        } else if (id == R.id.ll_keep_screen_on) {
            // This branch flips the view first and then stores its new state, the reverse order of
            // the other toggles, with the same result.
            vKeepScreenOn.setSelected(!vKeepScreenOn.isSelected());
            prefrenceManager.setBoolean("KEY_KEEP_SCREEN_ON", vKeepScreenOn.isSelected());
        } else if (id == R.id.fl_epub_page_style) {
            showEpubBottomStyle();
        } else if (id == R.id.btn_register_coupon) {
            pushFragment(R.id.fragment_container, new CouponRegisterFragment());
        } else if (id == R.id.btn_register_book_club_coupon) {
            pushFragment(R.id.fragment_container, new BookClubCouponRegisterFragment());

        } else if (id == R.id.ll_register_book_club_coupon_kt_be_y_pad) {
            // Registers a fixed coupon number for this device after a network check; the reply is
            // handled in connectionSuccess as "IDENTIFIER_BOOK_CLUB_COUPON_INSERT".
            if (!NetworkUtil.isNetworkStat(context)) {
                showNetworkDialog(context);
            } else {
                deviceBookClubCouponInsert("227197");
            }
        } else if (id == R.id.ll_register_book_club_coupon_galaxy_tab_s5e) {
            // Passes this row's own view id to BookClubCouponRegisterFragment under
            // KEY_ON_CLICK_ID.
            Bundle args = new Bundle();
            args.putInt(KEY_ON_CLICK_ID, id);
            BookClubCouponRegisterFragment f = new BookClubCouponRegisterFragment();
            f.setArguments(args);
            pushFragment(R.id.fragment_container, f);

        } else if (id == R.id.v_check_test) {
            // Flips the test toggle and passes the new state to Const.setDomain; the same toggle
            // also picks the host prefix for the end-date request below.
            vCheckTest.setSelected(!vCheckTest.isSelected());
            Const.setDomain(vCheckTest.isSelected());
        } else if (id == R.id.ll_delete_rent_expire) {
            vDeleteRentExpire.setSelected(!vDeleteRentExpire.isSelected());
            Yes24PrefrenceManager.getInstance(getActivity()).setBoolean("KEY_DELETE_RENT_EXPIRE", vDeleteRentExpire.isSelected());
        } else if (id == R.id.btn_extend_date) {
            // Builds the end-date request from the logged-in user's store id and user number and
            // the raw text of etExtentDate. The host prefix is "apptest" when the test toggle is
            // selected and "svc" otherwise. connectionSuccess has no branch for
            // "IDENTIFIER_EXTEND_DATE", so only the superclass handling runs on its reply.
            ReqSetFlatRateEndDate req = new ReqSetFlatRateEndDate();
            req.storeId = CremaAccountManager.getInstance().getYes24UserInfo().storeId;
            req.userNo = CremaAccountManager.getInstance().getYes24UserInfo().userNo;
            req.syncDate = etExtentDate.getText().toString();
            CremaRequest.send(getActivity(), this, String.format("https://%s.epub-service.example/Service/CustomerService/CustomerService.svc/SetFlatRateEndDate", vCheckTest.isSelected() ? "apptest" : "svc"), req, "IDENTIFIER_EXTEND_DATE", new CremaDataSet(ResBaseObject.class));

        } else if (id == R.id.ll_customer_info) {
            AddModalFragment(R.id.fragment_container, new CustomerInfoFragment());
        } else if (id == R.id.ll_notice) {
            // Notices and FAQ share NoticeListFragment and differ only by list_type: 1 for
            // notices, 2 for FAQ.
            NoticeListFragment fragment = new NoticeListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("list_type", 1);
            fragment.setArguments(bundle);
            AddModalFragment(R.id.fragment_container, fragment);
        } else if (id == R.id.ll_faq) {
            NoticeListFragment fragment = new NoticeListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("list_type", 2);
            fragment.setArguments(bundle);
            AddModalFragment(R.id.fragment_container, fragment);
        } else if (id == R.id.ll_inquiry) {
            // The inquiry screen opens only for a logged-in user; otherwise directLogin is called
            // instead.
            UserInfo userInfo = CremaAccountManager.getInstance().getYes24UserInfo();
            if (userInfo != null) {
                startActivity(new Intent(getActivity(), InquiryActivity.class));
            } else {
                directLogin();
            }
        } else if (id == R.id.ll_viewer_guide) {
            AddModalFragment(R.id.fragment_container, new GuideFragment());
        } else if (id == R.id.ll_clause_privacy) {
            // Opens the privacy terms page with an ACTION_VIEW intent, so the web page is handled
            // outside the app.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.bookstore.example/Momo/Member/clause_privacy.aspx")));
        } else if (id == R.id.ll_open_source_license) {
            AddModalFragment(R.id.fragment_container, new OpenSourceLicenseFragment());

        } else if (id == R.id.tv_temp_data_delete) {
            // Temporary data is deleted only on the positive button; cancel has a null listener,
            // so it just closes the dialog.
            new AlertDialog.Builder(context)
                    .setTitle(R.string.setting_button_text_temp_data_delete)
                    .setMessage(R.string.setting_dialog_message_temp_data_delete)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Utils.deleteTempData();
                            Toast.makeText(context, R.string.setting_toast_message_temp_data_delete, Toast.LENGTH_SHORT).show();

                        }
                    }).show();
        }
    }

    /**
     * Returns true when the auto-sync preference has never been set.
     */
    public static boolean useAutoSync(Context c) {
        return JHPreferenceManager.getInstance(c, "pref").getBoolean(KEY_SYNC_AUTO, true);
    }

    /**
     * True only when the stored value is exactly "Y"; an unset value defaults to "N" and gives
     * false.
     */
    public static boolean isOldBookmark(Context mContext) {
        return JHPreferenceManager.getInstance(mContext, "pref").getString(KEY_BOOKMARKOLD_YN, "N").equals("Y");
    }

    /**
     * When the stored flag is "Y", this unlocks: it clears the indicator, stores "N" and hands
     * orientation back to the system with UNSPECIFIED. Otherwise it stores "Y" and pins the
     * activity to its current portrait or landscape orientation; any other configuration value
     * sets the flag without changing the requested orientation.
     */
    private void rotateLock() {
        if (JHPreferenceManager.getInstance(getActivity(), "pref").getString(KEY_ROTATE_YN).equals("Y")) {
            _viewRotateCheck.setSelected(false);
            JHPreferenceManager.getInstance(getActivity(), "pref").setString(KEY_ROTATE_YN, "N");
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            _viewRotateCheck.setSelected(true);
            JHPreferenceManager.getInstance(getActivity(), "pref").setString(KEY_ROTATE_YN, "Y");

            final int orientation = getResources().getConfiguration().orientation;
            switch (orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens LoginFragment for store index 0, the same index used for Const.STORE_CODES[0] in
     * requestDeviceCheck and for DeviceManageFragment.
     */
    private void StartLogin() {
        LoginFragment fragment = new LoginFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("storeIndex", 0);
        fragment.setArguments(bundle);
        pushFragment(R.id.fragment_container, fragment);
    }

    /**
     * Progress updates are ignored; this screen only shows an indeterminate loading dialog.
     */
    @Override
    public void connectionProgress(int increase, int total) {
    }

    /**
     * Logged in, it shows the greeting, coupon and book-club sections, and fills in the member
     * details only when KEY_BOOK_CLUB_USER_INFO_USEYN is set. Logged out, it shows the login
     * prompt and hides those sections. The coupon reply path calls it again so that new preference
     * values show up.
     */
    public void refresh() {
        UserInfo userInfo = CremaAccountManager.getInstance().getYes24UserInfo();
        if (userInfo != null) {
            // Formats the user id followed by the greeting suffix in the format string.
            mTextViewName.setText(String.format("%s님! ", userInfo.userId));
            rootView.findViewById(R.id.TextView_SayHello).setVisibility(View.VISIBLE);
            llRegisterCoupon.setVisibility(View.VISIBLE);
            llBookClub.setVisibility(View.VISIBLE);
            if (Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_BOOK_CLUB_USER_INFO_USEYN")) {
                llBookClubUserInfo.setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.tv_book_club_date)).setText(String.format("%s까지", Utils.DateFormatChanger(Yes24PrefrenceManager.getInstance(getActivity()).getString("KEY_BOOK_CLUB_USER_INFO_END_DATE"), "yyyy-MM-dd HH:mm:ss.SSS", "yyyy.MM.dd HH:mm")));
                tvBookClubUserInfo.setText(Yes24PrefrenceManager.getInstance(context).getString("KEY_BOOK_CLUB_USER_INFO_GOODS_NAME"));
            } else {
                llBookClubUserInfo.setVisibility(View.GONE);
            }
        } else {
            mTextViewName.setText(R.string.LoginPlease);
            rootView.findViewById(R.id.TextView_SayHello).setVisibility(View.GONE);
            llRegisterCoupon.setVisibility(View.GONE);
            llBookClub.setVisibility(View.GONE);
        }
    }

    /**
     * Assumes a logged-in user, since userInfo fields are read without a null check; onClick only
     * calls it after confirming login. The loading dialog shown here is dismissed by
     * connectionSuccess or connectionFailed.
     */
    void requestDeviceCheck() {
        showLoadingDialog(R.drawable.loading_circle_ani);

        ReqUserDeviceCheck req = new ReqUserDeviceCheck();
        UserInfo userInfo = CremaAccountManager.getInstance().getYes24UserInfo();
        req.setData(Const.STORE_CODES[0], userInfo.userId, userInfo.userNo);
        CremaRequest.send(getActivity(), this, Const.AUTH_URL, req, "device_check", new CremaDataSet(ResAuthService.class));
    }

    @Override
    public void connectionSuccess(JHHttpConnection.IDataSet result, String identifier) {
        super.connectionSuccess(result, identifier);

        // The loading dialog is dismissed for every identifier before routing, including replies
        // whose request showed no dialog from this class.
        dismissLoadingDialog();

        // For "device_delete", a success removes all bookshelf books for the returned store and
        // user and then refreshes. A result code of "-104" goes to resultCodeRemovedThisDevice and
        // also refreshes, and any other result shows the server's message in an alert.
        if (identifier.equals("device_delete")) {
            ResAuthService res = (ResAuthService) ((CremaDataSet) result).getData();
            if (res.isSuccess() || res.equals("-104")) {
                deleteAllBookshelfBooks(res.storeId, res.userNo);
                refresh();
            } else if (res.resultCode.equals("-104")) {
                resultCodeRemovedThisDevice(res.storeId, res.userNo);
                refresh();
            } else {
                CremaAlertBuilder builder = new CremaAlertBuilder(getActivity());
                builder.setTitle(getText(R.string.alert))
                        .setMessage(res.resultMessage)
                        .setNegativeButton(getText(R.string.close), null)
                        .show();
            }
        } else if (identifier.equals("device_check")) {
            ResAuthService res = (ResAuthService) ((CremaDataSet) result).getData();
            // On success, the cached device list for this user and store is replaced before
            // DeviceManageFragment opens with canUpdate true, so that screen starts from the fresh
            // list.
            if (res.isSuccess()) {
                CremaAccountManager.getInstance().replaceDeviceInfoList(res.userNo, res.storeId, res.deviceList);
                DeviceManageFragment fragment = new DeviceManageFragment();
                Bundle bundle = new Bundle();
                UserInfo userInfo = CremaAccountManager.getInstance().getYes24UserInfo();

                bundle.putInt("storeIndex", 0);
                bundle.putString("userId", userInfo.userId);
                bundle.putString("userNo", userInfo.userNo);
                bundle.putBoolean("canUpdate", true);
                fragment.setArguments(bundle);
                pushFragment(R.id.fragment_container, fragment);
            } else {
                // Known result codes are mapped to local error strings, and any other code falls
                // back to the server's resultMessage. "-104" hands off to
                // resultCodeRemovedThisDevice and returns before an alert is built.
                String Message = res.resultMessage;
                if (res.resultCode.equals("-200")) Message = getString(R.string.error_User_Authentication_Insert_Update_Error);
                else if (res.resultCode.equals("-100")) Message = getString(R.string.error_User_Authentication_Fail);
                else if (res.resultCode.equals("-101")) Message = getString(R.string.error_User_Authentication_Incorrect_ID);
                else if (res.resultCode.equals("-102")) Message = getString(R.string.error_User_Authentication_Incorrect_password);
                else if (res.resultCode.equals("-103")) Message = getString(R.string.error_Device_Authentication_OverFlow);
                else if (res.resultCode.equals("-200")) Message = getString(R.string.error_Device_Authentication_Update_Fail);
                else if (res.resultCode.equals("-300")) Message = getString(R.string.error_Device_Authentication_Delete_Fail);
                else if (res.resultCode.equals("-104")) {
                    resultCodeRemovedThisDevice(res.storeId, res.userNo);
                    return;
                }

                CremaAlertBuilder builder = new CremaAlertBuilder(getActivity());
                builder.setTitle(getText(R.string.alert))
                        .setMessage(Message)
                        .setPositiveButton(getText(R.string.accept), null)
                        .show();
            }
        } else if (identifier.equals("IDENTIFIER_BOOK_CLUB_COUPON_INSERT")) {
            // The server's message is always shown. Boolean.parseBoolean is true only for the text
            // "true" in any case, so member info is requested again only when that holds and the
            // result code is "200".
            ResBookClubCouponInsert res = (ResBookClubCouponInsert) ((CremaDataSet) result).getData();
            showConfirmDialog(res.resultMsg);
            if (Boolean.parseBoolean(res.result) && res.resultCode.equals("200")) {
                requestBookClubUserInfo();
            }
        } else if (identifier.equals("IDENTIFIER_GET_BOOK_CLUB_USER_INFO")) {
            // The member-info reply only re-runs refresh, which reads the book-club preferences
            // again to update the section.
            refresh();
        }

    }

    @Override
    public void connectionFailed(int ErrorCode, String Message, String identifier) {
        // Failures get the superclass handling and close the loading dialog so the screen is not
        // left blocked.
        super.connectionFailed(ErrorCode, Message, identifier);
        dismissLoadingDialog();
    }

    /**
     * Shows a single-choice list from epub_bottom_style with the stored index checked. A tap
     * stores that position and shows the matching entry from epub_bottom_style_display, the same
     * pair of arrays onResume reads.
     */
    private void showEpubBottomStyle() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setAdapter(new StringCheckListAdapter(getActivity(), JHPreferenceManager.getInstance(getActivity(), "pref").getInt("KEY_EPUB_BOTTOM_STYLE", 0), getResources().getStringArray(R.array.epub_bottom_style)), new DialogInterface.OnClickListener() {


            public void onClick(DialogInterface dialog, int which) {
                JHPreferenceManager.getInstance(getActivity(), "pref").setInt("KEY_EPUB_BOTTOM_STYLE", which);

                String style = getResources().getStringArray(R.array.epub_bottom_style_display)[which];
                tvEpubPageStyle.setText(style);

                dialog.dismiss();
            }
        });
        // The dialog is created first so its ListView exists and the divider height can be set
        // before show().
        final AlertDialog alertDialog = builder.create();
        ListView listView = alertDialog.getListView();
        listView.setDividerHeight(4);
        alertDialog.show();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_left_to_right) {
            JHPreferenceManager.getInstance(getActivity(), "pref").setInt("key_touch_area", TouchAreaHelper.TOUCH_AREA.LTOR.ordinal());
        } else if (checkedId == R.id.rb_right_to_left) {
            JHPreferenceManager.getInstance(getActivity(), "pref").setInt("key_touch_area", TouchAreaHelper.TOUCH_AREA.RTOL.ordinal());
        } else if (checkedId == R.id.rb_top_to_bottom) {
            JHPreferenceManager.getInstance(getActivity(), "pref").setInt("key_touch_area", TouchAreaHelper.TOUCH_AREA.TTOB.ordinal());
        }
    }

    /**
     * Lists strings for the picker and shows a check mark only on the row at index. The index is
     * fixed when the adapter is built, so the mark does not move while the dialog is open; a tap
     * simply dismisses the dialog.
     */
    private class StringCheckListAdapter extends BaseAdapter {

        private Context context;
        private String[] strings;
        private int index;

        public StringCheckListAdapter(Context context, int index, String[] strings) {
            this.context = context;
            this.index = index;
            this.strings = strings;
        }

        @Override
        public int getCount() {
            return strings.length;
        }

        @Override
        public Object getItem(int position) {
            return strings[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder vh;
            if (convertView == null) {
                // context must be an Activity for this cast; showEpubBottomStyle passes
                // getActivity().
                convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.custom_check_list_item, null);
                vh = new ViewHolder();
                vh.textViewName = (TextView) convertView.findViewById(R.id.myTextView);
                vh.imageViewCheck = (ImageView) convertView.findViewById(R.id.imageView);
                // The holder is stored on the row view so a recycled convertView skips the
                // findViewById calls.
                convertView.setTag(vh);

            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            vh.textViewName.setText((String) getItem(position));
            // Visibility is set in both cases because a recycled row may still show the previous
            // row's check mark.
            if (position == index)
                vh.imageViewCheck.setVisibility(View.VISIBLE);
            else
                vh.imageViewCheck.setVisibility(View.GONE);


            return convertView;
        }

        class ViewHolder {
            TextView textViewName;
            ImageView imageViewCheck;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 0: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    grantedPermission = requestCode;
                } else {
                    Toast.makeText(getActivity(), R.string.msg_user_file_add_permission_denied, Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getActivity().getPackageName(), null)));
                }
                return;
            }

            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    grantedPermission = requestCode;
                } else {
                    Toast.makeText(getActivity(), R.string.msg_push_permission_denied, Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getActivity().getPackageName(), null)));
                }
                return;
            }
        }
    }

    /**
     * KT BE Y Pad 도서충전권 쿠폰번호 자동 등록
     *
     * @param couponNo 쿠폰번호
     */
    private void deviceBookClubCouponInsert(String couponNo) {
        // Assumes a logged-in user, since userNo is read without a null check. encData is the MD5
        // of today's date as yyyyMMdd, then the fixed literal, then the member number, joined in
        // that order; the reply is routed by "IDENTIFIER_BOOK_CLUB_COUPON_INSERT".
        showLoadingDialog();
        UserInfo userInfo = CremaAccountManager.getInstance().getYes24UserInfo();
        ReqDeviceBookClubCouponInsert req = new ReqDeviceBookClubCouponInsert();
        req.memNo = userInfo.userNo;
        req.coupNo = couponNo;
        req.deviceNo = Utils.getDeviceSerialNumber();
        req.deviceNm = BE_Y_PAD_DEVICE_ID;
        req.encData = Utils.getMD5String(DateTime.now().toString("yyyyMMdd") + "ENC_DATA_SALT" + req.memNo);
        CremaRequest.send(getActivity(), this, "https://api.bookstore.example/digital/Coupon/DeviceBookClubCoupInsert", req, "IDENTIFIER_BOOK_CLUB_COUPON_INSERT", new CremaDataSet(ResBookClubCouponInsert.class));

    }
}
