/*
 * Holds the e-book viewer's reading settings in two stores. Per-book typography (size, face, line
 * height, margin, alignment, touch mode, keep flag) lives in a FontItem row of the T_Fonts table,
 * read and written through KephDatabaseAdapter. App-wide options (spread, brightness, screen lock,
 * colours, page number, page flip, background theme) go to PreferenceManager under fixed keys.
 * Per-book calls need this order: getInstance, setBookItem, init, then getters and savers, then
 * destroy to write the row back. A static flag marks that a displayed setting was changed, and the
 * nested enums map the stored ints to typed values.
 */
package com.soltetor.viewer.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;

import com.soltetor.viewer.provider.KephDatabaseAdapter;
import com.soltetor.viewer.provider.item.BookItem;
import com.soltetor.viewer.provider.item.FontItem;

import java.util.HashMap;
import java.util.Map;

public class ViewerSettings {
	
	/**
	 * Each constant pairs an sp value with a percentage. Percent runs from 40 to 160 in steps of
	 * 5, and sp rises by 2 per step (60 percent pairs with 18 sp). The constants are not declared
	 * in size order, because the odd-numbered ones follow SP34, so values() order is not ascending
	 * and stepping works through percent instead.
	 */
	public enum FontSize {
		
		SP10(10, 40), 
		SP12(14, 50),
		SP14(18, 60),
		SP16(22, 70),
		SP18(26, 80),
		SP20(30, 90),
		SP22(34, 100),
		SP24(38, 110),
		SP26(42, 120),
		SP28(46, 130),
		SP30(50, 140),
		SP32(54, 150),
		SP34(58, 160),
		SP11(12, 45),
		SP13(16, 55),
		SP15(20, 65),
		SP17(24, 75),
		SP19(28, 85),
		SP21(32, 95),
		SP23(36, 105),
		SP25(40, 115),
		SP27(44, 125),
		SP29(48, 135),
		SP31(52, 145),
		SP33(56, 155);
		
		private int sp = 16;
		private int percent = 100;
		
		FontSize(int sp, int percent) {
			this.sp = sp;
			this.percent = percent;
		}
		
		public int getSp() {
			return sp;
		}
		
		public int getPercent() {
			return percent;
		}
		
		/**
		 * SP14 (60 percent) is also what getFontSize returns for any unmatched percentage.
		 */
		public static FontSize getDefault() {
			return FontSize.SP14;
		}
		
		/**
		 * Searches for an exact percent match. Any value off the 5-percent grid, such as 62 or 0,
		 * yields SP14, so a stored size outside the table falls back to the default.
		 */
		public static FontSize getFontSize(int percent) {
			return SP10.getPercent() == percent ? SP10 :
					SP12.getPercent() == percent ? SP12 :
						SP14.getPercent() == percent ? SP14 :
							SP16.getPercent() == percent ? SP16 :
								SP18.getPercent() == percent ? SP18 :
									SP20.getPercent() == percent ? SP20 :
										SP22.getPercent() == percent ? SP22 :
											SP24.getPercent() == percent ? SP24 :
												SP26.getPercent() == percent ? SP26 :
													SP28.getPercent() == percent ? SP28 :
														SP30.getPercent() == percent ? SP30 :
															SP32.getPercent() == percent ? SP32 :
																SP34.getPercent() == percent ? SP34 :
													SP11.getPercent() == percent ? SP11 :
														SP13.getPercent() == percent ? SP13 :
															SP15.getPercent() == percent ? SP15 :
																SP17.getPercent() == percent ? SP17 :
																	SP19.getPercent() == percent ? SP19 :
																		SP21.getPercent() == percent ? SP21 :
																			SP23.getPercent() == percent ? SP23 :
																				SP25.getPercent() == percent ? SP25 :
																					SP27.getPercent() == percent ? SP27 :
																						SP29.getPercent() == percent ? SP29 :
																							SP31.getPercent() == percent ? SP31 :
																								SP33.getPercent() == percent ? SP33 : SP14;
		}
		
	}
	
	/**
	 * The index is what is stored in the font item. The name is the family key used in
	 * getFontFaceMap, and the path is relative to the app's assets.
	 */
	public enum FontFace {

