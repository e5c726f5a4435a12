package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbevia.UnDrmHelper;
import com.lanbevia.runaengine.epubviewer.BDBePubAnnotationItem;
import com.lanbevia.runaengine.epubviewer.BDBePubPosition;
import com.lanbevia.runaengine.epubviewer.BDBePubView;
import com.lanbevia.runaengine.epubviewer.BDBePubViewConfig;
import com.lanbevia.runaengine.epubviewer.BDBePubViewGlobalConfig;
import com.lanbevia.runaengine.epubviewer.BDBePubViewTheme;
import com.lanbevia.runaengine.epubviewer.BDBePubViewThemeItem;
import com.lanbevia.runaengine.epubviewer.IBDBaPubListener;
import com.lanbevia.runaengine.epubviewer.IBDBePubDrmHelper;
import com.lanbevia.runaengine.epubviewer.PAGE_ANIMATION_EFFECT;
import com.lanbevia.runaengine.epubviewer.PARAGRAPH_ALIGN_MODE;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.CremaBookSyncManager;
import com.garvirio.crema.lunar.manager.DrmManager;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.ui.viewer.OrientationManager;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.fourth.R;
import com.quavolio.ebook.fourth.Yes24PrefrenceManager;
import java.util.ArrayList;

public class CremaEPUBMainFragment extends CremaFragment implements View.OnClickListener,
		OrientationManager.OrientationListener, CremaBookSyncManager.CremaSyncListener, JHHttpConnection.IConnListener {

	private ArrayList<BDBePubAnnotationItem> mAnnotationList;
	public BDBePubViewConfig mConfig;
	private BDBePubViewGlobalConfig mGlobalConfig;
	private BDBePubPosition mBdBePubPosition;
	private String ContentId;
	private String BookPath;
	private IBDBePubDrmHelper mDrmHelper;
	private BDBePubViewTheme viewerTheme;
	private MyIBDBePubViewListenerWrapper mEpubViewListener;
	private MyIBDBaPubListener mApubViewListener;

	public BDBePubView mEpubView;
	private UnDrmHelper drmHelper;
	public BookInfo _bookInfo;
	
	Button _screenBookmark;
	TextView mBottomBookTitle;
	TextView mBottomTocTitle;
	public FrameLayout bottomContainer;
	private FrameLayout loadingContainer;

	TextView _currentPageNo;
	TextView _currentNo;

	Button _buttonRedo;
	Button _buttonUndo;
	Button _buttonSync;
	Button _buttonSyncAni;

	TextView _currentTotalNo;

	// menu
	Button _buttonscraplist;
	Button _buttonsearch;
	Button _buttonsetting;
	Button _buttonbookmark;
	Button _buttonScroll;
	public Button _buttonViewerLock;
	
	TextView _textCurrentPage;
	private TextView mtv_selectToc;
	
	TextView _textTotalPage;
	TextView _text_space_page;

	View _layoutMenu;
	View _rootView;
	
	View _singlePageNo;
	
	private ImageButton ibChangeTTS;
	private ImageView ivAudioList;
	
	private SeekBar sbNavigator;
	
	Boolean _endOfPageCal;

	int _undoPage;
	int _redoPage;
	int totalPage;

	boolean _isDualPage;
	
	private CremaApubFragment apubFragment;
	private CremaEPUBTTSFragment ttsFragment;
	
	public FrameLayout topContainer;
	View bottomePageArea;
	
	public class MyIBDBaPubListener implements IBDBaPubListener {

		/**
		 * Once an audio track is ready, the page state is saved before playback starts and the
		 * play icon is updated.
		 */
		@Override
		public void onApubReady(int ApubIdx, int i_CurrnetTime, int i_TotalTime) {
			SavePageState();
			mEpubView.playApub();
			apubFragment.setPlayIcon();
		}

		@Override
		public void onApubPlaying(int CurrnetIdx, int i_CurrnetTime, int i_TotalTime) {
			apubFragment.setPalyState(i_CurrnetTime, i_TotalTime);
		}

		@Override
		public void onApubPause(int i_CurrnetTime) {
		}

		@Override
		public void onApubStop() {
		}

		@Override
		public void onApubFinalFinish() {
		}

		@Override
		public void OnErrorCode(int index) {
		}
	}
	
	@SuppressLint("NewApi")
	private void initControl(View Main) {
		Log.i("ebook", "initControl");
		
		BDBePubViewThemeItem vThemeWhite = new BDBePubViewThemeItem("white", "#ffffff", "#000000");
		BDBePubViewThemeItem vThemeBlack = new BDBePubViewThemeItem("black", "#000000", "#ffffff");
		BDBePubViewThemeItem vThemeBrown = new BDBePubViewThemeItem("brown", "#f6efdc", "#402b18");
		BDBePubViewThemeItem vThemeGray = new BDBePubViewThemeItem("gray", "#9d9d9c", "#000000");

		viewerTheme.Add(vThemeWhite);
		viewerTheme.Add(vThemeBlack);
		viewerTheme.Add(vThemeBrown);
		viewerTheme.Add(vThemeGray);

		mGlobalConfig = new BDBePubViewGlobalConfig(getActivity().getApplicationContext(), "swage", "",
				"", (int) CremaEPUBSettingFragment.DEFAULT_FONT_SIZE, "initial", 1.92f, 1.0f, 2.0f, 0.0f,
				PARAGRAPH_ALIGN_MODE.NONE_ALIGN, 0.0f, PAGE_ANIMATION_EFFECT.NONE, viewerTheme,
				"noTheme");

		mConfig = new BDBePubViewConfig(getActivity().getApplicationContext(), _bookInfo.storeId, ContentId, "", "",
				(int) CremaEPUBSettingFragment.DEFAULT_FONT_SIZE, "initial", 1.92f, 1.0f, 2.0f, 0.0f, PARAGRAPH_ALIGN_MODE.NONE_ALIGN,
				0.0f, PAGE_ANIMATION_EFFECT.NONE, viewerTheme, "noTheme", JHPreferenceManager.getInstance(getActivity(), "pref").getBoolean("KEY_EPUB_COMMON_STYLE", false),
				mGlobalConfig);
		
		
		// This overrides the size passed to the constructor; the constructor itself receives
		// DEFAULT_FONT_SIZE.
		mConfig.setOldFontSize(81.0f);
		
		// Only "Y", in any case, keeps the book's own styling. keepBookStyle must not be null, or
		// equalsIgnoreCase throws.
		if( _bookInfo.keepBookStyle.equalsIgnoreCase("Y")){
			mConfig.setKeepBookStyle(true);
		}else{
			mConfig.setKeepBookStyle(false);
		}

		Main.findViewById(R.id.button_move_bookshelf).setOnClickListener(this);
		Main.findViewById(R.id.ll_current_page).setOnClickListener(this);

		_buttonSync = (Button) Main.findViewById(R.id.button_sync);
		_buttonSync.setOnClickListener(this);

		_buttonSyncAni = (Button) Main.findViewById(R.id.button_sync_ani);
		_buttonSyncAni.setVisibility(View.GONE);

		_screenBookmark = (Button) Main.findViewById(R.id.button_screen_bookmark);
		_screenBookmark.setOnClickListener(this);

		_buttonRedo = (Button) Main.findViewById(R.id.button_redo);
		_buttonRedo.setOnClickListener(this);
		// Undo and redo begin disabled when their stored page is 0, which means there is no
		// history to move to.
		if (_redoPage == 0) {
			_buttonRedo.setEnabled(false);
		}

		_buttonUndo = (Button) Main.findViewById(R.id.button_undo);
		_buttonUndo.setOnClickListener(this);
		if (_undoPage == 0) {
			_buttonUndo.setEnabled(false);
		}

		// View Layout
		_layoutMenu = Main.findViewById(R.id.layout_menu);
		
		topContainer = (FrameLayout) Main.findViewById(R.id.TopContainer);
		
		bottomContainer = (FrameLayout) Main.findViewById(R.id.BottomContainer);
		loadingContainer = (FrameLayout) Main.findViewById(R.id.LoadingContainer);

		_singlePageNo = Main.findViewById(R.id.single_page_no);
		mBottomBookTitle = (TextView) Main.findViewById(R.id.tv_bottom_book_title);
		mBottomTocTitle = (TextView) Main.findViewById(R.id.tv_bottom_toc_title);

		_currentPageNo = (TextView) Main.findViewById(R.id.epubview_current_page_no); //page no view
		_currentNo = (TextView) Main.findViewById(R.id.epubview_page_no);
		_currentTotalNo = (TextView) Main.findViewById(R.id.epubview_total_page_no);
		
		_textCurrentPage = (TextView) Main.findViewById(R.id.text_current_page);
	
		_textTotalPage = (TextView) Main.findViewById(R.id.text_total_page);
		
		_text_space_page = (TextView) Main.findViewById(R.id.text_space_page);

		// menu
		_buttonscraplist = (Button) Main.findViewById(R.id.button_scraplist);
		_buttonscraplist.setOnClickListener(this);

		_buttonScroll = (Button) Main.findViewById(R.id.button_scroll);
		_buttonScroll.setOnClickListener(this);
		_buttonScroll.setSelected(JHPreferenceManager.getInstance(context, "pref").getBoolean("KEY_EPUB_SCROLL_MODE"));
		
		// In scroll mode the bottom page area is hidden. bottomePageArea is not assigned in this
		// method, so it must already be set by this point.
		if (JHPreferenceManager.getInstance(context, "pref").getBoolean("KEY_EPUB_SCROLL_MODE")) {
			bottomePageArea.setVisibility(View.GONE);
		} else {
			bottomePageArea.setVisibility(View.VISIBLE);
		}

		_buttonsearch = (Button) Main.findViewById(R.id.button_search);
		_buttonsearch.setOnClickListener(this);

		_buttonsetting = (Button) Main.findViewById(R.id.button_setting);
		_buttonsetting.setOnClickListener(this);

		_buttonbookmark = (Button) Main.findViewById(R.id.button_bookmark);
		_buttonbookmark.setOnClickListener(this);
		
		_buttonViewerLock = (Button) Main.findViewById(R.id.button_screen_lock);
		_buttonViewerLock.setOnClickListener(this);
		_buttonViewerLock.setVisibility(View.GONE);
		
		// TTS Button
		
		ivAudioList = (ImageView) Main.findViewById(R.id.iv_audio_list);
		ivAudioList.setOnClickListener(this);
		
		ibChangeTTS = (ImageButton) Main.findViewById(R.id.imageButton_Change_TTS);
		ibChangeTTS.setOnTouchListener(new View.OnTouchListener() {
			
			class MyGuestureListener implements GestureDetector.OnGestureListener {
				@Override
				public boolean onDown(MotionEvent arg0) {
					return false;
				}

				@Override
				public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
					return false;
				}

				@Override
				public void onLongPress(MotionEvent arg0) {
				}

				@Override
				public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
					return false;
				}

				@Override
				public void onShowPress(MotionEvent arg0) {

				}

				@Override
				public boolean onSingleTapUp(MotionEvent arg0) {
					// TTS needs page counting to be finished and the book's tts flag set to "1";
					// otherwise a toast explains which condition failed. _endOfPageCal is a
					// Boolean, so it must be set before the first tap or unboxing throws.
					if(_endOfPageCal){
						if("1".equals(_bookInfo.tts)){
							ttsFragment.setStartTTS(new CremaEPUBTTSFragment.IStartTTS() {
								@Override
								public void start() {
									mEpubView.StartTTSSpine(_bookInfo.startPath, "#4169e1", false);
								}
							});
							
							pushFragmentNoAni(R.id.layout_menu, ttsFragment);
						}else{
							Toast.makeText(getActivity(),R.string.tts_error_disable, Toast.LENGTH_SHORT).show();
						}
					}else
						Toast.makeText(getActivity(),R.string.tts_cal_end, Toast.LENGTH_SHORT).show();
					// Returning false leaves the tap unconsumed, so the gesture detector does not
					// claim the touch.
					return false;
				}
				
			}
			
			private GestureDetector gestureDetector = new GestureDetector(getActivity(), new MyGuestureListener());

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
			
		});

		// For sub types "2" and "3" the audio list takes the TTS button's place, unless the book
		// allows TTS, in which case the TTS button is kept.
		if("3".equals(_bookInfo.contentsSubType) || "2".equals(_bookInfo.contentsSubType)){
			ibChangeTTS.setVisibility(View.GONE);
			ivAudioList.setVisibility(View.VISIBLE);
			
			if("1".equals(_bookInfo.tts)){
				ibChangeTTS.setVisibility(View.VISIBLE);
				ivAudioList.setVisibility(View.GONE);
			}
		}
		
		mBottomBookTitle.setText(_bookInfo.title);
		
		// A saved screen lock is restored by simulating a click, so the lock goes through the
		// normal click handling even though the button is hidden.
		if(Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_EPUB_SCREEN_LOCK")){
			_buttonViewerLock.performClick();
		}
		
		// The page numbers stay hidden and a loading text is shown until paging produces real
		// numbers.
		_textCurrentPage.setVisibility(View.INVISIBLE);
		_textTotalPage.setVisibility(View.INVISIBLE);
		_text_space_page.setText(R.string.loading_ebook);

		setEpubBottomStyle();
		
		sbNavigator = (SeekBar) Main.findViewById(R.id.progressbar);
		sbNavigator.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
				// The jump is posted to the UI thread; getActivity() is not checked here, so a
				// release after the fragment detaches would throw.
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Log.w("pager", "onStopTrackingTouch : "+seekBar.getProgress());
						int currentProgress = seekBar.getProgress();

						// pages are numbered from 1
						if (currentProgress == 0) {
							currentProgress = 1;
						}

						Log.i("pager", "currentProgress : " + currentProgress);
						mEpubView.GotoPage(currentProgress);
						mtv_selectToc.setVisibility(View.GONE);
					}
				});
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
				if(mEpubView!=null){
					Log.w("pager", "onProgressChanged : "+progress);
					// Progress 0 leaves the page label untouched, matching the seek handler's rule
					// that pages start at 1.
					if(progress > 0) {
						_textCurrentPage.setText("" + progress);
						// In dual-page mode the label shows a pair ending at progress, e.g.
						// progress 8 gives "7-8". At progress 1 the pair would start at 0, so only
						// "1" is shown; when progress - 1 equals totalPage only the single left
						// number is shown.
						if(_isDualPage) {
							_textCurrentPage.setText("" + progress);
							_textCurrentPage.setText((progress - 1) + "-" + progress);
							if(progress - 1 <= 0) {
								_textCurrentPage.setText("" + progress);
							}
							if(progress - 1 == totalPage) {
								_textCurrentPage.setText((progress - 1) + "");
							}
						}
					}
					
					
					// The TOC title is looked up for progress + 1, one page past the number shown
					// in _textCurrentPage for the same progress value.
					String Title = getTocTitle(seekBar.getProgress() + 1);
					if (Title == null || Title.length() == 0) {
						mtv_selectToc.setVisibility(View.GONE);
					}
					
					else {
						mtv_selectToc.setText(Title);
						mtv_selectToc.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// mtv_selectToc is looked up only here, after the seek bar listener is attached; both
		// callbacks dereference it, so this lookup must stay ahead of any progress event or they
		// will throw.
		mtv_selectToc = (TextView) _rootView.findViewById(R.id.textView_selectToc);

		_rootView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});

		// The loading overlay stays up until the DRM callback responds; onFail hides it
		// explicitly.
		showLoadingProgress();
		DrmManager manager = new DrmManager();
		
		manager.setCallback(new DrmManager.DrmCallback() {
			
			@Override
			public void onSuccess(String drmBookPath) {
				// The DRM callback can arrive after the fragment has left its activity; with no
				// activity there is nothing to set up, so the result is dropped.
				if(getActivity()!=null)
				{

					mEpubView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

					// This null check runs after mEpubView.setLayoutParams has already
					// dereferenced the view, so it cannot stop a null view from throwing.
					if (mEpubView != null) {
						Rect margin = new Rect(0, 0, 0, 0);


						makeAnnotationList();

						mEpubViewListener = new MyIBDBePubViewListenerWrapper(getActivity());

						mEpubView.setRealSizeDisplay(JHPreferenceManager.getInstance(getActivity(), "pref").getBoolean("KEY_FULL_SCREEN",true));

						// Only AUDIO content gets the audio fragment and listener, and they are
						// attached before InitView. MyIBDBaPubListener calls apubFragment, so the
						// listener must never be installed without creating that fragment first.
						if(_bookInfo.contentsType.equals("AUDIO"))
						{
							apubFragment = new CremaApubFragment();

							mApubViewListener = new MyIBDBaPubListener();
							mEpubView.setBDBaPubController(mApubViewListener);
							pushFragmentNoAni(R.id.layout_menu, apubFragment);
						}

						// Two-page mode and scroll mode are read from preferences once, at load
						// time; changing them later needs another InitView.
						mEpubView.InitView(getActivity(),
								drmBookPath,
								mBdBePubPosition, mConfig, margin, mDrmHelper, mEpubViewListener,
								mAnnotationList, true, true, Yes24PrefrenceManager.getInstance(context).getBoolean("KEY_EPUB_HORIZONTAL_2PAGE"), _bookInfo.contentsType, JHPreferenceManager.getInstance(getActivity(), "pref").getBoolean("KEY_EPUB_SCROLL_MODE"));

						Log.w("pager", "------------InitControl not mEpubView-----------");
						Log.d("pager", "this : " + getActivity().getApplication());
						Log.d("pager", "BookPath : " + BookPath);
						Log.d("pager", "margin : " + margin);
						Log.d("pager", "mConfig : " + mConfig);
						Log.d("pager", "------------InitControl not mEpubView-----------");

						// The annotation list is handed to InitView first and only then replaced
						// with a new empty list, so the viewer keeps the list it was given while
						// this field starts fresh.
						mAnnotationList=null;
						mAnnotationList =new ArrayList<BDBePubAnnotationItem>();
						
						mEpubView.setPageEffect(PAGE_ANIMATION_EFFECT.NONE);
					}
				}
			}
			
			@Override
			public void onFail(String message, int code) {
				Log.i("ebook", "drm call back fail \nmessage : " + message + "\ncode : " + code);
				// The loading overlay is hidden even when the activity is gone. The activity is
				// finished before the error message is shown, so the message must not rely on the
				// activity still being in the foreground.
				loadingContainer.setVisibility(View.GONE);
				if(getActivity()!=null)
				{
					getActivity().finish();
					showDownloadBookErrorMsg(code);
				}
			}
		});
		
		// DRM setup runs last, after every view and listener above is in place, because either
		// callback may touch them.
		manager.initDrm(_bookInfo,drmHelper,getActivity());
	}

	
	/**
	 * Bottom style from preferences: 0 shows nothing, 1 shows the page number, 2 also shows the
	 * book and TOC titles. Any other value leaves everything hidden by the reset above.
	 */
	public void setEpubBottomStyle(){
		int mEpubBottomStyle = JHPreferenceManager.getInstance(getActivity(), "pref").getInt("KEY_EPUB_BOTTOM_STYLE", 0);
		_singlePageNo.setVisibility(View.GONE);
		mBottomBookTitle.setVisibility(View.GONE);
		mBottomTocTitle.setVisibility(View.GONE);
		
		switch (mEpubBottomStyle) {
		case 0:
			_singlePageNo.setVisibility(View.GONE);
			mBottomBookTitle.setVisibility(View.GONE);
			mBottomTocTitle.setVisibility(View.GONE);
			break;
		case 1:
			_singlePageNo.setVisibility(View.VISIBLE);
			mBottomBookTitle.setVisibility(View.GONE);
			mBottomTocTitle.setVisibility(View.GONE);
			break;
		case 2:
			_singlePageNo.setVisibility(View.VISIBLE);
			mBottomBookTitle.setVisibility(View.VISIBLE);
			mBottomTocTitle.setVisibility(View.VISIBLE);
			break;
		}
	}
}
