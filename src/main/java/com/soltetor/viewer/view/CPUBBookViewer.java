/*
 * Shows a book as full-window page images and turns pages with a slide animation. openBook finds
 * the views, sizes them to the display, sets up the mediator and listeners, then LoadDataTask
 * builds the page controller off the main thread and shows the first page. A swipe snapshots the
 * shown page into bmpCurAnimation, moves the controller index, draws the new page, snapshots that
 * into bmpNextAnimation and slides between the two. The end listener then hides the animation view
 * and refreshes page count, progress and bookmark state. A configuration change re-sizes the views
 * and reloads the current page, and bRotated keeps animations off meanwhile.
 */
package com.soltetor.viewer.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.lanbevia.common.ELog;
import com.lanbevia.cpub.animation.BDBAnimationImageView;
import com.lanbevia.cpub.animation.BDBAnimationProvider;
import com.lanbevia.cpub.controller.BDBBitmapManager;
import com.lanbevia.cpub.controller.BDBImageController;
import com.lanbevia.cpub.view.BDBImageView;
import com.soltetor.viewer.Keph;
import com.soltetor.viewer.KephLogon;
import com.soltetor.viewer.R;
import com.soltetor.viewer.provider.KephDatabaseAdapter;
import com.soltetor.viewer.provider.item.BookItem;
import com.soltetor.viewer.view.mediator.CPUBBookMediator;

import java.io.File;

import kr.co.pelbenex.ebook.drm.file.FileManager;

public class CPUBBookViewer extends ViewerLayout
{
	/**
	 * Book passed to openBook; read later by the background load for its file and library data and
	 * by SetPageInfo for the title and progress update.
	 */
	private BookItem item;
	private BDBAnimationImageView animationView = null;
	private BDBImageView mImageView = null;
	private DisplayMetrics dm;
	private Animation rotateAnim = null;
	private int mOrientation = -1;
	/**
	 * True from the start of a slide until the end listener clears it; both swipe handlers ignore
	 * gestures while it is set, so a new snapshot never recycles a bitmap the running slide still
	 * uses.
	 */
	private boolean bAnimation = false;
	/**
	 * Set on a configuration change and cleared at the end of RenewWinSize; while it is true both
	 * animation steps return without doing anything.
	 */
	private boolean bRotated = false;
	private int nRotate = 0;
	/**
	 * Private copy of the page shown before a turn, loaded into the animation view; recycled when
	 * replaced and in destroyDrawingCache.
	 */
	private Bitmap bmpCurAnimation = null;
	/**
	 * Private copy of the page shown after a turn, paired with bmpCurAnimation for the slide.
	 */
	private Bitmap bmpNextAnimation = null;
	private BDBAnimationProvider.onAnimationEndListener onAnimationListener = null;
	/**
	 * Stays null until LoadDataTask's background step assigns it, so the methods that can run
	 * before loading ends check it first.
	 */
	private BDBImageController controller = null;
	/**
	 * Full display size in pixels from the last newWinSize or RenewWinSize; used as the animation
	 * view size and as the end points of the slide.
	 */
	private float windowWidth = 0;
	private float windowHeight = 0;
	/**
	 * Image view size; the margin is 0, so it equals the window size, e.g. a 1080x1920 display
	 * gives 1080x1920.
	 */
	public int nContentWidth = 0;
	public int nContentHeight = 0;
	
	public CPUBBookViewer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CPUBBookViewer(Context context) {
		this(context, null);
	}

	public CPUBBookViewer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void init(){
		// Inflates into this layout itself, so the animation and image views that openBook looks
		// up are children of this viewer.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.viewer_cpub, this, true);
		setMenuFlags(75);
	}
	
	@Override
	public void onDestoryViewer() {
		
	}

