/*
 * Registers a book-club coupon code typed by the user. It checks the network and that the code is
 * not empty, then sends the code with the member number and the device serial and model. The
 * fragment argument KEY_ON_CLICK_ID selects a device-specific variant, which changes the title,
 * the info text (with tappable phone numbers) and the endpoint. Replies come back to
 * connectionSuccess or connectionFailed by identifier. For the insert request, both callbacks
 * dismiss the loading dialog that setRegistration opened. A successful insert calls
 * requestBookClubUserInfo, and its reply only shows a toast.
 */
package com.garvirio.crema.lunar.ui.fragment.setting;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.quavolio.ebook.fourth.R;
import com.quavolio.ebook.fourth.request.ReqBookClubCouponInsert;
import com.quavolio.ebook.fourth.response.ResBookClubCouponInsert;

public class BookClubCouponRegisterFragment extends CremaFragment implements View.OnClickListener, JHHttpConnection.IConnListener {
    private View btnRegisterCouponClose;
    private View btnRegisterCoupon;
    /**
     * Id of the view that opened this screen, taken from the arguments. It is compared in
     * onCreateView and setRegistration to choose the variant.
     */
    private int onClickViewId;
    private EditText etCouponNumber;
    private TextView tvBookClubCouponRegisterTitle;
    private TextView tvBookClubCouponRegisterInfo;

    public BookClubCouponRegisterFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_club_coupon_register, container, false);
        btnRegisterCouponClose = view.findViewById(R.id.btn_register_coupon_close);
        btnRegisterCouponClose.setOnClickListener(this);
        tvBookClubCouponRegisterTitle = (TextView) view.findViewById(R.id.tv_book_club_coupon_register_title);
        etCouponNumber = (EditText) view.findViewById(R.id.et_coupon_number);
        tvBookClubCouponRegisterInfo = (TextView) view.findViewById(R.id.tv_book_club_coupon_register_info);
        btnRegisterCoupon = view.findViewById(R.id.btn_register_coupon);
        btnRegisterCoupon.setOnClickListener(this);

        // With no arguments or no key the value is 0, which selects the default title, text and
        // endpoint.
        onClickViewId = getArguments() == null ? 0 : getArguments().getInt("KEY_ON_CLICK_ID", 0);
        if (onClickViewId == R.id.ll_register_book_club_coupon_galaxy_tab_s5e) {
            tvBookClubCouponRegisterTitle.setText(String.format(getString(R.string.setting_text_format_book_club_galaxy_coupon_name), Utils.getGalaxyModelName()));
            tvBookClubCouponRegisterInfo.setText(R.string.enter_book_club_coupon_number_galaxy);
            // Turns phone numbers in the info text into tel: links. The movement method set next
            // is what lets those links respond to taps.
            Linkify.addLinks(tvBookClubCouponRegisterInfo, Patterns.PHONE, "tel:", Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
            tvBookClubCouponRegisterInfo.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_register_coupon_close) {
            popBackStack();
        } else if (id == R.id.btn_register_coupon) {
            String s_CouponNum = null;
            // The network is checked before the input is read; offline, only the network dialog
            // appears.
            if (!NetworkUtil.isNetworkStat(getActivity())) {
                showNetworkDialog(getActivity());
            } else {
                s_CouponNum = etCouponNumber.getText().toString();
                // Empty input shows an error message and sends nothing.
                if (!TextUtils.isEmpty(s_CouponNum))
                    setRegistration(s_CouponNum);
                else
                    showNetNotUseError(R.string.Cupon_number_null);
            }
        }
    }

    private void setRegistration(String s_CouponNum) {
        // The keyboard is hidden and the loading dialog shown before sending. Every insert reply,
        // success or failure, dismisses the dialog.
        hideKeyboard(etCouponNumber);
        showLoadingDialog(R.drawable.loading_circle_ani);

        ReqBookClubCouponInsert reqBookClubCouponInsert = new ReqBookClubCouponInsert();
        // The member number is read from the current account's user info.
        reqBookClubCouponInsert.memNo = CremaAccountManager.getInstance().getYes24UserInfo().userNo;
        reqBookClubCouponInsert.coupPubNo = s_CouponNum;
        // The device serial and model are sent along with the coupon code.
        reqBookClubCouponInsert.deviceNo = Utils.getDeviceSerialNumber();
        reqBookClubCouponInsert.deviceNm = android.os.Build.MODEL;
        String url = "https://api.ebookstore.example/digital/Coupon/BookClubCoupInsert";
        // The device-specific variant posts to a different endpoint with the same request object.
        if (onClickViewId == R.id.ll_register_book_club_coupon_galaxy_tab_s5e)
            url = "https://api.ebookstore.example/digital/Coupon/SsDeviceBookClubCoupInsert";
        CremaRequest.send(getActivity(),
                BookClubCouponRegisterFragment.this,
                url,
                reqBookClubCouponInsert,
                "IDENTIFIER_BOOK_CLUB_COUPON_INSERT",
                new CremaDataSet(ResBookClubCouponInsert.class));
    }

    @Override
    public void connectionProgress(int now, int total) {
        super.connectionProgress(now, total);
    }

    @Override
    public void connectionSuccess(final JHHttpConnection.IDataSet result, final String identifier) {
        super.connectionSuccess(result, identifier);
        if ("IDENTIFIER_BOOK_CLUB_COUPON_INSERT".equals(identifier)) {
            ResBookClubCouponInsert resBookClubCouponInsert = (ResBookClubCouponInsert) ((CremaDataSet) result).getData();
            Log.i("coupon", resBookClubCouponInsert.toJson());
            // result is a string. Boolean.parseBoolean is true only for "true", ignoring case, so
            // null or any other value takes the failure branch and shows the server's resultMsg.
            if (Boolean.parseBoolean(resBookClubCouponInsert.result)) {
                Toast.makeText(getActivity(), R.string.book_club_coupon_register_request_coupon_insert_success, Toast.LENGTH_SHORT).show();
                // After a successful insert, book-club user info is requested; its reply arrives
                // below under the user-info identifier.
                requestBookClubUserInfo();
            } else {
                Toast.makeText(getActivity(),
                        getString(R.string.book_club_coupon_register_request_coupon_insert_fail) + resBookClubCouponInsert.resultMsg,
                        Toast.LENGTH_SHORT).show();
            }
            // Dismissed after either toast, so the loading dialog closes whatever the result.
            dismissLoadingDialog();
        } else if ("IDENTIFIER_GET_BOOK_CLUB_USER_INFO".equals(identifier)) {
            // The user-info reply only shows a confirmation toast; its data is not read here.
            Toast.makeText(context, R.string.book_club_coupon_register_request_user_info_success, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void connectionFailed(int errorCode, String errorMessage, final String identifier) {
        super.connectionFailed(errorCode, errorMessage, identifier);
        // Only a failed insert is reported and closes the loading dialog; a failed user-info
        // request is left to super.
        if ("IDENTIFIER_BOOK_CLUB_COUPON_INSERT".equals(identifier)) {
            Toast.makeText(getActivity(),
                    String.format("%s connectionFailed errorCode = %d, errorMessage = %s, identifiler = %s",
                            getClass().getSimpleName(), errorCode, errorMessage, identifier),
                    Toast.LENGTH_SHORT).show();
            dismissLoadingDialog();
        }
    }
}
