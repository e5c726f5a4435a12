/*
 * Lets the signed-in user request a one-time authentication number, shows it with a three-minute
 * countdown, and polls the server for its status until it is confirmed, expired or timed out.
 * Tapping the create button calls getOneTimeAuthNumber. A successful response shows the number,
 * sends the first status poll and starts the countdown AsyncTask. Status responses either poll
 * again after three seconds while processing, or call cancelAuthTimerTask, which records the final
 * status and cancels the countdown. When the countdown ends, by cancellation or by running out,
 * showMessage reads currentAuthNumberStatus to pick a dialog and restores the create button.
 */
package com.garvirio.crema.lunar.ui.fragment.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqGetOneTimeAuthNumber;
import com.garvirio.crema.lunar.sync.connection.request.ReqGetOneTimeAuthStatus;
import com.garvirio.crema.lunar.sync.connection.response.ResBaseObject;
import com.garvirio.crema.lunar.sync.connection.response.ResGetOneTimeAuthNumber;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.util.Log;
import com.quavolio.ebook.fourth.R;

import org.joda.time.DateTime;
import org.joda.time.Period;

public class AuthNumberFragment extends CremaFragment implements View.OnClickListener {
    private Button btnPrev;
    private ImageView ivAuthNumberInformation;
    private Button btnCreateAuthNumber;
    private LinearLayout llAuthNumber;
    private TextView tvAuthNumber;
    private TextView tvAuthNumberTime;
    /**
     * Countdown task for the number on screen; null until the first number is created. Cancelling
     * it is how a status result ends the display.
     */
    private AsyncTask authTimerTask;
    private FrameLayout flAuthNumberInformation;
    private ImageView ivAuthNumberInfomationClose;

    /**
     * Result codes of the status request. toString returns the raw code so it can be compared with
     * resultCode strings. The valid case is reached through isSuccess(), not by comparing its
     * code.
     */
    private enum AuthNumberStatus {
        valid("100"),
        expire("-100"),
        proccessing("-105"),
        timeout("-106");

        private String value;

        AuthNumberStatus(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Result codes of the number-creation request. Success is detected through isSuccess(); only
     * the three failure codes are compared against resultCode.
     */
    private enum AuthCreateCode {
        success("100"),
        fail("-100"),
        device_exceed("-103"),
        device_clear("-104"),
        ;

        private String value;

        AuthCreateCode(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Number issued by the last successful creation request; each status poll sends it. Reset to 0
     * before every new request.
     */
    private int currentAuthNo = 0;
    /**
     * Starts as processing, which showMessage maps to no dialog; only the status callbacks and a
     * full timeout change it.
     */
    private AuthNumberStatus currentAuthNumberStatus = AuthNumberStatus.proccessing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auth_number, container, false);

        btnPrev = (Button) view.findViewById(R.id.btn_prev);
        btnPrev.setOnClickListener(this);

        ivAuthNumberInformation = (ImageView) view.findViewById(R.id.iv_auth_number_information);
        ivAuthNumberInformation.setOnClickListener(this);

        btnCreateAuthNumber = (Button) view.findViewById(R.id.btn_create_auth_number);
        btnCreateAuthNumber.setOnClickListener(this);

        llAuthNumber = (LinearLayout) view.findViewById(R.id.ll_auth_number);
        tvAuthNumber = (TextView) view.findViewById(R.id.tv_auth_number);
        tvAuthNumberTime = (TextView) view.findViewById(R.id.tv_auth_number_time);

        flAuthNumberInformation = (FrameLayout) view.findViewById(R.id.fl_auth_number_information);
        ivAuthNumberInfomationClose = (ImageView) view.findViewById(R.id.iv_auth_number_information_close);
        ivAuthNumberInfomationClose.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_prev) {
            popBackStack();
        } else if (id == R.id.iv_auth_number_information) {
            flAuthNumberInformation.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_create_auth_number) {
            // Default 인증번호 요청
            getOneTimeAuthNumber();
        } else if (id == R.id.iv_auth_number_information_close) {
            flAuthNumberInformation.setVisibility(View.GONE);
        }
    }

