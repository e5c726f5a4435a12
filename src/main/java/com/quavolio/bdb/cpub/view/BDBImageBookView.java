/*
 * Shows an image-based book page by page inside a fragment, drawing each page from a folder of
 * image files. onCreateView binds the toolbar, navigator and help overlay; for books whose drmType
 * is "1", it also decrypts each jpg, jpeg, gif or png page through UnDrmHelper, re-encodes it as
 * JPEG into a temp cache folder, and points _bookPath there. onViewCreated then starts
 * LoadDataTask, which builds a BDBImageController over that folder and shows the current page.
 * Swipes, the thumbnail list and the seek bar all move the controller's index. Bookmarks are held
 * in a map keyed by 1-based page strings, which is shared with the thumbnail fragment.
 */
package com.quavolio.bdb.cpub.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanbevia.UnDrmHelper;
import com.lanbevia.cpub.view.BDBImageView;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.util.DeviceUUID;
import com.garvirio.crema.module.util.FileUtils;
import com.garvirio.crema.module.util.Log;
import com.quavolio.bdb.cpub.animation.BDBAnimationImageView;
import com.quavolio.bdb.cpub.animation.BDBAnimationProvider;
import com.lanbevia.cpub.controller.BDBBitmapManager;
import com.quavolio.bdb.cpub.controller.BDBImageController;
import com.quavolio.bdb.cpub.controller.IBDBCPubDrmHelper;
import com.quavolio.ebook.fourth.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

