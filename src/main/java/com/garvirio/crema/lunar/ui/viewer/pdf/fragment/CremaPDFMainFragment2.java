/*
 * Shows the book selected in CremaBookManager in a PDFView and connects the view's callbacks to
 * menus, bookmarks, annotations, media playback and sharing. onCreateView reads the book and sets
 * up touch-area paging. initColtrol then binds the controls, and initPdf configures the library
 * and opens the file, decrypting it first when drmType is "1". onOpenCompleted updates labels on
 * the UI thread and, on the DataThread handler, loads media, outlines, bookmarks and XFDF
 * annotations. Page changes save the position to the database; onPause, on that same handler,
 * stores annotations and the last page, syncs, and closes the document once isFinish is set.
 */
package com.garvirio.crema.lunar.ui.viewer.pdf.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.RectF;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbevia.UnDrmHelper;
import com.evernote.client.android.EvernoteSession;
import com.evernote.client.android.asyncclient.EvernoteCallback;
import com.evernote.client.android.asyncclient.EvernoteNoteStoreClient;
import com.evernote.edam.type.Note;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.CremaBookSyncManager;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.manager.book.CremaBookManager;
import com.garvirio.crema.lunar.sns.EvernoteFragment;
import com.garvirio.crema.lunar.sync.connection.response.ResEbookSoltetorGoodsNo;
import com.garvirio.crema.lunar.ui.fragment.setting.SettingFragment;
import com.garvirio.crema.lunar.ui.viewer.ViewerRunner;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.http.dataset.GSONDataSet;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.ui.viewer.OrientationManager;
import com.garvirio.crema.module.util.DeviceUUID;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.graphics.DPIUtil;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.garvirio.crema.touchevent.TouchAreaHelper;
import com.quavolio.ebook.fourth.R;
import com.quavolio.ebook.fourth.Yes24PrefrenceManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.Bookmark;
import udk.android.reader.pdf.action.PlayableMediaInfo;
import udk.android.reader.view.pdf.GlobalConfigurationService;
import udk.android.reader.view.pdf.InteractionFilter;
import udk.android.reader.view.pdf.PDFView;
import udk.android.reader.view.pdf.PDFViewContextMenuListener;
import udk.android.reader.view.pdf.PDFViewEvent;
import udk.android.reader.view.pdf.PDFViewListener;
import udk.android.util.Workable;

/**
 * udk.android.reader 의 PDFView 를 이용한 PDF Viewer Fragment
 */