	/**
	 * Never intercepts, so touches reach the image view, whose page listener turns swipes into
	 * page changes.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}
	
	/**
	 * Drops the animation view, dismisses the controller and recycles both snapshots; once
	 * controller is null, the page and swipe methods that check it do nothing.
	 */
	@Override
	public void destroyDrawingCache() {		
		if (animationView != null)
			animationView = null;

		if(controller != null){
			controller.dismiss();
			controller = null;
		}

		if (bmpCurAnimation != null)
		{
			// Only recycles a bitmap that is still live, then nulls the field so the next snapshot
			// starts fresh.
			if (!bmpCurAnimation.isRecycled() )
			{
				bmpCurAnimation.recycle();
			}
			
			bmpCurAnimation = null;
		}

		if (bmpNextAnimation != null)
		{
			if (!bmpNextAnimation.isRecycled())
			{
				bmpNextAnimation.recycle();
			}

			bmpNextAnimation = null;
		}

		super.destroyDrawingCache();
	}
	
	@Override
	public void openBook(BookItem item) {
		this.item = item;
		animationView = (BDBAnimationImageView)findViewById(R.id.animaion_page);
		mImageView = (BDBImageView)findViewById(R.id.imageView);
		bookMediator = new CPUBBookMediator(mContext, this, this);
		bookMediator.setBookTitle(item.getTitle());
		bookMediator.setBookItem(item);
		
		// Kept hidden except while a page turn is running.
		animationView.setVisibility(View.GONE);
		// Needed so saveCurrentPageImage and savePreNextPageImage can read the shown page through
		// getDrawingCache.
		mImageView.setDrawingCacheEnabled(true);
		WindowManager wm =((Activity) mContext).getWindowManager();
        dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        
        // Runs when a slide ends: hides the overlay, clears bAnimation so the next swipe is
        // accepted and, once the controller exists, refreshes page info and bookmark state.
        onAnimationListener = new BDBAnimationProvider.onAnimationEndListener() {
			
			@Override
			public void onAnimated() {
				if (animationView != null){
					animationView.setVisibility(View.GONE);					
					bAnimation = false;
					ELog.i(this, "EndPageAnimation ");
					if(controller != null){
						SetPageInfo();
						
						bookMediator.isBookmark();
					}
				}
			}
		};
		animationView.setAnimationListener(onAnimationListener);
		animationView.setViewName("ImageView");
		animationView.setAnimationType(BDBAnimationImageView.AnimationType.slide);
		bAnimation = false;
		mImageView.SetPageEventListener(pageListener);
		// Runs before the controller exists, so its SetOption step is skipped here; the display
		// mode is instead passed to the controller constructor.
		newWinSize();

		showOption();
		// Controller is built in the background; until onPostExecute runs, swipes and page queries
		// see a null controller.
		new LoadDataTask().execute();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	};

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

		Activity curActivity = (Activity) mContext;
		WindowManager windowMgr = curActivity.getWindowManager();
		Display display = windowMgr.getDefaultDisplay();
        int nRot = display.getRotation();
        
        if(rotateAnim != null) {
        	rotateAnim.cancel();
        	rotateAnim = null;
        }

