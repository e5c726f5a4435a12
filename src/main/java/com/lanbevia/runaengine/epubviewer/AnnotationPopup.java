package com.lanbevia.runaengine.epubviewer;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Base of the popups the epub view shows over a page for an annotation or a selection. It
 * inflates its own menu layout, knows the epub view and the web view it belongs to, and hands
 * the menu choices to the view listener.
 */
public class AnnotationPopup extends FrameLayout {
	final IBDBePubViewListener listener;
	BDBePubView mEpubView = null;
	BDBWebView mWebView = null;

	AnnotationPopup(Context context, IBDBePubViewListener listener) {
		super(context);
		this.listener = listener;
	}

	final void setWebView(BDBePubView epubView, BDBWebView webView) {
		this.mEpubView = epubView;
		this.mWebView = webView;
	}

	/** A tap on the popup outside its buttons closes the popups. */
	final void addCancel() {
		setOnClickListener(new ContentRefreshClickListener(this));
	}

	/**
	 * Called once the epub view has taken the popup off the screen. The views stay known: a menu
	 * choice may still go on to the epub view after closing its popup.
	 */
	public void dismiss() {
		setVisibility(GONE);
	}
}
