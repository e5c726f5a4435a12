/*
 * Starts the book download when the download button is tapped and connects the book item to this
 * activity's button, progress bar and progress text. Without a network it shows an alert instead.
 */
package com.soltetor.viewer.activity;

import android.view.View;

import com.soltetor.viewer.R;

import kr.co.beltevan.android.BFADevice;
import kr.co.beltevan.android.view.dialog.BFAAlert;

class BookDownloadClickListener implements View.OnClickListener
{
	final BookDetailFragmentActivity activity;
	
	BookDownloadClickListener(BookDetailFragmentActivity detailfragmentactivity)
	{
		activity = detailfragmentactivity;
		
	}

	@Override
	public void onClick(View v)
	{
		BFADevice device = new BFADevice(activity.mContext);
		if(device.isNetworkAlived())
		{
			// The BookItem gets its progress views only after the download has started.
			activity.mBookView.startBookDownload();
			activity.mBookView.getBookItem().setButton(activity.btnDownload);
			activity.mBookView.getBookItem().setProgressBar(activity.mPbDownloadRate);
			activity.mBookView.getBookItem().setProgressTxt(activity.mTvDownloadMsg);
		}
		else
		{
			BFAAlert.alert(activity.mContext, 
					activity.mContext.getString(R.string.app_nofity), 
					activity.mContext.getString(R.string.message_network_download_fail)).show();
		}
	}
}