public class CremaPDFMainFragment2 extends CremaFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, PDFViewListener,
		PDFViewContextMenuListener, CremaBookSyncManager.CremaSyncListener, OrientationManager.OrientationListener, PDFView.MediaPlayStateListener, JHHttpConnection.IConnListener, PDFView.OnAnnotationFreehandCreatingListener {

	/**
	 * Inflated in onCreateView and used for every findViewById lookup; it is returned even when no
	 * book is selected, in which case the controls below stay unbound.
	 */
	private View rootView;
	private PDFView pdfViewer;

	private Button buttonScreenBookmark;
	private Button buttonScreenLock;
	private Button buttonMoveBookshelf;
	private Button buttonScraplist;

	private LinearLayout layoutTopMenu;
	private Button buttonInverse;
	private Button buttonSync;
	private ImageView buttonSyncAni;
	private Button buttonSetting;
	private Button buttonSearch;
	private Button buttonBookmark;

	private TextView textViewSelectToc;
	private LinearLayout layoutBottomMenu;
	private TextView textTitle;
	private SeekBar seekBarPage;
	private ImageButton imageButtonPlay;
	private LinearLayout llAudioMenu;
	private ImageView ivAudioList;
	private ImageView ivContinousPlay;

	private TextView textCurrentPage;
	private TextView textTotalPage;

	private ImageView pdfGuide;

	/**
	 * Filled asynchronously by asyncGetMultimediaList after the document opens, so it is null
	 * until then; the audio list button and isAudioDataInCurrentPage treat null or empty as "no
	 * audio".
	 */
	private PlayableMediaInfo[] audioDatas;

    private FrameLayout flAudioPlayer;
    private Button btnViewPrev;
    private Button btnPlayAudio;
    private Button btnViewNext;

	private HashMap<String,BookAnnotation> bookmarkMap = new HashMap<String,BookAnnotation>();

	private UnDrmHelper unDrmHelper;

	/**
	 * Set by onBackPressed and read by the task onPause posts; only when it is true does that task
	 * release the decrypted copy and close the PDF, so an ordinary pause keeps the document open.
	 */
	private boolean isFinish;
	/**
	 * tokenUpdated only republishes while this is true, and clears it when the new Facebook token
	 * lacks the publish permission.
	 */
	private boolean pendingAnnounce;

	/**
	 * Turns single taps (fed in from the interaction filter) into previous, next or center actions
	 * according to the stored touch-area preference.
	 */
	private TouchAreaHelper mTouchAreaHelper;


	/**
	 * Handler on dataThread's looper; onOpenCompleted and onPause post their database and document
	 * work here, and the tasks run one at a time in posting order.
	 */
	private Handler mHandler;
	private HandlerThread dataThread;

	private OrientationManager orientationManager;
	/**
	 * outlineMap TOC 정보를 가져 옴
	 */
	private HashMap<Integer,String> outlineMap = new HashMap<Integer,String>();

	/**
	 * Both fragments are created once in initColtrol and pushed into layout_menu again each time
	 * they are needed.
	 */
	private CremaPDFTTSFragment ttsFragment;
	private CremaPDFEduFragment eduFragment;

	EvernoteSession mEvernoteSession;

	private CallbackManager callbackManager;

	/**
	 * tokenUpdated requires the current Facebook access token to carry this permission before
	 * publishing.
	 */
	private static final String PERMISSION = "publish_actions";

	private AccessTokenTracker accessTokenTracker;

	public RelativeLayout layoutMenu;
	/**
	 * Taken from CremaBookManager in onCreateView; its chapterNo, lastReadPercent and finish
	 * fields are changed in place here and written back through updateBookInfo.
	 */
	public BookInfo bookInfo = null;

	// 선택된 텍스트의 좌표 정보
	private RectF selectPosition;
	// 단어 선택시 나오는 context 메뉴
	private PopupWindow selectTextContextMenu;
	// 단어선택시 텍스트마크업 라인 선택
	private PopupWindow selectTextContextMenuHighlight;
	// 선택된 마크업 텍스트 (하일라이트, 밑줄, 취소선 텍스트에 한해 Tool 메뉴 나옴)
	private PopupWindow selectAnnotaionContextMenu;
	// 텍스트 마크업 공유 메뉴
	private PopupWindow selectShareContextMenu;
	// 메모, 손글씨 입력 컨텍스트 메뉴
	private PopupWindow longPressContextMenu;
	// 손글씨 입력 후 실행 취소 컨텍스트 메뉴
	private PopupWindow longPressContextMenuDrawing;
	// 텍스트 마크업이 아닌 다른 객체 선택시 Tool 메뉴
	private PopupWindow selectAnnotaionContextMenuNomarkup;

	// 길게 눌렀을때 선택된 좌표
	private MotionEvent longPressPosition;

	private int searchIndex;

	// 모든 컨텐츠 context 메뉴 숨기기
	private void hideAllContentMenu() {
		// hideContextMenu skips null or hidden windows, so this can be called before
		// initContenxtMenu has built the popups.
		hideContextMenu(selectTextContextMenu);
		hideContextMenu(selectTextContextMenuHighlight);
		hideContextMenu(selectAnnotaionContextMenu);
		hideContextMenu(selectShareContextMenu);
		hideContextMenu(longPressContextMenu);
		hideContextMenu(longPressContextMenuDrawing);
		hideContextMenu(selectAnnotaionContextMenuNomarkup);
	}

	/**
	 * Builds the Evernote session as a singleton so publishEvernote can check isLoggedIn, and
	 * initialises the Facebook SDK before any ShareDialog is used; both are skipped when the
	 * fragment has no activity.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(getActivity()!=null){
		mEvernoteSession = new EvernoteSession.Builder(getActivity())
				.setEvernoteService(EvernoteFragment.EVERNOTE_SERVICE)
				.setSupportAppLinkedNotebooks(true)
				.setForceAuthenticationInThirdPartyApp(true)
				.build("YOUR_EVERNOTE_CONSUMER_KEY",
						"YOUR_EVERNOTE_CONSUMER_SECRET")
				.asSingleton();
		
		FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
		}			
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("ebookviewer", "onCreateView");
		// onOrientationChange is empty, so the sensor callbacks this manager delivers have no
		// effect in this fragment.
		orientationManager = new OrientationManager(getActivity(), SensorManager.SENSOR_DELAY_NORMAL, this);
		orientationManager.enable();

		// The thread must be started before getLooper is called so the handler is bound to a
		// running looper.
		dataThread = new HandlerThread("DataThread");
		dataThread.start();
		mHandler = new Handler(dataThread.getLooper());

		rootView = inflater.inflate(R.layout.pdf_viewer_main_fragment2,null);
		// With no selected book, the fragment backs out and returns early; initColtrol and initPdf
		// never run, which is why onPause and onResume check for null state.
		bookInfo = CremaBookManager.getInstance().getSelectedBook();
		if (bookInfo == null) {
			getActivity().onBackPressed();
			return rootView;
		}
		
		JHPreferenceManager pref = JHPreferenceManager.getInstance(getActivity(), "pref");
		// The stored value is an ordinal of TOUCH_AREA, defaulting to LTOR when unset.
		int touchArea = pref.getInt("key_touch_area", TouchAreaHelper.TOUCH_AREA.LTOR.ordinal());

		mTouchAreaHelper = new TouchAreaHelper();
		mTouchAreaHelper.setCenterRatio(0.6);
		// A stored value that matches none of the three ordinals leaves the helper on its own
		// default area.
		if(touchArea == TouchAreaHelper.TOUCH_AREA.LTOR.ordinal())
			mTouchAreaHelper.setTouchArea(TouchAreaHelper.TOUCH_AREA.LTOR);
		else if(touchArea == TouchAreaHelper.TOUCH_AREA.RTOL.ordinal())
			mTouchAreaHelper.setTouchArea(TouchAreaHelper.TOUCH_AREA.RTOL);
		else if(touchArea == TouchAreaHelper.TOUCH_AREA.TTOB.ordinal())
			mTouchAreaHelper.setTouchArea(TouchAreaHelper.TOUCH_AREA.TTOB);

		// The page listener only reacts at the document's ends: page 1 shows an alert, and the
		// last page shows the end-of-book alert whose callback runs onBackPressed with that
		// listener.
		mTouchAreaHelper.setPageHandleListener(new TouchAreaHelper.PageHandleListener() {

			@Override
			public void onClickedPreviousPageArea() {
				if (pdfViewer.getPage() == 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.alert);
					builder.setMessage(R.string.this_is_first_page);
					builder.setPositiveButton(R.string.accept, null);
					builder.show();
				}
			}

			@Override
			public void onClickedNextPageArea() {
				if (pdfViewer.getPage() == pdfViewer.getPageCount()) {
					showPageEndAlert( bookInfo, new DialogCallbackListener() {
						@Override
						public void onPostClick(DialogCallbackListener _listener) {
							onBackPressed( _listener);
						}
					});
				}
			}

			@Override
			public void onClickedCenter() {
			}
		});


		// initColtrol must run first because initPdf configures the pdfViewer reference that
		// initColtrol looks up.
		initColtrol();
		initPdf();
		return rootView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The two-page layout is driven only while the preference (default true) is on: landscape
		// shows double pages, portrait single; with the preference off the current setting is left
		// as is.
		if (Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_PDF_HORIZONTAL_2PAGE", true)) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				pdfViewer.setDoublePageViewing(true);
			else
				pdfViewer.setDoublePageViewing(false);
		}

		// The guide image is swapped to the matching orientation only while the guide is still
		// visible.
		if ( pdfGuide.getVisibility() == View.VISIBLE ) {
			int nOrientation = getResources().getConfiguration().orientation;
			if (nOrientation == Configuration.ORIENTATION_PORTRAIT) {
				pdfGuide.setImageResource(R.drawable.walkthroughs_08_pdf);
			} else {
				pdfGuide.setImageResource(R.drawable.walkthroughs_08_pdf_land);
			}
		}
	}

	@Override
	public void onOrientationChange(OrientationManager.ScreenOrientation screenOrientation) {
	}

	/**
	 * 컨트롤 초기화
	 */
	private void initColtrol() {
		Log.i("ebookviewer", "initControl");
		pdfViewer = (PDFView) rootView.findViewById(R.id.pdf_viewer);

		buttonScreenBookmark = (Button) rootView
				.findViewById(R.id.button_screen_bookmark);
		buttonScreenBookmark.setOnClickListener(this);
		buttonScreenLock = (Button) rootView
				.findViewById(R.id.button_screen_lock);
		buttonScreenLock.setOnClickListener(this);

		// performClick runs onClick, which toggles the lock button and pins the activity to its
		// current orientation, restoring the saved lock.
		if(Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_PDF_SCREEN_LOCK") == true) {
			buttonScreenLock.performClick();
		}

		layoutMenu = (RelativeLayout) rootView.findViewById(R.id.layout_menu);
		// The menu bar starts visible and hides itself two seconds after the controls are created.
		layoutMenu.postDelayed(new Runnable() {

			@Override
			public void run() {
				toggleMenu(false);
			}
		}, 2000);
		layoutTopMenu = (LinearLayout) rootView
				.findViewById(R.id.layout_top_menu);

		buttonMoveBookshelf = (Button) rootView
				.findViewById(R.id.button_move_bookshelf);
		buttonMoveBookshelf.setOnClickListener(this);

		buttonScraplist = (Button) rootView.findViewById(R.id.button_scraplist);
		buttonScraplist.setOnClickListener(this);

		buttonInverse = (Button) rootView.findViewById(R.id.button_inverse);
		buttonInverse.setOnClickListener(this);

       	buttonSync = (Button) rootView.findViewById(R.id.button_sync);
       	buttonSync.setOnClickListener(this);

		// The sync button is hidden for user books, when nobody is logged in, or when the book
		// belongs to another user; the null check comes before the userNo comparison so it cannot
		// throw.
		if(Utils.isUserBook(bookInfo.storeId)	|| 
				CremaAccountManager.getInstance().getYes24UserInfo() == null ||
				!CremaAccountManager.getInstance().getYes24UserInfo().userNo.equals(bookInfo.userNo))
			buttonSync.setVisibility(View.GONE);

       	buttonSyncAni = (ImageView) rootView.findViewById(R.id.button_sync_ani);
       	buttonSyncAni.setVisibility(View.GONE);

		buttonSetting = (Button) rootView.findViewById(R.id.button_setting);
		buttonSetting.setOnClickListener(this);
		buttonSearch = (Button) rootView.findViewById(R.id.button_search);
		buttonSearch.setOnClickListener(this);
		buttonBookmark = (Button) rootView.findViewById(R.id.button_bookmark);
		buttonBookmark.setOnClickListener(this);

		textViewSelectToc = (TextView) rootView
				.findViewById(R.id.textView_selectToc);

		layoutBottomMenu = (LinearLayout) rootView
				.findViewById(R.id.layout_bottom_menu);

		textTitle = (TextView) rootView.findViewById(R.id.text_title);

		textTitle.setText(bookInfo.title);

		seekBarPage = (SeekBar) rootView.findViewById(R.id.seekbar_page);
		seekBarPage.setOnSeekBarChangeListener(this);

		imageButtonPlay = (ImageButton) rootView.findViewById(R.id.ib_play);

		// A GestureDetector decides what counts as a tap on the play button; a single tap opens
		// the TTS fragment when bookInfo.tts is "1", otherwise shows a toast.
		imageButtonPlay.setOnTouchListener(new View.OnTouchListener() {

			private GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {
				@Override
				public boolean onDown(MotionEvent motionEvent) {
					return false;
				}

				@Override
				public void onShowPress(MotionEvent motionEvent) {
				}

				@Override
				public boolean onSingleTapUp(MotionEvent motionEvent) {
					if ("1".equals(bookInfo.tts)) {
						// A null startText starts TTS without a chosen word; the context menu sets
						// it to the first selected word instead.
						ttsFragment.startText = null;
						pushFragmentNoAni(R.id.layout_menu, ttsFragment);
					} else {
						Toast.makeText(getActivity(), R.string.tts_error_disable, Toast.LENGTH_SHORT).show();
					}
					return false;
				}

				@Override
				public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
					return false;
				}

				@Override
				public void onLongPress(MotionEvent motionEvent) {
				}

				@Override
				public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
					return false;
				}
			});

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return this.gestureDetector.onTouchEvent(motionEvent);
			}
		});

		llAudioMenu = (LinearLayout) rootView.findViewById(R.id.ll_audio_menu);
		ivAudioList = (ImageView) rootView.findViewById(R.id.iv_audio_list);
		ivAudioList.setOnClickListener(this);
		ivContinousPlay = (ImageView) rootView.findViewById(R.id.iv_continous_play);
		ivContinousPlay.setOnClickListener(this);

		textCurrentPage = (TextView) rootView.findViewById(R.id.tv_current_page);
		textTotalPage = (TextView) rootView.findViewById(R.id.tv_total_page);

		pdfGuide = (ImageView) rootView.findViewById(R.id.pdf_guide);
		pdfGuide.setOnClickListener(this);

        flAudioPlayer = (FrameLayout) rootView.findViewById(R.id.fl_audio_player);

        btnViewPrev = (Button) rootView.findViewById(R.id.btn_view_prev);
        btnViewPrev.setOnClickListener(this);
        btnPlayAudio = (Button) rootView.findViewById(R.id.btn_play_audio);
        btnPlayAudio.setOnClickListener(this);
        btnViewNext = (Button) rootView.findViewById(R.id.btn_view_next);
        btnViewNext.setOnClickListener(this);

		rootView.findViewById(R.id.ll_current_page).setOnClickListener(this);

        // PDF 가이드를 아직 닫지 않았으면 보여줌
		String pageMove = JHPreferenceManager.getInstance(getActivity(), "pref").getString("key_first_pdf_action");
		// The guide stays on screen until it is tapped, which stores "Y" under the same key so it
		// is not shown again.
		if (!pageMove.equals("Y")){
			pdfGuide.setVisibility(View.VISIBLE);
		}

		// The book's language is passed to the TTS fragment through its arguments.
		ttsFragment = new CremaPDFTTSFragment();
		Bundle bundle = new Bundle();
		bundle.putString("key_language", bookInfo.language);
		ttsFragment.setArguments(bundle);
		eduFragment = new CremaPDFEduFragment();

		// Audio controls depend on the content type: PDF subtype "2" and PDF_EDU subtype "1" show
		// the audio menu and player; PDF_EDU subtype "2" turns on continuous play and shows the
		// play button; every other book keeps the TTS play button.
		if(bookInfo.contentsType.equals("PDF") && bookInfo.contentsSubType.equals("2")) {
			imageButtonPlay.setVisibility(View.GONE);

			llAudioMenu.setVisibility(View.VISIBLE);
			flAudioPlayer.setVisibility(View.VISIBLE);
		} else if(bookInfo.contentsType.equals("PDF_EDU")) {
			imageButtonPlay.setVisibility(View.GONE);

			if(bookInfo.contentsSubType.equals("1"))  {
				llAudioMenu.setVisibility(View.VISIBLE);
				flAudioPlayer.setVisibility(View.VISIBLE);
			} else if(bookInfo.contentsSubType.equals("2")) {
				// performClick toggles the continuous-play selection and passes the new state to
				// setContinuousAudioPlayMode.
				ivContinousPlay.performClick();

				btnPlayAudio.setVisibility(View.VISIBLE);

				// 시리즈 도서의 경우에만 이전/다음 버튼 노출
				if (!TextUtils.isEmpty(bookInfo.seriesCode)) {
					// Prev/next buttons appear only for series books, meaning a seriesCode that is
					// neither empty nor "0".
					if (!bookInfo.seriesCode.equals("0")) {
						btnViewPrev.setVisibility(View.VISIBLE);
						btnViewNext.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		// The loading dialog stays until onOpenCompleted dismisses it.
		showLoadingDialog();
    }

	private void initPdf() {

		Log.i("ebookviewer", "initPdf");
		// Global and LibConfiguration settings are applied before openPDF so they take effect for
		// this document.
		GlobalConfigurationService.getInstance().setDefaultBackgroundColor24(0xFFFFFF);
		GlobalConfigurationService.getInstance().setEbookMode(false);

		int nTouchArea = JHPreferenceManager.getInstance(getActivity(), "pref").getInt("key_touch_area", TouchAreaHelper.TOUCH_AREA.LTOR.ordinal());
		// Continuous scroll mode is 3 unless the stored touch-area value is 3, in which case it is
		// 2.
		int nContinousScrollMode = 3;
		if (nTouchArea == 3) {
			nContinousScrollMode = 2;
		}

		GlobalConfigurationService.getInstance().setContinuousScrollMode(nContinousScrollMode);
		GlobalConfigurationService.getInstance().setContinuousScrollAutoPageInterval(true);
		GlobalConfigurationService.getInstance().setSmartNavigation(true);
		GlobalConfigurationService.getInstance().setCacheEnabled(false);
		GlobalConfigurationService.getInstance().setFittingMode(3);

		LibConfiguration.USE_DOUBLE_PAGE_VIEWING = true;
		LibConfiguration.QUIZ_CONTENTS_OPENTIME_PRE_SERVE = false;

		LibConfiguration.USE_DEFAULT_LINK_ACTION = false;

		// Annotation Drawing Setup
		pdfViewer.setFreehandAnnotationDrawingColor(Color.RED);
		pdfViewer.setFreehandAnnotationDrawingStrokeWidth(1);
		pdfViewer.setUnderlineAnnotationDrawingColor(Color.BLUE);
		pdfViewer.setStrikeOutAnnotationDrawingColor(Color.RED);
		
		// 책표지 쌍이 맞는지 설정 : 기본값 - true
		boolean isEven = true;
		// Boolean.parseBoolean gives true only for "true" in any case, so any other non-empty
		// value turns the cover pairing off, while an empty or null value keeps the default of
		// true.
		String keepBookStyle = bookInfo.keepBookStyle;
		if(!TextUtils.isEmpty(keepBookStyle))
			isEven = Boolean.parseBoolean(keepBookStyle);
		pdfViewer.setDoublePageCoverExists(isEven);

		pdfViewer.setMediaPlayStateListener(this);

		pdfViewer.setOnAnnotationFreehandCreatingListener(this);
		pdfViewer.setPDFViewContextMenuListener(this);
		pdfViewer.setPDFViewListener(this);

		// Every touch passes through this filter to a GestureDetector, and the filter returns
		// false so the PDFView still handles the event itself.
		pdfViewer.setInteractionFilter(new InteractionFilter() {

			private GestureDetector gd = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {

				@Override
				public boolean onSingleTapUp(MotionEvent motionEvent) {
					// The tap position and the view size let the touch-area helper decide which
					// area was hit.
					mTouchAreaHelper.processEvent((int)motionEvent.getX(), (int)motionEvent.getY(), pdfViewer.getWidth(), pdfViewer.getHeight());
					return false;
				}

				@Override
				public void onShowPress(MotionEvent motionEvent) {
				}

				@Override
				public void onLongPress(MotionEvent motionEvent) {
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float v, float v2) {
					try {
						// Swipes with more than 250 px of vertical travel are ignored; otherwise a
						// horizontal move over 120 px with speed over 200 turns the page. Example:
						// x from 500 to 300, y change 40, velocity -900 gives a difference of 200
						// and a speed of 900, so the next page.
						if (Math.abs(e1.getY() - e2.getY()) > 250) {
							return false;
						} else if (e1.getX() - e2.getX() > 120 && Math.abs(v) > 200) {
							mTouchAreaHelper.onClickedNextPageArea(false);
						} else if (e2.getX() - e1.getX() > 120 && Math.abs(v) > 200) {
							mTouchAreaHelper.onClickedPreviousPageArea(false);
						}
					} catch (Exception e) { e.printStackTrace(); }
					return false;
				}

				@Override
				public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
					return false;
				}

				@Override
				public boolean onDown(MotionEvent motionEvent) {
					return false;
				}
			});

			@Override
				public boolean onTouchEvent(MotionEvent motionEvent) {
					gd.onTouchEvent(motionEvent);
					return false;
				}
			});


		//2페이지 설정
		if (Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_PDF_HORIZONTAL_2PAGE", true)) {
			// Same orientation-based double-page rule as onConfigurationChanged, applied once at
			// open time.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				pdfViewer.setDoublePageViewing(true);
			else
				pdfViewer.setDoublePageViewing(false);
		}

		initContenxtMenu();

		// A missing chapterNo defaults to "1" so Integer.parseInt has a page to open on.
		if (TextUtils.isEmpty(bookInfo.chapterNo)) {
			bookInfo.chapterNo = "1";
		}

		// drmType "1" books are decrypted by UnDrmHelper; any nonzero init code shows the download
		// error and finishes the activity.
		if (bookInfo.drmType.equals("1")) {
			unDrmHelper = new UnDrmHelper();
			unDrmHelper.setContext(this.getActivity());
			unDrmHelper.setDownloadPath(Const.getCachePath()); // 다운받은 원본
			// 파일 저장 경로
			unDrmHelper.setBookBasePath(Const.getBookBasePath());
			unDrmHelper.setDeviceID(DeviceUUID.getDeviceId());
			long code = unDrmHelper.initBook(bookInfo.savePath, "PDF",
					NetworkUtil.isNetworkStat(getActivity()), false);
			if (code != 0) {
				showDownloadBookErrorMsg(code);
				this.getActivity().finish();
			} else {
				Log.i("ebookviewer", "open pdf undrm");
				// Opening prefers the decrypted bytes in memory, then falls back to the root
				// content path on disk; if neither exists it shows a decryption error toast and
				// backs out.
				if (unDrmHelper.getFileContent(bookInfo.savePath) != null) {
					Log.i("ebookviewer", "getFileContent is not null");
					// The start page is 1 when the initFirstPage flag is set, as series navigation
					// does, and the saved chapterNo otherwise; onOpenCompleted clears the flag.
					pdfViewer.openPDF(
							new ByteArrayInputStream(unDrmHelper.getFileContent(bookInfo.savePath)), CremaBookManager.getInstance().getInitFirstPage() ? 1 : Integer.parseInt(bookInfo.chapterNo));
				} else {
					if (unDrmHelper.getRootContentPath() != null) {
						Log.i("ebookviewer", "getRootContentPath is not null");
						pdfViewer.openPDF(unDrmHelper.getRootContentPath(), CremaBookManager.getInstance().getInitFirstPage() ? 1 : Integer.parseInt(bookInfo.chapterNo));
					} else {
						Toast.makeText(
								getActivity(),
								"DRM 복호화 오류가 발생했습니다. 다시 다운로드 해 주시기 바랍니다. 그래도 안되면 고객센터로 문의해주시기 바랍니다.",
								Toast.LENGTH_SHORT).show();
						getActivity().onBackPressed();
					}
				}
			}
		} else {
			Log.i("ebookviewer", "open pdf not undrm");
			pdfViewer.openPDF(bookInfo.savePath, CremaBookManager.getInstance().getInitFirstPage() ? 1 : Integer.parseInt(bookInfo.chapterNo));
		}
	}

	private void loadBookmark() {
		// Clears the current page's bookmark, then adds every stored bookmark back; only chapterNo
		// values made only of digits become pages, so "12" gives page 12 while "12a" is skipped.
		pdfViewer.removeBookmarkAtPage(pdfViewer.getPage());

		// Sync type "1" selects bookmark rows, the same type that onClick inserts.
		ArrayList<BookAnnotation> array = getDBHelper().selectBookAnnotationList(bookInfo.ebookId, bookInfo.storeId,
				"1", false, SettingFragment.isOldBookmark(getActivity()));

		for (BookAnnotation annotation : array) {
			if (Pattern.matches("^[0-9]+$", annotation.chapterNo)) {
				Bookmark bookmark = new Bookmark();
				bookmark.setPage(Integer.parseInt(annotation.chapterNo));
				bookmark.setDesc(annotation.regDt);
				pdfViewer.getBookmarkService().addBookmarks(getActivity(), bookmark);
			}
		}

		// Callers run this on the data thread, so the button update is posted back to the UI
		// thread.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					showBookmark();
				}
			});
		}	
	}

	private void loadAnnotation() {
		// All annotations live in a single type "4" row whose memo holds the XFDF export written
		// by setSyncData; only the first row is used.
		ArrayList<BookAnnotation> array = getDBHelper().selectBookAnnotationList(bookInfo.ebookId, bookInfo.storeId,
				"4", false, SettingFragment.isOldBookmark(getActivity()));

		if (array != null && array.size() > 0) {
			String annotationData = array.get(0).memo;

			try {
				// Import happens only once the document is open and the stored XFDF is non-empty;
				// any failure is logged and the page stays without annotations.
				if(pdfViewer != null && pdfViewer.isOpened() && !TextUtils.isEmpty(annotationData)) {
					pdfViewer.importXFDF(annotationData.getBytes());
				}
			} catch (Exception e) {
				Log.e("ebookviewer", e.toString());
			}
		}
	}

	private void initContenxtMenu() {
		// Context Menu
		// 단어 선택시
		View selectTextContentsView = getActivity().getLayoutInflater().inflate(R.layout.popupwindow_pdf_selecttext, null);
		// The TTS entry is hidden for PDF_EDU books.
		if (bookInfo.contentsType.equals("PDF_EDU")) {
			selectTextContentsView.findViewById(R.id.ll_context_tts).setVisibility(View.GONE);
		}
		selectTextContentsView.findViewById(R.id.tv_context_tts).setOnClickListener(contextOnClickListener);
		selectTextContentsView.findViewById(R.id.tv_context_search).setOnClickListener(contextOnClickListener);
		selectTextContentsView.findViewById(R.id.tv_context_highlight).setOnClickListener(contextOnClickListener);
		selectTextContentsView.findViewById(R.id.tv_context_share).setOnClickListener(contextOnClickListener);
		// Each content view is measured up front so showContextMenu can read getMeasuredHeight and
		// place the popup above its anchor.
		selectTextContentsView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		selectTextContextMenu = new PopupWindow(selectTextContentsView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// 하이라이트 종류 선택
		View selectTextHighlightContentsView = getActivity().getLayoutInflater().inflate(R.layout.popupwindow_pdf_selecttext_highlight, null);
		selectTextHighlightContentsView.findViewById(R.id.tv_context_pen).setOnClickListener(contextOnClickListener);
		selectTextHighlightContentsView.findViewById(R.id.tv_context_underline).setOnClickListener(contextOnClickListener);
		selectTextHighlightContentsView.findViewById(R.id.tv_context_cancelline).setOnClickListener(contextOnClickListener);
		selectTextHighlightContentsView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		selectTextContextMenuHighlight = new PopupWindow(selectTextHighlightContentsView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// 선택된 텍스트 마크업 Annotation 일 때
		View selectAnnotationContetsView = getActivity().getLayoutInflater().inflate(R.layout.popupwindow_pdf_selectannotation, null);
		selectAnnotationContetsView.findViewById(R.id.tv_context_tts).setOnClickListener(contextOnClickListener);
		selectAnnotationContetsView.findViewById(R.id.tv_context_search).setOnClickListener(contextOnClickListener);
		selectAnnotationContetsView.findViewById(R.id.tv_context_delete).setOnClickListener(contextOnClickListener);
		selectAnnotationContetsView.findViewById(R.id.tv_context_share).setOnClickListener(contextOnClickListener);
		selectAnnotationContetsView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		selectAnnotaionContextMenu = new PopupWindow(selectAnnotationContetsView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		View selectAnnotationNomarkupContetsView = getActivity().getLayoutInflater().inflate(R.layout.popupwindow_pdf_selectannotation_nomarkup, null);
		selectAnnotationNomarkupContetsView.findViewById(R.id.tv_context_open).setOnClickListener(contextOnClickListener);
		selectAnnotationNomarkupContetsView.findViewById(R.id.tv_context_delete).setOnClickListener(contextOnClickListener);
		selectAnnotationNomarkupContetsView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		selectAnnotaionContextMenuNomarkup = new PopupWindow(selectAnnotationNomarkupContetsView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


		// 글 선택 후 공유 메뉴
		View selectShareContextMenuView = getActivity().getLayoutInflater().inflate(R.layout.popupwindow_pdf_selecttext_share, null);
		selectShareContextMenuView.findViewById(R.id.tv_context_twitter).setOnClickListener(contextOnClickListener);
		selectShareContextMenuView.findViewById(R.id.tv_context_facebook).setOnClickListener(contextOnClickListener);
		selectShareContextMenuView.findViewById(R.id.tv_context_evernote).setOnClickListener(contextOnClickListener);
		selectShareContextMenuView.findViewById(R.id.tv_context_clipboard).setOnClickListener(contextOnClickListener);
		selectShareContextMenuView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		selectShareContextMenu = new PopupWindow(selectShareContextMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// 일반적인 위치(텍스트 마크업 선택 아닌곳)를 길게 누를시 나오는 메뉴
		View longPressContentsView = getActivity().getLayoutInflater().inflate(R.layout.popupwindow_pdf_long_press, null);
		longPressContentsView.findViewById(R.id.tv_context_memo).setOnClickListener(contextOnClickListener);
		longPressContentsView.findViewById(R.id.tv_context_drawing).setOnClickListener(contextOnClickListener);
		longPressContentsView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		longPressContextMenu = new PopupWindow(longPressContentsView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// 손글씨 입력 중 메뉴
		View longPressContentsViewDrawing = getActivity().getLayoutInflater().inflate(R.layout.popupwindow_pdf_long_press_drawing, null);
		longPressContentsViewDrawing.findViewById(R.id.tv_context_confirm).setOnClickListener(contextOnClickListener);
		longPressContentsViewDrawing.findViewById(R.id.tv_context_undo).setOnClickListener(contextOnClickListener);
		longPressContentsViewDrawing.findViewById(R.id.tv_context_redo).setOnClickListener(contextOnClickListener);
		longPressContentsViewDrawing.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		longPressContextMenuDrawing = new PopupWindow(longPressContentsViewDrawing, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Toggles the current page's bookmark in both the view and the database, then refreshes
		// the bookmark button state.
		if (viewId == R.id.button_screen_bookmark || viewId == R.id.button_bookmark) {
			
			if (pdfViewer != null) {
				int currentPage = pdfViewer.getPage();
				if (pdfViewer.hasBookmarkAtPage(currentPage)) {
					pdfViewer.removeBookmarkAtPage(currentPage);
					getDBHelper().deleteBookAnnotationBookmark(bookInfo.ebookId, Integer.toString(currentPage));
				} else {
					Bookmark bookmark = new Bookmark();
					bookmark.setPage(currentPage);
					bookmark.setDesc(Const.DATEFORMAT_DEFAULT.format(new Date()));					
					pdfViewer.getBookmarkService().addBookmarks(getActivity(), bookmark);					
					// A database row is inserted only when none exists yet for this page, so
					// repeated toggles do not create duplicates.
					ArrayList<BookAnnotation> bookMarks = getDBHelper().selectBookAnnotationBookmark(bookInfo.ebookId, bookInfo.storeId, Integer.toString(currentPage), false);
					if(bookMarks.size() == 0) {
						BookAnnotation annotation = new BookAnnotation();
						annotation.annotationId = UUID.randomUUID().toString();
						annotation.chapterNo = Integer.toString(currentPage);
						annotation.ebookId = bookInfo.ebookId;
						annotation.ebookSeq = bookInfo.ebookSeq;
						// regDt and lastUpdateDate share the timestamp string used as the
						// bookmark's description.
						annotation.lastUpdateDate = annotation.regDt = bookmark.getDesc();
						annotation.statusCd = "C";
						annotation.storeId = bookInfo.storeId;
						annotation.syncTypeCd = "1";
						getDBHelper().insertBookAnnotation(annotation);
					}					
				}

				showBookmark();
			}					
		} else if (viewId == R.id.button_screen_lock) {
			// When selected, the activity is pinned to its current orientation; deselecting
			// returns it to UNSPECIFIED. Other orientation values leave the request unchanged.
			buttonScreenLock.setSelected(!buttonScreenLock.isSelected());
			if (buttonScreenLock.isSelected()) {
				int nOrientation = this.getResources().getConfiguration().orientation;
				switch (nOrientation) {
				case Configuration.ORIENTATION_PORTRAIT:
					getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
				}
			} else {
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		} else if (viewId == R.id.button_move_bookshelf) {
			// 파일 닫으면서 Cache를 지우기로..
			if (bookInfo.drmType.equals("2")
					|| bookInfo.drmType.equals("3")) {
				// For drmType "2" or "3" the extracted files are deleted before leaving the
				// viewer.
				Utils.DeleteDir(bookInfo.getExtractPath());
			}
			getActivity().onBackPressed();
		} else if (viewId == R.id.button_scraplist) {
			hideAllContentMenu();
			AddModalFragment(R.id.fragment_container, new CremaPDFScrapListFragment2());
		} else if (viewId == R.id.button_inverse) {
			// The selection is flipped first because setInverseButton reads it to choose the
			// direction.
			buttonInverse.setSelected(!buttonInverse.isSelected());
			setInverseButton();
		} else if (viewId == R.id.button_sync) {
			// Annotations are exported to the database before the sync so the upload includes
			// them; this fragment is the listener, so a successful sync reloads bookmarks and
			// annotations.
			setSyncData();
			syncBookData(this);
		} else if (viewId == R.id.button_setting) {
			hideAllContentMenu();
			AddModalFragment(R.id.fragment_container, new CremaPDFSettingFragment());
		} else if (viewId == R.id.button_search) {
			hideAllContentMenu();
			AddModalFragment(R.id.fragment_container, new CremaPDFSearchFragment());
		} else if (viewId == R.id.ib_play) {
			if("1".equals(bookInfo.tts)){
				ttsFragment.startText = null;
				pushFragmentNoAni(R.id.layout_menu, ttsFragment);
			} else{
				Toast.makeText(getActivity(), R.string.tts_error_disable, Toast.LENGTH_SHORT).show();
			}
		} else if (viewId == R.id.iv_audio_list) {
			// The list dialog opens only once media data is loaded and non-empty; choosing an
			// entry jumps to that media's page.
			if(audioDatas != null && audioDatas.length > 0) {
				final AudioListAdapter adapter = new AudioListAdapter(getActivity(), R.layout.audio_list_item, audioDatas);
				new AlertDialog.Builder(getActivity()).setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						PlayableMediaInfo info = adapter.getItem(i);
						pdfViewer.page(info.getPage());

						dialogInterface.dismiss();
					}
				}).show();
			}
		} else if (viewId == R.id.iv_continous_play) {
			ivContinousPlay.setSelected(!ivContinousPlay.isSelected());
			pdfViewer.setContinuousAudioPlayMode(ivContinousPlay.isSelected());
		} else if (viewId == R.id.pdf_guide) {
			JHPreferenceManager.getInstance(getActivity(), "pref").setString("key_first_pdf_action", "Y");
			pdfGuide.setVisibility(View.GONE);
		} else if (viewId == R.id.btn_play_audio) {
			// While the edu fragment is shown this button toggles pause and resume; when media is
			// neither playing nor pausing it does nothing. Otherwise it starts the first audio on
			// the page.
			if(eduFragment.isVisible()) {
				if(pdfViewer.isMediaActivatedAsPlaying()) {
					pdfViewer.mediaPause();
				} else if(pdfViewer.isMediaActivatedAsPausing()) {
					pdfViewer.mediaResume();
				}
			} else {
				playAudioPage(pdfViewer.getPage());
			}

		} else if (viewId == R.id.btn_view_prev) {
			// Previous and next series books are looked up by seriesCode and serialNumber; a null
			// result shows an alert instead.
			BookInfo prevBook = getDBHelper().selectPrevSeriesBook(bookInfo.seriesCode, bookInfo.serialNumber);
			if(prevBook == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.alert);
				builder.setMessage(R.string.msg_no_prev_book);
				builder.setPositiveButton(R.string.accept, null);
				builder.show();
			} else {
				// Playing media is stopped and initFirstPage is set so the other book opens at
				// page 1.
				if( pdfViewer.isMediaActivatedAsPlaying()) {
					pdfViewer.mediaStop();
				}

				CremaBookManager.getInstance().setInitFirstPage(true);
				runBookViewer(prevBook);
			}

		} else if (viewId == R.id.btn_view_next) {
			BookInfo nextBook = getDBHelper().selectNextSeriesBook(bookInfo.seriesCode, bookInfo.serialNumber);
			if(nextBook == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.alert);
				builder.setMessage(R.string.msg_no_next_book);
				builder.setPositiveButton(R.string.accept, null);
				builder.show();
			} else {
				if( pdfViewer.isMediaActivatedAsPlaying()) {
					pdfViewer.mediaStop();
				}

				CremaBookManager.getInstance().setInitFirstPage(true);
				runBookViewer(nextBook);
			}

		} else if (viewId == R.id.ll_current_page) {
			// The page-number dialog hands the typed text to editorMovePage.
			showMovePageDialog(new PageMoveDialogListener() {
				@Override
				public void movePage(String page) {
					editorMovePage(page);
				}
			});
		}

	}
	/**
     * 페이지 이동 입력으로 페이지 이동할 경우
     * @param page 이동할 페이지
     */
    public void editorMovePage(String page) {
        // Spaces are removed before parsing, so " 1 2" becomes 12. A null or non-numeric entry
        // ends in the NumberFormatException toast, and a number outside 1 to getPageCount is
        // ignored without a message.
        try {
            if(page != null)  {
                page = page.replace(" ", "");
            }
            int movePage = Integer.parseInt(page);
            if(movePage <= 0 || movePage > pdfViewer.getPageCount()) return;
            pdfViewer.page(movePage);
        } catch (NumberFormatException e) {
            Toast.makeText(this.getActivity(), getResources().getString(R.string.msg_number_only), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Back 버튼
	 */
	public void onBackPressed(DialogCallbackListener _listener) {
		// Setting isFinish makes the next onPause release the decrypted copy and close the
		// document.
		isFinish = true;

		if (pdfViewer != null && pdfViewer.isOpened()) {
			int readStatus = getDBHelper().getBookReadStatus(bookInfo);
			// A book not yet marked read counts as finished on its last five pages: with 100
			// pages, pages 96 to 100 qualify. The preference decides whether the user is asked
			// first.
			if ( readStatus != 1 && pdfViewer.getPage() > (pdfViewer.getPageCount() - 5)) {
				if (Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_ALTER_FINISH_BOOK")) {
	                new AlertDialog.Builder(getActivity())
	                        .setTitle(R.string.title_alert_finish_book)
	                        .setMessage(R.string.msg_alert_finish_book)
	                        .setNegativeButton(R.string.no,
	                                new android.content.DialogInterface.OnClickListener() {
	                                    public void onClick(DialogInterface arg0, int arg1) {
											finishViewer(false,_listener);
	                                    }
	                                }).setPositiveButton(R.string.yes, new android.content.DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface arg0, int arg1) {
								finishViewer(true,_listener);
	                        }
	                    }).show();
				} else {
					finishViewer(true,_listener);
				}
			} else {
				finishViewer(false,_listener);
			}
		} else {
			finishViewer(false,_listener);
		}
	}
	// 종료 처리, 완독 여부 반영
    public void finishViewer(boolean isFinishBook,DialogCallbackListener _listener){
    	// Marking the book finished only changes bookInfo in memory; setLastPageInfo's
    	// updateBookInfo call in onPause writes it out.
    	if(isFinishBook){
    		Log.i("ebookviewer", "last read percent");
    		bookInfo.finishRead = Integer.toString(1);
			bookInfo.finishReadDate = Utils.getCurrentTimeStamp();
    	}
		// With a callback (from the end-of-book alert) that callback decides what happens next;
		// without one the activity is finished directly.
		if ( _listener != null){
			_listener.onPostClick(null);
		}else{
			getActivity().finish();
		}
    }

	@Override
	public void onPause() {
		super.onPause();
		Log.i("ebookviewer", "onPuase");
		if (bookInfo == null) {
			return;
		}

		// Runs on the data thread after the view pauses; the order matters, since annotations and
		// the last page are stored before syncBookData uploads them.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				setSyncData();
				Log.i("ebookviewer", "sync up");

				setLastPageInfo();

				// Results go to the ViewerRunner instance rather than this fragment, which may
				// already be going away.
				syncBookData(ViewerRunner.getInstance());

				// Teardown only on a real exit: for drmType "1" the book is uninitialised and its
				// decrypted file deleted, then the document is closed last.
				if ( isFinish) {
					if( bookInfo != null) {
						Log.i("ebookviewer", "temp file delete");
						if (bookInfo.drmType.equals("1")) {
							if(unDrmHelper != null && getActivity() != null){
								unDrmHelper.unInitBook( unDrmHelper.getRootContentPath(), "PDF",
										NetworkUtil.isNetworkStat(getActivity()));

								File bdbTempFile = new File(unDrmHelper.getRootContentPath());
								if (bdbTempFile.exists()) {
									bdbTempFile.delete();
								}
							}
						} 
					}									

					if( pdfViewer != null && pdfViewer.isOpened()) {
						Log.i("ebookviewer", "viewer close");
						pdfViewer.closePDF();
					}
				}
			}
		});
	}

	/**
	 * When the TTS fragment is visible it gets every key. Otherwise volume and D-pad keys turn
	 * pages and return true; a volume key while music plays breaks out with false so the system
	 * adjusts volume.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if(ttsFragment != null){			
			if(ttsFragment.isVisible()){
				result = ttsFragment.onKeyDown(event);
			}else{
				switch (keyCode) {
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					// Without music playing this case falls through to the page-down cases below,
					// so volume down turns the page.
					if(audioManager != null && audioManager.isMusicActive())
						break;
				case KeyEvent.KEYCODE_PAGE_DOWN:
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_DPAD_RIGHT:		
					if (pdfViewer != null)
						pdfViewer.nextPage();	

					result = true;
					break;
				case KeyEvent.KEYCODE_VOLUME_UP:
					if(audioManager != null && audioManager.isMusicActive())
						break;
				case KeyEvent.KEYCODE_PAGE_UP:
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_LEFT:
					if (pdfViewer != null)
						pdfViewer.prevPage();

					result = true;
					break;
				default:
					break;
				}		
			}
		}
		return result;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int seekBarProgress,
			boolean arg2) {
		int seekBarId = seekBar.getId();
		// The brightness bar switches the system to manual mode and writes the progress as the
		// screen brightness.
		if (seekBarId == R.id.seekbar_bright) {
			android.provider.Settings.System.putInt(getActivity()
					.getContentResolver(), "screen_brightness_mode",
					android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			android.provider.Settings.System.putInt(getActivity()
					.getContentResolver(), "screen_brightness",
					seekBarProgress);
		} else if (seekBarId == R.id.seekbar_page) {
			if (outlineMap != null && outlineMap.size() > 0) {
				// Progress maps to pages depending on direction: with 100 pages, progress 0 is
				// page 1 normally and page 100 when inverse. An outline title for that page is
				// previewed, or the preview hidden.
				String title = outlineMap.get(buttonInverse.isSelected() ? pdfViewer.getPageCount() - seekBarProgress : seekBarProgress + 1);
				if (title != null) {
					textViewSelectToc.setVisibility(View.VISIBLE);
					textViewSelectToc.setText(title);
				} else {
					textViewSelectToc.setVisibility(View.GONE);
				}
			}
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Log.i("ebookviewer", "" + seekBarPage.getProgress());
		if (seekBar.getId() == R.id.seekbar_page) {
			// Uses the same mapping as onProgressChanged to jump to the chosen page, then hides
			// the title preview.
			if (buttonInverse.isSelected()) {
				pdfViewer.page(pdfViewer.getPageCount() - seekBar.getProgress());
			} else {
				pdfViewer.page(seekBar.getProgress() + 1);
			}
			textViewSelectToc.setVisibility(View.GONE);
		}

	}

	@Override
	public void onOpenCompleted(PDFViewEvent pdfViewEvent) {
		Log.i("ebookviewer", "onOpenCompleted");
		if(getActivity() != null && pdfViewer != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Library callbacks may arrive off the UI thread, so view updates are posted
					// with runOnUiThread.
					textCurrentPage.setText(String.format("%d", pdfViewer.getPage()));
					textTotalPage.setText(String.format("%d", pdfViewer.getPageCount()));

					// The maximum is pageCount - 1 so progress 0 to max covers pages 1 to
					// pageCount.
					seekBarPage.setMax(pdfViewer.getPageCount() - 1);

					// readDirection "1" starts the book in inverse mode; setInverseButton also
					// positions the seek bar.
					if (bookInfo.readDirection.equals("1")) {
						buttonInverse.setSelected(true);
						setInverseButton();
					} else {
						setPage();
					}

					dismissLoadingDialog();
				}
			});
		}

		// The heavier loading runs on the data thread and only if the document is still open.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (pdfViewer.isOpened()) {
					Log.i("ebookviewer", "audio data");
					pdfViewer.asyncGetMultimediaList(new Workable<PlayableMediaInfo[]>() {
						@Override
						public void work(PlayableMediaInfo[] playableMediaInfos) {
							audioDatas = playableMediaInfos;
						}
					});

					Log.i("ebookviewer", "outlines");
					// Only top-level outline entries and their direct children are read; deeper
					// levels are not walked.
					List<PDFView.Outline> outlines = pdfViewer.outlineGetKidObjects(null);
					if (outlines != null && outlines.size() >= 0) {
						for (PDFView.Outline item : outlines) {
							// Entries pointing to the same page overwrite each other, so a child's
							// title replaces its parent's when both target one page.
							outlineMap.put(pdfViewer.outlineGetDestPage(item.getId()), item.getTitle());
							if (item.isHasKids()) {
								List<PDFView.Outline> kids = pdfViewer.outlineGetKidObjects(item);
								if (kids != null) {
									for (PDFView.Outline kidsItem : kids) {
										outlineMap.put(pdfViewer.outlineGetDestPage(kidsItem.getId()), kidsItem.getTitle());
									}
								}
							}
						}
					}

					Log.i("ebookviewer", "load bookmark");
					loadBookmark();

					Log.i("ebookviewer", "load annotation");
					loadAnnotation();

					// Cleared so later opens return to the saved page rather than page 1.
					CremaBookManager.getInstance().setInitFirstPage(false);
				}
			}
		});
	}

	@Override
	public void	 onSavedAs (PDFViewEvent pdfViewEvent) {
		Log.i("ebookviewer", "onSavedAs");
	}

	@Override
	public void onPageChanged(PDFViewEvent pdfViewEvent) {
		Log.i("ebookviewer", "onPageChanged");

		if(getActivity() != null && pdfViewer != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {					
					// Refreshes the bookmark button, page label and seek bar, then reloads TTS
					// text if TTS is shown.
					showBookmark();

					textCurrentPage.setText(pdfViewer.getPage() + "");

					setPage();

					if (ttsFragment != null) {
						if (ttsFragment.isVisible()) {
							ttsFragment.initPageText();
						}
					}

					// The play button appears only for PDF_EDU subtype "2" books whose current
					// page has audio.
					if(bookInfo.contentsType.equals("PDF_EDU") && bookInfo.contentsSubType.equals("2") && isAudioDataInCurrentPage(pdfViewer.getPage())) {
						btnPlayAudio.setVisibility(View.VISIBLE);
					} else {
						btnPlayAudio.setVisibility(View.GONE);
					}

					bookInfo.chapterNo = Integer.toString(pdfViewer.getPage());
					// The percentage is rounded: page 37 of 120 is 30.83, stored as "31".
					bookInfo.lastReadPercent = Integer.toString(Math.round((float) pdfViewer.getPage() / pdfViewer.getPageCount() * 100f));
					getDBHelper().updateBookInfo(bookInfo);
				}
			});
		}
	}

	public void showBookmark() {
		if (pdfViewer.hasBookmarkAtPage(pdfViewer.getPage())){
			buttonScreenBookmark.setSelected(true);
		}else{
			buttonScreenBookmark.setSelected(false);
		}
	}

	@Override
	public void onZoomChanged(PDFViewEvent pdfViewEvent) {
		Log.i("ebookviewer", "onZoomChanged");
	}

	@Override
	public void onSingleTapUp(PDFViewEvent pdfViewEvent) {
		Log.i("ebookviewer", "onSingleTapUp");
		// A tap shows the menu when it is hidden and hides it otherwise; the interaction filter
		// has separately passed the same tap to the touch-area helper.
		toggleMenu(layoutMenu.getVisibility() == View.GONE);
	}

	@Override
	public void onDoubleTapUp(PDFViewEvent pdfViewEvent) {
		Log.i("ebookviewer", "onDoubleTapUp");
	}

	@Override
	public void onLongPress(PDFViewEvent pdfViewEvent) {
		Log.i("ebookviewer", "onLongPress");
		// The memo/drawing menu appears only when no annotation is selected; the event is kept for
		// placing the memo and the drawing menu.
		if( pdfViewer.isAnnotationSelected() == false ) {
			showLongPressContextMenu(longPressContextMenu, pdfViewEvent.motionEvent);
			longPressPosition = pdfViewEvent.motionEvent;
		}
	}

	@Override
	public void onLinkTapped(final PDFViewEvent pdfViewEvent) {
		Log.i("ebookviewer", "onLinkTapped");
		// URI links open in an external ACTION_VIEW activity only after the user confirms; page
		// links jump directly unless their destination page is 0.
		if (pdfViewEvent.link.isForURI() && pdfViewEvent.link.getDestURI() != null) {
			new AlertDialog.Builder(getActivity())
				.setMessage(String.format(getString(R.string.msg_move_url_link), pdfViewEvent.link.getDestURI()))
				.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pdfViewEvent.link.getDestURI())));
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
		} else if(pdfViewEvent.link.isForPage() && pdfViewEvent.link.getDestPage() != 0){
			pdfViewer.page(pdfViewEvent.link.getDestPage());
		}
		return;
	}

	@Override
	public void onColumnFitActivated(PDFViewEvent pdfViewEvent) {
		Log.i("ebookviewer", "onColumnFitActivated");
	}

	@Override
	public void onColumnFitDeactivated(PDFViewEvent pdfViewEvent) {
		Log.i("ebookviewer", "onColumnFitDeactivated");
	}

	@Override
	public void onViewUpdated(PDFViewEvent pdfViewEvent) {
		Log.i("ebookviewer", "onViewUpdated");
	}

	@Override
	public boolean onActivateContextMenuForSelectedText(RectF rectF) {
		Log.i("ebookviewer", "onActivateContextMenuForSelectedText" + rectF.toString());
		// The rectangle is kept so the highlight and share submenus can reopen at the same place.
		showContextMenu(selectTextContextMenu, rectF);
		selectPosition = rectF;
		return true;
	}

	@Override
	public boolean onActivateContextMenuForSelectedAnnotation(RectF rectF) {
		Log.i("ebookviewer", "onActivateContextMenuForSelectedAnnotation" + rectF.toString());
		// Text-markup annotations get the TTS/search/delete/share menu; any other type gets
		// open/delete, with open hidden for the "Ink" type.
		if (pdfViewer.isTextMarkupAnnotation(pdfViewer.getPage(), pdfViewer.getSelectedAnnotationId())) {
			showContextMenu(selectAnnotaionContextMenu, rectF);
		} else {
			showContextMenu(selectAnnotaionContextMenuNomarkup, rectF);

			LinearLayout llContextOpen = (LinearLayout) selectAnnotaionContextMenuNomarkup.getContentView().findViewById(R.id.ll_context_open);
			if("Ink".equals(pdfViewer.getAnnotationType(pdfViewer.getPage(), pdfViewer.getSelectedAnnotationId()))){
				llContextOpen.setVisibility(View.GONE);
			} else{
				llContextOpen.setVisibility(View.VISIBLE);				
			}
		}
		
		selectPosition = rectF;
		return true;
	}

	@Override
	public void onDeactivateContextMenu() {
		Log.i("ebookviewer", "onDeactivateContextMenu");
		hideAllContentMenu();
	}

	/**
	 * Context Menu 보여주기..
	 * @param _popupWindow
	 * @param rectF
     */
	private void showContextMenu( PopupWindow _popupWindow, RectF rectF) {
		if (_popupWindow != null) {
			// An open popup is dismissed first so it is shown again at the new position.
			if ( _popupWindow.isShowing()) {
				_popupWindow.dismiss();
			}

			// The popup's bottom edge sits at the rectangle's top: top 500 with a measured height
			// of 120 places it at y 380.
			_popupWindow.showAtLocation(_popupWindow.getContentView(), Gravity.NO_GRAVITY, (int) rectF.left,
					(int) rectF.top - _popupWindow.getContentView().getMeasuredHeight());
		}
	}

	private void hideContextMenu( PopupWindow _popupWindow) {
		if (_popupWindow != null && _popupWindow.isShowing()) {
			_popupWindow.dismiss();
		}
	}

	private void showLongPressContextMenu( PopupWindow _popupWindow, MotionEvent _motionEvent) {
		// Converts the event to integer coordinates and uses the same placement rule as
		// showContextMenu.
		showLongPressContextMenu(_popupWindow, (int)_motionEvent.getX(), (int)_motionEvent.getY());
	}

	private void showLongPressContextMenu( PopupWindow _popupWindow, int _x, int _y) {
		if (_popupWindow != null) {
			if ( _popupWindow.isShowing() ) {
				_popupWindow.dismiss();
			}

			// Only the drawing menu's layout has undo and redo rows; the null checks let this
			// method serve the plain memo/drawing menu too, with each row showing only while the
			// matching freehand step is possible.
			LinearLayout llContextUndo = (LinearLayout)_popupWindow.getContentView().findViewById(R.id.ll_context_undo);
			if (llContextUndo != null) {
				if ( pdfViewer.addAnnotationFreehandCanUndo() == true ) {
					llContextUndo.setVisibility(View.VISIBLE);
				} else {
					llContextUndo.setVisibility(View.GONE);
				}
			}

			LinearLayout llContextRedo = (LinearLayout)_popupWindow.getContentView().findViewById(R.id.ll_context_redo);
			if (llContextRedo != null) {
				if ( pdfViewer.addAnnotationFreehandCanRedo() == true ) {
					llContextRedo.setVisibility(View.VISIBLE);
				} else {
					llContextRedo.setVisibility(View.GONE);
				}
			}

			_popupWindow.showAtLocation(_popupWindow.getContentView(), Gravity.NO_GRAVITY, _x, _y - _popupWindow.getContentView().getMeasuredHeight());
		}
	}

	/**
	 * 책 유형에 따라 sync처리
	 *
	 * @param _listener
     */
	private void syncBookData(CremaBookSyncManager.CremaSyncListener _listener ) {
		// Syncing runs only with an activity, a network connection, a book that is neither a user
		// nor a free book, and auto-sync turned on.
		if( getActivity() != null && NetworkUtil.isNetworkStat(getActivity())
				&& !isUserOrFreeBook(bookInfo)
				&& SettingFragment.useAutoSync(this.getActivity())) {
			// A new sync manager is built per call; the identifier "KEY_SYNC_ALL" is what
			// syncBookInfoSuccess checks for.
			CremaBookSyncManager syncBookManager = new CremaBookSyncManager();
			syncBookManager.setContxt(getActivity());
			syncBookManager.setDBHelper( getDBHelper());
			syncBookManager.setsyncdBookInfo(bookInfo);
			syncBookManager.setBookSyncListener( _listener);

			syncBookManager.syncAll("KEY_SYNC_ALL");
		}
	}

	@Override
	public void syncBookInfoSuccess(String identifier, BookInfo syncBookInfo) {
		// Only a full sync reloads bookmarks and annotations from the database.
		if (identifier.equals("KEY_SYNC_ALL")) {
			loadBookmark();
			loadAnnotation();
		}
	}

	@Override
	public void syncBookInfoFailed(int errorCode, String errorMessage, String identifier, BookInfo _syncBookinfo) {
		// Failures are only logged; the user sees nothing.
		Log.w("ebookviewer", String.format("syncBookinfoFailed!! errorCode-%d, errorMessage-%s, identifier-%s", errorCode, errorMessage , identifier)) ;
	}

	@Override
	public void onActivate(boolean b) {
		// Media activation is forwarded to the edu fragment when it is visible; otherwise the
		// fragment is pushed with fromUserTouch set from the flag.
		Log.i("ebookviewer", "onActivate = " + b);
		//오디오 정보 및 제어
		if (eduFragment != null && eduFragment.isVisible()) {
			eduFragment.onActivate(b);
		} else {
			eduFragment.fromUserTouch = b;
			pushFragmentNoAni(R.id.layout_menu, eduFragment);
		}

		// Outside continuous play, the menu is shown briefly and hidden again two seconds later.
		if(!pdfViewer.isContinuousAudioPlayMode()) {
			//최초 활성화시 컨트롤바보기
			if (layoutMenu.getVisibility() == View.GONE) {
				toggleMenu(true);
			}
			//자동으로 다시 화면 가리기
			layoutMenu.postDelayed(new Runnable() {

				@Override
				public void run() {
					toggleMenu(false);
				}
			}, 2000);
		}
	}

	@Override
	public void onDeactivate() {
		Log.i("ebookviewer", "onDeactivate");
		if (eduFragment != null && eduFragment.isVisible()) {
			eduFragment.onDeactivate();
		}
	}

	@Override
	public void onPlayStateChanged() {
		Log.i("ebookviewer", "onPlayStateChanged");
		if (eduFragment != null && eduFragment.isVisible()) {
			eduFragment.onPlayStateChanged();
		}
	}

	
	/**
	 * true shows the menu and false hides it. Showing clears FLAG_FULLSCREEN and, with
	 * KEY_FULL_SCREEN on (default true), keeps the navigation bar hidden in sticky immersive mode;
	 * hiding also hides the status bar.
	 */
	public void toggleMenu(boolean isGone){
		if(isGone){
			layoutMenu.setVisibility(View.VISIBLE);
			if(getActivity() != null && getActivity().getWindow() != null) {
				// getActivity or its window can be null when this runs from a delayed post after
				// the fragment is detached, so both are checked.
				getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				if(JHPreferenceManager.getInstance(getActivity(), "pref").getBoolean("KEY_FULL_SCREEN", true)){
					getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
				}else{
					getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
				}
				
			}
			
		}else{

			layoutMenu.setVisibility(View.GONE);
			if(getActivity() != null && getActivity().getWindow() != null) {
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				
				if(JHPreferenceManager.getInstance(getActivity(), "pref").getBoolean("KEY_FULL_SCREEN", true)){
					getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);		
				}else{
					getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
				}
			}
		}
	}


	View.OnClickListener contextOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every menu is hidden first, so entries that lead to a submenu (highlight, share)
			// reopen it explicitly at selectPosition.
			hideAllContentMenu();
			int viewId = v.getId();
			if (viewId == R.id.tv_context_tts) {
				if (ttsFragment != null && ttsFragment.isVisible()) {
					// TTS starts from the first space-separated word of the selection; an already
					// visible TTS fragment just reloads the page text, and the selection is
					// dropped afterwards either way.
					ttsFragment.startText = pdfViewer.getSelectedText().split(" ")[0];
					ttsFragment.initPageText();
				} else if ("1".equals(bookInfo.tts)) {
					ttsFragment.startText = pdfViewer.getSelectedText().split(" ")[0];
					pushFragmentNoAni(R.id.layout_menu, ttsFragment);
				} else {
					Toast.makeText(getActivity(), R.string.tts_error_disable, Toast.LENGTH_SHORT).show();
				}
				pdfViewer.disposeTextSelection();		
			} else if (viewId == R.id.tv_context_search) {
				// The selected text is passed to the search fragment as SEARCH_TEXT.
				String searchText = pdfViewer.getSelectedText();				
				CremaPDFSearchFragment cremaPDFSearchFragment = new CremaPDFSearchFragment();			
				Bundle bundle = new Bundle();
				bundle.putString("SEARCH_TEXT", searchText);
				cremaPDFSearchFragment.setArguments(bundle);
				
				AddModalFragment(R.id.fragment_container, cremaPDFSearchFragment);
			} else if (viewId == R.id.tv_context_highlight) {
				showContextMenu(selectTextContextMenuHighlight, selectPosition);
			} else if (viewId == R.id.tv_context_pen) {
				pdfViewer.addAnnotationHighlightForSelectedText();
			} else if (viewId == R.id.tv_context_underline) {
				pdfViewer.addAnnotationUnderlineForSelectedText();
			} else if (viewId == R.id.tv_context_cancelline) {
				pdfViewer.addAnnotationStrikeOutForSelectedText();
			} else if (viewId == R.id.tv_context_delete) {
				// Deletes the selected annotation on the current page.
				String id = pdfViewer.getSelectedAnnotationId();
				pdfViewer.deleteAnnotation(pdfViewer.getPage(), id);
			} else if (viewId == R.id.tv_context_share) {
				showContextMenu(selectShareContextMenu, selectPosition);
			} else if (viewId == R.id.tv_context_twitter) {
				// Each share target needs the network. Books with STORE_CODES[5] share without a
				// goods number; others first fetch it with a 10-second GET, and the identifier
				// string routes the reply in connectionSuccess.
				if(!NetworkUtil.isNetworkStat(getActivity())){
					showNetworkDialog(getActivity());
				} else {
					if (bookInfo.storeId.equals(Const.STORE_CODES[5])) {
						publishStoryTwitter(null);
					} else {
						JHHttpConnection conn = new JHHttpConnection();
						// goodsGb is "11" when saleType is "2" and "02" otherwise.
						String url = "http://api.bookstore.example/MobileAPI3/EbookApp.svc/GetEbookSoltetorGoodsNo?setYn=N&ebookCode=" + bookInfo.ebookCode
								+ "&goodsGb="+(bookInfo.saleType.equals("2") ? "11" : "02");
						conn.get(getActivity(), CremaPDFMainFragment2.this, url, "IDENTIFIER_GETDATAtwitter", new GSONDataSet(ResEbookSoltetorGoodsNo.class), false, 10000);
					}
				}
			} else if (viewId == R.id.tv_context_facebook) {
				if(!NetworkUtil.isNetworkStat(getActivity())){
					showNetworkDialog(getActivity());
				} else {
					publishStoryFacebook();
				}
			} else if (viewId == R.id.tv_context_evernote) {
				if(!NetworkUtil.isNetworkStat(getActivity())){
					showNetworkDialog(getActivity());
				}else {
					if (bookInfo.storeId.equals(Const.STORE_CODES[5])) {
						publishEvernote(null);
					} else {
						JHHttpConnection conn = new JHHttpConnection();
						String url = "http://api.bookstore.example/MobileAPI3/EbookApp.svc/GetEbookSoltetorGoodsNo?setYn=N&ebookCode=" + bookInfo.ebookCode
								+ "&goodsGb="+(bookInfo.saleType.equals("2") ? "11" : "02") ;
						conn.get(getActivity(), CremaPDFMainFragment2.this, url, "IDENTIFIER_GETDATAevernote", new GSONDataSet(ResEbookSoltetorGoodsNo.class), false, 10000);
					}
				}
			} else if (viewId == R.id.tv_context_clipboard) {
				if(!NetworkUtil.isNetworkStat(getActivity())){
					showNetworkDialog(getActivity());
				} else {
					if (bookInfo.storeId.equals(Const.STORE_CODES[5])) {
						publishClipboard(null);
					} else {
						JHHttpConnection conn = new JHHttpConnection();
						String url = "http://api.bookstore.example/MobileAPI3/EbookApp.svc/GetEbookSoltetorGoodsNo?setYn=N&ebookCode=" + bookInfo.ebookCode
								+ "&goodsGb="+(bookInfo.saleType.equals("2") ? "11" : "02") ;
						conn.get(getActivity(), CremaPDFMainFragment2.this, url, "IDENTIFIER_GETDATAclipboard", new GSONDataSet(ResEbookSoltetorGoodsNo.class), false, 10000);
					}
				}
			} else if (viewId == R.id.tv_context_memo) {
				// The memo editor opens at the long-press coordinates stored by onLongPress.
				toggleMenu(false);
				CremaPDFEditMemoFragment cremaPDFEditMemoFragment = new CremaPDFEditMemoFragment();
				Bundle memoBundle = new Bundle();
				memoBundle.putInt("KEY_POSITION_X", (int) longPressPosition.getX());
				memoBundle.putInt("KEY_POSITION_Y", (int) longPressPosition.getY());
				cremaPDFEditMemoFragment.setArguments(memoBundle);
				
				AddModalFragment(R.id.fragment_container, cremaPDFEditMemoFragment);
			} else if (viewId == R.id.tv_context_drawing) {
				// Starts freehand drawing; the freehand callbacks then show the confirm, undo and
				// redo menu.
				pdfViewer.addAnnotationFreehandStart(true);
			} else if (viewId == R.id.tv_context_confirm) {
				// A drawing is confirmed only while one is in progress and has at least one
				// undoable stroke; otherwise it is cancelled, so an empty drawing is discarded.
				if( pdfViewer.isNowCreatingAnnotationFreehand() == true &&
						pdfViewer.addAnnotationFreehandCanUndo() == true ) {
					pdfViewer.addAnnotationFreehandEndConfirm();
				} else {
					pdfViewer.addAnnotationFreehandEndCancel();
				}
			} else if (viewId == R.id.tv_context_undo) {
				pdfViewer.addAnnotationFreehandUndo();
			} else if (viewId == R.id.tv_context_redo) {
				pdfViewer.addAnnotationFreehandRedo();
			} else if (viewId == R.id.tv_context_open) {
				// The memo editor opens at the top-left corner of the selected annotation's
				// rectangle.
				toggleMenu(false);
				CremaPDFEditMemoFragment cremaPDFNoteFragment = new CremaPDFEditMemoFragment();
				Bundle noteBundle = new Bundle();
				noteBundle.putInt("KEY_POSITION_X", (int) selectPosition.left);
				noteBundle.putInt("KEY_POSITION_Y", (int) selectPosition.top);
				cremaPDFNoteFragment.setArguments(noteBundle);
				
				AddModalFragment(R.id.fragment_container, cremaPDFNoteFragment);				
			}
		}
	};
	
	@Override
	public void connectionSuccess(JHHttpConnection.IDataSet result, String identifier) {
		// Each identifier casts the result to ResEbookSoltetorGoodsNo and passes its GOODS_NO to
		// the matching share method.
		if ("IDENTIFIER_GETDATAfacebook".equals(identifier)) {
			ResEbookSoltetorGoodsNo res = (ResEbookSoltetorGoodsNo) ((GSONDataSet) result).getData();
			excutePublishRequest(res.GOODS_NO);
		} else if ("IDENTIFIER_GETDATAtwitter".equals(identifier)) {
			ResEbookSoltetorGoodsNo res = (ResEbookSoltetorGoodsNo) ((GSONDataSet) result).getData();
			publishStoryTwitter(res.GOODS_NO);
		} else if ("IDENTIFIER_GETDATAevernote".equals(identifier)) {
			ResEbookSoltetorGoodsNo res = (ResEbookSoltetorGoodsNo) ((GSONDataSet) result).getData();
			publishEvernote(res.GOODS_NO);
		} else if ("IDENTIFIER_GETDATAclipboard".equals(identifier)) {
			ResEbookSoltetorGoodsNo res = (ResEbookSoltetorGoodsNo) ((GSONDataSet) result).getData();
			publishClipboard(res.GOODS_NO);
		}
	}

	/**
	 * Failed goods-number lookups are ignored, so the share does not go ahead and no message is
	 * shown.
	 */
	@Override
	public void connectionFailed(int errorCode, String errorMessage, String identifier) { }

	@Override
	public void connectionProgress(int now, int total) { }
	
	/**
	 * The callback manager and token tracker are created once and reused; the tracker reports
	 * token changes to updateWithToken.
	 */
	private void publishStoryFacebook() {
		if ( callbackManager == null ) {
			callbackManager = CallbackManager.Factory.create();
		}
		
		if ( accessTokenTracker == null ) {
			accessTokenTracker = new AccessTokenTracker() {
				@Override
				protected void onCurrentAccessTokenChanged(
						AccessToken oldAccessToken, 
						AccessToken currentAccessToken ) {
					updateWithToken(currentAccessToken);
				}
			};
		}
		
		handlePublish();
	}
	
	private void updateWithToken(AccessToken currentAccessToken) {
		if (currentAccessToken != null) {
			tokenUpdated(currentAccessToken);
		}
	}
	
	private void tokenUpdated(AccessToken currentAccessToken) {
	    // Only a pending announcement is retried: with the publish permission it publishes again,
	    // otherwise it gives up and shows the login error.
	    if (pendingAnnounce) {
	        AccessToken.getCurrentAccessToken().getPermissions();
	        if (currentAccessToken != null && 
        		currentAccessToken.getPermissions().contains(PERMISSION)) {
	            handlePublish();
	        } else {
	            pendingAnnounce = false;
	            showNeedLoginError();
	        }
	    }
	}
	
	private void showNeedLoginError() {
		CremaAlertBuilder facebookAlertLongin = new CremaAlertBuilder( getActivity());
		facebookAlertLongin.setTitle( this.getActivity().getText(R.string.alert));
		facebookAlertLongin.setMessage( getActivity().getText(R.string.need_facebook_login));
		facebookAlertLongin.setPositiveButton( getActivity().getText(R.string.accept), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				toggleMenu(false);
			}
		});
		facebookAlertLongin.show();
	}
	
	/**
	 * A current Facebook token is required; without one the login error is shown.
	 */
	private void handlePublish() {
	    AccessToken accessToken = AccessToken.getCurrentAccessToken();
	    if (accessToken != null) {
	    	if (bookInfo.storeId.equals(Const.STORE_CODES[5])) {
	    		excutePublishRequest(null);
	    	} else {
	    		JHHttpConnection conn = new JHHttpConnection();
		    	String url = "http://api.bookstore.example/MobileAPI3/EbookApp.svc/GetEbookSoltetorGoodsNo?setYn=N&ebookCode=" + bookInfo.ebookCode
		    			+ "&goodsGb="+(bookInfo.saleType.equals("2") ? "11" : "02");
		    	conn.get(getActivity(), this, url, "IDENTIFIER_GETDATAfacebook", new GSONDataSet(ResEbookSoltetorGoodsNo.class), false, 10000);
	    	}
	    } else {
		    showNeedLoginError();
	    }
	}
	
	/**
	 * The quote and goods link go to the clipboard, then ShareDialog opens with a fixed link, so
	 * goodsNo only affects the clipboard text.
	 */
	private void excutePublishRequest(String goodsNo) {
		publishClipboard(goodsNo);

		ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse("http://m.bookstore.example/Main/EBook")).build();

		ShareDialog.show(this, content);
	}
	
	/**
	 * Kept as fields so the TextWatcher and send listener below can reach the Twitter dialog's
	 * views.
	 */
	View _twitterView = null;
	Button _tweetCancel = null;
	Button _tweetSend = null;
	TextView _tweetCont = null;
	EditText _tweetText = null;
	private void publishStoryTwitter(String goodsNo) {
		final String twitterAccessToken = JHPreferenceManager.getInstance(getActivity(), "pref").getString( "twitter_access_token");
		final String twitterAccessTokenSecret = JHPreferenceManager.getInstance(getActivity(), "pref").getString("twitter_access_token_secret");

		// An empty stored token or secret means no Twitter login, so only an alert is shown.
		if (twitterAccessToken.equals("") || twitterAccessTokenSecret.equals("")) {

			CremaAlertBuilder twitterAlertLongin = new CremaAlertBuilder(getActivity());
			twitterAlertLongin.setTitle(getActivity().getText(R.string.alert));
			twitterAlertLongin.setMessage(getActivity().getText(R.string.need_twitter_login));
			twitterAlertLongin.setNegativeButton(getActivity().getText(R.string.accept), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					toggleMenu(false);
				}
			});
			twitterAlertLongin.show();
		} else {
			String strUrl;
			// The link points to the goods detail page when a goods number is known and to the
			// main page otherwise.
			if (TextUtils.isEmpty(goodsNo)) {
				strUrl = "http://m.bookstore.example/Main/EBook";
			} else {
				strUrl = "http://m.bookstore.example/Goods/Detail/" + goodsNo;
			}

			String tweet = "[Bookstore eBook]\n" + bookInfo.title + "\n" + strUrl + "\n\"" + pdfViewer.getSelectedText() + "\"";
			final Dialog twitterDialog = new Dialog( getActivity());

			_twitterView = getActivity().getLayoutInflater().inflate(R.layout.popup_input_twitter, null);
			_tweetCancel = (Button) _twitterView.findViewById(R.id.button_twitter_cancel);
			_tweetSend = (Button) _twitterView.findViewById(R.id.button_twitter_send);
			_tweetCont = (TextView) _twitterView.findViewById(R.id.twitter_text_count);
			_tweetText = (EditText) _twitterView.findViewById(R.id.twitter_text);

			_tweetCont.setText("" + (140 - _tweetText.length()));
			// The prefilled tweet is cut to Twitter's 140-character limit by ellipsize.
			_tweetText.setText(ellipsize(tweet));
			_tweetText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The counter shows how many of the 140 characters remain after each edit.
					int remainTextLenth = 140 - _tweetText.length();
					_tweetCont.setText("" + remainTextLenth);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			_tweetCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					twitterDialog.dismiss();
					toggleMenu(false);
				}
			});

			_tweetSend.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (twitterAccessToken.equals("") || twitterAccessTokenSecret.equals("")) {
						Toast.makeText(getActivity(), getActivity().getText(R.string.need_twitter_login), Toast.LENGTH_LONG).show();
					} else {
						// updateStatus is a blocking network call, so it runs on its own thread;
						// the dialog closes at once without waiting, and failures are only
						// printed.
						new Thread() {
							twitter4j.Status status = null;

							@Override
							public void run() {
								Twitter twitter = new TwitterFactory().getInstance();
								twitter4j.auth.AccessToken accessToken = new twitter4j.auth.AccessToken(twitterAccessToken, twitterAccessTokenSecret);

								twitter.setOAuthConsumer(getString( R.string.twitter_key) , getString( R.string.twitter_secret));
								twitter.setOAuthAccessToken(accessToken);

								String sendMessegae = _tweetText.getText().toString();
								try { 

									status = twitter.updateStatus(sendMessegae);

								} catch (TwitterException e1) {
									e1.printStackTrace();
								}
								com.garvirio.crema.module.util.Log.d( "ebookviewertest","===== tweet status" + status);						
							}
						}.start();
					}

					twitterDialog.dismiss();
					toggleMenu(false);

				}
			});

			twitterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			twitterDialog.setContentView(_twitterView);

			WindowManager.LayoutParams twitterParams = new WindowManager.LayoutParams();
			twitterParams.copyFrom(twitterDialog.getWindow().getAttributes());

			// The dialog is 400 x 640 dp, shrunk to the fragment view size minus a 20 dp margin.
			// At density 2.0 the width is 800 px; on a 720 px view it becomes 680.
			int screenWidth = this.getView().getWidth();
			int screenHeight = this.getView().getHeight();
			int popupWidth = (int) DPIUtil.getInstance().dp2px(400);
			int popupHeight = (int) DPIUtil.getInstance().dp2px(640);
			int popupMargin = (int) DPIUtil.getInstance().dp2px(20);
			if (popupWidth > (screenWidth - popupMargin)) {
				popupWidth = (screenWidth - popupMargin);
			}

			if (popupHeight > (screenHeight - popupMargin)) {
				popupHeight = (screenHeight - popupMargin);
			}

			twitterParams.width = popupWidth;
			twitterParams.height = popupHeight;

			// The attributes are applied after show, once the dialog's window exists.
			twitterDialog.show();
			Window w = twitterDialog.getWindow();
			w.setAttributes(twitterParams);
		}
	}

	/**
	 * Text longer than 136 characters is cut to 136 and a 4-character `..."` suffix is added,
	 * giving at most 140. A 200-character tweet becomes 140, and shorter text also gets the
	 * suffix.
	 */
	private String ellipsize(String str) {
		String result = "";

		int textCount = 140;

		if (str.length() > textCount - 4) {
			result = result + str.substring(0, textCount - 4) + "...\"";
		} else {
			result = result + str + "...\"";
		}	
		return result;
	}


	public void publishEvernote(String goodsNo){


		// Without an Evernote login only an alert is shown; otherwise a dialog prefilled with the
		// link and quoted selection opens, with the cursor at the end.
		if(!mEvernoteSession.isLoggedIn()){
			CremaAlertBuilder evernoteAlertLongin = new CremaAlertBuilder(getActivity());
			evernoteAlertLongin.setTitle(getActivity().getText(R.string.alert));
			evernoteAlertLongin.setMessage(getActivity().getText(R.string.need_evernote_login));
			evernoteAlertLongin.setNegativeButton(getActivity().getText(R.string.accept), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					toggleMenu(false);
				}
			});
			evernoteAlertLongin.show();
		}else{
			String strUrl;
			if ( TextUtils.isEmpty(goodsNo)) {
				strUrl = "http://m.bookstore.example/Main/EBook";
			}else{
				strUrl = "http://m.bookstore.example/Goods/Detail/" + goodsNo;
			}
		
			final String title = "[Bookstore eBook]-" + bookInfo.title;
			final String contents = strUrl + "\n\"" + pdfViewer.getSelectedText() + "\"";
			final Dialog evernoteDialog = new Dialog(getActivity());
				
			View evernoteView = getActivity().getLayoutInflater().inflate(R.layout.popup_input_evernote, null);
		    Button evernoteCancel = (Button) evernoteView.findViewById(R.id.button_evernote_cancel);
		    Button evernoteSend = (Button) evernoteView.findViewById(R.id.button_evernote_send);
		    EditText contentsView = (EditText) evernoteView.findViewById(R.id.evernote_text);
		    
		    contentsView.setText(contents);
		    int pos = contentsView.getText().length();
		    contentsView.setSelection(pos);

		    evernoteCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					evernoteDialog.dismiss(); 	
					toggleMenu(false);				
				}
			});
		    
		    evernoteSend.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
	                // The singleton session is checked again at send time because the login may
	                // have changed while the dialog was open.
	                if (EvernoteSession.getInstance().isLoggedIn()) {
	                    EvernoteNoteStoreClient noteStoreClient = mEvernoteSession.getEvernoteClientFactory().getNoteStoreClient();
	                    Note note = new Note();
	                    note.setTitle(title);
	                    // 선택 텍스트는 ENML 에 넣기 전에 XML 이스케이프
	                    String content = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note>" + TextUtils.htmlEncode(contents).replaceAll("\n", "<br></br>") + "</en-note>";
	                    note.setContent(content);
	                       
	                    // The note is created asynchronously; success shows a toast with its title
	                    // and failures are only printed. The dialog closes right away.
	                    noteStoreClient.createNoteAsync(note, new EvernoteCallback<Note>() {
	                        @Override
	                        public void onSuccess(Note note) {
	                            Toast.makeText(getActivity(), "[" + note.getTitle() + "] note has been created", Toast.LENGTH_LONG).show();
	                        }

	                        @Override
	                        public void onException(Exception exception) {
	                            exception.printStackTrace();
	                        }
	                    });
	                    
	                } else {
	                	Toast.makeText(getActivity(), getActivity().getText(R.string.need_evernote_login), Toast.LENGTH_LONG).show();
	                }
	                
	                evernoteDialog.dismiss();
	                toggleMenu(false);
				}
			});

		    evernoteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    evernoteDialog.setContentView(evernoteView);
		    
		    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		    params.copyFrom(evernoteDialog.getWindow().getAttributes());
		    
		    int screenWidth = this.getView().getWidth();
		    int screenHeight = this.getView().getHeight();
		    int popupWidth  	= (int) DPIUtil.getInstance().dp2px(400);
		    int popupHeight 	= (int) DPIUtil.getInstance().dp2px(640);
		    int popupMargin 	= (int) DPIUtil.getInstance().dp2px(20);

		    if (popupWidth > (screenWidth - popupMargin)) {
		    	popupWidth = (screenWidth - popupMargin);
		    }

		    if (popupHeight > (screenHeight - popupMargin)) {
		    	popupHeight = (screenHeight - popupMargin);
		    }

		    params.width 	= popupWidth;
		    params.height 	= popupHeight;

		    // As with Twitter, the size is clamped to the view and applied after show.
		    evernoteDialog.show();
		    Window w = evernoteDialog.getWindow();
		    w.setAttributes(params);
		}
			
	}
			
	private void publishClipboard(String goodsNo) {
		String strUrl;
		if ( TextUtils.isEmpty(goodsNo)) {
			strUrl = "http://m.bookstore.example/Main/EBook";
		} else {
			strUrl = "http://m.bookstore.example/Goods/Detail/" + goodsNo;
		}
			
		// Three lines: title, link, then the selected text.
		String text = String.format("[Bookstore eBook]-%s\n%s\n%s", bookInfo.title, strUrl, pdfViewer.getSelectedText());

		ClipboardManager clipboardManager = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		clipboardManager.setPrimaryClip(ClipData.newPlainText("Copied Text", text));
			
		Toast.makeText(getActivity(), R.string.msg_copy_clipboard, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onStart(int wordPosition, String word) {
		Log.i("ebookviewertest", "onStart");
		// Freehand creation has started, so the memo/drawing menu is hidden.
		hideContextMenu(longPressContextMenu);
	}

	@Override
	public void onNewLineStart() {
		Log.i("ebookviewertest", "onNewLineStart");
	}

	@Override
	public void onNewLine(String userName) {
		Log.i("ebookviewertest", "onNewLine");
		// Each stroke, undo or redo reshows the drawing menu at the long-press point so its undo
		// and redo rows match the new state.
		showLongPressContextMenu(longPressContextMenuDrawing, longPressPosition);
	}

	@Override
	public void onUndo(String userName) {
		Log.i("ebookviewertest", "onUndo");
		showLongPressContextMenu(longPressContextMenuDrawing, longPressPosition);
	}

	@Override
	public void onRedo(String userName) {
		Log.i("ebookviewertest", "onRedo");
		showLongPressContextMenu(longPressContextMenuDrawing, longPressPosition);
	}

	@Override
	public void onEndConfirm(String userName) {
		Log.i("ebookviewertest", "onEndConfirm");
		if( getActivity() != null) {
			// This callback may come off the UI thread, so the popup is hidden from there.
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					hideContextMenu(longPressContextMenuDrawing);
				}
			});
		}
	}

	@Override
	public void onEndCancel(int annotationIndex, String userName) {
		Log.i("ebookviewertest", "onEndCancel");
	}

	/**
	 * Lists the media found in the document, one row per item with its file name and page.
	 */
	class AudioListAdapter extends ArrayAdapter<PlayableMediaInfo> {


		public AudioListAdapter(Context context, int resource, PlayableMediaInfo[] objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// Rows are inflated once and their views cached in a ViewHolder tag for reuse.
			if( convertView == null ) {

				convertView = getActivity().getLayoutInflater().inflate(R.layout.audio_list_item, null);

				viewHolder = new ViewHolder();
				viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				viewHolder.tvPage = (TextView) convertView.findViewById(R.id.tv_page);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}

			PlayableMediaInfo info = getItem(position);
			if( info != null ) {
				// The title is the media URI with ".mp3" removed and the page gets a "p" suffix:
				// "track01.mp3" on page 5 shows "track01" and "5p".
				viewHolder.tvTitle.setText(info.getDestURI().replace(".mp3", ""));
				viewHolder.tvPage.setText(info.getPage() + "p");
			} else {
				viewHolder.tvTitle.setVisibility(View.GONE);
				viewHolder.tvPage.setVisibility(View.GONE);
			}

			return convertView;
		}

		class ViewHolder {
			public TextView tvTitle;
			public TextView tvPage;
		}
	}


	/**
	 * A linear scan of the loaded media; it returns false while the list has not loaded yet.
	 */
	private boolean isAudioDataInCurrentPage(int page) {
		if(audioDatas != null && audioDatas.length > 0) {
			for(PlayableMediaInfo info : audioDatas) {
				if(info.getPage() == page) {
					return true;
				}
			}
		}

		return false;
	}

	private void playAudioPage(int page) {
		if(pdfViewer.isDoublePageViewing()) {
			// In double-page mode audio starts from the spread's odd (left) page: page 4 gives
			// ceil(2.0)*2-1 = 3 and page 5 gives ceil(2.5)*2-1 = 5.
			int leftPage = ((int)(Math.ceil(pdfViewer.getPage() / 2.0) * 2)) - 1;
			pdfViewer.playFirstAudioFromPage(leftPage);
		} else {
			pdfViewer.playFirstAudioFromPage(page);
		}
	}

	/**
	 * 싱크 정보 갱신
	 */
	private void setSyncData(){
		// Exports the view's annotations as XFDF and stores them in the single type "4" row for
		// this book.
		if(pdfViewer != null && pdfViewer.isOpened()){
			try {			
				Log.i("ebookviewer", "annoation start");
				StringWriter sw = new StringWriter();
				pdfViewer.exportXFDF(sw);

				String annotationDate = sw.toString();
				
				ArrayList<BookAnnotation> annotations = 
						getDBHelper().selectBookAnnotationList(bookInfo.ebookId, bookInfo.storeId, "4", false, false);
				
				if(annotations.size() > 0) {
					BookAnnotation annotation = annotations.get(0);

					// An existing row is rewritten only when the XFDF changed, with status "U" and
					// a new timestamp; with no row yet, one is inserted with status "C".
					if(!annotation.memo.equals( annotationDate)){
						annotation.memo = annotationDate;
						annotation.lastUpdateDate = Const.DATEFORMAT_DEFAULT.format(new Date());
						annotation.statusCd = "U";
						getDBHelper().updateBookAnnotation(annotation);
					}
				} else {
					BookAnnotation annotation = new BookAnnotation();
					annotation.annotationId = UUID.randomUUID().toString();
					annotation.ebookId = bookInfo.ebookId;
					annotation.ebookSeq = bookInfo.ebookSeq;
					annotation.memo =annotationDate;
					annotation.statusCd = "C";
					annotation.storeId = bookInfo.storeId;
					annotation.syncTypeCd = "4";
					annotation.regDt = annotation.lastUpdateDate = Const.DATEFORMAT_DEFAULT.format(new Date());		
					getDBHelper().insertBookAnnotation(annotation);
				}
			} catch (Exception e) {
				Log.e("ebookviewer", e.toString());
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (layoutMenu != null) {
			toggleMenu(false);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (dataThread != null) {
			// quitSafely still runs messages already due, such as the onPause task, while dropping
			// delayed ones.
			dataThread.quitSafely();
		}
	}

	/**
	 * Besides the toast and seek bar drawable, the direction passed to the document depends on the
	 * touch-area preference: 1 or 2 when inverse, swapped otherwise. setPage then repositions the
	 * seek bar.
	 */
	private void setInverseButton() {
		if (buttonInverse.isSelected()) {
			Toast.makeText(getActivity(), R.string.cpub_button_inverse_on,
					Toast.LENGTH_SHORT).show();
			buttonInverse.setSelected(true);

			seekBarPage.setProgressDrawable(getActivity().getResources().getDrawable( R.drawable.page_seekbar_reverse));
			
			pdfViewer.getPDF().setBookReadDirection(
					getActivity(),
					JHPreferenceManager.getInstance(getActivity(),
							"pref").getInt(
							"key_touch_area", TouchAreaHelper.TOUCH_AREA.LTOR.ordinal()) == 1 ? 1 : 2, true);
			
		} else {
			buttonInverse.setSelected(false);
			seekBarPage.setProgressDrawable(getActivity().getResources().getDrawable( R.drawable.page_seekbar));															   
					
					
			pdfViewer.getPDF().setBookReadDirection(
					getActivity(),
					JHPreferenceManager.getInstance(getActivity(),
							"pref").getInt(
							"key_touch_area", TouchAreaHelper.TOUCH_AREA.LTOR.ordinal()) == 1 ? 2 : 1, true);
		}
		seekBarPage.invalidate();
		setPage();
	}
	
	private void setPage() {
		if (buttonInverse.isSelected()) {
			// The reverse of onStopTrackingTouch's mapping: with 100 pages, page 1 is progress 99
			// when inverse and 0 otherwise.
			seekBarPage.setProgress(pdfViewer.getPageCount()
					- pdfViewer.getPage());
		} else {
			seekBarPage.setProgress(pdfViewer.getPage() - 1);
		}
	}
	
	/* 마지막 읽은 페이지 정보 갱신 */
	private void setLastPageInfo() {
		// Saves the position like onPageChanged and also sets lastPageSyncStatusCd to "U"; it does
		// nothing when no document is open.
		if (pdfViewer == null || !pdfViewer.isOpened()) {
			return;
		}
		bookInfo.chapterNo = Integer.toString(pdfViewer.getPage());
		bookInfo.lastReadPercent = Integer.toString(Math.round((float) pdfViewer.getPage() / pdfViewer.getPageCount() * 100f));
		bookInfo.lastPageSyncStatusCd = "U";
		getDBHelper().updateBookInfo(bookInfo);
	}
}