    /**
     * Default 인증번호 요청
     */
    private void getOneTimeAuthNumber() {
        // Offline, a network dialog is shown and no request is sent.
        if (!NetworkUtil.isNetworkStat(context)) {
            showNetworkDialog(context);
        } else {
            UserInfo yes24UserInfo = CremaAccountManager.getInstance().getYes24UserInfo();
            if (yes24UserInfo == null) {
                // 로그인 불가
                Toast.makeText(context, R.string.setting_msg_auth_number_login, Toast.LENGTH_SHORT).show();
            } else {
                // Reset before each request so a status left from a previous round cannot pick the
                // dialog for this one.
                currentAuthNo = 0;
                currentAuthNumberStatus = AuthNumberStatus.proccessing;

                ReqGetOneTimeAuthNumber reqGetOneTimeAuthNumber = new ReqGetOneTimeAuthNumber();
                reqGetOneTimeAuthNumber.storeId = yes24UserInfo.storeId;
                reqGetOneTimeAuthNumber.userId = yes24UserInfo.userId;
                reqGetOneTimeAuthNumber.userNo = yes24UserInfo.userNo;
                // The reply comes back through connectionSuccess or connectionFailed with this
                // identifier string, so the string must match the one compared there.
                CremaRequest.send(context, this, Const.AUTH_URL, reqGetOneTimeAuthNumber, "IDENTIFIER_GET_ONE_TIME_AUTH_NUMBER", new CremaDataSet(ResGetOneTimeAuthNumber.class));
            }
        }
    }

    /**
     * 인증번호 상태 요청
     */
    private void getOneTimeAuthStatus() {
        ReqGetOneTimeAuthStatus reqGetOneTimeAuthStatus = new ReqGetOneTimeAuthStatus();
        reqGetOneTimeAuthStatus.authNo = currentAuthNo;
        // Handled in connectionSuccess under the status identifier, which either polls again or
        // ends the countdown.
        CremaRequest.send(context, this, Const.AUTH_URL, reqGetOneTimeAuthStatus, "IDENTIFIER_GET_ONE_TIME_AUTH_STATUS", new CremaDataSet(ResGetOneTimeAuthNumber.class));
    }

