/*
 * Shows the pages an IncubeEPubEngine renders: a FrameLayout holds a CurlView for page-turn
 * animation and a ContentLayout that wraps six viewing and three calculating WebViews, and the
 * engine is built over those same two lists. Calls from the host for opening, paging, selection,
 * annotation and search are gated on the loading and seekable flags and then passed to the engine.
 * Engine events come back through DefaultEngineEventListener, which updates those flags and the
 * front WebView index, converts engine coordinates to ContentView coordinates, and relays them to
 * the client EngineEventListener. Touches reach either a GestureDetector (taps, flings, and drags
 * that drive the curl) or a ScaleGestureDetector (font percent for reflowable books, pinch zoom
 * for fixed layout). openEPub is held back until onLayout has given the view a real size.
 */
package kr.co.pelbenex.ebook.engine.epub30;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.OnScaleGestureListener;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import kr.co.pelbenex.ebook.engine.epub30.IncubeEPubEngine.ViewportMeta;
import kr.co.pelbenex.ebook.engine.epub30.IncubeEPubEngine.WebViewHittestResult;
import kr.co.pelbenex.ebook.engine.epub30.IncubeEPubEngine.eLayoutMode;
import kr.co.pelbenex.ebook.engine.epub30.specs.NavInfo;
import kr.co.pelbenex.ebook.engine.epub30.specs.NavItem;
import kr.co.pelbenex.utils.IN3Log;
import kr.co.pelbenex.utils.Utils;

/**
 * {@link IncubeEPubEngine 엔진}의 실행 결과를 받아 화면에 보여주는 역할을 하는 View
 */
public class ContentView extends FrameLayout implements CurlView.CurlViewListener {

	private static final boolean DEBUG = false;	// 테스트 레벨 설정

	private static final String TAG = "ContentView";
	
	/**
	 * Converted from dips to pixels in init and stored in mOverlayViewTouchHeight.
	 */
	private static final float OVERLAY_VIEW_TOUCH_HEIGHT = 80;
	// 웹뷰 세개 로딩 계산용(0, 1, 2)
	private static final int CALC_WEBVIEWS_COUNT = 3;
	// 웹뷰 여섯개 보여주기 위해(w0, w1, w2, w3, w4, w5)
	private static final int VIEWING_WEBVIEWS_COUNT = CALC_WEBVIEWS_COUNT * 2;
	
	// Pinch Scaler에서의 MAX, MIN 스케일
	private static final int FONT_MAX_SCALE = 160;
	private static final int FONT_MIN_SCALE = 60;
	/**
	 * Percent added or removed each time the accumulated pinch factor crosses 1.2 or 0.8. The
	 * result is then clamped to the range 60 to 160, so 100% becomes 120% after one outward step
	 * and can never pass 160%.
	 */
	private static final int FONT_INCREMENT = 20;

	private static final boolean DISPATCH_SINGLE_TAP = false;
	private static final boolean PINCH_SCALING = false;
	private static final boolean PRETEND_SINGLE_TAP_ON_ITEM = true;
	private static final boolean SPREAD_WHEN_PRE_PAGINATED = false;
	private static final boolean SPREAD_WHEN_REFLOWABLE = true;

	// 현재 보이는 view의 인덱스
	private int mForeWebViewIndex;
	
	/**
	 * Holds VIEWING_WEBVIEWS_COUNT WebViews shared with the engine and ContentLayout.
	 * mForeWebViewIndex selects the front one, and in a fixed-layout spread the next index holds
	 * the right-hand page.
	 */
	private ArrayList<IncubeWebView> mViewingWebViews;
	/**
	 * Holds CALC_WEBVIEWS_COUNT WebViews handed to the engine and to ContentLayout as background
	 * views; they are never shown by this class.
	 */
	private ArrayList<IncubeWebView> mCalculatingWebViews;
	
	/**
	 * First child, laid out over the whole view. It animates page turns from bitmaps captured out
	 * of the viewing WebViews and is made transparent again once a turn settles.
	 */
	private CurlView mCurlView; 
	private ContentLayout mContentLayout;
	
	private String mBookDirPath;
	private boolean mIsReflowable;
	/**
	 * Decided in openEPub (landscape only) and again in each onMeasure once the book is set. It
	 * drives ContentLayout's spread setting and the CurlView view mode chosen in onLayout.
	 */
	private boolean mSpreadPage;
	
	private DefaultEngineEventListener mEngineEventListener;
	/**
	 * May be null; every relay in DefaultEngineEventListener checks it before calling.
	 */
	private EngineEventListener mContentViewClient;
	private IncubeEPubEngine mEPubEngine;
	
	private OverlayViewHandler mOverlayViewHandler;
	/**
	 * Pixel value of OVERLAY_VIEW_TOUCH_HEIGHT, computed once in init for the device density.
	 */
	private int mOverlayViewTouchHeight;
	
	private GestureDetector mGestureDetector;
	private PageGestureListener mPageGestureListener;
	private ScaleGestureDetector mScaleGestureDetector;
	private ScaleGestureListener mScaleGestureListener;
	
	/**
	 * Holds one of GESTURE_NORMAL, GESTURE_SCROLL or GESTURE_SCALE. onDown resets it, the first
	 * onScroll or onScaleBegin raises it, and dispatchTouchEvent reads it on ACTION_UP to pick
	 * which listener finishes the gesture.
	 */
	private int mGestureMode;
	/**
	 * Set when a pinch zoom ends and consumed by the next fixed-layout onLayout, which scrolls by
	 * the zoom offset once the new content size is laid out.
	 */
	private boolean mPendingScroll;		// scroll should be set at onLayout()
	/**
	 * Once the fit-width or overview measure sets this, each fixed-layout onLayout snaps the
	 * scroll back to the origin.
	 */
	private boolean mInitScroll;
	/**
	 * Becomes true when the first page finishes loading after an open. Until then onMeasure uses
	 * plain FrameLayout measuring and onLayout does not push layout modes to the engine.
	 */
	private boolean mIsEPubSet;
	/**
	 * True from the moment an open is sent to the engine until onPageLoadingFinished. It keeps
	 * onLayout from posting the parked open request a second time.
	 */
	private boolean mIsOpening;
	/**
	 * Raised by openEPub and onPageLoadingStarted and cleared by onPageLoadingFinished. Most
	 * navigation, selection and annotation calls return without effect while it is true.
	 */
	private boolean mIsPageLoading;
	/**
	 * True only between onPostPageCalculation and the next onPrePageCalculation or openEPub.
	 * moveToPage, text search, page-number lookups and the annotation-selected relay require it.
	 */
	private boolean mIsSeekable;
	// 페이지 플립을 사용할 것인가 아니면 좌우로 스크롤 후 이동할 것인가를 결정하는 플립
	private boolean mListenPageGesture;
	private int mFontColor;
	/**
	 * Fill colour for bitmaps captured for the curl, so a page offset with no cached WebView still
	 * yields a page of this colour.
	 */
	private int mBackgroundColor;
	private int mViewportWidth;		// 뷰포트 너비를 저장
	private int mViewportHeight;	// 뷰포트 높이를 저장
	/**
	 * Holds one of the ZoomModeDeterminable constants. The fixed-layout onMeasure uses it to size
	 * the content, and the end of a pinch overwrites it.
	 */
	private int mZoomMode;
	
	// 선택영역에 대한 정보 저장
	private SelectionInfo mSelection;

	// 레이아웃이 확정되어 렌더링 가능한 상태인지 여부
	private boolean mRenderingReady;
	// openEPub을 필요한 정보를 여기에 저장해 놓았다가,
	// 뷰가 nullsize에서 벗어난 다음 실제 요청을 보낸다.
	private OpenRequest mOpenRequest;

	// scale 조절용
	private FontScalingHelper mFontScalable;
	/**
	 * True while a pinch is adjusting the reflowable font percent; cleared when the gesture
	 * finishes.
	 */
	private boolean mIsFontScaling;
	
	// Zoom 조절용
	private ZoomableViewHelper mZoomable;
	private float mNewScaleFactor;
	/**
	 * While true, dispatchDraw paints the zoom helper's scaled snapshot instead of the child
	 * views. It is set only after mZoomable exists.
	 */
	private boolean mIsScaling;
	/**
	 * Decided on the first scroll event of a gesture from the hit test at the press point, and
	 * reset on every ACTION_UP.
	 */
	private boolean mHandledInContentView;	// 이벤트가 컨텐츠뷰에서 처리되었으면 true, 아니면 false

	private SpreadDeterminable mSpreadDeterminable;
	/**
	 * When either hook is null, the view falls back to determineDefaultSpread or
	 * determineDefaultZoomMode.
	 */
	private ZoomModeDeterminable mZoomModeDeterminable;
	
	/**
	 * Width in pixels of the strips at the left and right edges where a confirmed single tap turns
	 * the page instead of toggling the overlay.
	 */
	private int mTouchSensingWidthForPageMoving = 80;
	private static final int PAGE_MOVE_TOUCH_WIDTH = 80;
	/**
	 * A drag counts as horizontal when |dy/dx| is below this value; for example dx=100 and dy=50
	 * give 0.5, which is horizontal.
	 */
	private static final float PAGE_MOVE_TOUCH_HORIZONTAL_SLOPE = .7f;
	
	/**
	 * onFling turns a page only when |vx| exceeds this value and |vy| stays below
	 * PAGE_MOVE_GESTURE_MAX_VEL_Y; vx=800 with vy=100 qualifies, vx=800 with vy=400 does not.
	 */
	private static final float PAGE_MOVE_GESTURE_LEAST_VEL_X = 500;	// 최소 페이지 넘김이 일어날 velocity
	private static final float PAGE_MOVE_GESTURE_MAX_VEL_Y = 300;
	
	// onCompleteCurl()이 페이지 변경에 의한 에니메이션 후 호출되는지 
	// 그렇지 않으면, 터치 등에 의해 accidental하게 호출되는지 구별하기 위한 플리그
	private boolean mIsCurling;
	// 엔진에 페이지 이동을 요청한 뒤 onUpdatePage()가 불릴 때까지 true
	private boolean mIsPageMoving;
	/**
	 * True while the thread started in onUpdatePage waits for a curl to end. It stops
	 * onCompleteCurl from making the CurlView transparent before that thread does.
	 */
	private boolean mDoesWaitMoveing;
	/**
	 * Set by a long press on an interactive element, so that on ACTION_UP the stored down and up
	 * events are replayed to the content as a tap.
	 */
	private boolean mPretendSingleTap;

	// 지원하도록 정해진 최대크기를 정의 픽셀 단위
	private static final float MAX_DIMENSION = 2048f;

	/**
	 * Copies taken in dispatchTouchEvent, each recycling the previous copy. GestureDetector
	 * callbacks run after the raw events, so they and the tap replay read these copies instead.
	 */
	private MotionEvent mCurrDownEvent;
	private MotionEvent mCurrUpEvent;
	
	// 현재 페이지 번호(1, 2, 3, 4, ...)
	private int mCurrPageNo;
	
	public interface SelectionListener {
	}
	
	// 이 인터페이스를 구현해서 setSpreadDeteminable()로 설정해 주면
	// 스프레드 여부를 외부에서 결정할 수 있다.
	public interface SpreadDeterminable {
		/**
		 * Returning true requests a two-page spread; it is asked in openEPub (landscape only) and
		 * on every measure once the book is set.
		 */
		boolean determineSpread(int screenWidth, int screenHeight, int DpiOfScreens);
	}
	
	/**
	 * The constants are the cases handled by the fixed-layout switch in onMeasure.
	 * determineZoomMode is called on each such measure once the book is set.
	 */
	public interface ZoomModeDeterminable {
		int ZOOM_OVERVIEW = 1;
		int ZOOM_FIT_WIDTH = 2;
		int ZOOM_USER_SCALED = 3;
		
		int determineZoomMode();
	}
	
	/**
	 * 컨텐츠 위에 표시되는 overlay뷰를 제어하려면 이 인터페이스를 구현한다.
	 */
	public interface OverlayViewHandler {
		
		/**
		 * Overlay 뷰를 화면에 없는 상태에서 나타나게 한다.
		 */
		void showOverlayView();
		
		/**
		 * Overlay 뷰를 화면에서 숨긴다. 
		 */
		void hideOverlayView();
		