		/**
		 * DEFAULT has no name or path. getFontTypeface turns that null path into the system
		 * default, and getFontFaceMap leaves this entry out.
		 */
		DEFAULT(0, null, null),
		CREMA(1, "TheMyoungpum2M", "in3_web_lib/fonts/TheMyoungpum2M.ttf"),
		KOPUB(2, "KoPubBatangMedium", "in3_web_lib/fonts/KoPubBatangMedium.ttf"),
		SEOULHANGANG(3, "SeoulHangang", "in3_web_lib/fonts/SeoulHangang.ttf"),
		SEOULNAMSAN(4, "SeoulNamsan", "in3_web_lib/fonts/SeoulNamsan.ttf");
		
		private int index = 0;
		private String name = null;
		private String path = null;
		
		FontFace(int index, String name, String path) {
			this.index = index;
			this.name = name;
			this.path = path;
		}
		
		public int getIndex() {
			return index;
		}
		
		public String getName() {
			return name;
		}
		
		public String getPath() {
			return path;
		}
		
		/**
		 * Index 0 and any unknown index, negative ones included, resolve to DEFAULT.
		 */
		public static FontFace getFontFace(int index) {
			return	index == CREMA.getIndex() ? CREMA : 
						index == KOPUB.getIndex() ? KOPUB : 
							index == SEOULHANGANG.getIndex() ? SEOULHANGANG : 
								index == SEOULNAMSAN.getIndex() ? SEOULNAMSAN : DEFAULT;
		}
		
	}

	/**
	 * The font item stores the height value, not the index. The index is the choice position, and
	 * index 0 carries the largest height (4).
	 */
	public enum LineHeight {
		HEIGHT_3_0(0, 4), HEIGHT_2_0(1, 3), HEIGHT_1_0(2, 2);
		
		private int index = 0;
		private int height = 10;
		
		LineHeight(int index, int height) {
			this.index = index;
			this.height = height;
		}
		
		public int getIndex() {
			return index;
		}
		
		public int getHeight() {
			return height;
		}
		
		/**
		 * Any index other than 0 or 1 maps to HEIGHT_1_0.
		 */
		public static LineHeight getLineHeightToIndex(int index) {
			return index == LineHeight.HEIGHT_3_0.getIndex() ? LineHeight.HEIGHT_3_0 :
				index == LineHeight.HEIGHT_2_0.getIndex() ? LineHeight.HEIGHT_2_0 : LineHeight.HEIGHT_1_0; 
		}
		
		/**
		 * Maps a stored height back to a constant, and unmatched heights such as 0 give
		 * HEIGHT_1_0. So index → height → index round-trips only for indexes 0 to 2.
		 */
		public static LineHeight getLineHeight(int height) {
			return height == LineHeight.HEIGHT_3_0.getHeight() ? LineHeight.HEIGHT_3_0 :
				height == LineHeight.HEIGHT_2_0.getHeight() ? LineHeight.HEIGHT_2_0 : LineHeight.HEIGHT_1_0; 
		}
	}
	
	/**
	 * Same pattern as LineHeight: the font item stores the margin value (30, 20 or 10), and the
	 * index is only the choice position.
	 */
	public enum Margin {
		MARGIN_3_0(0, 30), MARGIN_2_0(1, 20), MARGIN_1_0(2, 10);
		
		private int index = 0;
		private int margin = 10;
		
		Margin(int index, int margin) {
			this.index = index;
			this.margin = margin;
		}
		
		public int getIndex() {
			return index;
		}
		
		public int getMargin() {
			return margin;
		}
		
		public static Margin getMarginToIndex(int index) {
			return index == MARGIN_3_0.getIndex() ? MARGIN_3_0 : 
				index == MARGIN_2_0.getIndex() ? MARGIN_2_0 : MARGIN_1_0 ;
		}
		
		/**
		 * An unmatched stored margin gives MARGIN_1_0, not the MARGIN_2_0 returned by
		 * getDefaultMargin.
		 */
		public static Margin getMargin(int margin) {
			return margin == MARGIN_3_0.getMargin() ? MARGIN_3_0 : 
				margin == MARGIN_2_0.getMargin() ? MARGIN_2_0 : MARGIN_1_0 ;
		}
	}
	
