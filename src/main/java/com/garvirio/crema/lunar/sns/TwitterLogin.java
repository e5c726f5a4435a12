/*
 * Hosts a WebView that loads the URL passed as "auth_url" and checks each page start to decide
 * when to end. Reaching the home page closes the screen without setting a result, and the logout
 * page closes it as canceled. A page on the callback host returns oauth_token and oauth_verifier
 * as extras with RESULT_OK, or RESULT_CANCELED if either is missing.
 */
package com.garvirio.crema.lunar.sns;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;

import com.quavolio.ebook.fourth.R;

/**
 * 트위터 로그인 웹뷰 화면 가져오는 페이지
 * 
 */
public class TwitterLogin extends Activity {
	/**
	 * The launching intent, reused as the result intent so the token and verifier ride back on it.
	 */
	Intent _intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_login);

		WebViewDatabase instance = WebViewDatabase.getInstance(getApplicationContext());

		instance.hasHttpAuthUsernamePassword();

		WebView webView = (WebView) findViewById(R.id.webView1);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageFinished(view, url);

				Log.i("url","Url = "+url);
				
				if (url != null && url.equals("https://mobile.twitter.com/")) {
					finish();
				} 
				else if (url != null && url.equals("https://mobile.twitter.com/logout")) {
					setResult(Activity.RESULT_CANCELED); 
					finish();
				} else if (url != null) {
					Uri uri = Uri.parse(url);

					// Only the callback host is inspected; any other page keeps loading.
					if ("www.ebookstore.example".equals(uri.getHost())) {
						String oauth_token = uri.getQueryParameter("oauth_token");
						String oauth_verifier = uri.getQueryParameter("oauth_verifier");

						if (oauth_token != null && oauth_verifier != null) {
							_intent.putExtra("oauth_token", oauth_token);
							_intent.putExtra("oauth_verifier", oauth_verifier);
							setResult(Activity.RESULT_OK, _intent);
							finish();
						} else {
							setResult(Activity.RESULT_CANCELED); 
							finish();
						}
						setResult(Activity.RESULT_CANCELED); 
						finish();
					}
				}
			}
		});

		// Assigned before loadUrl, so _intent is already set when the first page callback runs.
		_intent = getIntent();
		
		String authUrl = _intent.getStringExtra("auth_url");
		webView.loadUrl(authUrl);
	}

}