        // Set before RenewWinSize so any turn triggered during the reload shows no animation;
        // RenewWinSize clears it again.
        bRotated = true;
        nRotate = nRot;
        RenewWinSize();
	}
	
	@Override
	protected boolean canInterceptTouchEvent() {
		return true;
	}
	
	/**
	 * Zero-based index, or 0 before loading; SetPageInfo adds 1 for display.
	 */
	public int getPage(){
		return controller != null ? controller.getCurrentIndex() : 0;
	}
	
	public int getTotal(){
		return controller != null ? controller.getTotal() : 0;
	}
	
	/**
	 * Synchronized on this viewer, so concurrent callers load thumbnails one at a time.
	 */
	public synchronized Bitmap getThumbnail(int index, int size){
		return controller != null ? controller.LoadThumbBitmap(index, size) : null;
	}
	
	/**
	 * Sets the index first and only then snapshots, which still captures the old page because the
	 * image view has not been redrawn yet. Going back chooses a left-to-right slide: from index 5
	 * to 2, 5 > 2 passes true.
	 */
	public void GotoPage(int page) {
		int nCur = controller.getCurrentIndex();
		if(nCur >= 0){
			controller.setIndex(page);
			saveCurrentPageImage();
			if(nCur > page) {
				ChangePageNoAnimation(true);
			} else {
				ChangePageNoAnimation(false);
			}
		}
	}
	
	/**
	 * Converts to one-based numbers, sends count and current page to the mediator and stores
	 * integer progress: index 4 of 10 gives page 5 and 5*100/10 = 50, while page 1 of 3 truncates
	 * to 33.
	 */
	private void SetPageInfo() {
		int count = 0, curIndex = 0, subIndex = 0, nextPage = 0;
		curIndex = controller.getCurrentIndex() + 1;
		subIndex = controller.getCurrentSubIndex() + 1;
		count = controller.getTotal();
		if(curIndex != count){
			nextPage = curIndex + 1;
		}
		
		bookMediator.setBookTitle(item.getTitle());
		bookMediator.setPageCount(count);
		bookMediator.setCurrentPage(curIndex);
		
		int progress = curIndex * 100 / count;
		KephDatabaseAdapter kephDA = KephDatabaseAdapter.getInstance(mContext);
		kephDA.updateBookProgress(item, curIndex, progress);
	}
	
	/**
	 * Reads display metrics into dm and sizes both views to the full display. Portrait selects
	 * VERTICAL and TWO_PAGE, any other orientation HORIZONTAL and JOIN_PAGE, and the controller's
	 * orient mode is kept.
	 */
	public void newWinSize(){

		Activity curActivity = (Activity) mContext;
		WindowManager windowMgr = curActivity.getWindowManager();
		windowMgr.getDefaultDisplay().getMetrics(dm);
		windowWidth = dm.widthPixels;
        windowHeight = dm.heightPixels;

		int nMargin = 0;
		nContentWidth = (int)(windowWidth-nMargin);
		nContentHeight = (int)(windowHeight-nMargin);
		
        // Reuses the animation view's existing layout params and changes only width and height.
        ViewGroup.LayoutParams params = animationView.getLayoutParams();
        params.width = (int)windowWidth;
        params.height = (int)windowHeight;
        
        animationView.setLayoutParams(params);
        animationView.setViewWidth((int)windowWidth);
        animationView.setViewHeight((int)windowHeight);

        // The image view gets new top-left anchored params at the content size.
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(nContentWidth, nContentHeight, Gravity.TOP|Gravity.LEFT);
		mImageView.setLayoutParams(imageParams);

    	int nOrientation = getResources().getConfiguration().orientation;
    	mImageView.setScreenMode( nOrientation == Configuration.ORIENTATION_PORTRAIT ? 
    			BDBImageView.SCREEN_ORIENTATION.VERTICAL : 
    				BDBImageView.SCREEN_ORIENTATION.HORIZONTAL);

		if(controller != null)
			controller.SetOption( nOrientation == Configuration.ORIENTATION_PORTRAIT ?
										BDBImageController.DISPLAY_MODE.TWO_PAGE :
										BDBImageController.DISPLAY_MODE.JOIN_PAGE , controller.getOrientMode());
	}
	
	/**
	 * Same sizing as newWinSize, then, once loaded, redraws the current page under the new display
	 * mode and refreshes page info and bookmark. Clearing bRotated at the end lets slides run
	 * again.
	 */
	public void RenewWinSize(){

		Activity curActivity = (Activity) mContext;
		WindowManager windowMgr = curActivity.getWindowManager();
		windowMgr.getDefaultDisplay().getMetrics(dm);
		windowWidth = dm.widthPixels;
        windowHeight = dm.heightPixels;

		int nMargin = 0;
		nContentWidth = (int)(windowWidth-nMargin);
		nContentHeight = (int)(windowHeight-nMargin);
		
        ViewGroup.LayoutParams params = animationView.getLayoutParams();
        params.width = (int)windowWidth;
        params.height = (int)windowHeight;
        
        animationView.setLayoutParams(params);
        animationView.setViewWidth((int)windowWidth);
        animationView.setViewHeight((int)windowHeight);

        ELog.d(this, "RenewWinSize, width : " + nContentWidth + ", height : " + nContentHeight);

        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(nContentWidth, nContentHeight, Gravity.TOP|Gravity.LEFT);
		mImageView.setLayoutParams(imageParams);

    	int nOrientation = getResources().getConfiguration().orientation;
    	mImageView.setScreenMode( nOrientation == Configuration.ORIENTATION_PORTRAIT ? 
    			BDBImageView.SCREEN_ORIENTATION.VERTICAL : 
    				BDBImageView.SCREEN_ORIENTATION.HORIZONTAL);

		if(controller != null){
			controller.SetOption( nOrientation == Configuration.ORIENTATION_PORTRAIT ?
										BDBImageController.DISPLAY_MODE.TWO_PAGE :
										BDBImageController.DISPLAY_MODE.JOIN_PAGE , controller.getOrientMode());			

			// Re-applies the current index after the option change, before the bitmap for it is
			// loaded.
			controller.setIndex(controller.getCurrentIndex());
			controller.LoadBitmap();
			
			mImageView.setImageBitmap(controller.getBitmapData());
			SetPageInfo();
			
			bookMediator.isBookmark();
		}
		bRotated = false;
	}
	
	/**
	 * Puts the old page snapshot into slot 1 of the animation bitmaps and shows the animation view
	 * before ChangePage swaps the image view's bitmap.
	 */
	private void ShowPageStartAnimation()
	{
		if(controller != null && bmpCurAnimation != null && bRotated != true) {
			if (animationView != null){
				BDBBitmapManager bitmapMgr = animationView.getBitmapManager();
				if (bmpCurAnimation != null)
				{
					if (null != bitmapMgr) 
					{
						bitmapMgr.setBitmap(bmpCurAnimation, 1); 
					}
				}

				animationView.setVisibility(View.VISIBLE);
				animationView.invalidate();
			}
			ELog.i(this, "ShowPageStartAnimation ");
		}
	}
	
	/**
	 * Snapshots the freshly drawn page, loads old and new pages into slots 0 and 1 and slides
	 * between opposite corners of the window; a left-to-right turn runs from (0,0) to
	 * (windowWidth, windowHeight), the other direction the reverse.
	 */
	private void ShowPageAnimation(boolean bLefttoRight)
	{
		if (controller != null && animationView != null  && bRotated != true && bmpCurAnimation != null) {

			savePreNextPageImage();
			
				if (bmpNextAnimation != null && bmpCurAnimation != null) { 
					ELog.i(this, "ShowPageAnimation ");
					try {
						BDBBitmapManager bitmapMgr = this.animationView.getBitmapManager();
						if(bitmapMgr != null) {
							WindowManager wm =((Activity) mContext).getWindowManager();
					        wm.getDefaultDisplay().getMetrics(dm);
							// Passes the display density scaled from a 160 base, e.g. density 2.0
							// gives 320.
							bitmapMgr.setDPI(160 * dm.density);
							bitmapMgr.setBitmap(bmpCurAnimation, 0);
							bitmapMgr.setBitmap(bmpNextAnimation, 1);
						}
						
						// 1 = slide from the top edge, 2 = slide from the bottom edge
						int nPageEffect = 1;
						if (nPageEffect == 1){
							if (bLefttoRight)
							{
								animationView.startManualScrolling(0, 0, BDBAnimationImageView.Direction.leftToRight);
								animationView.startAnimatedScrolling((int)windowWidth, (int) windowHeight, 5);
							}
							else
							{
								animationView.startManualScrolling((int)windowWidth, (int) windowHeight, BDBAnimationImageView.Direction.rightToLeft);
								animationView.startAnimatedScrolling(0, 0, 5);
							}
						}
						else if (nPageEffect == 2){
							if (bLefttoRight)
							{
								animationView.startManualScrolling(0, (int) windowHeight, BDBAnimationImageView.Direction.leftToRight);
								animationView.startAnimatedScrolling((int)windowWidth, (int) windowHeight, 5);
							}
							else
							{
								animationView.startManualScrolling((int)windowWidth, (int) windowHeight, BDBAnimationImageView.Direction.rightToLeft);
								animationView.startAnimatedScrolling(0, (int) windowHeight, 5);
							}						
						}
						animationView.setVisibility(View.VISIBLE);
						// Stays true until the end listener runs; if a call above throws, the
						// stack trace is printed and the flag keeps its earlier value.
						bAnimation = true;
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		}
	}
	
	/**
	 * Swipe handlers: each snapshots the shown page, then turns only if a page exists in that
	 * direction.
	 */
	private BDBImageView.onPageEventListener pageListener = new BDBImageView.onPageEventListener() {
		
		@Override
		public void onRightToLeft() {
			if(controller != null){
				int nIndex = controller.getCurrentIndex();
				int nCount = controller.getTotal();
				
				if (!bAnimation) {
					
					saveCurrentPageImage();					 
					// Blocks moving past the last page: with 10 pages at index 9, 9+1 equals 10
					// and nothing changes.
					if (nIndex + 1 != nCount)
						ChangePage(false);
				}
			}
		}
		
		// Overlay gesture opens the viewer options.
		@Override
		public void onOverlay() {
			ELog.e(this, "onOverlay");
			showOption();
		}
		
		@Override
		public void onLeftToRight() {
			if(controller != null){
				int nIndex = controller.getCurrentIndex();
				int nCount = controller.getTotal();

				if (!bAnimation) {
					saveCurrentPageImage();					 
					// Blocks moving before the first page at index 0.
					if (nIndex != 0)
						ChangePage(true);
				}
			}
		}
	};

	/**
	 * Copies the drawing cache into a bitmap owned here, recycling the previous one, because the
	 * cache is destroyed right after; destroying it also makes the next getDrawingCache render the
	 * view again.
	 */
	private void saveCurrentPageImage(){
		Bitmap bmpCurrent = null;
		
		if(controller != null){
			if (mImageView != null)
			{
				bmpCurrent = mImageView.getDrawingCache(true);
			}
			
			if (bmpCurrent != null)
			{
				if (bmpCurAnimation != null)
				{
					if (!bmpCurAnimation.isRecycled())
						bmpCurAnimation.recycle();
					bmpCurAnimation = null;
				}

				bmpCurAnimation = bmpCurrent.copy(bmpCurrent.getConfig(), true);
				mImageView.destroyDrawingCache();
				ELog.i(this, "saveCurrentPageImage ");
			}
		}
	}
	
	/**
	 * Same copy pattern as saveCurrentPageImage but for the page shown after a turn;
	 * ShowPageAnimation calls it once the new bitmap is set.
	 */
	private void savePreNextPageImage(){
		Bitmap bmpNext = null;
		
		if(controller != null){
			if (mImageView != null)
				bmpNext = mImageView.getDrawingCache(true);
			
			if (bmpNext != null)
			{
				if (bmpNextAnimation != null)
				{
					if (!bmpNextAnimation.isRecycled())
					{
						bmpNextAnimation.recycle();
					}
					bmpNextAnimation = null;
				}
				
				bmpNextAnimation = bmpNext.copy(bmpNext.getConfig(), true);
				mImageView.destroyDrawingCache();
				ELog.i(this, "savePreNextPageImage ");
			}
		}
	}
	
	/**
	 * Order matters: the old page goes into the animation view first, then the index moves (true
	 * steps back, false forward), the new bitmap is loaded and shown, and only then is it
	 * snapshotted and animated.
	 */
	private void ChangePage(boolean bLeftOrRight){
		if(controller != null){
			if (bLeftOrRight) {
				ShowPageStartAnimation();
				controller.setDecreaseIndex();
				controller.LoadBitmap();
				mImageView.setImageBitmap(controller.getBitmapData());
				mImageView.invalidate();
				ShowPageAnimation(bLeftOrRight);
			}
			else {
				ShowPageStartAnimation();
				controller.setIncreaseIndex();
				controller.LoadBitmap();
				mImageView.setImageBitmap(controller.getBitmapData());
				mImageView.invalidate();
				ShowPageAnimation(bLeftOrRight);
			}
			
			ELog.i(this, "ChangePage ");
		}
	}
	
	/**
	 * Same steps as ChangePage without moving the index, for callers such as GotoPage that already
	 * set it; the flag only picks the slide direction.
	 */
	private void ChangePageNoAnimation(boolean bLeftOrRight){
		
		if(controller != null){
			if (bLeftOrRight) {
				ShowPageStartAnimation();
				controller.LoadBitmap();
				mImageView.setImageBitmap(controller.getBitmapData());
				mImageView.invalidate();
				ShowPageAnimation(bLeftOrRight);
			}
			else {
				ShowPageStartAnimation();
				controller.LoadBitmap();
				mImageView.setImageBitmap(controller.getBitmapData());
				mImageView.invalidate();
				ShowPageAnimation(bLeftOrRight);
			}
			
			ELog.i(this, "ChangePage ");
		}
	}
	
	private void ChangePageNoAnimation()
	{
		mImageView.setImageBitmap(controller.getBitmapData());
		mImageView.invalidate();
		bAnimation = false;
		bRotated = false;
		ELog.i(this, "ChangePageNoAnimation ");
	}
	
	/**
	 * Builds the controller in the background and shows the first page once it finishes.
	 */
	private class LoadDataTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean val) {
			super.onPostExecute(val);
			
			// Loading is reported as ended before the result is checked, so it ends even when
			// loading failed.
			if(viewerLoadingListener != null){
				viewerLoadingListener.onLoadingEnded();
			}
			
			if(val) {
				mImageView.setImageBitmap(controller.getBitmapData());
				
				if(controller != null){
					SetPageInfo();
					
					bookMediator.isBookmark();
				}
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			
			// With no item or an empty file name no controller is built, and onPostExecute only
			// ends the loading state.
			if(item == null || "".equals(item.getFileName()))
				return false;
			
			String strBookPath = "";
			String strBookFile = "";
			BDBImageController.SUPPORT_MODE nBookType = BDBImageController.SUPPORT_MODE.CPUB;
			
			// The version comes from the book's own library entry, the mall id from the library of
			// the logon found for it.
			String lib_id = item.getServerId();
			KephLogon logon = Keph.sharedKeph().getLogonManage().getFindLogonByLibrary(mContext, lib_id);
			String strBookVersion = (String)Keph.sharedKeph().getCachedIN3Library(mContext).getFindByLibraryId(lib_id).get("lib_Version");
			String strDRMServerURL = (String)Keph.sharedKeph().getCachedIN3Library(mContext).getFindByLibraryId(logon.lib_id).get("lib_DRM_url");
			String strMallId = (String)Keph.sharedKeph().getCachedIN3Library(mContext).getFindByLibraryId(logon.lib_id).get("lib_Mall_id");
			int nOrientation = getResources().getConfiguration().orientation;
			// Book path is the file name under the books directory for the logon's library and
			// user.
			File dir = new File(FileManager.getBooksDirectory(mContext, logon.lib_id, logon.user_id), item.getFileName());
			
			// A non-empty DRM type passes true to the controller, otherwise false; every other
			// argument is the same in both branches.
			if (!"".equals(item.getDrmType())) {
				controller = new BDBImageController(mContext
						, dir.getAbsolutePath(), strBookPath, strBookFile, nBookType
						, nOrientation == Configuration.ORIENTATION_PORTRAIT ?
								BDBImageController.DISPLAY_MODE.TWO_PAGE :
								BDBImageController.DISPLAY_MODE.JOIN_PAGE , item.getFileIndex(), true
						, strBookVersion, logon.lib_id, logon.unique_id, strMallId);
			}
			else {
				controller = new BDBImageController(mContext
						, dir.getAbsolutePath(), strBookPath, strBookFile, nBookType
						, nOrientation == Configuration.ORIENTATION_PORTRAIT ?
								BDBImageController.DISPLAY_MODE.TWO_PAGE :
								BDBImageController.DISPLAY_MODE.JOIN_PAGE , item.getFileIndex(), false
						, strBookVersion, logon.lib_id, logon.unique_id, strMallId);
			}
			return true;
		}
	}

	@Override
	public boolean isPlaying() {
		return false;
	}

	@Override
	public void hidePlayView() {
	}

}
