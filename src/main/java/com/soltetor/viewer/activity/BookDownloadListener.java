/*
 * Reflects download progress in the detail activity: on start it hides the download button and
 * count text and shows progress. Updates write the percent to the text and bar. On completion it
 * restores the count text, clears mIsDownloading and shows the button again only after a failure.
 */
package com.soltetor.viewer.activity;

import android.view.View;

import com.soltetor.viewer.provider.item.BookItem;
import com.soltetor.viewer.view.BookView;

class BookDownloadListener implements BookView.BookViewDownloadListener
{

	final BookDetailFragmentActivity activity;

	BookDownloadListener(BookDetailFragmentActivity detailfragmentactivity)
	{
		activity = detailfragmentactivity;
	}



	@Override
	public void onStarted()
	{
		// While this flag is set, back and close are blocked.
		activity.mIsDownloading = true;
		activity.btnDownload.setVisibility(View.INVISIBLE);
		/* 프로그레스 Visible */
		activity.mTvDownloadMsg.setVisibility(View.VISIBLE);
		activity.mPbDownloadRate.setVisibility(View.VISIBLE);
		/* 대출권 수 Invisible */
		activity.slide_store_books_item_count.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onProgressUpdated(int percent)
	{
		// For example 42 shows "42%" and sets the bar to 42.
		activity.mTvDownloadMsg.setText(percent + "%");
		activity.mPbDownloadRate.setProgress(percent);
	}

	@Override
	public void onCompleted(boolean success, BookItem book)
	{
		activity.mIsDownloading = false;
		activity.mTvDownloadMsg.setVisibility(View.INVISIBLE);
		activity.mPbDownloadRate.setVisibility(View.INVISIBLE);
		/* 대출권 수 visible */
		activity.slide_store_books_item_count.setVisibility(View.VISIBLE);

		// After a successful download the button stays hidden.
		if(!success)
		{
			activity.btnDownload.setVisibility(View.VISIBLE);
		}
	}

}
