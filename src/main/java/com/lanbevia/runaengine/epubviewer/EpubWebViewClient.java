/*
 * Routes page-load events and link taps for one book web view. When a load finishes, a URL
 * fragment is resolved as an anchor, first from the viewer's anchor list and otherwise through the
 * script helper; a load without a fragment initialises the page. Each load start resets the loaded
 * flags. Link taps are routed by scheme: web links open externally or go to the listener, file
 * links move to an anchor, mail links start a send intent and image links report a file name.
 */
package com.lanbevia.runaengine.epubviewer;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;

final class EpubWebViewClient extends WebViewClient {
	private BDBWebView webView;

	EpubWebViewClient(final BDBWebView wv) {
		this.webView = wv;
	}

	@Override
	public final void doUpdateVisitedHistory(final WebView view, final String url, final boolean isReload) {
		super.doUpdateVisitedHistory(view, url, isReload);
	}

	@Override
	public final void onLoadResource(final WebView view, final String url) {
		super.onLoadResource(view, url);
	}

	@Override
	public final void onPageFinished(final WebView view, final String url) {
		super.onPageFinished(view, url);

		this.webView.mPageFinished = true;

		int pos = url.indexOf("#");
		// pos > 0 requires a fragment after a non-empty prefix, so a URL that starts with "#" or
		// has no "#" at all takes the else branch.
		if (pos > 0) {
			// The pre-increment skips the "#" itself, so "ch1.xhtml#note3" yields "note3".
			String anchorName = url.substring(++pos);
			// The anchor is looked up in the helper's spine, so there is nothing to do without it.
			if (this.webView.mParentView != null && this.webView.mScriptHelper != null) {
				// anchorList에 anchor가 있는지 확인한다.
				final BDBePubAnchor anchor = this.webView.mParentView.anchorList.GetAnchor(
						this.webView.mScriptHelper.spineIndex, anchorName);
				if (anchor != null) {
					anchor.Href = this.webView.mParentView.getHrefBySpine(anchor.SpineIdx);
					if (this.webView.mListener != null) {
						this.webView.mListener.OnAnchorFired(anchor, true);
					}
				} else {
					if (this.webView.mScriptHelper != null) {
						this.webView.mScriptHelper.GotoPageByAnchor(anchorName);
					}
				}
			}
		} else {
			// about:blank loads are skipped, so a blank page is never initialised.
			if (!url.equalsIgnoreCase("about:blank")) {
				this.webView.InitPage();
			}
		}

		// Checks mParentView for null, like the anchor branch above.
		if (this.webView.mParentView != null) {
			this.webView.mParentView.invalidate();
		}
	}

	@Override
	public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

		// Both flags are cleared at every load start; onPageFinished sets mPageFinished back to
		// true once the page has loaded.
		this.webView.bLoaded = false;
		this.webView.mPageFinished = false;
	}

	@Override
	public final void onReceivedError(final WebView view, final int errorCode, final String description,
			final String failingUrl) {
		((BDBWebView) view).mParentView.loadSpineAsync(((BDBWebView) view), ((BDBWebView) view).mScriptHelper.spineIndex, false);
	}

	@SuppressLint({ "NewApi", "InlinedApi" })
	@Override
	public final void onScaleChanged(final WebView view, final float oldScale, final float newScale) {
	}

	@Override
	public final WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
		return super.shouldInterceptRequest(view, url);
	}

	@Override
	public final boolean shouldOverrideKeyEvent(final WebView view, final KeyEvent event) {
		// The left and right D-pad keys are claimed only when the view has history in that
		// direction. Returning true makes the host handle the key instead of the web view.
		int keyCode = event.getKeyCode();
		if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT && view.canGoBack())
				|| (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && view.canGoForward())) {
			return true;
		}
		return false;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		// While mParentView.ttsPlaying is set, every link is swallowed, because returning true
		// stops the web view from loading it.
		if (this.webView.mParentView != null && this.webView.mParentView.ttsPlaying) {
			return true;
		}

		// A web URL containing "mailto:" is handled as mail: the text after "mailto:", with
		// slashes removed, becomes the recipient.
		if (url.startsWith("http://") || url.startsWith("https://")) {
			// check link
			if (url.contains("mailto:")) {
				// mailto에 대한 처리
				String[] linkInfo = url.split("mailto:");
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { linkInfo[1].replace("/", "") });
				this.webView.mContext.startActivity(intent);
			} else {
				if (this.webView.mParentView != null) {
					// A registered listener receives web links only in dual-page mode; in every
					// other case they open through ACTION_VIEW.
					if (this.webView.mParentView.dualPageFlag) {
						if (this.webView.mListener != null) {
							this.webView.mListener.OnStartBrowseWithLink(url);
						} else {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							this.webView.mContext.startActivity(intent);
						}
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						this.webView.mContext.startActivity(intent);
					}
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					this.webView.mContext.startActivity(intent);
				}
			}
		} else if (url.startsWith("file://")) {
			this.webView.moveAnchor(url);
		} else if (url.startsWith("sms:") || url.startsWith("tel:")) {
			// sms, 전화번호 링크는 처리하지 않음
		} else if (url.startsWith("mailto:")) {
			String[] split = url.split(":");
			Intent emailIntent;
			try {
				emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				// The address after the first colon is URL-decoded, and an
				// ActivityNotFoundException is ignored.
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { URLDecoder.decode(split[1]) });

				this.webView.mContext.startActivity(emailIntent);
			} catch (ActivityNotFoundException e) {

			}
		} else if (url.startsWith("runaimg:")) {
			Uri uri = Uri.parse(url);
			// The URI's query string is taken as the image file name passed to the parent.
			String fileName = uri.getQuery();

			// 이미지 선택에 대한 callback
			if (this.webView.mParentView != null) {
				this.webView.mParentView.onSelectImage(fileName);
			}

		} else {
			// Any other scheme loads inside this view. Every branch returns true, so the web view
			// never follows a link by itself.
			view.loadUrl(url);
		}

		return true;
	}
}
