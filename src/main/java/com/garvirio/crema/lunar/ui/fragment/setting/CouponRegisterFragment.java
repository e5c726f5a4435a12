/*
 * Lets the user type a coupon number and register it to the signed-in account over HTTP. A click
 * on the register button checks the network and that the field is not empty. setRegistration then
 * hides the keyboard, shows a loading dialog and sends the request tagged with IDENTY_SETCUPON.
 * The fragment is its own listener, so the reply comes back through connectionSuccess or
 * connectionFailed, and both dismiss the loading dialog. Code "100" offers a move to the purchase
 * list, each listed failure code gets its own alert through showFailPopUP, and any other code
 * falls through to the generic failure toast.
 */
package com.garvirio.crema.lunar.ui.fragment.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.RequestCremaCouponRegist;
import com.garvirio.crema.lunar.sync.connection.response.ResCuponRegistration;
import com.garvirio.crema.lunar.ui.PurchaseListActivity;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.quavolio.ebook.fourth.R;

public class CouponRegisterFragment extends CremaFragment implements View.OnClickListener, JHHttpConnection.IConnListener
{
	/**
	 * Identifier sent with the request and handed back to the callbacks; this fragment sends only
	 * this one request, so the callbacks do not branch on it.
	 */
	private final String IDENTY_SETCUPON = "IDENTY_SETCUPON";
	
