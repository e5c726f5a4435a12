/*
 * Lets the user write a new customer inquiry, or edit an existing one passed in the arguments, and
 * submits it to the e-book service. When the view is built it fills the form from any existing
 * inquiry, asks for the password if no auth token is stored, and starts a background logcat
 * capture. Login, attachment upload, insert and update requests all report back to
 * connectionSuccess or connectionFailed, which tell them apart by identifier string. The stored
 * auth token is shared state: login writes it, later requests send it as a bearer header, and
 * responses may replace it.
 */
package com.garvirio.crema.lunar.ui.inquiry;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.ui.fragment.infomation.InquiryOrderListDialog;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.http.dataset.GSONDataSet;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.TraceInfoUtil;
import com.quavolio.ebook.fourth.R;
import com.quavolio.ebook.fourth.Yes24PrefrenceManager;
import com.quavolio.ebook.fourth.response.ResEbook;
import com.quavolio.ebook.fourth.response.ResEbookFileUpload;
import com.quavolio.ebook.fourth.response.ResEbookLogin;
import com.quavolio.ebook.fourth.response.ResEbookMyQaList;

import java.io.File;
import java.util.HashMap;
import java.util.Scanner;

/**
 * Acts as the listener for its own clicks, network callbacks, order-dialog dismissal, spinner
 * selection and checkbox changes, so every UI and network event lands in this one object.
 */
