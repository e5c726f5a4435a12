/*
 * Hosts an EPUB reader inside the viewer layout: it opens an unpacked book from the app cache,
 * renders it through an EpubView and its engine, and reacts to the engine's callbacks through one
 * inner client. The client supplies layout and typography from ViewerSettings, stores page
 * progress, keeps annotation page numbers in sync with the database, and shows a floating quick
 * bar over text selections for highlight, memo, sharing and read-aloud. Read-aloud mode is a loop:
 * startTtsMode asks the engine for sentences, onSentenceReady speaks each one, and onSpeakDone
 * requests the next, until iteration finishes or the user stops it. The currPage, totalPage,
 * isPageLoadLock and mTtsCurrSentence fields are shared between the engine callbacks and the TTS
 * controls.
 */
package com.soltetor.viewer.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensalor.android.ebook.AnnotationItem;
import com.rensalor.android.ebook.EBookEngine;
import com.rensalor.android.ebook.EBookEngineClient;
import com.rensalor.android.ebook.EBookFragmentIdentifier;
import com.rensalor.android.ebook.PageNavigationInfo;
import com.rensalor.android.ebook.ReaderSettings;
import com.rensalor.android.ebook.SelectionInfo;
import com.rensalor.android.ebook.epub.EpubFrgId;
import com.rensalor.android.ebook.epub.EpubResAdapterFactory;
import com.rensalor.android.ebook.epub.EpubResourceAdapter;
import com.rensalor.android.ebook.epub.EpubView;
import com.rensalor.ebook.EBook;
import com.rensalor.ebook.EBookBuilder;
import com.rensalor.ebook.EBookBuilderFactory;
import com.rensalor.ebook.epub.EpubPublication;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.soltetor.viewer.Keph;
import com.soltetor.viewer.KephAnnotation;
import com.soltetor.viewer.R;
import com.soltetor.viewer.activity.ViewerActivity;
import com.soltetor.viewer.app.ViewerSettings;
import com.soltetor.viewer.database.KephAnnotationDBAdapter;
import com.soltetor.viewer.model.KephAnnotationItem;
import com.soltetor.viewer.provider.KephDatabaseAdapter;
import com.soltetor.viewer.provider.item.BookItem;
import com.soltetor.viewer.sns.TwitterPopup;
import com.soltetor.viewer.tts.TTSController;
import com.soltetor.viewer.view.mediator.EPUBBookMediator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kr.co.beltevan.android.BFADevice;
import kr.co.beltevan.android.view.dialog.BFAAlert;
import kr.co.pelbenex.ebook.drm.IDSClientManager;

/**
 * Besides being the viewer layout, it is the listener for TTS speech results and for the two TTS
 * dialogs, so their results come back to the methods below.
 */
