/*
 * Lets the reader tune how an EPUB renders (font, size, theme, line and paragraph spacing,
 * margins, alignment, indent), set screen brightness and lock rotation, and shows a live preview
 * of the current page in an embedded WebView. At start, the main reader fragment's config is
 * copied into a working config. Each control edits only that copy and schedules a debounced
 * preview rebuild, which loads preview HTML from the main fragment's epub view and then drives the
 * page script through InitPage and the JavaScript callbacks. Accept writes the working config into
 * the book's stored record, and reconfigures the main view only if something differs from the live
 * config; Close drops the copy. onCreateView fixes the order: views, then the settings controller
 * and its working copy, then the WebView, then the controls are filled from the copy.
 */
package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbevia.runaengine.common.BDBUtil;
import com.lanbevia.runaengine.epubviewer.BDBePubPosition;
import com.lanbevia.runaengine.epubviewer.BDBePubViewConfig;
import com.lanbevia.runaengine.epubviewer.PAGE_ANIMATION_EFFECT;
import com.lanbevia.runaengine.epubviewer.PARAGRAPH_ALIGN_MODE;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.ui.fragment.setting.FontAddFragment;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.FontInfo;
import com.garvirio.crema.module.util.FileUtils;
import com.quavolio.ebook.fourth.R;
import com.quavolio.ebook.fourth.Yes24PrefrenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both listener interfaces are implemented here, so onClick and onCheckedChanged dispatch on the
 * view id of every wired button and checkbox.
 */
public class CremaEPUBSettingFragment extends CremaFragment implements View.OnClickListener ,CompoundButton.OnCheckedChangeListener {

	/**
	 * Looked up by tag in onCreateView. It supplies the live config, the book record, and the epub
	 * view used both to build preview HTML and to apply accepted settings.
	 */
	private CremaEPUBMainFragment mainFragment;

	private View rootView;

	private Button btnClose;
	private Button btnAccept;

	/**
	 * Its height is set per orientation, and the JavaScript callbacks make it visible once the
	 * preview page has been laid out.
	 */
	private RelativeLayout inpageFontsetSampleview;

	private CheckBox checkBoxEpubBookStyle;

	// font size
	private TextView tvFontSizeDown, tvFontSizeUp;
	private SeekBar seekbarFontSize;

	private Button btnEpubFontStyle;
	private TextView fontNameTxt;
	private Button btnAddFont;

	// theme

	private Button btnThemeNone, btnThemeWhite, btnThemeBlack, btnThemeBrown, btnThemeGray;

	private View vLineSpaceDown, vLineSpaceUp;
	private SeekBar seekbarLineSpace;

	private View vLineBlankTopBottomDown, vLineBlankTopBottomUp;
	private SeekBar seekbarLineBlankTopBottome;

	private View vLineBlankLeftRightDown, vLineBlankLeftRightUp;
	private SeekBar seekbarLineBlankLeftRight;

	// align
	private Button btnAlignNone, btnAlignLeft, btnAlignCenter, btnAlignRight, btnAlignMix;

	private View vPageSpaceDown, vPageSpaceUp;
	private SeekBar seekbarPageSpace;

	private View vIndentDown, vIndentUp;
	private SeekBar seekbarIndent;

	// screen
	private CheckBox cbScreenLock;
	private View vScreenBrightDown, vScreenBrightUp;
	private SeekBar seekbarScreenBright;
	/**
	 * Non-cancelable notice shown when a control other than font size is used while the book-style
	 * checkbox is checked; the isShowing checks keep it from being shown twice.
	 */
	private AlertDialog alertDialog;

	private BDBWebViewCleint mWebClient;
	private WebSettingControler mWebSettingControler;

	/**
	 * Filled in initwebview and refreshed on each configuration change; width and height size the
	 * preview, and scaledDensity converts view pixels to page units in InitPage.
	 */
	private DisplayMetrics mDisplayMetrics;
	private float mPixelRatio = 0.0f;
	private WebView mWebView;
	/**
	 * CFI of the last read position, saved by InitPage and used by InitResult to move the preview
	 * to that spot once pagination reports pages.
	 */
	private String mMoveCfi = "";
	/**
	 * Page count parsed from the page script's init result; a value below 1 makes InitResult run
	 * InitPage again.
	 */
	private int mTotalPage = 0;

	private BookInfo _eBookInfo;
	private FrameLayout flProgress;

	/**
	 * Font size that maps to 100% on the font size bar; e.g. a stored size of 133 sits at (100 -
	 * 30) / 5 = progress 14.
	 */
	static public  float DEFAULT_FONT_SIZE = 133.0f;
	public static final float OLD_FONT_SIZE = 81.0f;
	public static final float DEFAULT_FONT_SIZE_NORMAL = 133.0f;
	public static final float DEFAULT_FONT_SIZE_XLARGE = 250.0f;
	/**
	 * Line height that maps to 100% on the line space bar; 1.92 sits at (100 - 30) / 10 = progress
	 * 7.
	 */
	public static final float DEFAULT_LINE_SPACE = 1.92f;

	public static final String FONT_WEIGHT_ORIGIN = "initial";
	private static final int DEFAULT_PERCENT_VALUE = 100;

	/**
	 * Debounce window, in milliseconds, for preview rebuilds.
	 */
	private static final int UPDATE_DELAY_TIME = 300;

	/**
	 * Bound to the looper of the thread that builds the fragment. The JavaScript callbacks post
	 * through it so their view changes run there instead of on the WebView's bridge thread, and it
	 * also carries the debounced preview rebuild.
	 */
	private Handler mUpdateHandler = new Handler();

	/**
	 * Set by the font size bar to the chosen percent, e.g. 120 for progress 18.
	 */
	private float mFontSizePercent = DEFAULT_PERCENT_VALUE;
	private float mLineSpacePercent = DEFAULT_PERCENT_VALUE;
	private float mParagraphSpacePercent = DEFAULT_PERCENT_VALUE;
	


