/*
 * Sets up the Facebook SDK and a login callback when the view is created, then shows either a
 * login button or the logged-in user id with a logout button. Login goes through LoginManager, and
 * its result comes back through onActivityResult into the CallbackManager. Success, cancel and
 * error all end in refresh, which reads the current AccessToken to choose what is visible. Logout
 * clears the token and refreshes at once.
 */
package com.garvirio.crema.lunar.sns;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.util.Log;
import com.quavolio.ebook.fourth.R;

import java.util.Arrays;

/**
 * 페이스북 공유 페이지
 *
 * 페이스북 계정 연동 View 를 나타내는 Fragment. The viewers share through the current
 * AccessToken that a login here leaves behind.
 */
public class FacebookFragment extends CremaFragment implements View.OnClickListener {

	private View rootView;

	Button _buttonFacebookAuth;
	Button _buttonFacebookUnAuth;
	View _facebook_ID_Layer;
	TextView _facebook_id;

	private CallbackManager callbackManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The app id is set here rather than in the manifest's meta-data, which other SDKs read.
		FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
		// Runs on every onCreateView after the app id is set, so the SDK has this id before
		// LoginManager is used below.
		FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		// Registered on each view creation; all three outcomes call refresh, so the buttons match
		// whatever token the SDK holds afterwards.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				refresh();
			}

			@Override
			public void onCancel() {
				refresh();
			}

			@Override
			public void onError(FacebookException error) {
				Log.d("FacebookCrema", "" + error.getMessage());
				Toast.makeText(getActivity(), R.string.facebook_login_fail, Toast.LENGTH_SHORT).show();
				refresh();
			}
		});

		rootView = inflater.inflate(R.layout.facebook_fragment, null);

		Button button_to_setting = (Button) rootView.findViewById(R.id.button_to_setting);
		button_to_setting.setOnClickListener(this);

		_buttonFacebookAuth = (Button) rootView.findViewById(R.id.button_facebook_auth);
		_buttonFacebookAuth.setOnClickListener(this);

		_buttonFacebookUnAuth = (Button) rootView.findViewById(R.id.button_facebook_unauth);
		_buttonFacebookUnAuth.setOnClickListener(this);

		_facebook_ID_Layer = rootView.findViewById(R.id.layer_facebook_auth_complete);
		_facebook_id = (TextView) rootView.findViewById(R.id.facebook_id);

		return rootView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_to_setting) {
			popBackStack();
		} else if (id == R.id.button_facebook_auth) {
			// Login needs the network, so without it a dialog is shown and no login starts.
			if (!NetworkUtil.isNetworkStat(getActivity())) {
				showNetworkDialog(getActivity());
			} else {
				// Only the public_profile read permission is asked for; the result reaches the
				// callback above through onActivityResult.
				LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
			}
		} else if (id == R.id.button_facebook_unauth) {
			// logOut clears the current AccessToken, so the refresh that follows shows the login
			// button again.
			LoginManager.getInstance().logOut();
			refresh();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding, the login result never reaches the callback registered in
		// onCreateView.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on resume picks up a token that changed or expired while this screen was
		// away.
		refresh();
	}

	/**
	 * Shows the login button while there is no current, unexpired token, and the user id with
	 * the logout button otherwise.
	 */
	public void refresh() {
		AccessToken token = AccessToken.getCurrentAccessToken();
		if (token != null && !token.isExpired()) {
			_buttonFacebookAuth.setVisibility(View.GONE);
			_buttonFacebookUnAuth.setVisibility(View.VISIBLE);
			_facebook_ID_Layer.setVisibility(View.VISIBLE);
			_facebook_id.setText(token.getUserId());
		} else {
			_buttonFacebookAuth.setVisibility(View.VISIBLE);
			_buttonFacebookUnAuth.setVisibility(View.GONE);
			// The placeholder text is put back while the id layer is hidden, so no old id is left
			// in the view.
			_facebook_id.setText("ID");
			_facebook_ID_Layer.setVisibility(View.GONE);
		}
	}
}