	/**
	 * Unlike LineHeight and Margin, alignment is stored in the font item as its index directly.
	 */
	public enum Align {
		LEFT(0), RIGHT(1), CENTER(2), JUSTIFY(3);
		
		private int index = 0;
		Align(int index) {
			this.index = index;
		}
		
		public int getIndex() {
			return index;
		}
		
		/**
		 * JUSTIFY is the stated default, but getAlign falls back to LEFT for an unknown index such
		 * as 9.
		 */
		public static Align getDefault() {
			return Align.JUSTIFY;
		}

		public static Align getAlign(int index) {
			return	index == RIGHT.getIndex() ? RIGHT : 
						index == CENTER.getIndex() ? CENTER :
							index == JUSTIFY.getIndex() ? JUSTIFY : LEFT;
		}
	}
	
	/**
	 * The index is stored directly in the font item, and getTouchMode maps unknown values to
	 * DEFAULT.
	 */
	public enum TouchMode {
		DEFAULT(0), LEFT_HANDER(1), RIGHT_HANDER(2);
		
		private int index = 0;
		TouchMode(int index) {
			this.index = index;
		}
		
		public int getIndex() {
			return index;
		}

		public static TouchMode getTouchMode(int index) {
			return	index == LEFT_HANDER.getIndex() ? LEFT_HANDER : 
						index == RIGHT_HANDER.getIndex() ? RIGHT_HANDER : DEFAULT;
		}
	}
	
	/**
	 * The indexes match the SET_BGTHEME_* constants and the int kept under the background-theme
	 * preference. The lookup gives WHITE for 0 and also for any unmatched index.
	 */
	public enum BgTheme {
		WHITE(0, "white"), BLACK(1, "black"), BROWN(2, "brown"), GRAY(3, "gray");
		
		private int index = 0;
		private String color = null;
		
		BgTheme(int index, String color) {
			this.index = index;
			this.color = color;
		}

		public int getIndex() {
			return index;
		}
		
		public String getColor() {
			return color;
		}

		public static BgTheme getBgTheme(int index) {
			return	index == WHITE.getIndex() ? WHITE : 
						index == BLACK.getIndex() ? BLACK :
							index == BROWN.getIndex() ? BROWN :
								index == GRAY.getIndex() ? GRAY : WHITE;
		}
	}
	
	/**
	 * There is one shared instance, so it holds the font item of only one book at a time.
	 */
	private static ViewerSettings instance = null;

	/**
	 * These preference keys hold app-wide settings that apply to every book, unlike the per-book
	 * values in fontItem.
	 */
	private static String SET_SPREAD = "Set:Spread";			// 책펼치기

	private static String SET_BRIGHTNESS = "Set:Brightness";	// 밝기
	private static String SET_SCREEMLOCK = "Set:ScreenLock";	// 화면고정
	private static String SET_BACKGROUNDTHEME = "Set:BackgroundTheme";	// 배경테마
	private static String SET_HILIGHTCOLOR = "Set:HilightColor";	// 하이라이트 색상
	private static String SET_MEMOCOLOR = "Set:MemoColor";		// 메모 색상
	private static String SET_BOOKMARKMEMO = "Set:BookmarkMemo";		// 북마크/메모 사용
	private static String SET_PAGENO = "Set:PageNo";			// 페이지번호 표시
	private static String SET_PAGEFLIP = "Set:PageFlip";		// 페이지넘김 설정
	
	private Context context;
	
	private BookItem bookItem = null;
	/**
	 * This is null until init runs, and every instance getter and saver below dereferences it, so
	 * init must come first.
	 */
	private FontItem fontItem = null;
	
	/**
	 * These bounds for stepping are 40 and 160 percent, the smallest and largest entries of the
	 * grid.
	 */
	private static final int MIN_FONTSIZE = FontSize.SP10.getPercent();
	private static final int MAX_FONTSIZE = FontSize.SP34.getPercent();

