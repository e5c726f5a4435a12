/*
 * Links a Twitter account through twitter4j OAuth and keeps the login state in the "pref"
 * preference store. onResume reads "key_twitter_login" to choose between the auth and unauth
 * views. To log in, twitterLogIn checks the stored token and secret. If either is missing or holds
 * the STATE_IS_LOGOUT marker, a background thread gets a request token and opens TwitterLogin with
 * its authorization URL under request code 10. onActivityResult then exchanges the returned
 * verifier for an access token on another thread and stores the token, secret and screen name. The
 * static helpers let other screens test or clear the stored credentials without this activity.
 */
package com.garvirio.crema.lunar.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.fourth.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterActivity extends Activity implements View.OnClickListener{	
	static final String KEY_PREFERENCE = "pref";
	Button _buttonTwitterAuth;
	Button _buttonTwitterUnAuth;
	
	private EditText mEtContent;
	private Button mBtnLogin, mBtnLogout, mBtnFeed;
	
	/**
	 * Set by the login thread and read later in onActivityResult, so that exchange needs the same
	 * activity instance that started the login.
	 */
	private RequestToken mRqToken;
	private Twitter _twitter;
	public String twitterID;
	
	private Handler _handler;
	private Runnable _runnable;
	TextView _twitter_id;	
	View _twitter_ID_Layer;
	
	/**
	 * Static, so it is shared by every instance. It is filled either from stored preferences in
	 * twitterLogIn or by the token exchange, and write builds its client from it.
	 */
	static AccessToken _accessToken;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_fragment);
		 
		//header
		Button button_to_setting = (Button) findViewById(R.id.button_to_setting);	 
		button_to_setting.setOnClickListener(this);
		
		//twitter
		_buttonTwitterAuth = (Button) findViewById(R.id.button_twitter_auth);
		_buttonTwitterAuth.setOnClickListener(this);		
		_buttonTwitterUnAuth = (Button) findViewById(R.id.button_twitter_unauth);
		_buttonTwitterUnAuth.setOnClickListener(this);
			
		// The registration block is always hidden on this screen.
		findViewById(R.id.layout_twitter_regist).setVisibility(View.GONE);
		_twitter_ID_Layer = findViewById(R.id.layer_twitter_auth_complete);
		_twitter_id = (TextView) findViewById(R.id.twitter_id);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		String accessToken = JHPreferenceManager.getInstance(this, KEY_PREFERENCE).getString("twitter_access_token");
		String accessTokenSecret = JHPreferenceManager.getInstance(this, KEY_PREFERENCE).getString("twitter_access_token_secret");	
		String twt_login = "Y";
		
		// The constant comes first in the comparison, so a missing preference value cannot throw
		// here. "Y" is written by onActivityResult, and "N" by logout or by a failed exchange.
		if (twt_login.equals(JHPreferenceManager.getInstance(this, KEY_PREFERENCE).getString("key_twitter_login"))) {
			_buttonTwitterAuth.setVisibility(View.GONE);
			_buttonTwitterUnAuth.setVisibility(View.VISIBLE);
			_twitter_ID_Layer.setVisibility(View.VISIBLE);
			_twitter_id.setText(twitterID);
		}else{
			_buttonTwitterAuth.setVisibility(View.VISIBLE);
			_buttonTwitterUnAuth.setVisibility(View.GONE);
			_twitter_id.setText("ID");
			_twitter_ID_Layer.setVisibility(View.GONE);
		}
	}
		
	private void twitterLogIn() {
		try{
			String accessToken = JHPreferenceManager.getInstance(this, KEY_PREFERENCE).getString("");
			String accessTokenSecret = JHPreferenceManager.getInstance(this,	KEY_PREFERENCE).getString("twitter_access_token_secret");
			// Null, empty or the STATE_IS_LOGOUT marker in either value counts as logged out. This
			// is the same test isTwitterLogin uses.
			if (accessToken == null || "".equals(accessToken) ||
				accessTokenSecret == null || "".equals(accessTokenSecret) ||
				accessToken.equals("STATE_IS_LOGOUT") ||
				accessTokenSecret.equals("STATE_IS_LOGOUT")) {
				
				Log.d("TAG", "Not login!!");
				
				ConfigurationBuilder cb = new ConfigurationBuilder();
				cb.setOAuthConsumerKey(getString(R.string.twitter_key)).setOAuthConsumerSecret(getString(R.string.twitter_secret));
				Configuration configuration = cb.build();
				
				// Kept in a field because onActivityResult must exchange the verifier with the
				// same instance that issued the request token.
				_twitter = new TwitterFactory(configuration).getInstance();
						
				// The request token call blocks on the network, so it runs on its own thread. On
				// failure it prints the error and returns without opening the login screen.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							mRqToken = _twitter.getOAuthRequestToken("www.ebookstore.example");
						} catch (TwitterException e) {
							e.printStackTrace();
							return;
						}
						Log.v("TwitterCrema", "AuthorizationURL >>>>>>>>>>>>>>> " +mRqToken.getAuthorizationURL());
						Intent intent = new Intent(TwitterActivity.this, TwitterLogin.class);
						intent.putExtra("auth_url", mRqToken.getAuthorizationURL());
						// The result arrives in onActivityResult under request code 10.
						startActivityForResult(intent, 10);					
					}
				}).start();
			}else{
				Log.d("TAG", " aleady login!!!");
				// Rebuilds the access token from stored values with no network call, so write can
				// use it.
				_accessToken = new AccessToken(accessToken, accessTokenSecret);
			}			
		} catch (Exception e) {
			Log.d("Exception TAG", e.getMessage());
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("unused")
	private Configuration getConfiguration(String apiKey) {
		return new ConfigurationBuilder()
	      .setMediaProviderAPIKey(apiKey).build();
	}	
	
	/**
	 * Posts a status on a background thread with a client built from _accessToken and the consumer
	 * key and secret from resources. Nothing is posted when either stored value equals the logout
	 * marker, or when the message is null.
	 */
	private void write(String message){
		final String accessToken = TwitterPrefer.getAppPreferences(this, "twitter_access_token");
		final String accessTokenSecret = TwitterPrefer.getAppPreferences(this, "twitter_access_token_secret");
		final String twittermsg = message;
		
		new Thread(new Runnable() {
			@Override
			public void run() {			
				ConfigurationBuilder cb = new ConfigurationBuilder();
				String oAuthAccessToken = _accessToken.getToken();
				String oAuthAccessTokenSecret = _accessToken.getTokenSecret();
				String oAuthConsumerKey = getString(R.string.twitter_key);
				String oAuthConsumerSecret = getString(R.string.twitter_secret);

				cb.setOAuthAccessToken(oAuthAccessToken);
				cb.setOAuthAccessTokenSecret(oAuthAccessTokenSecret);
				cb.setOAuthConsumerKey(oAuthConsumerKey);
				cb.setOAuthConsumerSecret(oAuthConsumerSecret);

				Configuration config = cb.build();

				new OAuthAuthorization(config);
				TwitterFactory tFactory = new TwitterFactory(config);
				Twitter twitter = tFactory.getInstance();
		      
				if (accessToken.equals("STATE_IS_LOGOUT") || accessTokenSecret.equals("STATE_IS_LOGOUT")) {
					Log.d("TAG", "로그인 해라.");
				}else{
					Log.d("TAG", "글쓰기");
					try {
						if (twittermsg != null){
							twitter.updateStatus(twittermsg);
						}
					} catch (TwitterException e) {
						e.printStackTrace();
					}		
				}			
			}		
		}).start();
	}
	private void twitterLogout() {
		// Stores the logout marker rather than deleting the values. twitterLogIn, write and
		// isTwitterLogin all read the marker as logged out.
		JHPreferenceManager.getInstance(this, KEY_PREFERENCE).setString("twitter_access_token", "STATE_IS_LOGOUT");		
		JHPreferenceManager.getInstance(this, KEY_PREFERENCE).setString("twitter_access_token_secret", "STATE_IS_LOGOUT");
		JHPreferenceManager.getInstance(this, KEY_PREFERENCE).setString("key_twitter_login", "N");
		_buttonTwitterAuth.setVisibility(View.VISIBLE);
		_buttonTwitterUnAuth.setVisibility(View.GONE);
		// Opens TwitterLogin on the logout page with startActivity, so onActivityResult is not
		// called for it.
		Intent intent = new Intent(this, TwitterLogin.class);
		intent.putExtra("auth_url", "http://twitter.com/logout");
		startActivity(intent);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The "Y" flag below is set for any OK result as soon as it arrives, before the exchange
		// thread finishes. If that thread fails, it writes "N" afterwards.
		if (resultCode == RESULT_OK) {
			if (requestCode == 10) {				
				Thread td = new Thread() {
					@Override
					public void run() {
						try {
							// Blocking network exchange, using mRqToken and _twitter as set by
							// twitterLogIn.
							_accessToken = _twitter.getOAuthAccessToken(mRqToken, data.getStringExtra("oauth_verifier"));
						} catch (TwitterException e) {
							e.printStackTrace();
							JHPreferenceManager.getInstance(TwitterActivity.this, KEY_PREFERENCE).setString("key_twitter_login", "N");
							return;
						}
						Log.v("TwitterCrema","Screen Name : " + _accessToken.getScreenName());

						String twtAutoAuthCheck = JHPreferenceManager.getInstance(
								TwitterActivity.this, KEY_PREFERENCE).getString("key_twitter_auto_auth");
						
						// Stores the token and secret that twitterLogIn and isTwitterLogin read on
						// later runs.
						JHPreferenceManager.getInstance(TwitterActivity.this, KEY_PREFERENCE).setString("twitter_access_token", _accessToken.getToken());
						JHPreferenceManager.getInstance(TwitterActivity.this, KEY_PREFERENCE).setString("twitter_access_token_secret", _accessToken.getTokenSecret());				
						JHPreferenceManager.getInstance(TwitterActivity.this, KEY_PREFERENCE).setString("key_twitter_id", _accessToken.getScreenName());
					}
				};
				td.start();	
			}
			JHPreferenceManager.getInstance(this, KEY_PREFERENCE).setString("key_twitter_login", "Y");			 
			_handler = new Handler();
			_handler.postDelayed(_runnable, 1000);
			// Called directly so the views are redrawn from the "Y" flag just stored.
			onResume();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_to_setting) {
			this.finish();
		} else if (id == R.id.button_twitter_auth) {
			twitterLogIn();
		} else if (id == R.id.button_twitter_unauth) {
			twitterLogout();
		}
	}
	
	/**
	 * Returns the stored "key_twitter_auto_auth" value exactly as read, with no conversion.
	 */
	public static String isTwitterUnAuth(Context context) {
		String twtAutoAuthCheck = JHPreferenceManager.getInstance(context, KEY_PREFERENCE).getString("key_twitter_auto_auth");
		return twtAutoAuthCheck
		;
	}
	
	/**
	 * Empties the token and secret, which isTwitterLogin treats as logged out. "key_twitter_login"
	 * is left unchanged. It also removes every cookie held by the app-wide WebView CookieManager.
	 */
	public static void delTwitterAutoAuth(Context context) {
		JHPreferenceManager.getInstance(context, KEY_PREFERENCE).setString("twitter_access_token", "");
		JHPreferenceManager.getInstance(context, KEY_PREFERENCE).setString("twitter_access_token_secret", "");
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}
	
	/**
	 * True only when both values are present, non-empty and not the marker. For example, token
	 * "abc" with secret "STATE_IS_LOGOUT" gives false.
	 */
	public static Boolean isTwitterLogin (Context context) {
		String twitterAccessToken = JHPreferenceManager.getInstance(context, KEY_PREFERENCE).getString("twitter_access_token");
		String twitterAccessTokenSecret = JHPreferenceManager.getInstance(context, KEY_PREFERENCE).getString("twitter_access_token_secret");
		
		if (twitterAccessToken == null || "".equals(twitterAccessToken) ||
			twitterAccessTokenSecret == null || "".equals(twitterAccessTokenSecret) ||
			twitterAccessToken.equals("STATE_IS_LOGOUT") ||
			twitterAccessTokenSecret.equals("STATE_IS_LOGOUT"))
		return false;
		else 
		return true;
	}	
}