public class BDBImageBookView extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	
	// toolbar
	
	private View mToolbarView;	
	
	private ImageView mBookmarkOn;
	private TextView mNavigatorNumInfo;	
	private SeekBar mSeekBarNavigator;	
	private TextView mTitle;
	private TextView mPageInfo;	
	private RelativeLayout mProgress;
	private Button mBtnInverse;
	private Button btnBookmarkList;
	private Button mBtnSync;
	private Button mBtnBookmark;
	private Button mBtnLights;
	
	
	/**
	 * Background loader started in onViewCreated; onDestroyView cancels it and clears this
	 * reference.
	 */
	private LoadDataTask pTask = null;
	
	/**
	 * Keys are String.valueOf(controller index + 1), so page index 0 is stored under "1". The
	 * bookmark button toggles entries, CheckBookShow reads them, and the same map instance goes to
	 * BDBImageBookThumb.
	 */
	private HashMap<String, BookAnnotation> mHashBookmark = new HashMap<String, BookAnnotation>();
	
	
	private BDBAnimationImageView animationView = null;
	private FrameLayout mContentContainer = null;
	private BDBImageView mImageView = null;
	private boolean bGoHome=false;
	/**
	 * Stays null until LoadDataTask.doInBackground finishes. CheckBookShow, SetPageInfo,
	 * onStopTrackingTouch and ChangePageNoAnimation use it without a null check, so call them only
	 * after loading.
	 */
	private BDBImageController controller = null;
	/**
	 * Window size in pixels from DisplayMetrics, refreshed by newWinSize and RenewWinSize. The
	 * slide and curl animations use these values as scroll end points.
	 */
	private float windowWidth = 0;
	private float windowHeight = 0;
	/**
	 * Equal to the window size because both size methods use a margin of zero.
	 */
	public int nContentWidth = 0;
	public int nContentHeight = 0;
	/**
	 * True from the start of a slide or curl animation until onAnimated runs. While it is set,
	 * swipe page turns are ignored.
	 */
	private boolean bAnimation=false;
	/**
	 * Set by onConfigurationChanged just before RenewWinSize and cleared at the end of it, so both
	 * page animations are skipped during the relayout.
	 */
	private boolean bRotated=false;
	private int nRotate=0;

	/**
	 * Mutable copies of the page shown before a turn (current) and after it (next). Each is
	 * recycled before it is replaced, and both are recycled in onDestroyView.
	 */
	private Bitmap bmpCurAnimation = null;
	private Bitmap bmpNextAnimation = null;
	private BDBAnimationProvider.onAnimationEndListener onAnimationListener = null;
	
	private TextView mNavigatorInfo;
	private TextView mNavigatorNumInfo2;
	
	// 테스트
	String Tag = "redpig";

	/**
	 * Holds the most recently decoded page during DRM extraction in onCreateView.
	 */
	private Bitmap bm;
	private DisplayMetrics dm;
	private BookInfo mBookItem;
	
	private RelativeLayout mHelpLayout;
	private LinearLayout mNaviShowContainer;
	private ToggleButton mCheckLaterHelp;
	private Button mCloseHelp;
	private ImageView ivHelper;
	
	/**
	 * Fling thresholds for closing the help overlay: at least 120 pixels of horizontal travel and
	 * more than 200 pixels per second of horizontal speed.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private GestureDetector mGestureDetector;

	
	
	/**
	 * Configured and initialised in onCreateView, and only for books with drmType "1".
	 */
	UnDrmHelper unDrmHelper = new UnDrmHelper();

	/**
	 * Starts as the book's savePath. For DRM books it is replaced with the cache "temp/" folder of
	 * re-encoded pages, and LoadDataTask opens whichever folder it names last.
	 */
	String _bookPath;

	// DRM 을 해제하기 위한 helper
	private IBDBCPubDrmHelper cpubDrmHelper = new IBDBCPubDrmHelper() {
		

		// This helper is handed to BDBImageController. Both of its methods depend on mBookItem, so
		// setBookInfo must be called first.
		@Override
		public boolean isDrm() {
			return mBookItem.drmType.equals("1");
		}

		@Override
		public byte[] getFileContent(String fn) {
			if (mBookItem.drmType.equals("1"))
				return unDrmHelper.getFileContent(fn);
			else
				return null;
		}
	};

	private BDBImageBookThumb.onPageSelectEventListener mPageSelectListener = new BDBImageBookThumb.onPageSelectEventListener() {
		// Runs when a page is picked in the thumbnail fragment. It jumps straight to that index
		// without animation, snapshotting the old page first. The nCur >= 0 check skips the jump
		// when the controller reports no current page.
		@Override
		public void onSelect(int index) {
			int nCur = controller.getCurrentIndex();
			if (nCur >= 0) {
				controller.setIndex(index);
				saveCurrentPageImage();
				ChangePageNoAnimation();
			}
		}
	};
	
	private BDBImageView.onPageEventListener pageListener = new BDBImageView.onPageEventListener() {
		// Swipe toward the left shows the next page. The snapshot is taken even on the last page,
		// where no turn follows.
		@Override
		public void onRightToLeft() {
			if (controller != null) {
				// 다음페이지
				int idx = controller.getCurrentIndex();
				int total = controller.getTotal();
				if (!bAnimation) {
					saveCurrentPageImage();
					// The turn is refused on the last index. For example, with total 10 and idx 9,
					// idx + 1 equals total, so nothing changes.
					if (idx + 1 != total) {
						ChangePage(false);
						CheckBookShow();
					}
				}
			}
		}
		
		@Override
		public void onOverlay() {
				toggleOverlayView();
		}

		@Override
		public void onLeftToRight() {
			if (controller != null) {
				// 이전페이지
				int idx = controller.getCurrentIndex();
				int total = controller.getTotal();
				if (!bAnimation) {
					saveCurrentPageImage();
					// Index 0 is the first page, so a backward swipe there does nothing.
					if (idx != 0) {
						ChangePage(true);
						CheckBookShow();
					}
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Runs when the activity handles the configuration change itself instead of being recreated.
	 * It records the new display rotation and redoes the layout for the new window size.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		WindowManager wm = getActivity().getWindowManager();
		Display display = wm.getDefaultDisplay();
		int dis = display.getRotation();
		
		bRotated = true;
		nRotate = dis;
		RenewWinSize();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 하단 내비게이션 바 숨기기.
		getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		
		// Every view lookup below expects these ids in fragment_cpub_viewer; a missing id makes
		// the later setOnClickListener calls throw.
		View view = inflater.inflate(R.layout.fragment_cpub_viewer, container, false);

		mContentContainer = (FrameLayout) view.findViewById(R.id.Content_Container);
		animationView = (BDBAnimationImageView) view.findViewById(R.id.animaion_page);
		mImageView = (BDBImageView) view.findViewById(R.id.imageView);

		mToolbarView = view.findViewById(R.id.layout_toolbar);
		mBookmarkOn = (ImageView) view.findViewById(R.id.button_bookmark_on);
		mNavigatorNumInfo = (TextView) view.findViewById(R.id.textview_navigator_info2);
		mNavigatorNumInfo2 = (TextView) view.findViewById(R.id.textview_navigator_info3);
		mSeekBarNavigator = (SeekBar) view.findViewById(R.id.seekbar_navigator);
		mTitle = (TextView) view.findViewById(R.id.BookTitle);
		mPageInfo = (TextView) view.findViewById(R.id.textview_page_info);
		mProgress = (RelativeLayout) view.findViewById(R.id.layout_loading);
		
		
		//back tolist
		view.findViewById(R.id.button_my_library).setOnClickListener(this);
		
		btnBookmarkList = (Button) view.findViewById(R.id.button_bookmark_list);
		mBtnInverse = (Button) view.findViewById(R.id.button_inverse);
		mBtnSync = (Button) view.findViewById(R.id.button_sync);
		mBtnLights = (Button) view.findViewById(R.id.button_setting_lights);
		mBtnBookmark = (Button) view.findViewById(R.id.button_bookmark);
				
		
		btnBookmarkList.setOnClickListener(this);
		mBtnInverse.setOnClickListener(this);
		mBtnSync.setOnClickListener(this);
		mBtnLights.setOnClickListener(this);
		mBtnBookmark.setOnClickListener(this);
		
		
		
		
		mHelpLayout = (RelativeLayout)view.findViewById(R.id.layout_helper);
		mCheckLaterHelp = (ToggleButton)view.findViewById(R.id.btn_check_later_help);
		// The toggle swaps its own background between the selected and unselected checkbox images
		// to match its checked state.
		mCheckLaterHelp.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mCheckLaterHelp.isChecked())
					mCheckLaterHelp.setBackgroundResource(R.drawable.checkbox_sel);
				else
					mCheckLaterHelp.setBackgroundResource(R.drawable.checkbox_unsel);
			}});
		
		
		mCloseHelp = (Button)view.findViewById(R.id.btn_later_help);
		mCloseHelp.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

				mHelpLayout.setVisibility(View.INVISIBLE);
				if(mCheckLaterHelp.isChecked())
				{
					
				}
			}});
				
		ivHelper = (ImageView)view.findViewById(R.id.imgview_helper);
		// A tap, or a horizontal fling past both swipe thresholds, hides the help overlay. For
		// example, a fling from x=400 to x=250 travels 150 pixels, which is over 120, so it counts
		// as a leftward swipe if it is fast enough. Every callback returns false.
		mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				mHelpLayout.setVisibility(View.INVISIBLE);
				if(mCheckLaterHelp.isChecked())
				{
					
				}				
				
				return false;
			}
			
			@Override
			public void onShowPress(MotionEvent e) {				
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {				
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				
				// The two branches cover leftward (e1 minus e2) and rightward (e2 minus e1)
				// travel. Vertical movement is never checked.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					mHelpLayout.setVisibility(View.INVISIBLE);
					if(mCheckLaterHelp.isChecked()){
						
					}
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {					
					mHelpLayout.setVisibility(View.INVISIBLE);
					if(mCheckLaterHelp.isChecked()){
						
					}
				} 				
				
				return false;
			}
			
			@Override
			public boolean onDown(MotionEvent e) {				
				return false;
			}

		});
		
		
		ivHelper.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Both branches return true, so the helper image consumes every touch it receives,
				// whatever the gesture detector decides.
				if (mGestureDetector.onTouchEvent(event)) {
				    // let the gesture detecture handle it if onfling or double tap was detected
				    return true;
				} else {
				    return true;
				}
			}});	
		
		
		
		mNaviShowContainer = (LinearLayout) view.findViewById(R.id.layout_navigator_info);

		mBookmarkOn.setOnClickListener(this);
		mSeekBarNavigator.setOnSeekBarChangeListener(this);
		
		animationView.setVisibility(View.GONE);
		// saveCurrentPageImage and savePreNextPageImage take animation snapshots from this drawing
		// cache.
		mImageView.setDrawingCacheEnabled(true);
		
		WindowManager wm = getActivity().getWindowManager();
		dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		mContentContainer.setBackgroundColor(Color.parseColor("#FF000000"));
		// Ends every page change: it hides the animation view, clears bAnimation, and refreshes
		// page text and the bookmark icon. It is also called directly when the animation type is
		// none and from ChangePageNoAnimation.
		onAnimationListener = new BDBAnimationProvider.onAnimationEndListener() {
			@Override
			public void onAnimated() {
				if (animationView != null) {
					animationView.setVisibility(View.GONE);
					bAnimation=false;
					if (controller != null) {
						SetPageInfo();
						CheckBookShow();
					}
				}
			}
		};
		
		animationView.setAnimationListener(onAnimationListener);
		animationView.setViewName("ImageView");
		animationView.setAnimationType(BDBAnimationImageView.AnimationType.slide );
		bAnimation=false;
		mImageView.SetPageEventListener(pageListener);
		
		mProgress.setVisibility(View.VISIBLE);
		
		// mBookItem must already be set through setBookInfo, or this line throws.
		_bookPath = mBookItem.savePath;
		// drm 처리
		if (mBookItem.drmType.equals("1")) {
			unDrmHelper.setContext(getActivity());
			unDrmHelper.setDownloadPath(Const.getCachePath());
			unDrmHelper.setBookBasePath(Const.getBookBasePath());
			unDrmHelper.setDeviceID(DeviceUUID.getDeviceId());
			Log.d(Tag, "===== BookPath: " + _bookPath);
		    
		    // initBook must run before any getFileContent call in the loop below.
		    unDrmHelper.initBook(_bookPath, "CPUB", NetworkUtil.isNetworkStat(getActivity()), false);
		    Log.d(Tag, "===== cpubDrmHelper: " + cpubDrmHelper.isDrm());

			// The encrypted file list is read from the original savePath before _bookPath is
			// switched to the cache folder.
			File[] listFile = new File(_bookPath).listFiles();
			
			// 복호화된 이미지 경로로 변경
			_bookPath = Const.getCachePath()+"temp/";
			
			// The temp folder is deleted and recreated so that pages left over from an earlier
			// book are not mixed into this one.
			File tempDir = new File(Const.getCachePath()+"temp/");
			if (tempDir.exists())
				DeleteDir(tempDir.toString());
			tempDir.mkdirs();
			
			for (int j = 0; j < listFile.length; j++) {
				
				File cpubFile = listFile[j];
				String ext = FileUtils.getExtension(cpubFile);
				String fileName = cpubFile.getName();
				
				 // Only these four lower-case extensions are decoded. equals is case-sensitive, so
				 // a file ending in "JPG" is skipped.
				 if (ext != null && (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("gif") || ext.equals("png"))) {
					 String sCurrentPage = cpubFile.toString();
	
					 byte[] b = cpubDrmHelper.getFileContent(sCurrentPage);
					 Log.d(Tag, "===== b file is " + b);
					 
					 ByteArrayInputStream is = new ByteArrayInputStream(b);
					 File bitmapFile = new File(Const.getCachePath()+"temp/"+fileName);
	
					 try {
					        // Each page is decoded and rewritten as JPEG at quality 100 under its
					        // original file name, so a ".png" file in the temp folder holds JPEG
					        // data.
					        bm = BitmapFactory.decodeStream(is);
					        is.close();
					        OutputStream out = new FileOutputStream(bitmapFile);
					        bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
					        out.close();
					 } catch (IOException e) {
					     e.printStackTrace();
					 }					 
				 }
	        }
        }// end of drm
        
        // The controller is still null at this point, so newWinSize only sizes the views and skips
        // SetOption.
        newWinSize();


		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		if (animationView != null) {
			animationView = null;
		}
		if (mContentContainer != null) {
			mContentContainer.removeView(mImageView);
			mContentContainer=null;
		}
		if (controller != null) {
			controller.dismiss();
			controller = null;
		}
		
		if (pTask != null) {
			pTask.cancel(true);
			pTask = null;
		}
		if (bmpCurAnimation != null) {
			if (!bmpCurAnimation.isRecycled()) bmpCurAnimation.recycle();
			bmpCurAnimation = null;
		}
		if (bmpNextAnimation != null) {
			if (!bmpNextAnimation.isRecycled()) bmpNextAnimation.recycle();
			bmpNextAnimation = null;
		}
		
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The loader starts only after the view exists, because onPreExecute and onPostExecute
		// touch mProgress, mTitle and mImageView.
		pTask = new LoadDataTask();
		pTask.execute();
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		// header bar
		if (id == R.id.button_my_library) { // 나의 서제
			getActivity().onBackPressed();

		} else if (id == R.id.button_bookmark_list) { // 책갈피 보기
			
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// The thumbnail fragment is added on top of this one and pushed onto the back stack,
			// so Back returns to the reader.
			ft.add(R.id.fragment_container, new BDBImageBookThumb(controller, mHashBookmark, mPageSelectListener), getString(R.string.tag_fragment_cpub_viewer_info));
			ft.addToBackStack(null);
			ft.commit();

		} else if (id == R.id.button_sync) { // 동기화
			// The sync button opens the same thumbnail fragment as the bookmark-list button.
			FragmentManager fm2 = getFragmentManager();
			FragmentTransaction ft2 = fm2.beginTransaction();
			ft2.add(R.id.fragment_container, new BDBImageBookThumb(controller, mHashBookmark, mPageSelectListener), getString(R.string.tag_fragment_cpub_viewer_info));
			ft2.addToBackStack(null);
			ft2.commit();
						
		} else if (id == R.id.button_bookmark_on) { // 책갈피 설정
			mBookmarkOn.setPressed(true);
			// The 100 ms delay lets the pressed state show before the toggle. An existing bookmark
			// for the page is removed; otherwise a new one is added, and the icon is updated to
			// match.
			mBookmarkOn.postDelayed(new Runnable() {	
				@Override
				public void run() {
					// Converts the index to 1-based so the key matches what CheckBookShow looks
					// up.
					int idx = controller.getCurrentIndex()+ 1 ;
					int idx2 = controller.getCurrentSubIndex()+1;
					int total = controller.getTotal();

					BookAnnotation pAnnotation = mHashBookmark.get(String.valueOf(idx));
					if (pAnnotation != null) {
						mHashBookmark.remove(String.valueOf(idx));
						mBookmarkOn.setBackgroundResource(R.drawable.transparent_background);						
					}					
					else{
						mHashBookmark.put(String.valueOf(idx), newBookmark(idx));
						mBookmarkOn.setBackgroundResource(R.drawable.img_bookmark);						
					}					
					mBookmarkOn.setPressed(false);
					mBookmarkOn.invalidate();
				}
			}, 100);

		} else if (id == R.id.button_setting_lights) { //조도관리
			// Opens an external settings activity by its package and class name.
			// FLAG_ACTIVITY_NEW_TASK starts it in its own task.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClassName("com.inno.quicksetting", "com.inno.quicksetting.QuickSettings");
			getActivity().startActivity(intent);
		}
	}
	
	

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Page jumps happen only when the thumb is released. For example, progress 5 moves to
		// index 4, and progress 0 is clamped to index 0.
		int nCur = controller.getCurrentIndex();
		if (nCur >= 0) {
			// The seek bar shows the 1-based page number (SetPageInfo), the controller counts from 0.
			controller.setIndex(Math.max(0, seekBar.getProgress() - 1));
			saveCurrentPageImage();
			ChangePageNoAnimation();
			CheckBookShow();
		}
	};

	/**
	 * The book to show; set before the view is created.
	 */
	public void setBookInfo(BookInfo bookInfo) {
		mBookItem = bookInfo;
	}

	/**
	 * A bookmark of this book on the 1-based page.
	 */
	private BookAnnotation newBookmark(int page) {
		// The bookmark copies the book's ids and stores the 1-based page as chapterNo.
		BookAnnotation bookmark = new BookAnnotation();
		bookmark.ebookId = mBookItem.ebookId;
		bookmark.storeId = mBookItem.storeId;
		bookmark.syncTypeCd = "1";
		bookmark.chapterNo = String.valueOf(page);
		return bookmark;
	}

	/**
	 * Returns the controller's 0-based index, or 0 before loading has finished.
	 */
	public int getPage() {
		return controller != null ? controller.getCurrentIndex(): 0;
	}
	
	public int getTotal() {
		return controller != null ? controller.getTotal() : 0;
	}
	
	/**
	 * Synchronized on this fragment, so only one thumbnail is built at a time through this method.
	 * It returns null before the controller exists.
	 */
	public synchronized Bitmap getThumbnail(int index, int width) {
		return controller != null ? controller.LoadThumbBitmap(index, width) : null;
	}	
	
	private void CheckBookShow() {
		// Uses the same 1-based key as the bookmark toggle, and shows the bookmark image only when
		// that page has an entry.
		int idx = controller.getCurrentIndex() + 1;
		BookAnnotation pAnnotation = mHashBookmark.get(String.valueOf(idx));
		if (pAnnotation == null) {
			mBookmarkOn.setBackgroundResource(R.drawable.transparent_background);			
		}					
		else{
			mBookmarkOn.setBackgroundResource(R.drawable.img_bookmark);				
		}
		mBookmarkOn.invalidate();
	}
	
	private void toggleOverlayView() {
		
		// Showing brings both the toolbar and the navigator to the front. Hiding hides only the
		// toolbar; the navigator container keeps the visibility it had.
		if(mToolbarView.getVisibility() != View.VISIBLE){
			mToolbarView.setVisibility(View.VISIBLE);			
			mNaviShowContainer.setVisibility(View.VISIBLE);
			
			mToolbarView.bringToFront();
			mNaviShowContainer.bringToFront();
		}
		else
			mToolbarView.setVisibility(View.INVISIBLE);	
	}
	
	private void ShowViewerHelp(){
	}
	
	// 해상도 설정.
	private void newWinSize() {
		// Sizes the animation view and the image view to the full window. Orientation value 1 is
		// Configuration.ORIENTATION_PORTRAIT: portrait selects VERTICAL screen mode with TWO_PAGE,
		// and any other orientation selects HORIZONTAL with JOIN_PAGE.
		int nMargin=0;
		WindowManager wm = getActivity().getWindowManager();
		wm.getDefaultDisplay().getMetrics(dm);
		windowWidth = dm.widthPixels;
		windowHeight = dm.heightPixels;
		nContentWidth=(int)(windowWidth - nMargin);
		nContentHeight=(int)(windowHeight - nMargin);
		ViewGroup.LayoutParams params = animationView.getLayoutParams();
		params.width = (int) windowWidth;
		params.height = (int) windowHeight;
		animationView.setLayoutParams(params);
		animationView.setViewWidth((int) windowWidth);
		animationView.setViewHeight((int) windowHeight);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(nContentWidth, nContentHeight, Gravity.TOP | Gravity.LEFT);
		mImageView.setLayoutParams(lp);
		int nOrientation = getResources().getConfiguration().orientation;
		mImageView.setScreenMode(nOrientation == 1 ? BDBImageView.SCREEN_ORIENTATION.VERTICAL : BDBImageView.SCREEN_ORIENTATION.HORIZONTAL);
		if (controller != null) {
			controller.SetOption(nOrientation == 1 ? BDBImageController.DISPLAY_MODE.TWO_PAGE : BDBImageController.DISPLAY_MODE.JOIN_PAGE, controller.getOrientMode()); 
		}
	}
	
	/**
	 * Does the same layout as newWinSize, then reapplies the current index under the new display
	 * mode, redraws the page from the memory cache and refreshes page info. Because bRotated is
	 * still true here, the page change does not animate.
	 */
	private void RenewWinSize() {
		int nMargin=0;
		WindowManager wm = getActivity().getWindowManager();
		wm.getDefaultDisplay().getMetrics(dm);
		windowWidth = dm.widthPixels;
		windowHeight = dm.heightPixels;
		nContentWidth=(int)(windowWidth - nMargin);
		nContentHeight=(int)(windowHeight - nMargin);
		ViewGroup.LayoutParams params = animationView.getLayoutParams();
		params.width = (int) windowWidth;
		params.height = (int) windowHeight;
		animationView.setLayoutParams(params);
		animationView.setViewWidth((int) windowWidth);
		animationView.setViewHeight((int) windowHeight);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(nContentWidth, nContentHeight, Gravity.TOP | Gravity.LEFT);
		mImageView.setLayoutParams(lp);
		int nOrientation = getResources().getConfiguration().orientation;
		mImageView.setScreenMode(nOrientation == 1 ? BDBImageView.SCREEN_ORIENTATION.VERTICAL : BDBImageView.SCREEN_ORIENTATION.HORIZONTAL);
		if (controller != null) {
			controller.SetOption(nOrientation == 1 ? BDBImageController.DISPLAY_MODE.TWO_PAGE : BDBImageController.DISPLAY_MODE.JOIN_PAGE, controller.getOrientMode()); 
			controller.setIndex(controller.getCurrentIndex());
			mImageView.setImageBitmap(controller.getBitmapFromMemCache(controller.getCurrentIndex()));
			SetPageInfo();
			ChangePageNoAnimation();
		}
		bRotated=false;
	}
	
	private void SetPageInfo() {
		// Writes reading progress back into mBookItem. For example, idx 3 of total 10 gives 30
		// percent, with chapterNo and startOffset both set to "3".
		int idx = controller.getCurrentIndex() + 1;
		int idx2= controller.getCurrentSubIndex()+1;
		int total = controller.getTotal();
		// idxN is -1 on the last page, so JOIN_PAGE shows "10 ~  / 10" there instead of naming a
		// page past the end.
		int idxN = idx ==total ? -1 : idx + 1 ;
		
		if (total != 0) {
			// Integer division rounds down: page 1 of 3 gives 33. The total != 0 guard prevents
			// division by zero.
			int nPercent = (idx * 100) / total;
			mBookItem.lastReadPercent= Integer.toString(nPercent);
			mBookItem.chapterNo= Integer.toString(idx);
			mBookItem.startOffset= Integer.toString(idx);

			if (mTitle != null) {
				String sBookT="";
				if (controller.getDisplayMode() == BDBImageController.DISPLAY_MODE.TWO_PAGE) {
					sBookT = mBookItem.title;
					mNavigatorNumInfo.setText(idx + " / " + total);					
				} else if (controller.getDisplayMode() == BDBImageController.DISPLAY_MODE.ONE_PAGE) {
					sBookT = mBookItem.title;
					mNavigatorNumInfo.setText(idx + " - " + idx2 + " / " + total);
				} else if (controller.getDisplayMode() == BDBImageController.DISPLAY_MODE.JOIN_PAGE) {
					sBookT = mBookItem.title;
					mNavigatorNumInfo.setText(idx + " ~ " + (idxN == -1 ? "" : (idx + 1)) + " / " + total);
				}
				mTitle.setText(sBookT);
				// Both the seek bar and the page text use 1-based numbers, with the maximum equal
				// to the total.
				mSeekBarNavigator.setMax(total);
				mSeekBarNavigator.setProgress(idx);
				mPageInfo.setText(String.format("%d/%d", idx, total));
			}
		}
		
		
	}
	
	/**
	 * 화면 넘길때 시작 애니메이션
	 */
	private void ShowPageStartAnimation() {
		// Puts the snapshot of the outgoing page into bitmap slot 1 and shows the animation view,
		// so the old page stays visible while the image view switches to the new one. For type
		// none it finishes at once through onAnimated.
		if (mContentContainer != null && controller != null && animationView != null && !bRotated) {

			if (animationView.getAnimationType() == BDBAnimationImageView.AnimationType.none) {
				// none
				onAnimationListener.onAnimated();
			} else {
				if (bmpCurAnimation != null && animationView != null) {
					BDBBitmapManager bitmapMgr = animationView.getBitmapManager();
					if (bmpCurAnimation != null && bitmapMgr != null) bitmapMgr.setBitmap(bmpCurAnimation, 1);

					animationView.setVisibility(View.VISIBLE);
					animationView.invalidate();
				}
			}
	}
	}
	
	private void ShowPageEndAnimation(boolean bLefttoRight) {
		// Snapshots the incoming page, loads the old page into slot 0 and the new page into slot
		// 1, then scrolls between them. bAnimation stays true until onAnimated runs.
		if (mContentContainer != null && controller != null && animationView != null && !bRotated) {

			if (animationView.getAnimationType() == BDBAnimationImageView.AnimationType.none) {
				// none
				onAnimationListener.onAnimated();
			} else {
				// Without an outgoing snapshot the method returns, leaving bAnimation false and
				// not calling onAnimated.
				if (bmpCurAnimation == null) return;
				
				savePreNextPageImage();
				
				// Animtion 붙어야 하는 기본 코들
				if (bmpNextAnimation != null && bmpCurAnimation != null) {
					try {

						BDBBitmapManager bitmapMgr = animationView.getBitmapManager();
						if (bitmapMgr != null) {
							WindowManager wm = getActivity().getWindowManager();
							wm.getDefaultDisplay().getMetrics(dm);
							// The bitmap manager's DPI is DENSITY_DEFAULT (160) times the display
							// density; for example, density 2.0 gives 320.
							bitmapMgr.setDPI(DisplayMetrics.DENSITY_DEFAULT * dm.density);
	
							bitmapMgr.setBitmap(bmpCurAnimation, 0);
							bitmapMgr.setBitmap(bmpNextAnimation, 1);
						}
	
						if (animationView.getAnimationType() == BDBAnimationImageView.AnimationType.slide) {
							// A slide moving left to right scrolls from (0,0) to the far corner at
							// (windowWidth, windowHeight); the other direction scrolls in reverse.
							if (bLefttoRight) {
								animationView.startManualScrolling(0, 0, BDBAnimationImageView.Direction.leftToRight);
								animationView.startAnimatedScrolling((int) (windowWidth), (int) windowHeight, 5);
							} else {
								animationView.startManualScrolling((int) (windowWidth), (int) windowHeight, BDBAnimationImageView.Direction.rightToLeft);
								animationView.startAnimatedScrolling(0, 0, 5);
							}
						} else if (animationView.getAnimationType() == BDBAnimationImageView.AnimationType.curl) {
							// A curl starts from the bottom-left corner, (0, windowHeight), for a
							// backward turn, and from the bottom-right corner otherwise.
							if (bLefttoRight) {
								animationView.startManualScrolling(0, (int) (windowHeight), BDBAnimationImageView.Direction.leftToRight);
								animationView.startAnimatedScrolling((int) (windowWidth), (int) windowHeight, 5);
							} else {
								animationView.startManualScrolling((int) (windowWidth), (int) windowHeight, BDBAnimationImageView.Direction.rightToLeft);
								animationView.startAnimatedScrolling(0, (int) (windowHeight), 5);
							}
						}
						
						animationView.setVisibility(View.VISIBLE);
						bAnimation=true;
	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}
	
	private void saveCurrentPageImage() {
		// Does nothing for animation type none. The drawing cache is copied as a mutable bitmap
		// before destroyDrawingCache releases it, and the previous snapshot is recycled first.
		if (mContentContainer != null && controller != null && animationView.getAnimationType() != BDBAnimationImageView.AnimationType.none) {
			Bitmap bmpUse = null;
			if (mImageView != null) {
				bmpUse = mImageView.getDrawingCache(true);
			} else {
				bmpUse = null;
			}
			if (bmpUse != null) {
				if (bmpCurAnimation != null) {
					if (!bmpCurAnimation.isRecycled()) bmpCurAnimation.recycle();
					bmpCurAnimation = null;
				}
				bmpCurAnimation = bmpUse.copy(bmpUse.getConfig(), true);
				mImageView.destroyDrawingCache();
			}
		}
	}

	private void savePreNextPageImage() {
		// Same as saveCurrentPageImage, but it fills bmpNextAnimation and is called after the
		// image view already shows the new page.
		if (mContentContainer != null && controller != null && animationView.getAnimationType() != BDBAnimationImageView.AnimationType.none) {
			Bitmap bmpUse = null;
			if (mImageView != null) {
				bmpUse = mImageView.getDrawingCache(true);
			} else {
				bmpUse = null;
			}
			if (bmpUse != null) {
				if (bmpNextAnimation != null) {
					if (!bmpNextAnimation.isRecycled()) bmpNextAnimation.recycle();
					bmpNextAnimation = null;
				}
				bmpNextAnimation = bmpUse.copy(bmpUse.getConfig(), true);
				mImageView.destroyDrawingCache();
			}
		}
	}
	
	private void ChangePage(boolean bLeftOrRight) {		
		// The order matters: show the old snapshot, move the index (true means previous, false
		// means next), load and display the new bitmap, then animate from the old snapshot to the
		// new one.
		if (controller != null) {
			ShowPageStartAnimation();
			if (bLeftOrRight) {
				controller.setDecreaseIndex();
			} else {
				controller.setIncreaseIndex();
			}
			controller.loadBitmap(bLeftOrRight);
			mImageView.setImageBitmap(controller.getBitmapFromMemCache(controller.getCurrentIndex()));
			mImageView.invalidate();
			ShowPageEndAnimation(bLeftOrRight);
		}
	}
	
	private void ChangePageNoAnimation() {
		// Requires a non-null controller. onAnimated is called directly to refresh page info, and
		// both flags are cleared so later turns are not blocked.
		controller.loadBitmap(false);
		mImageView.setImageBitmap(controller.getBitmapFromMemCache(controller.getCurrentIndex()));
		mImageView.invalidate();
		bAnimation=false;
		bRotated=false;
		onAnimationListener.onAnimated();
	}
	
	public void DeleteDir(String path) {
        // Deletes depth-first because File.delete cannot remove a non-empty folder. path must name
        // an existing directory, since listFiles returns null for anything else.
        File file = new File(path);

        File[] childFileList = file.listFiles();
        
        for (File childFile : childFileList) {
            if (childFile.isDirectory()) {
                DeleteDir(childFile.getAbsolutePath());     //하위 디렉토리 루프
            } else {
                childFile.delete();    //하위 파일삭제
            }
        }
        file.delete();    //root 삭제
    }
	
	/**
	 * 자료 불러오기
	 */
	private class LoadDataTask extends AsyncTask<String, Void, Boolean> {
		public LoadDataTask() {}

		/**
		 * Shows the loading layout while the controller is built on a worker thread, then hides it
		 * in onPostExecute.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mProgress.setVisibility(View.INVISIBLE);

			// On success, shows the title and the current page from the controller's memory cache,
			// then refreshes page info and the bookmark icon.
			if (result && mBookItem != null && mTitle != null) {
				mTitle.setText(mBookItem.title);
				mImageView.setImageBitmap(controller.getBitmapFromMemCache(controller.getCurrentIndex()));

				if (controller != null) {
					SetPageInfo();
					CheckBookShow();
					ShowViewerHelp();
				}
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Returns false, leaving controller null, when no book is set or _bookPath is empty.
			boolean bResult = false;
			
			if (mBookItem != null && !TextUtils.isEmpty(_bookPath)) {

				String directoryPath = "";
				BDBImageController.SUPPORT_MODE mode = BDBImageController.SUPPORT_MODE.DIRECTORY;
				// directoryPath starts empty, so this branch always runs and uses the absolute
				// form of _bookPath.
				if (TextUtils.isEmpty(directoryPath)) {
					File bookPath = new File(_bookPath);
					directoryPath = bookPath.getAbsolutePath();
				}
				
				int CurOrientation = getActivity().getResources().getConfiguration().orientation;

				// The start index is parsed from chapterNo, and an empty value gives 0. A
				// non-numeric value throws NumberFormatException on the worker thread.
				int nStartIndex = !TextUtils.isEmpty(mBookItem.chapterNo) ? Integer.parseInt(mBookItem.chapterNo) : 0;

				Log.d(Tag, "===== directoryPath : " + directoryPath);
				// Portrait opens in TWO_PAGE mode and landscape in JOIN_PAGE, matching newWinSize.
				// The image view gets the controller and the first bitmap is loaded before
				// onPostExecute reads it.
				controller = new BDBImageController(getActivity(), directoryPath, "", mode,
						CurOrientation == Configuration.ORIENTATION_PORTRAIT ? BDBImageController.DISPLAY_MODE.TWO_PAGE : BDBImageController.DISPLAY_MODE.JOIN_PAGE,
						nStartIndex, cpubDrmHelper, mImageView);
				mImageView.setController(controller);
				controller.loadBitmap(false);
				bResult = true;
			}
			return bResult;
		}
	}
}