	/**
	 * This equals the grid spacing, so percent ±5 inside the bounds always lands on an existing
	 * constant.
	 */
	public static final int FONTSIZE_PER = 5;
	
	/** 화면 배경색 : 흰색 */
	public static final int SET_BGTHEME_WHITE = 0;
	public static final int SET_BGTHEME_BLACK = 1;
	public static final int SET_BGTHEME_BROWN = 2;
	public static final int SET_BGTHEME_GRAY = 3;

	/** 페이지 넘김 방식 : 책 */
	public static final int FLIP_BOOK = 1;
	/** 페이지 넘김 방식 : 문서 */
	public static final int FLIP_DOC = 2;
	
	/**
	 * Raised by the font-item savers (except touch mode) and by saveBgTheme. It is cleared only by
	 * callers through setSettingChanged(false).
	 */
	private static boolean settingChanged = false;
	
	private ViewerSettings() {
	}

	private ViewerSettings(Context context) {
		this.context = context;
	}
	
	/**
	 * The context from the first call is kept for database access, and contexts passed later are
	 * ignored.
	 */
	public static ViewerSettings getInstance(Context context) {
		if (instance == null) {
			instance = new ViewerSettings(context);
		}
		
		return instance;
	}
	
	/**
	 * Requires setBookItem first, since bookItem is dereferenced. Looks up the row by server id
	 * and internal id. When none exists, it inserts a fresh row and keeps the generated id so
	 * destroy's update targets that row. The keep flag set after the insert reaches the table only
	 * when destroy runs.
	 */
	public ViewerSettings init() {
		fontItem = KephDatabaseAdapter.getInstance(context).getFont(bookItem.getServerId(), bookItem.getInternalId());
		if (fontItem == null) {
			fontItem = new FontItem();
			fontItem.setLibId(bookItem.getServerId());
			fontItem.setBookId(bookItem.getInternalId());
			
			int id = KephDatabaseAdapter.getInstance(context).insertItem("T_Fonts", fontItem);
			fontItem.setId(id);
			fontItem.setKeep(1);
		}
		
		return instance;
	}
	
	/**
	 * The savers change only the in-memory fontItem, so per-book changes reach T_Fonts only
	 * through this update.
	 */
	public ViewerSettings destroy() {
		KephDatabaseAdapter.getInstance(context).updateItem("T_Fonts", fontItem);
		
		return instance;
	}
	
	public BookItem getBookItem() {
		return bookItem;
	}

	/**
	 * Returns the shared instance so calls can chain, for example
	 * getInstance(c).setBookItem(book).init().
	 */
	public ViewerSettings setBookItem(BookItem bookItem) {
		this.bookItem = bookItem;
		
		return instance;
	}
	
	private static Map<String, String> sFontFaceMap = null;
	public static Map<String, String> getFontFaceMap() {
		if (sFontFaceMap == null) {
			sFontFaceMap = new HashMap<String, String>();
			sFontFaceMap.put(FontFace.CREMA.getName(), "file:///android_asset/" + FontFace.CREMA.getPath());
			sFontFaceMap.put(FontFace.KOPUB.getName(), "file:///android_asset/" + FontFace.KOPUB.getPath());
			sFontFaceMap.put(FontFace.SEOULHANGANG.getName(), "file:///android_asset/" + FontFace.SEOULHANGANG.getPath());
			sFontFaceMap.put(FontFace.SEOULNAMSAN.getName(), "file:///android_asset/" + FontFace.SEOULNAMSAN.getPath());
		}
		
		return sFontFaceMap;
	}

	public static Typeface getFontTypeface(Context context, FontFace fontFace) {
		return getFontTypeface(context, fontFace.getIndex());
	}
	
	/**
	 * An unknown index resolves to DEFAULT, whose null path yields Typeface.DEFAULT. Other faces
	 * are loaded from assets, with a new createFromAsset call each time.
	 */
	public static Typeface getFontTypeface(Context context, int fontIndex) {
		String path = FontFace.getFontFace(fontIndex).getPath();
		
		return path == null || path.equals("") ? Typeface.DEFAULT : Typeface.createFromAsset(context.getAssets(), path);
	}
	