public class InquiryWriteFragment extends CremaFragment implements View.OnClickListener, JHHttpConnection.IConnListener, DialogInterface.OnDismissListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Argument key for a serialized inquiry; when present, the form is opened in edit mode instead
     * of create mode.
     */
    public static final String BUNDLE_KEY_INQUIRY_DATA = "BUNDLE_KEY_INQUIRY_DATA";
    private Context mContext;

    private TextView tvTitleName;
    private TextView tvPrev;

    private EditText etInquiryTitle;
    private EditText etInquiryOrderNo;
    private TextView tvInquiryOrderNoRequest;
    private Spinner spInquiryContent;
    private EditText etInquiryContent;
    private TextView tvInquiryDeviceInfo;
    private TextView tvInquiryAttachFileName;
    private TextView tvInquiryAttachFileSelect;
    private CheckBox cbInquirySmsNoti;
    private EditText etInquirySmsNo;
    private CheckBox cbInquiryEmailNoti;
    private EditText etInquiryEmailAddress;
    private LinearLayout llInquiryPrivacyAgree;
    private CheckBox cbInquiryPrivacyAgree;
    private TextView tvInquiryPrivacyAgreeDetail;
    private TextView tvInquiryCancel;
    private TextView tvInquiryRegister;

    /**
     * Inquiry being edited, or null for a new one; this null check decides between the insert and
     * update requests on register.
     */
    private ResEbookMyQaList.Qa data;
    /**
     * Filtered logcat dump filled in by getLogText on a background thread; it stays null until
     * that task finishes or if the capture throws.
     */
    private String logText;

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes; a picked image longer than this is refused before upload.
     */
    private static final int ATTACH_IMAGE_SIZE = 5242880;   // 5MB
    /**
     * Matched in onActivityResult to pick out the gallery result that carries an attachment.
     */
    private static final int REQUEST_CODE_IMAGE_SELECT = 1;

    /**
     * Progress dialog shown during an attachment upload and dismissed from either network
     * callback, whichever request finishes.
     */
    private ProgressDialog fileAttachDialog;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Held as the context for dialogs, preferences and network calls for the rest of the
        // fragment's life.
        mContext = getActivity();

        View root = inflater.inflate(R.layout.fragment_inquiry_write, container, false);

        etInquiryTitle = (EditText) root.findViewById(R.id.et_inquiry_title);
        etInquiryOrderNo = (EditText) root.findViewById(R.id.et_inquiry_order_no);
        etInquiryOrderNo.setOnClickListener(this);
        tvInquiryOrderNoRequest = (TextView) root.findViewById(R.id.tv_inquiry_order_no_request);
        tvInquiryOrderNoRequest.setOnClickListener(this);
        spInquiryContent = (Spinner) root.findViewById(R.id.sp_inquiry_content);
        spInquiryContent.setOnItemSelectedListener(this);
        etInquiryContent = (EditText) root.findViewById(R.id.et_inquiry_content);
        tvInquiryDeviceInfo = (TextView) root.findViewById(R.id.tv_inquiry_device_info);
        // Pre-fills a device summary (model, OS version, app version) that is later sent as the
        // second section of the inquiry body.
        tvInquiryDeviceInfo.setText(String.format(getString(R.string.text_inquiry_device_info),
                TraceInfoUtil.deviceModel(), TraceInfoUtil.osVersion(), TraceInfoUtil.appVersion()));
        tvInquiryAttachFileName = (TextView) root.findViewById(R.id.tv_inquiry_attach_file_name);
        tvInquiryAttachFileSelect = (TextView) root.findViewById(R.id.tv_inquiry_attach_file_select);
        tvInquiryAttachFileSelect.setOnClickListener(this);
        cbInquirySmsNoti = (CheckBox) root.findViewById(R.id.cb_inquiry_sms_noti);
        cbInquirySmsNoti.setOnCheckedChangeListener(this);
        etInquirySmsNo = (EditText) root.findViewById(R.id.et_inquiry_sms_no);
        etInquirySmsNo.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        cbInquiryEmailNoti = (CheckBox) root.findViewById(R.id.cb_inquiry_email_noti);
        cbInquiryEmailNoti.setOnCheckedChangeListener(this);
        etInquiryEmailAddress = (EditText) root.findViewById(R.id.et_inquiry_email_address);
        llInquiryPrivacyAgree = (LinearLayout) root.findViewById(R.id.ll_inquiry_privacy_agree);
        cbInquiryPrivacyAgree = (CheckBox) root.findViewById(R.id.cb_inquiry_privacy_agree);
        tvInquiryPrivacyAgreeDetail = (TextView) root.findViewById(R.id.tv_inquiry_privacy_agree_detail);
        tvInquiryPrivacyAgreeDetail.setOnClickListener(this);
        tvInquiryCancel = (TextView) root.findViewById(R.id.tv_inquiry_cancel);
        tvInquiryCancel.setOnClickListener(this);
        tvInquiryRegister = (TextView) root.findViewById(R.id.tv_inquiry_register);
        tvInquiryRegister.setOnClickListener(this);

        if (getArguments() != null) {
            data = (ResEbookMyQaList.Qa) getArguments().getSerializable(BUNDLE_KEY_INQUIRY_DATA);
            if (data != null) {
                etInquiryTitle.setText(data.APL_TTL);

                // Splits the stored body on the same newline-eight-asterisks-newline separator
                // that register uses, e.g. "hi\n********\nModel A\n********\nlog" gives ["hi",
                // "Model A", "log"]. Only the first two parts go back into the form, so the old
                // log section is dropped and a fresh capture replaces it on resubmit.
                String[] descParts = data.APL_DESC.split("\n\\*{8}\n");
                etInquiryContent.setText(descParts[0]);
                if (descParts.length > 1) {
                    tvInquiryDeviceInfo.setText(descParts[1]);
                }

                // An existing inquiry was already agreed to, so the agreement row is hidden and
                // the box is ticked to pass the check in onClick.
                llInquiryPrivacyAgree.setVisibility(View.GONE);
                cbInquiryPrivacyAgree.setChecked(true);

                tvInquiryAttachFileName.setText(data.FILE_NM);

                // The box is checked before the text is set because onCheckedChanged clears the
                // field; setting the text first would let that listener wipe it.
                if (!TextUtils.isEmpty(data.USER_EMAIL)) {
                    cbInquiryEmailNoti.setChecked(true);
                    etInquiryEmailAddress.setText(data.USER_EMAIL);
                }

                if (!TextUtils.isEmpty(data.USER_PHONE)) {
                    cbInquirySmsNoti.setChecked(true);
                    etInquirySmsNo.setText(data.USER_PHONE);
                }
            }
        }

        // Runs after the form is filled so the password prompt, if any, appears over a complete
        // screen.
        checkAuthToken();

        getLogText();

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Resets the window's soft-input mode on the host activity when this fragment is torn
        // down.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    /**
     * Does nothing when a token is stored. Otherwise it asks for the account password and posts a
     * login; a failed login reaches connectionSuccess, which calls this method again, so the
     * prompt repeats until login succeeds or the user cancels and the activity closes.
     */
    private void checkAuthToken() {
        String token = Yes24PrefrenceManager.getInstance(mContext).getString("KEY_EBOOK_AUTH_TOKEN");
        if (TextUtils.isEmpty(token)) {
            final UserInfo userInfo = CremaAccountManager.getInstance().getYes24UserInfo();

            final EditText etPassword = new EditText(mContext);
            // Input type plus transformation method keep the typed password masked in the plain
            // EditText used as the dialog view.
            etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

            new AlertDialog.Builder(this.mContext)
                    .setTitle(R.string.title_alert_password_check)
                    .setMessage(String.format(getString(R.string.msg_alert_password_check), userInfo.userId))
                    .setView(etPassword)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    })
                    .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The login result comes back asynchronously to connectionSuccess
                            // under IDENTIFIER_USER_LOGIN; nothing is stored here.
                            if (NetworkUtil.isNetworkStat(mContext)) {
                                JHHttpConnection hcon = new JHHttpConnection();
                                HashMap<String,String> params = new HashMap<String, String>();
                                params.put("username", userInfo.userId);
                                params.put("password", etPassword.getText().toString());
                                hcon.setContentType("application/x-www-form-urlencoded");
                                hcon.post(mContext,
                                        InquiryWriteFragment.this,
                                        "https://api.ebookstore.example/digital/user/login",
                                        params,
                                        "IDENTIFIER_USER_LOGIN",
                                        new GSONDataSet(ResEbookLogin.class), false);
                            } else {

                                // With no network there is no way to get a token, so acknowledging
                                // this alert closes the screen.
                                new AlertDialog.Builder(mContext)
                                        .setTitle(R.string.alert)
                                        .setMessage(R.string.need_check_network)
                                        .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                getActivity().finish();
                                            }
                                        })
                                        .show();
                            }

                        }
                    })
                    .show();
        }
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();

        // Both the order field and its request link open the order picker; its chosen number is
        // copied in onDismiss.
        if (viewId == R.id.et_inquiry_order_no || viewId == R.id.tv_inquiry_order_no_request) {
            if (NetworkUtil.isNetworkStat(mContext)) {
                InquiryOrderListDialog dlg = new InquiryOrderListDialog(mContext);
                dlg.setOnDismissListener(this);
                dlg.show();
            } else {
                showNetNotUseError(R.string.need_check_network);
            }

        } else if (viewId == R.id.tv_inquiry_privacy_agree_detail) {
            Intent intent = new Intent(mContext, PrivacyAgreeActivity.class);
            startActivity(intent);

        } else if (viewId == R.id.tv_inquiry_cancel) {
            getActivity().finish();

        } else if (viewId == R.id.tv_inquiry_attach_file_select) {
            // Request code 0 is matched in onRequestPermissionsResult, which opens the picker once
            // access is granted.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            } else {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_CODE_IMAGE_SELECT);
            }

        }else if (viewId == R.id.tv_inquiry_register) {
            // Submission is allowed only with the privacy agreement ticked; in edit mode it was
            // ticked when the form was filled.
            if (cbInquiryPrivacyAgree.isChecked()) {
                JHHttpConnection con = new JHHttpConnection();
                HashMap<String,String> params = new HashMap<> ();
                params.put("aplTtl", etInquiryTitle.getText().toString());
                // Joins content, device info and log with the separator that onCreateView splits
                // on; String.format writes a null logText as the text "null" if the capture has
                // not finished.
                params.put("aplDesc", String.format("%s\n********\n%s\n********\n%s", etInquiryContent.getText(), tvInquiryDeviceInfo.getText(), logText));
                params.put("aplEml", etInquiryEmailAddress.getText().toString());
                params.put("aplMobNo", etInquirySmsNo.getText().toString());
                // Sends the server-side name shown in the label, which a successful upload sets
                // from the upload response, or the existing inquiry's file name in edit mode.
                params.put("fileNm", tvInquiryAttachFileName.getText().toString());
                params.put("aplGb", "46");
                con.setContentType("application/x-www-form-urlencoded");
                // Sends the token stored by the login flow; if it is still empty the header is
                // just "Bearer ".
                con.addHeader("Authorization", String.format("Bearer %s", Yes24PrefrenceManager.getInstance(mContext).getString("KEY_EBOOK_AUTH_TOKEN")));
                if (data == null) {
                    con.post(mContext, this, "https://api.ebookstore.example/digital/user/InsertMyQaDetail",
                            params, "IDENTIFIER_USER_INSERTMYQADETAIL", new GSONDataSet(ResEbook.class), false);
                } else {
                    // Update needs the existing inquiry number to target the record on the server.
                    params.put("aplNo",data.APL_NO+"");
                    con.post(mContext, this, "https://api.ebookstore.example/digital/user/UpdateMyQaDetail",
                            params, "IDENTIFIER_USER_UPDATEMYQADETAIL", new GSONDataSet(ResEbook.class), false);
                }
            } else {
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.alert)
                        .setMessage(R.string.msg_inquiry_privacy_agree)
                        .setPositiveButton(R.string.accept, null)
                        .show();
            }

        }
    }

    @Override
    public void connectionSuccess(JHHttpConnection.IDataSet result, String identifier) {
        if ("IDENTIFIER_USER_LOGIN".equals(identifier)) {
            ResEbookLogin res = (ResEbookLogin)((GSONDataSet)result).getData();
            if (res != null && res.success) {
                // On success the token is saved and the form stays open for editing; no re-prompt
                // happens.
                Yes24PrefrenceManager.getInstance(mContext).setString("KEY_EBOOK_AUTH_TOKEN", res.auth_token);
            } else {
                if (res != null) {
                    Toast.makeText(mContext, res.message, Toast.LENGTH_SHORT).show();
                }
                checkAuthToken();
            }
        } else if ("IDENTIFIER_USER_SETFILEUPLOAD".equals(identifier)) {
            ResEbookFileUpload res = (ResEbookFileUpload)((GSONDataSet)result).getData();
            if (res != null && res.success) {
                // Shows the server's name for the uploaded file; register later sends this label's
                // text as fileNm.
                tvInquiryAttachFileName.setText(res.fileName);
            }
        } else if ("IDENTIFIER_USER_INSERTMYQADETAIL".equals(identifier)) {
            ResEbook res = (ResEbook)((GSONDataSet)result).getData();
            if (res != null && res.success) {
                Toast.makeText(mContext,R.string.msg_inquiry_register_success, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        } else if ("IDENTIFIER_USER_UPDATEMYQADETAIL".equals(identifier)) {
            ResEbook res = (ResEbook)((GSONDataSet)result).getData();
            if (res != null && res.success) {
                Toast.makeText(mContext,R.string.msg_inquiry_update_success, Toast.LENGTH_SHORT).show();
                // The two broadcasts ask any listening detail and list screens to reload the
                // edited inquiry before this screen closes.
                mContext.sendBroadcast(new Intent("ACTION_INQUIRY_DETAIL_REFRESH"));
                mContext.sendBroadcast(new Intent("ACTION_INQUIRY_LIST_REFRESH"));
                getActivity().finish();
            }
        }

        // Runs for every identifier whose result is a ResEbook: shows the server message when it
        // was not successful and stores a replacement token when the response says to.
        if (((GSONDataSet)result).getData() instanceof ResEbook) {
            ResEbook res = (ResEbook)((GSONDataSet)result).getData();
            if (res != null && !res.success) {
                Toast.makeText(mContext, res.message, Toast.LENGTH_SHORT).show();
            }
            if (res != null && res.modifyToken) {
                Yes24PrefrenceManager.getInstance(mContext).setString("KEY_EBOOK_AUTH_TOKEN", res.Token);
            }
        }

        if (fileAttachDialog != null && fileAttachDialog.isShowing()) {
            fileAttachDialog.dismiss();
        }
    }

    @Override
    public void connectionProgress(int now, int total) {

    }

    @Override
    public void connectionFailed(int errorCode, String errorMessage, String identifier) {
        Toast.makeText(mContext, String.format("errorCode = %s, errorMessage = %s", errorCode, errorMessage), Toast.LENGTH_SHORT).show();

        getActivity().finish();

        if (fileAttachDialog != null && fileAttachDialog.isShowing()) {
            fileAttachDialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Copies the order number chosen in the order dialog into the order field when that dialog
        // closes.
        etInquiryOrderNo.setText(((InquiryOrderListDialog)dialog).getOrderNo());
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is skipped, so only a real choice replaces the content text with the selected
        // item's text.
        if (position != 0) {
            etInquiryContent.setText(parent.getSelectedItem().toString());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Captures logcat without blocking the UI: -d dumps the current buffer and exits, and the
     * filter keeps three tags at verbose and silences all others. The "\A" delimiter makes Scanner
     * return the whole stream as one token, or an empty string if there was no output.
     */
    private void getLogText() {
        final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Process process = Runtime.getRuntime().exec("logcat -d yes24:v devone:v devtwo:v *:s");
                    Scanner scanner = new Scanner(process.getInputStream()).useDelimiter("\\A");
                    logText =  scanner.hasNext() ? scanner.next() : "";
                } catch(Exception e) {
                    Log.e("yes24", e.toString());
                }

                return null;
            }
        };

        task.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_IMAGE_SELECT:
                if (data != null) {
                    Uri uri = data.getData();
                    Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
                    // A null cursor or one with no rows means the picked item cannot be resolved
                    // to a file path.
                    if (cursor == null || !cursor.moveToNext()) {
                        Toast.makeText(mContext, R.string.msg_inquiry_alert_attach_file_not_exist, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    String filepath = cursor.getString(cursor.getColumnIndex("_data"));

                    File img = new File(filepath);
                    if (img != null) {
                        if (!img.exists()) {
                            Toast.makeText(mContext, R.string.msg_inquiry_alert_attach_file_not_exist, Toast.LENGTH_SHORT).show();
                        } else if (!img.canRead()) {
                            Toast.makeText(mContext, R.string.msg_inquiry_alert_attach_file_can_read, Toast.LENGTH_SHORT).show();
                        } else if (img.length() > ATTACH_IMAGE_SIZE) {
                            Toast.makeText(mContext, R.string.msg_inquiry_alert_attach_file_size, Toast.LENGTH_SHORT).show();
                        } else {
                            SaveUploadFile(filepath);
                        }
                    }
                }

                break;

            default:break;
        }
    }

    /**
     * Shows a non-cancelable indeterminate dialog on the UI thread, then uploads on a background
     * thread with the stored bearer token. The response is handled under
     * IDENTIFIER_USER_SETFILEUPLOAD in connectionSuccess, which sets the file name label and
     * closes the dialog.
     */
    private void SaveUploadFile(String filepath) {

        final AsyncTask<String, String, Void> task = new AsyncTask<String, String, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                fileAttachDialog = ProgressDialog.show(mContext,  null, getString(R.string.msg_inquiry_file_attach_proceed), true, false);
                fileAttachDialog.show();
            }

            @Override
            protected Void doInBackground(String... params) {
                JHHttpConnection con = new JHHttpConnection();
                con.addHeader("Authorization", String.format("Bearer %s", Yes24PrefrenceManager.getInstance(mContext).getString("KEY_EBOOK_AUTH_TOKEN")));
                con.uploadFile(mContext, InquiryWriteFragment.this, "https://api.ebookstore.example/digital/user/SetFileUpload",
                        null, params[0], "IDENTIFIER_USER_SETFILEUPLOAD",
                        new GSONDataSet(ResEbookFileUpload.class), false);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        };

        task.execute(filepath);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int btId = buttonView.getId();
        if (btId == R.id.cb_inquiry_sms_noti) {
            this.etInquirySmsNo.setText(null);
            this.etInquirySmsNo.setEnabled(isChecked);
        } else if (btId == R.id.cb_inquiry_email_noti) {
            this.etInquiryEmailAddress.setText(null);
            this.etInquiryEmailAddress.setEnabled(isChecked);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 0:
                // An empty result array, which happens when the request is interrupted, counts as
                // a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, REQUEST_CODE_IMAGE_SELECT);
                } else {
                    Toast.makeText(getActivity(), R.string.msg_inquiry_alert_attach_file_permission_denied, Toast.LENGTH_SHORT).show();

                    // Opens this app's system settings page so storage access can be granted by
                    // hand.
                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getActivity().getPackageName(),null)));
                }

                break;

            default:break;
        }
    }
}
