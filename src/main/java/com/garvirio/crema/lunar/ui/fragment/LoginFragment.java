/*
 * Signs a user in, either with a typed ID and password or through an app-store account picker, by
 * sending a device-auth request for the store chosen by _storeIndex. Both that request and the
 * later profile fetch report to connectionSuccess and connectionFailed, which tell them apart by
 * the identifier string given when each was sent. A successful auth stores the account, fetches
 * the user's profile over HTTP, and hands the profile to pmsLogIn. On a worker thread, pmsLogIn
 * logs the user in to the push-messaging SDK, may ask for marketing consent, and finishes the host
 * activity. A -103 result instead opens the device-management screen, using _userNo saved from the
 * reply.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqUserDeviceAuth;
import com.garvirio.crema.lunar.sync.connection.request.ReqUserDeviceAuthWithoutLogin;
import com.garvirio.crema.lunar.sync.connection.response.ResAuthService;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.http.dataset.GSONDataSet;
import com.garvirio.crema.module.util.Log;
import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.api.request.LoginPms;
import com.drataro.sdk.api.request.NewMsg;
import com.drataro.sdk.api.request.SetConfig;
import com.quavolio.appstore.familylogin.FamilyLogin;
import com.quavolio.appstore.familylogin.FamilyUser;
import com.quavolio.ebook.fourth.R;
import com.quavolio.ebook.fourth.Yes24API;
import com.quavolio.ebook.fourth.Yes24Util;
import com.quavolio.ebook.fourth.response.Yes24UserInfo;

import org.json.JSONObject;

/**
 * 로그인
 */
public class LoginFragment extends CremaFragment implements View.OnClickListener, JHHttpConnection.IConnListener {

    /**
     * Null until onCreateView binds them; AllHodeKeyBoard checks for null before hiding the
     * keyboard.
     */
    EditText _editId = null;
    EditText _editPw = null;
    /**
     * Set only on the -103 reply, so that the alert's button handler can pass it to the
     * device-management screen.
     */
    String _userNo = null;
    /**
     * Index into Const.STORE_CODES, read from the storeIndex argument in onCreateView. Both login
     * paths and the device screen use it, so it must be set before any request is sent.
     * Bundle.getInt returns 0 when the key is absent.
     */
    int _storeIndex = -1;

    /**
     * The host activity, captured in onCreateView. Later code casts it to Activity to finish it or
     * to post work to its UI thread.
     */
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View v = inflater.inflate(R.layout.login_fragment, null);

        //set event
        v.findViewById(R.id.button_back).setOnClickListener(this);
        v.findViewById(R.id.layout_regist).setOnClickListener(this);
        v.findViewById(R.id.button_findId).setOnClickListener(this);
        v.findViewById(R.id.button_findPass).setOnClickListener(this);
        v.findViewById(R.id.button_Joinus).setOnClickListener(this);
        TextView tvAppStreLogin = (TextView) v.findViewById(R.id.tv_appstore_login);
        tvAppStreLogin.setOnClickListener(this);

        // Made visible only when isCremaTab() is true; otherwise the layout's own visibility
        // applies.
        if (isCremaTab()) {
            tvAppStreLogin.setVisibility(View.VISIBLE);
        }

        // getArguments() must be non-null here, or this line throws.
        _storeIndex = getArguments().getInt("storeIndex");

        _editId = (EditText) v.findViewById(R.id.edit_id);
        _editPw = (EditText) v.findViewById(R.id.edit_pw);