	/**
	 * Steps up one size without saving it: SP14 (60) becomes 65, which is SP15. At 160 it returns
	 * SP34 unchanged. Callers persist the result through saveFontSize.
	 */
	public FontSize getNextFontSize() {
		FontSize fontSize = getFontSize();
		if (fontSize.getPercent() < MAX_FONTSIZE) {
			fontSize = FontSize.getFontSize(fontSize.getPercent() + FONTSIZE_PER);
		}
		
		return fontSize;
	}
	
	/**
	 * Steps down one size: 45 gives 40 (SP10), and at 40 SP10 is returned as is.
	 */
	public FontSize getPrevFontSize() {
		FontSize fontSize = getFontSize();
		if (fontSize.getPercent() > MIN_FONTSIZE) {
			fontSize = FontSize.getFontSize(fontSize.getPercent() - FONTSIZE_PER);
		}
		
		return fontSize;
	}

	public static boolean isSettingChanged() {
		return settingChanged;
	}

	public static void setSettingChanged(boolean settingChanged) {
		ViewerSettings.settingChanged = settingChanged;
	}

	/**
	 * 책펼치기 저장
	 */
	public static void saveSpread(Context c, boolean bSpread) {
		PreferenceManager prf = PreferenceManager.getInstance(c);
		prf.putBoolean(SET_SPREAD, bSpread);
	}
	
	/**
	 * 책펼치기 조회
	 */
	public static boolean isSpread(Context c) {
		PreferenceManager prf = PreferenceManager.getInstance(c);
		// Spread is on when nothing has been saved.
		return prf.getBoolean(SET_SPREAD, true);
	}

	/**
	 * 화면밝기 저장
	 */
	public static void saveBrightness(Context c) {
		// c must be an Activity, otherwise the cast throws. It stores the window's current
		// brightness, which is negative when the window does not override the system brightness.
		float bright = ((Activity)c).getWindow().getAttributes().screenBrightness;
		PreferenceManager prf = PreferenceManager.getInstance(c);
		prf.putFloat(SET_BRIGHTNESS, bright);
	}
	
	/**
	 * 화면밝기 조회
	 */
	public static float loadBrightness(Context c) {
		PreferenceManager prf = PreferenceManager.getInstance(c);
		// Defaults to 0.5 when no brightness has been saved.
		return prf.getFloat(SET_BRIGHTNESS, 0.5f);
	}
	
	/**
	 * 화면고정 저장
	 */
	public static void saveScreenLock(Context c, boolean bLock) {
		PreferenceManager prf = PreferenceManager.getInstance(c);
		prf.putBoolean(SET_SCREEMLOCK, bLock);
	}
	
