/*
 * A CountDownLatch that also carries results. One thread can await it while another fills page
 * size, page counts, bookmark, anchor or annotation data through synchronized setters.
 * CountDownLatch makes writes made before countDown visible to a thread whose await returns
 * because of it.
 */
package com.lanbevia.runaengine.epubviewer;

import java.util.concurrent.CountDownLatch;

public class BDBePubSciptLock extends CountDownLatch
{
	/**
	 * count is how many countDown calls are needed before await returns; 0 means it never blocks.
	 */
	public BDBePubSciptLock(int count) {
		super(count);
	} // BDBePubSciptLock

	/**
	 * Reading before any setter runs gives these defaults: 0, false or null.
	 */
	protected int		mPageWidth		= 0;
	protected int		mPageHeight		= 0;
	protected boolean	mIsTablet		= false;
	protected int		mOrientation	= 0;
	protected int		mCurrentPage	= 0;
	protected int		mTotalPage		= 0;
	protected String	mBookmarkId		= null;
	protected int		mBookmarkPage	= 0;
	protected String	mBookmarkCfi	= null;
	protected String	mBookmarText	= null;
	protected String	mAnchorId		= null;
	protected int		mAnchorkPage	= 0;
	protected String 	mAnnotationId	= null;
	protected BDBePubAnnotationItem mAnnotaionItem = null;

	public synchronized int GetPageWidth()
	{
		return mPageWidth;
	}

	public synchronized int GetPageHeight()
	{
		return mPageHeight;
	}

	public synchronized boolean IsTablet()
	{
		return mIsTablet;
	}

	public synchronized int GetOrientation()
	{
		return mOrientation;
	}

	public synchronized int GetCurrentPage()
	{
		return mCurrentPage;
	}

	public synchronized int GetTotalPage()
	{
		return mTotalPage;
	}

	public synchronized String GetBookmarkId()
	{
		return mBookmarkId;
	}

	public synchronized int GetBookmarkPage()
	{
		return mBookmarkPage;
	}

	public synchronized String GetBookmarkCfi()
	{
		return mBookmarkCfi;
	}

	public synchronized String GetBookmarkText()
	{
		return mBookmarText;
	}

	public synchronized String GetAnchorId()
	{
		return mAnchorId;
	}

	public synchronized int GetAnchorPage()
	{
		return mAnchorkPage;
	}
	
	public synchronized String GetAnnotationId() {
		return mAnnotationId;
	} // GetAnnotationId
	
	public synchronized BDBePubAnnotationItem GetAnnotationItem() {
		return mAnnotaionItem;
	}

	/**
	 * Sets all four values under one lock, so no other synchronized accessor sees them half
	 * updated.
	 */
	public synchronized void SetData( int cx, int cy, boolean tablet, int orientation )
	{
		mPageWidth		= cx;
		mPageHeight		= cy;
		mIsTablet		= tablet;
		mOrientation    = orientation;
	}

	public synchronized void SetCurrentPage( int page )
	{
		mCurrentPage    = page;
	}

	public synchronized void SetTotalPage( int page )
	{
		mTotalPage      = page;
	}

	/**
	 * The id form leaves the CFI and text unchanged, and the CFI form leaves the id unchanged;
	 * both replace the page.
	 */
	public synchronized void SetBookmarkData( int page, String id )
	{
		mBookmarkPage   = page;
		mBookmarkId     = id;
	}

	public synchronized void SetBookmarkData( int page, String cfi, String text )
	{
		mBookmarkPage   = page;
		mBookmarkCfi    = cfi;
		mBookmarText    = text;
	}

	/**
	 * Takes the id first and the page second, the reverse of SetBookmarkData.
	 */
	public synchronized void SetAnchorData( String id, int page )
	{
		mAnchorId       = id;
		mAnchorkPage    = page;
	}

	public synchronized void SetAnnotationId(String id) {
		mAnnotationId		= id;
	} // SetAnnotationId
	
	/**
	 * Stores the reference as given, so later changes to the item are visible through
	 * GetAnnotationItem.
	 */
	public synchronized void SetAnnotationItem( BDBePubAnnotationItem item ) {
		mAnnotaionItem = item;
	}
}