		/**
		 * Overlay 뷰가 나와 있는 상태이면 안보이게 하고, 안나와 있는 상태이면 나오게 한다.
		 */
		void toggleOverlayView();
	}
	
	/**
	 * 컨텐츠뷰(Content View)에 일어나는 이벤트를 받을 리스너.
	 * setContentViewClient()로 등록한다.
	 **/
	static public class EngineEventListener {
		
		// 페이지 로딩 시작
		public void onPageLoadingStarted(String strFileName) {}
		// 페이지 로딩 종료
		public void onPageLoadingFinished(String strFileName, boolean completed) {}
		/**
		 * 페이지 업데이트 되면서 호출되는 함수
		 * @param currentPage 출판물 전체에서 현재 페이지 번호
		 * @param totalPage 출판물 전체의 전체 페이지 수
		 * @param nSpineIndex 현재 페이지의 filenum
		 * @param fOffsetFromFile 현재 페이지의 시작 offset
		 */
		public void onUpdatePage(int currentPage, int totalPage, int nSpineIndex, float fOffsetFromFile, String strFilePath) {}
		// 첫 페이지 도달
		public void onFirstPageHit(String fileUrl) {}
		// 마지막 페이지 도달
		public void onLastPageHit(String fileUrl) {}
		public void onEtextClicked(String strEtextUrl, int fileNum) {}
		// 페이지네이션 계산 전
		public void onPrePageCalculation() {}
		/**
		 * 페이지네이션 계산 후
		 * @param currentPage 전체 도서에서 현재 페이지 번호
		 * @param bookTotalPages 전체 도서의 전체 페이지수
		 * @param currentSpineIndex 현재 spine index
		 * @param offset 현재 offset
		 * */
		public void onPostPageCalculation(int currentPage, int bookTotalPages, int currentSpineIndex, float offset) {}
		/**
		 * 텍스트 선택시 호출되는 함수
		 * @param nBeginPointX 선택영역 시작점 X좌표
		 * @param nBeginPointY 선택영역 시작점 Y좌표
		 * @param nEndPointX 선택영역 끝점 X좌표
		 * @param nEndPointY 선택영역 끝점 Y좌표
		 */
		public void onUpdateSelection(int nBeginPointX, int nBeginPointY, int nEndPointX, int nEndPointY) {}
		/**
		 * The overload the default listener calls, with both points already converted to
		 * ContentView coordinates.
		 */
		public void onUpdateSelection(Point pBegin, Point pEnd) {}
		/** 선택 영역 취소시 호출 */
		public void onCancelSelection() {}
		/**
		 * 하이라이트마커 선택시 이벤트
		 * @param filePath
		 * @param markerId
		 * @param selectedText 선택한 글자
		 * @param bgColor 배경색
		 * @param hasMemo 메모 존재 여부
		 * @param annotationLeft 대상 Left 좌표
		 * @param annotationTop 대상 Top 좌표
		 * @param annotationRight 대상 Right 좌표
		 * @param annotationBottom 대상 Bottom 좌표
		 */
		public void onAnnotationSelected(String filePath, String markerId, String selectedText, String bgColor, boolean hasMemo, int annotationLeft, int annotationTop, int annotationRight, int annotationBottom) {}
		/**
		 * 메모마커 선택시 이벤트
		 * @param filePath
		 * @param markerId
		 * @param contentBoxLeft  본문상자 Left 좌표
		 * @param contentBoxTop 본문상자 Top 좌표
		 * @param contentBoxRight 본문상자 Right 좌표
		 * @param contentBoxBottom 본문상자 Bottom 좌표
		 */
		public void onMemoIconSelected(String filePath, String markerId, int contentBoxLeft, int contentBoxTop, int contentBoxRight, int contentBoxBottom) {}
		// 마크 추가
		public void onAnnotationAdded(String filePath, String markerId, int startIndex, int endIndex, String selectedText, String bgColor, boolean isMemo, int markerPage) {}
		// 마크 수정
		public void onAnnotationModified(String filePath, String markerId, String newColor, boolean hasMemo){}
		// 마크 삭제
		public void onAnnotationDeleted(String filePath, String markerId){}
		/**
		 * The default listener delivers this rectangle already converted to ContentView
		 * coordinates, shifted for the right-hand page of a spread.
		 */
		public void notifyAnnotationToolbarPosition(boolean showHide, int left, int top, int right, int bottom,	String selectionText) {};

		// 북마크
		public void showBookmark(boolean bShowBookmark) {}
		/**
		 * Relayed unchanged from the engine by DefaultEngineEventListener, as are the bookmark,
		 * marker-list and search callbacks that follow.
		 */
		public void onBookmarkAdded(String filePath, String markerId, int markerPage, int markerIndex){}
		public void onBookmarksRemoved(String filePath, String[] markerIdList) {}
		
		public void onAnnotationUpdated(String filePath, List<IAnnotationMarker> annotationList) {};
		public void onBookmarkUpdated(String filePath, List<IBookmarkMarker> bookmarkMarkerList) {};

		public void onTextSearchStart(String keyword) {}
		// 하나의 Spine에 대한 검색 결과 갱신
		public void onTextSearchResultUpdate(String keyword) {}
		// 전체 Spine에 대한 검색 완료
		public void onTextSearchDone(String keyword) {}
		
		// 지원하지 않는 버전의 ePub 파일인 경우
		public static final int UNSUPPORTED_VERSION = 1;
		
		/**
		 * The default listener passes UNSUPPORTED_VERSION here, whatever code the engine reported.
		 */
		public void unsupportingBookType(int desc) {}
	}
	
	/**
	 * Parks the openEPub arguments until onLayout reports a real size. The book directory and the
	 * reflowable flag are kept in fields instead.
	 */
	private class OpenRequest {
		eLayoutMode initialLayoutMode;
		FrameLayout fullscreenVideo;
		int startSpineIndex;
		float lastPageInFile;
	}
	
	public ContentView(Context context) {
		this(context, null);
	}
	
	public ContentView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Every constructor path ends here, so init runs once per instance.
	 */
	public ContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Builds the CurlView first and the ContentLayout second, then both WebView pools, then the
	 * engine over those same pools. ContentLayout and the engine therefore agree on what each
	 * WebView index refers to.
	 */
	private void init() {
		this.setBackgroundColor(Color.WHITE);
		this.setScrollContainer(false);
		
		{
			mCurlView = new CurlView(getContext());
			mCurlView.setCurlViewListener(this);
			// Single-page mode until onLayout switches it to 2 for a spread.
			mCurlView.setViewMode(1);
			mCurlView.setMargins(0, 0, 0, 0);
			mCurlView.keepDrawing(true);
			addView(mCurlView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		
		mViewingWebViews = new ArrayList<IncubeWebView>( VIEWING_WEBVIEWS_COUNT );
		mCalculatingWebViews = new ArrayList<IncubeWebView>( CALC_WEBVIEWS_COUNT );

		// The viewing and calculating pools must be complete before ContentLayout and the engine
		// receive them, because both keep the same list objects.
		for (int i = 0; i < VIEWING_WEBVIEWS_COUNT; i++) {
			IncubeWebView webView = createViewingWebView(getContext());
			mViewingWebViews.add(webView);
		}
		for (int i = 0; i < CALC_WEBVIEWS_COUNT; i++) {
			IncubeWebView webView = createCalcWebView(getContext());
			mCalculatingWebViews.add(webView);
		}
		
		mContentLayout = new ContentLayout( getContext() ); // 컨텐츠 레이아웃
		addView( mContentLayout );
		mContentLayout.setViewingWebViews(mViewingWebViews);
		mContentLayout.setBackgroundWebViews(mCalculatingWebViews);
		
		mPageGestureListener = new PageGestureListener();
		// PageGestureListener extends SimpleOnGestureListener, which also implements the
		// double-tap listener. The detector therefore waits out the double-tap window and reports
		// onSingleTapConfirmed.
		mGestureDetector = new GestureDetector(getContext(), mPageGestureListener, null, true);
		mScaleGestureListener = new ScaleGestureListener();
		mScaleGestureDetector = new ScaleGestureDetector(getContext(), mScaleGestureListener);
		
		//엔진 생성
		mEPubEngine = new IncubeEPubEngine(mViewingWebViews, mCalculatingWebViews);
		//디폴트 이벤트 핸들러 등록
		mEngineEventListener = new DefaultEngineEventListener();
		// Every engine event passes through this listener first; client callbacks are reached only
		// through it.
		mEPubEngine.registerEPubEngineEventListener(mEngineEventListener);
		
		mIsEPubSet = false;
		mIsPageLoading = false;
		mIsSeekable = false;
		mListenPageGesture = true;
		mFontColor = Color.BLACK;
		mBackgroundColor = Color.WHITE;
		// -1 means no viewport has been read from the engine yet; getContentScale returns -1 in
		// that state.
		mViewportWidth = -1;
		mViewportHeight = -1;
		mZoomMode = ZoomModeDeterminable.ZOOM_OVERVIEW;
		mSelection = new SelectionInfo();

		mOverlayViewTouchHeight = Utils.convertTheDipsToPixels(getContext(), OVERLAY_VIEW_TOUCH_HEIGHT);
	}
	
	/**
	 * Surface을 만드는 CurlView에 LifeCycle 이벤트를 전달한다.
	 */
	public void onResume() {
		mCurlView.onResume();
	}
	
	/**
	 * Surface을 만드는 CurlView에 LifeCycle 이벤트를 전달한다.
	 */
	public void onPause() {
		mCurlView.onPause();
	}

	/**
	 * The WebView starts invisible, with no scrollbars and no cache, and fills its parent from the
	 * top-left corner.
	 */
	static private IncubeWebView createViewingWebView(Context context) {
		IncubeWebView webView = new IncubeWebView(context);
		webView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));
		webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollContainer(false);
        
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setRenderPriority(RenderPriority.HIGH);
        webView.setVisibility(View.INVISIBLE);
        return webView;
	}