	/**
	 * 화면방향 회전방지
	 */
	public static void lockScreenOrientation(Activity contAct) {
		// On API 9 and above, the sensor variants keep the current orientation but still allow a
		// 180-degree flip.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			lockScrOrt(contAct);
		} else {
			lockScrOrtUnder9(contAct);
		}
	}
	
	@SuppressLint("InlinedApi")
	private static void lockScrOrt(Activity act) {
		// Only portrait and landscape are handled; any other configuration value leaves the
		// requested orientation unchanged.
		int orientation = act.getResources().getConfiguration().orientation;
		switch (orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			break;
		}
	}
	
	private static void lockScrOrtUnder9(Activity act) {
		int orientation;
		Display disp = act.getWindowManager().getDefaultDisplay();
		int rot = disp.getRotation();
		
		DisplayMetrics dm = new DisplayMetrics();
		disp.getMetrics(dm);
		
		int dw = dm.widthPixels;
		int dh = dm.heightPixels;
		
		// Both rotation branches give the same result, so only width versus height decides. 0 is
		// SCREEN_ORIENTATION_LANDSCAPE and 1 is SCREEN_ORIENTATION_PORTRAIT, so an 800x480 display
		// locks to landscape.
		if (rot == Surface.ROTATION_0 || rot == Surface.ROTATION_180) {
			if (dw > dh) {		//가로방향가로
				orientation = 0;
			}
			else {			//세로방향세로
				orientation = 1;
			}
		} else {
			if (dw > dh) {		//가로방향세로
				orientation = 0;
			}
			else {			//세로방향가로
				orientation = 1;
			}
		}
		
		act.setRequestedOrientation(orientation);
	}

	
	/**
	 * 화면고정 조회
	 */
	public static boolean isScreenLock(Context c) {
		PreferenceManager prf = PreferenceManager.getInstance(c);
		// Screen lock is off when nothing has been saved.
		return prf.getBoolean(SET_SCREEMLOCK, false);
	}
	
	/**
	 * 하이라이트 색상
	 */
	public static void saveHilightColor(Context c, int color) {
		PreferenceManager prf = PreferenceManager.getInstance(c);
		prf.putInt(SET_HILIGHTCOLOR, color);
	}
	
	/**
	 * 하이라이트 조회
	 */
	public static int getHilightColor(Context c) {
		PreferenceManager prf = PreferenceManager.getInstance(c);
		// The default is light grey (#cccccc), the same as the memo colour's default.
		return prf.getInt(SET_HILIGHTCOLOR, Color.parseColor("#cccccc"));
	}
	
	/**
	 * 메모 색상
	 */
	public static void saveMemoColor(Context c, int color) {
		PreferenceManager prf = PreferenceManager.getInstance(c);
		prf.putInt(SET_MEMOCOLOR, color);
	}
	
	/**
	 * 메모 색상
	 */
	public static int getMemoColor(Context c) {
		PreferenceManager prf = PreferenceManager.getInstance(c);
		return prf.getInt(SET_MEMOCOLOR, Color.parseColor("#cccccc"));
	}
	
	/**
	 * 북마크/메모 사용
	 */
	public static void saveBookmarkMemo(Context c, boolean bOn) {
		PreferenceManager prf = PreferenceManager.getInstance(c);
		prf.putBoolean(SET_BOOKMARKMEMO, bOn);
	}
	
	/**
	 * 북마크/메모 사용
	 */
	public static boolean isBookmarkMemo(Context c) {
		PreferenceManager prf = PreferenceManager.getInstance(c);
		// Bookmark/memo use is off when nothing has been saved.
		return prf.getBoolean(SET_BOOKMARKMEMO, false);
	}
	
	/**
	 * 페이지번호표시
	 */
	public static void saveVisiblePageNo(Context c, boolean bOn) {
		PreferenceManager prf = PreferenceManager.getInstance(c);
		prf.putBoolean(SET_PAGENO, bOn);
	}
	
	/**
	 * 페이지번호표시
	 */
	public static boolean isVisiblePageNo(Context c) {
		PreferenceManager prf = PreferenceManager.getInstance(c);
		// Page numbers are hidden when nothing has been saved.
		return prf.getBoolean(SET_PAGENO, false);
	}
	
	/**
	 * 페이지 넘김 설정 저장
	 */
	public static void savePageFlip(Context c, int pageflip) {
		PreferenceManager prf = PreferenceManager.getInstance(c);
		prf.putInt(SET_PAGEFLIP, pageflip);
	}
	
	/**
	 * 페이지 넘김 설정 조회
	 */
	public static int getPageFlip(Context c) {
		PreferenceManager prf = PreferenceManager.getInstance(c);
		// Defaults to FLIP_DOC (2) when nothing has been saved.
		return prf.getInt(SET_PAGEFLIP, FLIP_DOC);
	}

	/**
	 * 원격에서 설정된 서체를 유지할지 설정 저장
	 */
	public void saveBookStyle(boolean isBookStyle) {
		// Stored as 1 or 0 in the font item and persisted only by destroy.
		fontItem.setKeep(isBookStyle ? 1 : 0);
		setSettingChanged(true);
	}

	/**
	 * 원격에서 설정된 서체 유지 : true, 사용자 설정된 서체로 변경 : false
	 */
	public boolean isBookStyle() {
		return fontItem.isKeep() == 1;
	}
	
	/**
	 * 배경테마 색깔 저장
	 */
	public static void saveBgTheme(Context c, int theme) {
		PreferenceManager prf = PreferenceManager.getInstance(c);
		prf.putInt(SET_BACKGROUNDTHEME, theme);
		// This is the only preference setter here that raises settingChanged.
		setSettingChanged(true);
	}
	
	/**
	 * 배경테마 색깔 조회
	 */
	public static int getBgTheme(Context c) {
		PreferenceManager prf = PreferenceManager.getInstance(c);
		// 0 is SET_BGTHEME_WHITE, used when nothing has been saved.
		return prf.getInt(SET_BACKGROUNDTHEME, 0);
	}

	/**
	 * 글자크기 조정 저장
	 */
	public void saveFontSize(FontSize fontSize) {
		// The percentage, not the sp value, is stored. For example, SP16 stores 70.
		fontItem.setFontSize(fontSize.getPercent());
		setSettingChanged(true);
	}
	
	public FontSize getFontSize() {
		int percent = fontItem.getFontSize();
		return FontSize.getFontSize(percent);
	}
	
	public void saveFontFace(FontFace fontFace) {
		saveFontFace(fontFace.getIndex());
	}
	
	public void saveFontFace(int fontIndex) {
		fontItem.setFontFace(fontIndex);
		setSettingChanged(true);
	}
	
	public FontFace getFontFace() {
		int index = fontItem.getFontFace();
		return FontFace.getFontFace(index);
	}
	
	public int getFontFaceIndex() {
		return getFontFace().getIndex();
	}

	/**
	 * 줄간격 저장
	 */
	public void saveLineHeight(LineHeight lineHeight) {
		saveLineHeight(lineHeight.getIndex());
	}

	public void saveLineHeight(int lineIndex) {
		// Converts the index to a height before storing, so index 1 stores 3. An out-of-range
		// index stores 2.
		fontItem.setLineHeight(LineHeight.getLineHeightToIndex(lineIndex).getHeight());
		setSettingChanged(true);
	}
	
	public LineHeight getLineHeight() {
		int height = fontItem.getLineHeight();
		return LineHeight.getLineHeight(height);
	}
	
	public int getLineHeightIndex() {
		return getLineHeight().getIndex();
	}

	/**
	 * 여백 저장
	 */
	public void saveMargin(int marginIndex) {
		// The index becomes a Margin first, so index 0 stores 30 and unknown indexes store 10.
		saveMargin(Margin.getMarginToIndex(marginIndex));
	}
	
	public void saveMargin(Margin margin) {
		fontItem.setMargin(margin.getMargin());
		setSettingChanged(true);
	}
	
	public Margin getMargin() {
		int margin = fontItem.getMargin();
		return Margin.getMargin(margin);
	}
	
	public int getMarginIndex() {
		return getMargin().getIndex();
	}
	
	/**
	 * Returns MARGIN_2_0 (20), which is not the fallback that getMargin uses for an unmatched
	 * value.
	 */
	public Margin getDefaultMargin() {
		return Margin.MARGIN_2_0;
	}

	/**
	 * 정렬방식 저장
	 */
	public void saveAlign(Context ctx, Align align) {
		saveAlign(ctx, align.getIndex());
	}
	
	public void saveAlign(Context ctx, int alignIndex) {
		// Stores the index as given, and getAlign maps values outside 0 to 3 to LEFT when read.
		fontItem.setAlign(alignIndex);
		setSettingChanged(true);
	}
	
	public Align getAlign() {
		int index = fontItem.getAlign();
		return Align.getAlign(index);
	}
	
	public int getAlignIndex() {
		return getAlign().getIndex();
	}

	/**
	 * 터치모드(왼손잡이, 오른손잡이) 저장
	 */
	public void saveTouchMode(TouchMode touchMode) {
		// Unlike the other font-item savers, neither touch-mode saver raises settingChanged.
		fontItem.setTouchMode(touchMode.getIndex());
	}
	
	public void saveTouchMode(int touchModeIndex) {
		fontItem.setTouchMode(touchModeIndex);
	}
	
	public TouchMode getTouchMode() {
		int index = fontItem.getTouchMode();
		return TouchMode.getTouchMode(index);
	}
	
	public int getTouchModeIndex() {
		return getTouchMode().getIndex();
	}
	
}