	private Button btnRegisterCouponClose;
	private Button btnRegisterCoupon;
	private EditText etCouponNumber;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.fragment_coupon_register, container, false);
		
		btnRegisterCouponClose = (Button) rootview.findViewById(R.id.btn_register_coupon_close);
		btnRegisterCouponClose.setOnClickListener(this);
		
		etCouponNumber = (EditText) rootview.findViewById(R.id.et_coupon_number);		
		
		btnRegisterCoupon = (Button) rootview.findViewById(R.id.btn_register_coupon);
		btnRegisterCoupon.setOnClickListener(this);
		
		return rootview;
	}
	
	@Override
	public void onClick(View v)
	{
		int viewId = v.getId();
		
		if(viewId == R.id.btn_register_coupon_close)
		{
			popBackStack();
		}
		else if(viewId == R.id.btn_register_coupon)
		{
			// The network is checked before the field is read, so with no connection the
			// empty-number message is not shown.
			if(!NetworkUtil.isNetworkStat(getActivity()))
			{
				showNetworkDialog(getActivity());
				return;				
			}			
			String s_CouponNum = etCouponNumber.getText().toString();
			
			// Only an empty field is rejected; a number made of spaces is still sent as typed.
			if( !TextUtils.isEmpty(s_CouponNum) )
			{
				setRegistration(s_CouponNum);
			}
			else
			{
				showNetNotUseError(R.string.Cupon_number_null);
			}
		}		
	}
	
	/**
	 * 구매 쿠폰 등록
	 */
	private void setRegistration(String CuponNumber)
	{
		// The loading dialog shown here is closed only by connectionSuccess or connectionFailed,
		// so every reply path must reach one of them.
		hideKeyboard(etCouponNumber);
		showLoadingDialog(R.drawable.loading_circle_ani);
		
		RequestCremaCouponRegist mCuponRegistration = new RequestCremaCouponRegist();
		mCuponRegistration.couponNo = CuponNumber; //쿠폰 번호
		// Store id, user number and user id are read from the account manager at send time, so the
		// coupon goes to whichever user is signed in when the button is pressed.
		mCuponRegistration.storeId =  CremaAccountManager.getInstance().getYes24UserInfo().storeId;
		mCuponRegistration.userNo = CremaAccountManager.getInstance().getYes24UserInfo().userNo;
		mCuponRegistration.userId = CremaAccountManager.getInstance().getYes24UserInfo().userId;
		
		// CremaDataSet is given the response class so the reply is parsed into
		// ResCuponRegistration, which connectionSuccess unwraps with a cast.
		CremaRequest.send(getActivity(), 
				CouponRegisterFragment.this, 
				Const.AUTH_URL, 
				mCuponRegistration, 
				IDENTY_SETCUPON, 
				new CremaDataSet(ResCuponRegistration.class));
	}

	@Override
	public void connectionSuccess(JHHttpConnection.IDataSet result, String identifier) 
	{
		// Dismissed first so the dialog closes whatever branch follows; the unknown-code path
		// calls connectionFailed, which dismisses it again.
		dismissLoadingDialog();
		
		ResCuponRegistration mResCuponRegistration = (ResCuponRegistration) ((CremaDataSet) result).getData();
		Log.i("yes24", mResCuponRegistration.toJson());
		// Only "100" counts as success, and putting the literal first keeps a null resultCode from
		// throwing in this test.
		if( "100".equals(mResCuponRegistration.resultCode) )
		{
			CremaAlertBuilder builder = new CremaAlertBuilder(getActivity());
			// The button labelled with R.string.yes opens the purchase list, and the one labelled
			// R.string.no clears the field so another number can be entered.
			builder.setTitle(getText(R.string.alert))
			.setMessage(getText(R.string.cupon_register_success))
			.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					//구매목록으로 이동
					Intent intent = new Intent(getActivity(), PurchaseListActivity.class);
					intent.putExtra("PURCHASE_NEW", 0);
					startActivity(intent);
				}
			}).setPositiveButton(R.string.no, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// Clearing the field keeps the user on this screen, ready to enter the next
					// coupon.
					etCouponNumber.setText(null);
				}
			}).show(); 		
		}
        else
        { 	
        	// Each recognised code shows its own message string in a one-button alert; the
        	// trailing comments give what each code reports.
        	if(mResCuponRegistration.resultCode.equals("901")) 	// 901	쿠폰번호가 유효하지 않을 때
		  	{
		  		showFailPopUP(R.string.return_message_901);
		  	}
		  	else if(mResCuponRegistration.resultCode.equals("201"))		//	쿠폰번호가 이미 사용되었을 때
		  	{
		  		showFailPopUP(R.string.return_message_201);
		  	}
		  	else if(mResCuponRegistration.resultCode.equals("202"))		//	쿠폰번호가 이미 분실등록된 번호일 때
		  	{
		  		showFailPopUP(R.string.return_message_202);		  	}
		  	else if(mResCuponRegistration.resultCode.equals("203"))		//	쿠폰번호가 이미 만료되었을 때
		  	{
		  		showFailPopUP(R.string.return_message_203);		  	}
		  	else if(mResCuponRegistration.resultCode.equals("204"))		//	쿠폰번호가 만들어 진지 얼마 안됬을 때 (판매불능자료실구매일주일이내)
		  	{
		  		showFailPopUP(R.string.return_message_204);		  	}
		  	else if(mResCuponRegistration.resultCode.equals("205"))		//	쿠폰번호가 강제로 등록되었을 때
		  	{
		  		showFailPopUP(R.string.return_message_205);		  	}
		  	else if(mResCuponRegistration.resultCode.equals("206"))		//	쿠폰번호가 만들어 진지 얼마 안됬을 때
		  	{
		  		showFailPopUP(R.string.return_message_206);		  	}
		  	else if(mResCuponRegistration.resultCode.equals("800"))		//	구매정보가 없을 때
		  	{
		  		showFailPopUP(R.string.return_message_800);		  	}
		  	else if(mResCuponRegistration.resultCode.equals("801"))		//	최대등록 횟수를 초과하였을 때
		  	{
		  		showFailPopUP(R.string.return_message_801);		  	}
		  	else if(mResCuponRegistration.resultCode.equals("802"))		//	쿠폰번호가 유효하지 않을 때
		  	{
		  		showFailPopUP(R.string.return_message_802);		  	}
		  	else if(mResCuponRegistration.resultCode.equals("803"))		//	DB 차이로 등록이 실패하였을 때
		  	{
		  		showFailPopUP(R.string.return_message_803);		  	}
		  	else if(mResCuponRegistration.resultCode.equals("804"))		//	이미 등록된 쿠폰번호일 때
		  	{
		  		showFailPopUP(R.string.return_message_804);		  	}
		  	else
		  	{
		  		// An unrecognised code is handled like a transport failure, with a zero code and
		  		// an empty message that connectionFailed does not read.
		  		connectionFailed(0, "", identifier);		  		
		  	}
		}
	}

	/**
	 * Progress is ignored; the loading dialog is the only sign of activity.
	 */
	@Override
	public void connectionProgress(int now, int total) {
		
	}

	@Override
	public void connectionFailed(int errorCode, String errorMessage,
			String identifier) {
		// The error code and message are not used, so every failure, including unknown result
		// codes routed here, shows the same long toast.
		dismissLoadingDialog();
		
		Toast.makeText(getActivity(), "쿠폰등록에 실패했습니다.",
				Toast.LENGTH_LONG).show();		
	}
	
	/**
	 * Builds an alert with the shared alert title, the given string resource as its message and
	 * one accept button that has no listener.
	 */
	public void showFailPopUP(int StringId)
	{
		CremaAlertBuilder builder = new CremaAlertBuilder(getActivity());
	    builder.setTitle(getText(R.string.alert))
	    .setMessage(getText(StringId))
	    .setPositiveButton( getText(R.string.accept), null)
	    .show();
	}
}
