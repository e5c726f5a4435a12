/*
 * Shows and toggles Twitter account linking. With a network connection, the auth button either
 * reuses the access token and secret stored in the "pref" preferences or builds a twitter4j client
 * from the consumer key and secret. In the second case it fetches a request token on a background
 * thread and opens TwitterLogin with its authorization URL under request code 10. onActivityResult
 * exchanges the returned oauth_verifier for an access token on another thread, stores the token,
 * secret and screen name, and posts _runnable to refresh the views. Logout clears those
 * preferences and sets key_twitter_login to "N"; onResume and refresh both read that flag to
 * choose which buttons and ID row are visible.
 */
package com.garvirio.crema.lunar.sns;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.fourth.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * 트위터 공유 페이지
 * 
 * 트위터 계정 연동 View 를 나타내는 Fragment
 * 
 */
public class TwitterFragment extends CremaFragment implements View.OnClickListener {

	private View rootView;
	
	Button _buttonTwitterAuth;
	Button _buttonTwitterUnAuth;
	View _twitter_ID_Layer;
	TextView _twitter_id;
	public String twitterID;

	/**
	 * Static so that the client built during login is the same one used by the later token
	 * exchange and by tweeterWrite; it is assigned only in twitterLogIn's not-logged-in branch.
	 */
	private static Twitter _twitter;
	/**
	 * Request token from the first OAuth step; onActivityResult and onNewIntent pass it back with
	 * the verifier, so it must survive until the login screen returns.
	 */
	private RequestToken _requestToken;
	static AccessToken _accessToken;