	/**
	 * Configured the same way as the viewing WebViews, but built separately for the calculating
	 * pool.
	 */
	static private IncubeWebView createCalcWebView(Context context) {
		IncubeWebView webView = new IncubeWebView(context);
		webView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));
		webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollContainer(false);
        
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setRenderPriority(RenderPriority.HIGH);
        webView.setVisibility(View.INVISIBLE);
        return webView;
	}
	
	ArrayList<IncubeWebView> getViewingWebViews() {
		return mViewingWebViews;
	}
	
	ArrayList<IncubeWebView> getCalculatingWebViews() {
		return mCalculatingWebViews;
	}
	
	/**
	 * Valid only after a page has loaded: while mForeWebViewIndex is -1, ArrayList.get throws.
	 */
	WebView getForegroudnWebView() {
		return mViewingWebViews.get( mForeWebViewIndex );
	}

	int getState() {
		return -1;
	}
	
	/**
	 * Resets the page state and derives the initial engine layout mode from orientation and
	 * spread: landscape gives LandDouble or LandSingle, portrait gives Port. The engine is started
	 * now only if a layout pass has already fixed the view size; otherwise the request waits for
	 * onLayout.
	 */
	public void openEPub(String eBookDirPath, boolean isReflowable, FrameLayout fullscreenVideo, int startSpineIndex, float lastPageInFile) {
		IN3Log.i(TAG, "openEPub] dir=" + eBookDirPath);
		mBookDirPath = eBookDirPath;
		mIsReflowable = isReflowable;
		mIsPageLoading = true;
		mIsSeekable = false;
		// -1 means no WebView is in front; startSelection, hit tests and getElementInfo check for
		// it.
		mForeWebViewIndex = -1;
		mCurrPageNo = -1;
		
		eLayoutMode initialLayoutMode = eLayoutMode.Port;
		if ( isScreenLandscape() ) {
			if (mSpreadDeterminable != null) {
				mSpreadPage = mSpreadDeterminable.determineSpread(getWidth(), getHeight(), 3840);
			} else {
				mSpreadPage = determineDefaultSpread();
			}
			initialLayoutMode = mSpreadPage ? eLayoutMode.LandDouble : eLayoutMode.LandSingle; 
		} else {			
			initialLayoutMode = eLayoutMode.Port;
		}
		
		mContentLayout.setReflowable(mIsReflowable);
		mContentLayout.setSpread(mSpreadPage);
		
		// Set by the first onLayout whose size changed, and cleared by setViewport when a new
		// viewport forces a relayout.
		if (mRenderingReady) {
			mIsOpening = true;
			mEPubEngine.openEPub(eBookDirPath, isReflowable, initialLayoutMode, fullscreenVideo, startSpineIndex, lastPageInFile);
		} else {
			// view의 크기를 확정을 못한 상태에서 엔진을 시작시키면 엔진 계산에 문제가 생기기 때문에,
			// 필요한 정보를 저장해 두었다가 onLayout()에서 시작시킨다.
			mOpenRequest = new OpenRequest();
			mOpenRequest.initialLayoutMode = initialLayoutMode;
			mOpenRequest.fullscreenVideo = fullscreenVideo;
			mOpenRequest.startSpineIndex = startSpineIndex;
			mOpenRequest.lastPageInFile = lastPageInFile;
		}
	}
	
	public IncubeEPubEngine getEngine() {
		return mEPubEngine;
	}
	
	public boolean isEPubSet() {
		return mIsEPubSet;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	/**
	 * During a pinch the scroll is reset to the origin, and a bitmap of the content scaled about
	 * the focus point is drawn over the whole view instead of the children.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		if ( mIsScaling ) {
			scrollTo( 0, 0 );
			mZoomable.draw( canvas );
		} else {
			super.dispatchDraw( canvas );
		}
	}

	/**
	 * For fixed layout, measures ContentLayout once at the full available size to learn its page
	 * size, rescales that size for the zoom mode, and measures it again exactly. The view itself
	 * always reports the full available size, so the content may end up larger than the view and
	 * be scrolled, or smaller and be centred by onLayout.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// EPub이 설정되지 않았으면 기본값으로 실행한다.
		if ( !mIsEPubSet ) {
			// Before the first page has loaded, or while a dimension is zero, plain FrameLayout
			// measuring is used.
			super.onMeasure( widthMeasureSpec, heightMeasureSpec );
			return;
		}
		
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		if ( widthSize == 0 || heightSize == 0 ) {
			super.onMeasure( widthMeasureSpec, heightMeasureSpec );
			return;
		}
		
		// 스프레드 모드 결정
		if ( mSpreadDeterminable != null ) { 
			boolean givenSpreadMode = mSpreadDeterminable.determineSpread(widthSize, heightSize, 1024);
			mSpreadPage = determineSpread( givenSpreadMode );
		} else {
			mSpreadPage = determineDefaultSpread();
		}

		mContentLayout.setSpread( mSpreadPage );

		if ( isReflowable() ) {
			// Reflowable일 때는 자체 onMeasure()를 사용
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			
			// 페이지 레이아웃이 미리 정해지지 않은 상태가 있을 수 있기 때문에, 먼저 넓이를 계산해준다.
			// 아직 높이는 가정할 수 없다.
			ViewGroup.LayoutParams lp = mContentLayout.getLayoutParams();
			// After a pinch, the content's layout params carry an explicit width, which replaces
			// the available width here.
			int width = lp.width == LayoutParams.MATCH_PARENT ? widthSize : lp.width;
			int height = heightSize;
			int viewWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			int viewHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			mContentLayout.measure(viewWidthSpec, viewHeightSpec);

			// 실제 아까 대략잡은 measure에서 계산된 실제 크기
			int realWidth = mContentLayout.getMeasuredWidth();
			int realHeight = mContentLayout.getMeasuredHeight();

			// 최초 나타날 때 줌 상태 결정
			if (mZoomModeDeterminable != null) {
				mZoomMode = mZoomModeDeterminable.determineZoomMode(); 
			} else {
				mZoomMode = determineDefaultZoomMode();
			}

			switch (mZoomMode) {

				// Scales the page to the view width. For example, a 540x720 page in a 1080-wide
				// view gives scale 2 and a 1080x1440 content area that scrolls vertically.
				case ZoomModeDeterminable.ZOOM_FIT_WIDTH:
					{
						float scale = (float) widthSize / realWidth;
						height = Math.round(realHeight * scale);
						width = widthSize;
						mInitScroll = true;
					}
					break;
					
				// Enlarges the content only when it is smaller than the view along the limiting
				// side. For example, with a 1920x1080 view and a 600x800 page, the view is
				// relatively wider, so the page height grows to 1080 and the width to 810.
				case ZoomModeDeterminable.ZOOM_USER_SCALED:
					if ( (float)widthSize / heightSize > (float)realWidth / realHeight ) {
						if ( realHeight < heightSize ) {
							float scale = (float) heightSize / realHeight;
							width = Math.round(realWidth * scale);
							height = heightSize;
						}
					} else {
						if ( realWidth < widthSize ) {
							float scale = (float) widthSize / realWidth;
							height = Math.round(realHeight * scale);
							width = widthSize;
						}
					}
					break;

				// Fits the whole page in the view and tells the CurlView the empty margins as
				// ratios. For example, a 600x800 page in 1920x1080 scales by 1.35 to 810x1080,
				// giving xMarginRatio (1920-810)/2/1920 ≈ 0.289 and yMarginRatio 0.
				case ZoomModeDeterminable.ZOOM_OVERVIEW: {
					if ( (float)widthSize / heightSize > (float)realWidth / realHeight ) {
						float scale = (float) heightSize / realHeight;
						width = Math.round(realWidth * scale);
						height = heightSize;
					} else {
						float scale = (float) widthSize / realWidth;
						height = Math.round(realHeight * scale);
						width = widthSize;
					}
					float xMarginRatio = (float)(widthSize - width) / 2 / widthSize;
					float yMarginRatio = (float)(heightSize - height) / 2 / heightSize;
					mCurlView.setMargins(xMarginRatio, yMarginRatio, xMarginRatio, yMarginRatio);
					mInitScroll = true;
				}
					break;

				default:
					break;
			}
			
			// 측정된 높이 결정
			viewWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			viewHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			
			// Curling 에니메이션 렌더링을 위해서 컨텐츠 레이아웃의 크기를 반드시 정해 주어야 한다.
			mContentLayout.measure(viewWidthSpec, viewHeightSpec);
			// The CurlView always covers the full view, independent of the content size.
			mCurlView.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
			setMeasuredDimension(widthSize, heightSize);
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * For fixed layout, places the CurlView over the whole view and centres ContentLayout when it
	 * is smaller than the view. On a size change it marks rendering as ready, then either updates
	 * the engine layout mode or starts the parked open.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		if ( mIsReflowable ) {
			super.onLayout(changed, left, top, right, bottom);
		} else {
			int width = right - left;
			int height = bottom - top;
			
			// X, Y Offset은 mContentLayout을 화면 중앙에 놓는데 쓰인다.
			int contentWidth = mContentLayout.getMeasuredWidth();
			int contentHeight = mContentLayout.getMeasuredHeight();
			int offsetX = 0, offsetY = 0;
			
			// Content that has not been measured yet is placed at the origin without centring.
			if ( contentWidth != 0 && contentHeight != 0 ) {
				if ( right - left > contentWidth ) {
					// For example, a 1920-wide view holding 810-wide content gives offsetX =
					// round(1110/2) = 555.
					offsetX = Math.round((right - left - contentWidth) / 2.0f);
				}
				if ( bottom - top > contentHeight ) {
					offsetY = Math.round((bottom - top - contentHeight) / 2.0f);
				}
			}
		
			mCurlView.layout( 0, 0, width, height );
			mContentLayout.layout(offsetX, offsetY, offsetX + contentWidth, offsetY + contentHeight);

			if ( mInitScroll ) scrollTo( 0, 0 );
			
			// 스케일 후의 scroll 설정은 크기가 확정된 onLayout()에서 한다.
			if ( mPendingScroll ) {
				// Moves the scroll to the zoom helper's offset, measured from the content's new
				// position. scrollBy then clamps the result to the content bounds.
				int dx = Math.round(mZoomable.mDx) - mContentLayout.getLeft();
				int dy = Math.round(mZoomable.mDy) - mContentLayout.getTop();
				scrollBy( dx, dy );
				mPendingScroll = false;
			}
		}
		
		// 레이아웃 크기가 바뀌었을 때만 처리
		if ( changed ) {
			mRenderingReady = true;
			
			// 엔진의 레이아웃모드 결정
			if (mIsEPubSet) {
				// Runs on every size change after opening, such as a rotation, so the engine's
				// page mode follows orientation and spread.
				setEngineLayoutMode( right - left, bottom - top );
			} else if (!mIsOpening && mOpenRequest != null) {
				// EPub 파일의 로딩을 여기서 시작시킨다
				post( new Runnable() {
					public void run() {
						IN3Log.i( TAG, "onLayout] request to open EPub" );
						mEPubEngine.openEPub(mBookDirPath, mIsReflowable, mOpenRequest.initialLayoutMode, mOpenRequest.fullscreenVideo, mOpenRequest.startSpineIndex, mOpenRequest.lastPageInFile);
						mOpenRequest = null;
					}
				} );
				
				mIsOpening = true;
			}
		}
		// CurlView mode 2 shows two pages, mode 1 one page, matching the current spread decision.
		mCurlView.setViewMode( mSpreadPage ? 2 : 1 );
	}
	
	/**
	 * Clamps the scroll so the view never leaves the measured content. Along an axis where the
	 * content is narrower than the view, the scroll stays 0. For example, with a 1080-wide view
	 * over 2000-wide content, scrollX 900 plus dx 200 becomes 2000-1080 = 920.
	 */
	@Override
	public void scrollBy( int dx, int dy ) {
		int currScrollX = this.getScrollX();
		int currScrollY = this.getScrollY();
		
		int width = getWidth();
		int height = getHeight();
		int contentWidth = mContentLayout.getMeasuredWidth();
		int contentHeight = mContentLayout.getMeasuredHeight();
		
		currScrollX += dx;
		currScrollY += dy;
		
		if ( currScrollX < 0 ) {
			currScrollX = 0;
		} else if ( width > contentWidth ) {
			currScrollX = 0;
		} else if ( currScrollX + width > contentWidth ) {
			currScrollX = contentWidth - width;
		}
		
		if ( currScrollY < 0 ) {
			currScrollY = 0;
		} else if ( height > contentHeight ) {
			currScrollY = 0;
		} else if ( currScrollY + height > contentHeight ) {
			currScrollY = contentHeight - height;
		}

		scrollTo( currScrollX, currScrollY );
	}
	
	/**
	 * Spread is the default only for reflowable books in landscape.
	 */
	private boolean determineDefaultSpread() {
		return isScreenLandscape() && isReflowable();
	}

	/**
	 * Passes the external decision through unchanged.
	 */
	private boolean determineSpread( boolean givenSpreadMode ) {
		return givenSpreadMode;
	}
	
	public void setSpreadDeteminable( SpreadDeterminable spreadDeterminable ) {
		mSpreadDeterminable = spreadDeterminable;
	}

	public void setZoomModeDeterminable( ZoomModeDeterminable zoomModeDeterminable ) {
		mZoomModeDeterminable = zoomModeDeterminable;
	}

	/**
	 * Uses the content size from the previous measure: content already larger than the view keeps
	 * the user's zoom, otherwise the page is fit to width.
	 */
	private int determineDefaultZoomMode() {
		return isUserScaling() ? ZoomModeDeterminable.ZOOM_USER_SCALED : ZoomModeDeterminable.ZOOM_FIT_WIDTH;
	}

	public int getZoomMode() {
		return mZoomMode;
	}

	/**
	 * Maps orientation and spread to an engine layout mode, then re-applies the current front
	 * WebView index to ContentLayout.
	 */
	private void setEngineLayoutMode( int width, int height ) {
		boolean isLandscape = isScreenLandscape();
		if ( isLandscape ) {
			if ( mSpreadPage ) {
				mEPubEngine.setEngineLayoutMode( eLayoutMode.LandDouble );
			} else {
				mEPubEngine.setEngineLayoutMode( eLayoutMode.LandSingle );
			}
		} else {
			mEPubEngine.setEngineLayoutMode( eLayoutMode.Port );
		}
		showPage( mForeWebViewIndex );
	}
	
	public boolean isReflowable() {
		return mIsReflowable;
	}
	
	/**
	 * Reads the engine's current mode, which onLayout updates. getSpreadPage instead returns the
	 * view's own latest decision.
	 */
	public boolean isPageSpread() {
		eLayoutMode mode = mEPubEngine.getEngineLayoutMode();
		return mode == eLayoutMode.LandDouble;
	}
	
	public boolean getSpreadPage() {
		return mSpreadPage;
	}
	
	/**
	 * Uses the resource configuration, not the view's own width and height.
	 */
	private boolean isScreenLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Every touch ends here and this method returns true, so children never receive events
	 * directly; content sees touches only through dispatchToContent. Single-pointer events go to
	 * the gesture detector and multi-pointer events to the scale detector. On the final ACTION_UP
	 * the active gesture is finished, or a long-press tap is replayed.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		final int action = me.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// pretendSingleTab 때문에 처리함. onDown()보다  dispatchTouchEvent()가 빨리 불려서 처리할 수 없음
			if (mCurrDownEvent != null) {
				mCurrDownEvent.recycle();
			}
			mCurrDownEvent = MotionEvent.obtain(me);
			
			break;
			
		case MotionEvent.ACTION_UP:
			// pretendSingleTab 때문에 처리함. onDown()보다  dispatchTouchEvent()가 빨리 불려서 처리할 수 없음
			if (mCurrUpEvent != null) {
				mCurrUpEvent.recycle();
			}
			mCurrUpEvent = MotionEvent.obtain(me);
			break;
			
		// 두번째 손가락이 눌리면 제스처 디텍터에 바로 전달한다.
		case MotionEvent.ACTION_POINTER_DOWN:
			mGestureDetector.onTouchEvent(me);
			break;
			
		}

		if (me.getPointerCount() > 1) {
			mScaleGestureDetector.onTouchEvent(me);
		} else {
			mGestureDetector.onTouchEvent(me);
		}

		// Compares the whole action value, so this matches only the last finger lifting.
		// Pointer-up events carry a pointer index and do not match.
		switch (action) {
		case MotionEvent.ACTION_UP:
			if (mGestureMode == GESTURE_SCALE) {
				mScaleGestureListener.onGestureFinished(me);
			} else if (mGestureMode == GESTURE_SCROLL) {
				mPageGestureListener.onGestureFinished(me);
			} else if ( mPretendSingleTap ) {
				dispatchToContent(mCurrDownEvent);
				dispatchToContent(mCurrUpEvent);
			}
			mHandledInContentView = false;
			mPretendSingleTap = false;
			break;
		}

		return true;	// onInterceptTouchEvent()를 타지 않기 때문에 onTouchEvent() 대신에 이곳에 처리해 놔야 된다
	}

	/**
	 * Converts from ContentView coordinates to ContentLayout coordinates by adding the scroll and
	 * subtracting the content's left and top, changing the event in place. For example, x=300 with
	 * scrollX 100 and content left 555 becomes -155.
	 */
	private void dispatchToContent(MotionEvent me) {
		float convX = me.getX() + getScrollX() - mContentLayout.getLeft();
		float convY = me.getY() + getScrollY() - mContentLayout.getTop();
		me.setLocation(convX, convY);

		mContentLayout.dispatchTouchEvent(me);
	}
	
	// 사용자의 확대 동작에 의해서 키워졌는지 판별하다.
	public boolean isUserScaling() {
		int contentWidth = mContentLayout.getMeasuredWidth();
		int contentHeight = mContentLayout.getMeasuredHeight();
		
		return contentWidth > getWidth() || contentHeight > getHeight();
	}
	
	/**
	 * Also true when the laid-out content is larger than the view, even at scroll 0. Taps and
	 * flings on page edges are then not used for paging.
	 */
	private boolean isScrolling() {
		return getScrollX() > 0 || getScrollY() > 0 || getWidth() < mContentLayout.getWidth() || getHeight() < mContentLayout.getHeight();
	}

	/**
	 * A vertical drag with dx=0 gives an infinite ratio and is not horizontal; with dx and dy both
	 * 0 the ratio is NaN and the test is also false.
	 */
	private static boolean isHorizontalScroll( MotionEvent e1, MotionEvent e2 ) {
		float x1 = e1.getX();
		float y1 = e1.getY();
		float x2 = e2.getX();
		float y2 = e2.getY();
		float dx = x2 - x1;
		float dy = y2 - y1;
		if ( Math.abs( dy / dx ) < PAGE_MOVE_TOUCH_HORIZONTAL_SLOPE ) return true;
		else return false;
	}
	
	/**
	 * Truncates to whole pixels and adds the view's scroll, giving a point in the coordinates the
	 * CurlView uses.
	 */
	private Point convToCurlViewCoord(float contentX, float contentY) {
		Point p = new Point( (int)contentX, (int)contentY );
		p.x += getScrollX();
		p.y += getScrollY();
		return p;
	}
	
	// 현재 스파인의 정보를 리턴한다. 열리는 중이거나 EPub이 설정되지 않았을 때는 null를 리턴한다.
	public NavInfo getNavInfo() {
		return !mIsOpening && mIsEPubSet ? mEPubEngine.getNavInfo() : null;
	}

	public String[] getCachedFiles() {
		return mEPubEngine.getCachedFiles();
	}
	
	// 페이지 로딩 중에는 무시한다.
	public void setDefaultFont( int pixelSize, String family ) {
		if ( mIsPageLoading ) {
			return;
		}
		mEPubEngine.setDefaultFont( pixelSize, family );
	}

	/**
	 * Unlike setDefaultFont, this is not skipped while a page is loading.
	 */
	public void setFontSize( int percent ) {
		mEPubEngine.setFontSize( percent );
	}
	
	public int getFontSize() {
		return mEPubEngine.getFontSize();
	}
	
	/**
	 * Applies only to reflowable books. Integer.toHexString of an opaque colour gives eight
	 * digits, and dropping the first two removes the alpha, so 0xFF112233 becomes "#112233". The
	 * stored background colour is later used to fill captured pages.
	 */
	public void setColors( int fontColor, int backgroundColor ) {
		if ( isReflowable() ) {
			String fontColorString = "#" + Integer.toHexString(fontColor).substring(2);
			String backgroundColorString = "#" + Integer.toHexString(backgroundColor).substring(2);
			mEPubEngine.setDefaultColors( fontColorString, backgroundColorString );
			mFontColor = fontColor;
			mBackgroundColor = backgroundColor;
			
			mContentLayout.setColors( Color.WHITE , Color.BLACK );
		}
	}

	// 즉시 레이아웃을 위해서 mContentLayout에도 설정한다
	public void setGutterWidth(int width) {
		mContentLayout.setGutterWidth(width);
		mEPubEngine.setColumnGap(width);
	}
	
	public int getGutterWidth() {
		return mContentLayout.getGutterWidth();
	}

	public void setHeaderHeight(int height) {
		mContentLayout.setHeaderHeight(height);
	}

	public int getHeaderHeight() {
		return mContentLayout.getHeaderHeight();
	}

	public void setFooterHeight(int height) {
		mContentLayout.setFooterHeight(height);
	}

	public int getFooterHeight() {
		return mContentLayout.getFooterHeight();
	}

	/**
	 * The left margin also enters the reflowable coordinate conversions and the clipping used to
	 * capture pages.
	 */
	public void setHorizontalMargins(int left, int right) {
		mContentLayout.setLeftMargin(left);
		mContentLayout.setRightMargin(right);
	}
	
	public int getLeftMargin() {
		return mContentLayout.getLeftMargin();
	}

	public int getRightMargin() {
		return mContentLayout.getRightMargin();
	}

	// 비정상의 경우 -1이 들어올 수 있다.
	private void setViewport(ViewportMeta vp) {
		// The request is ignored when either dimension is -1. An unchanged size does nothing. A
		// new size marks rendering as not ready and requests a layout, so onMeasure resizes the
		// content to the new viewport.
		if (vp.width != -1 && vp.height != -1) {
			int width = vp.width;
			int height = vp.height;
	
			// viewport가 이전 값과 다른 경우만 onMeasure()를 요청
			if (mViewportWidth != width || mViewportHeight != height) {
				mViewportWidth = width;
				mViewportHeight = height;
				mRenderingReady = false;
				
				mContentLayout.setViewportMeta(vp);
				requestLayout();
			}
		}
	}

	public int getViewportWidth() {
		return mViewportWidth;
	}
	
	public int getViewportHeight() {
		return mViewportHeight;
	}
	
	// WebView의 zoom percent
	public float getRenderingScale() {
		// Requires a front WebView; while mForeWebViewIndex is -1 the list lookup throws.
		return mViewingWebViews.get( mForeWebViewIndex ).getScale();
	}

	// width, height meta에 설정된 크기와, 컨텐츠의 웹뷰의 크기 비
	public float getContentScale() {
		// Reflowable books report 1. For fixed layout this is the front WebView width over the
		// viewport width, so a 1080-wide WebView showing a 540-wide viewport gives 2.0; it is -1
		// until a viewport is known.
		return isReflowable() ? 1 : ( mViewportWidth >= 0 && mViewportHeight >= 0 ? (float) mViewingWebViews.get( mForeWebViewIndex ).getWidth() / mViewportWidth : -1 );
	}
	
	public void setContentViewClient(EngineEventListener client) {
		mContentViewClient = client;
	}

	/**
	 * Records the front index and makes ContentLayout show the WebView at that index.
	 */
	private void showPage( int viewingWebViewIndex ) {
		mForeWebViewIndex = viewingWebViewIndex;
		mContentLayout.setIndex( viewingWebViewIndex );
	}
	
	public boolean isEpubSet() {
		return mIsEPubSet;
	}
	
	public boolean isOpening() {
		return mIsOpening;
	}
	
	public boolean isPageLoading() {
		return mIsPageLoading;
	}
	
	public boolean isSeekable() {
		return mIsSeekable;
	}
	
	/**
	 * @param pageNo 찾으려는 책 전체 기준의 페이지 번호
	 * @return NavItem 객체
	 * @description 페이지 번호를 주면 그 페이지에 맞는 NavItem 객체를 리턴한다.
	 */
	public NavItem findNavItemFromPageNumber(int pageNo) {
		// Returns null while loading or until pagination has finished.
		return !mIsPageLoading && mIsSeekable  ? mEPubEngine.findNavItemFromPageNumber(pageNo) : null;
	}

	int getCurrentSpineIndex() {
		return mEPubEngine.getCurrFileIndex();
	}

	/**
	 * @return 전체 페이지 수
	 */
	public int getPageCount() {
		return mEPubEngine.getTotalPage();
	}
	
	public int getCurrentPageNo() {
		return mEPubEngine.getCurrentPage();
	}
	
	public boolean canMoveToPrev() {
		// 계산엔진 내부 값으로 구현
		return mEPubEngine.canMoveToPrev();
	}
	
	public boolean canMoveToNext() {
		return mEPubEngine.canMoveToNext();
	}
	
	/**
	 * Skipped while a move or a load is in progress. With paging animation on and a previous page
	 * available, captures the neighbouring pages, starts a curl from the left edge at two thirds
	 * of the height and animates it to the right. The engine is asked to move whether or not a
	 * curl ran, and a result other than -1 marks a move as pending until onUpdatePage.
	 */
	public void moveToPrev() {
		// 페이지 이동 중이나, 페이지 로딩 중이면 아무 일도 하지 않는다.
		if ( !mIsPageMoving && !mIsPageLoading ) {
			if ( mListenPageGesture && canMoveToPrev() ) {
				int currPageNo = getCurrentPageNo();
				int targetPageNo = currPageNo - ( isPageSpread() ? 2 : 1 );
				
				// 좌측단을 터치했다고 가정하고 Curl 방향을 정한다 
				mCurlView.setDirection(0, getHeight() * 2 / 3.0f);

				// A spread needs four half-width captures (the page left behind, the front and
				// back of the turning sheet, and the page that stays visible); a single page needs
				// the page being turned and the page beneath it.
				if ( isPageSpread() ) {
					Bitmap left = capturePageByOffset(-2);
					Bitmap curlingFront = capturePageByOffset(0);
					Bitmap curlingBack = capturePageByOffset(-1);
					Bitmap right = capturePageByOffset(1);
					
					mCurlView.startCurl(left, curlingFront, curlingBack, right);
				} else {
					Bitmap curling = capturePageByOffset(-1);
					Bitmap next = capturePageByOffset(0);
					
					mCurlView.startCurl(curling, next );
				}
				mIsCurling = true;
				mCurlView.simulateCurlToRight();
			}
			
			if ( mEPubEngine.moveToPrevPage() != -1 ) {
				mIsPageMoving = true;
			}
		}
	}
	
	/**
	 * Mirror of moveToPrev: the curl starts at the right edge and animates to the left, and in a
	 * spread the captures come from offsets 0 to 3 ahead.
	 */
	public void moveToNext() {
		// 페이지 이동 중이나, 페이지 로딩 중이면 아무 일도 하지 않는다.
		if ( !mIsPageMoving && !mIsPageLoading ) {
			if ( mListenPageGesture && canMoveToNext() ) {
				int currPageNo= getCurrentPageNo();
				int targetPageNo = currPageNo + ( isPageSpread() ? 2 : 1 );
				
				// 우측단을 터치했다고 가정하고 Curl 방향을 정한다
				mCurlView.setDirection(getWidth(), getHeight() * 2 / 3.0f);

				if ( isPageSpread() ) {
					Bitmap left = capturePageByOffset(0);
					Bitmap curlingFront = capturePageByOffset(1);
					Bitmap curlingBack = capturePageByOffset(2);
					Bitmap right = capturePageByOffset(3);
					
					mCurlView.startCurl(left, curlingFront, curlingBack, right);
				} else {
					Bitmap curling = capturePageByOffset(0);
					Bitmap next = capturePageByOffset(1);

					mCurlView.startCurl(curling, next);
				}
				mIsCurling = true;
				mCurlView.simulateCurlToLeft();
			}
			
			if ( mEPubEngine.moveToNextPage() != -1 ) {
				mIsPageMoving = true;
			}
		}
	}
	
	/**
	 * Also needs pagination to be complete, because page numbers are only meaningful after it.
	 */
	public void moveToPage(int pageNo) {
		// 페이지 로딩 중이 아닐때만 페이지 이동이 가능
		if ( !mIsPageLoading && mIsSeekable ) {
			mEPubEngine.moveToPage(pageNo);
		}
	}
	
	/**
	 * 지정한 파일 안의 id 또는 name 위치로 이동한다. 
	 * @param filePath 이동할 파일 경로
	 * @param idOrName 이동할 요소의 id 또는 name
	 */
	public void movePageToObject(String filePath, String idOrName) {
		// 페이지 로딩 중이 아닐때만 페이지 이동이 가능
		if(!mIsPageLoading) {
			mEPubEngine.movePageToObject(filePath, idOrName);
		}
	}

	/**
	 * Gated only on loading, not on pagination, like movePageToObject and movePageToSearchResult.
	 */
	public void movePageToTocItem(String strUrl) {
		if ( !mIsPageLoading ) {
			mEPubEngine.movePageToTocItem( strUrl );
		}
	}

	public void movePageToSearchResult(String strUrl, IEPubTextSearchResultItem searchItem) {
		if( !mIsPageLoading ) {
			mEPubEngine.movePageToSearchResult( strUrl, searchItem );
		}
	}
	
	/**
	 * @param strHref 해당 웹뷰에 열려는 링크 주소
	 * @return 해당 링크를 처리했으면 true, 그렇지 않았으면 false
	 */
	public boolean handleLink(String strHref) {
		// Returns false while loading without asking the engine.
		return mIsPageLoading ? false : mEPubEngine.handleLink(strHref);
	}
	
	/**
	 * Sets the width in pixels of the edge strips that turn the page on a single tap.
	 */
	public void setTouchSensingWidthForMoving(int width) {
		mTouchSensingWidthForPageMoving = width;
	}
	
	public int getTouchSensingWidthForMoving() {
		return mTouchSensingWidthForPageMoving;
	}

	public void setEPubAnnotationProvider(IEPubAnnotationProvider provider) {
		mEPubEngine.setEPubAnnotationProvider( provider );
	}
	
	public void initUserMarkers(  ) {
		mEPubEngine.initUserMarkers();
	}

	public void startSelection(int x, int y) {
		// No WebView is in front before the first page has loaded.
		if ( mForeWebViewIndex == -1 ) {
			return;
		}
		// The point goes from ContentView coordinates to content coordinates, then to the
		// coordinates of the WebView that will hold the selection, then to engine coordinates.
		Point p = new Point(x, y);
		convToContentCoord(p);

		WebView webView;
		// 고정 레이아웃 스프레드에서 오른쪽 페이지를 누르면 다음 웹뷰를 대상으로 한다
		if ( !isReflowable() && isPageSpread() && p.x > mViewingWebViews.get( mForeWebViewIndex ).getWidth() ) {
			int webViewIndex = mForeWebViewIndex + 1;
			if ( webViewIndex >= mViewingWebViews.size() ) {
				IN3Log.e(TAG, "startSelection: The viewing WebView index is wrong. #" + webViewIndex );
				return;
			}
			webView = mViewingWebViews.get( webViewIndex );
			p.x -= mViewingWebViews.get( mForeWebViewIndex ).getWidth();
		} else {
			webView = mViewingWebViews.get( mForeWebViewIndex );
		}		
		// The scale used is the front WebView's scale, even when the right-hand WebView was
		// chosen.
		convToEngine(p);

		mEPubEngine.startSelection(webView, p.x, p.y);
	}

	// 셀렉션 핸들러 위치로 선택영역 변경
	public void selectTextFromHandlePosition(int startLeft, int startTop, int endLeft, int endTop) {
		Point pBegin = new Point(startLeft, startTop);
		Point pEnd = new Point(endLeft, endTop);
		convToContentCoord(pBegin);
		convToContentCoord(pEnd);

		WebView webView;
		// 고정 레이아웃 스프레드에서 오른쪽 페이지이면 다음 웹뷰를 대상으로 한다
		if ( !isReflowable() && isPageSpread() && pBegin.x > mViewingWebViews.get( mForeWebViewIndex ).getWidth() ) {
			int webViewIndex = mForeWebViewIndex + 1;
			if ( webViewIndex >= mViewingWebViews.size() ) {
				IN3Log.e(TAG, "startSelection: The viewing WebView index is wrong. #" + webViewIndex );
				return;
			}
			webView = mViewingWebViews.get( webViewIndex );
			pBegin.x -= mViewingWebViews.get( mForeWebViewIndex ).getWidth();
			pEnd.x -= mViewingWebViews.get( mForeWebViewIndex ).getWidth();
		} else {
			webView = mViewingWebViews.get( mForeWebViewIndex );
		}
		convToEngine(pBegin);
		convToEngine(pEnd);

		mEPubEngine.updateSelectionRange(webView, pBegin, pEnd);
	}

	public void queryAnnotationToolbarPosition() {
		// The index recorded by the first selection update after a cancel; -1 means there is no
		// selection to anchor the toolbar to.
		int webViewIndex = mSelection.viewingWebViewIndex;
		if ( webViewIndex == -1 ) {
			IN3Log.e(TAG, "queryAnnotationToolbarPosition: wrong state!");
			return;
		}
		
		WebView selectedView = mViewingWebViews.get( webViewIndex );
		mEPubEngine.queryAnnotationToolbarPosition( selectedView );
	}
	
	/**
	 * Called on every touch down and at the start of a curl. While loading it does nothing, so the
	 * local selection record is kept.
	 */
	public void cancelSelection() {
		if (!mIsPageLoading) {
			mSelection.viewingWebViewIndex = -1;
			mSelection.spineIndex = -1;
			
			mEPubEngine.cancelSelection();
		}
	}
	
	/**
	 * Like the memo, bookmark and deletion calls that follow, this is dropped silently while a
	 * page is loading.
	 */
	public void createTextHighlight( String bgColor ) {
		if ( !mIsPageLoading ) {
			mEPubEngine.createTextHighlight(bgColor);
		}
	}
	
	public void modifyTextHighlight(String markerId, String bgColor) {
		if ( !mIsPageLoading ) {
			mEPubEngine.modifyTextHighlight(markerId, bgColor);
		}
	}
	
	public void deleteAnnotation( String markerId ) {
		if ( !mIsPageLoading ) {
			mEPubEngine.deleteAnnotation(markerId);
		}
	}
	
	public void createMemo(String bgColor) {
		if ( !mIsPageLoading ) {
			mEPubEngine.createMemo(bgColor);
		}
	}
	
	public void modifyMemo( String markerId, String bgColor ) {
		if ( !mIsPageLoading ) {
			mEPubEngine.modifyMemo( markerId, bgColor );
		}
	}
	
	public void setBookmarkToCurrentPage() {
		if ( !mIsPageLoading ) {
			mEPubEngine.setBookmarkToCurrentPage();
		}
	}
	
	public void clearBookmarksOnCurrentPage() {
		if ( !mIsPageLoading ) {
			mEPubEngine.clearBookmarksOnCurrentPage();
		}
	}
	
	public void removeBookmarksById( String[] markerIdList ) {
		if ( !mIsPageLoading ) {
			mEPubEngine.removeBookmarksById(markerIdList);
		}
	}
	
	/**
	 * @description ePub 문자열 검색을 시작한다.<br>
	 *              onTextSearchDone()에서 검색 완료를 받을 수 있다.<br>
	 * @param keyword
	 */
	public void startTextSearch(String keyword) {
		// Searching also waits for pagination, since results are reported with page positions.
		if ( !mIsPageLoading && mIsSeekable ) {
			mEPubEngine.startTextSearch(keyword);
		}
	}
	
	/**
	 * @description getTextSearchResultAt()을 통해 각각의 결과를 받을 수 있다
	 * @param keyword
	 * @return 검색 결과 수 반환
	 */
	public int getTextSearchResultCount(String keyword) {
		// Not gated; the count comes straight from the engine for that keyword.
		return mEPubEngine.getTextSearchResultCount(keyword);
	}
	
	/**
	 * @description 검색된 문자열이 포함되어있는 Spine과 page를 담은 IEPubTextSearchResultItem 객체를 반환한다.
	 * @param index
	 * @return IEPubTextSearchResultItem 객체
	 */
	public IEPubTextSearchResultItem getTextSearchResultAt(String keyword, int index) {
		return mEPubEngine.getTextSearchResultAt(keyword, index);
	}
	
	public void hideFullscreenVideo() {
		mEPubEngine.hideFullscreenVideo();
	}
	
	public boolean isFullscreenVideoMode() {
		return mEPubEngine.isFullscreenVideoMode();
	}

	// 페이지 넘김 에니메이션, 페이지 넘김 기능을 해제한다.
	public void disablePageCurl() {
		// With this off, drags neither curl nor turn pages, and flings call moveToPrev or
		// moveToNext directly without animation.
		mListenPageGesture = false;
	}
	
	public void enablePageCurl() {
		mListenPageGesture = true;
	}
	
	// CurlView.CurlViewListener interface implementation
	//
	@Override
	public void onStartCurl(int curlMode) {
		// Also reached when a drag starts a curl. Any selection is dropped and the overlay hidden
		// before the page image moves.
		mIsCurling = true;
		cancelSelection();
		hideOverlayView();
	}

	// Curl 에니메이션이 끝나는 시점. 페이지 이동이 없었다면 CurlView를 투명하게 되돌린다.
	@Override
	public void onCompleteCurl() {
		mIsCurling = false;

		// 페이지 이동 대기 중이 아니면 여기서 바로 복구시킨다.
		if ( !mIsPageMoving && !mDoesWaitMoveing ) {
			post( new Runnable() {
				public void run() {
					mCurlView.makeTransparent();
				};
			});
		}
	}

	public void setOverlayViewHandler(OverlayViewHandler overlayViewHandler)
	{
		mOverlayViewHandler = overlayViewHandler;
	}
	
	/**
	 * Each overlay helper does nothing when no handler has been set.
	 */
	private void showOverlayView()
	{
		if(mOverlayViewHandler != null)
			mOverlayViewHandler.showOverlayView();
	}
	
	private void hideOverlayView()
	{
		if(mOverlayViewHandler != null)
			mOverlayViewHandler.hideOverlayView();
	}
	
	private void toggleOverlayView()
	{
		if(mOverlayViewHandler != null)
		{
			mOverlayViewHandler.toggleOverlayView();
		}
	}
	
	// 해당 위치에 링크, 스크립트 이벤트 등 상호작용 가능한 요소가 있는지 엔진에 물어본다.
	private boolean handleTouchEvent(float x, float y) {
		WebViewHittestResult result = getWebViewHittestResult(x, y);
		return result != null && result.hasInteractiveObject();
	}
	
	/**
	 * Used at the start of a drag to decide whether the content should receive the scroll instead
	 * of the page-turn logic.
	 */
	private boolean hasScrollingElement(float x, float y) {
		WebViewHittestResult result = getWebViewHittestResult(x, y);
		return result != null && result.hasScroll();
	}

	// x,y는 ContentView 좌표로 들어와야 함
	private WebViewHittestResult getWebViewHittestResult(float x, float y) {
		if ( mForeWebViewIndex == -1 ) {
			return null;
		}
		Point p = new Point( (int)x, (int)y );
		convToContentCoord(p);
		convToEngine( p );
		return mEPubEngine.hittest( p.x, p.y );
	}
	
	/**
	 * Every flag defaults to false and linkUrl to an empty string, so an empty result reports no
	 * interactive object.
	 */
	public class ElementInfo {
		public boolean hasLink = false;
		public boolean hasOnClick = false;
		public boolean hasScroll = false;
		public boolean hasMultimedia = false;
		public boolean hasJQueryEvents = false;
		public String linkUrl = "";
		
		public boolean hasInteractiveObject() {
			return hasLink || hasOnClick || hasScroll || hasMultimedia || hasJQueryEvents;
		}
	}

	/**
	 * Returns a default instance instead of null when no page is in front or the engine's hit test
	 * returns null.
	 */
	public ElementInfo getElementInfo(float x, float y) {
		ElementInfo ei = new ElementInfo();
		if ( mForeWebViewIndex == -1 ) {
			return ei;
		}
		Point p = new Point( (int)x, (int)y );
		convToContentCoord(p);
		convToEngine( p );
		WebViewHittestResult whr = mEPubEngine.hittest( p.x, p.y );		
		if (whr != null) {
			ei.hasLink = whr.hasLink();
			ei.hasOnClick	= whr.hasOnClick();
			ei.hasScroll = whr.hasScroll();
			ei.hasMultimedia = whr.hasMultimedia();
			ei.hasJQueryEvents = whr.hasJQueryEvents();
			ei.linkUrl = whr.getLinkUrl();
		}

		return ei;
	}

	
	/**
	 * curlDirection is set when a drag starts a curl. flinged is set in onFling, which the
	 * detector calls while handling ACTION_UP, before dispatchTouchEvent calls onGestureFinished,
	 * so that method sees this gesture's value.
	 */
	private class PageGestureListener extends GestureDetector.SimpleOnGestureListener {

		private int curlDirection;
		private boolean flinged;

		@Override
		public boolean onDown(MotionEvent me) {
			mGestureMode = GESTURE_NORMAL;
			cancelSelection();
			return true;
		}
		
		@Override
		public void onShowPress(MotionEvent me) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent me) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent me) {
			// 터치 다운, 업 이벤트가 설정되어 있지 않으면 처리하지 않는다
			if (mCurrDownEvent != null && mCurrUpEvent != null) {

				// Hit-tests at the stored down position, because the event passed in may already
				// have had its location rewritten.
				ElementInfo ei = getElementInfo(mCurrDownEvent.getX(), mCurrDownEvent.getY());
				if( ei.hasInteractiveObject() )	{
					hideOverlayView();
					// A link the engine accepts is consumed there; any other interactive element
					// gets the stored down and up events replayed as a tap.
					if(ei.hasLink && handleLink(ei.linkUrl))
					{
						
					} else
					{
								dispatchToContent(mCurrDownEvent);
								dispatchToContent(mCurrUpEvent);					
					}
					return true;
				}
			}

			float offsetX = me.getX() + getScrollX();
			// For example, with the default width of 80 on a 1080-wide view at scroll 0, a tap at
			// x=50 goes back, x=1050 goes forward, and x=500 toggles the overlay. Both edges are
			// ignored while the content is scrolled or zoomed.
			if ( offsetX < mTouchSensingWidthForPageMoving ) {
				if ( !isScrolling() && !isUserScaling() ) {
					moveToPrev();
				}
			}
			else if ( offsetX > getWidth() - mTouchSensingWidthForPageMoving ) {
				if ( !isScrolling() && !isUserScaling() ) {
					moveToNext();
				}
			} else {
				toggleOverlayView();
			}
			
			
			
			
			return true;
		}


		@Override
		public boolean onDoubleTap(MotionEvent me) {
			return true;
		}
		
		@Override
		public boolean onDoubleTapEvent(MotionEvent me) {
			if ( me.getAction() == MotionEvent.ACTION_UP ) {
				hideOverlayView();
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			hideOverlayView();
			if ( handleTouchEvent(e.getX(), e.getY()) ) {
				mPretendSingleTap = true;
			} else {
				startSelection((int)e.getX(), (int)e.getY());
			}
		}

		/**
		 * The first call of a drag decides its handling: a scrollable element under the finger
		 * gets the replayed down event and every later move, scrolled content is moved by
		 * scrollBy, and otherwise a curl may start. Later calls feed the moves to whichever path
		 * was chosen.
		 */
		@Override
		public boolean onScroll(MotionEvent me1, MotionEvent me2, float distanceX,
				float distanceY) {
			
			if ( mGestureMode == GESTURE_NORMAL ) {
				mGestureMode = GESTURE_SCROLL;
				
				// 이벤트를 처리하기 전 스크롤, 터치, 플리핑 중이 아닐때만 직접 처리해 본다. 그렇지 않으면 안간다.
				mHandledInContentView = hasScrollingElement(me1.getX(), me1.getY());
				if ( mHandledInContentView ) {
					dispatchToContent(mCurrDownEvent != null ? mCurrDownEvent : me1);
				}
				else if ( !isScrolling() && mListenPageGesture ) {
					// No new curl starts while an animation or an engine move is still in
					// progress.
					if ( mIsCurling || mIsPageMoving ) return true;

					// ContentLayout 기준으로 Curling 좌표로 변환해 넘긴다.
					Point curlP = convToCurlViewCoord(me1.getX(), me1.getY());
					// The CurlView returns 0 when the press point cannot start a turn, 1 for a
					// turn back and 2 for a turn forward.
					curlDirection = mCurlView.setDirection(curlP.x, curlP.y);
					switch (curlDirection) {
					case 0:
						return true;
					case 1:
						if ( canMoveToPrev() ) {
							if ( mSpreadPage ) {
								Bitmap left = capturePageByOffset(-2);
								Bitmap curlingFront = capturePageByOffset(0);
								Bitmap curlingBack = capturePageByOffset(-1);
								Bitmap right = capturePageByOffset(1);

								mCurlView.startCurl(left, curlingFront, curlingBack, right);
							} else {
								Bitmap curling = capturePageByOffset(-1);
								Bitmap next = capturePageByOffset(0);

								mCurlView.startCurl(curling, next);
							}
							mIsCurling = true;
						} else moveToPrev();
						break;

					case 2:
						if ( canMoveToNext() ) {
							if ( mSpreadPage ) {
								Bitmap left = capturePageByOffset(0);
								Bitmap curlingFront = capturePageByOffset(1);
								Bitmap curlingBack = capturePageByOffset(2);
								Bitmap right = capturePageByOffset(3);

								mCurlView.startCurl(left, curlingFront, curlingBack, right);
							} else {
								Bitmap curling = capturePageByOffset(0);
								Bitmap next = capturePageByOffset(1);
								mCurlView.startCurl(curling, next);
							}
							mIsCurling = true;
						} else moveToNext();
						break;
					}
				}
			}

			if (mGestureMode == GESTURE_SCROLL) {
				if ( mHandledInContentView ) {
					dispatchToContent( me2 );
				}
				
			//	이벤트를 처리하기 전 스크롤, 터치, 플리핑 중이 아닐때만 처리해 본다. 그렇지 않으면 안간다.
				else if ( isScrolling() ) {
					int dx = (int)distanceX;
					int dy = (int)distanceY;
					scrollBy( dx, dy );
				} else if ( mIsCurling ) {
					Point p = convToCurlViewCoord(me2.getX(), me2.getY());
					mCurlView.updateCurling( p.x, p.y );
				}
			}

			return true;
		}

		
		/**
		 * Page turning by fling is allowed only when the content is neither scrolled nor zoomed
		 * and the swipe is fast and mostly horizontal. A rightward swipe (vx > 0) means previous.
		 * With curl on, only the agreement between swipe direction and curl direction is recorded,
		 * and onGestureFinished acts on it.
		 */
		@Override
    	public boolean	onFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
			// 스크롤 중, 스케일링 중이 아니고, vx가 크면서 vy는 작은 경우에만 fling 처리(페이지 넘기기 효과)
			if ( !isScrolling() && !isUserScaling() && Math.abs(velocityX) > PAGE_MOVE_GESTURE_LEAST_VEL_X && Math.abs(velocityY) < PAGE_MOVE_GESTURE_MAX_VEL_Y ) {
				if ( !mListenPageGesture ) {
					if ( velocityX > 0) {
						moveToPrev();
					} else {
						moveToNext();
					}
				} else {
					flinged = ( velocityX > 0 && curlDirection == 1 || velocityX < 0 && curlDirection == 2 ) ? true : false;
				}
			} else {
				flinged = false;
			}
			return true;
		}
		
		/**
		 * When the finger lifts during a curl, a matching fling commits the move at once and
		 * animates the curl to completion, or lets it settle where the finger is if the engine
		 * refuses. Without a fling, the CurlView decides from the release point whether the page
		 * turned. If the engine then refuses the move, the curl is animated back the other way.
		 */
		void onGestureFinished(MotionEvent me) {
			if (mGestureMode == GESTURE_SCROLL) {
				if ( mHandledInContentView ) {
					dispatchToContent(me);
				}
				// 이벤트를 처리하기 전 스크롤, 터치, 플리핑 중이 아닐때만 처리해 본다. 그렇지 않으면 안간다.
				else if ( !isScrolling() && mIsCurling) {
					Point p = convToCurlViewCoord(me.getX(), me.getY());

					// Fling으로 페이지가 넘어간다고 판단된 상황에서는 페이지를 바로 넘긴다.
					// 이동이 실제로 되지 않으면 curl을 원래 위치에서 끝낸다.
					if ( flinged ) {
						if ( curlDirection == 1 ) {
							if ( mEPubEngine.moveToPrevPage() != -1 ) {
								mIsPageMoving = true;
								mCurlView.simulateCurlToRight();
							} else {
								mCurlView.finishCurling(p.x, p.y);
							}
						} else if ( curlDirection == 2) {
							if ( mEPubEngine.moveToNextPage() != -1 ) {
								mIsPageMoving = true;
								mCurlView.simulateCurlToLeft();
							} else {
								mCurlView.finishCurling(p.x, p.y);
							}
						}
					} else {
						int movingDirection = mCurlView.finishCurling( p.x, p.y );
						if ( movingDirection == 1 ) {
							if ( mEPubEngine.moveToPrevPage() != -1 ) {
								mIsPageMoving = true;
							} else {
								mCurlView.simulateCurlToLeft();
							}
						} else if ( movingDirection == 2 ) {
							if ( mEPubEngine.moveToNextPage() != -1 ) {
								mIsPageMoving = true;
							} else {
								mCurlView.simulateCurlToRight();
							}
						}
					}
				}
			}
		}
	}

	// 리플로우 폰트 스케일링과, 고정 레이아웃의 줌을 처리함.
	private static final int GESTURE_NORMAL = 0;
	private static final int GESTURE_SCROLL = 1;
	private static final int GESTURE_SCALE = 2;
	
	/**
	 * For reflowable books a pinch steps the font percent; for fixed layout it zooms a snapshot of
	 * the content, and the new size is applied to ContentLayout's layout params when the fingers
	 * lift.
	 */
	private class ScaleGestureListener implements OnScaleGestureListener {

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {

			mGestureMode = GESTURE_SCALE;
			if( isReflowable() ) {
				// 1. 리플로우: 폰트 크기 조절 시작
				if (mFontScalable == null) {
					mFontScalable = new FontScalingHelper();
				}
				// An engine font size of -1 is treated as 100%.
				mFontScalable.mFontSize = getFontSize() == -1 ? 100 : getFontSize();
				mFontScalable.mScaleAccumulated = 1;
				mIsFontScaling = true;
				return true;
			} else {

				// 2. 고정 레이아웃: pinch 줌 시작
				if ( mZoomable == null ) {
					mZoomable = new ZoomableViewHelper(mContentLayout);
				}
				mZoomable.startZooming();
				// Starts at factor 1 with the focus in content coordinates and the offset equal to
				// the current scroll, so the first frame matches the unzoomed view.
				mZoomable.setZoom( 1, detector.getFocusX() - mContentLayout.getLeft(), detector.getFocusY() - mContentLayout.getTop(), ContentView.this.getScrollX(), ContentView.this.getScrollY() );
				mIsScaling = true;
			}
			
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			
			float factor = detector.getScaleFactor();

			if( isReflowable() ){

				// 1. 폰트 스케일링 처리
				mFontScalable.mScaleAccumulated *= factor;
				if ( mFontScalable.mScaleAccumulated >= 1.2 ) {
					mFontScalable.mFontSize += FONT_INCREMENT;
					mFontScalable.mScaleAccumulated = 1;
				} else if ( mFontScalable.mScaleAccumulated <= 0.8 ) {
					mFontScalable.mFontSize -= FONT_INCREMENT;
					mFontScalable.mScaleAccumulated = 1;
				}

				if ( mFontScalable.mFontSize > FONT_MAX_SCALE ) mFontScalable.mFontSize = FONT_MAX_SCALE;
				if ( mFontScalable.mFontSize < FONT_MIN_SCALE ) mFontScalable.mFontSize = FONT_MIN_SCALE;
				
				mFontScalable.mX = detector.getFocusX();
				mFontScalable.mY = detector.getFocusY();
				invalidate();
			} else {

				// 2. Fixed-layout pinch Zoom 처리
				float newScaleFactor = mZoomable.mScaleFactor * factor;
				int width = getWidth();
				int height = getHeight();
				int contentWidth = mContentLayout.getWidth();
				int contentHeight = mContentLayout.getHeight();
				// The factor is clamped along the limiting side, between filling the view and
				// MAX_DIMENSION. For example, with a 1920x1080 view and 810x1080 content, factor
				// 2.5 would give height 2700 and is cut to 2048/1080 ≈ 1.896, while factor 0.8 is
				// raised to 1.0.
				if ( (float)width /  height > (float)contentWidth / contentHeight ) {
					float newHeight = contentHeight * newScaleFactor;
					if ( newHeight > MAX_DIMENSION ) {
						newScaleFactor = MAX_DIMENSION / contentHeight;
					} else if ( newHeight < height ) {
						newScaleFactor = (float)height / contentHeight;
					}
				} else {
					
					float newWidth = contentWidth * newScaleFactor;
					if ( newWidth > MAX_DIMENSION ) {
						newScaleFactor = MAX_DIMENSION / contentWidth;
					} else if ( newWidth < width ) {
						newScaleFactor = (float)width / contentWidth;
					}
				}
				float oldScaleFactor = mZoomable.mScaleFactor;
				// A zero factor keeps the previous value.
				mZoomable.mScaleFactor = newScaleFactor != 0 ? newScaleFactor : oldScaleFactor;
				
				float oldDx = mZoomable.mDx;
				float oldDy = mZoomable.mDy;
				// Keeps the content point that was under the starting focus under the current
				// focus. For example, scroll 0, start focus 400, factor 1.5 and current focus 400
				// give offset 600-400 = 200.
				mZoomable.mDx = (ContentView.this.getScrollX() + mZoomable.mFocusX) * newScaleFactor - ( detector.getFocusX() - mContentLayout.getLeft());
				mZoomable.mDy = ( ContentView.this.getScrollY() + mZoomable.mFocusY ) * newScaleFactor - ( detector.getFocusY() - mContentLayout.getTop());
				invalidate();
			}
			
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			if( isReflowable() ){

			} else {
			
			}
		}

		/**
		 * For reflowable books only the font-scaling flag is cleared. For fixed layout the
		 * content's laid-out size times the final factor becomes explicit layout params, larger
		 * content switches the mode to user-scaled, and the matching scroll waits for onLayout.
		 */
		void onGestureFinished(MotionEvent me) {
			if (isReflowable()) {
				mIsFontScaling = false;
				invalidate();
			}
			
			else {
				float newScaleFactor = mZoomable.mScaleFactor;
				float newWidth = mContentLayout.getWidth() * newScaleFactor; 
				float newHeight = mContentLayout.getHeight() * newScaleFactor; 
				if ( newWidth > mContentLayout.getWidth() || newHeight > mContentLayout.getHeight() ) {
					mZoomMode = ZoomModeDeterminable.ZOOM_USER_SCALED;
				} else {
					mZoomMode = ZoomModeDeterminable.ZOOM_OVERVIEW;
				}
				mContentLayout.setLayoutParams(new LayoutParams( (int)newWidth, (int)newHeight ));
				int dx = (int)mZoomable.mDx;
				int dy = (int)mZoomable.mDy;
				
				// 새 크기로 레이아웃된 다음 scroll을 설정하도록 onLayout()까지 미룬다.
				mPendingScroll = true;
				
				mIsScaling = false;
				mZoomable.finishZooming();
				invalidate();
			}
		}
	}

	@SuppressWarnings("unused")
	private class ZoomableViewHelper {
		private View mView;
		private Canvas mCanvas;
		private Bitmap mBmp;
		public float mScaleFactor;
		public float mFocusX;
		public float mFocusY;
		public float mDx;
		public float mDy;
		
		public ZoomableViewHelper(View view) {
			mView = view;
		}
		
		public void startZooming() {
			mBmp = Bitmap.createBitmap( ContentView.this.getWidth(),
					ContentView.this.getHeight(), Bitmap.Config.ARGB_8888);
		}
		
		public void setZoom( float scaleFactor, float focusX, float focusY, float dx, float dy ) {
			mScaleFactor = scaleFactor;
			mFocusX = focusX;
			mFocusY = focusY;
			mDx = dx;
			mDy = dy;
		}
		
		/**
		 * Moves the origin by the negative offset plus the content's position, then scales, so the
		 * content point at (mDx, mDy) after scaling lands at the view's top-left.
		 */
		public void draw(Canvas canvas) {
			float scaleFactor = mScaleFactor;
			float dx = mDx;
			float dy = mDy;

			mBmp.eraseColor(0);
			Canvas src = new Canvas(mBmp);
			src.save();
			src.translate(dx * -1 + mContentLayout.getLeft(), dy * -1 + mContentLayout.getTop());
			src.scale(scaleFactor, scaleFactor);
			mView.draw(src);
			canvas.drawBitmap(mBmp, 0, 0, null);
			src.restore();
		}
		
		/**
		 * After recycling, this helper needs startZooming again before it can draw.
		 */
		public void finishZooming() {
			if (mBmp != null) {
				mBmp.recycle();
			}
		}
	}
	
	/**
	 * Draws the current percent, such as "120%", centred on the pinch focus: a grey outline first,
	 * then a black fill on top.
	 */
	private class FontScalingHelper {
		
		private Paint mTextPaint;
		private Paint mStrokePaint;
		
		public int mFontSize;
		public float mX;
		public float mY;
		public float mScaleAccumulated;
		
		
		public FontScalingHelper() {
			mTextPaint = new Paint();
			mTextPaint.setColor(Color.BLACK);
			mTextPaint.setTextSize(50);
			mTextPaint.setStyle(Style.FILL);
			mTextPaint.setTextAlign(Align.CENTER);
			mTextPaint.setAntiAlias(true);
			mStrokePaint = new Paint();
			mStrokePaint.setColor(Color.LTGRAY);
			mStrokePaint.setTextSize(50);
			mStrokePaint.setStyle(Style.STROKE);
			mStrokePaint.setStrokeWidth(5);
			mStrokePaint.setTextAlign(Align.CENTER);
			mStrokePaint.setAntiAlias(true);
		}
		
		public void draw( Canvas canvas ) {
			String msg = mFontSize + "%";
			canvas.drawText(msg, mX, mY, mStrokePaint);
			canvas.drawText(msg, mX, mY, mTextPaint);
		}
	}
	
	/**
	 * Records which viewing WebView and spine hold the current selection; -1 in both means none.
	 * It is filled by the first selection update and cleared on cancel.
	 */
	private static class SelectionInfo {
		int viewingWebViewIndex		= -1;
		int spineIndex				= -1;
	}
	
	/**
	 * Receives every engine event, updates the view's state first and then relays to the client.
	 * Positions are converted from engine coordinates to ContentLayout coordinates and then to
	 * ContentView coordinates, with a shift for the right page of a fixed-layout spread.
	 */
	private class DefaultEngineEventListener implements IEPubEngineEventListener {

		@Override
		public void onPageLoadingStarted(String strFileName) {
			IN3Log.i(TAG, "onPageLoadingStarted");
			mIsPageLoading = true;
			mContentLayout.startLoading();
			
			if ( mContentViewClient != null ) {
				mContentViewClient.onPageLoadingStarted(strFileName);
			}
		}

		@Override
		public void onPageLoadingFinished(String strFileName, boolean completed) {
			IN3Log.i(TAG, "onPageLoadingFinished");
			
			int pageIndex = mEPubEngine.getViewingWebViewIndex();
			if ( mForeWebViewIndex != pageIndex ) {
				showPage(pageIndex);
			}
			
			if ( mIsOpening ) {
				mIsOpening = false;
				mIsEPubSet = true;
			}
			
			mIsPageLoading = false;

			// 고정 레이아웃이면 엔진에서 읽은 뷰포트를 적용한다.
			if ( !isReflowable() ) {
				ViewportMeta viewport = mEPubEngine.getViewportMeta();
				setViewport(viewport);
			}

			mContentLayout.finishLoading();
			
			if ( mContentViewClient != null ) {
				mContentViewClient.onPageLoadingFinished(strFileName, completed);
			}
		}

		@Override
		public void onUpdatePage(int nCurrentPage, int nTotalPage, int nSpineIndex, float fOffsetFromFile, String strFilePath) {
			IN3Log.i(TAG, "onUpdatePage");
			
			int pageIndex = mEPubEngine.getViewingWebViewIndex();
			if ( mForeWebViewIndex != pageIndex ) {
				showPage(pageIndex);	
			}
			if ( mCurrPageNo != nCurrentPage ) {
				mCurrPageNo = nCurrentPage;
			}
			
			if ( mContentViewClient != null ) {
				mContentViewClient.onUpdatePage( nCurrentPage, nTotalPage, nSpineIndex, fOffsetFromFile, strFilePath );
			}
			
			
			mIsPageMoving = false;
			
			if ( mListenPageGesture ) {
				// curl 에니메이션이 끝날 때까지 기다린 뒤 CurlView를 투명하게 되돌린다.
				mDoesWaitMoveing = true;
				new Thread( new Runnable() {
					public void run() {
						try {
						// 현재 진행 중인 curl 효과가 끝날 때까지 대기
						while (true) {
								if ( !mIsCurling ) {
									break;
								}
								Thread.sleep(10);
							}
						} catch (InterruptedException ie) {
							ie.printStackTrace();
						}
						
						postDelayed( new Runnable() {
							public void run() {
								mDoesWaitMoveing = false;
								mCurlView.makeTransparent();
							}
						}, 500 );
					}
				}).start();
			}
		}
		
		@Override
		public void onPrePageCalculation() {
			IN3Log.e(TAG, "onPrePageCalculation");
			mIsSeekable = false;
			
			if ( mContentViewClient != null ) {
				mContentViewClient.onPrePageCalculation();
			}
		}

		@Override
		public void onPostPageCalculation(int nCurrentPage, int nTotalPage, int nSpineIndex, float fOffsetFromFile) {
			IN3Log.e(TAG, "onPostPageCalculation");
			mIsSeekable = true;
			
			if ( mContentViewClient != null ) {
				mContentViewClient.onPostPageCalculation(nCurrentPage, nTotalPage, nSpineIndex, fOffsetFromFile);
			}
		}
		
		// 엔진 좌표의 선택 영역을 ContentView 좌표로 바꿔 전달
		@Override
		public void onUpdateSelection(int nBeginPointX, int nBeginPointY, int nEndPointX, int nEndPointY, int nSpineIndex) {
			Point pBegin = new Point( nBeginPointX, nBeginPointY);
			Point pEnd = new Point( nEndPointX, nEndPointY);
			convFromEngine(pBegin);
			convFromEngine(pEnd);
			
			// 고정 레이아웃 스프레드의 오른쪽 페이지이면 왼쪽 페이지 너비만큼 옮긴다
			if ( !isReflowable() && isPageSpread() && mEPubEngine.getCurrFileIndex() + 1 == nSpineIndex ) {
				int width = mViewingWebViews.get( mForeWebViewIndex ).getWidth();
				pBegin.x += width;
				pEnd.x += width;
				
				// Only the first update after a cancel records the WebView, so later handle moves
				// keep the original side.
				if ( mSelection.viewingWebViewIndex == -1 ) {
					mSelection.viewingWebViewIndex = mForeWebViewIndex + 1;
					mSelection.spineIndex = nSpineIndex;
				}
			}
			else if ( mSelection.viewingWebViewIndex == -1 ) {
				mSelection.viewingWebViewIndex = mForeWebViewIndex;
				mSelection.spineIndex = nSpineIndex;
			}
			
			if ( mContentViewClient != null ) {
				convFromContentCoord( pBegin );
				convFromContentCoord( pEnd );
				mContentViewClient.onUpdateSelection( pBegin, pEnd );
			}
		}
		
		@Override
		public void onCancelSelection() {
			mSelection.viewingWebViewIndex = -1;
			mSelection.spineIndex = -1;
			
			if ( mContentViewClient != null ) {
				mContentViewClient.onCancelSelection();
			}
		}
		
		// 툴바위치 좌표를 컨텐츠뷰 좌표로 바꾸는 이벤트
		@Override
		public void notifyAnnotationToolbarPosition(boolean showHide, int left, int top, int right, int bottom, String selectionText, int nSpineIndex) {
			Point pBegin = new Point(left, top);
			Point pEnd = new Point(right, bottom );
			convFromEngine( pBegin );
			convFromEngine( pEnd );

			if ( !isReflowable() && isPageSpread() && mEPubEngine.getCurrFileIndex() + 1 == nSpineIndex ) {
				int width = mViewingWebViews.get( mForeWebViewIndex ).getWidth();
				pBegin.x += width;
				pEnd.x += width;
			}
			
			if ( mContentViewClient != null ) {
				convFromContentCoord( pBegin );
				convFromContentCoord( pEnd );
				mContentViewClient.notifyAnnotationToolbarPosition(showHide, pBegin.x, pBegin.y, pEnd.x, pEnd.y, selectionText);
			}
		}
		
		// annotation 영역의 엔진 좌표를 ContentView 좌표로 바꾸는 이벤트
		@Override
		public void onAnnotationSelected(String filePath, String markerId,	String selectedText, String bgColor, boolean hasMemo, int annotationLeft, int annotationTop, int annotationRight, int annotationBottom) {
			// Relayed only once pagination is complete.
			if ( mContentViewClient != null && mIsSeekable ) {
				Point pBegin = new Point( annotationLeft, annotationTop );
				Point pEnd = new Point( annotationRight, annotationBottom );
				convFromEngine( pBegin );
				convFromEngine( pEnd );
				convFromContentCoord( pBegin );
				convFromContentCoord( pEnd );
				mContentViewClient.onAnnotationSelected( filePath, markerId, selectedText, bgColor, hasMemo, pBegin.x, pBegin.y, pEnd.x, pEnd.y );
			}
		}
		
		@Override
		public void onMemoIconSelected(String filePath, String markerId, int contentBoxLeft, int contentBoxTop, int contentBoxRight, int contentBoxBottom) {
			if ( mContentViewClient != null ) {
				Point pBegin = new Point( contentBoxLeft, contentBoxTop );
				Point pEnd = new Point( contentBoxRight, contentBoxBottom );
				convFromEngine( pBegin );
				convFromEngine( pEnd );
				convFromContentCoord( pBegin );
				convFromContentCoord( pEnd );
				mContentViewClient.onMemoIconSelected( filePath, markerId, pBegin.x, pBegin.y , pEnd.x, pEnd.y );
			}
		}
		
		/**
		 * This and the remaining callbacks, except unsupportingBookType, pass the engine's
		 * arguments to the client unchanged when a client is set.
		 */
		@Override
		public void onAnnotationAdded(String filePath, String markerId, int startIndex, int endIndex, String selectedText, String bgColor, boolean isMemo, int nMarkerPage) {
			if ( mContentViewClient != null ) {
				mContentViewClient.onAnnotationAdded(filePath, markerId, startIndex, endIndex, selectedText, bgColor, isMemo, nMarkerPage);
			}
		}

		@Override
		public void onAnnotationModified(String filePath, String markerId, String newColor, boolean hasMemo) {
			if ( mContentViewClient != null ) {
				mContentViewClient.onAnnotationModified(filePath, markerId, newColor, hasMemo);
			}
		}
		
		@Override
		public void onAnnotationDeleted(String filePath, String markerId) {
			if ( mContentViewClient != null ) {
				mContentViewClient.onAnnotationDeleted(filePath, markerId);
			}
		}
		
		@Override
		public void onBookmarkAdded(String filePath, String markerId, int markerPage, int markerIndex) {
			if ( mContentViewClient != null ) {
				mContentViewClient.onBookmarkAdded(filePath, markerId, markerPage, markerIndex);
			}
		}

		@Override
		public void onBookmarksRemoved(String filePath, String[] markerIdList) {
			if ( mContentViewClient != null ) {
				mContentViewClient.onBookmarksRemoved(filePath, markerIdList);
			}
		}
		
		@Override
		public void showBookmark(boolean bShowBookmark) {
			if ( mContentViewClient != null ) {
				mContentViewClient.showBookmark(bShowBookmark);
			}
		}
		
		@Override
		public void onAnnotationUpdated(String filePath, List<IAnnotationMarker> annotationList) {
			if ( mContentViewClient != null ) {
				mContentViewClient.onAnnotationUpdated(filePath, annotationList);
			}
		}

		@Override
		public void onBookmarkUpdated(String filePath, List<IBookmarkMarker> bookmarkMarkerList) {
			if ( mContentViewClient != null ) {
				mContentViewClient.onBookmarkUpdated(filePath, bookmarkMarkerList);
			}
		}
		
		@Override
		public void onTextSearchStart(String keyword) {
			if ( mContentViewClient != null ) {
				mContentViewClient.onTextSearchStart(keyword);
			}
		}
		
		@Override
		public void onTextSearchResultUpdate(String keyword) {
			if ( mContentViewClient != null ) {
				mContentViewClient.onTextSearchResultUpdate(keyword);
			}
		}
		
		@Override
		public void onTextSearchDone(String keyword) {
			if ( mContentViewClient != null ) {
				mContentViewClient.onTextSearchDone(keyword);
			}
		}

		@Override
		public void onFirstPageHit(String fileUrl) {
			if ( mContentViewClient != null ) {
				mContentViewClient.onFirstPageHit(fileUrl);
			}
		}

		@Override
		public void onLastPageHit(String fileUrl) {
			if ( mContentViewClient != null ) {
				mContentViewClient.onLastPageHit(fileUrl);
			}
		}

		@Override
		public void unsupportingBookType(int desc) {
			IN3Log.e( TAG, "Unsupporting book type. Error code : " + desc );
			if ( mContentViewClient != null ) {
				mContentViewClient.unsupportingBookType(EngineEventListener.UNSUPPORTED_VERSION);
			}
		}

		@Override
		public void onEtextClicked(String etextUrl, int epubIndex) {
			
		}
	}

	// ContentView 좌표를 ContentLayout 기준 좌표로 바꾼다.
	public void convToContentCoord(Point p) {
		// For example, x=300 with scrollX 100 and content left 555 gives -155.
		p.x += getScrollX() - mContentLayout.getLeft();
		p.y += getScrollY() - mContentLayout.getTop();
	}
	
	/**
	 * Exact inverse of convToContentCoord.
	 */
	public void convFromContentCoord(Point p) {
		p.x += mContentLayout.getLeft() - getScrollX();
		p.y += mContentLayout.getTop() - getScrollY();
	}

	// ContentLayout 기준 좌표를 웹뷰 스케일이 적용되기 전의 엔진 좌표로 바꾼다.
	private void convToEngine(Point p) {
		// Adds ContentLayout's own scroll. For reflowable books the left margin and header are
		// then removed, and the result is divided by the front WebView's scale. For example, x 300
		// with no scroll, margin 20 and scale 2 gives 140. A front WebView must exist.
		p.x += mContentLayout.getScrollX();
		p.y += mContentLayout.getScrollY();

		if (isReflowable()) {
			p.x -= mContentLayout.getLeftMargin();
			p.y -= mContentLayout.getHeaderHeight();
		}

		float scale = mViewingWebViews.get( mForeWebViewIndex ).getScale();
		p.x = Math.round(p.x / scale);
		p.y = Math.round(p.y / scale);
	}

	/**
	 * Reverses convToEngine in the opposite order: multiply by the scale, remove the scroll, then
	 * add back the margins. Engine x 140 at scale 2 with margin 20 returns to 300.
	 */
	private void convFromEngine(Point p) {
		float scale = mViewingWebViews.get( mForeWebViewIndex ).getScale();
		p.x = Math.round(p.x * scale);
		p.y = Math.round(p.y * scale);
		
		p.x -= mContentLayout.getScrollX();
		p.y -= mContentLayout.getScrollY();
		
		if ( isReflowable() ) {
			p.x += mContentLayout.getLeftMargin();
			p.y += mContentLayout.getHeaderHeight();
		}
	}

	// 현재 페이지 기준 offset 만큼 떨어진 페이지를 Bitmap으로 캡쳐한다.
	private Bitmap capturePageByOffset( int pageOffset ) {
		// A spread captures half the content width. RGB_565 has no alpha, and the fill with the
		// background colour means an offset with no cached page still gives a plain page.
		boolean isPageSpread = isPageSpread();
		Bitmap bmp = Bitmap.createBitmap(isPageSpread ? mContentLayout.getWidth() / 2 : mContentLayout.getWidth(), mContentLayout.getHeight(), Bitmap.Config.RGB_565);
		bmp.eraseColor(mBackgroundColor);
		Canvas canvas = new Canvas(bmp);
		drawCachedPage(canvas, pageOffset);
		return bmp;
	}
	
	/**
	 * The engine reports which viewing WebView caches the page at this offset and its page number
	 * in the file, used here as 1-based. If either is -1, nothing is drawn.
	 */
	public void drawCachedPage(Canvas canvas, int pageOffset) {
		int[] info = new int[2];
		mEPubEngine.getCachedViewIndex(pageOffset, info);
		int webViewIndex = info[0];
		int pageNumberInFile = info[1];
		
		if ( webViewIndex != -1 && pageNumberInFile != -1 ) {
			WebView srcView = mViewingWebViews.get( webViewIndex );
			
			int saveCount = canvas.save();
			// For reflowable books the WebView lays the file out as side-by-side columns, so one
			// column is clipped and shifted into place. For example, width 1000, gutter 60,
			// spread, page 2: clipLeft 30, clipWidth 470, translateX = -(1 x 530) + 30 = -500.
			if ( isReflowable() ) {
				// 웹뷰의 컬럼 중 해당 페이지 부분만 잘라서 그린다.
				// 스프레드에서 pageNumberInFile이 짝수면 오른쪽 페이지이므로 거터 절반만큼 띄운다.
				float gutterWidth = mContentLayout.getGutterWidth() * srcView.getScale();
				float clipLeft;
				if (isPageSpread() && pageNumberInFile % 2 == 0) {
					clipLeft = gutterWidth / 2;
				} else {
					clipLeft = mContentLayout.getLeftMargin();
				}
				float clipWidth = isPageSpread() ? (srcView.getWidth() - gutterWidth) / 2 : srcView.getWidth();
				canvas.clipRect(clipLeft, mContentLayout.getHeaderHeight(), clipLeft + clipWidth, mContentLayout.getHeaderHeight() + srcView.getHeight());
				float translateX = ( pageNumberInFile - 1 ) * ( clipWidth + gutterWidth ) * -1 + clipLeft;
				float translateY = mContentLayout.getHeaderHeight();
				canvas.translate(translateX, translateY);
			} else {
				canvas.clipRect(0, 0, srcView.getWidth(), srcView.getHeight());
			}
			
			srcView.draw(canvas);
			canvas.restoreToCount(saveCount);
		}
	}

	public Bitmap captureBackgroundPage(int pageNum) {
		return null;
	}

	public IEPubThumbnailProvider getThumbnailpProvider(String tocUrl) {
		return mEPubEngine.getThumbnailpProvider(tocUrl);
	}

}