	/**
	 * The main fragment must be found first, because the book record, the live config and the epub
	 * view all come from it. The controller's init must create the working config before
	 * LoadFirstWebSetting reads it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mainFragment = (CremaEPUBMainFragment) getActivity().getSupportFragmentManager().findFragmentByTag("CremaEPUBMainFragment");

		rootView = inflater.inflate(R.layout.epub_setting_fragment, null);
		_eBookInfo = mainFragment._bookInfo;
		initView();

		mWebSettingControler = new WebSettingControler();
		mWebSettingControler.init();

		// Must precede LoadFirstWebSetting, which ends by scheduling a preview rebuild that reads
		// the display metrics and the WebView set up here.
		initwebview();
		mWebSettingControler.LoadFirstWebSetting();


		// Shared notice for the book-style guard; its accept button has no listener, so pressing
		// it only dismisses the dialog.
		alertDialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.alert)
				.setMessage(R.string.epub_alert_please_bookstyle_uncheck)
				.setCancelable(false)
				.setPositiveButton(R.string.accept, null)
				.create();

		return rootView;
	}

	/**
	 * Looks up every control and wires this fragment as its click or checked listener. The spacing
	 * and margin seekbars get their change listeners later, from the selectors in
	 * LoadFirstWebSetting, while the brightness bar gets its own listener here.
	 */
	private void initView() {

		btnClose = (Button) rootView.findViewById(R.id.button_close);
		btnClose.setOnClickListener(this);

		btnAccept = (Button) rootView.findViewById(R.id.button_accept);
		btnAccept.setOnClickListener(this);

		inpageFontsetSampleview = (RelativeLayout) rootView.findViewById(R.id.inpage_fontset_sampleview);
		mWebView = (WebView) rootView.findViewById(R.id.inpage_fontset_example_text);

		flProgress = (FrameLayout) rootView.findViewById(R.id.fl_progress);

		checkBoxEpubBookStyle = (CheckBox) rootView.findViewById(R.id.checkbox_epub_book_style);
		checkBoxEpubBookStyle.setOnCheckedChangeListener(this);

		// font size
		tvFontSizeDown = (TextView) rootView.findViewById(R.id.tv_font_size_down);
		tvFontSizeDown.setOnClickListener(this);
		seekbarFontSize = (SeekBar) rootView.findViewById(R.id.seekbar_font_size);
		tvFontSizeUp = (TextView) rootView.findViewById(R.id.tv_font_size_up);
		tvFontSizeUp.setOnClickListener(this);

		btnEpubFontStyle = (Button) rootView.findViewById(R.id.button_epub_font_style);
		btnEpubFontStyle.setOnClickListener(this);
		fontNameTxt = (TextView) rootView.findViewById(R.id.fontnametxt);
		btnAddFont = (Button) rootView.findViewById(R.id.button_add_font);
		btnAddFont.setOnClickListener(this);

		// theme
		btnThemeNone = (Button) rootView.findViewById(R.id.button_theme_none);
		btnThemeNone.setOnClickListener(this);
		btnThemeWhite = (Button) rootView.findViewById(R.id.button_theme_white);
		btnThemeWhite.setOnClickListener(this);

		btnThemeBlack = (Button) rootView.findViewById(R.id.button_theme_black);
		btnThemeBlack.setOnClickListener(this);
		btnThemeBrown = (Button) rootView.findViewById(R.id.button_theme_brown);
		btnThemeBrown.setOnClickListener(this);

		btnThemeGray = (Button) rootView.findViewById(R.id.button_theme_gray);
		btnThemeGray.setOnClickListener(this);

		// line space
		vLineSpaceDown = rootView.findViewById(R.id.v_line_space_down);
		vLineSpaceDown.setOnClickListener(this);
		seekbarLineSpace = (SeekBar) rootView.findViewById(R.id.seekbar_line_space);
		vLineSpaceUp = rootView.findViewById(R.id.v_line_space_up);
		vLineSpaceUp.setOnClickListener(this);

		// top/bottom blank
		vLineBlankTopBottomDown = rootView.findViewById(R.id.v_line_blank_top_bottom_down);
		vLineBlankTopBottomDown.setOnClickListener(this);
		seekbarLineBlankTopBottome = (SeekBar) rootView.findViewById(R.id.seekbar_line_blank_top_bottom);
		vLineBlankTopBottomUp = rootView.findViewById(R.id.v_line_blank_top_bottom_up);
		vLineBlankTopBottomUp.setOnClickListener(this);


		// left/right blank
		vLineBlankLeftRightDown = rootView.findViewById(R.id.v_line_blank_left_right_down);
		vLineBlankLeftRightDown.setOnClickListener(this);
		seekbarLineBlankLeftRight = (SeekBar) rootView.findViewById(R.id.seekbar_line_blank_left_right);
		vLineBlankLeftRightUp = rootView.findViewById(R.id.v_line_blank_left_right_up);
		vLineBlankLeftRightUp.setOnClickListener(this);

		//Align
		btnAlignNone = (Button) rootView.findViewById(R.id.button_align_none);
		btnAlignNone.setOnClickListener(this);
		btnAlignLeft = (Button) rootView.findViewById(R.id.button_align_left);
		btnAlignLeft.setOnClickListener(this);
		btnAlignCenter = (Button) rootView.findViewById(R.id.button_align_center);
		btnAlignCenter.setOnClickListener(this);
		btnAlignRight = (Button) rootView.findViewById(R.id.button_align_right);
		btnAlignRight.setOnClickListener(this);
		btnAlignMix = (Button) rootView.findViewById(R.id.button_align_mix);
		btnAlignMix.setOnClickListener(this);

		// paragraph space
		vPageSpaceDown = rootView.findViewById(R.id.v_page_space_down);
		vPageSpaceDown.setOnClickListener(this);
		seekbarPageSpace = (SeekBar) rootView.findViewById(R.id.seekbar_page_space);
		vPageSpaceUp = rootView.findViewById(R.id.v_page_space_up);
		vPageSpaceUp.setOnClickListener(this);


		// indent
		vIndentDown = rootView.findViewById(R.id.v_indent_down);
		vIndentDown.setOnClickListener(this);
		seekbarIndent = (SeekBar) rootView.findViewById(R.id.seekbar_indent);
		vIndentUp = rootView.findViewById(R.id.v_indent_up);
		vIndentUp.setOnClickListener(this);


		// bright
		vScreenBrightDown = rootView.findViewById(R.id.v_screen_bright_down);
		vScreenBrightDown.setOnClickListener(this);
		seekbarScreenBright = (SeekBar) rootView.findViewById(R.id.seekbar_screen_bright);
		seekbarScreenBright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			int startProgress = 0;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			// In automatic brightness mode, remembers where the bar was when the touch began and
			// shows a notice, so onProgressChanged can snap back to that position.
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				try {
					int mode = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
					if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
						startProgress = seekBar.getProgress();
						Toast.makeText(getActivity(), R.string.msg_brightness_auto_mode, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.e("EpubViewer", e.toString());
				}
			}

			// Fires for both touch and programmatic changes. In automatic mode it restores
			// startProgress, leaving the system value alone; in manual mode it writes the progress
			// as the system brightness. A missing setting or a refused write throws, and the
			// exception is only logged.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				try {
					int mode = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
					if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
						seekBar.setProgress(startProgress);
					} else {
						Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, progress);
					}
				} catch (Exception e) {
					Log.e("EpubViewer", e.toString());
				}
			}
		});
		vScreenBrightUp = rootView.findViewById(R.id.v_screen_bright_up);
		vScreenBrightUp.setOnClickListener(this);

		// Runs after the listener is attached, so in manual mode the initial setProgress goes
		// through onProgressChanged and writes the same brightness back.
		setBrightprogress();

		// screen lock
		cbScreenLock = (CheckBox) rootView.findViewById(R.id.cb_epub_screen_lock);
		cbScreenLock.setOnCheckedChangeListener(this);
		// setChecked triggers onCheckedChanged, which stores the flag again and, when true, locks
		// rotation to the current orientation.
		cbScreenLock.setChecked(Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_EPUB_SCREEN_LOCK"));


		setSampleViewHeight(getResources().getConfiguration());

		// From API 23, writing system settings needs a permission the user grants in system
		// settings; without it, the brightness writes above fail. The dialog offers to open the
		// manage-write-settings screen for this package.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getActivity())) {
			new AlertDialog.Builder(context)
					.setMessage(R.string.setting_dialog_message_brightness_permission)
					.setPositiveButton(R.string.setting_dialog_button_text_move, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
						}
					})
					.setNegativeButton(R.string.cancel, null)
					.show();
		}
	}

	/**
	 * Rotation changes the sample height and swaps the screen width and height, so the metrics are
	 * re-read before the preview is rebuilt with the new content size.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		setSampleViewHeight(newConfig);
		WindowManager wm = getActivity().getWindowManager();
		Display d = wm.getDefaultDisplay();
		d.getMetrics(mDisplayMetrics);
		updateWebView();
	}

	/**
	 * Uses 250 dp in portrait and 150 dp in every other orientation, converted to pixels; e.g. at
	 * a density of 2.0, 250 dp gives 500 px. The cast expects the container's parent to be a
	 * LinearLayout.
	 */
	private void setSampleViewHeight(Configuration configuration) {
		if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) inpageFontsetSampleview.getLayoutParams();
			params.height = (int) height;
			inpageFontsetSampleview.setLayoutParams(params);
		} else {
			float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) inpageFontsetSampleview.getLayoutParams();
			params.height = (int) height;
			inpageFontsetSampleview.setLayoutParams(params);
		}
	}


	/**
	 * Replaces the font list with the database list; unlike the controller's constructor, it does
	 * not append files from the user font folder.
	 */
	public void fontDataRefresh() {
		mWebSettingControler.mFontList = getDBHelper().selectFontInfoList();
	}

	/**
	 * Preselects the last list entry whose family matches the working font (trimmed, ignoring
	 * case), or entry 0 if none does. The default font is held as an empty family, so it matches
	 * only an entry whose family was emptied by setFontUI.
	 */
	private void showfontSelectDialog() {


		int selected = 0;

		for (int i = 0; i < mWebSettingControler.mFontList.size(); i++) {
			FontInfo fi = mWebSettingControler.mFontList.get(i);
			if (mWebSettingControler.getTempCon().getFont().trim().equalsIgnoreCase(fi.fontFamily)) {
				selected = i;
			}
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		CustomCheckListAdapter adapter = new CustomCheckListAdapter(getActivity(), selected, mWebSettingControler.mFontList);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				// The picked entry goes through setFontUI, which updates the label, the working
				// font and path, and schedules a preview rebuild.
				FontInfo selectedFi = mWebSettingControler.mFontList.get(arg1);
				mWebSettingControler.setFontUI(selectedFi);

				dialog.dismiss();
			}
		});

		final AlertDialog dialog = builder.create();

		ListView listView = dialog.getListView();
		// The divider height is in pixels.
		listView.setDividerHeight(4);


		dialog.show();

	}

	/**
	 * Starts the bar at the current system brightness; if the setting cannot be read, the bar
	 * keeps its layout value.
	 */
	private void setBrightprogress() {

		try {
			int brightness = Settings.System.getInt(getActivity().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
			seekbarScreenBright.setProgress(brightness);
		} catch (Exception e) {
			Log.e("EpubViewer", "set bright error");
		}
	}

	/**
	 * Starts pagination after each preview load, unless the fragment is detached, the URL has a
	 * '#' after its first character, or the page is about:blank. indexOf returns -1 when there is
	 * no '#' and 0 when it leads, and both of these pass.
	 */
	private class BDBWebViewCleint extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			if (isAdded() && url.indexOf("#") <= 0 && !url.equalsIgnoreCase("about:blank")) {
				InitPage();
			}

		}

	}

	/**
	 * Reads the screen metrics and configures the preview WebView: JavaScript and DOM storage are
	 * on for the page script, the cache is not used, zoom is off, scrollbars are hidden and long
	 * presses are swallowed.
	 */
	private void initwebview() {

		mDisplayMetrics = new DisplayMetrics();

		WindowManager wm = getActivity().getWindowManager();
		Display d = wm.getDefaultDisplay();
		d.getMetrics(mDisplayMetrics);
		mPixelRatio = mDisplayMetrics.densityDpi / 100;

		mWebClient = new BDBWebViewCleint();

		mWebView.setWebViewClient(mWebClient);
		WebSettings settings = mWebView.getSettings();

		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setAllowFileAccess(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			settings.setAllowFileAccessFromFileURLs(false);
			settings.setAllowUniversalAccessFromFileURLs(false);
		}
		settings.setSaveFormData(false);

		settings.setJavaScriptEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDomStorageEnabled(true);
		settings.setLoadWithOverviewMode(true);

		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setPluginState(WebSettings.PluginState.ON);

		settings.setSupportMultipleWindows(false);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			settings.setUseWideViewPort(true);
		} else {
			settings.setUseWideViewPort(false);
		}


		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setScrollContainer(false);

		// Exposes this fragment's @JavascriptInterface methods to page script under the name
		// android; those methods run on the WebView's bridge thread, not the UI thread.
		mWebView.addJavascriptInterface(this, "android");
		mWebView.setLongClickable(false);
		mWebView.setClickable(false);
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
	}

	/**
	 * Debounces rebuilds: any pending run is cancelled before a new one is posted, so dragging the
	 * font bar through five steps within 300 ms gives a single reload with the last value.
	 */
	public void updateWebView() {
		mUpdateHandler.removeCallbacks(mUpdateRunnable);
		mUpdateHandler.postDelayed(mUpdateRunnable, UPDATE_DELAY_TIME);
	}

	/**
	 * Rebuilds the preview from the working config; does nothing while the main fragment's epub
	 * view is null.
	 */
	private final Runnable mUpdateRunnable = new Runnable() {

		public void run() {

			if (mainFragment.mEpubView != null) {

				WebSettings settings = mWebView.getSettings();
				// Text zoom is a percent, so a font size of 133 renders at 133%.
				settings.setTextZoom(mWebSettingControler.getTempCon().getFontsize());
				// The overlay stays shown until gotoCurrntPage or getCurrentPageResult hides it.
				flProgress.setVisibility(View.VISIBLE);

				// The cast binds before the multiply, so the margin level is truncated first:
				// level 2 gives 32 px per side, and 1.5 gives 16 px.
				int leftRightMarginValue = (int) mWebSettingControler.getTempCon().getLeftRightMargin() * 16;
				int topBottomMarginValue = (int) mWebSettingControler.getTempCon().getTopBottomMargin() * 16;

				// E.g. a 1080 px wide screen with 32 px per side leaves 1016 px of content; the
				// height is derived the same way from the top-bottom level.
				int mContentWidth = mDisplayMetrics.widthPixels - (leftRightMarginValue * 2);
				int mContentHeight = mDisplayMetrics.heightPixels - (topBottomMarginValue * 2);


				Log.i("EpubViewer", "------------updatewebview() configSetting----------");
				Log.i("EpubViewer", "keepBookStyle : " + mWebSettingControler.getTempCon().getKeepBookStyle());

				Log.i("EpubViewer", "eFontSize : " + mWebSettingControler.getTempCon().getFontsize());
				Log.i("EpubViewer", "nFontType : " + mWebSettingControler.getTempCon().getFont());
				Log.i("EpubViewer", "eLineHeight : " + mWebSettingControler.getTempCon().getLineHeight());
				Log.i("EpubViewer", "eMargin : " + mWebSettingControler.getTempCon().getLeftRightMargin());
				Log.i("EpubViewer", "eParagraphHeight : " + mWebSettingControler.getTempCon().getParagraphMargin());
				Log.i("EpubViewer", "m_AlignMode : " + mWebSettingControler.getTempCon().getAlignMode());
				Log.i("EpubViewer", "eTextIndent : " + mWebSettingControler.getTempCon().getIndent());
				Log.i("EpubViewer", "PageEffect : " + mWebSettingControler.getTempCon().getPageEffect());
				Log.i("EpubViewer", "eViewColor : " + mWebSettingControler.getTempCon().getBackColor());

				Log.i("EpubViewer", "getTheme : " + mWebSettingControler.getTempCon().getTheme());
				Log.i("EpubViewer", "getFontColor : " + mWebSettingControler.getTempCon().getFontColor());

				Log.i("EpubViewer", "getFontPath : " + mWebSettingControler.getTempCon().getFontPath());

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();

				params.width = mContentWidth;
				params.height = mContentHeight;
				// The cast expects a RelativeLayout parent. The view gets the same width and
				// height that are passed to the epub view below, so the generated page fits it.
				params.setMargins(leftRightMarginValue, topBottomMarginValue, leftRightMarginValue, topBottomMarginValue);

				mWebView.setLayoutParams(params);

				String html = mainFragment.mEpubView.GetCurrentHtmlForPreview(mWebSettingControler.getTempCon(), mContentWidth, mContentHeight);
				String path = mainFragment.mEpubView.GetCurrentHtmlPathForPreview();

				// The base URL points at the path the epub view returns, so relative links in the
				// HTML resolve against it.
				mWebView.loadDataWithBaseURL("file://" + path, html, "text/html", "utf-8", "");
			}
		}
	};

	/**
	 * Returns false only when every compared field of the working config equals the live one, with
	 * floats compared exactly. The working font is trimmed before comparing but the live one is
	 * not. Font path and background colour are logged but not compared.
	 */
	private boolean isChangeSetting() {

		Log.i("EpubViewer", "------------isChangeSetting----------");

		Log.i("EpubViewer", "getFontsiz : " + mWebSettingControler.getTempCon().getFontsize() + " = " + mWebSettingControler.getConfig().getFontsize());
		Log.i("EpubViewer", "getFontFamily : " + mWebSettingControler.getTempCon().getFont() + " = " + mWebSettingControler.getConfig().getFont());
		Log.i("EpubViewer", "getFontWeight : " + mWebSettingControler.getTempCon().getFontWeight() + " = " + mWebSettingControler.getConfig().getFontWeight());

		Log.i("EpubViewer", "getTopBottomMargin : " + mWebSettingControler.getTempCon().getTopBottomMargin() + " = " + mWebSettingControler.getConfig().getTopBottomMargin());

		Log.i("EpubViewer", "getLineHeight : " + mWebSettingControler.getTempCon().getLineHeight() + " = " + mWebSettingControler.getConfig().getLineHeight());
		Log.i("EpubViewer", "getLeftRightMargin : " + mWebSettingControler.getTempCon().getLeftRightMargin() + " = " + mWebSettingControler.getConfig().getLeftRightMargin());
		Log.i("EpubViewer", "getParagraphMargin : " + mWebSettingControler.getTempCon().getParagraphMargin() + " = " + mWebSettingControler.getConfig().getParagraphMargin());
		Log.i("EpubViewer", "getAlignMode : " + mWebSettingControler.getTempCon().getAlignMode() + " = " + mWebSettingControler.getConfig().getAlignMode());
		Log.i("EpubViewer", "getIndent : " + mWebSettingControler.getTempCon().getIndent() + " = " + mWebSettingControler.getConfig().getIndent());
		Log.i("EpubViewer", "getPageEffect : " + mWebSettingControler.getTempCon().getPageEffect() + " = " + mWebSettingControler.getConfig().getPageEffect());
		Log.i("EpubViewer", "getBackColor : " + mWebSettingControler.getTempCon().getBackColor() + " = " + mWebSettingControler.getConfig().getBackColor());

		Log.i("EpubViewer", "getTheme : " + mWebSettingControler.getTempCon().getTheme() + " = " + mWebSettingControler.getConfig().getTheme());

		Log.i("EpubViewer", "bookStyle :  = " + _eBookInfo.keepBookStyle + "/" + mWebSettingControler.getTempCon().getKeepBookStyle());

		Log.i("EpubViewer", "getFontpath : " + mWebSettingControler.getTempCon().getFontPath() + " = " + mWebSettingControler.getConfig().getFontPath());

		// A single difference, e.g. an indent of 0.3 against 1.0, makes this return true, and the
		// main view is reconfigured on accept.
		if (mWebSettingControler.getTempCon().getFont().trim().equals(mWebSettingControler.getConfig().getFont())
				&& mWebSettingControler.getConfig().getAlignMode() == mWebSettingControler.getTempCon().getAlignMode()
				&& mWebSettingControler.getConfig().getFontsize() == mWebSettingControler.getTempCon().getFontsize()
				&& mWebSettingControler.getConfig().getIndent() == mWebSettingControler.getTempCon().getIndent()
				&& mWebSettingControler.getConfig().getLineHeight() == mWebSettingControler.getTempCon().getLineHeight()
				&& mWebSettingControler.getConfig().getTopBottomMargin() == mWebSettingControler.getTempCon().getTopBottomMargin()
				&& mWebSettingControler.getConfig().getLeftRightMargin() == mWebSettingControler.getTempCon().getLeftRightMargin()
				&& mWebSettingControler.getConfig().getParagraphMargin() == mWebSettingControler.getTempCon().getParagraphMargin()
				&& mWebSettingControler.getConfig().getFontWeight().equals(mWebSettingControler.getTempCon().getFontWeight())
				&& mWebSettingControler.getConfig().getTheme().equals(mWebSettingControler.getTempCon().getTheme())
				&& mWebSettingControler.getConfig().getKeepBookStyle() == mWebSettingControler.getTempCon().getKeepBookStyle()

				&& mWebSettingControler.getConfig().getPageEffect() == mWebSettingControler.getTempCon().getPageEffect()) {
			return false;
		}
		return true;
	}

	/**
	 * Logs the working and live values side by side, then stores the working config along with
	 * whether it differs from the live config.
	 */
	private void epubSetting() {
		Log.i("EpubViewer", "------------epubSetting ()  configSetting----------");
		Log.i("EpubViewer", "getKeepBookStyle : " + mWebSettingControler.getTempCon().getKeepBookStyle() + " = " + _eBookInfo.keepBookStyle);
		Log.i("EpubViewer", "getFontsiz : " + mWebSettingControler.getTempCon().getFontsize() + " = " + mWebSettingControler.getConfig().getFontsize());
		Log.i("EpubViewer", "getFont : " + mWebSettingControler.getTempCon().getFont() + " = " + mWebSettingControler.getConfig().getFont());
		Log.i("EpubViewer", "getLineHeight : " + mWebSettingControler.getTempCon().getLineHeight() + " = " + mWebSettingControler.getConfig().getLineHeight());
		Log.i("EpubViewer", "getLeftRightMargin : " + mWebSettingControler.getTempCon().getLeftRightMargin() + " = " + mWebSettingControler.getConfig().getLeftRightMargin());
		Log.i("EpubViewer", "getParagraphMargin : " + mWebSettingControler.getTempCon().getParagraphMargin() + " = " + mWebSettingControler.getConfig().getParagraphMargin());
		Log.i("EpubViewer", "getAlignMode : " + mWebSettingControler.getTempCon().getAlignMode() + " = " + mWebSettingControler.getConfig().getAlignMode());
		Log.i("EpubViewer", "getIndent : " + mWebSettingControler.getTempCon().getIndent() + " = " + mWebSettingControler.getConfig().getIndent());
		Log.i("EpubViewer", "getPageEffect : " + mWebSettingControler.getTempCon().getPageEffect() + " = " + mWebSettingControler.getConfig().getPageEffect());
		Log.i("EpubViewer", "getBackColor : " + mWebSettingControler.getTempCon().getBackColor() + " = " + mWebSettingControler.getConfig().getBackColor());
		Log.i("EpubViewer", "getTheme : " + mWebSettingControler.getTempCon().getTheme() + " = " + mWebSettingControler.getConfig().getTheme());
		saveBookInfo(mWebSettingControler.getTempCon(), isChangeSetting());
	}

	/**
	 * Writes the working config into the book record and the database every time; the main view is
	 * reconfigured only when isChange is true. The page effect passed to ReConfig is always NONE,
	 * whatever the working config holds.
	 */
	private void saveBookInfo(final BDBePubViewConfig mBdBePubViewConfig, boolean isChange) {
		final FontInfo mFontInfo = getFontInfo(mBdBePubViewConfig.getFont());
		// An in-app font whose path, from "fonts" onward, contains DroidSans is the default font
		// and is stored with an empty family and path; e.g. /system/fonts/DroidSans.ttf becomes ""
		// and "".
		if (mFontInfo.fontPosType.equals("in_app")) {
			int index = mFontInfo.path.indexOf("fonts");
			if (index >= 0) {
				String font = mFontInfo.path.substring(index);
				if (font.contains("DroidSans")) {
					mFontInfo.fontFamily = "";
					mFontInfo.path = "";
				}
			}
		}
		// Numbers are stored as their string forms, e.g. 133 becomes "133" and 1.92 becomes
		// "1.92".
		_eBookInfo.fontSize = "" + mBdBePubViewConfig.getFontsize();
		_eBookInfo.fontFamily = mFontInfo.fontFamily;
		_eBookInfo.lineHeight = "" + mBdBePubViewConfig.getLineHeight();
		_eBookInfo.textMargin = "" + mBdBePubViewConfig.getLeftRightMargin();
		_eBookInfo.textAlign = getToString(mBdBePubViewConfig.getAlignMode());
		_eBookInfo.paragraphMargin = "" + mBdBePubViewConfig.getParagraphMargin();
		_eBookInfo.paragraphIndent = "" + mBdBePubViewConfig.getIndent();
		// Stored as "Y" or "N", the form that init reads back, ignoring case.
		_eBookInfo.keepBookStyle = mBdBePubViewConfig.getKeepBookStyle() ? "Y" : "N";
		_eBookInfo.theme = mBdBePubViewConfig.getTheme();

		getDBHelper().updateBookInfo(_eBookInfo);

		Log.i("EpubViewer", "------------saveBookInfo() configSetting----------");
		Log.i("EpubViewer", "isChange : " + isChange);

		Log.i("EpubViewer", "mBdBePubViewConfig.getKeepBookStyle()=" + mBdBePubViewConfig.getKeepBookStyle());
		Log.i("EpubViewer", "mFontInfo.fontFamily=" + mFontInfo.fontFamily);
		Log.i("EpubViewer", "mFontInfo.path=" + mFontInfo.path);
		Log.i("EpubViewer", "mBdBePubViewConfig.getFontsize()=" + mBdBePubViewConfig.getFontsize());
		Log.i("EpubViewer", "mBdBePubViewConfig.getFontWeight()=" + mBdBePubViewConfig.getFontWeight());
		Log.i("EpubViewer", "mBdBePubViewConfig.getLineHeight()=" + mBdBePubViewConfig.getLineHeight());
		Log.i("EpubViewer", "mBdBePubViewConfig.getLeftRightMargin()=" + mBdBePubViewConfig.getLeftRightMargin());
		Log.i("EpubViewer", "mBdBePubViewConfig.getTopBottomMargin()=" + mBdBePubViewConfig.getTopBottomMargin());
		Log.i("EpubViewer", "mBdBePubViewConfig.getParagraphMargin()=" + mBdBePubViewConfig.getParagraphMargin());
		Log.i("EpubViewer", "mBdBePubViewConfig.getAlignMode()=" + mBdBePubViewConfig.getAlignMode());
		Log.i("EpubViewer", "mBdBePubViewConfig.getIndent()=" + mBdBePubViewConfig.getIndent());
		Log.i("EpubViewer", "mBdBePubViewConfig.getPageEffect()=" + mBdBePubViewConfig.getPageEffect());
		Log.i("EpubViewer", "mBdBePubViewConfig.getTheme()=" + mBdBePubViewConfig.getTheme());
		Log.i("EpubViewer", "mBdBePubViewConfig.getUseGlobalConfig()=" + mBdBePubViewConfig.getUseGlobalConfig());

		if (isChange) {
			// When called from the click handler, which runs on the UI thread, runOnUiThread runs
			// this at once, before popBackStack.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mainFragment.mEpubView.ReConfig(mBdBePubViewConfig.getKeepBookStyle(), mFontInfo.fontFamily, mFontInfo.path, mBdBePubViewConfig.getFontsize(), mBdBePubViewConfig.getFontWeight(), mBdBePubViewConfig.getLineHeight(),
													mBdBePubViewConfig.getLeftRightMargin(), mBdBePubViewConfig.getTopBottomMargin(), mBdBePubViewConfig.getParagraphMargin(), mBdBePubViewConfig.getAlignMode(), mBdBePubViewConfig.getIndent(),
													PAGE_ANIMATION_EFFECT.NONE, mBdBePubViewConfig.getTheme(), mBdBePubViewConfig.getUseGlobalConfig());

				}
			});
		}

	}

	/**
	 * Resolves a family name in up to three steps: the database, then the in-memory list (which
	 * also holds user font files), then a built-in DroidSans entry. When the controller does not
	 * exist yet, the database's DroidSans row is returned instead, and that lookup can return
	 * null.
	 */
	private FontInfo getFontInfo(String font_family) {
		FontInfo mFontInfo = getDBHelper().selectFontInfoFromFontFamily(font_family);

		if (mFontInfo == null) {
			if (mWebSettingControler != null) {
				Iterator<FontInfo> iterator = mWebSettingControler.mFontList.iterator();
				while (iterator.hasNext()) {
					mFontInfo = iterator.next();
					if (mFontInfo.fontFamily.equals(font_family))
						return mFontInfo;
				}

				// no match in the list: fall back to the system DroidSans font
				mFontInfo = new FontInfo();
				mFontInfo.fontName = getString(R.string.font_DroidSans);
				mFontInfo.fontPosType = "in_app";
				mFontInfo.fontFamily = "DroidSans";
				mFontInfo.url = "file:///system/fonts/DroidSans.ttf";
				mFontInfo.path = "/system/fonts/DroidSans.ttf";
				return mFontInfo;
			} else {
				mFontInfo = getDBHelper().selectFontInfoFromFontFamily("DroidSans");
			}

		}

		return mFontInfo;
	}

	/**
	 * Maps an align mode to its stored text. NONE_ALIGN and any unlisted mode fall through to the
	 * "justify" default, so NONE and JUSTIFY are stored alike.
	 */
	private static String getToString(PARAGRAPH_ALIGN_MODE malign) {
		String Algin = "justify";
		switch (malign) {
		case LEFT_ALIGN:
			Algin = "left";
			break;

		case CENTER_ALIGN:
			Algin = "center";
			break;

		case RIGHT_ALIGN:
			Algin = "right";
			break;

		case JUSTIFY_ALIGN:
			Algin = "justify";
			break;
		}
		return Algin;
	}

	/**
	 * Holds the font list, one selector per seekbar and the working config. Its setters update the
	 * matching buttons, write the working config and schedule a preview rebuild.
	 */
	private class WebSettingControler {
		public ArrayList<FontInfo> mFontList;

		public FontSizeSelector mFontSizeSelector;
		public LineSpaceSelector mLineSpaceSelector;
		public TopBottomMarginSelector mTopBottomMarginSelector;
		public LeftRightMarginSelector mLeftRightMarginSelector;
		public ParagraphMarginSelector mParagraphMarginSelector;
		public IndentSelector mIndentSelector;

		/**
		 * Working copy of the live config; it stays null until init runs.
		 */
		public BDBePubViewConfig mBdBePubViewConfig;

		/**
		 * The selectors are created without seekbars; each gets its bar in LoadFirstWebSetting.
		 * Fonts load from the database first, and then user font files are appended.
		 */
		public WebSettingControler() {

			mFontList = null;

			mFontSizeSelector = new FontSizeSelector();
			mLineSpaceSelector = new LineSpaceSelector();
			mTopBottomMarginSelector = new TopBottomMarginSelector();
			mLeftRightMarginSelector = new LeftRightMarginSelector();
			mParagraphMarginSelector = new ParagraphMarginSelector();
			mIndentSelector = new IndentSelector();

			mFontList = getDBHelper().selectFontInfoList();
			addUserFont();
			mBdBePubViewConfig = null;
		}

		/**
		 * Must run before anything reads getTempCon. The copy keeps later edits off the live
		 * config until accept. The book's stored style flag is then applied to both configs, so it
		 * never counts as a change by itself.
		 */
		public void init() {

			Log.i("setting", "------------getConfig----------");
			Log.i("setting", "keepBookStyle : " + getConfig().getKeepBookStyle());
			Log.i("setting", "bookStyleOrg : " + _eBookInfo.keepBookStyle);

			Log.i("setting", "eFontSize : " + getConfig().getFontsize());
			Log.i("setting", "nFontType : " + getConfig().getFont());
			Log.i("setting", "eLineHeight : " + getConfig().getLineHeight());
			Log.i("setting", "eMargin : " + getConfig().getLeftRightMargin());
			Log.i("setting", "eParagraphHeight : " + getConfig().getParagraphMargin());
			Log.i("setting", "m_AlignMode : " + getConfig().getAlignMode());
			Log.i("setting", "eTextIndent : " + getConfig().getIndent());
			Log.i("setting", "PageEffect : " + getConfig().getPageEffect());
			Log.i("setting", "eViewColor : " + getConfig().getBackColor());
			Log.i("setting", "getTheme : " + getConfig().getTheme());
			Log.i("setting", "getFontColor : " + getConfig().getFontColor());
			Log.i("setting", "getFontPath : " + getConfig().getFontPath());

			mBdBePubViewConfig = getConfig().copy();

			if (_eBookInfo.keepBookStyle.equalsIgnoreCase("Y")) {
				getConfig().setKeepBookStyle(true);
				getTempCon().setKeepBookStyle(true);

			} else {
				getConfig().setKeepBookStyle(false);
				getTempCon().setKeepBookStyle(false);
			}
		}

		/**
		 * The working copy that every control edits.
		 */
		public BDBePubViewConfig getTempCon() {
			return this.mBdBePubViewConfig;
		}

		/**
		 * The main fragment's live config, used as the baseline in isChangeSetting.
		 */
		public BDBePubViewConfig getConfig() {
			return mainFragment.mConfig;
		}

		/**
		 * Sets each seekbar's range and then moves it to the stored value. Each setSelector snaps
		 * the value to a step, writes it back into the working config and calls setProgress, which
		 * reaches onProgressChanged only if the progress actually changes.
		 */
		public void LoadFirstWebSetting() {

			Log.i("setting", "------------LoadFirstWebSetting() configSetting----------");
			Log.i("setting", "keepBookStyle : " + getTempCon().getKeepBookStyle());
			Log.i("setting", "eFontSize : " + getTempCon().getFontsize());
			Log.i("setting", "nFontType : " + getTempCon().getFont());
			Log.i("setting", "eLineHeight : " + getTempCon().getLineHeight());
			Log.i("setting", "eMargin : " + getTempCon().getLeftRightMargin());
			Log.i("setting", "eParagraphHeight : " + getTempCon().getParagraphMargin());
			Log.i("setting", "m_AlignMode : " + getTempCon().getAlignMode());
			Log.i("setting", "eTextIndent : " + getTempCon().getIndent());
			Log.i("setting", "PageEffect : " + getTempCon().getPageEffect());
			Log.i("setting", "eViewColor : " + getTempCon().getBackColor());
			Log.i("setting", "getTheme : " + getTempCon().getTheme());
			Log.i("setting", "getFontColor : " + getTempCon().getFontColor());
			Log.i("setting", "getFontPath : " + getTempCon().getFontPath());

			// Max progress is (200 - 30) / 5 = 34.
			mFontSizeSelector.initSeekbar(seekbarFontSize, 5, 30, 200);// 30%~200%, 5% steps
			mFontSizeSelector.setSelector(getTempCon().getFontsize());
			setFontInfo(getTempCon().getFont());
			setBgTheme(getTempCon().getTheme());

			// Max progress is (200 - 30) / 10 = 17. The line height is snapped here, before the
			// paragraph margin, because the margin is matched against multiples of the current
			// line height. The paragraph bar has no seekbar yet, so the margin recompute in
			// LineSpaceSelector is skipped.
			mLineSpaceSelector.initSeekbar(seekbarLineSpace, 10, 30, 200);// 30%~200%, 10% steps
			mLineSpaceSelector.setSelector(getTempCon().getLineHeight());
			setAlign(getTempCon().getAlignMode());
			// The top-bottom, left-right and paragraph bars have five positions each; the indent
			// bar has four.
			mTopBottomMarginSelector.initSeekbar(seekbarLineBlankTopBottome, 1, 0, 4);
			mTopBottomMarginSelector.setSelector(getTempCon().getTopBottomMargin());
			mLeftRightMarginSelector.initSeekbar(seekbarLineBlankLeftRight, 1, 0, 4);
			mLeftRightMarginSelector.setSelector(getTempCon().getLeftRightMargin());
			mParagraphMarginSelector.initSeekbar(seekbarPageSpace, 1, 0, 4);
			mParagraphMarginSelector.setSelector(getTempCon().getParagraphMargin());
			mIndentSelector.initSeekbar(seekbarIndent, 1, 0, 3);
			mIndentSelector.setSelector(getTempCon().getIndent());
			// Applied after the seekbars, so their setup runs before the guard in
			// onProgressChanged can see the box checked from the stored flag. Checking it also
			// fires onCheckedChanged, which sets the white theme.
			checkBoxEpubBookStyle.setChecked(getTempCon().getKeepBookStyle());
			// Ensures one rebuild even if no bar moved, since setProgress to an unchanged value
			// fires no callback.
			updateWebView();
		}

		/**
		 * Appends a FontInfo for each .ttf or .otf file (extension compared ignoring case) in the
		 * user font folder. The family is the file name, and the label number is the file's
		 * position in the listing, so with files a.txt and b.ttf the font gets number 1.
		 */
		public void addUserFont() {
			String path = Const.getUserFontsPath(getActivity());
			if (path != null) {
				String ext;
				FontInfo fontInfo;

				File file = new File(path);
				if (file != null && file.exists() && file.canRead()) {
					File[] files = file.listFiles();
					int i, count = files.length;
					for (i = 0; i < count; i++) {
						ext = FileUtils.getExtension(files[i]);
						if (!TextUtils.isEmpty(ext) && (ext.equalsIgnoreCase("ttf") || ext.equalsIgnoreCase("otf"))) {

							fontInfo = new FontInfo();
							fontInfo.fontName = getString(R.string.user_font) + String.valueOf(i);
							fontInfo.fontPosType = "user";
							fontInfo.fontFamily = files[i].getName();
							fontInfo.url = "file:///" + files[i].getAbsolutePath();
							fontInfo.path = files[i].getAbsolutePath();
							mFontList.add(fontInfo);
						}
					}
				}
			}
		}

		// align
		private void setAlign(PARAGRAPH_ALIGN_MODE mAlign) {
			// Clears every align button and then marks the one for the mode; the mode is then
			// stored and a rebuild scheduled.
			btnAlignNone.setSelected(false);
			btnAlignLeft.setSelected(false);
			btnAlignCenter.setSelected(false);
			btnAlignRight.setSelected(false);
			btnAlignMix.setSelected(false);
			switch (mAlign) {
			case LEFT_ALIGN:
				btnAlignLeft.setSelected(true);
				break;

			case CENTER_ALIGN:
				btnAlignCenter.setSelected(true);
				break;

			case RIGHT_ALIGN:
				btnAlignRight.setSelected(true);
				break;

			case JUSTIFY_ALIGN:
				btnAlignMix.setSelected(true);
				break;

			case NONE_ALIGN:
				btnAlignNone.setSelected(true);
				break;
			}

			mWebSettingControler.getTempCon().setAlignMode(mAlign);
			updateWebView();
		}

		/**
		 * An unknown theme string leaves every theme button unselected but is still stored in the
		 * working config.
		 */
		public void setBgTheme(String theme) {
			btnThemeNone.setSelected(false);
			btnThemeWhite.setSelected(false);
			btnThemeBlack.setSelected(false);
			btnThemeBrown.setSelected(false);
			btnThemeGray.setSelected(false);

			if (theme.equals("noTheme")) {
				btnThemeNone.setSelected(true);
			} else if (theme.equals("white")) {
				btnThemeWhite.setSelected(true);
			} else if (theme.equals("black")) {
				btnThemeBlack.setSelected(true);
			} else if (theme.equals("brown")) {
				btnThemeBrown.setSelected(true);
			} else if (theme.equals("gray")) {
				btnThemeGray.setSelected(true);
			}
			mWebSettingControler.getTempCon().setTheme(theme);
			updateWebView();
		}

		/**
		 * An empty family means the default font and is looked up as DroidSans. If neither the
		 * database nor the list has the family, it returns without touching the label or the
		 * working config.
		 */
		public void setFontInfo(String fontFamily) {
			if (fontFamily.isEmpty()) {
				fontFamily = "DroidSans";
			}

			// Fontinfo DB check
			FontInfo mFontInfo = getDBHelper().selectFontInfoFromFontFamily(fontFamily);
			if (mFontInfo == null) {
				Iterator<FontInfo> iterator = mFontList.iterator();
				while (iterator.hasNext()) {
					mFontInfo = iterator.next();
					if (mFontInfo.fontFamily.equals(fontFamily)) {
						setFontUI(mFontInfo);
						return;
					}
				}
				return;
			}
			setFontUI(mFontInfo);
		}

		/**
		 * Shows the font's name in its own typeface, then stores the family and path in the
		 * working config. For the in-app DroidSans file it empties the family and path on the
		 * passed object itself, which is also the list entry. Any exception inside the try, such
		 * as an unreadable font file, is logged and the font is still applied below.
		 */
		public void setFontUI(FontInfo fi) {

			try {
				fontNameTxt.setTypeface(Typeface.createFromFile(fi.path));
				fontNameTxt.setText(fi.fontName);

				if (fi.fontPosType.equals("in_app")) {

					int index = fi.path.indexOf("fonts");
					String font = fi.path.substring(index);

					if (index >= 0 && font.contains("DroidSans")) {
						fi.fontFamily = "";
						fi.path = "";
					}

				}

			} catch (Exception e) {
				Log.e("EpubViewer", e.toString());
			}

			mWebSettingControler.getTempCon().setFont(fi.fontFamily);
			mWebSettingControler.getTempCon().setFontPath(fi.path);
			updateWebView();
		}

		/**
		 * Maps seekbar progress, an index from 0, to a setting value: min + progress * step for
		 * the percent bars, or a fixed table for the others. setSelector converts a stored value
		 * to progress, and getSelectorIndextoValue writes a progress into the working config.
		 */
		public abstract class SeekbarSelector implements SeekBar.OnSeekBarChangeListener {
			protected SeekBar seekBar;
			protected int max, min;
			protected float step;
			/**
			 * Last accepted progress, restored when the book-style guard rejects a move; it starts
			 * at 0.
			 */
			protected int prevProgress;

			public abstract void setSelector(Object index);

			public abstract void getSelectorIndextoValue(int progress);

			/**
			 * E.g. step 5, min 30 and max 200 give a bar from 0 to 34.
			 */
			public void initSeekbar(SeekBar seekbar, float step, int min, int max) {
				this.step = step;
				this.min = min;
				this.max = max;
				this.seekBar = seekbar;
				this.seekBar.setMax((int) ((max - min) / step));
				this.seekBar.setOnSeekBarChangeListener(this);
			}

			/**
			 * SeekBar clamps progress to 0..max, so stepping past either end does nothing.
			 */
			public void stepUp() {
				seekBar.setProgress((seekBar.getProgress() + 1));
			}

			public void stepDown() {
				seekBar.setProgress((seekBar.getProgress() - 1));
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			/**
			 * Runs for programmatic and touch changes alike. While book style is kept, every bar
			 * except font size snaps back and shows the notice; otherwise the value is written and
			 * a rebuild scheduled.
			 */
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				if(!(this instanceof FontSizeSelector) && checkBoxEpubBookStyle.isChecked()) {
					seekBar.setProgress(prevProgress);
					if(!alertDialog.isShowing()) {
						alertDialog.show();
					}
				} else {
					prevProgress = progress;
					getSelectorIndextoValue(progress);
					updateWebView();
				}

			}
		}

		public class FontSizeSelector extends SeekbarSelector {

			/**
			 * Converts a stored size down to a step: 160 gives round(160 / 133 * 100) = 120%,
			 * progress (120 - 30) / 5 = 18, and round(133 * 1.2) = 160 again. 150 gives 113%, and
			 * (113 - 30) / 5 truncates to progress 16, so the size snaps to 146.
			 */
			@Override
			public void setSelector(Object index) {
				int fontsize = (Integer) index;
				int percent_fontSize = Math.round(((float) fontsize / DEFAULT_FONT_SIZE) * 100);
				int progress = (int) ((percent_fontSize - min) / step);
				getSelectorIndextoValue(progress);
				seekBar.setProgress(progress);
			}

			/**
			 * Stores the size as an integer, e.g. progress 14 gives 30 + 70 = 100%, which is 133.
			 */
			@Override
			public void getSelectorIndextoValue(int index) {
				float percent_fontSize = min + (index * step);
				int fontsize = Math.round(DEFAULT_FONT_SIZE * (percent_fontSize / 100f));
				mWebSettingControler.getTempCon().setFontsize(fontsize);

				mFontSizePercent = percent_fontSize;
			}

		}

		public class LineSpaceSelector extends SeekbarSelector {

			/**
			 * Snaps the same way as font size, with step 10: 2.5 gives round(2.5 / 1.92 * 100) =
			 * 130%, progress 10, and stores 1.92 * 1.3 = 2.496.
			 */
			@Override
			public void setSelector(Object index) {
				float linesapce = (Float) index;
				int percent_linesapce = Math.round((linesapce / DEFAULT_LINE_SPACE) * 100);
				int progress = (int) ((percent_linesapce - min) / step);
				getSelectorIndextoValue(progress);
				seekBar.setProgress(progress);
			}

			@Override
			public void getSelectorIndextoValue(int index) {
				float percent_linesapce = min + (index * step);
				float linesapce = DEFAULT_LINE_SPACE * (percent_linesapce / 100f);
				mWebSettingControler.getTempCon().setLineHeight(linesapce);
				// Keep the paragraph margin on the same step of the new line height.
				if (mParagraphMarginSelector.seekBar != null) {
					mParagraphMarginSelector.getSelectorIndextoValue(mParagraphMarginSelector.seekBar.getProgress());
				}
			}

		}

		public class TopBottomMarginSelector extends SeekbarSelector {

			/**
			 * Levels 1 to 5 map to progress 0 to 4; any other value lands at 0 and is stored as
			 * level 1.
			 */
			@Override
			public void setSelector(Object index) {
				float blank = (Float) index;
				int progress = 0;
				if (blank == 1f) {
					progress = 0;
				} else if (blank == 2f) {
					progress = 1;
				} else if (blank == 3f) {
					progress = 2;
				} else if (blank == 4f) {
					progress = 3;
				} else if (blank == 5f) {
					progress = 4;
				}
				getSelectorIndextoValue(progress);
				seekBar.setProgress(progress);
			}

			/**
			 * The top-bottom level never goes below 1, so the preview always keeps at least 16 px
			 * above and below the page.
			 */
			@Override
			public void getSelectorIndextoValue(int index) {
				float blank = 0;
				switch (index) {
				case 0:
					blank = 1f;
					break;
				case 1:
					blank = 2f;
					break;
				case 2:
					blank = 3f;
					break;
				case 3:
					blank = 4f;
					break;
				case 4:
					blank = 5f;
					break;
				}
				mWebSettingControler.getTempCon().setTopBottomMargin(blank);
			}

		}

		public class LeftRightMarginSelector extends SeekbarSelector {

			/**
			 * Levels 0 to 4 map to progress 0 to 4; any other value, e.g. 2.5, lands at 0 and is
			 * stored as 0.
			 */
			@Override
			public void setSelector(Object index) {
				float blank = (Float) index;
				int progress = 0;
				if (blank == 0f) {
					progress = 0;
				} else if (blank == 1f) {
					progress = 1;
				} else if (blank == 2f) {
					progress = 2;
				} else if (blank == 3f) {
					progress = 3;
				} else if (blank == 4f) {
					progress = 4;
				}
				getSelectorIndextoValue(progress);
				seekBar.setProgress(progress);
			}

			@Override
			public void getSelectorIndextoValue(int index) {
				float blank = 0;
				switch (index) {
				case 0:
					blank = 0;
					break;
				case 1:
					blank = 1;
					break;
				case 2:
					blank = 2;
					break;
				case 3:
					blank = 3;
					break;
				case 4:
					blank = 4;
					break;
				}
				mWebSettingControler.getTempCon().setLeftRightMargin(blank);

			}

		}

		public class ParagraphMarginSelector extends SeekbarSelector {

			/**
			 * Exact float comparison against line-height multiples; a margin that matches none of
			 * them resets to 0. A line height change re-derives the margin, so a saved pair matches.
			 */
			@Override
			public void setSelector(Object index) {
				float blank = (Float) index;
				int progress;
				if (blank == 0f) {
					progress = 0;
				} else if (blank == 0.01f) {
					progress = 1;
				} else if (blank == (mWebSettingControler.getTempCon().getLineHeight() * 0.35f)) {
					progress = 2;
				} else if (blank == (mWebSettingControler.getTempCon().getLineHeight() * 0.7f)) {
					progress = 3;
				} else if (blank == (mWebSettingControler.getTempCon().getLineHeight() * 1f)) {
					progress = 4;
				} else {
					progress = 0;
				}
				getSelectorIndextoValue(progress);
				seekBar.setProgress(progress);
			}

			/**
			 * Values scale with the working line height: at 1.92, progress 2 gives 0.672, 3 gives
			 * 1.344 and 4 gives 1.92.
			 */
			@Override
			public void getSelectorIndextoValue(int index) {
				float blank = 0;
				switch (index) {
				case 0:
					blank = 0f;
					break;
				case 1:
					blank = 0.01f;
					break;
				case 2:
					blank = (mWebSettingControler.getTempCon().getLineHeight() * 0.35f);
					break;
				case 3:
					blank = (mWebSettingControler.getTempCon().getLineHeight() * 0.7f);
					break;
				case 4:
					blank = (mWebSettingControler.getTempCon().getLineHeight() * 1f);
					break;
				}
				mWebSettingControler.getTempCon().setParagraphMargin(blank);
			}

		}

		/**
		 * Indent buckets: 0 gives 0, below 1 gives 0.3, from 1 up to 2 gives 1, and 2 or more
		 * gives 2. Negative values land in the 0.3 bucket. The seekbar runs from index 0 to 3.
		 */
		public class IndentSelector extends SeekbarSelector {

			@Override
			public void setSelector(Object index) {
				float indent = (Float) index;
				int progress = 0;
				if (indent == 0f) {
					progress = 0;
				} else if (indent < 1f) {
					progress = 1;
				} else if (indent >= 1f && indent < 2f) {
					progress = 2;
				} else if (indent >= 2f) {
					progress = 3;
				}
				getSelectorIndextoValue(progress);
				seekBar.setProgress(progress);
			}

			/**
			 * Progress outside 0 to 3 stores an indent of 0.
			 */
			@Override
			public void getSelectorIndextoValue(int index) {
				float indent = 0;
				switch (index) {
				case 0:
					indent = 0f;
					break;
				case 1:
					indent = 0.3f;
					break;
				case 2:
					indent = 1f;
					break;
				case 3:
					indent = 2f;
					break;
				}
				mWebSettingControler.getTempCon().setIndent(indent);
			}

		}
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Checking book style stores the flag and forces the white theme; unchecking leaves the theme
	 * as it is. Screen lock saves the preference and either fixes rotation to the current
	 * orientation or releases it; an undefined orientation leaves the request unchanged.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		if (id == R.id.checkbox_epub_book_style) {
			mWebSettingControler.getTempCon().setKeepBookStyle(isChecked);
			if(isChecked) {
				mWebSettingControler.setBgTheme("white");

			}
		} else if (id == R.id.cb_epub_screen_lock) {
			Yes24PrefrenceManager.getInstance(getActivity()).setBoolean("KEY_EPUB_SCREEN_LOCK", isChecked);
			if(isChecked) {
				int orientation = getResources().getConfiguration().orientation;
				switch (orientation) {
					case Configuration.ORIENTATION_PORTRAIT :
						getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						break;
					case Configuration.ORIENTATION_LANDSCAPE :
						getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						break;
				}
			} else {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}
	}

	/**
	 * Close leaves without saving, so the working copy is dropped; accept saves first. The bar
	 * step buttons come next so their own guard applies. While book style is kept, any other
	 * control, such as font, theme or align, shows the notice instead.
	 */
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.button_close) {
			popBackStack();
		} else if (id == R.id.button_accept) {
			epubSetting();
			popBackStack();
		} else if (id == R.id.button_add_font) {
			AddModalFragment(R.id.fragment_container, new FontAddFragment());
		} else if (id == R.id.v_screen_bright_down) {
			seekbarScreenBright.setProgress(seekbarScreenBright.getProgress() - 1);
		} else if (id == R.id.v_screen_bright_up) {
			seekbarScreenBright.setProgress(seekbarScreenBright.getProgress() + 1);
		} else if (id == R.id.tv_font_size_down) {
			mWebSettingControler.mFontSizeSelector.stepDown();
		} else if (id == R.id.tv_font_size_up) {
			mWebSettingControler.mFontSizeSelector.stepUp();
		} else if (id == R.id.v_line_space_down) {
			mWebSettingControler.mLineSpaceSelector.stepDown();
		} else if (id == R.id.v_line_space_up) {
			mWebSettingControler.mLineSpaceSelector.stepUp();
		} else if (id == R.id.v_line_blank_top_bottom_down) {
			mWebSettingControler.mTopBottomMarginSelector.stepDown();
		} else if (id == R.id.v_line_blank_top_bottom_up) {
			mWebSettingControler.mTopBottomMarginSelector.stepUp();
		} else if (id == R.id.v_line_blank_left_right_down) {
			mWebSettingControler.mLeftRightMarginSelector.stepDown();
		} else if (id == R.id.v_line_blank_left_right_up) {
			mWebSettingControler.mLeftRightMarginSelector.stepUp();
		} else if (id == R.id.v_page_space_down) {
			mWebSettingControler.mParagraphMarginSelector.stepDown();
		} else if (id == R.id.v_page_space_up) {
			mWebSettingControler.mParagraphMarginSelector.stepUp();
		} else if (id == R.id.v_indent_down) {
			mWebSettingControler.mIndentSelector.stepDown();
		} else if (id == R.id.v_indent_up) {
			mWebSettingControler.mIndentSelector.stepUp();
		} else if(checkBoxEpubBookStyle.isChecked()&&!alertDialog.isShowing()) {
			// Font size stays exempt from this guard because its buttons were handled above.
			alertDialog.show();
		} else {
			int viewId = v.getId();
			if (viewId == R.id.button_epub_font_style) {
				showfontSelectDialog();
			} else if (viewId == R.id.button_theme_none) {
				mWebSettingControler.setBgTheme("noTheme");
			} else if (viewId == R.id.button_theme_white) {
				mWebSettingControler.setBgTheme("white");
			} else if (viewId == R.id.button_theme_black) {
				mWebSettingControler.setBgTheme("black");
			} else if (viewId == R.id.button_theme_brown) {
				mWebSettingControler.setBgTheme("brown");
			} else if (viewId == R.id.button_theme_gray) {
				mWebSettingControler.setBgTheme("gray");
			} else if (viewId == R.id.button_align_none) {
				mWebSettingControler.setAlign(PARAGRAPH_ALIGN_MODE.NONE_ALIGN);
			} else if (viewId == R.id.button_align_left) {
				mWebSettingControler.setAlign(PARAGRAPH_ALIGN_MODE.LEFT_ALIGN);
			} else if (viewId == R.id.button_align_center) {
				mWebSettingControler.setAlign(PARAGRAPH_ALIGN_MODE.CENTER_ALIGN);
			} else if (viewId == R.id.button_align_right) {
				mWebSettingControler.setAlign(PARAGRAPH_ALIGN_MODE.RIGHT_ALIGN);
			} else if (viewId == R.id.button_align_mix) {
				mWebSettingControler.setAlign(PARAGRAPH_ALIGN_MODE.JUSTIFY_ALIGN);
			}
		}
	}

	/**
	 * Calls the page script's init with the view size in page units: the view's pixels divided by
	 * scaledDensity, e.g. 1016 px at 2.625 gives 387. It also passes the tablet flag, the
	 * orientation, the spine index of the last read position, empty TOC and annotation lists, and
	 * fixed flags. The last read CFI is kept for InitResult.
	 */
	private void InitPage() {
		if (isAdded()) {
			String sTocList = "[]";
			String sAnnotationList = "[]";
			int sConvPosType = 1;
			String sConvXPath = "";

			int orientation = 1;
			BDBePubPosition lastPos = mainFragment.mEpubView.getLastReadPosition();

			mMoveCfi = lastPos.LastReadPosition;

			// the page script receives 0 for portrait
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				orientation = 0;
			}

			int mContentWidth = (int) (mWebView.getWidth() / mDisplayMetrics.scaledDensity);

			int mContentHeight = (int) (mWebView.getHeight() / mDisplayMetrics.scaledDensity);

			mWebView.loadUrl("javascript:bdb_page_init(" + mContentWidth + "," + mContentHeight + ", " + BDBUtil.isTablet(getActivity()) + ", " + orientation + "," + lastPos.SpineIdx + "," + mDisplayMetrics.scaledDensity + ", " + "'" + sTocList + "'" + ","
							 + "'" + sAnnotationList + "'" + ", 1, " + sConvPosType + ", '" + sConvXPath + "', 0)");
		}
	}

	/**
	 * Called by page script on the bridge thread. Escaped quotes are unescaped before parsing, and
	 * the page count is read from "total" in the first object, e.g. [{"total":"12"}] gives 12. A
	 * parse failure is logged and keeps the earlier count. After 200 ms on the handler, a count
	 * below 1 restarts InitPage, and any other count jumps to the saved CFI.
	 */
	@JavascriptInterface
	public void InitResult(final String returnVal) {
		if (isAdded()) {
			String returnValue = returnVal;
			JSONArray JSarrData;
			try {

				returnValue = returnValue.replace("\\\"", "\"");
				JSarrData = new JSONArray(returnValue);
				JSONObject JsObjdata = JSarrData.getJSONObject(0);

				mTotalPage = Integer.parseInt(JsObjdata.getString("total"));

			} catch (Exception e) {
				Log.e("BUILDBOOK", "Interrupted", e);
			}

			if (mUpdateHandler != null) {
				mUpdateHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isAdded()) {

							if (mTotalPage < 1) {
								InitPage();
							} else if (mTotalPage > 0) {
								mWebView.loadUrl("javascript:bdb_GotoPageByCfi('" + mMoveCfi + "')");
							}
						}
					}
				}, 200);
			}
		}
	}

	/**
	 * Page script reports that it reached the page. The handler post moves the view changes off
	 * the bridge thread, and the check skips them once the fragment is detached.
	 */
	@JavascriptInterface
	public void gotoCurrntPage(int SpinPage) {
		mUpdateHandler.post(new Runnable() {
			public void run() {

				if (isAdded()) {

					inpageFontsetSampleview.setVisibility(View.VISIBLE);
					flProgress.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Same reveal as gotoCurrntPage; the arguments are only logged, after the post is queued.
	 */
	@JavascriptInterface
	public void getCurrentPageResult(final int page, final String cfi, final String xpath, final int xpathOffset) {

		mUpdateHandler.post(new Runnable() {
			public void run() {
				if (isAdded()) {

					inpageFontsetSampleview.setVisibility(View.VISIBLE);
					flProgress.setVisibility(View.GONE);
				}
			}
		});
		Log.e("BUILDBOOK", "CremaShineEPUBSettingFragments, getCurrentPageResult, Page :" + page + " cfi : " + cfi + "  xpath : " + xpath);
	}
}