	/**
	 * Preference file name passed to every JHPreferenceManager lookup in this class.
	 */
	static final String KEY_PREFERENCE = "pref";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.twitter_fragment, null);
		
		Button button_to_setting = (Button) rootView.findViewById(R.id.button_to_setting);
		button_to_setting.setOnClickListener(this);
		
		_buttonTwitterAuth = (Button) rootView.findViewById(R.id.button_twitter_auth);
		_buttonTwitterAuth.setOnClickListener(this);
		
		_buttonTwitterUnAuth = (Button) rootView.findViewById(R.id.button_twitter_unauth);
		_buttonTwitterUnAuth.setOnClickListener(this);
		
		// The registration layout is hidden here; onResume later sets the remaining login and
		// logout views from the stored flag.
		rootView.findViewById(R.id.layout_twitter_regist).setVisibility(View.GONE);
		_twitter_ID_Layer = rootView.findViewById(R.id.layer_twitter_auth_complete);
		_twitter_id = (TextView) rootView.findViewById(R.id.twitter_id);

		return rootView;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.button_to_setting:
			popBackStack();
			break;
		case R.id.button_twitter_auth:
			
			// Both account actions sit behind the same connectivity check and show the network
			// dialog instead when it fails.
			if(!NetworkUtil.isNetworkStat(getActivity())) {
				showNetworkDialog(getActivity());
			} else {
				twitterLogIn();
			}

			break;
		case R.id.button_twitter_unauth:
			if(!NetworkUtil.isNetworkStat(getActivity())) {
				showNetworkDialog(getActivity());
			} else {
				twitterLogout();
			}
			break;
		default:
			break;
		}
	}

	private void twitterLogIn() {
		
		try {
			// 프리퍼런스에서 엑세스 토큰을 불러옴
			String accessToken = JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).getString("twitter_access_token");
			String accessTokenSecret = JHPreferenceManager.getInstance(
						getActivity(), KEY_PREFERENCE).getString("twitter_access_token_secret");

			// 엑세스 토큰이 없으면
			if (accessToken == null || "".equals(accessToken) || accessTokenSecret == null
					|| "".equals(accessTokenSecret) || accessToken.equals("STATE_IS_LOGOUT")
					|| accessTokenSecret.equals("STATE_IS_LOGOUT")) {
				// twitterLogout writes empty strings for both values, so after a logout this check
				// routes to a fresh authorization.
				Log.d("TAG", "Not login!!");

				ConfigurationBuilder cb = new ConfigurationBuilder();

				cb.setOAuthConsumerKey(getString(R.string.twitter_key));
				cb.setOAuthConsumerSecret(getString(R.string.twitter_secret));

				Configuration configuration = cb.build();
				_twitter = new TwitterFactory(configuration).getInstance();

				// getOAuthRequestToken does network I/O, so it runs off the main thread; if it
				// throws, _requestToken keeps its previous value (null on first use), and when
				// that is null the login screen is not opened.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							_requestToken = _twitter.getOAuthRequestToken();
						} catch (TwitterException e) {
							e.printStackTrace();
						}

						if (_requestToken != null) {
							Log.v("TwitterCrema", "AuthorizationURL >>>>>>>>>>>>>>> " + _requestToken.getAuthorizationURL());
							Intent intent = new Intent(getActivity(), TwitterLogin.class);
							intent.putExtra("auth_url", _requestToken.getAuthorizationURL());
							// Request code 10 is the code onActivityResult matches to start the
							// access-token exchange.
							startActivityForResult(intent, 10);

						} else {
							Log.v("TwitterCrema", "AuthorizationURL >>>>>>>>>>>>>>>  null");
						}
					}
				}).start();

			} else {
				Log.d("TAG", " aleady login!!!");
				// Stored credentials are only wrapped into _accessToken; no client is built and no
				// network call is made in this branch.
				_accessToken = new AccessToken(accessToken, accessTokenSecret);
			}

		} catch (Exception e) {
			Log.d("Exception TAG", e.getMessage());
			e.printStackTrace();
		}
	}

	private void twitterLogout() {
		// Empty token and secret make twitterLogIn take the new-authorization path next time, and
		// "N" makes onResume and refresh show the auth button.
		JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).setString("twitter_access_token", "");
		JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).setString("twitter_access_token_secret", "");
		JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).setString("key_twitter_id", "");
		JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).setString("key_twitter_login", "N");
		_buttonTwitterAuth.setVisibility(View.VISIBLE);
		_buttonTwitterUnAuth.setVisibility(View.GONE);
		// Opens the login screen at the logout page with startActivity, so no onActivityResult
		// call follows.
		Intent intent = new Intent(getActivity(), TwitterLogin.class);
		intent.putExtra("auth_url", "http://twitter.com/logout");
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK proceeds; TwitterLogin returns RESULT_CANCELED when the callback lacks a
		// token or verifier.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 10) {
				new Thread() {

					@Override
					public void run() {

						try {
							// Pairs the verifier from TwitterLogin's result extras with the
							// request token saved in twitterLogIn; on failure the login flag is
							// set to "N" and nothing is stored.
							_accessToken = _twitter.getOAuthAccessToken(_requestToken, data.getStringExtra("oauth_verifier"));
							Log.v("TwitterCrema", "Screen Name : " + _accessToken.getScreenName());
						} catch (TwitterException e) {
							e.printStackTrace();
							JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).setString("key_twitter_login", "N");
							return;
						}

						JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).getString("key_twitter_auto_auth");
						JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).setString("twitter_access_token", 
								_accessToken.getToken());
						JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).setString("twitter_access_token_secret", 
								_accessToken.getTokenSecret());
						// The screen name is stored so onResume can show it after the fragment is
						// recreated, while twitterID holds it for refresh.
						JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).setString("key_twitter_id", _accessToken.getScreenName());
						twitterID = _accessToken.getScreenName();
						// Posting through the TextView runs refresh on the main thread, since
						// views must not be changed from this worker thread.
						_twitter_id.post(_runnable);
					}

				}.start();

			}
			// This is set for any RESULT_OK, before the background exchange finishes. refresh
			// below therefore runs before twitterID is assigned; the exchange posts _runnable to
			// refresh again once it is.
			JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).setString("key_twitter_login", "Y");
			_handler = new Handler();
			// One login can trigger three refreshes: the immediate one below, this delayed one,
			// and the one the exchange thread posts.
			_handler.postDelayed(_runnable, 1000);
			refresh();
		}
	}


	private Handler _handler;
	/**
	 * Shared by the delayed handler post and the exchange thread's post; both just rerun refresh.
	 */
	private Runnable _runnable = new Runnable() {
		@Override
		public void run() {
			refresh();
		}
	};

	/**
	 * Unlike refresh, this also reads the screen name from preferences and switches the
	 * authentication and logout layouts, so the screen matches stored state whenever the fragment
	 * resumes.
	 */
	public void onResume() {
		super.onResume();
		
		// 트위터 로그인 상태에 따라 화면 갱신
		if (JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).getString("key_twitter_login").equals("Y")) {
			twitterID = JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).getString("key_twitter_id");
			_buttonTwitterAuth.setVisibility(View.GONE);
			_buttonTwitterUnAuth.setVisibility(View.VISIBLE);
			_twitter_ID_Layer.setVisibility(View.VISIBLE);
			_twitter_id.setText(twitterID);
			_twitter_id.setVisibility(View.VISIBLE);
			
			rootView.findViewById(R.id.LinearLayout_authentication).setVisibility(View.GONE);
			rootView.findViewById(R.id.LinearLayout_twitter_logout).setVisibility(View.VISIBLE);
			
		} else {
			_buttonTwitterAuth.setVisibility(View.VISIBLE);
			_buttonTwitterUnAuth.setVisibility(View.GONE);
			_twitter_id.setText("ID");
			_twitter_ID_Layer.setVisibility(View.GONE);
			
			rootView.findViewById(R.id.LinearLayout_authentication).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.LinearLayout_twitter_logout).setVisibility(View.GONE);
		}
	}
	  
	/**
	 * Uses the in-memory twitterID rather than the stored ID, so the name appears only once the
	 * exchange thread has set it; the two outer layouts stay as onResume left them.
	 */
	public void refresh(){
		if (JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).getString("key_twitter_login").equals("Y")) {
			_buttonTwitterAuth.setVisibility(View.GONE);
			_buttonTwitterUnAuth.setVisibility(View.VISIBLE);
			_twitter_ID_Layer.setVisibility(View.VISIBLE);
			_twitter_id.setText(twitterID);
			_twitter_id.setVisibility(View.VISIBLE);
		} else {
			_buttonTwitterAuth.setVisibility(View.VISIBLE);
			_buttonTwitterUnAuth.setVisibility(View.GONE);
			_twitter_id.setText("ID");
			_twitter_ID_Layer.setVisibility(View.GONE);
		}
	}

	/**
	 * When the incoming data URI starts with the callback prefix, exchanges its verifier on a
	 * background thread; the resulting token is neither stored nor shown.
	 */
	public void onNewIntent(Intent intent) {
		final Uri uri = intent.getData();

		if (uri != null && uri.toString().startsWith("www.ebookstore.example")) {
			new Thread() {
				@Override
				public void run() {
					try {
						String oauth_verifier = uri.getQueryParameter("oauth_verifier");
						_twitter.getOAuthAccessToken(_requestToken, oauth_verifier);
					} catch (TwitterException e) {
						Log.e("TwitterNewIntent", e.getMessage());
					}
				};
			}.start();

		}

	}

	/**
	 * Posts a status through the shared static client, which only twitterLogIn assigns; a
	 * TwitterException is only printed.
	 */
	public static void tweeterWrite(String tweet) {
		try {
			_twitter.updateStatus(tweet);
		} catch (TwitterException e) {
			e.printStackTrace();
		}
	}

}
