/*
 * Reads a stored Twitter access token pair from the "pref" preferences and, when both parts are
 * present, shows an editable box holding the passed text with an OK button below it. Each tap
 * starts a Tweet task that posts the box's current text with the app's consumer key and the stored
 * token. Success shows a toast and closes the screen; failure shows the error and keeps the screen
 * for another try. Without a token pair the screen closes at once after a sign-in toast.
 */
package com.soltetor.viewer.sns;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.soltetor.viewer.R;

import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Shares the viewer's selected text (extra "extra_msg") on Twitter with the account signed in on
 * the settings' Twitter screen; without one it asks to sign in first.
 */
public class TwitterPopup extends Activity {

	private static final String KEY_PREFERENCE = "pref";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		JHPreferenceManager pref = JHPreferenceManager.getInstance(this, KEY_PREFERENCE);
		final String token = pref.getString("twitter_access_token");
		final String secret = pref.getString("twitter_access_token_secret");
		// Both values have to be non-empty; a missing token or secret ends the activity before any
		// view is set.
		if (token == null || token.length() == 0 || secret == null || secret.length() == 0) {
			Toast.makeText(this, R.string.need_twitter_login, Toast.LENGTH_SHORT).show();
			finish();
			// Returning stops onCreate from building the view after finish.
			return;
		}

		final EditText message = new EditText(this);
		message.setText(getIntent().getStringExtra("extra_msg"));
		Button send = new Button(this);
		send.setText(android.R.string.ok);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new task for each tap, since an AsyncTask instance can be executed only once.
				new Tweet(token, secret).execute(message.getText().toString());
			}
		});
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(message);
		root.addView(send);
		setContentView(root);
	}

	private class Tweet extends AsyncTask<String, Void, Exception> {
		private final String token, secret;

		Tweet(String token, String secret) {
			this.token = token;
			this.secret = secret;
		}

		@Override
		protected Exception doInBackground(String... text) {
			try {
				ConfigurationBuilder cb = new ConfigurationBuilder();
				// The consumer key and secret come from string resources and the user token from
				// preferences; a Twitter instance is built for this one post.
				cb.setOAuthConsumerKey(getString(R.string.twitter_key)).setOAuthConsumerSecret(getString(R.string.twitter_secret));
				new TwitterFactory(cb.build()).getInstance(new AccessToken(token, secret)).updateStatus(text[0]);
				return null;
			} catch (Exception e) {
				// Returned instead of thrown so that onPostExecute, on the main thread, can show
				// it.
				return e;
			}
		}

		@Override
		protected void onPostExecute(Exception error) {
			Toast.makeText(TwitterPopup.this, error == null ? "Twitter" : error.getMessage(), Toast.LENGTH_SHORT).show();
			if (error == null) {
				// Only a successful post closes the popup.
				finish();
			}
		}
	}
}
