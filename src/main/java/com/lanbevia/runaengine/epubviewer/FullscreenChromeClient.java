/*
 * Handles full-screen video for a book web view. onShowCustomView wraps the video view in a black
 * full-screen container on the activity's decor view and stores the orientation, view and callback
 * on the web view. onHideCustomView undoes those steps. Both are skipped on devices the parent
 * reports as e-book devices.
 */
package com.lanbevia.runaengine.epubviewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

final class FullscreenChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	private BDBWebView webView;

	FullscreenChromeClient(final BDBWebView wv) {
		this.webView = wv;
	}

	@Override
	public final Bitmap getDefaultVideoPoster() {
		return super.getDefaultVideoPoster();
	}

	@Override
	public final void onCloseWindow(final WebView window) {
	}

	@Override
	public final void onCompletion(final MediaPlayer mp) {
	}

	@Override
	public final boolean onConsoleMessage(final ConsoleMessage cm) {
		// Returning true marks console messages as handled, so page console output is not logged
		// by the web view.
		return true;
	}

	@Override
	public final boolean onError(final MediaPlayer mp, final int what, final int extra) {
		return false;
	}

	@Override
	public final void onHideCustomView() {
		// Runs only while a custom view is shown. The container is removed before the callback is
		// told the view is hidden, and the saved orientation is then restored.
		if (this.webView.mCustomView != null) {
			this.webView.setFullscreen(false);

			((FrameLayout) ((Activity) this.webView.mContext).getWindow().getDecorView())
					.removeView(this.webView.mFullscreenContainer);
			this.webView.mFullscreenContainer = null;
			this.webView.mCustomView = null;
			this.webView.mCustomViewCallback.onCustomViewHidden();
			((Activity) this.webView.mContext).setRequestedOrientation(this.webView.mOriginalOrientation);
		}
	}

	@Override
	public final void onPrepared(final MediaPlayer mp) {
	}

	@Override
	public final void onProgressChanged(final WebView view, final int newProgress) {
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public final void onReceivedTitle(final WebView view, final String title) {
	}

	@Override
	public final void onRequestFocus(final WebView view) {
	}

	@Override
	public final void onShowCustomView(final View view, final int requestedOrientation,
			final WebChromeClient.CustomViewCallback callback) {
		// This variant only forwards to the base two-argument method and builds no container.
		if (this.webView.mParentView.isEbookDevice() != true) {
			super.onShowCustomView(view, callback);
		}
	}

	@Override
	public final void onShowCustomView(final View view, final WebChromeClient.CustomViewCallback callback) {
		if (this.webView.mParentView.isEbookDevice() != true) {
			// Below Ice Cream Sandwich no container is built and only the base method runs.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// if a view already exists then immediately terminate the new
				// one
				if (this.webView.mCustomView != null) {
					// A second request while one view is already shown is rejected at once, so
					// only one full-screen view exists at a time.
					callback.onCustomViewHidden();
					return;
				}

				// The orientation is saved first so that onHideCustomView can restore it.
				this.webView.mOriginalOrientation = ((Activity) this.webView.mContext).getRequestedOrientation();
				final FrameLayout decor = (FrameLayout) ((Activity) this.webView.mContext).getWindow().getDecorView();
				this.webView.mFullscreenContainer = new FullscreenContainer(this.webView.mContext);
				this.webView.mFullscreenContainer.addView(view, BDBWebView.COVER_SCREEN_PARAMS);
				decor.addView(this.webView.mFullscreenContainer, BDBWebView.COVER_SCREEN_PARAMS);
				this.webView.mCustomView = view;
				this.webView.setFullscreen(true);
				this.webView.mCustomViewCallback = callback;
			}
			super.onShowCustomView(view, callback);
		}
	}
}
