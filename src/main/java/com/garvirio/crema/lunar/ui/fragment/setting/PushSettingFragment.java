/*
 * Shows two push-permission checkboxes, one for notifications and one for marketing, fills them
 * from the flags held by PMS and sends each toggle to the server through SetConfig. onCreateView
 * sets the checkboxes from the stored flags before it attaches the change listeners, so that first
 * fill sends no request. A notification toggle re-applies the stored flags when the result code is
 * "000". A marketing toggle passes the server response to showPushAgreementInfo.
 */
package com.garvirio.crema.lunar.ui.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.drataro.sdk.PMS;
import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.api.request.SetConfig;
import com.quavolio.ebook.fourth.R;

import org.json.JSONObject;

public class PushSettingFragment extends CremaFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    PMS mPms;
    TextView tvPrev;
    TextView tvTitleName;
    CheckBox cbPushNoti;
    CheckBox cbPushMarketing;
    LinearLayout llPushMarketing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mPms = PMS.getInstance(getActivity());

        View root = inflater.inflate(R.layout.fragment_push_setting, container, false);

        tvPrev = (TextView) root.findViewById(R.id.tv_prev);
        tvPrev.setOnClickListener(this);
        tvTitleName = (TextView) root.findViewById(R.id.tv_title_name);
        tvTitleName.setText(R.string.setting_title_push_setting);
        cbPushNoti = (CheckBox) root.findViewById(R.id.cb_push_noti);
        llPushMarketing = (LinearLayout) root.findViewById(R.id.ll_push_marketing);
        cbPushMarketing = (CheckBox) root.findViewById(R.id.cb_push_marketing);

        // This runs before the listeners are attached on the next lines, so the setChecked calls
        // made while filling the screen do not send config requests.
        settingPushCheckbox();

        cbPushNoti.setOnCheckedChangeListener(this);
        cbPushMarketing.setOnCheckedChangeListener(this);

        return root;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_prev:
                popBackStack();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_push_noti:

                showLoadingDialog();
                // Sends the new notification value together with the marketing checkbox's current
                // value, so the other setting goes to the server unchanged; the first argument is
                // always "Y".
                new SetConfig(getActivity()).request(
                        "Y",
                        isChecked ? "Y" : "N",
                        cbPushMarketing.isChecked() ? "Y" : "N",
                        new APIManager.APICallback() {
                            @Override
                            public void response(String code, JSONObject json) {
                                dismissLoadingDialog();
                                // On "000" the checkboxes are rebuilt from mPms, which also
                                // enables or disables the marketing row. On any other code the
                                // checkbox keeps the user's toggle, and the error toast is shown
                                // only while the fragment is still attached.
                                if (code.equals("000")) {
                                    settingPushCheckbox();
                                } else if (getActivity() != null) {
                                    Toast.makeText(getActivity(), R.string.setting_msg_push_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                );

                break;
            case R.id.cb_push_marketing:
                showLoadingDialog();
                // Mirror of the notification case: the new marketing value is sent along with the
                // notification checkbox's current state.
                new SetConfig(getActivity()).request(
                        "Y",
                        cbPushNoti.isChecked() ? "Y" : "N",
                        isChecked ? "Y" : "N",
                        new APIManager.APICallback() {
                            @Override
                            public void response(String code, JSONObject json) {
                                dismissLoadingDialog();
                                showPushAgreementInfo(code, json);
                            }
                        }
                );

                break;
        }

    }

    /**
     * Notifications are checked only when the flag is exactly "Y". Marketing is checked unless its
     * flag is "P" or "N", so "Y" gives checked and "P" gives unchecked.
     */
    private void settingPushCheckbox() {
        cbPushNoti.setChecked(mPms.getNotiFlag().equals("Y"));

        // While notifications are off, the marketing row is disabled but still shows the stored
        // marketing flag.
        if (!cbPushNoti.isChecked()) {
            cbPushMarketing.setChecked(!(mPms.getMktFlag().equals("P") || mPms.getMktFlag().equals("N")));
            cbPushMarketing.setEnabled(false);
            llPushMarketing.setEnabled(false);
        } else {
            cbPushMarketing.setEnabled(true);
            llPushMarketing.setEnabled(true);
            // Same mapping as the disabled branch, but here the row stays enabled so the user can
            // change it.
            if (mPms.getMktFlag().equals("P") || mPms.getMktFlag().equals("N")) {
                cbPushMarketing.setChecked(false);
            } else {
                cbPushMarketing.setChecked(true);
            }
        }
    }
}
