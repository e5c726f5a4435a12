/*
 * Keeps an image book's page list, reading position and decoded pages for a reader view. The
 * constructor either decodes one image file or lists a directory's images into page and thumbnail
 * lists sorted by collated path. The navigation methods then move mCurrentIndex and
 * mCurrentSubIndex according to display and orientation mode, clamped to the range 0 to mTotal-1.
 * The loadBitmap methods fill REQUEST_BACKGROUND_LIST with a window of page indices and hand it to
 * a BitmapWorkerTask, which reads and down-samples each page into an LRU cache and reports it
 * through onLoadFinish. getBitmapFromMemCache reads that cache, pairing two pages in JOIN_PAGE
 * mode, and the controller's monitor guards the shared pending list.
 */
package com.quavolio.bdb.cpub.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.widget.BaseAdapter;

import com.garvirio.crema.module.util.Utils;
import com.lanbevia.common.BDBFileUtil;
import com.quavolio.bdb.common.BDBZipInnerFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BDBImageController
{	
	/**
	 * Supplies the DRM check and the page bytes when isDrm is true; when it is null the worker
	 * task decodes nothing, and thumbnails are decoded straight from their paths.
	 */
	private IBDBCPubDrmHelper mListener = null;
	private SUPPORT_MODE mSupportMode = SUPPORT_MODE.CPUB;
	private DISPLAY_MODE mDisplayMode = DISPLAY_MODE.TWO_PAGE;
	private ORIENTATION_MODE mOrientMode = ORIENTATION_MODE.RIGHT_TO_LEFT;
	/**
	 * RootPath is the directory scanned in DIRECTORY mode; FilePath is the single image decoded in
	 * FILE mode.
	 */
	private String RootPath = "";
	private String FilePath = "";
	/**
	 * mCurrentIndex is the zero-based page; mCurrentSubIndex picks the left (0) or right (1) half
	 * of that page in ONE_PAGE mode.
	 */
	private int mCurrentIndex = 0;
	private int mCurrentSubIndex = 0;
	/**
	 * Counts page images only, not thumbnails: set to 1 in FILE mode, counted by the directory
	 * scan, and left at 0 by the constructor in CPUB and ZIP modes.
	 */
	private int mTotal = 0;
	private Bitmap mBitmapData = null;
	private Bitmap mBitmapLeft = null;
	private Bitmap mBitmapRight = null;
	public List<BDBZipInnerFile> mSortFileList = new ArrayList<BDBZipInnerFile>();
	public List<BDBZipInnerFile> mSortThumbFileList = new ArrayList<BDBZipInnerFile>();

	/**
	 * Heap limit in KiB; the cache gets a sixth of it, e.g. a 256 MiB limit gives 262144 KiB and a
	 * cache of 43690 KiB.
	 */
	final int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
	final int mCacheSize = maxMemory / 6;
	/**
	 * Length of the page window requested at once; it is replaced by CACHE_COUNT once the first
	 * page decodes, and CACHE_COUNT stays 0 until then.
	 */
	public int REQUEST_BACKGROUND_MAX_SIZE = 9;
	public int CACHE_COUNT = 0;
	public final int REQUEST_PREV_ITEM_SIZE = 2;
	/**
	 * Holds page indices as decimal strings, so contains and remove match on the text, e.g. "12".
	 */
	public final ArrayList<String> REQUEST_BACKGROUND_LIST = new ArrayList<String>();

	/**
	 * Keyed by page index, with each entry's cost counted in KiB by sizeOf.
	 */
	private LruCache<Integer, Bitmap> mMemoryCache ;
	onImageLoadListener mImageLoadListener;
	BaseAdapter mAdapter;
	BitmapFactory.Options mBitmapOptions = new BitmapFactory.Options();
	boolean mIsScrollMode = false;

	public interface onImageLoadListener {
		void onLoadFinish(final int nIdx);
	}

 	public enum SUPPORT_MODE {
        CPUB,   // 정상 처리 파일
        ZIP,    // zip 처리 파일
        FILE,   // 이미지 파일 : bmp, jpeg, jpg, png
        DIRECTORY 
    }

	public enum DISPLAY_MODE {
		ONE_PAGE,   // 한 페이지
		TWO_PAGE,   // 두 페이지
		JOIN_PAGE	// 두 개의 이미지 합치기( 독립된 이미지 2개 처리 )
    }

	public enum ORIENTATION_MODE {
        RIGHT_TO_LEFT,   // 우에서 좌로
        LEFT_TO_RIGHT    // 좌에서 우로
    }

	public BDBImageController( Context context, String dir_path, String file_path, SUPPORT_MODE nSupportMode, DISPLAY_MODE ShowType, int nIndex, IBDBCPubDrmHelper listener, onImageLoadListener imageLoadListener )
	{
		mListener = listener;
		
		RootPath	 	= dir_path;
		FilePath = file_path;
		mSupportMode 	= nSupportMode;
		mDisplayMode 	= ShowType;
		// nIndex is one-based: 5 becomes index 4, and 0 or a negative value gives the first page.
		mCurrentIndex 	= nIndex > 0 ? nIndex-1 : 0;
		mImageLoadListener 	= imageLoadListener;
		
		// JOIN_PAGE shows pages in pairs (0,1), (2,3) and so on, so an odd index steps back to the
		// left page of its pair, e.g. 3 becomes 2.
		if ( mDisplayMode == DISPLAY_MODE.JOIN_PAGE && mCurrentIndex%2 > 0 )
		{
			--mCurrentIndex;
		}
		
		switch ( mSupportMode )
		{
		case FILE:
			// Relies on mDisplayMode having been set above, because LoadSingleBitmap splits or
			// keeps the image according to it.
			LoadSingleBitmap();
			mTotal = 1;
			break;
		case DIRECTORY:
			LoadFileListFromDir();
			break;
		case CPUB:
			break;
		case ZIP:
			break;
		default:
			break;
		}
		
		// These options are a template: each decode in the worker task copies dither and config.
		// RGB_565 uses 2 bytes per pixel, half of ARGB_8888, which also doubles CACHE_COUNT.
		mBitmapOptions.inDither=true;
		mBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;

		//memory cache
		mMemoryCache = new LruCache<Integer, Bitmap>(mCacheSize) {
			@Override
			protected int sizeOf(Integer key, Bitmap bitmap) {
				// Cost is in KiB to match mCacheSize: a 1072x1448 RGB_565 page is 3,104,512 bytes,
				// about 3031 KiB.
				return bitmap.getByteCount() / 1024;
			}

			@Override
			protected void entryRemoved(boolean evicted, Integer key, Bitmap oldValue, Bitmap newValue) {
				super.entryRemoved(evicted, key, oldValue, newValue);
			}
		};
	}

	public void dismiss()
	{
		// The lists are null afterwards; the worker task treats a null page list as no file, but
		// the other list users need them non-null, so dismiss must be the last call.
		CleanBitmap();
		mSortFileList.clear();
		mSortFileList = null;
		mSortThumbFileList.clear();
		mSortThumbFileList = null;

		mMemoryCache.evictAll();
	}

	public void setScrollMode(boolean val) {
		this.mIsScrollMode = val;
	}

	public DISPLAY_MODE getDisplayMode()
	{
		return mDisplayMode;
	}
    
    public void setDisplayMode( DISPLAY_MODE DisplayMode )
    {
    	mDisplayMode = DisplayMode;
    }
	
	/**
	 * On a change of display mode, JOIN_PAGE aligns the index to an even page, and switching to or
	 * from ONE_PAGE resets to the left half; a new orientation is stored without moving the index.
	 */
	public void SetOption( DISPLAY_MODE ShowType, ORIENTATION_MODE OrientMode )
	{
		DISPLAY_MODE OLD_DISPLAY_MODE = mDisplayMode;
		
		mDisplayMode = ShowType;
		mOrientMode = OrientMode;
		
		// Change Display Mode
		if ( OLD_DISPLAY_MODE != ShowType )
		{
			// With no pages loaded, mTotal is 0 and the index is left as it is.
			if( mTotal > 0 &&  mDisplayMode == DISPLAY_MODE.JOIN_PAGE )
			{
				// Join Page
				if ( mCurrentIndex % 2 > 0 )
				{
					--mCurrentIndex;
				}
				
				// Set Index
				if ( mCurrentIndex < 0 )
				{
					mCurrentIndex = 0;
				}
			}
			else if( mTotal > 0 && mDisplayMode == DISPLAY_MODE.ONE_PAGE )
			{
				// One Page
				mCurrentSubIndex = 0;
			}
			else
			{
				if( mTotal > 0 && mSortFileList.size() > 0 ) // Image Folder
				{
				}

				if( OLD_DISPLAY_MODE == DISPLAY_MODE.ONE_PAGE )
				{
					mCurrentSubIndex = 0;
				}
			}
		}
	}
	
	public String getRootPath()
    {
    	return RootPath;
    }
    
    public String getFilePath()
    {
    	return FilePath;
    }
    
    public SUPPORT_MODE getSupportMode()
    {
    	return mSupportMode;
    }
    
    public ORIENTATION_MODE getOrientMode()
    {
    	return mOrientMode;
    }
    
    /**
     * Takes a zero-based index, unlike the constructor. Only the value mTotal itself steps back by
     * one (mTotal 10, nIndex 10 gives 9), and a negative value becomes 0.
     */
    public void setIndex( int nIndex )
    {
		if( mDisplayMode == DISPLAY_MODE.TWO_PAGE )
		{
			mCurrentIndex = nIndex; 
		}
		else if( mDisplayMode == DISPLAY_MODE.ONE_PAGE )
		{
			mCurrentSubIndex = 0;
			
			mCurrentIndex = nIndex; 
		}
		else if( mDisplayMode == DISPLAY_MODE.JOIN_PAGE )
		{
			if ( nIndex %2 > 0 )
			{
				mCurrentIndex = nIndex - 1;
			}
			else
			{
				mCurrentIndex = nIndex;
			}
		}
    	
		if ( mTotal == mCurrentIndex )
		{
			--mCurrentIndex;	
		}
    	
		if ( mCurrentIndex < 0 )
		{
			mCurrentIndex = 0;
		}
    }
    
	/**
	 * Moves one step forward in reading order: the index rises for RIGHT_TO_LEFT and falls for
	 * LEFT_TO_RIGHT. In ONE_PAGE mode, RIGHT_TO_LEFT goes from half 0 to half 1 and then to the
	 * next page's half 0; LEFT_TO_RIGHT goes from half 1 to half 0 and then to the previous page's
	 * half 1.
	 */
	public void setIncreaseIndex()
	{
		// 오른쪽 -> 왼쪽
		if (mOrientMode == ORIENTATION_MODE.RIGHT_TO_LEFT)
		{
			if (mDisplayMode == DISPLAY_MODE.TWO_PAGE)
				++mCurrentIndex;
			else if (mDisplayMode == DISPLAY_MODE.ONE_PAGE)
			{
				if (mCurrentSubIndex == 1)
				{
					mCurrentSubIndex = 0;
					++mCurrentIndex;
				} else
					++mCurrentSubIndex;
			} else if (mDisplayMode == DISPLAY_MODE.JOIN_PAGE)
				mCurrentIndex = mCurrentIndex + 2;
		}
		else
		{
			if (mDisplayMode == DISPLAY_MODE.TWO_PAGE)
				--mCurrentIndex;
			else if (mDisplayMode == DISPLAY_MODE.ONE_PAGE)
			{
				if (mCurrentSubIndex == 0)
				{
					mCurrentSubIndex = 1;
					--mCurrentIndex;
				} else
					--mCurrentSubIndex;
			} else if (mDisplayMode == DISPLAY_MODE.JOIN_PAGE)
				mCurrentIndex -= 2;
		}

    	// A step that lands on or past the total is undone, by two in JOIN_PAGE.
    	if ( mCurrentIndex >= mTotal )
		{
    		// E.g. JOIN_PAGE with 7 pages: index 6 plus 2 gives 8, which steps back to 6, so the
    		// last pair stays shown.
    		if (mDisplayMode == DISPLAY_MODE.JOIN_PAGE)
    			mCurrentIndex -= 2;
    		else
    			--mCurrentIndex;
		}
    	
		if ( mCurrentIndex < 0 )
		{
			mCurrentIndex = 0;
		}
	}
	
	/**
	 * Mirrors setIncreaseIndex with the directions swapped, using the same end and zero clamps.
	 */
	public void setDecreaseIndex()
	{
		// 오른쪽 -> 왼쪽
		if ( mOrientMode == ORIENTATION_MODE.RIGHT_TO_LEFT )
		{
			if( mDisplayMode == DISPLAY_MODE.TWO_PAGE )
			{
				--mCurrentIndex;
			}
			else if( mDisplayMode == DISPLAY_MODE.ONE_PAGE )
			{
				if ( mCurrentSubIndex == 0 )
				{
					mCurrentSubIndex = 1;
					--mCurrentIndex;
				}
				else
				{
					--mCurrentSubIndex;
				}
			}
			else if( mDisplayMode == DISPLAY_MODE.JOIN_PAGE )
			{
				mCurrentIndex = mCurrentIndex - 2;
			}
		}
		else // 왼쪽 -> 오른쪽
		{
			if( mDisplayMode == DISPLAY_MODE.TWO_PAGE )
			{
				++mCurrentIndex;
			}
			else if( mDisplayMode == DISPLAY_MODE.ONE_PAGE )
			{
				if ( mCurrentSubIndex == 1 )
				{
					mCurrentSubIndex = 0;
					++mCurrentIndex;
				}
				else
				{
					++mCurrentSubIndex;
				}
			}
			else if( mDisplayMode == DISPLAY_MODE.JOIN_PAGE )
			{
				mCurrentIndex = mCurrentIndex + 2;
			}
		}
		
		if ( mCurrentIndex >= mTotal )
		{
			if (mDisplayMode == DISPLAY_MODE.JOIN_PAGE)
				mCurrentIndex -= 2;
			else
				--mCurrentIndex;
		}
    	
		if ( mCurrentIndex < 0 )
		{
			mCurrentIndex = 0;
		}
	}
	
	public int getCurrentIndex()
	{
		return mCurrentIndex;
	}

	/**
	 * One-based page number for display, the inverse of the constructor's nIndex-1.
	 */
	public int getCurrentIndexToNumber()
	{
		return mCurrentIndex + 1;
	}
	
	public int getCurrentSubIndex()
	{
		return mCurrentSubIndex;
	}
	
	public int getTotal()
	{
		return mTotal;
	}
	
	/**
	 * TWO_PAGE and JOIN_PAGE both return mBitmapData, which is either the whole FILE-mode image or
	 * the page the worker task decoded while it was current. ONE_PAGE returns the half chosen by
	 * mCurrentSubIndex, which only LoadSingleBitmap fills.
	 */
	public Bitmap getBitmapData()
	{
		if ( mDisplayMode == DISPLAY_MODE.TWO_PAGE )
		{
			return mBitmapData;
		}
		else if ( mDisplayMode == DISPLAY_MODE.ONE_PAGE )
		{
			return mCurrentSubIndex == 0 ? getBitmapDataLeft() : getBitmapDataRight();
		}
		else
		{
			return mBitmapData;
		}
	}
	
	private Bitmap getBitmapDataLeft()
	{
		return mBitmapLeft;
	}
	
	private Bitmap getBitmapDataRight()
	{
		return mBitmapRight;
	}
	
	/**
	 * Only drops the references; the bitmaps are left to the garbage collector.
	 */
	private void CleanBitmap()
	{
		mBitmapData = null;
		mBitmapLeft = null;
		mBitmapRight = null;
	}

	private void LoadFileListFromDir()
	{
		File[] files 	= null;
		String sPath 	= null;
		FilenameFilter filter = null;

		try{
			// Keeps every subdirectory, plus files whose lower-cased name ends in one of these
			// five extensions; the loop below then skips the directories.
			filter = new FilenameFilter() {
				public boolean accept( File dir, String name )
				{
					File sel = new File(dir, name);

		            boolean bAccept = true;
		            if( sel.isDirectory() == false )
		            {
		            	if( name.toLowerCase().endsWith(".bmp") == true
		            		|| name.toLowerCase().endsWith(".jpeg") == true
		            		|| name.toLowerCase().endsWith(".jpg") == true
		            		|| name.toLowerCase().endsWith(".png") == true
		            		|| name.toLowerCase().endsWith(".gif") == true )
		            	{
		            		bAccept = true;
		            	}
		            	else
		            	{
		            		bAccept = false;
		            	}
		            }

		            return bAccept;
				}
			};
			files = BDBFileUtil.getFileList(RootPath, filter);

			// The order of the returned files does not matter, because both lists are re-sorted in
			// the finally block.
			int nTotal = files.length;

			if( files != null )
			{
				for( int i=0; i<nTotal; ++i )
				{
					sPath 	= files[i].getAbsolutePath();
					boolean bDir = files[i].isDirectory();

					if ( bDir == false )
					{
						// A path containing ".thum" anywhere after its first character goes to the
						// thumbnail list and is not counted in mTotal. idx records arrival order,
						// so after sorting it no longer matches the list position.
						if( sPath.indexOf( ".thum" ) > 0 )
						{
							BDBZipInnerFile zFile = new BDBZipInnerFile();
							zFile.idx = mSortThumbFileList.size();
							zFile.Path = sPath;
							mSortThumbFileList.add(zFile);
						}
						else
						{
							BDBZipInnerFile zFile = new BDBZipInnerFile();
							zFile.idx = mSortFileList.size();
							zFile.Path = sPath;
			    			mSortFileList.add(zFile);

							++mTotal;
						}
					}
				}

				// Right-to-left reading starts at the page given to the constructor (the book's
				// saved page). Left-to-right starts at the last one.
				if ( mOrientMode == ORIENTATION_MODE.RIGHT_TO_LEFT )
				{
				}
				else
				{
					// E.g. 10 pages gives a starting index of 9.
					mCurrentIndex = mTotal - 1;
				}
			}
		} catch (Exception e) {
			// The exception is printed and swallowed; whatever was collected before it stays and
			// is still sorted in finally.
			e.printStackTrace();
		} finally {
			// Without separate thumbnails, the page images serve as thumbnails
			if( mSortThumbFileList.size() == 0 )
			{
				mSortThumbFileList.clear();
				// Both lists then hold the same BDBZipInnerFile objects.
				mSortThumbFileList.addAll(mSortFileList);
			}


			if( mSortThumbFileList.size() > 0 )
			{
				// The default-locale Collator compares text rather than numbers, so "page10.jpg"
				// sorts before "page2.jpg".
				Collections.sort( mSortThumbFileList, ImgZipComparator );
			}

			if( mSortFileList.size() > 0 )
			{
				Collections.sort( mSortFileList, ImgZipComparator );
			}
		}
	}
	
	public void ThumnailMaker() {
	}

	/**
	 * True only for identical dimensions and no subsampling.
	 */
	static boolean canUseForInBitmap(Bitmap candidate, BitmapFactory.Options targetOptions) {
		return candidate.getWidth() == targetOptions.outWidth && candidate.getHeight() == targetOptions.outHeight && targetOptions.inSampleSize == 1;
	}

	/**
	 * Builds a window of REQUEST_BACKGROUND_MAX_SIZE consecutive indices starting at the current
	 * page (current 4 and size 9 give "4" to "12") and starts a task for it. It does nothing more
	 * when the page is already in the window but not at its trigger slot.
	 */
	public synchronized void loadBitmap(boolean bPrevious)
	{
		int curIndex = mCurrentIndex;

		/**이미 메모리에 올라와있을때 스켈래톤UI제거**/
		if (mMemoryCache.get(curIndex) != null)
			mImageLoadListener.onLoadFinish(curIndex);

		// When moving backwards with a full window, the page in the window's last slot is evicted:
		// with window "4" to "12", key 12 is removed.
		if (bPrevious && REQUEST_BACKGROUND_LIST.size() > REQUEST_BACKGROUND_MAX_SIZE-1) {
			int key = Integer.parseInt(REQUEST_BACKGROUND_LIST.get(REQUEST_BACKGROUND_MAX_SIZE-1));
			mMemoryCache.remove(key);
		}

		if (!REQUEST_BACKGROUND_LIST.contains(String.valueOf(curIndex))) {
			// Dropping the old window makes tasks still decoding its pages discard their results
			// at the pending-list check.
			REQUEST_BACKGROUND_LIST.clear();
			for (int j=0; j<REQUEST_BACKGROUND_MAX_SIZE; j++) {
				REQUEST_BACKGROUND_LIST.add(j, String.valueOf(curIndex++));
			}
			loadBitmap(REQUEST_BACKGROUND_LIST);
		} else {
			// The trigger slot is the second-to-last entry: window "4" to "12" gives slot 7,
			// holding "11". JOIN_PAGE only lands on even pages, so an odd slot moves back one
			// (size 9 gives 6), and a three-entry window uses slot 2.
			int index = REQUEST_BACKGROUND_LIST.size()-2;
			if (mDisplayMode == DISPLAY_MODE.JOIN_PAGE && index%2 != 0) {
				if (REQUEST_BACKGROUND_LIST.size() > 3)
					--index;
				else
					index = 2;
			}

			// The window is not shifted unless the current page is exactly the trigger slot. Other
			// pages already in the window cause no reload, nor does a one-page window (a page too
			// big for two in the cache), which has no such slot.
			if (index >= 0 && REQUEST_BACKGROUND_LIST.size() > index && curIndex == Integer.parseInt(REQUEST_BACKGROUND_LIST.get(index))) {
				REQUEST_BACKGROUND_LIST.clear();
				// curIndex is a local copy, so the new window starts at the current page while
				// mCurrentIndex stays unchanged.
				for (int j=0; j<REQUEST_BACKGROUND_MAX_SIZE; j++) {
					REQUEST_BACKGROUND_LIST.add(j, String.valueOf(curIndex++));
				}
				loadBitmap(REQUEST_BACKGROUND_LIST);
			}
		}
	}

	/**
	 * The stored flag also sets the draw order of every later combineImages call.
	 */
	public void loadBitmap(boolean isInverse, boolean bPrevious) {
		this.setImageInverse = isInverse;
		loadBitmap(bPrevious);
	}

	/**
	 * When true, combineImages draws the second page on the left.
	 */
	private boolean setImageInverse = false;
	public void setLoadedAdapter(BaseAdapter adapter) {
		this.mAdapter = adapter;
	}

	/**
	 * Requests a single page. bPrevious true does nothing. A position that is listed but not yet
	 * cached is requested again, which adds a second copy of its string to the list.
	 */
	public synchronized void loadBitmap(int position, boolean bPrevious)
	{
		if (!bPrevious) {
			if (!REQUEST_BACKGROUND_LIST.contains(String.valueOf(position))) {
				REQUEST_BACKGROUND_LIST.add(String.valueOf(position));
				loadBitmap(new ArrayList<String>(Arrays.asList(
						String.valueOf(position))));
			} else {
				Bitmap bitmap = mMemoryCache.get(position);
				if (bitmap == null) {
					REQUEST_BACKGROUND_LIST.add(String.valueOf(position));
					loadBitmap(new ArrayList<String>(Arrays.asList(
							String.valueOf(position))));
				}
			}
		}
	}

	/**
	 * Tests the next page rather than the current one to decide whether a new window is needed;
	 * the window still starts at the current page, and its trigger slot gets no JOIN_PAGE
	 * adjustment.
	 */
	public synchronized void loadBitmapMore() {
		int position = mCurrentIndex+1;
		int curIndex = mCurrentIndex;
		if (!REQUEST_BACKGROUND_LIST.contains(String.valueOf(position))) {
			REQUEST_BACKGROUND_LIST.clear();
			for (int j=0; j<REQUEST_BACKGROUND_MAX_SIZE; j++) {
				// The window is counted on a copy, so the current page stays where it is.
				REQUEST_BACKGROUND_LIST.add(j, String.valueOf(curIndex++));
			}
			loadBitmap(REQUEST_BACKGROUND_LIST);
		} else {
			int index = REQUEST_BACKGROUND_LIST.size()-2;
			if (index >= 0 && REQUEST_BACKGROUND_LIST.size() > index && mCurrentIndex == Integer.parseInt(REQUEST_BACKGROUND_LIST.get(index))) {
				REQUEST_BACKGROUND_LIST.clear();
				for (int j=0; j<REQUEST_BACKGROUND_MAX_SIZE; j++) {
					REQUEST_BACKGROUND_LIST.add(j, String.valueOf(curIndex++));
				}
				loadBitmap(REQUEST_BACKGROUND_LIST);
			}
		}
	}

	/**
	 * Each call starts its own task: from API 11 tasks run in parallel on the thread pool, before
	 * that on the serial executor. Several windows can therefore decode at once, which is why
	 * results are checked against the pending list. The shared list itself is passed, and the task
	 * copies it under the lock.
	 */
	public void loadBitmap(ArrayList<String> request)
	{
		BitmapWorkerTask task = new BitmapWorkerTask();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
		} else {
			task.execute(request);
		}
	}

	/**
	 * Returns 1 after a full pass, or null when it reaches an out-of-range index; onPostExecute
	 * ignores the value.
	 */
	class BitmapWorkerTask extends AsyncTask<ArrayList<String> , Void, Integer> {
		/**
		 * The task's own snapshot of the window, so later edits to the shared list do not change
		 * this loop.
		 */
		ArrayList<String> request;

		@Override
		protected void onPostExecute(Integer integer) {
			super.onPostExecute(integer);
		}

		// Decode image in background.
		@Override
		protected Integer doInBackground(ArrayList<String>... params) {
			// The pending list is shared with the reader's thread and the other tasks, so it is
			// only read and changed while holding the controller, as its loadBitmap methods do.
			synchronized (BDBImageController.this) {
				request = new ArrayList<String>(params[0]);
			}
			int size = request.size();
			for (int i=0; i<size; i++) {
				int index = Integer.parseInt(request.get(i));
				// An out-of-range entry, e.g. "12" when mTotal is 10, ends the whole task, and
				// since windows ascend, every later entry would be out of range too.
				if (index <= getTotal()-1 && index >= 0) {
					// Once CACHE_COUNT is known, entries at list positions from CACHE_COUNT on are
					// not decoded but dropped from the pending list, since the cache cannot hold
					// more pages than that.
					if (i >= CACHE_COUNT && CACHE_COUNT != 0) {
						synchronized (BDBImageController.this) {
							REQUEST_BACKGROUND_LIST.remove(request.get(i));
						}
					} else {
						Bitmap bitmap = mMemoryCache.get(index);
						// A page already in the cache is only announced, not decoded again.
						if (bitmap != null) {
							/**이미 메모리에 올라와있을때 스켈래톤UI제거**/
							mImageLoadListener.onLoadFinish(index);
                        } else {
							BDBZipInnerFile zFile = null;
							// The index is the page's position in the sorted page list.
							zFile = mSortFileList != null ? mSortFileList.get(index) : null;


							if (zFile != null && zFile.Path != "" && mListener != null) {
								byte[] byteData;
								if (mListener.isDrm() == true) {
									byteData = mListener.getFileContent(zFile.Path);
								} else {
									byteData = Utils.readByte(zFile.Path);
								}

								// The first pass reads only the image bounds, so the sample size
								// can be picked before any pixels are allocated.
								// inJustDecodeBounds must be reset before the real decode, or no
								// bitmap comes back. Tasks run in parallel, so each decode takes
								// its own copy of the shared options.
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inDither = mBitmapOptions.inDither;
								options.inPreferredConfig = mBitmapOptions.inPreferredConfig;
								options.inJustDecodeBounds = true;
								BitmapFactory.decodeByteArray(byteData, 0, byteData.length, options);

								// Targets a 1072x1448 box; inSampleSize divides each side, so a
								// factor of 2 leaves a quarter of the pixels.
								int scaleFactor = Utils.calculateInSampleSize(options, 1072, 1448);
								options.inSampleSize = scaleFactor;

								options.inJustDecodeBounds = false;

								Bitmap bitmap1 = BitmapFactory.decodeByteArray(byteData, 0, byteData.length, options);
								
								// The first decoded page decides how many pages fit in the cache. A page
								// that does not decode gives null and is skipped here and below.
								if (CACHE_COUNT == 0 && bitmap1 != null) {
									// E.g. a 43690 KiB cache and a 3031 KiB page give 14 pages.
									// Math.max keeps a page under 1 KiB from dividing by zero. A
									// page bigger than the whole cache gives 0, so the next
									// decoded page computes the count again.
									CACHE_COUNT = mCacheSize / Math.max(1, bitmap1.getByteCount() / 1024);
									if (CACHE_COUNT != 0)
										REQUEST_BACKGROUND_MAX_SIZE = CACHE_COUNT;
								}
								// A page that did not decode, or whose index left the pending list
								// while it was decoding, for example because the list was rebuilt,
								// is not cached or announced. Its decode result is thrown away.
								synchronized (BDBImageController.this) {
									if (bitmap1 != null && REQUEST_BACKGROUND_LIST.contains(String.valueOf(index))) {
										// If the index is already cached, the existing entry is
										// kept and this bitmap is not stored.
										addBitmapToMemoryCache(index, bitmap1);
										// Set only when the page is still current as it lands,
										// which is how getBitmapData gets it.
										if (mCurrentIndex == index)
											mBitmapData = bitmap1;

										mImageLoadListener.onLoadFinish(index);
									}
								}
							}
						}
					}
				} else return null;
			}
			return 1;
		}

	}

	/**
	 * Decodes only in DIRECTORY mode: from the read bytes when the DRM helper reports isDrm,
	 * otherwise from the path. Returns null for an index outside the thumbnail list, any other
	 * mode or a failed decode.
	 */
	public Bitmap LoadThumbBitmap( int nIndex, int nWidth )
	{
		Bitmap orgBitmap = null;
		Bitmap scaleBitamp = null;
		
		if( nIndex >= 0 &&  nIndex < mSortThumbFileList.size() )
		{
			String sPath = mSortThumbFileList.get(nIndex).Path;
			
			byte[] byteData;
        	if (mListener != null && mListener.isDrm()==true) {
        		byteData = mListener.getFileContent(sPath);
        	}else{
        		byteData = Utils.readByte(sPath);
        	}
        	
			try
			{
				// try-with-resources closes the stream even when decoding throws.
				try (ByteArrayInputStream is = new ByteArrayInputStream(byteData))
				{
					if ( mSupportMode == SUPPORT_MODE.DIRECTORY )
					{
						if( mListener != null )
						{
							if( mListener.isDrm() == true )
							{
								orgBitmap = BitmapFactory.decodeStream(is);
							}
							else
							{
								orgBitmap = BitmapFactory.decodeFile(sPath);
							}
						}
						else
						{
							orgBitmap = BitmapFactory.decodeFile(sPath);
						}
						
						if( orgBitmap != null )
				    	{
				    		float ratio = nWidth/orgBitmap.getWidth();
				    		int height = (int)(orgBitmap.getHeight()*ratio);
				    		
							if( orgBitmap != null )
							{
								scaleBitamp = Bitmap.createScaledBitmap(orgBitmap, orgBitmap.getWidth(), orgBitmap.getHeight(), true);
							}
				    	}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return scaleBitamp;
	}
	
	/**
	 * Runs from the constructor in FILE mode. TWO_PAGE keeps the whole image, ONE_PAGE splits it
	 * into halves, and JOIN_PAGE leaves all three bitmaps null.
	 */
	private void LoadSingleBitmap() {
		Bitmap orgBitmap = null;

		try {
			if( FilePath != "" )
			{
				orgBitmap = BitmapFactory.decodeFile( FilePath );

				if ( orgBitmap != null )
		    	{
		    		if ( mDisplayMode == DISPLAY_MODE.TWO_PAGE )
		    		{
		    			CleanBitmap();
		
		    			mBitmapData = Bitmap.createScaledBitmap(orgBitmap, orgBitmap.getWidth(), orgBitmap.getHeight(), true);
		    		}
		    		else if ( mDisplayMode == DISPLAY_MODE.ONE_PAGE )
		    		{
		    			// For width 1001: nWidth is 500, the left half 501 and the right half 500,
		    			// so an odd extra column goes to the left half.
		    			int nWidth = orgBitmap.getWidth()/2;
		    			int nLeftWidth = orgBitmap.getWidth()-nWidth;
		    			int nRightWidth = orgBitmap.getWidth()-nLeftWidth;
		    			int nHeight = orgBitmap.getHeight();
		    			
		    			CleanBitmap();
		    			
				    	mBitmapLeft = Bitmap.createBitmap(orgBitmap, 0, 0, nLeftWidth, nHeight);
				    	mBitmapRight = Bitmap.createBitmap(orgBitmap, nLeftWidth, 0, nRightWidth, nHeight);
		    		}
		    	}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Puts two pages side by side on an ARGB_8888 canvas as tall as c, drawing c on the left
	 * unless setImageInverse is set. The width is the sum when c is wider (800 and 700 give 1500),
	 * otherwise twice s (700 and 800 give 1600). A null c gives null.
	 */
	public Bitmap combineImages(Bitmap c, Bitmap s)
	{
		Bitmap cs = null;

		if ( c == null )
		{
			cs = null;
		}
		else
		{
			int width, height = 0;

			if( s != null )
			{
				// Right Image Exist
				if( c.getWidth() > s.getWidth() )
				{
					width = c.getWidth() + s.getWidth();
					height = c.getHeight();
				}
				else
				{
					width = s.getWidth() + s.getWidth();
					height = c.getHeight();
				}
			}
			else
			{
				// Right Image Not Exist. Blank Image is generated
				width = c.getWidth()*2;
				height = c.getHeight();
				
			    // A new bitmap starts fully transparent, so a last page without a partner fills
			    // half of a double-width image.
			    s = Bitmap.createBitmap(c.getWidth(), height, Bitmap.Config.ARGB_8888);
			}
				
			cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	
			Canvas comboImage = new Canvas(cs);
	
			if (setImageInverse) {
				comboImage.drawBitmap(s, 0f, 0f, null);
				comboImage.drawBitmap(c, s.getWidth(), 0f, null);
			} else {
				comboImage.drawBitmap(c, 0f, 0f, null);
				comboImage.drawBitmap(s, c.getWidth(), 0f, null);
			}
		}

		return cs;
	}
	

	/**
	 * The first bitmap stored for an index stays; later ones for the same index are not stored.
	 */
	public void addBitmapToMemoryCache(int nIndex, Bitmap bitmap) {
		if (mMemoryCache.get(nIndex) == null) {
			mMemoryCache.put(nIndex, bitmap);
		}
	}

	/**
	 * Outside scroll mode, JOIN_PAGE builds a new combined bitmap on every call from pages nIndex
	 * and nIndex+1, returning null until both are cached. When nIndex is the last page it is
	 * paired with a blank, e.g. mTotal 7 and nIndex 6. Other modes return the cached page or null.
	 */
	public Bitmap getBitmapFromMemCache(int nIndex) {
		Bitmap bitmap = null;
		if (mDisplayMode == DISPLAY_MODE.JOIN_PAGE && this.mIsScrollMode == false) {
			if (nIndex < mTotal) {
				if (mMemoryCache.get(nIndex) != null && nIndex + 1 < mTotal && mMemoryCache.get(nIndex + 1) != null) {
					bitmap = combineImages(mMemoryCache.get(nIndex), mMemoryCache.get(nIndex + 1));
				} else if (mMemoryCache.get(nIndex) != null && nIndex + 1 == mTotal) {
					bitmap = combineImages(mMemoryCache.get(nIndex), null);
				}
			}
		} else
			bitmap = mMemoryCache.get(nIndex);

		return bitmap;
	}

	/**
	 * Compares plain strings with the default-locale Collator.
	 */
	private final static Comparator<String> ImgComparator = new Comparator<String>()
	{
	  private final Collator   collator = Collator.getInstance();
	  
	  @Override
	  public int compare(String object1, String object2)
	  {
	    return collator.compare(object1, object2);
	  }
	};
	
	/**
	 * Orders by full path with the default-locale Collator; LoadFileListFromDir sorts both lists
	 * with it.
	 */
	private final static Comparator<BDBZipInnerFile> ImgZipComparator = new Comparator<BDBZipInnerFile>()
	{
	  private final Collator   collator = Collator.getInstance();
	  
	  @Override
	  public int compare(BDBZipInnerFile object1, BDBZipInnerFile object2)
	  {
	    return collator.compare(object1.Path, object2.Path);
	  }
	};
}