        _editPw.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean result = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        hideKeyboard(_editPw);
                        // Login starts from the keyboard only when both fields are non-empty;
                        // otherwise the keyboard just closes. DONE is always consumed by returning
                        // true, and other actions return false so they get default handling.
                        if (_editPw.getText().toString().length() > 0 && _editId.getText().toString().length() > 0)
                            login();
                        result = true;
                        break;
                }
                return result;
            }
        });


        return v;
    }

    @Override
    public void onClick(View v) {
        // The three link buttons open external pages with ACTION_VIEW. The back button and the
        // register area stay in the app.
        int id = v.getId();
        if (id == R.id.button_findId) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.quavolio.com/Momo/Templates/FTPopupForgetID.aspx"));
            startActivity(intent);

        } else if (id == R.id.button_findPass) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.quavolio.com/Momo/Templates/FTPopupForgetPW.aspx"));
            startActivity(intent);

        } else if (id == R.id.button_Joinus) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.quavolio.com/Momo/Member/FTMemAcc.aspx"));
            startActivity(intent);

        } else if (id == R.id.button_back) {
            // Back is passed to the activity first, and then both keyboards are hidden.
            getActivity().onBackPressed();
            AllHodeKeyBoard();

        } else if (id == R.id.layout_regist) {
            login();

        } else if (id == R.id.tv_appstore_login) {
            AppStoreLogin();

        }
    }

    // 앱스토어 로그인 요청
    private void AppStoreLogin() {
        // The request code 1000 must match the case handled in onActivityResult.
        FamilyLogin.requestLogin(getActivity(), 1000, false);
    }

    // 앱스토어 로그인 결과
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1000 is handled. A result other than RESULT_OK and a null parsed user
        // each show their own toast and send no request.
        switch (requestCode) {
            case 1000: {
                if (resultCode == Activity.RESULT_OK) {
                    FamilyUser user = FamilyLogin.parseLoginIntent(data);
                    if (user != null) {
                        showLoadingDialog();

                        // Uses the same endpoint, identifier and response type as login(), so the
                        // reply goes through the same USER_DEVICE_AUTH branch of
                        // connectionSuccess. Only the request body differs: it carries the user
                        // number and ID instead of an ID and password.
                        ReqUserDeviceAuthWithoutLogin req = new ReqUserDeviceAuthWithoutLogin();
                        req.setData(Const.STORE_CODES[_storeIndex], user.getUserNumber(), user.getId());
                        CremaRequest.send(context, this, Const.AUTH_URL, req, "USER_DEVICE_AUTH", new CremaDataSet(ResAuthService.class));

                    } else {
                        Toast.makeText(context, R.string.msg_app_store_login_user_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, R.string.msg_app_store_login_result_error, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    void login() {
        // The spinner is shown before validation, so each early return below must dismiss it
        // again.
        showLoadingDialog(R.drawable.loading_circle_ani);

        String id = _editId.getText().toString();
        String pw = _editPw.getText().toString();


        // The ID is checked before the password, so when both are empty only the ID message
        // appears.
        if (id.length() == 0) {
            Toast.makeText(context, getText(R.string.req_input_id), Toast.LENGTH_LONG).show();
            dismissLoadingDialog();
            return;
        }

        if (pw.length() == 0) {
            Toast.makeText(context, R.string.req_input_pw, Toast.LENGTH_LONG).show();
            dismissLoadingDialog();
            return;
        }


        ReqUserDeviceAuth req = new ReqUserDeviceAuth();
        req.setData(Const.STORE_CODES[_storeIndex], id, pw);
        // The reply arrives in connectionSuccess or connectionFailed under the identifier
        // USER_DEVICE_AUTH.
        CremaRequest.send(context, this, Const.AUTH_URL, req, "USER_DEVICE_AUTH", new CremaDataSet(ResAuthService.class));
    }


    /**
     * The work runs on a background thread. The host activity is finished at the end of run()
     * when userInfo is null or the block throws, otherwise once the push login response or the
     * consent answer is handled.
     */
    private void pmsLogIn(Yes24UserInfo value) {
        // Copied into a final local so that the anonymous Runnable can capture it.
        final Yes24UserInfo userInfo = value;
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {//                      LoginPms 실행 script
                        // When userInfo is null this block is skipped and run() falls through to
                        // finish().
                        if (userInfo != null) {
                            // Each profile field goes through a util converter before it enters
                            // the SDK login payload. A JSONException thrown by put is caught
                            // below, and that path also ends in finish().
                            JSONObject userData = new JSONObject();//로그인 설정
                            userData.put("custName", userInfo.memNm);
                            userData.put("birthday", Yes24Util.checkBirthDay(userInfo.ageGroup));
                            userData.put("location1", Yes24Util.checkLocation(userInfo.addrCode));
                            userData.put("gender", Yes24Util.checkGender(userInfo.sex));
                            userData.put("data1", Yes24Util.checkGrade((userInfo.memLvlGb)));

                            LoginPms loginPms = new LoginPms(context);//로그인 설정
                            // Every path in this callback ends by finishing the activity. The one
                            // exception is when the consent dialog is shown; then the dialog's
                            // buttons or its cancel handler finish it.
                            loginPms.request(userInfo.memId, userData, new APIManager.APICallback() {
                                @Override
                                public void response(String code, JSONObject json) {
                                    // The code treats "000" as success, as the log lines show.
                                    if ("000".equals(code)) {
                                        Log.i("yes24", "PMS LoginPms success");

                                        //NewMsg
                                        NewMsg newMsg = new NewMsg(context);//최신푸시정보조회
                                        // The latest-message lookup does not block: its callback
                                        // only logs, and the flow continues without waiting for
                                        // it.
                                        newMsg.request("P", "-1", "-1", "1", "100", new APIManager.APICallback() {
                                            @Override
                                            public void response(String code, JSONObject json) {
                                                if ("000".equals(code)) {
                                                    Log.i("yes24", "NewMsg success");
                                                } else {
                                                    Log.i("yes24", "NewMsg fail");
                                                }
                                            }
                                        });

                                        try {
                                            // getString throws when mktFlag is missing; the
                                            // exception is caught below and the flow falls through
                                            // to finish(). Only the value "P" shows the dialog,
                                            // and any other value finishes at once.
                                            String mktFlag = json.getString("mktFlag");
                                            if (mktFlag != null && mktFlag.equals("P")) {
                                                // The builder is created on the worker thread, and
                                                // show() is posted to the UI thread further down.
                                                final AlertDialog.Builder dialog = new AlertDialog.Builder(context).setMessage(R.string.dialog_msg_push_marketing);
                                                // Both buttons make the same SetConfig call except
                                                // for the third flag, which is "N" here and "Y" on
                                                // the positive button. Each then reports the result,
                                                // dismisses the dialog and finishes the activity.
                                                dialog.setNegativeButton(R.string.dialog_button_text_agreement_no, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(final DialogInterface dialog, int which) {
                                                        SetConfig config = new SetConfig(context);
                                                        config.request("Y", "Y", "N", new APIManager.APICallback() {
                                                            @Override
                                                            public void response(String code,  JSONObject jsonObject) {
                                                                showPushAgreementInfo(code, jsonObject);
                                                                dialog.dismiss();
                                                                ((Activity) context).finish();
                                                            }
                                                        });
                                                    }
                                                });
                                                dialog.setPositiveButton(R.string.dialog_button_text_agreement_yes, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(final DialogInterface dialog, int which) {
                                                        SetConfig config = new SetConfig(context);
                                                        config.request("Y", "Y", "Y", new APIManager.APICallback() {
                                                            @Override
                                                            public void response(String code, JSONObject jsonObject) {
                                                                showPushAgreementInfo(code, jsonObject);
                                                                dialog.dismiss();
                                                                ((Activity) context).finish();
                                                            }
                                                        });
                                                    }
                                                });
                                                // Cancelling skips SetConfig and only finishes the
                                                // activity.
                                                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                    @Override
                                                    public void onCancel(DialogInterface d) {
                                                        ((Activity) context).finish();
                                                    }
                                                });
                                                ((Activity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dialog.show();
                                                    }
                                                });
                                                // Returns so that the finish() after this callback
                                                // does not close the activity while the dialog waits
                                                // for an answer.
                                                return;
                                            }
                                        } catch (Exception e) {
                                            android.util.Log.e("yes24", e.toString());
                                        }
                                    } else {
                                        Log.i("yes24", "PMS LoginPms fail");
                                    }
                                    ((Activity) context).finish();
                                }
                            });
                            // Returns so that run() does not finish the activity before the
                            // asynchronous login callback has answered; that callback finishes it
                            // instead.
                            return;
                        }
                    } catch (Exception e) {
                        Log.e("yes24", e.getMessage());
                    }

                    ((Activity) context).finish();
                }
            });
            thread.start();
        } catch (Exception e) {
            android.util.Log.e("yes24", e.toString());
        }
    }


    private void geteBookuserInfo(String userNo){

        // The member number goes into the query string as passed in. The reply comes back under
        // IDENTIFIER_GETDATA and is parsed into the user-info type.
        String _url = "https://api.quavolio.com/MobileAPI3/EbookApp.svc/GetEbookUserInfo?memNo=" + userNo;// 회원번호
        JHHttpConnection _connection = new JHHttpConnection();
        _connection.get(context, this, _url, "IDENTIFIER_GETDATA", new GSONDataSet(Yes24UserInfo.class), false, 10000);

    }

    @Override
    public void connectionSuccess(JHHttpConnection.IDataSet result, final String identifier) {

        // Dispatches on the identifier string passed to each send or get call.
        if ("USER_DEVICE_AUTH".equals(identifier)) {
            ResAuthService res = (ResAuthService) ((CremaDataSet) result).getData();
            Log.d("LoginFragment", res.toJson());
            if (res.isSuccess()) {
                // On success the account is stored, the profile fetch starts and an installation
                // record is sent. The spinner is dismissed at the end of this branch, while the
                // profile fetch may still be in flight.
                CremaAccountManager.getInstance().setUser(res.storeId, res.userId, res.userNo);
                geteBookuserInfo(res.userNo);
                Yes24API.SetAppInstallation(res.userNo,getString(R.string.app_version));
            } else if (res.resultCode.equals("-103")) {
                _userNo = res.userNo;
                CremaAccountManager.getInstance().replaceDeviceInfoList(res.userNo, Const.STORE_CODES[_storeIndex], res.deviceList);
                String message = getText(R.string.login_failed_device_count).toString();

                CremaAlertBuilder builder = new CremaAlertBuilder(context);
                builder.setTitle(getText(R.string.alert))
                        .setMessage(message)
                        .setPositiveButton(getText(R.string.alert), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DeviceManageFragment fragment = new DeviceManageFragment();
                                Bundle bundle = new Bundle();
                                bundle.putInt("storeIndex", _storeIndex);
                                bundle.putString("userId", _editId.getText().toString());
                                bundle.putString("userNo", _userNo);
                                bundle.putBoolean("canUpdate", false);
                                fragment.setArguments(bundle);
                                pushFragment(R.id.fragment_container, fragment);
                            }
                        })
                        .show();

            }else {
                // 에러팝업
                final String resultMessage = res.resultMessage;

                // Maps the known negative codes to messages, and any other code falls back to the
                // incorrect-ID text. Example: "-102" picks the incorrect-password string.
                String Message ="";
                if (res.resultCode.equals("-200")){
                    Message = getString(R.string.error_User_Authentication_Insert_Update_Error);
                }else if (res.resultCode.equals("-100")){
                    Message = getString(R.string.error_User_Authentication_Fail);
                }else if (res.resultCode.equals("-101")){
                    Message = getString(R.string.error_User_Authentication_Incorrect_ID);
                }else if (res.resultCode.equals("-102")){
                    Message = getString(R.string.error_User_Authentication_Incorrect_password);
                }else {
                    Message = getString(R.string.error_User_Authentication_Incorrect_ID);
                }


                CremaAlertBuilder builder = new CremaAlertBuilder(context);
                builder.setTitle(getText(R.string.alert))
                        .setMessage(Message)
                        .setPositiveButton(getText(R.string.accept), null)
                        .show();
            }
            // Runs after each of the three USER_DEVICE_AUTH outcomes.
            dismissLoadingDialog();

        } else if ("IDENTIFIER_GETDATA".equals(identifier)) {

            // If the parsed value is null, pmsLogIn skips the push login and only finishes the
            // activity.
            Yes24UserInfo value = (Yes24UserInfo) ((GSONDataSet) result).getData();
            pmsLogIn( value);

        }


    }

    @Override
    public void connectionFailed(int errorCode, String message, String identifier) {
        // Shows the same network alert for both identifiers. A failed profile fetch never reaches
        // pmsLogIn, so the activity stays open.
        dismissLoadingDialog();

        CremaAlertBuilder builder = new CremaAlertBuilder(context);
        builder.setTitle(getText(R.string.alert))
                .setMessage(getText(R.string.need_check_network))
                .setPositiveButton(getText(R.string.accept), null)
                .show();
    }

    /**
     * Progress reports are ignored.
     */
    @Override
    public void connectionProgress(int now, int total) {

    }

    /**
     * Hides the keyboard for whichever field is bound. The null checks cover a call made before
     * onCreateView has run.
     */
    public void AllHodeKeyBoard(){
        if(_editId!=null){
            hideKeyboard(_editId);
        }
        if(_editPw!=null){
            hideKeyboard(_editPw);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the spinner in case a request is still pending when the view is torn down.
        dismissLoadingDialog();
    }
}
