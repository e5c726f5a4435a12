package com.lanbevia.runaengine.epubviewer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * A link in the book that the web view would download (a file rather than a page) is handed to
 * the app that views that kind of file; when none is installed the tap does nothing.
 */
final class EpubDownloadListener implements DownloadListener {
	private final BDBWebView webView;

	EpubDownloadListener(BDBWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), mimetype);
		try {
			webView.mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