    @Override
    public void connectionSuccess(final JHHttpConnection.IDataSet result, String identifier) {
        super.connectionSuccess(result, identifier);
        if (identifier.equals("IDENTIFIER_GET_ONE_TIME_AUTH_NUMBER")) {
            ResGetOneTimeAuthNumber resGetOneTimeAuthNumber = (ResGetOneTimeAuthNumber) ((CremaDataSet) result).getData();
            // 인증번호 요청 성공 처리 부분
            if (resGetOneTimeAuthNumber.isSuccess()) {
                btnCreateAuthNumber.setVisibility(View.GONE);
                llAuthNumber.setVisibility(View.VISIBLE);

                // The number is an int; concatenating with "" turns it into display text.
                tvAuthNumber.setText("" + resGetOneTimeAuthNumber.authNo);
                currentAuthNo = resGetOneTimeAuthNumber.authNo;

                // The first status poll goes out at once; later polls are scheduled from the
                // processing branch of connectionSuccess.
                getOneTimeAuthStatus();
                authTimerTask = new AsyncTask<Void, DateTime, Void>() {
                    // Fixed when the task is created, so the countdown always covers three minutes
                    // from the moment the number arrived.
                    DateTime endTime = DateTime.now().plusMinutes(3);

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // Publishes the remaining time about every 500 ms until the current time
                        // passes endTime. cancel(true) interrupts the sleep; the catch lets the
                        // loop run once more, and the isCancelled check after the next sleep then
                        // ends it.
                        while (!DateTime.now().isAfter(endTime)) {
                            try {
                                // Subtracting the current millis from endTime gives a DateTime
                                // whose millis equal the time left. For example, 95,000 ms left
                                // becomes a Period of 1 minute 35 seconds, shown as "1:35".
                                publishProgress(endTime.minus(DateTime.now().getMillis()));
                                Thread.sleep(500);
                                if (isCancelled()) {
                                    return null;
                                }
                            } catch (InterruptedException e) {
                                // 중단되어도 종료 시각까지 계속 대기
                            }
                        }
                        // Reached when the full three minutes passed without an isCancelled exit,
                        // so the number is treated as timed out.
                        currentAuthNumberStatus = AuthNumberStatus.timeout;
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // AsyncTask calls onPostExecute only when the task was not cancelled;
                        // onCancelled covers the other case, so showMessage runs on either path.
                        showMessage();
                    }

                    @Override
                    protected void onProgressUpdate(DateTime... values) {
                        // Period built from the remaining millis; minutes and seconds fill the
                        // "m:ss" text.
                        Period period = new Period(values[0].getMillis());
                        tvAuthNumberTime.setText(String.format("%d:%02d", period.getMinutes(), period.getSeconds()));
                    }

                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                        // On this path cancelAuthTimerTask has already stored the final status.
                        // After a failed poll the status stays processing.
                        showMessage();
                    }

                    private void showMessage() {
                        String message = null;
                        // Only valid, expire and timeout have messages. Processing leaves message
                        // null, so no dialog is shown, but the layout below still resets.
                        if (currentAuthNumberStatus.equals(AuthNumberStatus.valid))
                            message = getString(R.string.auth_number_dialog_message_valid);
                        else if (currentAuthNumberStatus.equals(AuthNumberStatus.expire))
                            message = getString(R.string.auth_number_dialog_message_expire);
                        else if (currentAuthNumberStatus.equals(AuthNumberStatus.timeout))
                            message = getString(R.string.auth_number_dialog_message_timeout);
                        if (!TextUtils.isEmpty(message)) {
                            new AlertDialog.Builder(context)
                                    .setTitle(R.string.alert)
                                    .setMessage(message)
                                    .setPositiveButton(R.string.accept, null)
                                    .show();
                        }

                        // Both end paths hide the number and bring back the create button, so the
                        // user can request a new number.
                        llAuthNumber.setVisibility(View.GONE);
                        btnCreateAuthNumber.setVisibility(View.VISIBLE);
                    }
                }.execute();
            } else if (resGetOneTimeAuthNumber.resultCode.equals(AuthCreateCode.fail.toString())) {
                // 인증번호 요청 실패
                Toast.makeText(context, R.string.auth_number_request_fail_message, Toast.LENGTH_SHORT).show();
            } else if (resGetOneTimeAuthNumber.resultCode.equals(AuthCreateCode.device_exceed.toString())) {
                // 기기 초과
                new AlertDialog.Builder(context)
                        .setMessage(R.string.msg_auth_number_create_device_exceed)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs only if the user accepts the device-limit dialog.
                                directLogin();
                            }
                        })
                        .show();
            } else if (resGetOneTimeAuthNumber.resultCode.equals(AuthCreateCode.device_clear.toString())) {
                // 기기 인증 정보 없음: 사용자 삭제
                new AlertDialog.Builder(context)
                        .setTitle(R.string.alert)
                        .setMessage(R.string.error_Device_Authentication_No_Data)
                        .setNegativeButton(R.string.close, null)
                        .show();
                // Dialog show() does not block, so the stored user for the store id and user
                // number in the response is deleted right away, while the dialog is still open.
                CremaAccountManager.getInstance().deleteUser(context, resGetOneTimeAuthNumber.storeId, resGetOneTimeAuthNumber.userNo);
            } else {
                // Any other creation code is shown raw, with its code and message.
                Toast.makeText(context, String.format("errorCode = %s, errorMessage = %s", resGetOneTimeAuthNumber.resultCode, resGetOneTimeAuthNumber.resultMessage), Toast.LENGTH_SHORT).show();
            }
        } else if (identifier.equals("IDENTIFIER_GET_ONE_TIME_AUTH_STATUS")) {
            // The status reply is read only through the base response fields: isSuccess and
            // resultCode.
            ResBaseObject resBaseObject = (ResBaseObject) ((CremaDataSet) result).getData();
            Log.i("authtest", "IDENTIFIER_GET_ONE_TIME_AUTH_STATUS", true);
            Log.i("authtest", resBaseObject.toJson(), true);
            if (resBaseObject.isSuccess()) {
                cancelAuthTimerTask(AuthNumberStatus.valid);
            } else if (resBaseObject.resultCode.equals(AuthNumberStatus.expire.toString())) {
                cancelAuthTimerTask(AuthNumberStatus.expire);
            } else if (resBaseObject.resultCode.equals(AuthNumberStatus.proccessing.toString())) {
                // While the server reports processing, polls again after 3 seconds, posted on a
                // view, but only while the fragment is attached and the countdown has not been
                // cancelled. This keeps polling from outliving the screen or the countdown.
                if (isAdded() && !authTimerTask.isCancelled()) {
                    llAuthNumber.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getOneTimeAuthStatus();
                        }
                    }, 3000);
                }
            } else if (resBaseObject.resultCode.equals(AuthNumberStatus.timeout.toString())) {
                // A status code not listed above matches no branch: polling stops and the
                // countdown runs on to its own timeout.
                cancelAuthTimerTask(AuthNumberStatus.timeout);
            }
        }
    }

    @Override
    public void connectionFailed(int errorCode, String errorMessage, String identifier) {
        super.connectionFailed(errorCode, errorMessage, identifier);
        // A failed status poll cancels the countdown without setting a status, so processing
        // remains and showMessage shows no dialog. Failures of the creation request get no
        // handling here beyond super.
        if (identifier.equals("IDENTIFIER_GET_ONE_TIME_AUTH_STATUS")) {
            if (authTimerTask != null && !authTimerTask.isCancelled())
                authTimerTask.cancel(true);
        }
    }

    /**
     * The status must be stored before cancel, because the resulting onCancelled callback reads it
     * to choose the dialog.
     */
    private void cancelAuthTimerTask(AuthNumberStatus authNumberStatus) {
        currentAuthNumberStatus = authNumberStatus;
        if (authTimerTask != null)
            authTimerTask.cancel(true);
    }

    @Override
    public void onDestroyView() {
        // Cancels the countdown when the view goes away, so its background loop ends.
        if (authTimerTask != null)
            authTimerTask.cancel(true);
        super.onDestroyView();
    }
}
