package com.drataro.sdk.push;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.PMS;
import com.drataro.sdk.PMSPopup;
import com.drataro.sdk.bean.PushMsg;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.PMSPopupUtil;

/**
 * Shows a received push as a popup, built from the committed PMSPopup settings: a text push ("T")
 * in the text layout, any other in the rich layout, whose message is HTML (or a web address) shown
 * in a WebView. In an app layout the views are found by android:tag: "title" and "content", and the
 * buttons by the tag names set on PMSPopup; button n runs listener n, or closes the popup when it
 * has none. Without app layouts (or PMSPopup) the SDK's plain popup is shown.
 */
public class PushPopupActivity extends Activity implements IPMSConsts {

	private static final String TAG_TITLE = "title";
	private static final String TAG_CONTENT = "content";

	private PMSPopup mPopup;
	private PushMsg mPushMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		show(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent so that a later getIntent sees the newest push, not the one that created the
		// activity.
		setIntent(intent);
		show(intent);
	}

	@Override
	protected void onDestroy() {
		// Cleared only if the shared popup still points at this instance; another instance may
		// already have registered itself.
		if (mPopup != null && mPopup.getActivity() == this) {
			mPopup.setActivity(null, null);
		}
		super.onDestroy();
	}

	private void show(Intent intent) {
		// Missing extras become an empty Bundle, so PushMsg and setActivity never get null.
		Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
		mPushMsg = new PushMsg(extras);
		mPopup = PMS.getPopUpInstance();
		if (mPopup != null) {
			mPopup.setActivity(this, extras);
		}

		// Any type but "T", a missing type included, is shown as rich.
		boolean rich = !"T".equals(mPushMsg.msgType);
		int layoutId = 0;
		if (mPopup != null && mPopup.isXmlLayout()) {
			layoutId = mPopup.getLayoutId(rich ? XML_LAYOUT_RICH_RES_ID : XML_LAYOUT_TEXT_RES_ID);
		}

		// A layout id of 0 (no app layout, no PMSPopup, or getLayoutId gave 0) falls back to the
		// built-in popup.
		View root = layoutId != 0 ? LayoutInflater.from(this).inflate(layoutId, null) : buildDefault(rich);
		setContentView(root);

		TextView title = (TextView) root.findViewWithTag(TAG_TITLE);
		if (title != null) {
			title.setText(mPushMsg.notiTitle);
		}
		View content = root.findViewWithTag(TAG_CONTENT);
		// A WebView content gets the rich message. A TextView shows the rich message when there is
		// one, and notiMsg otherwise.
		if (content instanceof WebView) {
			showRich((WebView) content);
		} else if (content instanceof TextView) {
			((TextView) content).setText(rich && !TextUtils.isEmpty(mPushMsg.message) ? mPushMsg.message : mPushMsg.notiMsg);
		}

		// The built-in popup wires its own close button, so only app layouts get buttons bound by
		// tag.
		if (layoutId != 0) {
			bindButtons(root, rich);
		}
	}

	private void showRich(WebView web) {
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				onLinkTouched(url);
				// Returning true keeps every link out of the WebView; the link goes to
				// onLinkTouched instead.
				return true;
			}
		});
		String message = mPushMsg.message != null ? mPushMsg.message : "";
		if (message.startsWith("http://") || message.startsWith("https://")) {
			web.loadUrl(message);
		} else {
			web.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null);
		}
	}

	/**
	 * The touched link is kept for PMSPopup.getWebLinkUrl, then the app's touch listener runs; with
	 * none the popup closes.
	 */
	void onLinkTouched(String url) {
		PMSPopupUtil.touchEventListener listener = null;
		if (mPopup != null) {
			mPopup.setWebLinkUrl(url);
			Object l = mPopup.getSetting(WEB_LINK_RICH_TOUCHLISTENER);
			if (l instanceof PMSPopupUtil.touchEventListener) {
				listener = (PMSPopupUtil.touchEventListener) l;
			}
		}
		if (listener != null) {
			listener.onTouch();
		} else {
			finish();
		}
	}

	private void bindButtons(View root, boolean rich) {
		Object tags = mPopup.getSetting(rich ? XML_RICH_BUTTON_TAG_NAME : XML_TEXT_BUTTON_TAG_NAME);
		Object types = mPopup.getSetting(rich ? XML_RICH_BUTTON_TYPE : XML_TEXT_BUTTON_TYPE);
		Object listeners = mPopup.getSetting(rich ? BOTTOM_BTN_RICH_CLICKLISTENER : BOTTOM_BTN_TEXT_CLICKLISTENER);
		// Without a String[] of tag names, no button is bound.
		if (!(tags instanceof String[])) {
			return;
		}
		String[] tagNames = (String[]) tags;
		for (int i = 0; i < tagNames.length; i++) {
			View button = root.findViewWithTag(tagNames[i]);
			if (button == null) {
				CLog.w("popup button not found:" + tagNames[i]);
				continue;
			}
			// A type mismatch is only logged, and the view is still bound.
			if (types instanceof String[] && i < ((String[]) types).length
					&& !((String[]) types)[i].equals(button.getClass().getSimpleName())) {
				CLog.w("popup button " + tagNames[i] + " is a " + button.getClass().getSimpleName() + ", not a " + ((String[]) types)[i]);
			}
			// Listeners match tag names by index. A missing or shorter array leaves that button
			// closing the popup.
			final PMSPopupUtil.btnEventListener listener = listeners instanceof PMSPopupUtil.btnEventListener[]
					&& i < ((PMSPopupUtil.btnEventListener[]) listeners).length ? ((PMSPopupUtil.btnEventListener[]) listeners)[i] : null;
			button.setClickable(true);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick();
					} else {
						finish();
					}
				}
			});
		}
	}

	/**
	 * The SDK's plain popup: the title bar when PMSPopup asks for it, the push title and message,
	 * and a button that closes it.
	 */
	private View buildDefault(boolean rich) {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);

		if (mPopup != null && Boolean.TRUE.equals(mPopup.getSetting(TOP_LAYOUT_FLAG))) {
			TextView bar = new TextView(this);
			bar.setTextSize(TITLE_TEXT_DEFAULT_SIZE);
			bar.setTextColor(Color.BLACK);
			Object text = mPopup.getSetting(TOP_TITLE_TEXT_DATA);
			bar.setText(text != null ? text.toString() : "");
			layout.addView(bar);
		}

		TextView title = new TextView(this);
		title.setTag(TAG_TITLE);
		title.setTextSize(TEXT_DEFAULT_SIZE + 2);
		title.setTextColor(Color.BLACK);
		layout.addView(title);

		View content;
		if (rich) {
			content = new WebView(this);
		} else {
			TextView text = new TextView(this);
			text.setTextSize(TEXT_DEFAULT_SIZE);
			text.setTextColor(Color.DKGRAY);
			content = text;
		}
		content.setTag(TAG_CONTENT);
		layout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Button close = new Button(this);
		close.setText(android.R.string.ok);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(close);
		return layout;
	}
}