public class EPUBBookViewer extends ViewerLayout implements
		TTSController.TTSListener,
		TtsOptionsDialog.OnTtsOptionsSetListener,
		TtsPageLimitDialog.OnTtsPageLimitSetListener {
	private static final String TAG = EPUBBookViewer.class.getSimpleName();

	/**
	 * Book opened by openBook; its internal ID picks the cache directory and the annotation rows,
	 * and its progress is rewritten on every page change.
	 */
	private BookItem item;
	private EpubView mEpubView;
	private EBook mEBook;
	private EBookEngine mEngine;
	
	private List<AnnotationItem> annoItemList;

	private TextView tvPageInfoSeperator;
	
	private ImageView btnTtsStart;
	private ImageView ivTtsNowPlaying;
	private TextView tvTtsTitle;
	private TextView tvTtsStop;
	private TextView tvTtsOptionsValue;
	private LinearLayout llTtsOptions;
	private LinearLayout llTtsPageLimit;
	private ImageView ivTtsPageLimitMenuIndicator;
	
	/**
	 * Created lazily by EngineClient.getReaderSettings and then reused for every later engine
	 * request.
	 */
	private ReaderSettingsImpl mReaderSettings;

	/**
	 * Updated from engine callbacks and handed to the page-limit dialog; totalPage stays 0 until a
	 * pagination run succeeds.
	 */
	private int currPage;
	private int totalPage = 0;
	
	/**
	 * Starts at -1, is replaced by the page chosen in the limit dialog, and is set back to -1 when
	 * sentence iteration finishes.
	 */
	private int ttsPageLimit = -1;
	
	private TTSController ttsCtrl;
	/**
	 * Last sentence delivered by the engine, kept so it can be spoken again from its start after
	 * the voice options change.
	 */
	private String mTtsCurrSentence;

	public EPUBBookViewer(Context context) {
		this(context, null);
	}

	public EPUBBookViewer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public EPUBBookViewer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The controller is built with this view as its listener, which is how onSpeakDone
		// receives each sentence's result.
		ttsCtrl = new TTSController(mContext, this);
	}
	
	/** 어플리케이션 스타일에 따라 상단 메뉴를 정의 */
	@Override
	protected void onSetHeaderOption() {
		// The TTS title and stop button live in the header and stay hidden until startTtsMode
		// shows them.
		tvTtsTitle = (TextView)optionLayout.findViewById(R.id.tv_tts_title);
		tvTtsStop = (TextView)optionLayout.findViewById(R.id.tv_tts_stop);
		tvTtsStop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stopTtsMode();
			}
		});
	}

	/** 어플리케이션 스타일에 따라 하단 메뉴를 정의 */
	@Override
	protected void onSetFooterOption() {
		epub_page_cnttxt = (TextView) optionLayout.findViewById(R.id.tv_epub_curr_page);
		epub_page_endtxt = (TextView) optionLayout.findViewById(R.id.tv_epub_total_page);

		// The generic page title and count views are hidden; page numbers go through the
		// epub_page_cnttxt and epub_page_endtxt views assigned above.
		optionLayout.findViewById(R.id.epub_page_title).setVisibility(View.GONE);
		optionLayout.findViewById(R.id.epub_page_cnttxt).setVisibility(View.INVISIBLE);
		optionLayout.findViewById(R.id.epub_page_endtxt).setVisibility(View.INVISIBLE);
		
		btnTtsStart = (ImageView)optionLayout.findViewById(R.id.btn_tts_start);
		btnTtsStart.setVisibility(View.VISIBLE);
		btnTtsStart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleTtsBtn(v);
			}
		});
		
		llTtsOptions = (LinearLayout)optionLayout.findViewById(R.id.ll_tts_options);
		llTtsOptions.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTtsOptionsMenu();
			}
		});
		tvTtsOptionsValue = (TextView)optionLayout.findViewById(R.id.tv_tts_options_value);
		
		llTtsPageLimit = (LinearLayout)optionLayout.findViewById(R.id.ll_tts_page_limit);
		llTtsPageLimit.setVisibility(View.VISIBLE);
		llTtsPageLimit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTtsPageLimitMenu();
			}
		});
		tvPageInfoSeperator = (TextView)optionLayout.findViewById(R.id.tv_epub_page_info_seperator);
		ivTtsNowPlaying = (ImageView)optionLayout.findViewById(R.id.btn_tts_now_playing);
		
		// The page-limit row starts disabled and its indicator hidden; startTtsMode enables both
		// and stopTtsMode disables them again.
		llTtsPageLimit.setClickable(false);
		ivTtsPageLimitMenuIndicator = (ImageView)optionLayout.findViewById(R.id.iv_tts_page_limit_menu_indicator);
	}
	
	/**
	 * One button cycles the controller: playing pauses, paused resumes, and stopped starts a new
	 * TTS session.
	 */
	private void handleTtsBtn(View v) {
		// TTS state: 1 = playing, 2 = paused, 3 = stopped
		switch (ttsCtrl.getState()) {
		case TTSController.STATE_PLAYING:
			pauseTts();
			break;

		case TTSController.STATE_PAUSED:
			resumeTts();
			break;

		case TTSController.STATE_STOPPED:
			// While pagination runs, isPageLoadLock is true and the page count is not known yet,
			// so a message is shown instead of starting.
			if (isPageLoadLock) {
				showAlertDialog(R.string.text_viewer_paginating_tts);
			} else {
				startTtsMode();
			}
			break;
		}
	}
	
	private void startTtsMode() {
		// Only a language of "en" in any letter case selects English; a null or any other language
		// selects the non-English voice.
		boolean isEnglish = "en".equalsIgnoreCase(((EpubPublication)mEBook).getLanguage());
		ttsCtrl.setLanguage(isEnglish);
		((ViewerActivity)mContext).lockScreenOrientation();
		
		// The normal header and pager are swapped for the TTS title, stop button, options row and
		// animated playing icon.
		epub_header_mine.setVisibility(View.INVISIBLE);
		llEpubHeaderGroup.setVisibility(View.INVISIBLE);
		tvTtsTitle.setVisibility(View.VISIBLE);
		tvTtsStop.setVisibility(View.VISIBLE);
		epub_pager.setVisibility(View.GONE);
		
		llTtsOptions.setVisibility(View.VISIBLE);
		tvTtsOptionsValue.setText(ttsCtrl.getSpeakerName() + " " + ttsCtrl.getSpeedRate());
		ivTtsPageLimitMenuIndicator.setVisibility(View.VISIBLE);
		llTtsPageLimit.setClickable(true);
		
		btnTtsStart.setImageResource(R.drawable.selector_tts_pause);
		ivTtsNowPlaying.setVisibility(View.VISIBLE);
		((AnimationDrawable)ivTtsNowPlaying.getDrawable()).start();
		
		// Starts the speaking loop: the engine answers with onSentenceReady, which speaks the
		// sentence, and each finished sentence leads to requestNextSentence in onSpeakDone.
		mEngine.startSentenceIteration();
	}
	
	private void pauseTts() {
		btnTtsStart.setImageResource(R.drawable.selector_tts_play);
		((AnimationDrawable)ivTtsNowPlaying.getDrawable()).stop();
		ttsCtrl.pause();
	}
	
	private void resumeTts() {
		btnTtsStart.setImageResource(R.drawable.selector_tts_pause);
		((AnimationDrawable)ivTtsNowPlaying.getDrawable()).start();
		// If options changed while paused, the current sentence is spoken again from its start
		// with the new options instead of continuing from the pause point.
		if (ttsCtrl.isOptionChanged()) {
			ttsCtrl.stop();
			ttsCtrl.speak(mTtsCurrSentence);
		}
		else {
			ttsCtrl.resume();
		}
	}
	
	/**
	 * Undoes every view change made by startTtsMode and ends both the speech and the engine's
	 * sentence iteration; it runs from the stop button, from speech errors and when iteration
	 * finishes.
	 */
	private void stopTtsMode() {
		epub_header_mine.setVisibility(View.VISIBLE);
		llEpubHeaderGroup.setVisibility(View.VISIBLE);
		epub_pager.setVisibility(View.VISIBLE);
		tvTtsTitle.setVisibility(View.INVISIBLE);
		tvTtsStop.setVisibility(View.INVISIBLE);
		llTtsOptions.setVisibility(View.INVISIBLE);
		ivTtsPageLimitMenuIndicator.setVisibility(View.GONE);
		llTtsPageLimit.setClickable(false);
		
		btnTtsStart.setImageResource(R.drawable.selector_tts_start);
		((AnimationDrawable)ivTtsNowPlaying.getDrawable()).stop();
		ivTtsNowPlaying.setVisibility(View.GONE);
		
		ttsCtrl.stop();
		mEngine.stopSentenceIteration();
		((ViewerActivity)mContext).unlockScreenOrientatiion();
	}
	
	/** On TTS Playing/Stop Event Here **/
	@Override
	public void onSpeakDone(boolean success) {
		if (success) {
			// A sentence can finish after the user stopped TTS; returning here keeps the loop from
			// asking the engine for another sentence.
			if (ttsCtrl == null || ttsCtrl.getState() == TTSController.STATE_STOPPED) {
				return;
			}
			
			mEngine.requestNextSentence();
		}
		else {
			// Error occured while speaking a sentence
			int ttsState = ttsCtrl.getState();
			if (ttsState == 2) {
				pauseTts();
			}
			else if (ttsState == 3) {
				stopTtsMode();
			}
		}
	}
	
	private void showTtsOptionsMenu() {
		boolean isEnglish = "en".equalsIgnoreCase(((EpubPublication)mEBook).getLanguage());
		TtsOptionsDialog dlg = new TtsOptionsDialog(mContext, this, isEnglish);
		dlg.show();
	}
	
	private void showAlertDialog(int stringId) {
		ViewerAlertDialog dlg = new ViewerAlertDialog(mContext, stringId);
		dlg.show();
	}

	@Override
	public void onTtsOptionsSet() {
		// While playing, speech is stopped, options reloaded and the current sentence restarted so
		// the change is heard at once; otherwise only the options and their label are refreshed.
		if (ttsCtrl.getState() == TTSController.STATE_PLAYING) {
			ttsCtrl.stop();
			ttsCtrl.loadOptions();
			tvTtsOptionsValue.setText(ttsCtrl.getSpeakerName() + " " + ttsCtrl.getSpeedRate());
			ttsCtrl.speak(mTtsCurrSentence);
		}
		else {
			ttsCtrl.loadOptions();
			tvTtsOptionsValue.setText(ttsCtrl.getSpeakerName() + " " + ttsCtrl.getSpeedRate());
		}
	}
	
	private void showTtsPageLimitMenu() {
		// The dialog gets the current page, the total page count and the current limit, which is
		// -1 until one was chosen.
		TtsPageLimitDialog dlg = new TtsPageLimitDialog(mContext,
				this, currPage, totalPage, ttsPageLimit);
		dlg.show();
	}

	@Override
	public void onTtsPageLimitSet(int pageNo) {
		// The limit is kept for the next dialog and handed to the engine's sentence iteration.
		ttsPageLimit = pageNo;
		mEngine.setSentenceIterateLimit(pageNo);
	}

	/**
	 * External entry points that act only in the matching controller state; called in any other
	 * state they do nothing.
	 */
	public void reqPauseTts() {
		if (ttsCtrl == null || ttsCtrl.getState() != TTSController.STATE_PLAYING) {
			return;
		}

		pauseTts();
	}

	public void reqResumeTts() {
		if (ttsCtrl == null || ttsCtrl.getState() != TTSController.STATE_PAUSED) {
			return;
		}

		resumeTts();
	}

	public void reqStopTts() {
		if (ttsCtrl == null || ttsCtrl.getState() == TTSController.STATE_STOPPED) {
			return;
		}

		stopTtsMode();
	}
	
	public boolean isTtsStopped() {
		return (ttsCtrl.getState() == TTSController.STATE_STOPPED);
	}

	@Override
	protected void init() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The inflated layout becomes this view's first child; isPlaying and hidePlayView count on
		// it being the only child unless a custom view was added.
		inflater.inflate(R.layout.viewer_epub, this, true);

		setMenuFlags(247);
		
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void onDestoryViewer() {
		// Teardown order: the engine is closed, the EPUB cache directory is removed through
		// IDSClientManager, the settings singleton is destroyed, and any running speech is
		// stopped.
		if (mEngine != null) {
			mEngine.close();
		}
		IDSClientManager.removeEpubCacheDirectory(mContext);

		ViewerSettings.getInstance(mContext).destroy();
		
		if (ttsCtrl != null && ttsCtrl.getState() != TTSController.STATE_STOPPED) {
			ttsCtrl.stop();
		}
	}

	@Override
	public void destroyDrawingCache() {
		super.destroyDrawingCache();
	}

	/**
	 * Copies a file or directory tree recursively: directories are created as needed and each file
	 * is copied in 2048-byte chunks.
	 */
	private static void copy(File src, File dest) {
		if (src.isDirectory()) {

			if (!dest.exists()) {
				dest.mkdirs();
			}

			for (String child : src.list()) {
				copy(new File(src, child), new File(dest, child));
			}
		} else {
			InputStream in = null;
			OutputStream out = null;
			try {
				in = new FileInputStream(src);
				out = new FileOutputStream(dest);

				byte[] buff = new byte[2048];
				int read;
				// The loop ends when read returns -1 at end of stream; each chunk writes only the
				// bytes actually read.
				while ((read = in.read(buff)) > 0) {
					out.write(buff, 0, read);
				}
			} catch (Exception e) {
				Log.e("COPY_BOOK", "error while copying file. " + e);
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (Exception e) {
					// ignore
				}
			}
		}
	}

	@Override
	public void openBook(BookItem item) {
		this.item = item;
		// ViewerSettings is bound to this book before the engine starts asking for reader
		// settings.
		ViewerSettings.getInstance(mContext).setBookItem(this.item).init();

		// The book is read from an unpacked directory, cacheDir/epub/<internal ID>; for example an
		// internal ID of 42 gives .../epub/42.
		File ebookDir = new File(mContext.getCacheDir(), "epub" + File.separator
				+ item.getInternalId());
		EBookBuilder builder = EBookBuilderFactory.getEBookBuilder(EBook.EBookType.EPUB);
		EBook ebook = builder.build(ebookDir);

		EpubResourceAdapter resAdapter = EpubResAdapterFactory.createAdapter(ebook);

		EpubView epubView = (EpubView) findViewById(R.id.epub_view);

		// set page turn style
		int pageFlip = ViewerSettings.getPageFlip(mContext);
		// Only a stored value of 1 selects turn style 1; every other value falls back to style 0.
		if(pageFlip==1){
			epubView.setPageTurnStyle(1);
		} else {
			epubView.setPageTurnStyle(0);
		}

		epubView.setCustomHandle(Gravity.TOP | Gravity.RIGHT, R.drawable.handle_left,
				Gravity.TOP | Gravity.LEFT, R.drawable.handle_right);
		epubView.setLoadingDrawable(R.drawable.loading_0);

		EBookEngine engine = epubView.getEngine();

		// One client serves as both event listener and delegator, so the same object receives page
		// events and supplies settings and annotation lists.
		EngineClient client = new EngineClient();
		engine.addEngineEventListener(client);
		engine.setEngineDelegator(client);

		// load position
		String lastReadPageFrgId = item.getFragmentId();

		// The saved fragment ID is decoded by the engine's own factory; the adapter is attached
		// first and then the engine moves to that position.
		EBookFragmentIdentifier frgId = engine.getFrgIdFactory().decode(lastReadPageFrgId);

		epubView.setAdapter(resAdapter);
		engine.moveToPage(frgId);

		// The fields are stored after navigation is requested, and the mediator wraps the view for
		// page, bookmark and annotation actions.
		mEBook = ebook;
		mEngine = engine;
		mEpubView = epubView;
		
		bookMediator = new EPUBBookMediator(mContext, epubView, this);
		bookMediator.setBookTitle(ebook.getTitle());
		bookMediator.setBookItem(item);
	}

	/**
	 * Doubles the setting's margin on tablets, then converts dip to pixels; for example a margin
	 * of 10 on a tablet becomes 20 dip, which dip2px turns into 40 px at density 2.
	 */
	private static int computeMargin(Context context, ViewerSettings.Margin margin) {
		int marginVal = margin.getMargin();
		if (BFADevice.isTablet(context)) {
			marginVal = marginVal * 2;
		}
		marginVal = BFADevice.dip2px(context, marginVal);
		return marginVal;
	}

	/**
	 * Reads ViewerSettings on every call, so changed settings apply the next time the engine asks;
	 * only the default margin is computed once, at construction.
	 */
	private class ReaderSettingsImpl implements ReaderSettings {

		private int defaultMarginVal;

		public ReaderSettingsImpl() {
			defaultMarginVal = computeMargin(mContext, ViewerSettings.getInstance(mContext)
					.getDefaultMargin());
		}

		@Override
		public int getBackgroundColor() {
			ViewerSettings.getInstance(mContext);
			// Theme 1 gives black, 2 a fixed custom color, 3 gray, and any other value white;
			// getFontColor pairs each theme with its text color the same way.
			int bgTheme = ViewerSettings.getBgTheme(mContext);
			return bgTheme == 1 ? Color.BLACK : (bgTheme == 2 ? 0xfff0e0cf : (bgTheme == 3 ? Color.GRAY
					: Color.WHITE));
		}

		@Override
		public int getFontColor() {
			ViewerSettings.getInstance(mContext);
			int bgTheme = ViewerSettings.getBgTheme(mContext);
			return bgTheme == 1 ? Color.WHITE : (bgTheme == 2 ? 0xff57210e : (bgTheme == 3 ? Color.WHITE
					: Color.BLACK));
		}

		@Override
		public Map<String, String> getFontFaceMap() {
			return ViewerSettings.getFontFaceMap();
		}

		/**
		 * 좌우 여백
		 */
		@Override
		public int getLeftMargin() {
			// Book style uses the cached default margin; otherwise the user's margin is recomputed
			// on each call. The right, gutter and header values follow the same rule.
			return ViewerSettings.getInstance(mContext).isBookStyle() ? defaultMarginVal
					: computeMargin(mContext, ViewerSettings.getInstance(mContext).getMargin());
		}

		@Override
		public int getRightMargin() {
			return ViewerSettings.getInstance(mContext).isBookStyle() ? defaultMarginVal
					: computeMargin(mContext, ViewerSettings.getInstance(mContext).getMargin());
		}

		@Override
		public int getGutterWidth() {
			return ViewerSettings.getInstance(mContext).isBookStyle() ? defaultMarginVal
					: computeMargin(mContext, ViewerSettings.getInstance(mContext).getMargin());
		}

		/**
		 * 위아래 여백
		 */
		@Override
		public int getHeaderHeight() {
			return ViewerSettings.getInstance(mContext).isBookStyle() ? defaultMarginVal
					: computeMargin(mContext, ViewerSettings.getInstance(mContext).getMargin());
		}

		@Override
		public int getFooterHeight() {
			// Book style doubles the default margin; otherwise the user margin plus the default,
			// so a 24 px default and a 32 px user margin give 56 px.
			return ViewerSettings.getInstance(mContext).isBookStyle() ? defaultMarginVal * 2
					: computeMargin(mContext, ViewerSettings.getInstance(mContext).getMargin())
							+ defaultMarginVal;
		}

		@Override
		public boolean showPageNo() {
			return ViewerSettings.isVisiblePageNo(mContext);
		}

		@Override
		public String getFontFamily() {
			// Null under book style; otherwise the name of the chosen font face.
			return ViewerSettings.getInstance(mContext).isBookStyle() ? null
					: ViewerSettings.getInstance(mContext).getFontFace().getName();
		}

		@Override
		public String getFontSize() {
			// A size of 0 gives null; any other value is sent with a px suffix, so 18 becomes
			// "18px".
			return ViewerSettings.getInstance(mContext).getFontSize().getSp() == 0 ? null
					: (ViewerSettings.getInstance(mContext).getFontSize().getSp() + "px");
		}

		@Override
		public String getLineHeight() {
			if (ViewerSettings.getInstance(mContext).isBookStyle()) {
				return null;
			} else {
				int lineHeight = ViewerSettings.getInstance(mContext).getLineHeight().getHeight();
				// The height value is turned into a percentage string, so 2 becomes "200%"; book
				// style gives null.
				return String.valueOf(lineHeight * 100) + "%";
			}
		}

		@Override
		public boolean preferSpreadInPortrait() {
			return false;
		}

		@Override
		public boolean preferSpreadInLandscape() {
			return ViewerSettings.isSpread(mContext);
		}

		/**
		 * 문단 정렬
		 */

		@Override
		public int getTextAlign() {
			// Book style and JUSTIFY both give 1, CENTER gives 2, LEFT 3 and RIGHT 4; any other
			// alignment falls through to 0.
			if (ViewerSettings.getInstance(mContext).isBookStyle()) {
				return 1;
			} else {
				ViewerSettings.Align align = ViewerSettings.getInstance(mContext).getAlign();
				if (align == ViewerSettings.Align.LEFT) {
					return 3;
				} else if (align == ViewerSettings.Align.RIGHT) {
					return 4;
				} else if (align == ViewerSettings.Align.CENTER) {
					return 2;
				} else if (align == ViewerSettings.Align.JUSTIFY) {
					return 1;
				}
			}
			return 0;
		}
	}

	/**
	 * EPub 엔진의 이벤트를 처리하기 위한 클래스.
	 * 
	 */
	private class EngineClient extends EBookEngineClient {

		/**
		 * Window manager and parameters of the floating quick bar, kept so a later selection can
		 * move the same window.
		 */
		private WindowManager mWindowManager;
		private WindowManager.LayoutParams mWindowParams;

		private QuickBar quickBar;
		
		/**
		 * Horizontal tap zones as percentages of screen width: 30 left, 40 center, 30 right.
		 */
		final int rateL = 30;
		final int rateC = 40;
		final int rateR = 30;
		
		/**
		 * Text captured when the bar is shown; the click handlers use it later, even after the
		 * engine's selection is cleared.
		 */
		private String selectedText = "";
		
		@Override
		public void onPageLoadingStarted() {
			if(viewerLoadingListener!=null) viewerLoadingListener.onLoadingStarted();
		}

		@Override
		public void onPageLoadingFinished(boolean result) {
			if(viewerLoadingListener!=null) viewerLoadingListener.onLoadingEnded();

			// Only a successful load updates the mediator's current page; the loading listener is
			// told in both cases.
			if (result) {
				PageNavigationInfo pageNavInfo = mEngine.getPageNavigationInfo();
				bookMediator.setCurrentPage(pageNavInfo.getCurrentPageNo());
			}
		}

		@Override
		public void onPageReady(EBookFragmentIdentifier[] frgIds) {
			// The first fragment ID of the new page is what gets saved as the reading position.
			String frg = frgIds[0].getFragment();

			PageNavigationInfo pageNavInfo = mEngine.getPageNavigationInfo();

			int progress = 0;
			currPage = pageNavInfo.getCurrentPageNo();
			if (pageNavInfo.isPaginated()) {
				// Progress is the rounded percentage of pages; for page 37 of 120, 3700 / 120 =
				// 30.83 gives 31. Before pagination the stored progress is kept.
				progress = Math.round((float) (pageNavInfo.getCurrentPageNo() * 100)
						/ pageNavInfo.getPageCount());
			} else {
				progress = item.getProgress();
			}
			// A negative progress is not saved, and a database failure is only logged so page
			// turning continues.
			if (progress >= 0) {
				try {
					item.setProgress(progress);
					KephDatabaseAdapter.getInstance(mContext).updateEpubProgress(item, frg, progress);
				} catch (Exception e) {
					Log.d(TAG, "error occurs while updating progress info. e=" + e);
				}
			}
			
			// After saving, the mediator updates the page and bookmark state, and any quick bar is
			// removed so it does not float over the new page.
			bookMediator.setCurrentPage(pageNavInfo.getCurrentPageNo());
			bookMediator.isBookmark();
			dismissQuickBar();
		}

		@Override
		public void onLeavePage(EBookFragmentIdentifier[] frgIds) {
		}

		@Override
		public void onPaginationStarted() {
			// isPageLoadLock blocks TTS start in handleTtsBtn until pagination ends; the count
			// shows 0 and the separator is hidden meanwhile.
			isPageLoadLock = true;
			bookMediator.setPageCount(0);
			tvPageInfoSeperator.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onPaginationProgressUpdated(int page, int pageCount) {
		}

		@Override
		public void onPaginationFinished(boolean result) {
			// Totals change only on success, but the lock and separator are restored either way.
			if (result) {
				PageNavigationInfo pageNavInfo = mEngine.getPageNavigationInfo();
				totalPage = pageNavInfo.getPageCount();
				currPage = pageNavInfo.getCurrentPageNo();
				
				bookMediator.setPageCount(pageNavInfo.getPageCount());
				bookMediator.setCurrentPage(pageNavInfo.getCurrentPageNo());
				bookMediator.isBookmark();
			}
			isPageLoadLock = false;
			tvPageInfoSeperator.setVisibility(View.VISIBLE);
		}

		@Override
		public void onSingleTap(int x, int y) {
			boolean isLeftHander = false;
	         BFADevice device = new BFADevice(mContext);
	         int width = device.getDisplay().widthPixels;
	         int height = device.getDisplay().heightPixels;
	         
	         // With a 1080 px wide screen, scale is 10, so taps below x 300 are left, 300 to 699
	         // center, and 700 up to 1080 right; integer division gives any remainder to the right
	         // zone.
	         int scale = width/100;
	         Rect leftRect = new Rect(0, 0, scale*rateL, height);
	         Rect centerRect = new Rect(leftRect.right, 0, scale*(100-rateR), height);
	         Rect rightRect = new Rect(centerRect.right, 0, width, height);
			
			ViewerSettings.TouchMode touchMode = ViewerSettings.getInstance(mContext).getTouchMode();
			if(touchMode == ViewerSettings.TouchMode.LEFT_HANDER){
				isLeftHander = true;
			}
			
			// During TTS any tap only shows the options, with no page turn; otherwise left-hander
			// mode swaps which side zone goes forward.
			if(ttsCtrl.getState() != TTSController.STATE_STOPPED){
				showOption();
			} else if(leftRect.contains(x, y)){
				if(isLeftHander){
					bookMediator.goNext();
				} else {
					bookMediator.goPrev();
				}
			} else if(rightRect.contains(x, y)){
				if(isLeftHander){
					bookMediator.goPrev();
				} else {
					bookMediator.goNext();
				}
			} else {
				showOption();
			}			
		}

		@Override
		public void onHideCustomView(View customView) {
			removeView(customView);
			super.onHideCustomView(customView);
		}

		@Override
		public boolean onShowCustomView(View customView) {
			// The custom view fills the layout on a black background; its empty click listener
			// takes taps so they do not reach the book underneath.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			customView.setLayoutParams(params);
			customView.setBackgroundColor(Color.BLACK);
			customView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			addView(customView);

			return true;
		}


		
		/**
		 * Places the quick bar centered above the selection's first rectangle, clamped to the
		 * screen edges, or below it when the selection is near the top.
		 */
		private void showQuickBar(SelectionInfo selInfo) {
			
			// 쿼바표시
			selectedText = selInfo.getText();

			boolean reverse = false;

			BFADevice device = new BFADevice(mContext);
	        int width = device.getDisplay().widthPixels;
			int offset = getResources().getDimensionPixelSize(R.dimen.quick_bar_width) / 2;
			int arrowSize = BFADevice.dip2px(mContext, 17) /2;
			
			int leftMargin = 0, rightMargin = 0, gravityTemp = Gravity.CENTER_HORIZONTAL;
			int x = 0;
			int y = 0;
			
			int sideGap = offset+1;
			
			// When start is left of end, x centers the bar on the rectangle; with offset 150,
			// start 200 and end 400 give x = 100 + 200 - 150 = 150.
			int start = selInfo.getFirstRect().left;
			int end = selInfo.getFirstRect().right;

			if (start < end) {
				// 정방향
				x = (end - start) / 2 + start -offset;
			} else {
				// 역방향
				x = (width - start) / 2 + start -offset;
			}
			
			// Near the left edge x is pinned to 10 and the arrow is shifted left toward the
			// selection, but never below arrowSize.
			if( x < 10){
				// 좌측 끝에 가까울때
				x = 10;
				if (start < end) {
					// 정방향
					gravityTemp =  Gravity.LEFT;
					leftMargin = (end - start) / 2 + start -10 -arrowSize;
					if(leftMargin<arrowSize) {
						leftMargin = arrowSize;
					}
				}
			} else if( x > width-offset*2){
				// 우측 끝으로 가까울때
				gravityTemp = Gravity.RIGHT;
				x = width-offset*2-10;
				if (start < end) {
					// 정방향
					rightMargin = (width - end) -10 +(end - start) / 2 - arrowSize;
				} else {
					// 역방향
					rightMargin =  (width - start) / 2 - arrowSize;
					if ( rightMargin < arrowSize )  rightMargin = arrowSize;
				}
			}
			
			y = selInfo.getFirstRect().top;
			
			// A top under 150 px leaves no room above, so the bar goes below the selection in
			// reverse mode; otherwise it sits 45 dip above the top.
			if (y < 150) {
				y = selInfo.getFirstRect().bottom;
				reverse = true;
			} else {
				y -= BFADevice.dip2px(mContext, 45);
			}

			// The first selection adds a new window; later selections reuse that window and only
			// update its position, mode and arrow.
			if (quickBar == null) {
				mWindowParams = new WindowManager.LayoutParams();
				mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
				mWindowParams.x = x;
				mWindowParams.y = y;
				mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
				mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
				// The window is not focusable, so key input stays with the activity, and it keeps
				// the screen on while shown.
				mWindowParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				mWindowParams.format = PixelFormat.TRANSLUCENT;
				mWindowParams.windowAnimations = 0;

				QuickBar quickView = new QuickBar(mContext);
				quickView.setQuickBarClickListener(new QuickBar.QuickBarClickListener() {
					@Override
					public void onClick(int index) {
						// Button indices: 1 creates a highlight, 2 opens a memo, 3 offers sharing,
						// 4 starts reading aloud.
						if (index == 1) {

							((EPUBBookMediator) bookMediator)
									.createHighlight(selectedText);

							dismissQuickBar();

						} else if (index == 2) {
							if(quickBar!=null){
								LinearLayout layout = new LinearLayout(mContext);
								popup.showMemo(bookMediator, selectedText).showAtLocation(layout, Gravity.CENTER, 0, 0);
								dismissQuickBar();
							}
						} else if (index == 3) {
							// sns
							Handler mHandler = new Handler();
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									mEngine.clearSelection();
									AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
									ab.setTitle(R.string.sns_title);
									ab.setItems(R.array.sns_array, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												switch (which) {
												// 페이스 북으로 이동
												case 0:
													// 페이스북 공유페이지 호출
													String libName = Keph.sharedKeph().getCachedIN3Library(mContext).getFindByLibraryId(item.getServerId()).get("lib_name");
													Bundle parameters = new Bundle();
													parameters.putString("link","http://www.bookstore.example");
													parameters.putString("name", item.getTitle());
													parameters.putString("caption", libName);
													parameters.putString("description",selectedText);
													
													// Facebook객체생성
													Facebook mFacebook = new Facebook(mContext.getString(R.string.app_id));
													// All four dialog callbacks are empty, so the result
													// of the post is not used.
													mFacebook.dialog(mContext, "stream.publish", parameters, new Facebook.DialogListener() {
														@Override
														public void onComplete(Bundle values) {}
														@Override
														public void onFacebookError(FacebookError e) {}
														@Override
														public void onError(DialogError e) {}
														@Override
														public void onCancel() {}
													});
													break;

												// 트위터로 이동
												case 1:
													// Twitter sharing opens TwitterPopup with the
													// selected text in the "extra_msg" extra.
													Intent intent = new Intent();
													intent.setClass(mContext, TwitterPopup.class);
													intent.putExtra("extra_msg", selectedText);
													mContext.startActivity(intent);
													break;
													
												default: break;
												}
											}});
									// 메시지 박스 띄우기
									ab.show();
								}
							});

						} else if (index == 4){
							dismissQuickBar();
							// Any speech in progress is stopped before a new session starts.
							if(ttsCtrl.getState() != TTSController.STATE_STOPPED){
								ttsCtrl.stop();
							}
							startTtsMode();
						}
					}
				});
				quickView.setArrayMargin(gravityTemp, leftMargin, rightMargin);
				
				if (reverse) {
					quickView.qucikBarMode(QuickBar.Mode.REVERSE);
				} else {
					quickView.qucikBarMode(QuickBar.Mode.NORMAL);
				}
				mWindowManager = (WindowManager) mContext
						.getSystemService(Context.WINDOW_SERVICE);
				mWindowManager.addView(quickView, mWindowParams);
				quickBar = quickView;
			} else {
				if (reverse) {
					quickBar.qucikBarMode(QuickBar.Mode.REVERSE);
				} else {
					quickBar.qucikBarMode(QuickBar.Mode.NORMAL);
				}
				mWindowParams.x = x;
				mWindowParams.y = y;
				quickBar.setArrayMargin(gravityTemp, leftMargin, rightMargin);
				mWindowManager.updateViewLayout(quickBar, mWindowParams);
			}
		}
		/** 쿼바를 감춘다. */
		private void dismissQuickBar(){
			// Does nothing when no bar is showing; quickBar is set to null so the next selection
			// adds a fresh window.
			if(quickBar!=null){
				WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
				wm.removeView(quickBar);
				quickBar = null;
			}
		}

		@Override
		public void onSelectionUpdated(SelectionInfo selInfo) {
			showQuickBar(selInfo);
		}

		@Override
		public void onSelectionClear() {
			dismissQuickBar();
		}

		@Override
		public void onAnnotationSelected(AnnotationItem annoItem, SelectionInfo selInfo) {
			// Calls without an item or an item ID are ignored, and only memo annotations found in
			// the mediator open a popup.
			if(annoItem==null || annoItem.getId()==null){	return;	}

			KephAnnotation anno = ((EPUBBookMediator)bookMediator).getAnnotation(annoItem.getId());
			if(anno!=null){
				if(annoItem.getType()==AnnotationItem.Type.MEMO){
					popup.showMemo(bookMediator, anno).showAtLocation(mEpubView, Gravity.CENTER, 0, 0);
				}
			}
		}

		/**
		 * Orders annotations by anno_id; the same comparator must be used for both the sort and
		 * binarySearch below.
		 */
		Comparator<KephAnnotation> comparator = new Comparator<KephAnnotation>() {			
			@Override
			public int compare(KephAnnotation o1, KephAnnotation o2) {
				return o1.anno_id.compareTo(o2.anno_id);
			}
		};
		
		// page_no 의 업데이트
		@Override
		public void onAnnotationListUpdated(EBookFragmentIdentifier frgId, List<AnnotationItem> annoList) {
			// Writes the engine's new page numbers back to the stored annotations of the same
			// resource.
			String resource = frgId.getResource();
			annoItemList = new ArrayList<AnnotationItem>();

			KephAnnotationDBAdapter annotationDBAdapter = new KephAnnotationDBAdapter(mContext);
			annotationDBAdapter.open();
			ArrayList<KephAnnotation> kephAnnos = annotationDBAdapter.selectBookForFidResource(item.getInternalId(), resource);
			
			// 정렬
			Collections.sort(kephAnnos, comparator);
			for (AnnotationItem a : annoList) {
				KephAnnotation key = new KephAnnotation();
				key.anno_id = a.getId();
				// Matches each engine annotation to its stored row by ID; engine items with no
				// stored row are skipped.
				int idx = Collections.binarySearch(kephAnnos, key, comparator);
				if (idx >= 0) {
					KephAnnotation anno = kephAnnos.get(idx);
					anno.page_no = a.getPageNo();
					annotationDBAdapter.update(anno);
					// Removing the match keeps the list sorted, so later searches stay valid and a
					// repeated ID updates the row only once.
					kephAnnos.remove(anno);
				}
			}
			kephAnnos.clear();
			annotationDBAdapter.close();
		}

		@Override
		public ReaderSettings getReaderSettings() {
			if (mReaderSettings == null) {
				mReaderSettings = new ReaderSettingsImpl();
			}
			return mReaderSettings;
		}

		@Override
		public List<AnnotationItem> getAnnotationList(EBookFragmentIdentifier frgId) {
			List<AnnotationItem> annos = null;
			
			// Only EPUB fragment IDs get a list; any other identifier type makes this return null.
			if (frgId instanceof EpubFrgId) {
				annos = new ArrayList<AnnotationItem>();
				
				String resource = frgId.getResource();
				
				annoItemList = new ArrayList<AnnotationItem>();
				KephAnnotationDBAdapter annotationDBAdapter = new KephAnnotationDBAdapter(mContext);
				annotationDBAdapter.open();
				// The database is closed right after the query, and each stored annotation is
				// wrapped with the engine into an item the engine can draw.
				ArrayList<KephAnnotation> kephAnnos = annotationDBAdapter.selectBookForFidResource(item.getInternalId(), resource);
				annotationDBAdapter.close();
				if (annos != null) {
					for (KephAnnotation anno : kephAnnos) {
						AnnotationItem item = new KephAnnotationItem(mEngine, anno);
						annos.add(item);
					}
				}
			}
			return annos;
		}

		/** 첫 페이지에서 이전 페이지 이동을 시도하면 호출된다. */
		@Override
		public void onFirstPageHit() {
			// A notice is shown when the user tries to go back from the first page; onLastPageHit
			// does the same at the last page.
			BFAAlert alert = BFAAlert.alert(getContext(), getResources().getString(R.string.message_view_first_page));
			alert.show();
		}

		/** 마지막 페이지에서 다음페이지 이동을 시도하면 호출된다. */
		@Override
		public void onLastPageHit() {
			BFAAlert alert = BFAAlert.alert(getContext(), getResources().getString(R.string.message_view_last_page));
			alert.show();
		}

		@Override
		public void onSentenceReady(String sentence, int pageNo) {
			// Keeps the sentence for later replays and speaks it; its completion arrives in
			// onSpeakDone.
			mTtsCurrSentence = sentence;
			ttsCtrl.speak(sentence);
		}

		@Override
		public void onSentenceIterateFinished() {
			// Ends TTS mode and clears the page limit so the next session starts without one.
			stopTtsMode();
			ttsPageLimit = -1;
		}

	}
	
	@Override
	protected boolean canInterceptTouchEvent() {
		return mEpubView.canInterceptTouchEvent();
	}
	
	@Override
	protected boolean shouldBlockTouchEvent() {
		// While TTS is active, touches are blocked from the book view.
		return ttsCtrl.getState() != TTSController.STATE_STOPPED;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean isPlaying(){
	    // True when TTS is active or a custom view from onShowCustomView sits next to the inflated
	    // layout, which makes the child count exceed 1.
	    int layouCnt = getChildCount();
		return (ttsCtrl.getState() != TTSController.STATE_STOPPED || layouCnt>1);
	}

	/**
	 * TTS, 또는 CustomView를 감춘다.
	 */
	@Override
	public void hidePlayView() {
		// Stopping TTS comes first; otherwise the engine is asked to hide the custom view, and
		// onHideCustomView is where this layout removes it.
		if(ttsCtrl.getState() != TTSController.STATE_STOPPED){
			stopTtsMode();
		} else if(getChildCount()>1){
			mEngine.hideCustomView();
		}
	}

}
