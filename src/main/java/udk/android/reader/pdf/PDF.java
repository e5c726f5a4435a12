package udk.android.reader.pdf;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import udk.android.code.KeepName;
import udk.android.jni.NativeLibraryService;
import udk.android.reader.InvalidNativeObserver;
import udk.android.reader.NativeObserver;
import udk.android.reader.ReaderAppContext;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.env.LibLog;
import udk.android.reader.env.MultipleConfigurationService;
import udk.android.reader.lib.PDFLibrary;
import udk.android.reader.pdf.action.Action;
import udk.android.reader.pdf.action.ActionService;
import udk.android.reader.pdf.action.MediaSubtitleInfo;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationService;
import udk.android.reader.pdf.annotation.ButtonWidgetAnnotation;
import udk.android.reader.pdf.annotation.CheckWidgetAnnotation;
import udk.android.reader.pdf.annotation.CircleAnnotation;
import udk.android.reader.pdf.annotation.ClosedFigureAnnotation;
import udk.android.reader.pdf.annotation.ComboWidgetAnnotation;
import udk.android.reader.pdf.annotation.FileAttachmentAnnotation;
import udk.android.reader.pdf.annotation.FreeTextAnnotation;
import udk.android.reader.pdf.annotation.FreeTextTypeWriterAnnotation;
import udk.android.reader.pdf.annotation.HighlightAnnotation;
import udk.android.reader.pdf.annotation.ImageAnnotation;
import udk.android.reader.pdf.annotation.InkAnnotation;
import udk.android.reader.pdf.annotation.InstantAnnotation;
import udk.android.reader.pdf.annotation.LineAnnotation;
import udk.android.reader.pdf.annotation.LinkAnnotation;
import udk.android.reader.pdf.annotation.MovieAnnotation;
import udk.android.reader.pdf.annotation.PenWidgetAnnotation;
import udk.android.reader.pdf.annotation.PolyLineAnnotation;
import udk.android.reader.pdf.annotation.PolygonAnnotation;
import udk.android.reader.pdf.annotation.PushButtonWidgetAnnotation;
import udk.android.reader.pdf.annotation.RadioWidgetAnnotation;
import udk.android.reader.pdf.annotation.Reply;
import udk.android.reader.pdf.annotation.RichMediaAnnotation;
import udk.android.reader.pdf.annotation.ScreenAnnotation;
import udk.android.reader.pdf.annotation.SignWidgetAnnotation;
import udk.android.reader.pdf.annotation.SoundAnnotation;
import udk.android.reader.pdf.annotation.SquareAnnotation;
import udk.android.reader.pdf.annotation.StickerAnnotation;
import udk.android.reader.pdf.annotation.StrikeOutAnnotation;
import udk.android.reader.pdf.annotation.TextAnnotation;
import udk.android.reader.pdf.annotation.TextEditableWidgetAnnotation;
import udk.android.reader.pdf.annotation.TextMarkupAnnotation;
import udk.android.reader.pdf.annotation.TextMarkupRedactAnnotation;
import udk.android.reader.pdf.annotation.TextWidgetAnnotation;
import udk.android.reader.pdf.annotation.UnderlineAnnotation;
import udk.android.reader.pdf.annotation.UnknownAnnotation;
import udk.android.reader.pdf.article.Article;
import udk.android.reader.pdf.fileattachment.DocumentAttachedFile;
import udk.android.reader.pdf.fileattachment.FileAttachmentService;
import udk.android.reader.pdf.form.AcroForm;
import udk.android.reader.pdf.form.ButtonField;
import udk.android.reader.pdf.form.CheckField;
import udk.android.reader.pdf.form.ChoiceField;
import udk.android.reader.pdf.form.ComboField;
import udk.android.reader.pdf.form.FormField;
import udk.android.reader.pdf.form.FormFieldOption;
import udk.android.reader.pdf.form.FormFieldWidget;
import udk.android.reader.pdf.form.FormService;
import udk.android.reader.pdf.form.ListField;
import udk.android.reader.pdf.form.PDFSignData;
import udk.android.reader.pdf.form.PenField;
import udk.android.reader.pdf.form.PushButtonField;
import udk.android.reader.pdf.form.RadioField;
import udk.android.reader.pdf.form.SignField;
import udk.android.reader.pdf.form.SignService;
import udk.android.reader.pdf.form.TextField;
import udk.android.reader.pdf.form.VirtualField;
import udk.android.reader.pdf.form.format.FormatterFactory;
import udk.android.reader.pdf.quiz.QuizService;
import udk.android.reader.pdf.selection.PDFPageSelection;
import udk.android.reader.pdf.selection.PDFRectangleList;
import udk.android.reader.pdf.selection.QuadrangleSelection;
import udk.android.reader.pdf.selection.RectangleSelection;
import udk.android.reader.res.DrawingResourceService;
import udk.android.reader.res.Message;
import udk.android.reader.view.BannerView;
import udk.android.reader.view.pdf.ReplaceContentData;
import udk.android.util.AndroidFileUtil;
import udk.android.util.AssignChecker;
import udk.android.util.BitUtil;
import udk.android.util.BitmapUtil;
import udk.android.util.CloseUtil;
import udk.android.util.DeviceUtil;
import udk.android.util.DrawUtil;
import udk.android.util.FileUtil;
import udk.android.util.IOUtil;
import udk.android.util.KeyValuePair;
import udk.android.util.LogUtil;
import udk.android.util.PDFUtil;
import udk.android.util.Range;
import udk.android.util.RegexUtil;
import udk.android.util.StateObject;
import udk.android.util.ThreadUtil;
import udk.android.util.enc.HexStringUtil;
import udk.android.util.http.HttpConnection;

/**
 * PDF document.
 */
@KeepName
public class PDF {

	static {
		NativeLibraryService.initEzpdf();
	}

	/* 내부 파라메터 : 시작 */

	// DRM 오류 코드
	//// 시간 초과
	static final int DRM_ERR_TIMEBOMB_EXPIRATION_DATE_EXCEEDED = 9992;

	//// 시간 형식 오류
	static final int DRM_ERR_TIMEBOMB_FORMAT_IS_WRONG = 9993;

	//// 현재 문서의 오픈 횟수 초과하였음
	static final int DRM_ERR_OPENCOUNT_EXCEED = 9994;

	//// DRM 에러 없음
	static final int DRM_ERR_NONE = 9991;

	// DRM 종류
	private static final String DRM_TYPE_STANDARD = "Standard";
	private static final String DRM_TYPE_DRALEDEX = "UDOC_EZDRM";

	// 오류 코드
	static final int ERR_NONE = 0;
	static final int ERR_OPENFILE = 1;
	static final int ERR_BADCATALOG = 2;
	static final int ERR_DAMAGED = 3;
	static final int ERR_ENCRYPTED = 4;
	static final int ERR_HIGHLIGHTFILE = 5;
	static final int ERR_BADPRINTER = 6;
	static final int ERR_PRINTING = 7;
	static final int ERR_PERMISSION = 8;
	static final int ERR_BADPAGENUM = 9;
	static final int ERR_FILEIO = 10;

	private static final int EZPDF_ERROR = 0;

	// pagePiece 정보 이름 및 키
	private static final String PAGEPIECE_INFONAME_DEFAULT = "ezPDFReaderPageMark";
	private static final String PAGEPIECE_INFONAME_USER = "ezPDFReaderPageMark.User";
	private static final String PAGEPIECE_KEY_USER_APPEND_PAGE = "UserAppendPage";

	// 페이지 레이아웃
	public static final String PAGE_LAYOUT_ONE_COLUMN = "OneColumn";
	public static final String PAGE_LAYOUT_SINGLE_PAGE = "SinglePage";
	public static final String PAGE_LAYOUT_TWO_COLUMN_LEFT = "TwoColumnLeft";
	public static final String PAGE_LAYOUT_TWO_COLUMN_RIGHT = "TwoColumnRight";
	public static final String PAGE_LAYOUT_TWO_PAGE_LEFT = "TwoPageLeft";
	public static final String PAGE_LAYOUT_TWO_PAGE_RIGHT = "TwoPageRight";

	// 렌더링 상태
	private static final int RENDER_RESULT_ABORTED = -1;
	private static final int RENDER_STATE_DOING_NOTHING = 0;
	private static final int RENDER_STATE_RENDERING = 1;

	private static final String URLOPEN_RETURN_FAILURE = "OPEN_FAILURE";

	// 퀴즈의 사용자 정의 아이콘
	public interface CustomQuizIconFactory {
		Bitmap getQuizIcon(String quizType);
	}

	// 노트의 사용자 정의 아이콘
	public interface CustomNoteIconFactory {
		Bitmap getNoteIcon();
	}

	// 문서 오픈 관련
	public enum OpenFrom {
		NotOpened, LocalPath, PreparedStream, FastopenStream, Package
	};


	/**
	 * What is a purpose of rendering?
	 * For THUMBNAIL, links, annotations and form fields are not drawn.
	 */
	public enum RenderPurpose {

		/** For tiles. */
		TILE,

		/** For basic page loading. */
		BASIC,

		/** For thumbnail loading. */
		THUMBNAIL
	}

	// Package 처리를 위한 리스너
	public interface PackagedPDFDocumentListener {
		void onBeforeEntryOpen(String entryName);
	}

	// Viewer 리스너 정의
	public interface Viewer {

		void page(int offset, Runnable callback);

		void pagePrev(Runnable callback);

		void pageNext(Runnable callback);

		void directFocusRectInPage(RectF focusRect);

		boolean isOpenCompleteDone();

		void jsMessageCallbackExternal(String jsonString);

		void jsMessageCallbackInternal(String jsonString);

		void requestRenderingInner();

		long getAvailMemory();

	}

	@SuppressWarnings("unused")
	private boolean hasLabels;

	// 프로세스 핸들
	private int procHandle = 0;

	// 뷰어 정의
	private Viewer viewer;

	// 내부 Listener 들
	private List<PDFListener> listeners;

	// Package 를 위한 리스너
	private PackagedPDFDocumentListener pkgListener;

	// 문서 기본 속성
	private OpenFrom openFrom;
	private String filePath;
	private String fileDirPath;
	private boolean streamingForOpen;
	private long streamedBytesForOpen;
	private boolean opened;
	private int pdfVersion;
	private int pageCount;
	private int pageWidth;
	private int pageHeight;
	private boolean widthFit;
	private boolean heightFit;
	private ProhibitedPages prohibitedPages;
	private String fastOpenUrl;
	private String unsafeUidForCurrentStateCaching;
	private String unsafeUidForOpenTime;
	private boolean documentReadOnly;
	private boolean documentEdupdf;
	private int bookDirection;
	private String pdfTitle;
	private String pdfTempPath;
	private String mediaTempPath;
	private boolean corruptedAfterSave;
	private boolean savedAfterOpen;
	private boolean readyForClose;
	private int lockDocStreamCount;
	private int memoryLackCount;

	// 문서 설정
	private PDFConfiguration configuration;

	// Multithreaded renderer
	private PDFBitmapMultiThreadRenderer pdfBitmapMultiThreadRenderer;

	// BannerView
	private BannerView bannerView;

	// 페이지의 현재 위치
	private int page;

	// 현재 줌 배율
	private float zoom;

	// 동기화를 위한 lock
	private Object nativeLock;
	private Object nativeThumbnailLock;
	private Object nativeRenderStateLock;
	private Object annotLock;

	// 전역 스레드 스테이트 락
	private StateObject<Thread> annotNativeLockState;

	private Object linkLock;
	private long highPriorityWorkingThanRenderRegistered;

	private StateObject<Object> highPriorityWorkingThanRender;

	// 폼 관련 페인트 객체
	private Paint paintForFormField;
	private Paint paintForFormFieldRequired;

	// 문서 내 텍스트 검색 서비스
	private TextSearchService textSearchService;
	// 문서 내 액션을 다루는 서비스
	private ActionService actionService;
	// 문서 내 어노테이션을 다루는 서비스
	private AnnotationService annotationService;
	// 문서 내 폼을 다루는 서비스
	private FormService formService;
	// 문서 내 사인을 다루는 서비스
	private SignService signService;
	// 문서 내 사인을 진행하는 중
	private boolean nowSigning;
	private Object highPriorityLockForSign;
	// 사용자 어노테이션을 다루는 서비스
	private UserDataService userDataService;
	// 파일 어태치먼트를 다루는 서비스
	private FileAttachmentService fileAttachmentService;
	// 문서 내 텍스트를 다루는 서비스
	private TextService textService;
	// 북마크를 다루는 서비스
	private BookmarkService bookmarkService;
	// 아웃라인을 다루는 서비스
	private OutlineService outlineService;
	// 내부 북마크를 다루는 서비스
	private InternalBookmarkService internalBookmarkService;
	// 페이지 트랜스폼을 다루는 서비스
	private PageTransformService pageTransformService;
	// 퀴즈를 다루는 서비스
	private QuizService quizService;
	// 문서 정보를 다루는 서비스
	private DocInfoService docInfoService;
	// Multiple Configuration을 설정하는 서비스
	private MultipleConfigurationService multiplConfigurationService;
	// 노트의 사용자 정의 아이콘 객체
	private TextAnnotationUserData.ExNoteIconFactory exNoteIconFactory;
	private CustomNoteIconFactory customNoteIconFactory;
	private CustomQuizIconFactory customQuizIconFactory;
	private boolean nowSaveProcessing;

	private List<ReplaceContentData> actionContentReplaceList;
	private List<InstantWatermark> instantWatermarks;

	/* 내부 파라메터 : 끝 */

	// 생성자
	public PDF(Viewer viewer) {

		
		this.viewer = viewer;

		this.listeners = new ArrayList<PDFListener>();

		this.nativeLock = new Object();
		this.nativeThumbnailLock = new Object();
		this.nativeRenderStateLock = new Object();
		this.annotLock = new Object();

		this.annotNativeLockState = new StateObject<Thread>(null);

		this.linkLock = new Object();
		
		this.highPriorityLockForSign = new Object();

		// 다른 필요한 정보들
		this.highPriorityWorkingThanRender = new StateObject<Object>();

		// 폼 관련 객체 설정하기
		if (LibConfiguration.USE_FORM) {

			paintForFormField = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintForFormField.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
			paintForFormField.setColor(LibConfiguration.COLOR_32_FORMFIELD);

			paintForFormFieldRequired = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintForFormFieldRequired.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
			paintForFormFieldRequired.setColor(LibConfiguration.COLOR_32_FORMFIELD_REQUIRED);

		}

		// 문서 내 기능 서비스 생성
		this.textSearchService = new TextSearchService(PDF.this);
		this.actionService = new ActionService(PDF.this);
		this.annotationService = new AnnotationService(PDF.this);
		this.formService = new FormService(PDF.this);

		if (LibConfiguration.USE_SIGNATURE_TOOLKIT) {
			try {
				Class<?> clazz = Class.forName("udk.android.reader.pdf.form.signtoolkit.PDFSignService");
				Constructor<?> cons = clazz.getConstructor(new Class[] { PDF.class });
				this.signService = (SignService) cons.newInstance(new Object[] { this });
			} catch (Exception e) {
				LogUtil.e(e);
				LibConfiguration.USE_SIGNATURE_TOOLKIT = false;
			}
		}

		this.userDataService = new UserDataService(PDF.this);

		if (LibConfiguration.USE_EXTRACT_DATA) {
			this.fileAttachmentService = new FileAttachmentService(PDF.this);
		}

		if (LibConfiguration.USE_PAGE_TRANSFORM) {
			this.pageTransformService = new PageTransformService(PDF.this);
		}

		this.quizService = new QuizService(PDF.this);

		this.multiplConfigurationService = new MultipleConfigurationService();


	}

	/**
	 * Asks the native engine to stop rendering one page of the document identified by the given
	 * handle; the result code is returned as is.
	 */
	private native int abortRendering(int handle, int pageNo);

	/**
	 * Copies identity back onto a freshly added annotation and reads its stored values back. The
	 * ret parameter comes in as the reference from the native add call and is replaced by the
	 * value that annotFindAnnot returns. The whole sequence holds annotLock, so no other
	 * annotation work can see the object half initialised.
	 */
	private int addAnnotationUpdateSync(Annotation annot, int ret) {
		synchronized (annotLock) {

			// Set before any native write, so the document counts as changed even if a later step
			// fails.
			corruptedAfterSave = true;

			// The single argument passes ret where the two-argument native method takes a handle
			// and a reference, so this resolves through an overload that takes only a reference.
			ret = annotFindAnnot(ret);
			// The name and author are written before the rectangle and dates are read back, so the
			// Java object and the native annotation carry the same identity.
			annotSetNM(procHandle, ret, annot.getNm());
			annotSetAuthor(procHandle, ret, annot.getAuthor());

			annot.setRefNo(ret);
			// Passing false asks for the annotation rectangle rather than the page rectangle (see
			// the pageRect parameter of annotGetRect).
			annot.setPgPts(annotGetRect(procHandle, ret, false));
			annot.setNoZoom(annotIsNoZoom(procHandle, ret));

			String tmpStr;
			// The native engine fills in the dates on its own, so they are read back instead of
			// being taken from the Java object.
			tmpStr = annotGetStringValue(procHandle, ret, "CreationDate");
			annot.setCreationDate(tmpStr);

			// "M" is the key for the modification date; it is stored through setM unchanged.
			tmpStr = annotGetStringValue(procHandle, ret, "M");
			annot.setM(tmpStr);

			return ret;

		}
	}

	private native int addBookmark(int handle, int page, String title, double[] point);

	/**
	 * Inserts a blank page and marks it as one the user added. Returns false and changes nothing
	 * else when the native insert fails.
	 */
	private boolean addEmptyPage(int blankPage) {
		boolean ret = insertEmptyPage(procHandle, blankPage);
		if (ret) {
			// The page-piece marker is written to blankPage + 1, so the page index passed to
			// insertEmptyPage and the one passed to pagePieceInfoSetBooleanValue differ by one.
			// For example, blankPage 3 leads to the marker being set on page 4.
			pagePieceInfoSetBooleanValue(blankPage + 1, PAGEPIECE_INFONAME_DEFAULT, PAGEPIECE_KEY_USER_APPEND_PAGE, true);
			// Save first, then reset the cached state UID, then recount pages. Any state cached
			// before the save would describe the old page count.
			save();
			resetUnsafeUidForCurrentStateCaching();
			// The page count is read again from the engine rather than increased by one, so it
			// matches what the native document now holds.
			pageCount = getNumPages(procHandle);
		}
		return ret;
	}

	private native int annotAdd(int handle, double[] rect, int[] pts, double color, String icon, String content, String subject, boolean lock);

	private native int annotAddFileAttachment(int handle, int page, String icon, String content, double[] rect, int[] color, double opacity, String path, String desc,
			String name, boolean lock);

	private native int annotAddImageStamp(int handle, int page, double[] rect, double opacity, String imagePath, String name, boolean readOnly);

	private native int annotAddMediaClipDataObj(int handle, String dataObjType, String dataObjPath, String mediaClipName, int canFlags);

	private int annotAddMediaClipDataObj(String dataObjType, String dataObjPath, String mediaClipName, int canFlags) {
		return annotAddMediaClipDataObj(procHandle, dataObjType, dataObjPath, mediaClipName, canFlags);
	}

	private native int annotAddNote(int handle, double[] rect, int[] pts, double transparency, String content, String name, String comment, boolean lock);

	private native int annotAddRenditionObj(int handle, int page, String rect, int fit, boolean roundcorner);

	private int annotAddRenditionObj(int page, String rect, int fit, boolean roundcorner) {
		return annotAddRenditionObj(procHandle, page, rect, fit, roundcorner);
	}

	private native int annotAddReply(int handle, int page, int pts, int prop, int type, double width, String color, String tint, int rect);

	private native int annotAddTextMarkup(int handle, double[] rect, int[] pts, double color, String icon, String content, String subject, boolean uselocking);

	private native int annotFindAnnot(int handle, int ref);

	private native int annotFindAnnotByNm(int handle, String nm);

	private native int annotFindPageByAnnotType(int handle, int start, String type);

	private native int annotFindReplyByName(int handle, int ref, String replyName);

	private native int annotFlatten(int handle, int ref);

	private native String annotGetActionDestURI(int handle, int ref);

	private native int annotGetActionKind(int handle, int ref);

	private native String annotGetAppearanceName(int handle, int ref);

	private native String annotGetArrow(int handle, int ref, int arrow);

	private native String annotGetAuthor(int handle, int ref);

	private native boolean annotGetBooleanValue(int handle, int ref, String key, boolean defaultValue);

	private native int annotGetBorderType(int handle, int ref);

	private native double annotGetBorderWidth(int handle, int ref);

	private native double[] annotGetColor(int handle, int ref);

	private native String annotGetContents(int handle, int ref);

	private native int annotGetFlags(int handle, int ref);

	private native double annotGetFontSize(int handle, int ref);

	private native int annotGetIRT(int handle, int ref);

	private native int annotGetImageBPP(int handle, int ref);

	private native int annotGetImageHeight(int handle, int ref);

	private native int annotGetImageStream(int handle, int ref, boolean isMask);

	private native String annotGetImageStreamFilter(int handle, int ref);

	private native int annotGetImageStreamLength(int handle, int ref);

	private native int annotGetImageWidth(int handle, int ref);

	private native double[] annotGetInnerColor(int handle, int ref);

	private native int annotGetIntValue(int handle, int ref, String key, int defaultValue);

	private native String annotGetJavaScript(int handle, int ref, String key);

	private native String annotGetJavaScriptForCalculate(int handle, int ref);

	private native String annotGetJavaScriptForFormatting(int handle, int ref);

	private native String annotGetKeyHandler(int handle, int ref);

	private native int annotGetLockedPage(int handle);

	private native String annotGetNM(int handle, int ref);

	private native String annotGetNameValue(int handle, int ref, String key);

	/**
	 * Returns defaultValue when the native value is null or empty, so callers cannot tell a
	 * missing key from a key stored as an empty name.
	 */
	private String annotGetNameValue(int ref, String key, String defaultValue) {
		String result = annotGetNameValue(procHandle, ref, key);
		if (AssignChecker.isEmpty(result)) {
			result = defaultValue;
		}
		return result;
	}

	/**
	 * Gathers every path of an ink-style annotation as raw point arrays. Paths the engine returns
	 * as unassigned are skipped, so the list can be shorter than annotGetPathNum and is empty
	 * (never null) when there are no paths.
	 */
	private List<double[]> annotGetPathList(int annot) {
		synchronized (annotLock) {
			int pathNum = annotGetPathNum(procHandle, annot);
			List<double[]> resultList = new ArrayList<double[]>();
			for (int i = 0; i < pathNum; i++) {
				double[] path = annotGetPathPoints(procHandle, annot, i);
				if (AssignChecker.isAssigned(path)) {
					resultList.add(path);
				}
			}
			return resultList;
		}
	}

	// 어노테이션의 각 path 를 QuadrangleSelection 목록으로 변환
	private List<QuadrangleSelection> annotGetPathListAsQuadrangleSelection(int page, int annot) {
		synchronized (annotLock) {
			int pathNum = annotGetPathNum(procHandle, annot);
			List<QuadrangleSelection> resultList = new ArrayList<QuadrangleSelection>();
			for (int i = 0; i < pathNum; i++) {
				double[] points = annotGetPathPoints(procHandle, annot, i);
				// A path that gives no quadrangles is skipped. The result is flattened, so one
				// path can add several selections.
				List<QuadrangleSelection> list = toQuadrangleSelectionsList(page, points);
				if (AssignChecker.isAssigned(list)) {
					resultList.addAll(list);
				}
			}
			return resultList;
		}
	}

	private native int annotGetPathNum(int handle, int ref);

	private native double[] annotGetPathPoints(int handle, int ref, int pos);

	private native int annotGetQuadding(int handle, int ref);

	private native double annotGetRealValue(int handle, int ref, String key, double defaultValue);

	private native double[] annotGetRect(int handle, int ref, boolean pageRect);

	private native int annotGetRefNum(int handle, int ref);

	private native int annotGetRefValue(int handle, int ref, String key);

	private native int[] annotGetReplies(int handle, int obj, int handle2);

	private native int annotGetResetFormFlags(int handle, int idx);

	private native String annotGetStringValue(int handle, int ref, String key);

	private native String annotGetSubject(int handle, int ref);

	private native int annotGetSubmitFormFlags(int handle, int ref);

	private native String[] annotGetTargetNames(int handle, int idx);

	private native int[] annotGetTargetRefNos(int handle, int idx);

	private native double[] annotGetTextColor(int handle, int ref);

	private native double annotGetTransparency(int handle, int ref);

	private native String annotGetType(int handle, int ref);

	private native boolean annotHasAppearance(int handle, int ref, String as);

	private native boolean annotIsImageStamp(int handle, int ref);

	private native boolean annotIsNoZoom(int handle, int ref);

	private native boolean annotIsReply(int handle, int ref);

	private native boolean annotIsStickerStamp(int handle, int ref);

	private native boolean annotIsVisible(int handle, int ref);

	private native int annotLockAnnotsInPage(int handle, int page);

	private native int annotMovePage(int handle, int ref, int page);

	private native int annotRemove(int handle, int ref);

	private native int annotSelectAppearance(int handle, int ref, String as, boolean display);

	private int annotSetAppearanceImage(int ref, int surfaceIndex) {
		return annotSetAppearanceImage(procHandle, ref, surfaceIndex);
	}

	private native int annotSetAppearanceImage(int handle, int ref, int surfaceIndex);

	private native int annotSetArrow(int handle, int ref, String ptStart, String ptEnd);

	private native int annotSetAuthor(int handle, int ref, String author);

	private native int annotSetBooleanValue(int handle, int ref, String key, boolean value);

	private native int annotSetBorderStyle(int handle, int ref, int style, double width, double[] style_array);

	private native int annotSetColor(int handle, int ref, double r, double g, double b);

	private native int annotSetContents(int handle, int ref, String content);

	private native int annotSetEditable(int handle, int ref, boolean editable);

	private native int annotSetFlags(int handle, int ref, int flags);

	private native int annotSetFontSize(int handle, int ref, double fontsize);

	private native int annotSetImage(int handle, int ref, int imageParentRef);

	private native int annotSetInnerColor(int handle, int ref, double r, double g, double b);

	private native int annotSetIntValue(int handle, int ref, String key, int value);

	private native int annotSetNM(int handle, int ref, String nm);

	private native int annotSetNameValue(int handle, int ref, String key, String value);

	private native int annotSetNoDisplay(int handle, int ref, boolean noZoom);

	private native int annotSetPathPoints(int handle, int ref, double[] points, boolean resetOption);

	private native int annotSetRealValue(int handle, int ref, String key, double value);

	private native int annotSetRect(int handle, int ref, double[] rect, boolean isPageRect);

	private native int annotSetRefValue(int handle, int ref, String key, int value);

	private int annotSetRenditionAction(int ref, int renditionObjRef) {
		return annotSetRenditionAction(procHandle, ref, renditionObjRef);
	}

	private native int annotSetRenditionAction(int handle, int ref, int renditionObjRef);

	private native int annotSetStringValue(int handle, int ref, String key, String value);

	private native int annotSetSubject(int handle, int ref, String subject);

	private native int annotSetTextColor(int handle, int ref, double r, double g, double b);

	private native int annotSetTransparency(int handle, int ref, double value);

	private native int annotUnlockAnnotsInPage(int handle);

	private native int appendImage(int handle, int page, int parentRef, double destX, double destY, double destWidth, double destHeight, String dev_name);

	private native int appendImageAlphaTable(int handle, int page, int parentRef);

	private native int attachmentCreateStreamEncoder(int handle, int dataRef, String key, String contents, String type, boolean compressed);

	private native int attachmentDelete(int handle, String key, String contents, String type);

	private native int attachmentDeleteData(int handle, int index);

	private native int attachmentExport(int handle, String directory, String key, String contents, String type);

	private native int attachmentExportData(int handle, int index, String pathAndName);

	private native int attachmentFind(int handle, String key, String contents, String type);

	private native int attachmentGet(int handle, String key, String contents, String type);

	private native int attachmentGetCount(int handle);

	private native String attachmentGetCreationDate(int handle, int index);

	private native int attachmentGetData(int handle, int index);

	private native String attachmentGetDesc(int handle, int index);

	private native String attachmentGetFileName(int handle, int index);

	private native String attachmentGetModDate(int handle, int index);

	private native String attachmentGetName(int handle, int index);

	private native long attachmentGetSize(int handle, int index);

	private native String attachmentGetType(int handle, int index);

	private native boolean attachmentPut(int handle, String key, String contents, String type, String path, int selectedPage);

	private native boolean checkPrivatePieceInfo(int handle);

	/**
	 * Runs a change to a choice field's options and returns the widget annotations that must be
	 * redrawn. The work runnable runs inside annotLock, so it must not wait on another thread that
	 * needs that lock.
	 */
	private List<Annotation> choiceFieldOptionWork(ChoiceField field, Runnable work) {

		LibLog.infoFormUpdateField("ChoiceFieldOptionWork");

		synchronized (annotLock) {
			// Marked as changed before the work runs, whatever the work then does.
			corruptedAfterSave = true;
			List<Annotation> updateAnnots = new ArrayList<Annotation>();
			// The index is taken before work.run() so the field is read back at the same position
			// after the change.
			int idx = field.getIndex();
			work.run();
			// choice index and options update
			field.setOptions(fieldGetValue(procHandle, idx), getChoiceOptions(idx), fieldChGetCurSel(procHandle, idx));

			// When no document is open the field is still refreshed, but the returned list is
			// empty.
			if (isOpened()) {
				int annotCount = fieldGetNumAnnots(procHandle, idx);
				for (int index = 0; index < annotCount; index++) {
					int pageno = fieldGetAnnotPage(procHandle, idx, index);
					// Without FIELDWORK_NEW_HANDLE, annotations on each widget's page are looked
					// up on demand. Otherwise findFromLookuped only finds annotations already
					// looked up, and widgets on other pages are left out.
					if (!LibConfiguration.FIELDWORK_NEW_HANDLE) {
						if (!annotationService.isAnnotationsLookupProcessed(pageno)) {
							annotationService.lookupAnnotations(pageno);
						}
					}

					int ref = fieldGetAnnotRef(procHandle, idx, index);
					Annotation annot = annotationService.findFromLookuped(pageno, ref);
					if (annot != null) {
						if (annot instanceof ComboWidgetAnnotation) {
							// A combo widget that has not been looked up in detail gets its full
							// detail loaded, which includes its contents. One already looked up
							// only needs its shown text set to the option at the current index.
							if (!annot.isDetailLookuped()) {
								annotationService.lookupAnnotationDetail(annot);
							} else {
								// field.getCurIndex() is read after setOptions above, so it is the
								// selection after the work.
								annot.setContents(fieldChGetOptString(procHandle, field.getIndex(), field.getCurIndex()));
							}
						}
						// Every annotation found is returned, not only combo widgets, so all
						// widgets of the field get redrawn.
						updateAnnots.add(annot);
					}
				}
			}
			LibLog.infoFormUpdateField("ChoiceFieldOptionWork - done");
			return updateAnnots;
		}
	}

	private native int close(int handle);

	private native int compact(int handle, String newfilePath, String password);

    public static void createWriteEmptyPDF(String path) throws IOException {
        // The template is read from the classpath next to PDFLibrary and written over any existing
        // file at path.
        IOUtil.writeStreamToFile(new File(path), PDFLibrary.class.getResourceAsStream("/udk/android/reader/pdf/empty.pdf"));
    }

    /**
     *   Picks the CJK character collection that matches the default locale.
     */
    private void detectSetDefaultCharacterCollection() {
        String collection = null;
        Locale locale = Locale.getDefault();
        if (locale.equals(Locale.KOREA)) {
            collection = "Adobe-Korea1";
        } else if (locale.equals(Locale.JAPAN)) {
            collection = "Adobe-Japan1";
        } else if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            collection = "Adobe-GB1";
        } else if (locale.equals(Locale.TRADITIONAL_CHINESE)) {
            collection = "Adobe-CNS1";
        }
        // For any other locale nothing is set and the native default is left unchanged. The match
        // is exact: a locale such as ko without a country does not equal Locale.KOREA.
        if (collection != null) {
            setDefaultCharacterCollection(procHandle, collection);
        }
    }

    private boolean getAnnotationImageDataWithLockState(int annotRefNo, OutputStream os) throws IOException {
        boolean success = false;

        // Native annotation calls share procHandle, so the filter check and stream copy run under
        // annotLock to keep them as one unit.
        synchronized (annotLock) {
            int streamRefNo;

            // only JPEG (DCTDecode) image streams are copied out
            if ("DCTDecode".equals(annotGetImageStreamFilter(procHandle, annotRefNo))) {
                streamRefNo = annotGetImageStream(procHandle, annotRefNo, false);

                // A stream reference of 0 means no image stream; false is returned and nothing is
                // written to os.
                if (streamRefNo != 0) {
                    readFromStream(streamRefNo, os, true);
                    success = true;
                }
            }
        }

        return success;
    }

    private void getAnnotationRepliesWithLockState(Reply parent) {
        int[] replyRefNos;
        int annotRef;
        Reply subReply;

        // The lock is held across the whole recursive walk; Java monitors are reentrant, so nested
        // calls and getAnnotationReplyWithLockState can take annotLock again on the same thread.
        synchronized (annotLock) {
            annotRef = annotFindAnnot(parent.getRefNo());
            // Integer.MAX_VALUE is passed as the limit so all direct replies of this annotation
            // are returned at once.
            replyRefNos = annotGetReplies(procHandle, annotRef, Integer.MAX_VALUE);

            if (AssignChecker.isAssigned(replyRefNos)) {

                for (int replyRefNo : replyRefNos) {
                    // Every reply keeps the page of the root annotation, and its in-reply-to value
                    // comes from its direct parent's NM.
                    subReply = getAnnotationReplyWithLockState(parent.getPage(), parent.getRefNo(), replyRefNo);

                    parent.addReply(subReply);
                    // Depth-first: each reply is attached to its parent before its own replies are
                    // loaded, so the tree mirrors the reply chain. A reply chain that loops back
                    // on itself would recurse without end.
                    getAnnotationRepliesWithLockState(subReply);
                }
            }
        }
    }

    private Reply getAnnotationReplyWithLockState(int pageIndex, int parentRefNo, int annotRefNo) {
        int annotRef;
        Reply reply;

        synchronized (annotLock) {
            annotRef = annotFindAnnot(annotRefNo);
            reply = new Reply(this, pageIndex);

            reply.setRefNo(annotRefNo);
            reply.setPgPts(annotGetRect(procHandle, annotRef, false));
            reply.setAuthor(annotGetAuthor(procHandle, annotRef));
            reply.setContents(annotGetContents(procHandle, annotRef));
            reply.setM(annotGetStringValue(procHandle, annotRef, "M"));
            reply.setCreationDate(annotGetStringValue(procHandle, annotRef, "CreationDate"));
            reply.setNm(annotGetNM(procHandle, annotRef));
            // InReplyTo is filled from the parent annotation's NM, so the parent reference number
            // must resolve through annotFindAnnot.
            reply.setInreplyto(annotGetNM(procHandle, annotFindAnnot(parentRefNo)));
        }

        return reply;
    }

    /**
     * Unlike fieldGetJavaScriptForCalculate, this call is made without annotLock.
     */
    private int[] fieldChGetSelection(int refNo) {

        return fieldChGetSelection(procHandle, refNo);

    }

    private String fieldGetJavaScriptForCalculate(int refNo) {
        synchronized (annotLock) {
            // "C" selects the calculate trigger script of the field.
            return fieldGetJavaScript(procHandle, refNo, "C");
        }
    }

    private String fieldGetTip(int pageIndex, int refNo) {
        return fieldGetTip(procHandle, pageIndex, refNo);
    }

    private void fireOpenEvent(PDFEvent e) {

        for (int i = 0; i < listeners.size(); i++) {

            listeners.get(i).onOpen(e);

        }

    }

    /**
     *   Fire a close event in the document.
     */
    private void fireCloseEvent(PDFEvent e) {
        // Close listeners are told in reverse order of registration, holding the list lock so the
        // list cannot change during iteration; the other fire methods iterate without the lock.
        synchronized (listeners) {

            for (int i = listeners.size() - 1; i >= 0; i--) {

                listeners.get(i).onClose(e);

            }
        }
    }

    private void firePDFReadyEvent(PDFEvent e) {

        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onPDFReady(e);
        }

    }

    private void fireMemoryLackEvent(PDFEvent e) {

        // The for-each iterator fails with ConcurrentModificationException if a listener is added
        // or removed from inside a callback.
        for (PDFListener listener : listeners) {
            listener.onMemoryLack(e);
        }

    }

    private void fireStatusChangingEvent(PDFEvent e) {

        for (PDFListener listener : listeners) {
            listener.onStatusChanging(e);

        }

    }

    private void fireStatusChangedEvent(PDFEvent e) {

        for (PDFListener listener : listeners) {

            listener.onStatusChanged(e);

        }

    }

    /**
     *   reset the proc handle of  the document and destroy the working temp folder of the document
     */
    private void freeLib() {
        // The native handle is released only once and then zeroed, so calling freeLib again skips
        // free() instead of passing a stale handle to native code.
        if (procHandle != 0) {
            free(procHandle);
            procHandle = 0;
        }
        if (AssignChecker.isAssigned(pdfTempPath)) {
            File dir = new File(pdfTempPath);
            if (dir.exists() && dir.isDirectory()) {
                // Two cleanup modes: a temp folder owned by this document is removed whole; a
                // shared one keeps every subdirectory whose name does not start with "_", and only
                // plain files and "_" directories are deleted.
                if (LibConfiguration.INDEPENDENT_TEMP_DIR) {
                    FileUtil.deleteFileWithSub(dir);
                } else {
                    File[] doEncryptTempFileList = dir.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            // Rejects directories not prefixed with "_"; every plain file and
                            // every "_" directory is accepted for deletion. File.delete on a
                            // non-empty directory fails, so such entries may remain.
                            if (pathname.isDirectory() && !pathname.getName().startsWith("_")) {
                                return false;
                            } else {
                                return true;
                            }
                        }
                    });
                    // listFiles returns null if the directory cannot be listed; the
                    // exists/isDirectory check above covers the usual case, but an I/O error here
                    // would throw NullPointerException.
                    for (File f : doEncryptTempFileList) {
                        f.delete();
                    }
                }
            }
        }
        if (AssignChecker.isAssigned(mediaTempPath)) {
            File mediaFolder = new File(mediaTempPath);
            if (mediaFolder.exists()) {
                FileUtil.deleteFileWithSub(mediaFolder);
            }
        }

        // Only when program data sits in the app's inner files directory are "ezm_" files there
        // swept; this removes all such files in that directory, not just ones from this document.
        if (LibConfiguration.USE_INNER_FILEDIR_FOR_PROGRAM_DATA_ROOT) {
            if (AssignChecker.isAssigned(fileDirPath)) {
                File filesDir = new File(fileDirPath);
                File[] ezmTemp = filesDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.getName().startsWith("ezm_");
                    }
                });

                // listFiles yields null when fileDirPath is not a readable directory, so the null
                // check guards the loop.
                if (AssignChecker.isAssigned(ezmTemp)) {
                    for (File file : ezmTemp) {
                        file.delete();
                    }
                }
            }
        }

        // Both paths are cleared so a repeated freeLib does no disk work for them; fileDirPath is
        // kept, so the "ezm_" sweep below runs again on every call.
        pdfTempPath = null;
        mediaTempPath = null;
    }

    private native void free(int handle);

    private native String getActivationPrivatePieceInfo(int handle);

    private native int deleteAppendedImage(int handle, int pageIndex, String ucImgPath);

    private native int descendOutline(int handle, int parent);

    private native void directReloadSubLibrariesForCorruptedState(int handle);

    private native boolean fastFindTextInPage(int handle, int page, String query, boolean forward, boolean findNext, int options);

    private native double[] findTextInPageIntoArray(int handle, int page, String query, boolean forward, boolean form, int options);

    private native int findBookmarkByPage(int handle, int page);

    private native int findCaretPos(int handle, int page, double scale, int x, int y, int[] result);

    private native int fieldFindAnnot(int handle, int refNo, int annotIndex);

    private native String fieldGetValue(int handle, int refNo);

    private native String fieldGetJavaScript(int handle, int refNo, String trigger);

    private native String fieldGetTip(int handle, int pageIndex, int refNo);

    private native double fieldGetRealValue(int handle, int dmRefNo, String key);

    private native String fieldGetStringValue(int handle, int dmRefNo, String key);

    private native boolean fieldGetBooleanValue(int handle, int dmRefNo, String key, boolean defVal);

    private native String fieldGetTitle(int handle, int dmRefNo);

    private native int fieldGetNumFields(int handle);

    private native String fieldGetNameValue(int handle, int dmRefNo, String key);

    private native int fieldGetFlags(int handle, int refNo);

    private native int fieldSetFlags(int handle, int refNo, int flags);

    private native int fieldGetAnnotRef(int handle, int refNo, int annotIndex);

    private native int fieldGetAnnotPage(int handle, int refNo, int annotIndex);

    private native int fieldGetNumAnnots(int handle, int dmRefNo);

    private native int fieldSetStringValue(int handle, int refNo, String key, String value);

    private native String fieldBtnGetJavaScript(int handle, int refNo, int annotIndex);

    private native String fieldBtnGetExportValue(int handle, int refNo, int annotIndex);

    private native int fieldBtnGetState(int handle, int refNo, int annotIndex);

    private native int fieldBtnGetShape(int handle, int refNo, int annotIndex);

    private native int fieldBtnSetState(int handle, int refNo, int annotIndex, int state);

    private native boolean fieldSetFormattedValue(int handle, int refNo, int annotIndex, String overrideValue, boolean processKeystrokeEvent);

    private native int dp2pg(int handle, int pageIdx, double scale, int[] xy, double[] result);

    private native void fieldChAddItem(int handle, int refNo, String text, String value, int index);

    private native void fieldChRemoveItem(int handle, int refNo, int index);

    private native void fieldChClearItems(int handle, int refNo);

    private native void fieldChSetItems(int handle, int refNo, String[] text, String[] value);

    private native int fieldChGetCurSel(int handle, int refNo);

    private native int fieldChSetCurSel(int handle, int refNo, int selectNum);

    private native String fieldSigGetNameValue(int handle, int refNo, String key);

    private native int[] fieldGetCalcurationOrder(int handle);

    private native String fieldSigGetStringValue(int handle, int refNo, String key);

    private native int[] fieldSigGetByteRange(int handle, int refNo);

    private native String fieldGetType(int handle, int refNo);

    private native byte[] fieldSigGetSignedData(int handle, int refNo);

    private native double[] fieldChGetLineDest(int handle, int refNo, int index);

    private native boolean fieldChHasLineDest(int handle, int refNo);

    private native String fieldChGetOptString(int handle, int refNo, int index);

    private native String fieldChGetOptValue(int handle, int refNo, int index);

    private native int fieldChGetNumOpt(int handle, int refNo);

    private native int fieldSetValue(int handle, int refNo, String value);

    private native int fieldTxGetMaxLen(int handle, int refNo);

    private native void fieldTxSetMaxAutoFontSize(int handle, double maxFont, boolean override);

    private native int fieldFlattenPage(int handle, int pageIndex, boolean value1, boolean value2);

    private native int fieldSetBooleanValue(int handle, int refNo, String key, boolean value);

    private native int[] fieldChGetSelection(int handle, int refNo);

    private native void fieldChSetSelection(int handle, int refNo, int[] value);

    private native String fieldSigGetFilter(int handle, int refNo);

    private native String fieldSigGetSubFilter(int handle, int refNo);

    private native String fieldSigGetCert(int handle, int refNo);

    private native boolean fieldSigIsSigned(int handle, int refNo);

    private native int fieldFindByTitle(int handle, String value);

    private native int fieldFindByRefNo(int handle, int value);

    private native int fieldFindByAnnot(int handle, int value);

    private native boolean encryptByDeviceKeys(int handle, String mucOutputPath, String mucPasswordUser, String mucPasswordMaster, String mucDeviceKeys, String mucCopyTxt, String mucRasterize, String mucSnapshot);

    private native boolean fdfExport(int handle, boolean b, boolean x, String cpDstFilePath, String value);

    private native boolean fdfImport(int handle, boolean b, boolean x, String cpFdfPath);

    private native boolean fdfExportAnnotations(int handle, int[] pages, int[] refNos, String cpDstFilePath, String value);

    private native boolean encryptByPassword(int handle, String srcPath, String dstPath,
                                             String userPassword, String masterPassword, boolean useCopyProtection, boolean snapshot, boolean nonCopyText, boolean copyAccessibility);

    private native boolean encryptByPasswordEx(int handle, String cpSrcFilePath, String cpDstFilePath, String userPW, String masterPW, String deviceKey, boolean useCopyProtection, boolean useNonCopyText, boolean useFillInFormOnly, boolean useRasterize);

	/**
	 * Builds the Java annotation object for the annotation at index on page pageno, or returns
	 * null for reply annotations, unhandled types, and lookup failures that are not retried. Every
	 * native query runs while annotLock is held, so the annotation state cannot change between the
	 * many per-field reads.
	 */
	private Annotation getAnnotationWithLockState(int pageno, int index, int retry) {
		Annotation ann = null;

		synchronized (annotLock) {
			String subType = annotGetType(procHandle, index);
			try {
				if (annotIsReply(procHandle, index)) {
					return null;
				}
				int refNo = annotGetRefNum(procHandle, index);

				if (LibConfiguration.USE_ANNOTATION) {
					// Sticker stamps are checked before the subtype chain, so on edupdf documents
					// a sticker never becomes an ImageAnnotation.
					if (isEdupdf() && annotIsStickerStamp(procHandle, index)) {
						ann = new StickerAnnotation(this, pageno, annotGetRect(procHandle, index, false));
					} else if ("Highlight".equals(subType)) {
						List<QuadrangleSelection> sels = annotGetPathListAsQuadrangleSelection(pageno, index);
						ann = new HighlightAnnotation(this, pageno, annotGetRect(procHandle, index, false), sels);
					} else if ("StrikeOut".equals(subType)) {
						List<QuadrangleSelection> sels = annotGetPathListAsQuadrangleSelection(pageno, index);
						ann = new StrikeOutAnnotation(this, pageno, annotGetRect(procHandle, index, false), sels);
					} else if ("Underline".equals(subType)) {
						List<QuadrangleSelection> sels = annotGetPathListAsQuadrangleSelection(pageno, index);
						ann = new UnderlineAnnotation(this, pageno, annotGetRect(procHandle, index, false), sels);
					} else if ("Text".equals(subType)) {
						String name = annotGetNameValue(procHandle, index, "Name");
						ann = new TextAnnotation(this, pageno, annotGetRect(procHandle, index, false), name);
					} else if ("FileAttachment".equals(subType)) {
						String name = annotGetNameValue(procHandle, index, "Name");
						ann = new FileAttachmentAnnotation(this, pageno, annotGetRect(procHandle, index, false), name);
					} else if ("Ink".equals(subType)) {
						InkAnnotation inkAnn = new InkAnnotation(this, pageno, annotGetRect(procHandle, index, false), true);
						inkAnn.setPathList(annotGetPathList(index));
						ann = inkAnn;
					} else if ("Line".equals(subType)) {
						ann = new LineAnnotation(this, pageno, annotGetRect(procHandle, index, false),
								annotGetPathPoints(procHandle, index, 0), annotGetArrow(procHandle, index, 0), annotGetArrow(procHandle, index, 1));
					} else if ("Polygon".equals(subType)) {
						PolygonAnnotation polyAnn = new PolygonAnnotation(this, pageno, annotGetRect(procHandle, index, false));
						polyAnn.setPathList(annotGetPathList(index));
						ann = polyAnn;
					} else if ("PolyLine".equals(subType)) {
						ann = new PolyLineAnnotation(this, pageno, annotGetRect(procHandle, index, false));
					} else if ("Square".equals(subType)) {
						ann = new SquareAnnotation(this, pageno, annotGetRect(procHandle, index, false));
					} else if ("Circle".equals(subType)) {
						ann = new CircleAnnotation(this, pageno, annotGetRect(procHandle, index, false));
					} else if ("FreeText".equals(subType)) {
						String it = annotGetNameValue(procHandle, index, "IT");
						if (LibConfiguration.USE_ANNOTATION_TYPEWRITER && "FreeTextTypeWriter".equalsIgnoreCase(it)) {
							ann = new FreeTextTypeWriterAnnotation(this, pageno, annotGetRect(procHandle, index, false));
						} else {
							ann = new FreeTextAnnotation(this, pageno, annotGetRect(procHandle, index, false));
						}
					} else if (("Stamp".equals(subType) || annotIsImageStamp(procHandle, index))) {
						ann = new ImageAnnotation(this, pageno, annotGetRect(procHandle, index, false));
					}
				}

				// Each later group runs only if no earlier group produced an object, so the first
				// match in the order annotation, link, form, unknown wins.
				if (ann == null && LibConfiguration.USE_LINK) {
					if ("Link".equals(subType)) {
						LinkAnnotation linkAnn = new LinkAnnotation(this, pageno, annotGetRect(procHandle, index, false));
						linkAnn.setHighlightingMode(annotGetNameValue(procHandle, index, "H"));
						ann = linkAnn;
					} else if ("RichMedia".equals(subType)) {
						ann = new RichMediaAnnotation(this, pageno, annotGetRect(procHandle, index, false));
					} else if ("Movie".equals(subType)) {
						ann = new MovieAnnotation(this, pageno, annotGetRect(procHandle, index, false));
					} else if ("Screen".equals(subType)) {
						List<MediaSubtitleInfo> subtitleInfos = null;
						List<QuadrangleSelection> quadSels = null;
						if (isEdupdf()) {
							Action action = Action.fromAnnotationWithLockState(this, index);
							if (action != null) {
								subtitleInfos = action.getMediaSubtitleInfos();
								action.dispose();
							}
							quadSels = annotGetPathListAsQuadrangleSelection(pageno, index);
						}
						ann = new ScreenAnnotation(this, pageno, annotGetRect(procHandle, index, false), subtitleInfos, quadSels);
					} else if ("Sound".equals(subType)) {
						ann = new SoundAnnotation(this, pageno, annotGetRect(procHandle, index, false));
					}
				}

				// A widget maps to its field through its reference number. A widget whose field is
				// not known to formService, or whose field class is unmatched, ends up as null.
				if (ann == null && LibConfiguration.USE_FORM && "Widget".equals(subType)) {
					int fieldIndex = fieldFindByAnnot(procHandle, refNo);
					FormField field = formService.findFieldByFieldIndex(fieldIndex);
					if (field != null) {
						int widgetIndex = fieldFindAnnot(procHandle, fieldIndex, refNo);

						if (field instanceof CheckField) {
							ann = new CheckWidgetAnnotation(this, pageno, annotGetRect(procHandle, index, false), field, widgetIndex);
						} else if (field instanceof RadioField) {
							ann = new RadioWidgetAnnotation(this, pageno, annotGetRect(procHandle, index, false), field, widgetIndex);
						} else if (field instanceof PushButtonField) {
							ann = new PushButtonWidgetAnnotation(this, pageno, annotGetRect(procHandle, index, false), field, widgetIndex);
						} else if (field instanceof ComboField) {
							ann = new ComboWidgetAnnotation(this, pageno, annotGetRect(procHandle, index, false), field, widgetIndex);
						} else if (field instanceof TextField) {
							ann = new TextWidgetAnnotation(this, pageno, annotGetRect(procHandle, index, false), field, widgetIndex);
						} else if (field instanceof SignField) {
							ann = new SignWidgetAnnotation(this, pageno, annotGetRect(procHandle, index, false), field, widgetIndex);
						} else if (field instanceof PenField) {
							ann = new PenWidgetAnnotation(this, pageno, annotGetRect(procHandle, index, false), field, widgetIndex);
						}
					}
				}

				if (ann == null && LibConfiguration.USE_ANNOTATION) {
					// Widgets are never turned into UnknownAnnotation. An unresolved widget is
					// dropped.
					if (!"Widget".equals(subType)) {
						ann = new UnknownAnnotation(this, pageno, annotGetRect(procHandle, index, false));
					}
				}

				if (ann == null) {
					return null;
				}

				ann.setRefNo(refNo);

				ann.setVisible(annotIsVisible(procHandle, index));
				ann.setNm(annotGetNM(procHandle, index));
				ann.setNoZoom(annotIsNoZoom(procHandle, index));

				double opacity = annotGetTransparency(procHandle, index);
				double[] color = annotGetColor(procHandle, index);
				// Without a stroke colour only the alpha is kept. For example, an opacity of 0.5
				// gives (int)127.5 = 127.
				if (color != null) {
					ann.setArgb(opacity, color);
				} else {
					ann.setAlpha((int) (255 * opacity));
				}

				if (ann.isInnerColorUsable()) {
					double[] innerColor = annotGetInnerColor(procHandle, index);
					if (innerColor != null) {
						ann.setHasInnerArgb(true);
						ann.setInnerArgb(opacity, innerColor);
					} else {
						ann.setHasInnerArgb(false);
						// When there is no native fill colour, the fill falls back to the
						// configured figure colour with the alpha already set above. This step
						// must run after the colour step.
						ann.setInnerArgb(DrawUtil.applyAlpha(LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER, ann.getAlpha()));
					}
				}

				if (ann.isBorderWidthUsable()) {
					ann.setBorderWidth((float) annotGetBorderWidth(procHandle, index));
					if (ann instanceof FormFieldWidget) {
						// A widget with no border colour gets no border. A coloured widget with
						// width 0 is drawn as a hairline.
						if (color == null) { // No color
							ann.setBorderWidth(0);
						} else if (ann.getBorderWidth() == 0) {
							ann.setBorderHairline(true);
						}
					}
				}

				if (ann.isBorderStyleUsable()) {
					ann.setBorderStyle(annotGetBorderType(procHandle, index));
				}

				ann.setApperanceName(annotGetAppearanceName(procHandle, index));
				ann.setScreenTogglePoster(annotGetBooleanValue(procHandle, index, "EZPDF_SCREEN_TOGGLE_POSTER", false));

				if (ann instanceof FormFieldWidget) {
					FormFieldWidget widgetAnn = (FormFieldWidget) ann;
					// Read-only fields lose their highlight only when
					// DONT_HIGHLIGHT_READ_ONLY_FIELD is set.
					widgetAnn.setHighlightEnable(!LibConfiguration.DONT_HIGHLIGHT_READ_ONLY_FIELD || !widgetAnn.getField().isReadOnly());

					if (ann instanceof ButtonWidgetAnnotation) {
						double[] textRgb = annotGetTextColor(procHandle, index);
						if (textRgb != null) {
							ann.setTextRgb(textRgb);
						}
						ButtonWidgetAnnotation buttonAnn = (ButtonWidgetAnnotation) ann;
						int fieldIndex = buttonAnn.getField().getIndex();
						// The widget index is looked up again from the stored reference number, so
						// the button state, shape and export value all refer to this widget within
						// its field.
						int widgetIndex = fieldFindAnnot(procHandle, fieldIndex, buttonAnn.getRefNo());
						buttonAnn.setState(fieldBtnGetState(procHandle, fieldIndex, widgetIndex));
						buttonAnn.setShape(fieldBtnGetShape(procHandle, fieldIndex, widgetIndex));
						buttonAnn.setExportValue(fieldBtnGetExportValue(procHandle, fieldIndex, widgetIndex));

						if (isEdupdf() && (ann instanceof CheckWidgetAnnotation)
								&& getQuizService().isQuizAnswer(buttonAnn.getField())) {
							FormField okField = getQuizService().getQuizQuestionFromAnswer(buttonAnn.getField());
							if (okField != null) {
								String testType = fieldGetNameValue(okField.getIndex(), "EZPDFTEST_TYPE");
								if ("SpotDifference".equals(testType)) {
									// A check answer whose quiz question has type SpotDifference
									// is given a shape value of 50. This value replaces the shape
									// read just above.
									buttonAnn.setShape(50);
								}
							}
						}
					} else if (ann instanceof TextEditableWidgetAnnotation) {
						TextEditableWidgetAnnotation textEditableAnn = (TextEditableWidgetAnnotation) ann;
						double[] textRgb = annotGetTextColor(procHandle, index);
						if (textRgb == null) {
							// A missing text colour defaults to black.
							textRgb = new double[] { 0, 0, 0 };
						}
						textEditableAnn.setTextRgb(textRgb);
						textEditableAnn.setQuadding(annotGetQuadding(procHandle, index));
						textEditableAnn.setFormatter(FormatterFactory.parse(annotGetJavaScriptForFormatting(procHandle, index)));

						if (isEdupdf() && (textEditableAnn instanceof ComboWidgetAnnotation)
								&& getQuizService().isQuizAnswer(widgetAnn.getField())) {
							int fieldIndex = widgetAnn.getField().getIndex();
							if (fieldChHasLineDest(procHandle, fieldIndex)) {
								int numOpt = fieldChGetNumOpt(procHandle, fieldIndex);
								// One line destination per choice option is built, in option
								// order.
								List<RectangleSelection> lineDests = new ArrayList<RectangleSelection>(numOpt);
								for (int i = 0; i < numOpt; i++) {
									lineDests.add(new RectangleSelection(this, pageno, fieldChGetLineDest(procHandle, fieldIndex, i)));
								}
								((ComboWidgetAnnotation) ann).setLineDests(lineDests);
							}
						}
					}
				}

				// This runs after the widget branch. For button widgets the font size is re-read,
				// and the text colour set earlier is overwritten, with black used when none is
				// found.
				if (ann instanceof FreeTextAnnotation || ann instanceof ButtonWidgetAnnotation) {
					ann.setFontSize((float) annotGetFontSize(procHandle, index));
					double[] textRgb = annotGetTextColor(procHandle, index);
					if (textRgb == null) {
						textRgb = new double[] { 0, 0, 0 };
					}
					ann.setTextRgb(textRgb);
					lookupAnnotationDetailWithLockState(ann);
				}

				if (ann instanceof TextAnnotation) {
					TextAnnotation textAnn = (TextAnnotation) ann;
					String exIcon = annotGetStringValue(procHandle, index, "EX_ICON");
					textAnn.setUserData("EX_ICON", exIcon);
					if (AssignChecker.isAssigned(exIcon)) {
						textAnn.setUserData("EX_ICON_WIDTH", annotGetIntValue(procHandle, index, "EX_ICON_WIDTH", 0));
						textAnn.setUserData("EX_ICON_HEIGHT", annotGetIntValue(procHandle, index, "EX_ICON_HEIGHT", 0));
					}
					textAnn.setUserData("EX_URL", annotGetStringValue(procHandle, index, "EX_URL"));
					textAnn.setUserData("EX_IMAGE", annotGetStringValue(procHandle, index, "EX_IMAGE"));
				}

				if (ann instanceof LinkAnnotation) {
					LinkAnnotation linkAnn = (LinkAnnotation) ann;
					linkAnn.setLinkAnimation(annotGetRefValue(procHandle, index, "EZPDF_LINK.ANIMATION"));
					linkAnn.setLinkCompleteAnimation(annotGetRefValue(procHandle, index, "EZPDF_LINK.COMPLETE_ANIMATION"));
					linkAnn.setContents(annotGetContents(procHandle, index));
				}

				if (isEdupdf() && (ann instanceof TextWidgetAnnotation)
						&& getQuizService().isQuizScore(((TextWidgetAnnotation) ann).getField())) {
					// Quiz score text fields start with empty contents.
					ann.setContents("");
				}

				if (isEdupdf()) {
					String prop = annotGetNameValue(procHandle, index, "EZPDF_TOGGLELAYER.ACTION");
					ann.setQuizToggleLayerKnowledgeTap("Toggle".equals(prop));
					ann.setQuizToggleLayerClicker("Clicker".equals(prop));
					ann.setQuizToggleLayerWordBlock("Puzzle".equals(prop));

					if (ann.isQuizToggleLayer()) {
						ann.setQuizToggleLayerGroupIndependent(annotGetBooleanValue(procHandle, index, "EZPDF_TOGGLELAYER.INDEPENDENT", false));
						ann.setQuizToggleLayerInitialHidden(annotGetBooleanValue(procHandle, index, "EZPDF_TOGGLELAYER.INITIALHIDDEN", false));
						ann.setQuizToggleLayerInitialOpen(annotGetBooleanValue(procHandle, index, "EZPDF_TOGGLELAYER.INITIALOPEN", false));
						// The on state starts from INITIALOPEN. Alpha then inverts by
						// INITIALHIDDEN: a hidden-initially layer is opaque only when on, and any
						// other layer is transparent when on.
						ann.setQuizToggleLayerOnState(ann.isQuizToggleLayerInitialOpen());
						if (ann.isQuizToggleLayerInitialHidden()) {
							ann.setAlpha(ann.isQuizToggleLayerOnState() ? 255 : 0);
						} else {
							ann.setAlpha(ann.isQuizToggleLayerOnState() ? 0 : 255);
						}
						ann.setQuizToggleLayerModal(annotGetBooleanValue(procHandle, index, "EZPDF_TOGGLELAYER.MODAL", false));
						ann.setQuizToggleLayerDisabled(annotGetBooleanValue(procHandle, index, "EZPDF_TOGGLELAYER.Disabled", false));
						ann.setQuizToggleLayerGroupName(annotGetNameValue(procHandle, index, "EZPDF_TOGGLELAYER.GROUP"));
						if (AssignChecker.isAssigned(ann.getQuizToggleLayerGroupName())) {
							ann.setQuizToggleLayerGroupType(annotGetNameValue(procHandle, index, "EZPDF_TOGGLELAYER.GROUPTYPE"));
						}
						ann.setQuizToggleLayerAnimation(annotGetRefValue(procHandle, index, "EZPDF_TOGGLELAYER.ANIMATION"));
						ann.setQuizToggleLayerCompleteAnimation(annotGetRefValue(procHandle, index, "EZPDF_TOGGLELAYER.COMPLETE_ANIMATION"));
						ann.setQuizToggleLayerResetGroup(annotGetIntValue(procHandle, index, "EZPDF_TOGGLELAYER.RESETGROUP", 0));
					} else {
						prop = annotGetNameValue(procHandle, index, "EZPDF_DRAGNDROP.TYPE");
						if (ann instanceof InkAnnotation) {
							InkAnnotation inkAnn = (InkAnnotation) ann;
							inkAnn.setQuizDragPath("Path".equals(prop));
							if (inkAnn.isQuizDragPath()) {
								inkAnn.setQuizDragndropId(annotGetNameValue(procHandle, index, "EZPDF_DRAGNDROP.ID"));
							}
						} else if (ann instanceof SquareAnnotation) {
							SquareAnnotation squareAnn = (SquareAnnotation) ann;
							squareAnn.setQuizDropbox("Drop".equals(prop));
							if (squareAnn.isQuizDropbox()) {
								squareAnn.setQuizDragndropId(annotGetNameValue(procHandle, index, "EZPDF_DRAGNDROP.ID"));
								squareAnn.setQuizDropboxCapacity(annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.CAPACITY", 0));
								squareAnn.setQuizDropboxFitType(annotGetNameValue(index, "EZPDF_DRAGNDROP.FIT", "None"));
								squareAnn.setQuizDropboxRotate(annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.ROTATE", 0));
								squareAnn.setQuizDropboxAlign(annotGetNameValue(index, "EZPDF_DRAGNDROP.ALIGN", "Center"));
								squareAnn.setQuizDragndropAnimationRef(annotGetRefValue(procHandle, index, "EZPDF_DRAGNDROP.ANIMATION"));
								// The capacity is read again into a second setter, using the same
								// key and default as the one above.
								squareAnn.setQuizDragndropCapacity(annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.CAPACITY", 0));
							}
						} else if (ann instanceof StickerAnnotation) {
							StickerAnnotation stickerAnn = (StickerAnnotation) ann;
							stickerAnn.setQuizDragndropDragObj("Drag".equals(prop));
							if (stickerAnn.isQuizDragndropDragObj()) {
								stickerAnn.setQuizDragndropSourceId(annotGetNameValue(procHandle, index, "EZPDF_DRAGNDROP.SOURCE"));
								stickerAnn.setQuizDragndropTargetId(annotGetNameValue(procHandle, index, "EZPDF_DRAGNDROP.TARGET"));
								stickerAnn.setQuizDragndropPathId(annotGetNameValue(procHandle, index, "EZPDF_DRAGNDROP.PATH"));
								stickerAnn.setQuizDragndropRotatable(annotGetBooleanValue(procHandle, index, "EZPDF_DRAGNDROP.ROTATABLE", false));
								if (stickerAnn.isQuizDragndropRotatable()) {
									stickerAnn.setQuizDragndropDirection(annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.DIR", 0));
								} else {
									stickerAnn.setQuizDragndropFlipX(annotGetBooleanValue(procHandle, index, "EZPDF_DRAGNDROP.FLIPX", false));
									stickerAnn.setQuizDragndropFlipY(annotGetBooleanValue(procHandle, index, "EZPDF_DRAGNDROP.FLIPY", false));
								}
								// SCALE is a percentage, so the default 100 becomes a factor of
								// 1.0.
								stickerAnn.setQuizDragndropScale(annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.SCALE", 100) / 100f);
								// ALPHA is a percentage scaled to 0..255. 100 gives 255 and 50
								// gives 127 after truncation.
								stickerAnn.setQuizDragndropAlpha((int) (annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.ALPHA", 100) / 100f * 255));
								stickerAnn.setQuizDragndropSuccessAnimationRef(annotGetRefValue(procHandle, index, "EZPDF_DRAGNDROP.ANIMATION"));
								stickerAnn.setQuizDragndropFailureAnimationRef(annotGetRefValue(procHandle, index, "EZPDF_DRAGNDROP.FAIL_ANIMATION"));
								stickerAnn.setQuizDragndropPathDraw(annotGetBooleanValue(procHandle, index, "EZPDF_DRAGNDROP.PATH_DRAW", false));
								if (stickerAnn.isQuizDragndropPathDraw()) {
									stickerAnn.setQuizDragndropPathWidth(annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.PATH_WIDTH", 5));
									int alpha = annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.PATH_ALPHA", 80);
									int c = annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.PATH_COLOR", 0);
									// The stored colour is read with its red and blue channels
									// swapped into getColor32, and the alpha is a percentage. The
									// default 80 becomes (int)(0.8 * 255) = 204.
									stickerAnn.setQuizDragndropPathColor(DrawUtil.getColor32((int) (alpha / 100f * 255),
											DrawUtil.getBlue(c), DrawUtil.getGreen(c), DrawUtil.getRed(c)));
								}
								stickerAnn.setQuizDragndropAnimationType(annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.ANIMATION.TYPE", 0));
								int hotspot = annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.HOTSPOT", -1);
								if (hotspot != -1) {
									// The hotspot packs two offsets into one int. Shifting left 24
									// and then right 24 sign-extends the low byte for x, and the
									// arithmetic right shift by 8 gives y. For example, 0x0305
									// gives (5, 3), and 0x03FF gives (-1, 3).
									stickerAnn.setQuizDragndropHotspot(new PointF((hotspot << 24 >> 24), (hotspot >> 8)));
								}
								if (stickerAnn.isAnimationDefined() || stickerAnn.isFrameDefined()) {
									stickerAnn.setQuizDragndropAnimationAutoplay(annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.ANIMATION.AUTOPLAY", 0));
									stickerAnn.setQuizDragndropAnimationAutoReset(annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.ANIMATION.AUTORESET", 0));
									stickerAnn.setQuizDragndropAnimationOneway(annotGetBooleanValue(procHandle, index, "EZPDF_DRAGNDROP.ANIMATION.ONEWAY",
											false));
									stickerAnn.setQuizDragndropAnimationFrames(annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.ANIMATION.FRAMES", 6));
									stickerAnn.setQuizDragndropAnimationDelay(annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.ANIMATION.DELAY", 100));
									stickerAnn.setQuizDragndropAnimationRepeat(annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.ANIMATION.REPEAT", 0));
									stickerAnn.setQuizDragndropAnimationInitialHidden(annotGetBooleanValue(procHandle, index,
											"EZPDF_DRAGNDROP.ANIMATION.INITIAL_HIDDEN", false));
									stickerAnn.setQuizDragndropAnimationFinalHidden(annotGetBooleanValue(procHandle, index,
											"EZPDF_DRAGNDROP.ANIMATION.FINAL_HIDDEN", false));
									stickerAnn.setQuizDragndropAnimationStartScale(annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.ANIMATION.S0", 100));
									stickerAnn.setQuizDragndropAnimationEndScale(annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.ANIMATION.S1", 100));
									stickerAnn.setQuizDragndropAnimationStartRotate(annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.ANIMATION.R0", 0));
									stickerAnn.setQuizDragndropAnimationEndRotate(annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.ANIMATION.R1", 0));
									stickerAnn.setQuizDragndropAnimationStartAlpha(annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.ANIMATION.A0", 100));
									stickerAnn.setQuizDragndropAnimationEndAlpha(annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.ANIMATION.A1", 100));
									stickerAnn.setQuizDragndropPlayAnimationObjectRef(annotGetRefValue(procHandle, index, "EZPDF_DRAGNDROP.PLAY_ANIMATION"));
									stickerAnn.setQuizDragndropCompleteAnimationObjectRef(annotGetRefValue(procHandle, index,
											"EZPDF_DRAGNDROP.COMPLETE_ANIMATION"));

									stickerAnn.setQuizDragndropAnimationUsePath(annotGetBooleanValue(procHandle, index,
											"EZPDF_DRAGNDROP.ANIMATION.USEPATH", false));
									if (stickerAnn.isQuizDragndropAnimationUsePath()) {
										// Path-based animation needs a path id. Without one, the
										// animation type is reset to 0 and the path mode is turned
										// off.
										if (stickerAnn.getQuizDragndropPathId() == null) {
											stickerAnn.setQuizDragndropAnimationType(0);
											stickerAnn.setQuizDragndropAnimationUsePath(false);
										}
									} else {
										stickerAnn.setQuizDragndropAnimationStartPosition(new PointF(annotGetIntValue(procHandle, index,
												"EZPDF_DRAGNDROP.ANIMATION.DX0", 0), annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.ANIMATION.DY0", 0)));
										stickerAnn.setQuizDragndropAnimationEndPosition(new PointF(annotGetIntValue(procHandle, index,
												"EZPDF_DRAGNDROP.ANIMATION.DX1", 0), annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.ANIMATION.DY1", 0)));
										PointF s = stickerAnn.getQuizDragndropAnimationStartPosition();
										PointF e = stickerAnn.getQuizDragndropAnimationEndPosition();

										// An animation with no frames whose start and end
										// position, rotation, scale and alpha are all equal, and
										// whose repeat is 0, is given repeat 1.
										if (!stickerAnn.isFrameDefined() && s.equals(e)
												&& stickerAnn.getQuizDragndropAnimationStartRotate() == stickerAnn.getQuizDragndropAnimationEndRotate()
												&& stickerAnn.getQuizDragndropAnimationStartScale() == stickerAnn.getQuizDragndropAnimationEndScale()
												&& stickerAnn.getQuizDragndropAnimationStartAlpha() == stickerAnn.getQuizDragndropAnimationEndAlpha()
												&& stickerAnn.getQuizDragndropAnimationRepeat() == 0) {
											stickerAnn.setQuizDragndropAnimationRepeat(1);
										}
									}

									// INITIAL_HIDDEN overrides the visibility set from the native
									// flags.
									if (stickerAnn.isQuizDragndropAnimationInitialHidden()) {
										ann.setVisible(false);
									}
								}
							}
						}
					}
					if (ann.isQuizToggleLayerKnowledgeTap()) {
						prop = annotGetNameValue(procHandle, index, "EZPDF_TOGGLELAYER.TTS");
						ann.setQuizTTSTarget("Yes".equals(prop));
					}
				}

				int flags = annotGetFlags(procHandle, index);
				// Annotation flag bits are tested with values 128 and 64, which are mapped to
				// locked and read-only.
				ann.setLocked(BitUtil.isSetted(flags, 128));
				ann.setReadonly(BitUtil.isSetted(flags, 64));

				ann.setReplaceIndex(annotGetActionDestURI(procHandle, index));
				ann.setiInitialHidden(annotGetIntValue(procHandle, index, "EZPDF_INITIAL_HIDDEN", 0));

				// Only annotations that are not delegated-draw are marked editable in the native
				// layer.
				if (!ann.isDelegatedDraw()) {
					annotSetEditable(procHandle, index, true);
				}
			} catch (Throwable ignore) {
				if (LibConfiguration.USE_FORM && "Widget".equals(subType) && !isReadyForClose()) {
					if (retry > 0) {
						ThreadUtil.sleepQuietly(LibConfiguration.ANNOTATION_LOOKUP_WIDGET_FAILOVER_TERM);
						// The recursive call runs inside the synchronized block, which is
						// reentrant for this thread, so the lock stays held during the sleep and
						// across every retry.
						return getAnnotationWithLockState(pageno, index, retry - 1);
					}
					throw new PDFError("form field widget annotation lookup failure");
				}
				LogUtil.e("## ANNOTATION LOOKUP FAILURE " + index + " : " + (ann != null ? ann.getTypeName() : "UNKOWN"), ignore);
				return null;
			}
		}

		return ann;
	}

    private native String getArticleInfo(int handle, int articleIndex, String key);

    private native int getArticlePage(int handle, int articleIndex, int beadIndex);

    private native int getArticleRect(int handle, int articleIndex, int beadIndex, double[] rect);

    /**
     * Gets all articles of the document.
     * @return a list of articles, null if there is none
     */
    private List<Article> getArticles() {
        List<Article> articles;
        int numArticles = getNumArticles(procHandle);

        // When there are no articles, the result is null rather than an empty list, so callers
        // must check for null.
        if (numArticles <= 0) {
            articles = null;
        }
        else {
            articles = new ArrayList<Article>();

            // Articles are indexed from 0 to numArticles - 1, in native order.
            for (int i = 0; i < numArticles; i++) {
                articles.add(getArticle(i));
            }
        }

        return articles;
    }

    /**
     * Gets a bitmap from banner view.
     * @param width  width
     * @param height height
     * @return a bitmap from banner view
     */
    private Bitmap getBitmapFromBannerView(int width, int height) {

        Bitmap bitmap;
        // When a banner view is set, only an empty ARGB_8888 bitmap of the requested size is made
        // here. Nothing is drawn into it in this method.
        View bannerView = this.bannerView.getBannerView();

        // A case of not set a banner view
        if (bannerView == null) {
            bitmap = null;
        }

        // Make an empty bitmap of the requested size
        else {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        return bitmap;
    }

    private native double[] getBookmarkColor(int handle, int index);

    private native int getBookmarkCount(int handle);

    private native int getBookmarkPageNo(int handle, int index);

    private native String getBookmarkTitle(int handle, int index);

    /**
     * Gets option pairs of choice.
     * @param fieldIndex a field index
     * @return a option pairs of choice
     */
    private List<FormFieldOption> getChoiceOptions(final int fieldIndex) {
        List<FormFieldOption> options = new ArrayList<FormFieldOption>();

        // The option count and every option read happen under annotLock, so the indices stay
        // consistent with the count. A field with no options yields an empty list, never null.
        synchronized (this.annotLock) {
            int n = fieldChGetNumOpt(procHandle, fieldIndex);

            for (int i = 0; i < n; i++) {
                FormFieldOption option = new FormFieldOption();

                // The display string and the value are read separately for each index i and paired
                // in one FormFieldOption.
                option.setString(fieldChGetOptString(procHandle, fieldIndex, i));
                option.setValue(fieldChGetOptValue(procHandle, fieldIndex, i));

                options.add(option);
            }
        }

        return options;
    }

    private native int getDRMInfoNum(int handle, String key);

    private native String getDRMInfoStr(int handle, String key);

    private native int getDRMMethod(int handle);

    private native String getDocKeys1(int handle);

    private native String getDocKeys2(int handle);

    private native String[] getDocumentJavaScriptList(int handle);

    private native String getEncryptFilter(int handle);

    private native int getErrorCode(int handle);

    private native double[] getHighlightInRange(int handle, int pageNo, int startLine, int startChar, int endLine, int endChar);

    private native int getImageBlockBBox(int handle, int pageNo, int blockIndex, double[] bbox);

    private native int getImageBlockCount(int handle, int pageNo);

    private native int getLineCaretPos(int handle, int pageNo, int lineIndex, int[] x, int[] y);

    private native int getLineCount(int handle, int pageNo);

    private native String getLinkActionScript(int handle, int linkIndex);

    private native int getLinkActionScriptDestRef(int handle, int linkIndex);

    private native String getLinkContentType(int handle, int linkIndex);

    private native int getLinkDestPage(int handle, int linkIndex);

    private native String getLinkDestURI(int handle, int linkIndex);

    private native int getLinkRect(int handle, int linkIndex, double[] rect);

    private native int getLinkRefNo(int handle, int linkIndex);

    private native int getLinkType(int handle, int linkIndex);

    private native NativeObserver getNativeObserver();

    private native int getNumArticles(int handle);

    private native int getNumBeadsInArticle(int handle, int articleIndex);

    private native int getNumLinks(int handle);

    private native int getNumPages(int handle);

    private native int getOutlineCount(int handle);

    private native int getOutlineDestPage(int handle, int index);

    private native String getOutlineDestURI(int handle, int index);

    private native String getOutlineTitle(int handle, int index);

    private native int getOutlineType(int handle, int index);

    private native String getOutlineXML(int handle);

    private native double[] getPageCropBox(int handle, int pageNo);

    private native int getPageHeight(int handle, int pageNo, double zoom);

    private native String getPageLabel(int handle, int pageNo);

    private native double[] getPageMediaBox(int handle, int pageNo);

    private native int getPageNoByLabel(int handle, String label);

    private native int getPageRotate(int handle, int pageNo);

    private native String getPageText(int handle, int pageNo);

    private native String getPageTextAsXML(int handle, int pageNo);

    private native int getPageWidth(int handle, int pageNo, double zoom);

    private native int[] getPaperColor(int handle);

    /**
     * Gets a rendered tile from the NRDS cache, if it is cached there.
     *
     * @param pageNo        page's no at 0 base
     * @param zoomFactor    expected zoom factor with offset
     * @param pageX0        expected left in zoom result
     * @param pageY0        expected top in zoom result
     * @param tileWidth     a final tile's width
     * @param tileHeight    a final tile's height
     * @param purpose       what is a purpose for this rendering
     * @return a rendered bitmap, or null
     */
    private Bitmap getRenderedBitmapIfNRDSCachedInner(final int pageNo, final float zoomFactor,
                                                            final int pageX0, final int pageY0,
                                                            final int tileWidth, final int tileHeight, RenderPurpose purpose) {

        Bitmap bitmap = null;

        // Cache lookups are skipped while the document is closing, the page number is invalid, or
        // higher-priority work is pending. In those cases the method returns null, just as on a
        // cache miss.
        if (isOpened() && !isReadyForClose() && isValidPage(pageNo) && !isNowHasHighPriorityWorkingThanRender()) {

            // Only tiles are looked up in NRDS
            if (LibConfiguration.USE_NRDS
                        && purpose == RenderPurpose.TILE
                        && nrdsContainsTileRenderDataSL(pageNo, zoomFactor, pageX0, pageY0, tileWidth, tileHeight)) {

                // Draw links, annotations and form fields on the bitmap?
                boolean _markingAnnots = (purpose != RenderPurpose.THUMBNAIL && (LibConfiguration.USE_LINK || LibConfiguration.USE_ANNOTATION || LibConfiguration.USE_FORM));
                boolean drawn = false;

                try {

                    // Draw a notice on a blank page if the page is prohibited
                    if (prohibitedPages != null && prohibitedPages.isProhibited(pageNo)) {
                        bitmap = Bitmap.createBitmap(tileWidth, tileHeight, Bitmap.Config.RGB_565);

                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawColor(Color.WHITE);

                        int pageW = getPageWidth100(pageNo);
                        int pageH = getPageHeight100(pageNo);

                        canvas.save();
                        canvas.scale(zoomFactor, zoomFactor);
                        // The canvas is scaled first, so the offsets are in page units and are
                        // divided by the zoom. With pageX0 = 300 at zoom 1.5, the translation is
                        // -200.
                        canvas.translate(-pageX0 / zoomFactor, -pageY0 / zoomFactor);
                        // The two height terms cancel, so the text baseline sits at pageH / 2. The
                        // text is centred horizontally on the page width at zoom 100.
                        canvas.drawText(prohibitedPages.getText(), pageW / 2 -
                                        prohibitedPages.getTextBounds().width() / 2, pageH / 2 - prohibitedPages.getTextBounds().height() / 2 +
                                        prohibitedPages.getTextBounds().height() / 2, prohibitedPages.getTextPaint());

                        canvas.restore();
                    }

                    // All native render and lookup calls go through nativeLock, so they are
                    // serialised with other native access on this document.
                    synchronized (nativeLock) {

                        // This block only logs a stack trace when the lock is taken while
                        // higher-priority work is pending. It does not change rendering.
                        if (LibConfiguration.SHINHAN_LOG && isNowHasHighPriorityWorkingThanRender()) {
                            Log.d("ReaderCore", "## native lock for getRenderedBitmapIfNRDSCachedInner ");

                            StringWriter strWriter = new StringWriter();
                            PrintWriter writer = new PrintWriter(strWriter);
                            new Exception().printStackTrace(writer);

                            Log.d("ReaderCore", "## stack trace : \n" + strWriter.toString());
                        }

                        // This branch allocates a new bitmap whether or not a notice bitmap was
                        // made above. A prohibited page's notice is therefore replaced here, and
                        // it reaches the caller only when the lookup succeeds.
                        if (LibConfiguration.TRY_RENDER2BITMAP) {
                            bitmap = Bitmap.createBitmap(tileWidth, tileHeight, Bitmap.Config.RGB_565);
                            drawn = nrdsLookupTileRenderBitmapSL(pageNo, zoomFactor, pageX0, pageY0, tileWidth, tileHeight, bitmap);
                        }

                        else {
                            // Look up the render data into a buffer
                            ByteBuffer buffer = ByteBuffer.allocateDirect(tileWidth * tileHeight * 2);
                            drawn = nrdsLookupTileRenderDataSL(pageNo, zoomFactor, pageX0, pageY0, tileWidth, tileHeight, buffer);

                            // Copy buffer to bitmap
                            if (drawn) {
                                bitmap = Bitmap.createBitmap(tileWidth, tileHeight, Bitmap.Config.RGB_565);
                                bitmap.copyPixelsFromBuffer(buffer);
                            }
                        }
                    }

                    // Now we got rendered bitmap now?
                    if (drawn && bitmap != null) {

                        //
                        // Post processing of bitmap
                        //

                        // Debug option: blur the looked-up bitmap
                        if (LibConfiguration.DEBUGFLAG_NATIVE_LOOKUPED_BITMAP_BLUR) {
                            Bitmap blurred = BitmapUtil.fastblur(bitmap, 5);

                            // Recycle only "another" object
                            if (blurred != null && blurred != bitmap) {
                                bitmap.recycle();
                                bitmap = blurred;
                            }
                        }

                        // Apply instant watermarks
                        if (instantWatermarks != null) {
                            for (InstantWatermark watermark : instantWatermarks) {

                                // Draw image
                                Canvas canvas = new Canvas(bitmap);

                                // This path measures the page with getSinglePageWidth100, while
                                // the slice path uses getPageWidth100. Watermark placement depends
                                // on which width is used.
                                int pageW = getSinglePageWidth100(pageNo);
                                int pageH = getPageHeight100(pageNo);

                                canvas.save();
                                canvas.scale(zoomFactor, zoomFactor);
                                // The scale is applied first, so the tile offsets are divided by
                                // the zoom to bring them into page units. Watermark bounds are
                                // then computed in unzoomed page coordinates.
                                canvas.translate(-pageX0 / zoomFactor, -pageY0 / zoomFactor);

                                Rect bounds = watermark.computeBounds(new Rect(0, 0, pageW, pageH));

                                // # Draw proper position
                                canvas.drawBitmap(watermark.getBitmap(), bounds.left, bounds.top, null);
                                canvas.restore();

                            }
                        }

                        // Make annotation on the bitmap
                        if (_markingAnnots) {
                            Canvas canvas = new Canvas(bitmap);

                            canvas.save();
                            // Only the tile offset is translated here, with no scaling, because
                            // predrawAnnotation takes the zoom factor itself and works in zoomed
                            // pixels.
                            canvas.translate(-pageX0, -pageY0);

                            predrawAnnotation(canvas, pageNo, zoomFactor, true);

                            // In double page view, also draw the facing page's annotations
                            if (getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()) {
                                int otherPageNo = getOtherPageInDoublePageView(pageNo);
                                // The facing page is shifted by half its zoomed width: to the left
                                // when it is the left page of the pair, to the right otherwise.
                                // With a zoomed width of 800, dx is -400 or 400.
                                float dx = isLeftInDoublePageView(otherPageNo) ? 0 - getPageWidth(otherPageNo, zoomFactor) / 2 : getPageWidth(otherPageNo, zoomFactor) / 2;
                                // This translation adds to the tile offset already applied, and
                                // the restore below undoes both.
                                canvas.translate(dx, 0);

                                predrawAnnotation(canvas, otherPageNo, zoomFactor, true);
                            }

                            canvas.restore();
                        }
                    }

                    // Not cached
                    else {
                        bitmap = null;
                    }
                }

                // OOM handling
                catch (OutOfMemoryError e) {

                    // Log
                    LogUtil.e(e.getMessage(), e);

                    // Problem occurred!
                    memoryLackCount++;
                    fireMemoryLackEvent(null);

                    // Release bitmap
                    if (bitmap != null) {
                        bitmap.recycle();
                        bitmap = null;
                    }

                    // The gc request follows the recycle so that the freed pixel memory can be
                    // reclaimed before the next render attempt.
                    System.gc();
                }
            }
        }

        return bitmap;
    }

    /**
     * Gets a rendered slice from the parser library's cache, if it is cached there.
     *
     * @param pageNo        page's no at 0 base
     * @param zoomFactor    expected zoom factor with offset
     * @param pageX0        expected left in zoom result
     * @param pageY0        expected top in zoom result
     * @param tileWidth     a final tile's width
     * @param tileHeight    a final tile's height
     * @param purpose       what is a purpose for this rendering
     * @return a rendered bitmap, or null
     */
    private Bitmap getRenderedBitmapIfParserLibraryCachedInner(final int pageNo, final float zoomFactor,
                                                              final int pageX0, final int pageY0,
                                                              final int tileWidth, final int tileHeight,
                                                               RenderPurpose purpose) {

        Bitmap bitmap = null;

        // This uses the same guards as the tile cache path. Any failed condition yields null
        // without touching the native lock.
        if (isOpened() && !isReadyForClose() && isValidPage(pageNo) && !isNowHasHighPriorityWorkingThanRender()) {

            // The cheap cache-presence check comes first, so no bitmap is allocated and no lock is
            // taken on a miss.
            if (lookupRenderedPageSlice(pageNo, zoomFactor, pageX0, pageY0, tileWidth, tileHeight)) {

                // Draw links, annotations and form fields on the bitmap?
                boolean _markingAnnots = (purpose != RenderPurpose.THUMBNAIL && (LibConfiguration.USE_LINK || LibConfiguration.USE_ANNOTATION || LibConfiguration.USE_FORM));
                boolean _createdEmptyBitmap = false;
                boolean drawn = false;

                try {

                    // Draw a notice on a blank page if the page is prohibited
                    if (prohibitedPages != null && prohibitedPages.isProhibited(pageNo)) {
                        bitmap = Bitmap.createBitmap(tileWidth, tileHeight, Bitmap.Config.RGB_565);

                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawColor(Color.WHITE);

                        int pageW = getPageWidth100(pageNo);
                        int pageH = getPageHeight100(pageNo);

                        canvas.save();
                        canvas.scale(zoomFactor, zoomFactor);
                        canvas.translate(-pageX0 / zoomFactor, -pageY0 / zoomFactor);
                        canvas.drawText(prohibitedPages.getText(), pageW / 2 -
                                prohibitedPages.getTextBounds().width() / 2, pageH / 2 - prohibitedPages.getTextBounds().height() / 2 +
                                prohibitedPages.getTextBounds().height() / 2, prohibitedPages.getTextPaint());

                        _createdEmptyBitmap = true;
                        canvas.restore();
                    }

                    synchronized (nativeLock) {

                        if (LibConfiguration.SHINHAN_LOG && isNowHasHighPriorityWorkingThanRender()) {
                            Log.d("ReaderCore", "## native lock for getRenderedBitmapIfParserLibraryCachedInner ");

                            StringWriter strWriter = new StringWriter();
                            PrintWriter writer = new PrintWriter(strWriter);
                            new Exception().printStackTrace(writer);

                            Log.d("ReaderCore", "## stack trace : \n" + strWriter.toString());
                        }

                        // When the prohibited notice was drawn, this branch is skipped and the
                        // else branch runs. If the cached slice is found, the notice bitmap is
                        // replaced by the slice. If it is not found, drawn stays false and the
                        // result becomes null below.
                        if (!_createdEmptyBitmap && LibConfiguration.TRY_RENDER2BITMAP) {
                            bitmap = Bitmap.createBitmap(tileWidth, tileHeight, Bitmap.Config.RGB_565);
                            drawn = (renderSlice2bitmapIfCached(pageNo, zoomFactor, bitmap, pageX0, pageY0, tileWidth, tileHeight) == 1);
                        }

                        else {
                            // Render the cached slice into a buffer
                            ByteBuffer buffer = ByteBuffer.allocateDirect(tileWidth * tileHeight * 2);
                            // This buffer is also sized for RGB_565 at 2 bytes per pixel, matching
                            // the bitmap created below. A 512 x 256 tile takes 262144 bytes.
                            drawn = (renderSlice2bufferIfCached(pageNo, zoomFactor, buffer, pageX0, pageY0, tileWidth, tileHeight) == 1);

                            // Copy buffer to bitmap
                            if (drawn) {
                                bitmap = Bitmap.createBitmap(tileWidth, tileHeight, Bitmap.Config.RGB_565);
                                bitmap.copyPixelsFromBuffer(buffer);
                            }
                        }
                    }

                    // Now we got rendered bitmap now?
                    if (drawn && bitmap != null) {

                        // Post processing of bitmap

                        // Debug option: blur the looked-up bitmap
                        if (LibConfiguration.DEBUGFLAG_NATIVE_LOOKUPED_BITMAP_BLUR) {
                            // A radius of 5 is applied only when the debug flag is on.
                            Bitmap blurred = BitmapUtil.fastblur(bitmap, 5);

                            // Recycle only "another" object
                            if (blurred != null && blurred != bitmap) {
                                bitmap.recycle();
                                bitmap = blurred;
                            }
                        }

                        // Apply instant watermarks
                        if (instantWatermarks != null) {
                            for (InstantWatermark watermark : instantWatermarks) {

                                // Draw image
                                Canvas canvas = new Canvas(bitmap);

                                int pageW = getPageWidth100(pageNo);
                                int pageH = getPageHeight100(pageNo);

                                canvas.save();
                                canvas.scale(zoomFactor, zoomFactor);
                                // The offsets are divided by the zoom because the scale was
                                // applied first.
                                canvas.translate(-pageX0 / zoomFactor, -pageY0 / zoomFactor);

                                Rect bounds = watermark.computeBounds(new Rect(0, 0, pageW, pageH));

                                // # Draw proper position
                                canvas.drawBitmap(watermark.getBitmap(), bounds.left, bounds.top, null);
                                canvas.restore();
                            }
                        }

                        // Make annotation on the bitmap
                        if (_markingAnnots) {
                            Canvas canvas = new Canvas(bitmap);

                            canvas.save();
                            // Only the tile offset is applied here, because predrawAnnotation
                            // scales by zoomFactor itself.
                            canvas.translate(-pageX0, -pageY0);

                            predrawAnnotation(canvas, pageNo, zoomFactor, true);

                            // In double page view, also draw the facing page's annotations
                            if (getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()) {
                                int otherPageNo = getOtherPageInDoublePageView(pageNo);
                                // A left facing page moves by minus half its zoomed width, and a
                                // right one by plus half.
                                float dx = isLeftInDoublePageView(otherPageNo) ? 0 - getPageWidth(otherPageNo, zoomFactor) / 2 : getPageWidth(otherPageNo, zoomFactor) / 2;
                                canvas.translate(dx, 0);

                                predrawAnnotation(canvas, otherPageNo, zoomFactor, true);
                            }

                            canvas.restore();
                        }
                    }

                    // Not cached
                    else {
                        bitmap = null;
                    }
                }

                // OOM handling
                catch (OutOfMemoryError e) {

                    // Log
                    LogUtil.e(e.getMessage(), e);

                    // Problem occurred!
                    memoryLackCount++;
                    fireMemoryLackEvent(null);

                    // Release bitmap
                    if (bitmap != null) {
                        bitmap.recycle();
                        bitmap = null;
                    }

                    System.gc();
                }
            }
        }

        return bitmap;
    }

    private boolean isLanguageDefaultUseR2L(String language) {
        String[] languages = {
            "ja"
        };

        for (String l : languages) {
            if (l.equals(language))
                return true;
        }

        return false;
    }

    private native int getRenderingState(int procHandle);

    private native int getRetainCallCount(int procHandle);

    private PDFSignData getSignDataFromPreparedDetached(int index) {
        LibLog.infoSignature("getSignDataFromPreparedDetached START : for field idx " + index);
        LibLog.infoSignature("getSignData - getByteRange");
        int[] range = sigGetByteRange(procHandle, index);

        // The byte range holds offset/length pairs; the gap between the end of the first part
        // (range[0] + range[1]) and the start of the second (range[2]) is the region handed to the
        // stream. Example: range {0, 100, 300, ...} gives offset 100, length 200.
        int offset = range[0] + range[1];
        int length = range[2] - offset;

        List<Range> originalRangeList = new ArrayList<Range>();

        Range originalRange = new Range();
        originalRange.offset = offset;
        originalRange.length = length;
        originalRangeList.add(originalRange);

        LibLog.infoSignature("getSignData - lock doc stream");
        // The document stream is locked here and handed to the returned PDFDataInputStream; this
        // method does not release it.
        int docStreamHandle = this.lockDocStream();
        PDFDataInputStream is = new PDFDataInputStream(this, docStreamHandle, false, originalRangeList);

        PDFSignData signData = new PDFSignData();
        signData.setFieldIndex(index);
        signData.setOriginalStream(is);

        LibLog.infoSignature("getSignDataFromPreparedDetached END");
        return signData;
    }

    private Bitmap getSubThreadThumbnailedBitmapInner(int pageIndex, float scale, final int bitmapX, final int bitmapY, final int bitmapWidth, final int bitmapHeight, boolean huge, boolean rotated, boolean transparent) {
        // Returns null without rendering when the document is closed, the page is invalid,
        // thumbnail rendering on this thread is not allowed, or higher-priority work is pending;
        // callers must treat null as "no bitmap now".
        if (!isOpened() || !isValidPage(pageIndex) || !isCanSubThreadThumbnailRender()) {
            return null;
        }
        if (isNowHasHighPriorityWorkingThanRender()) {
            return null;
        }

        Bitmap renderedBitmap = null;
        try {

            boolean renderedSuccess = false;
            boolean usableBannerView = false;

            if (this.isUseBannerView(pageIndex)) {
                renderedBitmap = this.getBitmapFromBannerView(bitmapWidth, bitmapHeight);
                usableBannerView = true;
                renderedSuccess = true;
            }

            if (!usableBannerView) {
                if (LibConfiguration.TRY_RENDER2BITMAP) {
                    renderedBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
                    int val = this.thumbnail2bitmapSL(pageIndex, scale, renderedBitmap, bitmapX, bitmapY, bitmapWidth, bitmapHeight, huge, rotated, transparent);
                    renderedSuccess = (val == 1);
                } else {
                    // RGB_565 uses 2 bytes per pixel, so the direct buffer is width * height * 2
                    // bytes; e.g. 256 x 256 needs 131,072 bytes.
                    ByteBuffer buf = ByteBuffer.allocateDirect(bitmapWidth * bitmapHeight * 2); // RGB565
                    int val = this.thumbnail2bufferSL(pageIndex, scale, buf, bitmapX, bitmapY, bitmapWidth, bitmapHeight, huge, rotated, transparent);
                    if (val == 1) {
                        renderedSuccess = true;
                        renderedBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
                        renderedBitmap.copyPixelsFromBuffer(buf);
                    }
                }
            }

            if (!renderedSuccess || renderedBitmap == null) {
                renderedBitmap = null;
            }

        } catch (OutOfMemoryError e) {
            LogUtil.e(e.getMessage(), e);
            this.memoryLackCount++;
            this.fireMemoryLackEvent(null);
            if (renderedBitmap != null)
                renderedBitmap.recycle();
            renderedBitmap = null;

            System.gc();
        }

        return renderedBitmap;
    }

    private native int getTextBlockBBox(int procHandle, int pageIndex, int flowIndex, int columnIndex, int blockIndex, double[] bboxValues);

    private native int getTextBlockCount(int procHandle, int pageIndex, int flowIndex, int columnIndex);

    private native int getTextColumnBBox(int procHandle, int pageIndex, int flowIndex, int columnIndex, double[] bboxValues);

    private native int getTextColumnCount(int procHandle, int pageIndex, int flowIndex);

    private native int getTextColumnRotation(int procHandle, int pageIndex, int flowIndex, int columnIndex);

    private native int getTextFlowBBox(int procHandle, int pageIndex, int flowIndex, double[] bboxValues);

    private native int getTextFlowCount(int procHandle, int pageIndex);

    private native String getTextInColumnAsXML(int procHandle, int pageIndex, int flowIndex, int columnIndex);

    private native String getTextInRange(int procHandle, int pageIndex, int startPoint, int startChar, int endPoint, int endChar);

    private native int getTextParagraphCount(int procHandle, int pageIndex, int flowIndex, int columnIndex);

    private List<TextParagraph> getTextParagraphList(int pageIndex, int flowIndex, int columnIndex) {
        List<TextParagraph> paragraphList = null;

        // 피검증 페이지가 제한된 경우
        if (this.prohibitedPages != null && this.prohibitedPages.isProhibited(pageIndex)) {
            // Prohibited pages return null rather than an empty list, so callers must distinguish
            // "no text allowed" from "no paragraphs".
            paragraphList = null;
        } else {
            int textParagraphCount = this.getTextParagraphCount(procHandle, pageIndex, flowIndex, columnIndex);
            paragraphList = new ArrayList<TextParagraph>();

            for (int i = 0; i < textParagraphCount; i++) {
                TextParagraph textParagraph = new TextParagraph();
                textParagraph.setRanges(getTextParagraphTextRangesSL(pageIndex, flowIndex, columnIndex, i));
                String text = getTextParagraphText(procHandle, pageIndex, flowIndex, columnIndex, i);
                textParagraph.setText(text);
                paragraphList.add(textParagraph);
            }

        }
        return paragraphList;
    }

    private native String getTextParagraphText(int procHandle, int pageIndex, int flowIndex, int columnIndex, int paragraphIndex);

    private native double[] getTextParagraphTextRanges(int procHandle, int pageIndex, int flowIndex, int columnIndex, int paragraphIndex);

    private List<QuadrangleSelection> getTextParagraphTextRangesSL(int pageIndex, int flowIndex, int columnIndex, int paragraphIndex) {
        double[] rangeValues = getTextParagraphTextRanges(procHandle, pageIndex, flowIndex, columnIndex, paragraphIndex);
        return toQuadrangleSelectionsList(pageIndex, rangeValues);
    }

    private native int getWordCount(int procHandle, int pageIndex);

    private native boolean hasOutlineKids(int procHandle, int outlineParentIndex);

    private native boolean hasPageLabel(int procHandle);

    private native int importPDF(int procHandle, int maxPage, double[] parameterDoubles, String appcppath, int insertPoint);

    private native boolean importPages(int procHandle, int fromPage, String targetPDFPathName, int ownerpagefromindex, int ownerpagetoindex, boolean includeforms, boolean includehyperlinks);

    private native int[] init(Context context, String tempPath, String fontPath, String cfgPath, boolean mt, boolean f);

    private int initLib(InitializeEnvironment environment, boolean f) {
        this.fileDirPath = environment.getContext().getFilesDir().getAbsolutePath();

        // Temp Path 조립
        if (LibConfiguration.INDEPENDENT_TEMP_DIR) {
            // 사용하지 않는 라이브러리의 데이터 삭제
            {
                // Removes leftover "p_" temp directories under the shared temp root that no active
                // document is using and that are older than three hours; directories still
                // referenced by an open PDF are never deleted here.
                File[] deleteDirs = new File(environment.getTempDirPath()).listFiles(new FileFilter() {

                    public boolean accept(File pathname) {
                        String fileName = pathname.getName();
                        if (pathname.isDirectory() && fileName.startsWith("p_")) {
                            boolean foundPDF = false;

                            List<PDF> docs = ReaderAppContext.getInstance().getActiveDocs();
                            if (AssignChecker.isAssigned(docs)) {
                                String source = pathname.getAbsolutePath();
                                for (PDF doc : docs) {
                                    String target = doc.getPdfTempPath();
                                    if (source.equals(target)) {
                                        foundPDF = true;
                                        break;
                                    }
                                }
                            }

                            if (!foundPDF) {
                                long lastModified = Long.MAX_VALUE;
                                try {
                                    // replaceAll removes every "p_" occurrence, not only the
                                    // prefix, so only names of the exact form "p_<millis>" parse
                                    // as intended.
                                    lastModified = Long.parseLong(fileName.replaceAll("p_", ""));
                                } catch (Exception e) {
                                    LogUtil.e(e);
                                }

                                // 3시간 이상 지난 temp 폴더 삭제 대상
                                if (java.lang.System.currentTimeMillis() - lastModified > (30 * 60 * 6) * 1000) {
                                    return true;
                                }
                            }
                        }
                        return false;
                    }
                });

                if (AssignChecker.isAssigned(deleteDirs)) {
                    for (File f2 : deleteDirs) {
                        FileUtil.deleteFileWithSub(f2); // 자식의 자식(tx, th) 다 삭제
                    }
                }
            }
            // Each instance gets its own "p_<currentTimeMillis>" directory; the numeric suffix is
            // what the cleanup filter above parses to judge age, so the naming scheme and the
            // filter must change together.
            this.pdfTempPath = new File(environment.getTempDirPath() + File.separator + "p_" + java.lang.System.currentTimeMillis()).getAbsolutePath();
        } else {
            this.pdfTempPath = new File(environment.getTempDirPath()).getAbsolutePath();
        }

        File pdfTempDir = new File(this.pdfTempPath);
        if (!pdfTempDir.exists() || !pdfTempDir.isDirectory()) {
            pdfTempDir.mkdirs();
        }

        // The "tx" and "th" subdirectories are created before the native init call, which receives
        // pdfTempPath.
        File txTempDir = new File(pdfTempDir.getAbsolutePath() + File.separator + "tx");
        if (!txTempDir.exists() || !txTempDir.isDirectory()) {
            txTempDir.mkdirs();
        }

        File thTempDir = new File(pdfTempDir.getAbsolutePath() + File.separator + "th");
        if (!thTempDir.exists() || !thTempDir.isDirectory()) {
            thTempDir.mkdirs();
        }
        this.mediaTempPath = environment.getMediaTempDirPath();

        // Lib init proc call
        LogUtil.d("## CALL INIT PROC");

        int[] initResult = this.init(environment.getContext(), this.pdfTempPath, environment.getFontsDirPath(), environment.getCfgFilePath(), LibConfiguration.RENDER_WITH_PARSER_LIBRARY_MULTITHREAD, f);

        // initResult[0] == 1 means success and initResult[1] is the native handle; on any other
        // value procHandle is reset to 0 and the raw code is returned to the caller.
        int success = initResult[0];
        if (success == 1) // init success
        {
            this.procHandle = initResult[1];
            LogUtil.d("## PROC INITED : " + this.procHandle);

            if (AssignChecker.isAssigned(LibConfiguration.FORM_FIELD_INPUT_FONT_PATH)) { // 입력 폰트 설정
                // Rewrites the shared static configuration in place; after the first successful
                // init the "%Fonts%" token is gone, so later calls leave the path unchanged.
                LibConfiguration.FORM_FIELD_INPUT_FONT_PATH = LibConfiguration.FORM_FIELD_INPUT_FONT_PATH.replace("%Fonts%", environment.getFontsDirPath());

                File f2 = new File(LibConfiguration.FORM_FIELD_INPUT_FONT_PATH);
                if (f2.exists()) {
                    LogUtil.d("## OPEN WITH FORM FIELD INPUT FONT : " + LibConfiguration.FORM_FIELD_INPUT_FONT_PATH);
                    this.setFormFieldEmbedFontPath(LibConfiguration.FORM_FIELD_INPUT_FONT_PATH);
                }
            }

            if (LibConfiguration.USE_NRDS) {
                this.nrdsSetCacheCount(this.procHandle, LibConfiguration.TILE_DATA_CACHING_MAX_PAGE_COUNT, LibConfiguration.TILE_DATA_CACHING_MAX_ZOOM_COUNT);
            }
        } else {
            this.procHandle = 0;
        }

        return success;
    }

    private native boolean insertEmptyPage(int procHandle, int position);

    private int instantOutlineMoveCursor(String instantOutlinePathText) {
        moveToRootOutline(this.procHandle);

        // 0.0.1.2 식으로 지정 : 마지막 인덱스를 제외한 인덱스로 하위 목차로 이동
        int lastIndex = -1;
        if (AssignChecker.isEmpty(instantOutlinePathText)) {
        } else {
            String[] indexes = instantOutlinePathText.split("\\.");
            for (int j = 0; j < indexes.length - 1; j++) {
                descendOutline(this.procHandle, Integer.parseInt(indexes[j]));
            }
            lastIndex = Integer.parseInt(indexes[indexes.length - 1]);
        }
        return lastIndex;
    }

    private native boolean isEncrypted(int procHandle);

    private native boolean isImageAppendedAsTag(int procHandle, int pageIndex, String typedGUID);

    private native boolean isOwnerPasswordOK(int procHandle);

    private native boolean isPageCropped(int procHandle, int pageIndex);

    private native int lockArticlesInPage(int procHandle, int pageIndex);

    private native int lockDocStream(int procHandle);

    private native int lockLinkStream(int procHandle, int pageIndex);

    private native int lockLinksInPage(int procHandle, int pageIndex);

    /**
     * 요청된 영역을 렌더링한 비트맵을 리턴<br/>
     * 네이티브 타일 캐시에 렌더링해둔 것이 있으면 그것을 사용하고, 없으면 새로 렌더링<br/>
     */
    private Bitmap getRenderedBitmapInner(int pageIndex, float scale, int x, int y, int width, int height, RenderPurpose renderPurpose) {
        LibLog.infoRender("REQUEST " + pageIndex + ", " + scale + ", " + x + ", " + y + ", " + width + ", height , " + renderPurpose);

        Bitmap renderedBitmap = null;
        // Early exits return null before any bitmap is allocated, so these checks cost no memory.
        if (!isOpened() || isReadyForClose()) {
            LibLog.infoRender("RESPONSE : NOT OPENED");
            return null;
        }

        if (!isValidPage(pageIndex)) {
            LibLog.infoRender("RESPONSE : INVALID PAGE");
            return null;
        }

        if (isNowHasHighPriorityWorkingThanRender()) {
            LibLog.infoRender("RESPONSE : NOW BUSY FOR HWTR");
            return null;
        }

        try {

            boolean renderedSuccess = false;
            boolean usableBannerView = false;
            // Thumbnails never draw links, annotations or forms; other purposes draw them if any
            // of those features is enabled.
            boolean useLinkForms = (renderPurpose == RenderPurpose.THUMBNAIL ? false : (LibConfiguration.USE_LINK || LibConfiguration.USE_ANNOTATION || LibConfiguration.USE_FORM));

            // Banner View 를 사용하는 페이지인 경우
            if (this.isUseBannerView(pageIndex)) {
                renderedBitmap = this.getBitmapFromBannerView(width, height);
                usableBannerView = true;
                renderedSuccess = true;
            }

            if (!usableBannerView) {
                // 피검증 페이지가 제한된 경우 => 폭 확보하고 비트맵 만들기
                if (this.prohibitedPages != null && this.prohibitedPages.isProhibited(pageIndex)) {
                    // Prohibited pages are painted white with the notice text centred in page
                    // coordinates at 100% scale, then flagged like a banner page so the native
                    // render and cache lookup below are skipped.
                    renderedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

                    Canvas canvas = new Canvas(renderedBitmap);
                    canvas.drawColor(0xFFFFFFFF);

                    int orgPageWidth = this.getPageWidth100(pageIndex);
                    int orgPageHeight = this.getPageHeight100(pageIndex);

                    canvas.save();

                    canvas.scale(scale, scale);
                    // The canvas is scaled first, so the tile origin (x, y), given in scaled
                    // pixels, is divided by scale to translate in page units.
                    canvas.translate(-x / scale, -y / scale);

                    // 텍스트 그리기
                    canvas.drawText(this.prohibitedPages.getText(), (orgPageWidth / 2) - (this.prohibitedPages.getTextBounds().width() / 2), (orgPageHeight / 2) - (this.prohibitedPages.getTextBounds().height() / 2) + (this.prohibitedPages.getTextBounds().height() / 2), this.prohibitedPages.getTextPaint());

                    canvas.restore();

                    usableBannerView = true; // usableBannerView 사용 처리
                    renderedSuccess = true;
                }
            }

            // Native cache lookup and native rendering run under nativeLock; bitmap
            // post-processing after the block does not hold the lock.
            synchronized (this.nativeLock) {
                if (LibConfiguration.SHINHAN_LOG && isNowHasHighPriorityWorkingThanRender()) {
                    Log.d("PdfCore", "## native lock for getRenderedBitmapInner ");

                    StringWriter sw = new StringWriter();
                    PrintWriter pwkl = new PrintWriter(sw);
                    new Exception().printStackTrace(pwkl);
                    Log.d("PdfCore", "## stack trace : \n" + sw.toString());
                }

                // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> 네이티브 TILE RENDER CACHE 적용
                ByteBuffer buf = null;
                if (!usableBannerView) {
                    if (LibConfiguration.USE_NRDS) {
                        LibLog.infoRender("check native cache");
                        // The native tile cache is consulted only for TILE requests; a hit skips
                        // rendering entirely.
                        if (renderPurpose == RenderPurpose.TILE && this.nrdsContainsTileRenderDataSL(pageIndex, scale, x, y, width, height)) {
                            LibLog.infoRender("use native cache");
                            int val;
                            if (LibConfiguration.TRY_RENDER2BITMAP) {
                                renderedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                                boolean nativeTileRenderCacheGetResult = this.nrdsLookupTileRenderBitmapSL(pageIndex, scale, x, y, width, height, renderedBitmap);
                                val = (nativeTileRenderCacheGetResult ? 1 : 0);
                            } else {
                                buf = ByteBuffer.allocateDirect(width * height * 2); // RGB565
                                boolean nativeTileRenderCacheGetResult = this.nrdsLookupTileRenderDataSL(pageIndex, scale, x, y, width, height, buf);
                                val = (nativeTileRenderCacheGetResult ? 1 : 0);
                                if (val == 1) {
                                    renderedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                                    renderedBitmap.copyPixelsFromBuffer(buf);
                                }
                            }

                            if (val == 1) {
                                renderedSuccess = true;
                            }
                        }
                    }
                }
                // <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< 네이티브 TILE RENDER CACHE 적용

                if (!renderedSuccess && !usableBannerView) {
                    if (LibConfiguration.TRY_RENDER2BITMAP) {
                        LibLog.infoRender("new bitmap");
                        renderedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                        LibLog.infoRender("render - " + this.getSafeNativeObserber().describeRemainCall(this.procHandle));
                        int val = this.renderSlice2bitmapSL(pageIndex, scale, renderedBitmap, x, y, width, height, renderPurpose);
                        renderedSuccess = (val == 1);
                    } else {
                        // A buffer already allocated for a failed cache lookup is reused instead
                        // of allocating a second one of the same size.
                        if (buf == null)
                            buf = ByteBuffer.allocateDirect(width * height * 2); // RGB565
                        int val = this.renderSlice2bufferSL(pageIndex, scale, buf, x, y, width, height, renderPurpose);
                        if (val == 1) {
                            renderedSuccess = true;
                            renderedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                            renderedBitmap.copyPixelsFromBuffer(buf);
                        }
                    }
                }
            }

            if (renderedSuccess && renderedBitmap != null) {

                // 디버깅 용도
                if (LibConfiguration.DEBUGFLAG_NATIVE_LOOKUPED_BITMAP_BLUR) {
                    Bitmap newBlurBitmap = BitmapUtil.fastblur(renderedBitmap, 5);
                    // The original is recycled only when fastblur returned a different bitmap, so
                    // the bitmap being returned is never recycled.
                    if (newBlurBitmap != null && newBlurBitmap != renderedBitmap) {
                        renderedBitmap.recycle();
                        renderedBitmap = newBlurBitmap;
                    }
                }

                if (this.instantWatermarks != null) {
                    for (InstantWatermark instantWatermark : this.instantWatermarks) { //  즉석 워터마크 추가
                        Canvas canvas = new Canvas(renderedBitmap);

                        // The watermark bounds use the single-page width, so in double-page view
                        // each page gets its own placement.
                        int orgPageWidth = this.getSinglePageWidth100(pageIndex);
                        int orgPageHeight = this.getPageHeight100(pageIndex);

                        canvas.save();

                        canvas.scale(scale, scale);
                        canvas.translate(-x / scale, -y / scale);

                        // bitmap 그리기
                        Rect dstRect = instantWatermark.computeBounds(new Rect(0, 0, orgPageWidth, orgPageHeight));
                        canvas.drawBitmap(instantWatermark.getBitmap(), dstRect.left, dstRect.top, null);

                        canvas.restore();
                    }
                }

                if (useLinkForms) {

                    LibLog.infoRender("draw annotation");

                    Canvas canvas = new Canvas(renderedBitmap);

                    canvas.save();
                    // Annotations are drawn in scaled page pixels, so only the tile offset is
                    // translated here, without the canvas scaling used for watermarks.
                    canvas.translate(-x, -y);
                    this.predrawAnnotation(canvas, pageIndex, scale, true);

                    if (this.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()) {
                        int otherPage = this.getOtherPageInDoublePageView(pageIndex);
                        // In double-page view the canvas is shifted by half the other page's
                        // scaled width, left or right depending on its side, so its annotations
                        // land in the same bitmap.
                        canvas.translate((isLeftInDoublePageView(otherPage) ? 0 - (this.getPageWidth(otherPage, scale) / 2) : (this.getPageWidth(otherPage, scale) / 2)), 0);
                        this.predrawAnnotation(canvas, otherPage, scale, true);
                    }
                    canvas.restore();
                }

                LibLog.infoRender("RESPONSE : OK");
                return renderedBitmap;
            } else {
                LibLog.infoRender("RESPONSE : FAILURE");
                return null;
            }

        } catch (OutOfMemoryError e) {
            LogUtil.e(e.getMessage(), e);
            this.memoryLackCount++;
            this.fireMemoryLackEvent(null);
            if (renderedBitmap != null)
                renderedBitmap.recycle();
            renderedBitmap = null;

            System.gc();

            LibLog.infoRender("RESPONSE : FAILURE OUT OF MEMORY");
            return null;
        }

    }
	
	/**
	 * Performs the look-up for annotation detail information
	 * 
	 * @param annotation
	 *            annotation
	 */
	private void lookupAnnotationDetailWithLockState(Annotation annotation) {
		
		synchronized (annotLock) {
			// Everything runs under annotLock so the handle found here stays valid for the reads
			// that follow.
			int annotHandle = annotFindAnnot(annotation.getRefNo());
			// The annotation is marked as looked up before any value is read, so it stays marked
			// even if a later read fails.
			annotation.setDetailLookuped(true);
			
			// common detail values
			annotation.setAuthor(annotGetAuthor(procHandle, annotHandle));
			annotation.setSubject(annotGetSubject(procHandle, annotHandle));
			annotation.setCreationDate(annotGetStringValue(procHandle, annotHandle, "CreationDate"));
			String mDate = annotGetStringValue(procHandle, annotHandle, "M");
			annotation.setM(mDate);
			
			if (annotation instanceof FormFieldWidget) {
				FormField field = ((FormFieldWidget) annotation).getField();
				// Choice fields take their contents from the option string at the current index;
				// other fields use the field value, and the annotation's own contents then become
				// the hint.
				if (field instanceof ChoiceField) {
					ChoiceField choiceField = (ChoiceField) field;
					String optValue = fieldChGetOptString(procHandle, choiceField.getIndex(), choiceField.getCurIndex());
					annotation.setContents(optValue);
				} else {
					annotation.setContents(field.getValue());
					if (LibConfiguration.USE_FREE_TEXT_ANNOTATION_HINT) {
						annotation.setHint(annotGetContents(procHandle, annotHandle));
					}
				}
			} else {
				annotation.setContents(annotGetContents(procHandle, annotHandle));
			}
		}
		
	}

	
	/**
	 * Lookup the book read direction from the viewer language.
	 * 
	 * @param context
	 *            context
	 * @return "L2R" or "R2L" or null
	 */
	private String lookupBookDirectionFromViewerLanguage(Context context) {

		if (LibConfiguration.DEFAULT_BOOK_READ_DIRECTION_WITH_LANGUAGE) {

			Locale locale = context.getResources().getConfiguration().locale;
			// A missing locale returns null, the same as when the feature is off, so the caller
			// must handle no direction.
			if (!AssignChecker.isEmpty(locale)) {

				String language = locale.getLanguage();

				if (isLanguageDefaultUseR2L(language)) {
					return "R2L";
				} else {
					return "L2R";
				}
			}

		}
		return null;
	}
	
	private native int moveToRootOutline(int procHandle);

	private native String lookupDocInfo(int procHandle, String nameAsUTF8String);

	private native String lookupIDInTrailer(int procHandle, int idx);

	private native String lookupNameTypeViewerPreference(int procHandle, String name);

	private native String lookupPageLayout(int procHandle);
	
	private boolean lookupRenderedPageSlice(int pageNo, float bitmapZoom, int bitmapLeft, int bitmapTop, int bitmapWidth, int bitmapHeight) {

		// lookup annotations in the page
		annotationService.lookupAnnotationsWithCheck(pageNo, false);

		// load
		return lookupRenderedPageSlice(procHandle, pageNo, intZoom(bitmapZoom), bitmapLeft, bitmapTop, bitmapWidth, bitmapHeight);
	}

	private native boolean lookupRenderedPageSlice(int procHandle, int pageNo, double bitmapZoom, int bitmapLeft, int bitmapTop, int bitmapWidth, int bitmapHeight);
	

	private native int nightModeGetBrightness(int procHandle);

	private native boolean nightModeGetMode(int procHandle);
	
	private native boolean nightModeGetReverseVideo(int procHandle);
	
	private native int nightModeSet(int procHandle, boolean mode);
	
	private native void nrdsClearTileRenderData(int procHandle, String tileRenderKey, double Zoom);

	private native boolean nrdsContainsTileRenderData(int procHandle, String tileRenderKey, int tileLeft, double Zoom, int pageNo, int tileTop, int tileWidth, int tileHeight);

	/**
	 * Retrieve cached tile render data into a bitmap.
	 */
	private native boolean nrdsLookupTileRenderBitmap(int procHandle, String tileRenderKey, int tileLeft, double Zoom, int pageNo, int tileTop, int tileWidth, int tileHeight, Bitmap bitmapForBitmap);

	/**
	 * Retrieve cached tile render data into a buffer.
	 */
	private native boolean nrdsLookupTileRenderData(int procHandle,String tileRenderKey, int tileLeft, double Zoom, int pageNo, int tileTop, int tileWidth, int tileHeight, ByteBuffer bufferForBitmap);

	/**
	 * Remove cached tile render data for the key.
	 */
	private native void nrdsRemoveTileRenderData(int procHandle, String tileRenderKey, double Zoom, int pageLeft);
	
	/** @return permission to add note (comments) */
	private native boolean okToAddNotes(int procHandle);

	private native boolean okToChange(int procHandle);

	private native boolean okToCopy(int procHandle);

	private native boolean okToPrint(int procHandle);

	/**
	 * Native open method.
	 * @return error code
	 */
	private native int open(int procHandle, Context ctx, String absPath, String password, String browserAgent, String eduPath, String pdmPath, ExtraOpenOptions extraOpenOptions);
	
	/**
	 * Initializes the engine and opens a packaged document under the native lock.
	 * 
	 * @param engineInitializeEnv
	 *            initialize environment
	 * @return error code
	 */
	private int openPackagedPDFDocumentSL(InitializeEnvironment engineInitializeEnv, String absPath, String password, String browserAgent, String eduPath, String pdmPath) {
		
		synchronized (nativeLock) {

			if (LibConfiguration.SHINHAN_LOG && isNowHasHighPriorityWorkingThanRender()) {
				Log.d("DocViewer", "## native lock for openPackagedPDFDocumentSL ");
				StringWriter writer = new StringWriter();
				new Exception().printStackTrace(new PrintWriter(writer));
				Log.d("DocViewer", "## stack trace : \n" + writer.toString());
			}
			
			// initialize
			freeLib();
			// The second argument is true only on this packaged path; the other open paths pass
			// false.
			int code = initLib(engineInitializeEnv, true);
			if (1 != code) {
				throwInitializeError(engineInitializeEnv, code);
			}

			// apply configuration
			setCacheFileEncryptionParams(procHandle, LibConfiguration.CACHING_PARAM_ENCRYPT_ALWAYS);

			// apply extended configuration
			setPageImageCacheParams(procHandle, LibConfiguration.EX_CACHING_PARAM_PAGE_IMAGE_CACHE_SIZE_CNT(), LibConfiguration.EX_CACHING_PARAM_PAGE_IMAGE_CACHE_MEM_SIZE_MB(), LibConfiguration.EX_CACHING_PARAM_PAGE_IMAGE_CACHE_FILE_SIZE_MB());
			setSplashImageCacheParams(procHandle, LibConfiguration.EX_CACHING_PARAM_SPLASH_IMAGE_CACHE_SIZE_CNT(), LibConfiguration.EX_CACHING_PARAM_SPLASH_IMAGE_CACHE_MEM_SIZE_MB(), LibConfiguration.EX_CACHING_PARAM_SPLASH_IMAGE_CACHE_FILE_SIZE_MB(), LibConfiguration.EX_CACHING_PARAM_SPLASH_IMAGE_MAX_CACHEABLE__SIZE_MB());
			setStreamCacheParams(procHandle, LibConfiguration.EX_CACHING_PARAM_STREAM_CACHE_SIZE_CNT(), LibConfiguration.EX_CACHING_PARAM_STREAM_CACHE_MEM_SIZE_MB(), LibConfiguration.EX_CACHING_PARAM_STREAM_CACHE_FILE_SIZE_MB());

			// apply default character collection
			detectSetDefaultCharacterCollection();

			// open
			return open(procHandle, engineInitializeEnv.getContext(), absPath, password, browserAgent, eduPath, pdmPath, null);
		}
	}

	/**
	 * Initializes the engine and opens a document under the native lock.
	 * 
	 * @param engineInitializeEnv
	 *            initialize environment
	 * @param extraOpenOptions
	 *            extra options
	 * @return error code
	 */
	private int openSL(InitializeEnvironment engineInitializeEnv, String absPath, String password, String browserAgent, String eduPath, String pdmPath, ExtraOpenOptions extraOpenOptions) {

		synchronized (nativeLock) {

			if (LibConfiguration.SHINHAN_LOG && isNowHasHighPriorityWorkingThanRender()) {
				Log.d("DocViewer", "## native lock for openSL ");
				StringWriter writer = new StringWriter();
				new Exception().printStackTrace(new PrintWriter(writer));
				Log.d("DocViewer", "## stack trace : \n" + writer.toString());
			}
			
			// initialize
			freeLib();
			int code = initLib(engineInitializeEnv, false);
			if (1 != code) {
				throwInitializeError(engineInitializeEnv, code);
			}

			// apply configuration
			setCacheFileEncryptionParams(procHandle, LibConfiguration.CACHING_PARAM_ENCRYPT_ALWAYS);

			// apply extended configuration
			setPageImageCacheParams(procHandle, LibConfiguration.EX_CACHING_PARAM_PAGE_IMAGE_CACHE_SIZE_CNT(), LibConfiguration.EX_CACHING_PARAM_PAGE_IMAGE_CACHE_MEM_SIZE_MB(), LibConfiguration.EX_CACHING_PARAM_PAGE_IMAGE_CACHE_FILE_SIZE_MB());
			setSplashImageCacheParams(procHandle, LibConfiguration.EX_CACHING_PARAM_SPLASH_IMAGE_CACHE_SIZE_CNT(), LibConfiguration.EX_CACHING_PARAM_SPLASH_IMAGE_CACHE_MEM_SIZE_MB(), LibConfiguration.EX_CACHING_PARAM_SPLASH_IMAGE_CACHE_FILE_SIZE_MB(), LibConfiguration.EX_CACHING_PARAM_SPLASH_IMAGE_MAX_CACHEABLE__SIZE_MB());
			setStreamCacheParams(procHandle, LibConfiguration.EX_CACHING_PARAM_STREAM_CACHE_SIZE_CNT(), LibConfiguration.EX_CACHING_PARAM_STREAM_CACHE_MEM_SIZE_MB(), LibConfiguration.EX_CACHING_PARAM_STREAM_CACHE_FILE_SIZE_MB());

			// apply default character collection
			detectSetDefaultCharacterCollection();

			// open
			return open(procHandle, engineInitializeEnv.getContext(), absPath, password, browserAgent, eduPath, pdmPath, extraOpenOptions);
		}
	}

	private native int openStreamFinalize(int procHandle, Context ctx, String password, String browserAgent, String eduPath, String pdmPath);

	private native int openStreamInitialize(int procHandle, int fileSize, boolean useCaching);

	private native int openStreamPutData(int procHandle, ByteBuffer buffer, int byteSize);

	/**
	 * Opens a document from a stream or a data provider under the native lock.
	 * 
	 * @param engineInitializeEnv
	 *            initialize environment
	 * @param is
	 *            document data input stream, closed when read
	 * @param bufferSize
	 *            buffer size for copying the document data
	 * @param fileSize
	 *            file size of the document
	 * @param edp
	 *            data provider, or null to read from the stream
	 * @return error code
	 */
	private int openStreamSL(InitializeEnvironment engineInitializeEnv, InputStream is, int bufferSize, int fileSize, boolean oped, String password, String browserAgent, String eduPath, String pdmPath, EDDataProvider edp) {

		// Holds nativeLock for the whole open, so no render or other native call can run between
		// freeLib and the end of the streamed read; a slow stream keeps every other native caller
		// waiting until it finishes or is canceled.
		synchronized (nativeLock) {
			if (LibConfiguration.SHINHAN_LOG && isNowHasHighPriorityWorkingThanRender()) {
				Log.d("DocViewer", "## native lock for openStreamSL ");
				StringWriter writer = new StringWriter();
				new Exception().printStackTrace(new PrintWriter(writer));
				Log.d("DocViewer", "## stack trace : \n" + writer.toString());
			}
			
			// An encrypted document was already streamed in by an earlier call, so only finalize
			// runs again with the new password; the engine is not re-initialized and the stream is
			// not read again.
			if (isEncryptedSL()) {
				// re-open the already streamed document
				int rtvCode = openStreamFinalize(procHandle, engineInitializeEnv.getContext(), password, browserAgent, eduPath, pdmPath);
				return rtvCode;
			}
			
			// default open
			freeLib();
			int code = initLib(engineInitializeEnv, false);
			if (1 != code) {
				throwInitializeError(engineInitializeEnv, code);
			}

			// apply configuration
			setCacheFileEncryptionParams(procHandle, LibConfiguration.CACHING_PARAM_ENCRYPT_ALWAYS);

			// apply extended configuration
			setPageImageCacheParams(procHandle, LibConfiguration.EX_CACHING_PARAM_PAGE_IMAGE_CACHE_SIZE_CNT(), LibConfiguration.EX_CACHING_PARAM_PAGE_IMAGE_CACHE_MEM_SIZE_MB(), LibConfiguration.EX_CACHING_PARAM_PAGE_IMAGE_CACHE_FILE_SIZE_MB());
			setSplashImageCacheParams(procHandle, LibConfiguration.EX_CACHING_PARAM_SPLASH_IMAGE_CACHE_SIZE_CNT(), LibConfiguration.EX_CACHING_PARAM_SPLASH_IMAGE_CACHE_MEM_SIZE_MB(), LibConfiguration.EX_CACHING_PARAM_SPLASH_IMAGE_CACHE_FILE_SIZE_MB(), LibConfiguration.EX_CACHING_PARAM_SPLASH_IMAGE_MAX_CACHEABLE__SIZE_MB());
			setStreamCacheParams(procHandle, LibConfiguration.EX_CACHING_PARAM_STREAM_CACHE_SIZE_CNT(), LibConfiguration.EX_CACHING_PARAM_STREAM_CACHE_MEM_SIZE_MB(), LibConfiguration.EX_CACHING_PARAM_STREAM_CACHE_FILE_SIZE_MB());

			// apply default character collection
			detectSetDefaultCharacterCollection();

			// open
			int rtvCode = 0;

			// track streamed bytes while opening
			streamingForOpen = true;
			streamedBytesForOpen = 0;

			if (null == edp) {
				rtvCode = openStreamInitialize(procHandle, fileSize, oped);
			}
			else {
				rtvCode = openStreamSet(procHandle, edp);
			}

			// A result of zero or below from initialize or set is a failure, and the stream is
			// never read or closed on this path.
			if (rtvCode <= 0) {
				LogUtil.d("## OPEN STREAM FAILURE - INITIALIZE");
			} else {
				if (null == edp) {
					try {

						// buffer for reading data
						byte[] bytes = new byte[bufferSize];

						// The native put call takes a ByteBuffer, so each chunk is copied from the
						// heap array into one direct buffer of the same size, reused for every
						// chunk.
						ByteBuffer buffer = ByteBuffer.allocateDirect(bufferSize);

						while (true) {
							int readByteSize = is.read(bytes);

							if (readByteSize < 0) {
								break;
							}

							// A read of zero bytes is not end of stream, so the loop reads again;
							// only a negative count ends it.
							if (0 == readByteSize) {
								continue;
							}

							streamedBytesForOpen += readByteSize;

							// clear resets position to 0 before each put; without it the second
							// chunk would overflow the buffer. The explicit byte count tells
							// native code how much of the buffer is valid, since the last chunk is
							// usually shorter.
							buffer.clear();
							buffer.put(bytes, 0, readByteSize);

							rtvCode = openStreamPutData(procHandle, buffer, readByteSize);

							if (rtvCode <= 0) {
								LogUtil.d("## OPEN STREAM FAILURE - PUT DATA");
								return rtvCode;
							}

							// Checked only after a chunk was put, so a cancel still lets the
							// current chunk through. A cancel returns 0 and skips finalize.
							if (!streamingForOpen) {
								LogUtil.d("## OPEN STREAM CANCELED");
								return 0;
							}
						}
					} catch (Exception e) {
						LogUtil.e(e);
						return 0;
					} finally {
						CloseUtil.close(is);
					}
				}

				// Reached after the whole stream was put, or straight away when a data provider
				// feeds the engine. The flag is cleared only here, so it stays set after a failure
				// or cancel.
				rtvCode = openStreamFinalize(procHandle, engineInitializeEnv.getContext(), password, browserAgent, eduPath, pdmPath);
				LogUtil.d("## OPEN STREAM RESULT : "+ rtvCode);

				streamingForOpen = false;
			}

			return rtvCode;
		}
	}
	
	private native int openStreamSet(int procHandle, EDDataProvider edp);

	/**
	 * Initializes the engine and opens a document from a URL under the native lock.
	 * 
	 * @param engineInitializeEnv
	 *            initialize environment
	 * @param urlString
	 *            URL of the document
	 * @param extraOpenOptions
	 *            extra options
	 * @return result of the native URL open
	 */
	private String openUrlSL(InitializeEnvironment engineInitializeEnv, String urlString, String password, String browserAgent, String eduPath, String pdmPath, ExtraOpenOptions extraOpenOptions) {

		synchronized (nativeLock) {
			if (LibConfiguration.SHINHAN_LOG && isNowHasHighPriorityWorkingThanRender()) {
				Log.d("DocViewer", "## native lock for openUrlSL ");
				StringWriter writer = new StringWriter();
				new Exception().printStackTrace(new PrintWriter(writer));
				Log.d("DocViewer", "## stack trace : \n" + writer.toString());
			}
			// initialize
			freeLib();
			int code = initLib(engineInitializeEnv, false);
			if (1 != code) {
				throwInitializeError(engineInitializeEnv, code);
			}

			// apply configuration
			setCacheFileEncryptionParams(procHandle, LibConfiguration.CACHING_PARAM_ENCRYPT_ALWAYS);

			// apply extended configuration
			setPageImageCacheParams(procHandle, LibConfiguration.EX_CACHING_PARAM_PAGE_IMAGE_CACHE_SIZE_CNT(), LibConfiguration.EX_CACHING_PARAM_PAGE_IMAGE_CACHE_MEM_SIZE_MB(), LibConfiguration.EX_CACHING_PARAM_PAGE_IMAGE_CACHE_FILE_SIZE_MB());
			setSplashImageCacheParams(procHandle, LibConfiguration.EX_CACHING_PARAM_SPLASH_IMAGE_CACHE_SIZE_CNT(), LibConfiguration.EX_CACHING_PARAM_SPLASH_IMAGE_CACHE_MEM_SIZE_MB(), LibConfiguration.EX_CACHING_PARAM_SPLASH_IMAGE_CACHE_FILE_SIZE_MB(), LibConfiguration.EX_CACHING_PARAM_SPLASH_IMAGE_MAX_CACHEABLE__SIZE_MB());
			setStreamCacheParams(procHandle, LibConfiguration.EX_CACHING_PARAM_STREAM_CACHE_SIZE_CNT(), LibConfiguration.EX_CACHING_PARAM_STREAM_CACHE_MEM_SIZE_MB(), LibConfiguration.EX_CACHING_PARAM_STREAM_CACHE_FILE_SIZE_MB());

			// apply default character collection
			detectSetDefaultCharacterCollection();

			// open
			return openUrl(procHandle, engineInitializeEnv.getContext(), urlString, password, browserAgent, eduPath, pdmPath, extraOpenOptions, LibConfiguration.EX_CACHING_PARAM_STREAM_CACHE_FILE_SIZE_MB(), LibConfiguration.CACHING_PARAM_ENCRYPT_ALWAYS, LibConfiguration.FAST_URL_OPEN_USE_TEMP_DOC, 64 * 1024, false);
		}
	}

	/**
	 * Native URL open method.
	 */
	private native String openUrl(int procHandle, Context ctx, String absPath, String password, String ieAgent, String eduPath, String pdmPath, ExtraOpenOptions extOpenOpt, int eDataCacheSize, boolean encryptEDCFile, boolean useTempDocFeature, int tempDocWriteBufferSize, boolean sequentialRetrieval);

	private native int pagePieceInfoGetIntValue(int procHandle, int pageNo, String contextName, String key, int defaultValue);

	private native boolean pagePieceInfoGetBooleanValue(int procHandle, int pageNo, String contextName, String key, boolean defaultValue);

	private native int[] pagePieceInfoGetIntArrayValue(int procHandle, int pageNo, String contextName, String key);
	
	private native int[] pagePieceInfoGetRefArrayValue(int procHandle, int pageNo, String contextName, String key);

	private native String pagePieceInfoGetStringValue(int procHandle, int pageNo, String contextName, String key);

	private native boolean pagePieceInfoSetBooleanValue(int procHandle, int pageNo, String contextName, String key, boolean value);

	private native boolean pagePieceInfoSetIntValue(int procHandle, int pageNo, String contextName, String key, int value);

	private native boolean pagePieceInfoSetStringValue(int procHandle, int pageNo, String contextName, String key, String value);

	/**
	 * @param tempDocTitle
	 *            text to parse a document title from
	 * @return the last matched name ending with ".pdf", otherwise null
	 */
	private String parseTitle(String tempDocTitle) {
		String parsedDocTitle = null;
		if (!TextUtils.isEmpty(tempDocTitle)) {
			// The final possessive "++" keeps the match from giving back characters. Only the last
			// match ending in ".pdf", ignoring case, is kept, so in "a.pdf/b.pdf" the result is
			// "b.pdf". Empty or null input returns null.
			Pattern pattern = Pattern.compile("[^\\/:*?\"<>|]+.[^\\/:*?\"<>|\\.]++");
			Matcher matcher = pattern.matcher(tempDocTitle);
			while (matcher.find()) {
				String matchedString = matcher.group();
				if (matchedString.toLowerCase().endsWith(".pdf")) {
					parsedDocTitle = matchedString;
				}
			}
		}
		return parsedDocTitle;
	}

	private native int pg2dp(int procHandle, int pageNo, double zoom, double[] pointInput, int[] pointOutput);

	/**
	 * Pre-draw the cached annotations of a page.
	 * 
	 * @param canvas
	 *            canvas
	 * @param pageNo
	 *            page of the annotations
	 * @param zoom
	 *            working zoom level
	 * @param onlyForBitmapLookupTimePredraw
	 *            draw only annotations configured as {@link Annotation#isBitmapLookupTimePredraw()}
	 */
	private void predrawAnnotation(Canvas canvas, int pageNo, float zoom, boolean onlyForBitmapLookupTimePredraw) {
		
		// pre-draw annotation
		List<Annotation> cachedAnnotationList = annotationService.getAnnotationsFromCached(pageNo);
		
		// A null list draws nothing. Each annotation has its own try block, so one failure is
		// logged and the rest are still drawn.
		if (AssignChecker.isAssigned(cachedAnnotationList)) {
			
			int size = cachedAnnotationList.size();
			
			for (int i = 0 ; i < size; i ++){
				
				try {
					Annotation annotation = cachedAnnotationList.get(i);
					
					if (!annotation.isVisible()) {
						continue;
					}
					
					// offscreen markup annotations are not drawn
					if (annotationService.isOffscreenMarkupAnnotation(annotation)) {
						continue;
					}
					
					if (LibConfiguration.USE_FORM && !isEdupdf() && annotation instanceof FormFieldWidget) {
						if (((FormFieldWidget) annotation).isHighlightEnable()) {
							Paint paint = annotation.getPaintForHighlight();
							RectF highlightArea = annotation.area(zoom);
							
							// A widget without its own highlight paint falls back to the shared
							// paint, chosen by whether the field is required.
							if (paint == null) {
								if (((FormFieldWidget) annotation).getField().isRequired()) {
									paint = paintForFormFieldRequired;
								} else {
									paint = paintForFormField;
								}
							}
							canvas.drawRect(highlightArea, paint);
						}
					}

					// Top-layer annotations are left for the top layer, and delegated-draw
					// annotations are never drawn here.
					if (LibConfiguration.USE_TOP_LAYER_ANNOTATION && !annotation.isDelegatedDraw() && annotation.isUseTopLayer()) {
						// drawn on the top layer
					} else if (!annotation.isDelegatedDraw()) {
						
						// When the flag is set, only annotations marked to be drawn at bitmap
						// lookup time are drawn.
						if (!onlyForBitmapLookupTimePredraw || annotation.isBitmapLookupTimePredraw()) {
							
							annotation.draw(canvas, zoom);
							if (LibConfiguration.DEBUGFLAG_PREDRAWANNOTATION_HIGHLIGHT) {
								canvas.drawRect(annotation.area(zoom), DrawingResourceService.getInstance().getPaintForDebug());
							}
						}
					}
				} catch (Exception e) {
					LogUtil.e(e);
				}
				
			}
		}
	}

	private native int punch(int procHandle, int pageNo, PDFRectangleList rectangles);

	private int punchAnnotation(int pageNo, int annotHandle) {
		// Set before the native punch runs, so the flag is set even when the punch returns a
		// failure code.
		corruptedAfterSave = true;
		return punchAnnotation(procHandle, pageNo, annotHandle);
	}

	private native int punchAnnotation(int procHandle, int pageNo, int annotHandle);

	/**
	 * Punch annotation
	 * 
	 * @param annotation
	 *            annotation to be punched
	 * @return true if punched
	 */
	private boolean punchAnnotation(Annotation annotation) {

		boolean punched = false;

		synchronized (annotLock) {
			// Only redact markup annotations can be punched; any other type returns false without
			// a native call.
			if (annotation instanceof TextMarkupRedactAnnotation) {
				int pageNo = annotation.getPage();
				// The page's annotations stay locked only while the reference is looked up; the
				// punch itself runs after the unlock but still under annotLock.
				annotLockAnnotsInPageSL(pageNo);
				int refToPunch = annotFindAnnot(annotation.getRefNo());

				annotUnlockAnnotsInPageSL();

				// A negative reference means the annotation was not found; only a native result of
				// exactly 1 counts as punched.
				if (0 <= refToPunch) {
					punched = (1 == punchAnnotation(pageNo, refToPunch));
				}
			}
		}

		return punched;
	}
	
	private native int[] quizFindFieldsForQuizGroup(int procHandle, String groupName);

	private native int releaseCrop(int procHandle, int pageNo);

	private native boolean reload(int procHandle, boolean emptyUserSignature, boolean freePageCache);

	private native int removeBookmark(int procHandle, int outlineRootRef);

	private native boolean removePage(int procHandle, int pageNo);

	private native int renderSlice2bitmap(int procHandle, String docFullPath, int pageNo, double rndZoom, Bitmap outputBitmap, int sliceLeft, int sliceTop, int sliceWidth, int sliceHeight, boolean isColorFormatMonochrome, boolean fitWidth, boolean smoothText);

	//////////////////////////////////////////////////////////////////////////
	/// instance methods
	//////////////////////////////////////////////////////////////////////////

	private int renderSlice2bitmapIfCached(int page, float zoom, Bitmap bitmap, int x, int y, int w, int h)
	{
		// Cache-only path: it takes no lock, passes useCacheIfExist=true and cacheSlice=true with
		// NRDS off, and returns -1 when no document is open.
		if (!isOpened()) return RENDER_RESULT_ABORTED;
		annotationService.lookupAnnotationsWithCheck(page, false);
		// The cache key is unsafeUidForCurrentStateCaching, so regenerating that UID makes every
		// earlier cached slice unreachable.
		return this.renderSlice2bitmap(procHandle, unsafeUidForCurrentStateCaching, page, intZoom(zoom), bitmap, x, y, w, h, true, true, false);
	}

	private int renderSlice2bitmapSL(int page, float zoom, Bitmap bitmap, int x, int y, int w, int h, RenderPurpose purpose)
	{
		// Returns -1 before taking nativeLock when higher-priority work is pending, so a render
		// call never queues behind that work. The check is repeated inside the lock for logging
		// only; the render itself is not cancelled there.
		if (isNowHasHighPriorityWorkingThanRender()) return RENDER_RESULT_ABORTED;

		synchronized (nativeLock)
		{
			if (LibConfiguration.SHINHAN_LOG)
			{
				if(isNowHasHighPriorityWorkingThanRender())
				{
					Log.d("Draledex", "## native lock for renderSlice2bitmapSL ");
					StringWriter sw = new StringWriter();
					new Exception().printStackTrace(new PrintWriter(sw));
					Log.d("Draledex", "## stack trace : \n" + sw.toString());
				}
			}

			if (!isOpened()) return RENDER_RESULT_ABORTED;

			LibLog.infoRender("lookupAnnotationsWithCheck");
			annotationService.lookupAnnotationsWithCheck(page, false);

			// NRDS applies only to tile renders of a document not opened from a package; basic and
			// thumbnail renders never use it.
			boolean useNrds = LibConfiguration.USE_NRDS && purpose == RenderPurpose.TILE && !isOpenedFromPackage();
			// Slices are cached on disk unless native-managed tile data (NRDS) is in use; the
			// configuration flag forces caching even then. Caching is dropped when temp space is
			// short.
			boolean cacheSlice = LibConfiguration.DUPLICATED_CACHING_ON_TILE_DATA_NATIVE_MANAGE ? true : (!useNrds);
			if (cacheSlice) if (!isNowHasAvailableFreeTempSpace()) cacheSlice = false;

			LibLog.infoRender("setRenderingState");
			// The rendering state is raised to 1 only around the native render call and reset to 0
			// after it, under its own lock, so abortRenderingSL can act while nativeLock is held
			// by this render.
			setRenderingStateSL(RENDER_STATE_RENDERING);

			LibLog.infoRender("render native call start");
			int result = renderSlice2bitmap(procHandle, unsafeUidForCurrentStateCaching, page, intZoom(zoom), bitmap, x, y, w, h, cacheSlice, false, useNrds);
			LibLog.infoRender("render native call done : " + result);

			setRenderingStateSL(RENDER_STATE_DOING_NOTHING);

			return result;
		}
	}

	/** @Natives */
	private native int renderSlice2buffer(int procHandle, String unsafeUid, int page, double zoom, ByteBuffer buffer, int x, int y, int w, int h, boolean cacheSlice, boolean useCacheIfExist, boolean useNrds);

	/**
	 * Buffer variant of renderSlice2bitmapIfCached; returns -1 when no document is open.
	 */
	private int renderSlice2bufferIfCached(int page, float zoom, ByteBuffer buffer, int x, int y, int w, int h)
	{
		if (!isOpened()) return RENDER_RESULT_ABORTED;
		annotationService.lookupAnnotationsWithCheck(page, false);
		return this.renderSlice2buffer(procHandle, unsafeUidForCurrentStateCaching, page, intZoom(zoom), buffer, x, y, w, h, true, true, false);
	}

	/**
	 * Buffer variant of renderSlice2bitmapSL with the same locking, NRDS, caching and
	 * rendering-state rules.
	 */
	private int renderSlice2bufferSL(int page, float zoom, ByteBuffer buffer, int x, int y, int w, int h, RenderPurpose purpose)
	{
		if (isNowHasHighPriorityWorkingThanRender()) return RENDER_RESULT_ABORTED;

		synchronized (nativeLock)
		{
			if (LibConfiguration.SHINHAN_LOG)
			{
				if(isNowHasHighPriorityWorkingThanRender())
				{
					Log.d("Draledex", "## native lock for renderSlice2bufferSL ");
					StringWriter sw = new StringWriter();
					new Exception().printStackTrace(new PrintWriter(sw));
					Log.d("Draledex", "## stack trace : \n" + sw.toString());
				}
			}

			if (!isOpened()) return RENDER_RESULT_ABORTED;

			annotationService.lookupAnnotationsWithCheck(page, false);

			boolean useNrds = LibConfiguration.USE_NRDS && purpose == RenderPurpose.TILE && !isOpenedFromPackage();
			boolean cacheSlice = LibConfiguration.DUPLICATED_CACHING_ON_TILE_DATA_NATIVE_MANAGE ? true : (!useNrds);
			if (cacheSlice) if (!isNowHasAvailableFreeTempSpace()) cacheSlice = false;

			setRenderingStateSL(RENDER_STATE_RENDERING);
			int result = renderSlice2buffer(procHandle, unsafeUidForCurrentStateCaching, page, intZoom(zoom), buffer, x, y, w, h, cacheSlice, false, useNrds);
			setRenderingStateSL(RENDER_STATE_DOING_NOTHING);

			return result;
		}
	}

	/**
	 * A fresh random UID separates slice caches of different document states; call this whenever
	 * rendered content changes.
	 */
	private void resetUnsafeUidForCurrentStateCaching()
	{
		unsafeUidForCurrentStateCaching = UUID.randomUUID().toString();
	}

	private void resetUnsafeUidForOpenTime()
	{
		unsafeUidForOpenTime = UUID.randomUUID().toString();
	}

	/** @Natives */
	private native String revisionGetDesc(int procHandle, int revision);

	private native int revisionGetDocLength(int procHandle, int revision);

	private native String revisionGetModDate(int procHandle, int revision);

	private native int revisionGetNumRevisions(int procHandle);

	private native int revisionGetRevisionNumber(int procHandle, int index);

	private native int revisionGetStartXRef(int procHandle, int revision);

	/** @Natives */
	private native int saveAs(int ctx, String path);

	/** @Natives */
	private native int scrap(int procHandle, int page, PDFRectangleList rlist, String path);
	
	/** @Natives */
	private native int scrap2(int procHandle, int page, double[] box, String path);

	/** @Natives */
	private native int setBookmarkColor(int procHandle, int bookmark, double[] rgb);

	private native int setBookmarkTitle(int procHandle, int bookmark, String title);

	private native int setCacheFileEncryptionParams(int procHandle, boolean useEncryption);

	private native int setCrop(int procHandle, int page, double[] rect);

	private native int setDRMPermFlags(int procHandle, boolean canPrint, boolean canCopy, boolean canEdit, boolean canAnnotate);

	private native void setDefaultCharacterCollection(int procHandle, String path);

	private native void setFormFieldEmbedFontPath(int procHandle, String path);

	private void setPDFTitle(String path, String password, ExtraOpenOptions options)
	{
		// When options are given the title comes from the DRM save path even if path is set; with
		// no options and an empty path the previous title is kept.
		if (options != null) pdfTitle = parseTitle(options.encryptedDrmFileSavePath);
		else if (!TextUtils.isEmpty(path)) pdfTitle = parseTitle(path);
	}

	//////////////////////////////////////////////////////////////////////////
	/// PageResizer
	//////////////////////////////////////////////////////////////////////////
	private native int setPageCropBox(int ctx, int pageIndex, double x0, double y0, double x1, double y1);

	private native int setPageImageCacheParams(int procHandle, int pageNum, int streamCacheSize, int streamPredictHit);

	private native int setPageMediaBox(int ctx, int pageIndex, double x0, double y0, double x1, double y1);

	/** @Natives */
	private native boolean setPageRotate(int procHandle, int pg, int r90);

	private native boolean setPaperColor(int procHandle, int[] args);

	private native int setRenderingState(int procHandle, int state);
	/**
	 * Serialised on nativeRenderStateLock, the same lock abortRenderingSL uses, so state changes
	 * and aborts never interleave.
	 */
	private int setRenderingStateSL(int state)
	{
		synchronized (nativeRenderStateLock)
		{
			return setRenderingState(procHandle, state);
		}
	}

	private native int setSplashImageCacheParams(int procHandle, int w, int h, int cacheDepthSize, int focusSize);
	
	private native int setStreamCacheParams(int procHandle, int streamCacheSize, int streamPredictHit, int streamLookAhead);

	//////////////////////////////////////////////////////////////////////////
	/// Signature
	//////////////////////////////////////////////////////////////////////////
	private native int sigAddHidden(int ctx, String field, String reason, String location, String name, byte[] certStream, int flags, String sigFieldName);

	private native int sigAddVisible(int ctx, String field, String reason, String location, String name, byte[] certStream, int flags, int pg, double[] rect, int border, double[] brdColor, String imaData, double[] bgColor, double txtSize, double[] txtColor, int txtStyle, String txt);
	
	private  native int sigCancel(int ctx, int idx);

	private native int[] sigGetByteRange(int ctx, int idx);
	
	private  native int sigSetSignedData(int ctx, int idx, byte[] certStream);

	//////////////////////////////////////////////////////////////////////////
	/// Stream
	//////////////////////////////////////////////////////////////////////////
	private native int streamDelete(int ctx, int stream);

	private native int streamEncoderCreate(int procHandle, boolean flateCompress, boolean encrypt);

	private native int streamEncoderCreateImageStream(int procHandle, int width, int height, int bpc, int colorSpace, int filter, boolean encrypt);

	private native boolean streamEncoderPutBitmapAlphaData(int procHandle, int stream, Bitmap bitmap, int x, int y, int w, int h);

	private native boolean streamEncoderPutBitmapRGB24Data(int procHandle, int stream, Bitmap bitmap, int x, int y, int w, int h);

	private native int streamEncoderPutData(int procHandle, int stream, ByteBuffer buffer, int length);

	private native int streamGetData(int ctx, int stream, ByteBuffer buf, int len);
	
	private native int streamGetLength(int ctx, int stream);

	/**
	 * Builds the form tree from dotted full names. "a.b.c" hangs under "a.b"; a name without a dot
	 * hangs directly under the AcroForm. Every field is registered in fieldPool under its full
	 * name.
	 */
	private void structAcroFormTree(AcroForm wireForm, Map<String, FormField> fieldPool, FormField field)
	{
        synchronized (annotLock)
        {
            String fullName = field.getTitle();
            int dotIndex = fullName.lastIndexOf('.');
            if (dotIndex < 0)
            {
                field.setParent(wireForm);
                wireForm.addChild(field);
                fieldPool.put(fullName, field);
            }
            else
            {
                String parentName = fullName.substring(0, dotIndex);
                FormField parent = fieldPool.get(parentName);
                // a missing parent is filled with a virtual field
                if(parent == null)
                {
                    // The recursion creates each missing ancestor in turn, so "a.b.c" with nothing
                    // registered yields virtual "a" and "a.b" before "a.b.c" is attached.
                    structAcroFormTree(wireForm, fieldPool, new VirtualField(this, parentName));
                    parent = fieldPool.get(parentName);
                }
                field.setParent(parent);
                parent.addChild(field);
                fieldPool.put(fullName, field);
            }
        }
	}

	private void throwInitializeError(final InitializeEnvironment ie, int error)
	{
		// Codes -1 to -3 get a text; any other code is shown as its number.
		String type = error + "";
		switch (error)
		{
			case -1: type = "Invalid library license"; break;
			case -2: type = "Invalid library license for device"; break;
			case -3: type = "Corrupted program"; break;
		}
		final String finalMessage = "PDF Initialize Failure : " + type;
		try
		{
			((Activity)ie.getContext()).runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(ie.getContext(), finalMessage, Toast.LENGTH_LONG).show();
				}
			});
		}
		catch (Exception e)
		{
			LogUtil.e(e);
			// When the context is not an Activity or posting fails, the failure is raised as an
			// Error instead of a toast.
			throw new Error(finalMessage);
		}
	}

	/** @Natives */
	private native int thumbnail2bitmap(int procHandle, int page, double zoom, Bitmap bitmap, int x, int y, int w, int h, boolean useCacheIfExist, boolean cacheSlice, boolean useNrds);
	
	private int thumbnail2bitmapSL(int page, float zoom, Bitmap bitmap, int x, int y, int w, int h, boolean useCacheIfExist, boolean cacheSlice, boolean useNrds)
	{
		if (isNowHasHighPriorityWorkingThanRender()) return RENDER_RESULT_ABORTED;

		// Thumbnails use their own lock, so they can render alongside a main render held under
		// nativeLock.
		synchronized (nativeThumbnailLock)
		{
			if (!isOpened()) return RENDER_RESULT_ABORTED;
			annotationService.lookupAnnotationsWithCheck(page, false);
			// A cached thumbnail is used only while free temp space is available.
			return thumbnail2bitmap(procHandle, page, intZoom(zoom), bitmap, x, y, w, h, useCacheIfExist && isNowHasAvailableFreeTempSpace(), cacheSlice, useNrds);
		}
	}
	
	/** @Natives */
	private native int thumbnail2buffer(int procHandle, int page, double zoom, ByteBuffer buffer, int x, int y, int w, int h, boolean useCacheIfExist, boolean cacheSlice, boolean useNrds);
	private int thumbnail2bufferSL(int page, float zoom, ByteBuffer buffer, int x, int y, int w, int h, boolean useCacheIfExist, boolean cacheSlice, boolean useNrds)
	{
		if (isNowHasHighPriorityWorkingThanRender()) return RENDER_RESULT_ABORTED;

		synchronized (nativeThumbnailLock)
		{
			if (!isOpened()) return RENDER_RESULT_ABORTED;
			annotationService.lookupAnnotationsWithCheck(page, false);
			return thumbnail2buffer(procHandle, page, intZoom(zoom), buffer, x, y, w, h, useCacheIfExist && isNowHasAvailableFreeTempSpace(), cacheSlice, useNrds);
		}
	}

	/** @Natives */
	private native int[] trimEmpty(int procHandle, Bitmap bitmap);

	private native int unlockArticlesInPage(int procHandle);
	
	private native int unlockDocStream(int procHandle, int index);

	private native int unlockLinkStream(int procHandle, int layerIdx);
	
	private native int unlockLinksInPage(int procHandle);

	/** @Bridge */
	@SuppressWarnings("unchecked")
	private void updateAnnotationCommonWithLockState(Annotation annot, int idx)
	{
		synchronized (annotLock)
		{
			// Any annotation update marks the document as changed since the last save.
			corruptedAfterSave = true;
			annot.setCreationDate(annotGetStringValue(procHandle, idx, "CreationDate"));
			annot.setM(annotGetStringValue(procHandle, idx, "M"));
		}
	}

	/** @Updater */
	@SuppressWarnings("unchecked")
	private void updateNoteUserData(TextAnnotation ta, int annotIdx, float zoom, int x, int y)
	{
		synchronized (annotLock)
		{
			// annotIdx is mapped to the native index before any value is written.
			int idx = annotFindAnnot(annotIdx);
			
			String ex_icon = (String)ta.getUserData("EX_ICON");
			if (AssignChecker.isAssigned(ex_icon))
				annotSetStringValue(procHandle, idx, "EX_ICON", ex_icon);
			
			Integer ex_icon_w = (Integer)ta.getUserData("EX_ICON_WIDTH");
			if(AssignChecker.isAssigned(ex_icon_w))
				annotSetIntValue(procHandle, idx, "EX_ICON_WIDTH", ex_icon_w);
			
			Integer ex_icon_h = (Integer)ta.getUserData("EX_ICON_HEIGHT");
			if(AssignChecker.isAssigned(ex_icon_h))
				annotSetIntValue(procHandle, idx, "EX_ICON_HEIGHT", ex_icon_h);
			
			String ex_url = (String)ta.getUserData("EX_URL");
			if (AssignChecker.isAssigned(ex_url))
				annotSetStringValue(procHandle, idx, "EX_URL", ex_url);
			
			String ex_image = (String)ta.getUserData("EX_IMAGE");
			if (AssignChecker.isAssigned(ex_image))
				annotSetStringValue(procHandle, idx, "EX_IMAGE", ex_image);

			// The icon spot is centred on the tap point in zoom-1 page units. For example, x=200,
			// zoom=2 and width 20 give a left edge of 90 and a right edge of 110. Integer halves
			// truncate odd sizes.
			if(AssignChecker.isAssigned(ex_icon_w) && AssignChecker.isAssigned(ex_icon_h))
			{
				RectF spot = new RectF(x / zoom - ex_icon_w / 2, y / zoom - ex_icon_h / 2, x / zoom + ex_icon_w / 2, y / zoom + ex_icon_h / 2);
				double[] syncPos = pgPts(ta.getPage(), 1f, spot);
				annotSetRect(procHandle, idx, syncPos, false);
			}
		}
	}

	/** @Natives */
	private native int userDataGet(int procHandle, String key, String path);

	private native long userDataPut(int procHandle, String key, String path, int value);

	public int abortMultithreadRendering(int thread)
	{ return abortRendering(procHandle, thread); }

	public int abortRenderingSL()
	{
		synchronized (nativeRenderStateLock)
		{
			return abortRendering(procHandle, 0);
		}
	}

	public boolean addBookmark(int page, String title, int color)
	{
		// Colour channels are scaled to 0..1 for the native side; 255 becomes 1.0.
		double[] rgb = new double[] { Color.red(color) / 255.0, Color.green(color) / 255.0, Color.blue(color) / 255.0 };
		// A native result of 0 means failure.
		return addBookmark(procHandle, page, title, rgb) != 0;
	}

	public List<Annotation> addChoiceFieldItem(final ChoiceField field, final String displayValue, final String exportValue, final int index)
	{
		return choiceFieldOptionWork(field, new Runnable()
		{
			@Override
			public void run()
			{
				fieldChAddItem(procHandle, field.getIndex(), displayValue, exportValue, index);
			}
		});
	}

	public boolean addClosedFigure(ClosedFigureAnnotation cf)
	{
		synchronized (annotLock)
		{
			// The page's annotations stay locked until annotUnlockAnnotsInPageSL at the end; an
			// exception thrown between the two skips the unlock.
			annotLockAnnotsInPageSL(cf.getPage());
			// The area is taken at zoom 100 and converted with the same zoom, so the points stay
			// in page units.
			RectF area = cf.area(100f);
			double[] pts = pgPts(cf.getPage(), 100f, area);
			int annot = annotAdd(procHandle, pts, new int[] { cf.getRed(), cf.getGreen(), cf.getBlue() }, cf.getAlphaAsDouble(), cf.getTypeName(), cf.getContents(), cf.getSubject(), !cf.isDelegatedDraw());
			int idx = addAnnotationUpdateSync(cf, annot);
			annotSetBorderStyle(procHandle, idx, cf.getBorderStyle(), cf.getBorderWidth(), null);

			// -1 clears the inner color
			if (cf.isHasInnerArgb())
				annotSetInnerColor(procHandle, idx, cf.getInnerRedAsDouble(), cf.getInnerGreenAsDouble(), cf.getInnerBlueAsDouble());
			else
				annotSetInnerColor(procHandle, idx, -1.0, -1.0, -1.0);

			if (cf instanceof FreeTextAnnotation)
			{
				FreeTextAnnotation ft = (FreeTextAnnotation) cf;
				annotSetFontSize(procHandle, idx, ft.getFontSize());
				if (ft instanceof FreeTextTypeWriterAnnotation)
					annotSetNameValue(procHandle, idx, "IT", "FreeTextTypeWriter");
			}
			else if (cf instanceof LineAnnotation)
			{
				LineAnnotation line = (LineAnnotation) cf;
				annotSetPathPoints(procHandle, idx, line.getHeadPts(), true);
				// Head points are read back after they are set, so the annotation holds the values
				// the native side stored.
				line.setHeadPts(annotGetPathPoints(procHandle, idx, 0));
				annotSetArrow(procHandle, idx, line.getStartHeadType(), line.getEndHeadType());
			}
			annotUnlockAnnotsInPageSL();
			return annot != 0;
		}
	}

	public boolean addEmptyPageAfter(int page)
	{ return addEmptyPage(page); }

	public boolean addEmptyPageBefore(int page)
	{
		// Inserting before a page is inserting after the previous one; page 0 becomes
		// addEmptyPage(-1).
		return addEmptyPage(page - 1);
	}

	public boolean addFileAttachment(FileAttachmentAnnotation fa, float zoom, int x0, int y0, boolean encrypt)
	{
		synchronized (annotLock)
		{
			annotLockAnnotsInPageSL(fa.getPage());
			int annot = 0;
			try
			{
				double[] pgPts = pgPts(fa.getPage(), zoom, new int[] { x0, y0 });
				int[] rgb = new int[] { fa.getRed(), fa.getGreen(), fa.getBlue() };

				int stream = 0;
				File dst = null;
				if (AssignChecker.isAssigned(fa.getSrcPath()))
				{
					// 파일 스트림 생성 및 데이터 빌드.
					dst = new File(fa.getSrcPath());
					if (dst.exists() && dst.isFile())
					{
						String creation = PDFUtil.toString(new Date(dst.lastModified()));
						String mime = AndroidFileUtil.guessMimeType(dst);
						// The file length is cast to int; files of 2 GB or more overflow this
						// length.
						stream = attachmentCreateStreamEncoder(procHandle, (int)dst.length(), mime, creation, creation, encrypt);
					}
				}
				
				// The source path is cleared whether or not a stream was created, so the same file
				// is not attached twice.
				fa.setSrcPath(null);

				// With no readable source file no annotation is added, and the method returns
				// false.
				if(stream != 0)
				{
					writeToStream(stream, new FileInputStream(dst), encrypt, false);
					annot = annotAddFileAttachment(procHandle, stream, dst.getName(), null, pgPts, rgb, fa.getAlphaAsDouble(), fa.getName(), fa.getContents(), fa.getSubject(), !fa.isDelegatedDraw());
					addAnnotationUpdateSync(fa, annot);
				}
			}
			catch (Exception e)
			{
				LogUtil.e(e);
				// On any exception this returns false before annotUnlockAnnotsInPageSL, leaving
				// the page's annotations locked.
				return false;
			}
			annotUnlockAnnotsInPageSL();
			return annot != 0;
		}
	}

    public boolean addImage(ImageAnnotation annot) {
        synchronized (annotLock) {
            annotLockAnnotsInPageSL(annot.getPage());
            int stampRef = 0;
            try {
                float zoom = 100;
                int bitmapRef = 0;
                RectF rect = annot.area(zoom);
                double[] pageRatios = pgPts(annot.getPage(), zoom, rect);

                // A source path takes precedence over an in-memory source bitmap.
                if (AssignChecker.isAssigned(annot.getSrcPath())) {
                    File imageFile = new File(annot.getSrcPath());
                    if (imageFile.exists() && imageFile.isFile()) {
                        String mime = BitmapUtil.getImageMimeType(imageFile.getAbsolutePath());
                        if (AssignChecker.isAssigned(mime)) {
                            // JPEG files are embedded straight from the file. Other types are
                            // decoded first and go through the Bitmap path.
                            if (mime.toLowerCase().indexOf("jpeg") >= 0) {
                                bitmapRef = createPutImageJpeg(imageFile.getAbsolutePath(), annot.getPage());
                            } else {
                                Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                                annot.setSrc(bitmap);
                                bitmapRef = createPutImage(annot.getSrc(), annot.getSrcBounds(), annot.getPage(), true);
                            }
                        }
                    }
                } else {
                    if (annot.getSrc() != null) {
                        bitmapRef = createPutImage(annot.getSrc(), annot.getSrcBounds(), annot.getPage(), true);
                    }
                }
                // After embedding, the annotation no longer refers to the file or bitmap. The
                // bitmap is recycled, so it must not be used by anything else.
                annot.setSrcPath(null);
                if (annot.getSrc() != null) {
                    annot.getSrc().recycle();
                    annot.setSrc(null);
                }

                // If nothing was embedded, for example the file is missing or has no known MIME
                // type, no stamp is added and false is returned.
                if (bitmapRef != 0) {
                    stampRef = annotAddImageStamp(procHandle, bitmapRef, pageRatios,
                            annot.getAlphaAsDouble(), annot.getContents(), annot.getSubject(),
                            annot.isDelegatedDraw() ? getAnnotationService().isOffscreenMarkupAnnotation(annot) : annot.isDelegatedDraw());
                    addAnnotationUpdateSync(annot, stampRef);
                }
            } catch (PDFException e) {
                LogUtil.e(e);
            }
            // This runs after a PDFException too, so the page lock is released. Other exceptions
            // skip it.
            annotUnlockAnnotsInPageSL();
            return stampRef != 0;
        }
    }

    public boolean addInk(InkAnnotation inkAnnot) {
        synchronized (annotLock) {
            annotLockAnnotsInPageSL(inkAnnot.getPage());
            float zoom = inkAnnot.getZoomState();
            RectF rect = inkAnnot.area(zoom);
            double[] pageRatios = pgPts(inkAnnot.getPage(), zoom, rect);
            final int refNum = annotAdd(procHandle, pageRatios, new int[]{inkAnnot.getRed(), inkAnnot.getGreen(), inkAnnot.getBlue()}, inkAnnot.getAlphaAsDouble(), inkAnnot.getTypeName(), inkAnnot.getContents(), inkAnnot.getSubject(), !inkAnnot.isDelegatedDraw());
            final int annotRef = addAnnotationUpdateSync(inkAnnot, refNum);

            // Set border style and width
            annotSetBorderStyle(procHandle, annotRef, inkAnnot.getBorderStyle(), inkAnnot.getBorderWidth(), null);

            // Each segment is converted to page ratios separately. The last flag is true only for
            // the first segment.
            List<List<Integer>> segments = inkAnnot.finalizeAppend();
            for (int i = 0; i < segments.size(); i++) {
                List<Integer> pathPoints = segments.get(i);
                int[] pts = new int[pathPoints.size()];
                for (int j = 0; j < pathPoints.size(); j++) {
                    pts[j] = pathPoints.get(j);
                }
                pageRatios = pgPts(inkAnnot.getPage(), zoom, pts); //in page as ratio
                annotSetPathPoints(procHandle, annotRef, pageRatios, i == 0);
            }
            // The stored path is replaced with the list read back after all segments are written.
            inkAnnot.setPathList(annotGetPathList(annotRef));
            annotUnlockAnnotsInPageSL();
            return refNum != 0;
        }
    }

    public void addListener(PDFListener listener) {
        // Duplicate listeners are ignored, so each listener is registered only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean addNote(TextAnnotation annot, final float zoom, int downX, int downY) {
        synchronized (annotLock) {
            annotLockAnnotsInPageSL(annot.getPage());
            double[] pageRatios = pgPts(annot.getPage(), zoom, new int[]{downX, downY});
            final int refNum = annotAddNote(procHandle, pageRatios, new int[]{annot.getRed(), annot.getGreen(), annot.getBlue()}, annot.getAlphaAsDouble(), annot.getName(), annot.getContents(), annot.getSubject(), !annot.isDelegatedDraw());
            updateNoteUserData(annot, refNum, zoom, downX, downY);
            addAnnotationUpdateSync(annot, refNum);
            annotUnlockAnnotsInPageSL();
            return refNum != 0;
        }
    }

    public boolean addPolygon(PolygonAnnotation polygonAnnot) {
        synchronized (annotLock) {
            annotLockAnnotsInPageSL(polygonAnnot.getPage());
            float zoom = polygonAnnot.getZoomState();
            RectF rect = polygonAnnot.area(zoom);
            double[] pageRatios = pgPts(polygonAnnot.getPage(), zoom, rect);
            final int refNum = annotAdd(procHandle, pageRatios, new int[]{polygonAnnot.getRed(), polygonAnnot.getGreen(), polygonAnnot.getBlue()}, polygonAnnot.getAlphaAsDouble(), polygonAnnot.getTypeName(), polygonAnnot.getContents(), polygonAnnot.getSubject(), !polygonAnnot.isDelegatedDraw());
            final int annotRef = addAnnotationUpdateSync(polygonAnnot, refNum);

            annotSetBorderStyle(procHandle, annotRef, polygonAnnot.getBorderStyle(), polygonAnnot.getBorderWidth(), null);
            int[] pathPoints = polygonAnnot.getPathList();

            pageRatios = pgPts(polygonAnnot.getPage(), zoom, pathPoints); //in page as ratio
            // The last flag is true only when the polygon has no points.
            annotSetPathPoints(procHandle, annotRef, pageRatios, pathPoints.length == 0);
            polygonAnnot.setPathList(annotGetPathList(annotRef));

            annotUnlockAnnotsInPageSL();
            return refNum != 0;
        }
    }

    public boolean addReply(int pageNumber, int pageAnnotRef, Reply annotation) {
        synchronized (annotLock) {
            annotLockAnnotsInPageSL(pageNumber);
            // This resolves the parent from its reference number while the page is locked.
            final int parentRef = annotFindAnnot(pageAnnotRef);
            final int refNum = annotAddReply(procHandle, parentRef, -1, -1, -1, 0, annotation.getContents(), annotation.getSubject(), -1);
            addAnnotationUpdateSync(annotation, refNum);
            annotUnlockAnnotsInPageSL();
            return refNum != 0;
        }
    }

    public boolean addScreen(ScreenAnnotation screenAnnot, File file, String mimeType, Bitmap icon, int renditionOp, boolean renditionIsMedia, PDFPageSelection selection) {
        String fileName = file.getName();
        boolean result = false;
        try {
            // The media stream and clip object are created before the annotation lock is taken.
            // They are created even if the screen annotation is later not added.
            int streamRef = createWriteToStream(new FileInputStream(file), false, false);
            int clipRef = annotAddMediaClipDataObj("Media clip from " + fileName, mimeType, fileName, streamRef);
            synchronized (annotLock) {
                annotLockAnnotsInPageSL(screenAnnot.getPage());

                final int screenRef = annotAdd(procHandle, selection.getPgPts(), new int[]{screenAnnot.getRed(), screenAnnot.getGreen(), screenAnnot.getBlue()}, screenAnnot.getAlphaAsDouble(), screenAnnot.getTypeName(), screenAnnot.getContents(), screenAnnot.getSubject(), !screenAnnot.isDelegatedDraw());
                // A zero reference means the annotation was not added, and the method then returns
                // false.
                if (screenRef != 0) {
                    final int annotRef = addAnnotationUpdateSync(screenAnnot, screenRef);
                    annotSetBorderStyle(procHandle, annotRef, screenAnnot.getBorderStyle(), screenAnnot.getBorderWidth(), null);
                    annotSetStringValue(procHandle, annotRef, "policy.editable", "user");

                    final int renditionRef = annotAddRenditionObj(clipRef, "Rendition from " + fileName, renditionOp, renditionIsMedia);
                    // The result reflects only whether the rendition action was set. Setting the
                    // icon afterwards does not affect it.
                    result = annotSetRenditionAction(annotRef, renditionRef) != 0;
                    if (icon != null) {
                        annotSetAppearanceImage(annotRef, createPutImage(icon, screenAnnot.getPage(), true));
                    }
                }
                annotUnlockAnnotsInPageSL();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return result;
    }

    public boolean addTextMarkup(TextMarkupAnnotation annot, CaretPosition headCp, CaretPosition tailCp) {
        synchronized (annotLock) {
            annotLockAnnotsInPageSL(annot.getPage());
            // The selection is sent as word and character indexes of the head and tail caret. It
            // is not sent as page coordinates.
            final int refNum = annotAddTextMarkup(procHandle, new double[]{headCp.wordIndex, headCp.charIndex, tailCp.wordIndex, tailCp.charIndex}, new int[]{annot.getRed(), annot.getGreen(), annot.getBlue()}, annot.getAlphaAsDouble(), annot.getTypeName(), annot.getContents(), annot.getSubject(), !annot.isDelegatedDraw());
            final int annotRef = addAnnotationUpdateSync(annot, refNum);

            // The quads are read back from the created annotation so they match what the document
            // stored.
            annot.setQuads(annotGetPathListAsQuadrangleSelection(annot.getPage(), annotRef));
            annotUnlockAnnotsInPageSL();
            return refNum != 0;
        }
    }

    public int annotFindAnnot(int refNum) {
        return annotFindAnnot(procHandle, refNum);
    }

    public String annotGetAppearanceName(Annotation annot) {
        boolean locked = annotLockSyncAnnotsInPageSL(annot.getPage());
        String appearanceState = null;
        int annotRef = annotFindAnnot(procHandle, annot.getRefNo());
        // A negative reference means the annotation was not found, and null is returned.
        if (annotRef >= 0) {
            appearanceState = annotGetAppearanceName(procHandle, annotRef);
        }
        if (locked) {
            annotUnlockAnnotsInPageSL();
        }
        return appearanceState;
    }

    public int annotGetRefNumFromNm(int pageNumber, String name) {
        int result = 0;
        synchronized (annotLock) {
            // When this thread already holds the lock the count is -1, the loop is skipped and 0
            // is returned.
            int annots = annotLockAnnotsInPageSL(pageNumber);
            for (int a = 0; a < annots; a++) {
                // name must be non-null, because it is the receiver of equals.
                if (name.equals(annotGetNM(procHandle, a))) {
                    result = annotGetRefNum(procHandle, a);
                    break;
                }
            }
            annotUnlockAnnotsInPageSL();
        }
        return result;
    }

    public boolean annotHasAppearance(Annotation annot, String appearanceState) {
        boolean locked = annotLockSyncAnnotsInPageSL(annot.getPage());
        boolean hasAppearance = false;
        int annotRef = annotFindAnnot(procHandle, annot.getRefNo());
        // A negative reference means not found, and the result stays false.
        if (annotRef >= 0) {
            hasAppearance = annotHasAppearance(procHandle, annotRef, appearanceState);
        }
        if (locked) {
            annotUnlockAnnotsInPageSL();
        }
        return hasAppearance;
    }

    // Returns -1 when the calling thread already holds the lock on this page.
    public int annotLockAnnotsInPageSL(int pageNumber) {
        synchronized (annotNativeLockState) {
            int annotCount;
            if (Thread.currentThread() == annotNativeLockState.value) {
                if (annotGetLockedPage(procHandle) != pageNumber) {
                    throw new Error("Wrong annot lock pair");
                }
                // The lock does not count nesting, so a re-entrant caller receives -1 instead of
                // an annotation count. Callers that loop over the count then do no iterations.
                annotCount = -1;
            } else {
                while (annotNativeLockState.value != null) {
                    ThreadUtil.waitQuietly(annotNativeLockState, 200L);
                }
                annotNativeLockState.value = Thread.currentThread();
                annotCount = annotLockAnnotsInPage(procHandle, pageNumber);
            }
            return annotCount;
        }
    }

    // True only if this call took the lock, so the caller has to release it.
    public boolean annotLockSyncAnnotsInPageSL(int pageNumber) {
        try {
            return annotLockAnnotsInPageSL(pageNumber) >= 0;
        } catch (Throwable t) {
        }
        return false;
    }

    public int annotSelectAppearance(Annotation annot, String appearanceState, boolean playMedia) {
        boolean locked = annotLockSyncAnnotsInPageSL(annot.getPage());
        int mediaPlaying = 0;
        int annotRef = annotFindAnnot(procHandle, annot.getRefNo());
        // A negative reference means not found, and 0 is returned.
        if (annotRef >= 0) {
            mediaPlaying = annotSelectAppearance(procHandle, annotRef, appearanceState, playMedia);
        }
        if (locked) {
            annotUnlockAnnotsInPageSL();
        }
        return mediaPlaying;
    }

    public int annotSetEditable(Annotation annot, final boolean editable) {
        // This is a plain lock. If the thread already holds it, the unlock below releases the
        // outer caller's lock as well.
        annotLockAnnotsInPageSL(annot.getPage());
        int result = 0;
        int annotRef = annotFindAnnot(procHandle, annot.getRefNo());
        if (annotRef >= 0) {
            result = annotSetEditable(procHandle, annotRef, editable);
        }
        annotUnlockAnnotsInPageSL();
        return result;
    }

    /**
     * This clears the holder regardless of nesting depth. Only the owning thread may release a
     * held lock. Calling it when no lock is held does nothing except notify.
     */
    public int annotUnlockAnnotsInPageSL() {
        synchronized (annotNativeLockState) {
            int result = 0;
            if (annotNativeLockState.value != null) {
                if (Thread.currentThread() != annotNativeLockState.value) {
                    throw new Error("Wrong annot lock pair");
                }
                annotNativeLockState.value = null;
                result = annotUnlockAnnotsInPage(procHandle);
            }
            // This wakes a single waiter. Any other waiters pick up the release on their next 200
            // ms poll.
            annotNativeLockState.notify();
            return result;
        }
    }

    public void appendFullPageImage(Bitmap full, Rect dirtyRegion,
                                    int index, boolean recycle, boolean saveNow, String target) throws PDFException {
        final int imageHandle = createPutImage(full, dirtyRegion, index, recycle);
        // With no dirty region, the bounds stay all zero at zoom 1. The all-zero bounds case is
        // allowed by the appendImage overloads.
        float zoom = 1;
        int l = 0, t = 0, r = 0, b = 0;
        if (dirtyRegion != null) {
            // the region is in bitmap pixels; convert it to page pixels at 100% zoom
            zoom = 100;
            // The dirty region is given in bitmap pixels and must be mapped to page pixels at 100%
            // zoom. Example: a 1200 px wide bitmap on a page 600 px wide at 100% gives xScale 200,
            // so left 300 becomes 300 * 100 / 200 = 150.
            float xScale = full.getWidth() * 100f / getPageWidth(index, 100f);
            float yScale = full.getHeight() * 100f / getPageHeight(index, 100f);
            l = (int) (dirtyRegion.left * 100f / xScale);
            t = (int) (dirtyRegion.top * 100f / yScale);
            r = (int) (dirtyRegion.right * 100f / xScale);
            b = (int) (dirtyRegion.bottom * 100f / yScale);
            // Truncation to int can collapse a thin region to zero width or height. An empty
            // result is rejected rather than appended.
            if (l >= r || t >= b) {
                throw new PDFException("Invalid Image Sub Bounds");
            }
        }
        final double[] pgPts = pgPts(index, zoom, new int[]{l, t, r, b});
        int refNum = appendImage(procHandle, imageHandle, index, pgPts[0], pgPts[1], pgPts[2], pgPts[3], target);
        if (refNum == 0) {
            throw new PDFException("Append Image Failure");
        }
        if (saveNow) {
            save();
        }
    }

    public void appendFullPageMonoColorImage(Bitmap full, Rect dirtyRegion,
                                             int threshold, int match, int matchOther,
                                             int index, boolean saveNow, String target) throws PDFException {
        final int imageHandle = createPutMonoColorImage(full, dirtyRegion, threshold, match, matchOther, index);
        float zoom = 1;
        int l = 0, t = 0, r = 0, b = 0;
        if (dirtyRegion != null) {
            // the region is in bitmap pixels; convert it to page pixels at 100% zoom
            zoom = 100;
            // Same mapping as in appendFullPageImage: bitmap pixels to page pixels at 100% zoom.
            float xScale = full.getWidth() * 100f / getPageWidth(index, 100f);
            float yScale = full.getHeight() * 100f / getPageHeight(index, 100f);
            l = (int) (dirtyRegion.left * 100f / xScale);
            t = (int) (dirtyRegion.top * 100f / yScale);
            r = (int) (dirtyRegion.right * 100f / xScale);
            b = (int) (dirtyRegion.bottom * 100f / yScale);
            // A region that is empty after truncation is rejected.
            if (l >= r || t >= b) {
                throw new PDFException("Invalid Image Sub Bounds");
            }
        }
        final double[] pgPts = pgPts(index, zoom, new int[]{l, t, r, b});
        int refNum = appendImage(procHandle, imageHandle, index, pgPts[0], pgPts[1], pgPts[2], pgPts[3], target);
        if (refNum == 0) {
            throw new PDFException("Append Image Failure");
        }
        if (saveNow) {
            save();
        }
    }

    public void appendImage(Bitmap full,
                            int index, float zoom, int x0, int y0, int x1, int y1,
                            boolean recycle, boolean saveNow, String target) throws PDFException {
        appendImage(full, null, index, zoom, x0, y0, x1, y1, recycle, saveNow, target);
    }

    public void appendImage(Bitmap bitmap, int index, boolean recycle, boolean saveNow, String target) throws PDFException {
        appendImage(bitmap, index, 1f, 0, 0, 0, 0, recycle, saveNow, target);
    }

    public void appendImage(Bitmap full, Rect dirtyRegion,
                            int index, float zoom, int x0, int y0, int x1, int y1,
                            boolean recycle, boolean saveNow, String target) throws PDFException {
        // all-zero bounds are allowed
        if (!(x0 < x1 && y0 < y1)) {
            if (!(x0 == 0 && y0 == 0 && x1 == 0 && y1 == 0)) {
                throw new PDFException("Invalid Image Sub Bounds");
            }
        }
        // This image is created before the page points are computed. A zero refNum from the native
        // append is turned into an exception.
        final int imageHandle = createPutImage(full, dirtyRegion, index, recycle);
        final double[] pgPts = pgPts(index, zoom, new int[]{x0, y0, x1, y1});
        int refNum = appendImage(procHandle, imageHandle, index, pgPts[0], pgPts[1], pgPts[2], pgPts[3], target);
        if (refNum == 0) {
            throw new PDFException("Append Image Failure");
        }
        if (saveNow) {
            save();
        }
    }

    public void appendImage(String path, int index, float zoom, int x0, int y0, int x1, int y1,
                            boolean recycle, String target) throws PDFException {
        // JPEG files are passed by path. Any other type is decoded into a Bitmap, and this path
        // always saves.
        String mime = BitmapUtil.getImageMimeType(path);
        if (AssignChecker.isAssigned(mime)) {
            if (mime.toLowerCase().indexOf("jpeg") >= 0) {
                appendImageJpeg(path, index, zoom, x0, y0, x1, y1, target);
                return;
            }
        }
        // decodeFile can return null for an unreadable file. That null is passed on unchecked.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        appendImage(bitmap, index, zoom, x0, y0, x1, y1, recycle, true, target);
    }

    public void appendImage(String path, int index, boolean recycle, String target) throws PDFException {
        appendImage(path, index, 1f, 0, 0, 0, 0, recycle, target);
    }

    public void appendImageJpeg(String path, int index, float zoom, int x0, int y0, int x1, int y1, String target) throws PDFException {
        // all-zero bounds are allowed
        if (!(x0 < x1 && y0 < y1)) {
            if (!(x0 == 0 && y0 == 0 && x1 == 0 && y1 == 0)) {
                throw new PDFException("Invalid Image Sub Bounds");
            }
        }
        // A zero handle makes this return silently without appending or saving. Unlike the Bitmap
        // path, no exception is thrown here.
        int imageHandle = createPutImageJpeg(path, index);
        if (imageHandle == 0) {
            return;
        }
        final double[] pgPts = pgPts(index, zoom, new int[]{x0, y0, x1, y1});
        appendImage(procHandle, imageHandle, index, pgPts[0], pgPts[1], pgPts[2], pgPts[3], target);
        // This always saves, with no saveNow choice.
        save();
    }

    public void appendImageJpeg(String path, int index, String target) throws PDFException {
        appendImageJpeg(path, index, 1f, 0, 0, 0, 0, target);
    }

    public void appendMonoColorImage(Bitmap full,
                                     int threshold, int match, int matchOther,
                                     int index, float zoom, int x0, int y0, int x1, int y1,
                                     boolean saveNow, String target) throws PDFException {
        appendMonoColorImage(full, null, threshold, match, matchOther, index, zoom, x0, y0, x1, y1, saveNow, target);
    }

    public void appendMonoColorImage(Bitmap full,
                                     int threshold, int match, int matchOther,
                                     int index, boolean saveNow, String target) throws PDFException {
        appendMonoColorImage(full, threshold, match, matchOther, index, 1f, 0, 0, 0, 0, saveNow, target);
    }

    public void appendMonoColorImage(Bitmap bitmap, Rect bitmapSourceBound, int colorRed,
            int colorGreen, int colorBlue, int pageIndex, float zoom, int subX1, int subY1,
            int subX2, int subY2, boolean withSave, String name) throws PDFException {
        // Sub bounds must be a non-empty rectangle with x1 < x2 and y1 < y2; all four values being
        // zero is the only other accepted input and is passed through unchanged.
        if (!(subX1 < subX2 && subY1 < subY2)) {
            boolean nodef = (subX1 == 0 && subY1 == 0 && subX2 == 0 && subY2 == 0);
            if (!nodef) {
                throw new PDFException("Invalid Image Sub Bounds");
            }
        }
        // The source bitmap's alpha becomes a soft mask over one pixel of the given color, so the
        // appended image is a single-color shape.
        int imageKey = createPutMonoColorImage(bitmap, bitmapSourceBound, colorRed, colorGreen, colorBlue, pageIndex);
        double[] pg = pgPts(pageIndex, zoom, new int[] { subX1, subY1, subX2, subY2 });
        int result = appendImage(procHandle, imageKey, pageIndex, pg[0], pg[1], pg[2], pg[3], name);
        // A native result of 0 means the image was not placed; the exception is thrown before any
        // save, so a failed append is never written out.
        if (result == 0) {
            throw new PDFException("Append Image Failure");
        }
        if (withSave) {
            save();
        }
    }

    public boolean attachFile(String name, String title, File file, String mimeType, boolean compress) {
        boolean result = true;

        String fileDate = PDFUtil.toString(new Date(file.lastModified()));
        // The file length is cast to int, so the size passed to the encoder is only correct for
        // files under 2 GB.
        int attachFileKey = attachmentCreateStreamEncoder(procHandle, (int) file.length(), mimeType, fileDate, fileDate, compress);
        if (attachFileKey == 0) {
            result = false;
        } else {
            try {
                // The document is saved only when both streaming and registration succeed; any
                // exception leaves the result false without saving.
                writeToStream(attachFileKey, new FileInputStream(file), compress, false);

                boolean putAttachResult = attachmentPut(procHandle, name, file.getName(), file.getName(), title, attachFileKey);
                if (putAttachResult) {
                    save();
                } else {
                    result = false;
                }

            } catch (Exception e) {
                LogUtil.e(e);
                result = false;
            }
        }

        return result;
    }

    /**
     * The page height at 100 percent zoom is the divisor; for example a 1200-unit view over a page
     * 800 units high gives a zoom of 1.5.
     */
    public float calcurateZoomForHeightFit(float height) {
        return (height / getPageHeight100());
    }

    public float calcurateZoomForHeightFit(int pageIndex, float height) {
        return (height / getPageHeight100(pageIndex));
    }

    public float calcurateZoomForWidthFit(float width) {
        return (width / getPageWidth100());
    }

    public float calcurateZoomForWidthFit(int pageIndex, float width) {
        return (width / getPageWidth100(pageIndex));
    }

    /**
     * Private Piece(EP) 정보를 확인합니다.
     */
    public boolean checkPrivatePieceInfo() {
        return checkPrivatePieceInfo(procHandle);
    }

    /**
     * 지정된 choice 필드의 모든 Option Item을 제거합니다.<br/>
     * 결과에 따라 업데이트 되어야 하는 Annotation 목록이 반환됩니다.
     * <p>
     * 처리작업이 Native에서 이루어지므로, 시간이 소모될 수 있습니다.
     * </p>
     */
    public List<Annotation> clearChoiceFieldItems(final ChoiceField field) {
        return choiceFieldOptionWork(field, new Runnable() {

            @Override
            public void run() {
                PDF.this.fieldChClearItems(PDF.this.procHandle, field.getIndex());
            }
        });
    }

    /**
     * 열려진 문서를 닫습니다.
     */
    public void close() {
        close(false);
    }

    public void close(boolean force) {
        // A normal close on a document that is not open does nothing; force runs the full teardown
        // even when opened is already false.
        if (!(force || opened)) {
            return;
        }
        long startTime = System.currentTimeMillis();
        LibLog.infoClose(getUnsafeUidForOpenTime(), "CLOSE PROCESS START");

        // Clearing opened before any waiting makes isOpened() report false at once, so new work is
        // refused while the rest of close runs; readyForClose stays true until the handle is
        // released.
        opened = false;
        readyForClose = true;

        LibLog.infoClose(getUnsafeUidForOpenTime(), "abort Rendering works");

        /***** ABORT RENDER WORKS *****/
        while (isNowRendering()) {
            abortRenderingSL();
            ThreadUtil.sleepQuietly(100);
        }
        if (pdfBitmapMultiThreadRenderer != null) {
            pdfBitmapMultiThreadRenderer.dispose();
        }

        /***** CACHED ANNOTATIONS *****/
        if (annotationService != null) {
            annotationService.clearCachedAnnotations(false);
        }

        fireCloseEvent(null);

        LibLog.infoClose(getUnsafeUidForOpenTime(), "sync data");

        if (filePath != null && new File(filePath).exists()) {
            try {
                // Opening the file in "rws" mode and syncing its descriptor flushes pending writes
                // to storage before the native handle goes away; a failure is only logged and
                // close continues.
                new RandomAccessFile(filePath, "rws").getFD().sync();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }

        // All three locks are taken in this fixed order so that no rendering, thumbnail or
        // annotation work can touch the native handle while it is closed and freed; other code
        // taking these locks should keep the same order.
        synchronized (nativeLock) {
            synchronized (nativeThumbnailLock) {
                synchronized (annotLock) {

                    // Fast-open documents read their bytes over HTTP, so the native document must
                    // not be closed while a transfer is running or has finished less than 500 ms
                    // ago; the loop polls every 100 ms until both conditions clear.
                    if (openFrom == OpenFrom.FastopenStream && AssignChecker.isAssigned(fastOpenUrl)) {
                        LibLog.infoClose(getUnsafeUidForOpenTime(), "dispose data provider");
                        while (HttpConnection.isWorking()
                                || HttpConnection.getLastWorked() + 500 > System.currentTimeMillis()) {
                            ThreadUtil.sleepQuietly(100);
                        }
                    }

                    if (LibConfiguration.INFO_CLOSETIME_ALL_THREADS_STACK_TRACE) {
                        LibLog.infoClose(getUnsafeUidForOpenTime(), "status before join");
                        LibLog.infoClose(getUnsafeUidForOpenTime(), LogUtil.reportAllRunningThreadStackTrace());
                    }

                    LibLog.infoClose("remain : " + getSafeNativeObserber().describeRemainCall(procHandle));

                    LibLog.infoClose(getUnsafeUidForOpenTime(), "join jobs");
                    long timeReference = System.currentTimeMillis();
                    // Native calls still in flight are given at most 5000 ms to finish, polled
                    // every 100 ms; after that the handle is closed regardless, so a call that
                    // never returns cannot block close forever.
                    while (this.getRetainCallCount(procHandle) > 0
                            && System.currentTimeMillis() < timeReference + 5000) {
                        ThreadUtil.sleepQuietly(100);
                    }

                    LibLog.infoClose("remain : " + getSafeNativeObserber().describeRemainCall(procHandle));

                    if (LibConfiguration.INFO_CLOSETIME_ALL_THREADS_STACK_TRACE) {
                        LibLog.infoClose(getUnsafeUidForOpenTime(), "status after join");
                        LibLog.infoClose(getUnsafeUidForOpenTime(), LogUtil.reportAllRunningThreadStackTrace());
                    }

                    // The HTTP wait is repeated after joining native calls because those calls may
                    // have started new transfers during the join.
                    if (openFrom == OpenFrom.FastopenStream && AssignChecker.isAssigned(fastOpenUrl)) {
                        LibLog.infoClose(getUnsafeUidForOpenTime(), "dispose data provider");
                        while (HttpConnection.isWorking()
                                || HttpConnection.getLastWorked() + 500 > System.currentTimeMillis()) {
                            ThreadUtil.sleepQuietly(100);
                        }
                    }

                    LibLog.infoClose(getUnsafeUidForOpenTime(), "close");
                    // The handle value is kept so the observer can be finalized for this document
                    // after procHandle has been closed.
                    long fs = this.procHandle;
                    close(procHandle);

                    LibLog.infoClose(getUnsafeUidForOpenTime(), "free");
                    freeLib();

                    openFrom = OpenFrom.NotOpened;
                    documentReadOnly = false;
                    documentEdupdf = false;
                    filePath = null;
                    pageCount = 0;
                    fastOpenUrl = null;
                    readyForClose = false;

                    this.getSafeNativeObserber().finalizeMonitor(fs);
                }
            }
        }

        LibLog.infoClose(getUnsafeUidForOpenTime(), "check");
        long endTime = System.currentTimeMillis();
        long gapTime = endTime - startTime;
        // Close always takes at least 200 ms; for example a teardown that took 70 ms sleeps
        // another 130 ms before returning.
        if (gapTime < 200L) {
            ThreadUtil.sleepQuietly(200L - gapTime);
        }

        LibLog.infoClose(getUnsafeUidForOpenTime(), "CLOSE PROCESS DONE");
    }

    public boolean compactAs(String compactFile) {
        // nowSaveProcessing is true for the whole compact call and is reset on every return path
        // of this method.
        nowSaveProcessing = true;

        boolean result;
        if (isOpened()) {
            // Compacting into the file the document was opened from is refused, since the native
            // layer would overwrite the file it is still reading.
            if (filePath != null && compactFile.equals(filePath)) {
                result = false;
            } else {
                int boolValue = compact(procHandle, null, compactFile);

                if (1 == boolValue) {
                    result = true;
                } else {
                    result = false;
                }
            }
        } else {
            result = false;
        }

        nowSaveProcessing = false;
        return result;
    }

    public int createPutImage(Bitmap bitmap, int colorConverterIndex, boolean useAlphaChannel) throws PDFException {
        return createPutImage(bitmap, null, colorConverterIndex, useAlphaChannel);
    }

    public int createPutImage(Bitmap bitmap, Rect bitmapSourceBound, int colorConverterIndex, boolean useAlphaChannel)
            throws PDFException {
        Rect boundWork = null;
        if (bitmapSourceBound == null) {
            boundWork = new Rect();
            boundWork.left = 0;
            boundWork.top = 0;
            boundWork.right = bitmap.getWidth();
            boundWork.bottom = bitmap.getHeight();
        } else {
            boundWork = bitmapSourceBound;
        }

        int width = boundWork.width();
        int height = boundWork.height();

        // Each RGB row takes 3 bytes per pixel padded to the stride, so the direct buffer is sized
        // to the stride and not to width * 3.
        int stride = BitmapUtil.getStride(width, 24);

        int softMaskTable = 0;

        int strideAlpha = BitmapUtil.getStride(width, 8);

        Bitmap.Config _appear = bitmap.getConfig();
        // A soft mask is built only when the caller asks for one and the bitmap config actually
        // carries alpha; for other configs softMaskTable stays 0, meaning no mask.
        if (useAlphaChannel && (_appear == Bitmap.Config.ARGB_4444 || _appear == Bitmap.Config.ARGB_8888)) {

            int alphaImageKey = streamEncoderCreateImageStream(procHandle, width, height, 8, 0, 0,
                    LibConfiguration.USE_FAST_IMAGE_COMPRESS);
            if (alphaImageKey == 0) {
                throw new PDFException("Alpha Image Encoder Creation Failure");
            }

            boolean anyError = false;
            if (!LibConfiguration.USE_NATIVE_IMAGE_STREAM_FOR_ALPHA) {
                ByteBuffer b = ByteBuffer.allocateDirect(strideAlpha);
                int[] working = new int[width];
                byte[] work = new byte[working.length];
                // Rows are read one at a time from the source bound, offset by left and top, so a
                // sub-rectangle of the bitmap is encoded without copying the whole image.
                for (int y = boundWork.top; y < boundWork.top + height; y++) {
                    bitmap.getPixels(working, 0, width, boundWork.left, y, width, 1);
                    b.clear();
                    for (int x = 0; x < working.length; x++) {
                        work[x] = (byte) Color.alpha(working[x]);
                    }

                    b.put(work);
                    int boolValue = streamEncoderPutData(procHandle, alphaImageKey, b, strideAlpha);
                    if (1 != boolValue) {
                        anyError = true;
                        break;
                    }
                }

            } else {
                anyError = !streamEncoderPutBitmapAlphaData(procHandle, alphaImageKey, bitmap, boundWork.left,
                        boundWork.top, width, height);
            }

            if (anyError) {
                throw new PDFException("Bitmap Alpha Data Streaming Failure");
            }

            // The alpha stream is streamed in full before the RGB encoder is created, because the
            // RGB image needs the resulting mask table at creation time.
            softMaskTable = appendImageAlphaTable(procHandle, alphaImageKey, colorConverterIndex);
        }

        int bitmapImageKey = streamEncoderCreateImageStream(procHandle, width, height, 24, 0, softMaskTable,
                LibConfiguration.USE_FAST_IMAGE_COMPRESS);
        if (bitmapImageKey == 0) {
            throw new PDFException("Image Encoder Creation Failure");
        }
        boolean anyError = false;

        if (!LibConfiguration.USE_NATIVE_IMAGE_STREAM_FOR_RGB) {

            ByteBuffer b = ByteBuffer.allocateDirect(stride);
            int[] working = new int[width];
            byte[] work = new byte[working.length * 3];
            for (int y = boundWork.top; y < boundWork.top + height; y++) {
                bitmap.getPixels(working, 0, width, boundWork.left, y, width, 1);
                b.clear();
                for (int x = 0; x < working.length; x++) {
                    work[x * 3] = (byte) Color.red(working[x]);
                    work[x * 3 + 1] = (byte) Color.green(working[x]);
                    work[x * 3 + 2] = (byte) Color.blue(working[x]);
                }

                b.put(work);
                int boolValue = streamEncoderPutData(procHandle, bitmapImageKey, b, stride);
                if (1 != boolValue) {
                    anyError = true;
                    break;
                }
            }

        } else {
            anyError = !streamEncoderPutBitmapRGB24Data(procHandle, bitmapImageKey, bitmap, boundWork.left,
                    boundWork.top, width, height);
        }

        if (anyError) {
            throw new PDFException("Bitmap RGB Data Streaming Failure");
        }

        return bitmapImageKey;
    }

    public int createPutImageJpeg(String filePath, int colorConverterIndex) {
        int resultKey = 0;

        Point size = BitmapUtil.getImageSize(filePath);

        boolean anyError = false;
        // The JPEG file is passed through unchanged, with flag 1 in place of 0 used for raw pixel
        // streams, and read in 10240-byte chunks; size comes from the image header.
        int key = streamEncoderCreateImageStream(procHandle, size.x, size.y, 24, 1, 0,
                LibConfiguration.USE_FAST_IMAGE_COMPRESS);

        if (key != 0) {
            InputStream is = null;
            try {
                is = new FileInputStream(filePath);

                byte[] b = new byte[10240];
                ByteBuffer bb = ByteBuffer.allocateDirect(10240);
                int nRead;
                while ((nRead = is.read(b)) >= 0) {
                    bb.clear();
                    bb.put(b, 0, nRead);
                    int boolValue = streamEncoderPutData(procHandle, key, bb, nRead);
                    if (1 != boolValue) {
                        anyError = true;
                        break;
                    }
                }
            } catch (Exception e) {
                LogUtil.e(e);
                anyError = true;
            } finally {
                CloseUtil.close(is);
            }

            // On any read or encode failure the method returns 0 rather than a partly filled key.
            if (!anyError) {
                resultKey = key;
            }
        }

        return resultKey;
    }

    public int createPutMonoColorImage(Bitmap bitmap, int colorRed, int colorGreen, int colorBlue,
            int colorConverterIndex) throws PDFException {
        return createPutMonoColorImage(bitmap, null, colorRed, colorGreen, colorBlue, colorConverterIndex);
    }

    public int createPutMonoColorImage(Bitmap bitmap, Rect bitmapSourceBound, int colorRed, int colorGreen,
            int colorBlue, int colorConverterIndex) throws PDFException {
        Rect boundWork = null;
        if (bitmapSourceBound == null) {
            boundWork = new Rect();
            boundWork.left = 0;
            boundWork.top = 0;
            boundWork.right = bitmap.getWidth();
            boundWork.bottom = bitmap.getHeight();
        } else {
            boundWork = bitmapSourceBound;
        }

        int width = boundWork.width();
        int height = boundWork.height();
        int strideAlpha = BitmapUtil.getStride(width, 8);

        Bitmap.Config _appear = bitmap.getConfig();
        // Only configs with an alpha channel are accepted, since the mask is taken from the
        // per-pixel alpha.
        if (_appear != Bitmap.Config.ALPHA_8 && _appear != Bitmap.Config.ARGB_4444 && _appear != Bitmap.Config.ARGB_8888) {
            throw new PDFException("Not Supported Bitmap Format : " + _appear);
        }

        boolean anyError = false;

        int alphaBitmapKey = streamEncoderCreateImageStream(procHandle, width, height, 8, 0, 0,
                LibConfiguration.USE_FAST_IMAGE_COMPRESS);

        if (alphaBitmapKey == 0) {
            throw new PDFException("Alpha Image Encoder Creation Failure");
        }
        if (!LibConfiguration.USE_NATIVE_IMAGE_STREAM_FOR_ALPHA) {
            ByteBuffer b = ByteBuffer.allocateDirect(strideAlpha);
            int[] working = new int[width];
            byte[] work = new byte[working.length];
            for (int y = boundWork.top; y < boundWork.top + height; y++) {
                bitmap.getPixels(working, 0, width, boundWork.left, y, width, 1);
                b.clear();
                for (int x = 0; x < working.length; x++) {
                    work[x] = (byte) Color.alpha(working[x]);
                }

                b.put(work);
                int boolValue = streamEncoderPutData(procHandle, alphaBitmapKey, b, strideAlpha);
                if (1 != boolValue) {
                    anyError = true;
                    break;
                }
            }
        } else {
            anyError = !streamEncoderPutBitmapAlphaData(procHandle, alphaBitmapKey, bitmap, boundWork.left,
                    boundWork.top, width, height);
        }

        if (anyError) {
            throw new PDFException("Bitmap Alpha Data Streaming Failure");
        }

        int softMaskTable = appendImageAlphaTable(procHandle, alphaBitmapKey, colorConverterIndex);

        // single-pixel color image masked by the alpha table
        int w = 1, h = 1;
        // A 1x1 image needs only one 3-byte row, padded to the stride.
        int stride = BitmapUtil.getStride(w, 24);

        int bitmapImageKey = streamEncoderCreateImageStream(procHandle, w, h, 24, 0, softMaskTable,
                LibConfiguration.USE_FAST_IMAGE_COMPRESS);
        if (bitmapImageKey == 0) {
            throw new PDFException("Image Encoder Creation Failure");
        }

        ByteBuffer b = ByteBuffer.allocateDirect(stride);
        byte work[] = new byte[w * 3];
        for (int y = 0; y < h; y++) {
            b.clear();
            for (int x = 0; x < w; x++) {
                work[x * 3] = (byte) colorRed;
                work[x * 3 + 1] = (byte) colorGreen;
                work[x * 3 + 2] = (byte) colorBlue;
            }
            b.put(work);
            int boolValue = streamEncoderPutData(procHandle, bitmapImageKey, b, stride);
            if (1 != boolValue) {
                anyError = true;
                break;
            }
        }

        if (anyError) {
            throw new PDFException("Bitmap RGB Data Streaming Failure");
        }

        return bitmapImageKey;
    }

    public int createWriteToStream(InputStream
            is, boolean compress, boolean useCache) throws Exception {
        int writeToStreamHandle = streamEncoderCreate(procHandle, compress, useCache);
        if (writeToStreamHandle == 0) {
            return 0;
        }
        byte[] b = new byte[10240];
        ByteBuffer bb = ByteBuffer.allocateDirect(10240);
        int nRead;
        // Return values of streamEncoderPutData are not checked here, so a failed chunk still
        // returns a non-zero handle.
        while ((nRead = is.read(b)) >= 0) {
            bb.clear();
            bb.put(b, 0, nRead);
            streamEncoderPutData(procHandle, writeToStreamHandle, bb, nRead);
        }
        return writeToStreamHandle;
    }

    /**
     * Returns 0 when the charset is unsupported or streaming throws; the stream is closed in every
     * case.
     */
    public int createWriteToStream(String data, String charset, boolean compress, boolean useCache) {
        ByteArrayInputStream bais = null;
        try {
            bais = new ByteArrayInputStream(data.getBytes(charset));
            return createWriteToStream(bais, compress, useCache);
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            CloseUtil.close(bais);
        }

        return 0;
    }

    public void deleteAppendedImageSL(int pageIndex, String name) throws PDFException {
        int boolValue = deleteAppendedImage(procHandle, pageIndex, name);
        if (boolValue != 1) {
            throw new PDFException("Failure to delete appened image");
        }
    }

    public boolean deleteAttachedFile(DocumentAttachedFile file) {
        boolean result;
        int boolValue = attachmentDelete(procHandle, file.getName(), file.getFileName(), file.getFileName());
        // Any non-zero native result counts as deleted, and the document is saved only then.
        if (boolValue != 0) {
            result = true;
        } else {
            result = false;
        }

        if (result) {
            save();
        }

        return result;
    }

    public String describeRemainNativeCall() {
        return getSafeNativeObserber().describeRemainCall(procHandle);
    }

    public int[] devPts(int pageIndex, float zoom, double[] pt) {
        int[] devPt = null;
        // With no open document a fixed four-zero array is returned whatever the length of pt;
        // otherwise the output has the same length as pt.
        if (!isOpened()) {
            devPt = new int[] { 0, 0, 0, 0 };
        } else {
            devPt = new int[pt.length];
            pg2dp(procHandle, pageIndex, intZoom(zoom), pt, devPt);
        }
        return devPt;
    }

    public void directReloadSubLibrariesForCorruptedState() {
        directReloadSubLibrariesForCorruptedState(procHandle);
    }

	public void disposeActionContentReplaceList(){
		if(this.actionContentReplaceList!=null && this.actionContentReplaceList.size()>0){
			Bitmap currentBitmap;
			for (ReplaceContentData data:this.actionContentReplaceList) {
				currentBitmap = data.getPosterNormalBitmap();
				if(currentBitmap!=null && !currentBitmap.isRecycled()){
					currentBitmap.recycle();
					data.setPosterNormal(null);
				}

				currentBitmap = data.getPosterCompleteBitmap();
				if (currentBitmap!=null && !currentBitmap.isRecycled()){
					currentBitmap.recycle();
					data.setPosterComplete(null);
				}
			}
		}
	}
	public boolean encryptByDeviceKeys(String userPassword, String ownerPassword,
									   String author, String title, String subject, String keywords,
									   String creator) {
		return encryptByDeviceKeys(procHandle, userPassword, ownerPassword, author, title,
				subject, keywords,
				creator);
	}
	public boolean encryptByPassword(String userPassword, String ownerPassword, String author,
									 String title, boolean canPrint, boolean canModify, boolean canCopy,
									 boolean canAnnotate) {
		return encryptByPassword(procHandle, userPassword, ownerPassword, author, title,
				canPrint, canModify, canCopy, canAnnotate);
	}
	public boolean encryptByPasswordEx(String userPassword, String ownerPassword, String author,
									   String title, String subject, boolean canPrint, boolean canModify,
									   boolean canCopy, boolean canAnnotate) {
		return encryptByPasswordEx(procHandle, userPassword, ownerPassword, author, title,
				subject, canPrint, canModify, canCopy,
				canAnnotate);
	}
	public boolean exportAttachedFileData(DocumentAttachedFile file, String exportPath) {
		return attachmentExport(procHandle, file.getName(), file.getFileName(), file.getFileName(),
				exportPath) != 0;
	}
	/**
	 * 페이지 단위로 어노테이션을 FDF 형식으로 내보낸다.
	 */
	public boolean exportPageAnnotationsToFDF(int[] pageIndexes, String destFile) {
		synchronized (this.annotLock) {
			if (AssignChecker.isEmpty(pageIndexes)) {
				return false;
			}

			List<Integer> pageNos = new ArrayList<Integer>();
			List<Integer> refNos = new ArrayList<Integer>();
			int annotsCount;

			for (int i = 0; i < pageIndexes.length; i++) {
				int pageIndex = pageIndexes[i];

				// Each requested page contributes an index run 0..count-1 to refNos, so every
				// annotation on the page is exported; the lock must stay held until the unlock
				// below.
				annotsCount = annotLockAnnotsInPageSL(pageIndex);
				if (annotsCount > 0) {
					for (int j = 0; j < annotsCount; j++) {
						refNos.add(j);
					}
				}
				// pageNos is a flat list of (page index, annotation count) pairs; pages {2,5} with
				// 3 and 0 annotations give [2,3,5,0] and refNos [0,1,2].
				pageNos.add(pageIndex);
				pageNos.add(annotsCount);

				// Every page lock is released before the next page is locked, so at most one page
				// is locked at a time.
				annotUnlockAnnotsInPageSL();
			}

			int[] refNoArr = new int[refNos.size()];
			for (int i = 0; i < refNoArr.length; i++) {
				refNoArr[i] = refNos.get(i);
			}

			int[] pageNoArr = new int[pageNos.size()];
			for (int i = 0; i < pageNoArr.length; i++) {
				pageNoArr[i] = pageNos.get(i);
			}

			// Only the file name of the source document, not its full path, is passed along with
			// the export.
			return fdfExportAnnotations(this.procHandle, pageNoArr, refNoArr, new File(this.filePath)
					.getName(),
					destFile);
		}
	}
	/**
	 * 어노테이션 목록을 FDF 형식으로 내보낸다.
	 */
	public boolean exportToFDF(List<Annotation> annotations, String destFile) {
		synchronized (this.annotLock) {
			if (AssignChecker.isEmpty(annotations)) {
				return false;
			}

			// Groups stable reference numbers by page, because the native export expects the
			// indexes of one page to be consecutive.
			SparseArray<List<Integer>> annotRefNos = new SparseArray<List<Integer>>();
			List<Integer> refNosOfAnnot;
			for (Annotation annot : annotations) {
				refNosOfAnnot = annotRefNos.get(annot.getPage());
				if (refNosOfAnnot == null) {
					refNosOfAnnot = new ArrayList<Integer>();
					annotRefNos.put(annot.getPage(), refNosOfAnnot);
				}
				refNosOfAnnot.add(annot.getRefNo());
			}

			// 페이지별 어노테이션 참조 번호를 페이지 내 인덱스로 변환한다.
			int[] pageNoArr = new int[annotRefNos.size() * 2];
			int pageNo;
			List<Integer> fdfRefNos = new ArrayList<Integer>();
			// SparseArray keys iterate in ascending order, so pages are emitted sorted by page
			// number whatever the order of the input list.
			for (int i = 0; i < annotRefNos.size(); i++) {
				pageNo = annotRefNos.keyAt(i);
				refNosOfAnnot = annotRefNos.get(pageNo);

				annotLockAnnotsInPageSL(pageNo);
				for (Integer refNo : refNosOfAnnot) {
					// annotFindAnnot resolves a reference number only against the page locked just
					// above, so the lookup must stay between lock and unlock.
					fdfRefNos.add(annotFindAnnot(refNo));
				}
				annotUnlockAnnotsInPageSL();

				pageNoArr[i * 2] = pageNo;
				// The count is the number of requested annotations, not the page total; a
				// reference number that is not found still adds whatever annotFindAnnot returns.
				pageNoArr[i * 2 + 1] = refNosOfAnnot.size();
			}

			int[] fdfRefNoArr = new int[fdfRefNos.size()];
			for (int i = 0; i < fdfRefNoArr.length; i++) {
				fdfRefNoArr[i] = fdfRefNos.get(i);
			}

			return fdfExportAnnotations(this.procHandle, pageNoArr, fdfRefNoArr, new File(this.filePath)
					.getName(), destFile);
		}
	}
	/**
	 * 문서의 폼 필드 및 어노테이션을 FDF 형식으로 내보낸다.
	 */
	public boolean exportToFDF(boolean annotation, boolean form, String destFile) {
		return fdfExport(this.procHandle, annotation, form, new File(this.filePath).getName(),
				destFile);
	}
	/**
	 * 페이지에서 검색어를 찾았는지 여부만 리턴한다.
	 */
	public boolean fastFindTextInPage(int pageNo, String text, boolean matchCase, boolean wholeWord,
									  int options) {
		return fastFindTextInPage(this.procHandle, pageNo, text, matchCase, wholeWord, options);
	}

	public int fieldFindByRefNo(int refNo) {
		return fieldFindByRefNo(this.procHandle, refNo);
	}
	/**
	 * "B"형 불린값
	 */
	public boolean fieldGetBooleanValue(int index, String prop, boolean defValue) {
		return fieldGetBooleanValue(this.procHandle, index, prop, defValue);
	}
	/**
	 * "N"형 네임값
	 */
	public String fieldGetNameValue(int index, String prop) {
		return fieldGetNameValue(this.procHandle, index, prop);
	}
	public int fieldGetNumFields() {
		return fieldGetNumFields(this.procHandle);
	}
	/**
	 * "R"형 부동소수값
	 */
	public double fieldGetRealValue(int index, String prop) {
		return fieldGetRealValue(this.procHandle, index, prop);
	}
	/**
	 * "S"형 문자열값
	 */
	public String fieldGetStringValue(int index, String prop) {
		return fieldGetStringValue(this.procHandle, index, prop);
	}
	public String fieldGetTitle(int index) {
		return fieldGetTitle(this.procHandle, index);
	}
	public boolean fieldSetBooleanValue(int index, String prop, boolean value) {
		synchronized (this.annotLock) {
			// The flag is set before the native call, so even a failed write marks the document as
			// changed since the last save.
			this.corruptedAfterSave = true;
			return fieldSetBooleanValue(this.procHandle, index, prop, value) > 0;
		}
	}
	public boolean fieldSetStringValue(int index, String prop, String value) {
		synchronized (this.annotLock) {
			this.corruptedAfterSave = true;
			return fieldSetStringValue(this.procHandle, index, prop, value) > 0;
		}
	}

	/**
	 * 지정된 페이지를 참조하는 북마크를 찾는다.
	 */
	public int findBookmarkByPage(int pageIndex) {
		return findBookmarkByPage(this.procHandle, pageIndex);
	}
	/**
	 * @return 페이지 상의 문자열 위치를 찾지 못한 경우에는 <code>null</code>
	 */
	public CaretPosition findCaretPos(int pageIndex, float scale, float pageX, float pageY) {
		CaretPosition caretPos = null;
		// A closed document, one about to close, or a prohibited page yields null without reaching
		// the native layer.
		if (isOpened() && !isClosedOrReadyForClose() && (this.prohibitedPages == null || !this.prohibitedPages.isProhibited(pageIndex))) {
			int[] r = new int[2];
			// Page coordinates are truncated to whole units, and the scale is converted by intZoom
			// before the native lookup.
			int ret = findCaretPos(this.procHandle, pageIndex, intZoom(scale), (int) pageX, (int) pageY,
					r);
			// Only a result of 1 counts as a hit; r then holds the two values used to build the
			// caret position.
			if (ret == 1) {
				caretPos = new CaretPosition(r[0], r[1]);
			}
		}
		return caretPos;
	}

	/**
	 * @return 페이지 상의 문자열 위치를 찾지 못한 경우에는 <code>null</code>
	 */
	public CaretPosition findCaretPos(int pageIndex, float scale, PointF pagePoint) {
		return pagePoint == null ? null : findCaretPos(pageIndex, scale, pagePoint.x, pagePoint.y);
	}
	public List<QuadrangleSelection> findTextInPageSL(int pageIndex, String text, boolean matchCase,
													  boolean wholeWord, int options) {
		// Prohibited pages return null rather than an empty list, so callers must check for null.
		return (this.prohibitedPages == null || !this.prohibitedPages.isProhibited(pageIndex)) ? toQuadrangleSelectionsList(
				pageIndex, findTextInPageIntoArray(this.procHandle, pageIndex, text, matchCase, wholeWord, options))
				: null;
	}

	public int findUserAnnotationPage(int sPageIndex) {
		// The space-separated list limits the search to these user annotation subtypes, so links
		// and widgets are skipped.
		return annotFindPageByAnnotType(this.procHandle, sPageIndex,
				"Text FreeText Line Square Circle Polygon Polyline Highlight Underline StrikeOut Stamp Ink");
	}

	/**
	 * Kept by name so it can still be called by that name, for example from native code.
	 */
	@KeepName
	public void firePackagedPDFDocumentBeforeEntryOpen(String entryPath) {
		if (this.pkgListener != null) {
			this.pkgListener.onBeforeEntryOpen(entryPath);
		}
	}

	/**
	 * 모든(all) 상태의 폼 필드를 Flatten한다.
	 */
	public void flattenAllFormField(boolean forceFlattenAll) throws PDFException {
		// Formatted text fields are refreshed first so the flattened appearance shows the
		// formatted value and not the raw one.
		synchronized (this.annotLock) {
			if (this.formService.hasFormFields()) {
				List<FormField> formFields = this.formService.getAcroForm()
						.getList(true);
				if (AssignChecker.isAssigned(formFields)) {
					for (FormField formField : formFields) {
						List<Annotation> fieldAnnots = getFieldAnnotations(formField);
						if (AssignChecker.isAssigned(fieldAnnots)) {
							for (Annotation annot : fieldAnnots) {
								if (annot instanceof TextEditableWidgetAnnotation) {
									TextEditableWidgetAnnotation teFieldAnnot = (TextEditableWidgetAnnotation) annot;
									if (teFieldAnnot.hasContentsFormatter()) {
										// The formatter is only known after the detail lookup, so
										// it is run once per annotation when missing.
										if (!teFieldAnnot.isDetailLookuped()) {
											lookupAnnotationDetail(teFieldAnnot);
										}
										updateFieldFormattedValue(teFieldAnnot);
									}
								}
							}
						}
					}
				}
			}

			// -1 selects every page; the third argument is the inverse of forceFlattenAll, and any
			// result of 0 or less is reported as a failure.
			if (fieldFlattenPage(this.procHandle, -1, !forceFlattenAll, true) <= 0) {
				throw new PDFException("flatten failure");
			}
		}
	}

	/**
	 * 어노테이션 1개를 Flatten한다.
	 */
	public void flattenAnnotation(Annotation annot) throws PDFException {
		synchronized (this.annotLock) {
			// Marked as changed before anything is tried, so a flatten that throws still leaves
			// the flag set.
			this.corruptedAfterSave = true;

			if (annot instanceof TextEditableWidgetAnnotation) {
				TextEditableWidgetAnnotation teFieldAnnot = (TextEditableWidgetAnnotation) annot;
				if (teFieldAnnot.hasContentsFormatter()) {
					if (!teFieldAnnot.isDetailLookuped()) {
						lookupAnnotationDetail(teFieldAnnot);
					}
					updateFieldFormattedValue(teFieldAnnot);
				}
			}

			// The raw index from annotFindAnnot is valid only while this page stays locked, so
			// flattening happens before the unlock.
			annotLockAnnotsInPageSL(annot.getPage());

			int flattenResult = -1;
			int rawRefNo = annotFindAnnot(annot.getRefNo());
			// A negative raw index means the annotation is not on the page; flattenResult stays -1
			// and the exception below is thrown.
			if (rawRefNo >= 0) {
				flattenResult = annotFlatten(this.procHandle, rawRefNo);
			}

			annotUnlockAnnotsInPageSL();

			if (flattenResult <= 0) {
				throw new PDFException("flatten failure");
			}
		}
	}
	/**
	 * 폼(Form) 필드 트리를 생성하여 획득한다.
	 */
	public AcroForm getAcroFormTree() {
		synchronized (this.annotLock) {
			List<FormField> builtFields = new ArrayList<FormField>();
			FormField field;

			// Field indexes run from 0 to fieldsNum-1 and are kept as the identity of each built
			// field.
			int fieldsNum = fieldGetNumFields();
			for (int i = 0; i < fieldsNum; i++) {
				field = null;

				String fType = fieldGetType(this.procHandle, i);
				String fName = fieldGetTitle(this.procHandle, i);
				String fValue = fieldGetValue(this.procHandle, i);
				int fFlags = fieldGetFlags(this.procHandle, i);
				String fDefValue = fieldGetStringValue(i, "DV");

				if (TextField.typeAccept(fType, fFlags)) {
					TextField textField = new TextField(this, i, fName, fFlags, fValue);
					// Flag bits: 0x1000 multiline, 0x2000 password.
					textField.setMultiline((fFlags & 0x1000) != 0);
					textField.setPassword((fFlags & 0x2000) != 0);
					textField.setMaxLength(fieldTxGetMaxLen(this.procHandle, i));
					// Comb is honoured only when it is not combined with multiline, password, or
					// the 0x100000 bit.
					textField.setComb(((fFlags & 0x1000000) != 0) && !textField.isMultiline() && !textField.isPassword() && ((fFlags & 0x100000) == 0));

					field = textField;
				}
				else if (CheckField.typeAccept(fType, fFlags)) {
					field = new CheckField(this, i, fName, fFlags, fValue);
				}
				else if (RadioField.typeAccept(fType, fFlags)) {
					field = new RadioField(this, i, fName, fFlags, fValue);
				}
				else if (PushButtonField.typeAccept(fType, fFlags)) {
					field = new PushButtonField(this, i, fName, fFlags, fValue);
				}
				else if (ComboField.typeAccept(fType, fFlags)) {
					field = new ComboField(this, i, fName, fFlags, fValue, getChoiceOptions(i),
							fieldChGetCurSel(this.procHandle, i));
				}
				else if (ListField.typeAccept(fType, fFlags)) {
					field = new ListField(this, i, fName, fFlags, fValue, getChoiceOptions(i),
							fieldChGetCurSel(this.procHandle, i));
				}
				else if (SignField.typeAccept(fType, fFlags)) {
					field = new SignField(this, i, fName, fFlags, fValue);
				}
				else if (PenField.typeAccept(fType, fFlags)) {
					field = new PenField(this, i, fName, fFlags, fValue);
				}

				// Types that no class accepts are dropped from the tree.
				if (field != null) {
					// With no "DV" entry, the current value is used as the default.
					field.setLegacyDefaultValue(fDefValue != null ? fDefValue : fValue);
					// Bit 2 marks a field as required, bit 1 as read-only.
					field.setRequired((fFlags & 2) != 0);
					field.setReadOnly((fFlags & 1) != 0);

					builtFields.add(field);
				}
			}

			AcroForm acroForm = new AcroForm(this);

			if (!AssignChecker.isEmpty(builtFields)) {
				// Sorting is optional; without it the tree is built in native field order, which
				// can change parent order.
				if (LibConfiguration.USE_FORMFILD_LOOKUP_SORT) {
					Collections.sort(builtFields);
				}

				// Shared across all fields so fields with the same partial name attach to one
				// parent node.
				HashMap<String, FormField> cachedPartialNamedField = new HashMap<String, FormField>();

				for (FormField builtField : builtFields) {
					structAcroFormTree(acroForm, cachedPartialNamedField, builtField);
				}
			}

			return acroForm;
		}
	}
	public List<ReplaceContentData> getActionContentReplaceList() {
		return this.actionContentReplaceList;
	}
	/**
	 * 현재 PDF의 Action 서비스를 획득한다.
	 */
	public ActionService getActionService() {
		return this.actionService;
	}
	public String getActivationPrivatePieceInfo() {
		return getActivationPrivatePieceInfo(this.procHandle);
	}

	/**
	 * @return 어노테이션을 찾지 못한 경우 <code>null</code>
	 */
	public Annotation getAnnotation(int pageIndex, String refNoOrNm) {
		synchronized (this.annotLock) {
			Annotation a;

			annotLockAnnotsInPageSL(pageIndex);

			int rawRefNo = annotFindAnnotByNm(this.procHandle, refNoOrNm);
			if (rawRefNo >= 0) {
				// The failover count is passed to the lookup as the number of widget retries
				// allowed.
				a = getAnnotationWithLockState(pageIndex, rawRefNo, LibConfiguration.ANNOTATION_LOOKUP_WIDGET_FAILOVER_COUNT);
			}
			else {
				a = null;
			}

			annotUnlockAnnotsInPageSL();

			return a;
		}
	}

	/**
	 * 어노테이션 액션에 저장된 목적지의 URI(Uniform Resource Identifier)를 획득한다.
	 */
	public String getAnnotationActionDestURI(Annotation annot) {
		synchronized (this.annotLock) {
			String uri;

			annotLockAnnotsInPageSL(annot.getPage());

			int rawRefNo = annotFindAnnot(annot.getRefNo());
			if (rawRefNo >= 0) {
				uri = annotGetActionDestURI(this.procHandle, rawRefNo);
			}
			else {
				uri = null;
			}

			annotUnlockAnnotsInPageSL();

			return uri;
		}
	}

	/**
	 * 어노테이션 액션의 타깃명을 획득한다.
	 */
	public String[] getAnnotationActionTargetNames(Annotation annot) {
		synchronized (this.annotLock) {
			String[] targetNames = null;
			annotLockAnnotsInPageSL(annot.getPage());
			int rawRefNo = annotFindAnnot(annot.getRefNo());
			if (rawRefNo >= 0) {
				targetNames = annotGetTargetNames(this.procHandle, rawRefNo);
			}
			annotUnlockAnnotsInPageSL();
			return targetNames;
		}
	}
	/**
	 * 어노테이션 액션 타깃의 참조 번호를 획득한다.
	 */
	public int[] getAnnotationActionTargetRefNos(Annotation annot) {
		synchronized (this.annotLock) {
			int[] targetRefNos = null;

			annotLockAnnotsInPageSL(annot.getPage());

			int rawRefNo = annotFindAnnot(annot.getRefNo());
			if (rawRefNo >= 0) {
				targetRefNos = annotGetTargetRefNos(this.procHandle, rawRefNo);
			}

			annotUnlockAnnotsInPageSL();

			return targetRefNos;
		}
	}
	public String getAnnotationAuthor(int pageIndex, String refNoOrNm) {
		synchronized (this.annotLock) {
			String author;

			annotLockAnnotsInPageSL(pageIndex);

			int rawRefNo = annotFindAnnotByNm(this.procHandle, refNoOrNm);
			if (rawRefNo >= 0) {
				author = annotGetAuthor(this.procHandle, rawRefNo);
			}
			else {
				author = null;
			}

			annotUnlockAnnotsInPageSL();

			return author;
		}
	}
	public boolean getAnnotationBooleanValue(Annotation annot, String key, boolean defaultValue) {
		synchronized (this.annotLock) {
			annotLockAnnotsInPageSL(annot.getPage());
			// Unlike the other lookups here, this one uses the handle overload of annotFindAnnot.
			int rawRefNo = annotFindAnnot(this.procHandle, annot.getRefNo());
			if (rawRefNo >= 0) {
				defaultValue = annotGetBooleanValue(this.procHandle, rawRefNo, key, defaultValue);
			}
			annotUnlockAnnotsInPageSL();
			// The default is returned unchanged when the annotation is not found.
			return defaultValue;
		}
	}
	public RectF getAnnotationBounds(int pageIndex, String refNoOrNm, float scale) {
		synchronized (this.annotLock) {
			RectF bounds = null;
			double[] rect;

			annotLockAnnotsInPageSL(pageIndex);

			int rawRefNo = annotFindAnnotByNm(this.procHandle, refNoOrNm);
			if (rawRefNo >= 0) {
				rect = annotGetRect(this.procHandle, rawRefNo, false);
			}
			else {
				rect = null;
			}

			// The page is unlocked before the selection is built, so only the copied rect array is
			// used after this point.
			annotUnlockAnnotsInPageSL();

			if (rect != null) {
				bounds = new RectangleSelection(this, pageIndex, rect).area(scale);
			}

			return bounds;
		}
	}

	/**
	 * @return 데이터가 존재하지 않는 경우 <code>null</code>
	 */
	public Integer getAnnotationColor(int pageIndex, String refNoOrNm) {
		synchronized (this.annotLock) {
			Integer color;
			double[] rawColor;

			annotLockAnnotsInPageSL(pageIndex);

			int rawRefNo = annotFindAnnotByNm(this.procHandle, refNoOrNm);
			if (rawRefNo >= 0) {
				rawColor = annotGetColor(this.procHandle, rawRefNo);
			}
			else {
				rawColor = null;
			}

			annotUnlockAnnotsInPageSL();

			// The transparency lookup takes the lock again itself, so it runs after the unlock; a
			// negative result means none and becomes fully opaque 255.
			int alpha = getAnnotationTransparency(pageIndex, refNoOrNm);
			if (alpha < 0) {
				alpha = 255;
			}

			if (rawColor != null) {
				// Components are expected in 0..1 and are scaled to 0..255; (1, 0.5, 0) gives red
				// 255, green 127, blue 0.
				color = Color.argb(alpha, (int) (rawColor[0] * 255), (int) (rawColor[1] * 255), (int) (rawColor[2] * 255));
			}
			else {
				color = null;
			}

			return color;
		}
	}

	/**
	 * @return 데이터가 존재하지 않는 경우(NULL 상태) <code>null</code>
	 */
	public String getAnnotationContents(int pageIndex, String refNoOrNm) {
		synchronized (this.annotLock) {
			String contents;

			annotLockAnnotsInPageSL(pageIndex);

			int rawRefNo = annotFindAnnotByNm(this.procHandle, refNoOrNm);
			if (rawRefNo >= 0) {
				contents = annotGetContents(this.procHandle, rawRefNo);
			}
			else {
				contents = null;
			}

			annotUnlockAnnotsInPageSL();

			return contents;
		}
	}
	/**
	 * @return 데이터가 존재하지 않는 경우(NULL 상태) <code>null</code>
	 */
	public Date getAnnotationCreationDate(int pageIndex, String refNoOrNm) {
		synchronized (this.annotLock) {
			String strDate;
			Date date;

			annotLockAnnotsInPageSL(pageIndex);

			int rawRefNo = annotFindAnnotByNm(this.procHandle, refNoOrNm);
			if (rawRefNo >= 0) {
				strDate = annotGetStringValue(this.procHandle, rawRefNo, "CreationDate");
			}
			else {
				strDate = null;
			}

			annotUnlockAnnotsInPageSL();

			// A date that cannot be parsed is logged and returned as null, the same as a missing
			// one.
			if (strDate != null) {
				try {
					date = PDFUtil.toDate(strDate);
				}
				catch (Exception e) {
					LogUtil.e(e);
					date = null;
				}
			}
			else {
				date = null;
			}

			return date;
		}
	}

	/**
	 * 어노테이션 이미지 데이터를 획득한다.
	 * @return <code>true</code>: 정상 출력처리 성공, <code>false: 개체없음 또는 실패</code>
	 */
	public boolean getAnnotationImageData(int pageIndex, int refNo, OutputStream out) throws IOException {
		synchronized (this.annotLock) {
			boolean success = false;

			// The unlock sits in finally because writing to the stream can throw an IOException
			// while the page is locked.
			annotLockAnnotsInPageSL(pageIndex);
			try {
				int rawRefNo = annotFindAnnot(refNo);
				if (rawRefNo >= 0) {
					// 다음 함수 내부에서 출력 스트림을 사용한다.
					success = getAnnotationImageDataWithLockState(rawRefNo, out);
				}
			}
			finally {
				annotUnlockAnnotsInPageSL();
			}

			return success;
		}
	}

	/**
	 * 어노테이션 이미지 데이터를 획득한다.
	 */
	public boolean getAnnotationImageData(Annotation annot, OutputStream out) throws IOException {
		return getAnnotationImageData(annot.getPage(), annot.getRefNo(), out);
	}

	public Integer getAnnotationInnerColor(int pageNumber, String annotId) {
		synchronized (annotLock) {
			annotLockAnnotsInPageSL(pageNumber);

			Integer innerColor = null;
			int index = annotFindAnnotByNm(procHandle, annotId);
			double[] rgb = null;
			if (index >= 0)
				rgb = annotGetInnerColor(procHandle, index);
			annotUnlockAnnotsInPageSL();

			// The transparency lookup runs after the page's annotations are unlocked because it
			// takes that lock itself; the outer annotLock is reentrant, so holding it here is
			// allowed.
			int transparency = getAnnotationTransparency(pageNumber, annotId);
			// A negative transparency means the annotation was not found or has no opacity value,
			// so the color is treated as fully opaque (alpha 255).
			if (transparency < 0)
				transparency = 255;

			if (rgb != null)
				innerColor = Color.argb(transparency, (int) (rgb[0] * 255.0), (int) (rgb[1] * 255.0), (int) (rgb[2] * 255.0));
			return innerColor;
		}

	}

	public int getAnnotationIntValue(Annotation annotation, String fieldName, int defaultValue) {
		synchronized (annotLock) {
			annotLockAnnotsInPageSL(annotation.getPage());

			int r = defaultValue;
			int index = annotFindAnnot(procHandle, annotation.getRefNo());
			if (index >= 0)
				r = annotGetIntValue(procHandle, index, fieldName, defaultValue);
			annotUnlockAnnotsInPageSL();

			return r;
		}
	}



	public String getAnnotationJavaScript(Annotation annotation) {
		return getAnnotationJavaScript(annotation, null);
	}

	public String getAnnotationJavaScript(Annotation annotation, String type) {
		synchronized (annotLock) {
			annotLockAnnotsInPageSL(annotation.getPage());
			int annotationIndex = annotFindAnnot(annotation.getRefNo());
			String r = annotGetJavaScript(procHandle, annotationIndex, type);
			annotUnlockAnnotsInPageSL();

			return r;
		}
	}

	public Date getAnnotationModifyDate(int pageNumber, String annotId) {
		synchronized (annotLock) {
			annotLockAnnotsInPageSL(pageNumber);

			Date o = null;
			int index = annotFindAnnotByNm(procHandle, annotId);
			String modifyData = null;
			if (index >= 0)
				modifyData = annotGetStringValue(procHandle, index, "M");
			annotUnlockAnnotsInPageSL();

			// An unparsable modify date ("M" entry) is logged and null is returned.
			if (modifyData != null) {
				try {
					o = PDFUtil.toDate(modifyData);
				} catch (Exception ignore) {
					LogUtil.e(ignore);

				}
			}

			return o;
		}
	}

	public String getAnnotationNameValue(int pageNumber, String annotationId, String fieldName) {
		synchronized (annotLock) {
			String r = null;

			annotLockAnnotsInPageSL(pageNumber);
			int index = annotFindAnnotByNm(procHandle, annotationId);
			if (index >= 0)
				r = annotGetNameValue(procHandle, index, fieldName);
			annotUnlockAnnotsInPageSL();

			return r;
		}
	}

	public String getAnnotationNameValue(Annotation annotation, String fieldId, String defaultValue) {

		synchronized (annotLock) {
			annotLockAnnotsInPageSL(annotation.getPage());

			String r = defaultValue;
			int index = annotFindAnnot(procHandle, annotation.getRefNo());
			if (index >= 0)
				r = annotGetNameValue(procHandle, index, fieldId);
			annotUnlockAnnotsInPageSL();

			return r;
		}
	}

	public List<Reply> getAnnotationReplies(Annotation annotation, boolean loadReplies) {
		return getAnnotationReplies(annotation.getPage(), annotation.getRefNo(), loadReplies);
	}

	public List<Reply> getAnnotationReplies(int pageNo, int refNo, boolean loadReplies) {
		synchronized (annotLock) {
			annotLockAnnotsInPageSL(pageNo);

			List<Reply> result = new ArrayList<Reply>();
			int i = annotFindAnnot(refNo);
			// Integer.MAX_VALUE is passed as the limit so that every reply is returned.
			int[] replies = annotGetReplies(procHandle, i, Integer.MAX_VALUE);

			if (AssignChecker.isAssigned(replies)) {
				for (int r : replies) {
					Reply reply = getAnnotationReplyWithLockState(pageNo, refNo, r);
					// Replies of each reply are collected only when loadReplies is false; this is
					// the reverse of what the flag name suggests, so check callers before changing
					// it.
					if (!loadReplies) {
						getAnnotationRepliesWithLockState(reply);
					}
					result.add(reply);
				}
			}

			annotUnlockAnnotsInPageSL();
			return result;
		}

	}

	public AnnotationService getAnnotationService() {
		return annotationService;
	}



	public String getAnnotationStringValue(Annotation annotation, String fieldName) {
		synchronized (annotLock) {
			String r = null;

			annotLockAnnotsInPageSL(annotation.getPage());
			int index = annotFindAnnot(procHandle, annotation.getRefNo());
			if (index >= 0)
				r = annotGetStringValue(procHandle, index, fieldName);
			annotUnlockAnnotsInPageSL();

			return r;
		}
	}

	public String getAnnotationStringValue(int pageNumber, String annotId, String fieldName) {
		synchronized (annotLock) {
			String r = null;

			annotLockAnnotsInPageSL(pageNumber);
			int index = annotFindAnnotByNm(procHandle, annotId);
			if (index >= 0)
				r = annotGetStringValue(procHandle, index, fieldName);
			annotUnlockAnnotsInPageSL();

			return r;
		}
	}

	public String getAnnotationSubject(int pageNumber, String annotationId) {
		synchronized (annotLock) {
			String r = null;

			annotLockAnnotsInPageSL(pageNumber);
			int index = annotFindAnnotByNm(procHandle, annotationId);
			if (index >= 0)
				r = annotGetSubject(procHandle, index);
			annotUnlockAnnotsInPageSL();

			return r;
		}
	}

	public int getAnnotationTransparency(int pageNumber, String annotId) {
		synchronized (annotLock) {
			Double r = null;

			annotLockAnnotsInPageSL(pageNumber);
			int index = annotFindAnnotByNm(procHandle, annotId);
			if (index >= 0)
				r = annotGetTransparency(procHandle, index);
			annotUnlockAnnotsInPageSL();

			// Opacity from 0.0 to 1.0 is scaled to an alpha value, e.g. 0.5 becomes 127. -1 means
			// the annotation was not found or has no value.
			return r == null ? -1 : (int) (r.doubleValue() * 255.0);
		}
	}

	public String getAnnotationType(int pageNumber, String annotId) {
		synchronized (annotLock) {
			String r = null;

			annotLockAnnotsInPageSL(pageNumber);
			int index = annotFindAnnotByNm(procHandle, annotId);
			if (index >= 0)
				r = annotGetType(procHandle, index);
			annotUnlockAnnotsInPageSL();

			return r;
		}
	}

	public List<Annotation> getAnnotations(int pageNumber) {
		synchronized (annotLock) {
			int annotationCount = annotLockAnnotsInPageSL(pageNumber);

			List<Annotation> result = null;

			if (annotationCount > 0) {
				result = new ArrayList<Annotation>();
				for (int i = 0; i < annotationCount; i++) {
					// Each annotation is built while the page is still locked, so the
					// "WithLockState" helper must not lock or unlock the page itself.
					Annotation annotation = getAnnotationWithLockState(pageNumber, i, LibConfiguration.ANNOTATION_LOOKUP_WIDGET_FAILOVER_COUNT);
					if (annotation != null) {
						result.add(annotation);
					}
				}
			}

			annotUnlockAnnotsInPageSL();

			// Callers get null, never an empty list, when the page has no annotations or none
			// could be built.
			if (!AssignChecker.isEmpty(result)) {
				return result;
			} else {
				return null;
			}
		}
	}

	public Article getArticle(final int articleIndex) {
		Article article = new Article();
		article.setTitle(getArticleInfo(procHandle, articleIndex, "Title"));

		List<RectangleSelection> beeds = new ArrayList<RectangleSelection>();

		// Beads are the rectangles that make up an article's reading flow. Each one may sit on a
		// different page, so its page is read separately.
		int numBeeds = getNumBeadsInArticle(procHandle, articleIndex);
		for (int i = 0; i < numBeeds; i++) {
			int pageIndex = getArticlePage(procHandle, articleIndex, i);
			double[] rect = new double[4];
			getArticleRect(procHandle, articleIndex, i, rect);
			beeds.add(new RectangleSelection(this, pageIndex, rect));
		}

		article.setBeeds(beeds);
		return article;
	}

	public List<Article> getArticlesInDocument() {
		// Page 0 is passed here to lock articles for the whole document, while getArticlesInPage
		// passes a real page index.
		lockArticlesInPage(procHandle, 0);
		// getArticles reads from the article set locked just above, so the lock and unlock must
		// surround it.
		List<Article> result = getArticles();
		unlockArticlesInPage(procHandle);
		return result;
	}

	public List<Article> getArticlesInPage(final int pageIndex) {
		lockArticlesInPage(procHandle, pageIndex);
		List<Article> result = getArticles();
		unlockArticlesInPage(procHandle);
		return result;
	}

	public List<DocumentAttachedFile> getAttachedFileList() {
		List<DocumentAttachedFile> result = new ArrayList<DocumentAttachedFile>();
		synchronized (nativeLock) {
			// This is diagnostic logging only. It records the call stack when this native-locked
			// call may hold up higher-priority work.
			if (LibConfiguration.SHINHAN_LOG && isNowHasHighPriorityWorkingThanRender()) {
				Log.d("DocViewer", "## native lock for getAttachedFileList ");
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				new Exception().printStackTrace(pw);
				Log.d("DocViewer", "## stack trace : \n" + sw.toString());
			}

			int count = attachmentGetCount(procHandle);
			for (int i = 0; i < count; i++) {
				DocumentAttachedFile documentAttachedFile = new DocumentAttachedFile();
				documentAttachedFile.setName(attachmentGetName(procHandle, i));
				documentAttachedFile.setFileName(attachmentGetFileName(procHandle, i));
				documentAttachedFile.setDesc(attachmentGetDesc(procHandle, i));
				documentAttachedFile.setMimeType(attachmentGetType(procHandle, i));
				documentAttachedFile.setSize(attachmentGetSize(procHandle, i));

				// A date string that cannot be parsed is logged and the date is left unset, so one
				// bad date does not drop the whole attachment entry.
				try {
					documentAttachedFile.setCreationDate(PDFUtil.toDate(attachmentGetCreationDate(procHandle, i)));
				} catch (Exception ignore) {
					LogUtil.e(ignore);

				}
				try {
					documentAttachedFile.setModDate(PDFUtil.toDate(attachmentGetModDate(procHandle, i)));
				} catch (Exception ignore) {
					LogUtil.e(ignore);

				}
				result.add(documentAttachedFile);
			}
			return result;
		}

	}

	public View getBannerView() {
		return getMultiplConfigurationService().get_USE_BANNER_VIEW() && bannerView != null ? bannerView.getBannerView() : null;
	}

	public int getBookDirection() {
		return bookDirection;
	}

	public int getBookDirectionSetting() {
		return configuration.getInt("bookreaddirection", 0);
	}

	public int getBookmarkColor(int index) {
		double[] rgb = getBookmarkColor(procHandle, index);
		// Bookmark colors are always returned fully opaque, and each channel is scaled from 0..1
		// to 0..255.
		return Color.argb(255, (int) (rgb[0] * 255.0), (int) (rgb[1] * 255.0), (int) (rgb[2] * 255.0));
	}

	public int getBookmarkCount() {
		return getBookmarkCount(procHandle);
	}

	public int getBookmarkPageNo(int index) {
		return getBookmarkPageNo(procHandle, index);
	}

	/**
	 * Double-checked lazy creation. The lock is on the class object, so it is shared by every PDF
	 * instance.
	 */
	public BookmarkService getBookmarkService() {
		if (bookmarkService == null) {
			synchronized (BookmarkService.class) {
				if (bookmarkService == null) {
					bookmarkService = new BookmarkService(this);
				}
			}
		}
		return bookmarkService;
	}

	public String getBookmarkTitle(int index) {
		return getBookmarkTitle(procHandle, index);
	}

	/**
	 * Returns (field title, calculate script) pairs in the document's calculation order. A field
	 * is left out when either value is missing.
	 */
	public List<KeyValuePair<String, String>> getCalcurationOrder() {
		synchronized (annotLock) {
			List<KeyValuePair<String, String>> result = new ArrayList<KeyValuePair<String, String>>();
			int[] list = fieldGetCalcurationOrder(procHandle);
			if (AssignChecker.isAssigned(list)) {
				for (int i = 0; i < list.length; i++) {

					// 필드 프로퍼티 수집.
					int fieldIndex = fieldFindByRefNo(list[i]);
					String title = fieldGetTitle(fieldIndex);
					String script = fieldGetJavaScriptForCalculate(fieldIndex);

					// 필드에 script 없으면 애노테이션에서 찾는다.
					if (AssignChecker.isEmpty(script)) {
						int annotationCount = fieldGetNumAnnots(procHandle, fieldIndex);
						for (int j = 0; j < annotationCount; j++) {

							// 애노테이션 프로퍼티 수집.
							int pg = fieldGetAnnotPage(procHandle, fieldIndex, j);
							int ref = fieldGetAnnotRef(procHandle, fieldIndex, j);
							// The annotation's page must be locked before annotFindAnnot can
							// resolve the ref number on that page.
							annotLockAnnotsInPageSL(pg);
							int annotIndex = annotFindAnnot(ref);
							script = annotGetJavaScriptForCalculate(procHandle, annotIndex);
							annotUnlockAnnotsInPageSL();

							if (AssignChecker.isAssigned(script)) {
								break;
							}
						}
					}

					if (AssignChecker.isAssigned(new String[]{title, script})) {
						result.add(new KeyValuePair<String, String>(title, script));
					}
				}
			}

			return result;
		}
	}

	public PDFConfiguration getConfiguration() {
		return configuration;
	}

	public CustomNoteIconFactory getCustomNoteIconFactory() {
		return customNoteIconFactory;
	}

	public CustomQuizIconFactory getCustomQuizIconFactory() {
		return customQuizIconFactory;
	}

	/**
	 * Double-checked lazy creation, the same as getBookmarkService.
	 */
	public DocInfoService getDocInfoService() {
		if (docInfoService == null) {
			synchronized (DocInfoService.class) {
				if (docInfoService == null) {
					docInfoService = new DocInfoService(this);
				}
			}
		}
		return docInfoService;
	}

	public String getDocKeys1() {
		return getDocKeys1(procHandle);
	}

	public String getDocKeys2() {
		return getDocKeys2(procHandle);
	}

	public String[] getDocumentJavaScriptList() {
		return getDocumentJavaScriptList(procHandle);
	}

	public Rect getEmptyTrimedBounds(Bitmap image) {
		int[] trimEmpty = trimEmpty(procHandle, image);
		// The native result is left, top, right and bottom of the non-empty area. null means
		// nothing was trimmed or found.
		return trimEmpty == null ? null : new Rect(trimEmpty[0], trimEmpty[1], trimEmpty[2], trimEmpty[3]);
	}

	public String getEncryptFilterSL() {
		return getEncryptFilter(procHandle);
	}

	/**
	 * Returns an empty string on success, for unknown codes, or when no document handle is open.
	 */
	public String getErrorString() {
		String errStr = "";
		if (!(procHandle == 0)) {
			int errno = getErrorCode(procHandle);
			switch (errno) {
				case 0: // 성공
					break;
				// Codes 9992 to 9994 are DRM failures, kept separate from the general open errors
				// 1 to 4.
				case 9992:
					errStr = Message.ERROR_DRM_TIMEBOMB_EXPIRATION_DATE_EXCEEDED;
					break;
				case 9993:
					errStr = Message.ERROR_DRM_TIMEBOMB_FORMAT_IS_WRONG;
					break;
				case 9994:
					errStr = Message.ERROR_DRM_OPENCOUNT_EXCEED;
					break;
				case 1: // ERR_NO_SUCH_FILE
					errStr = Message.ERROR_OPEN_WRONG_PATH;
					break;
				case 2: // ERR_INVALID_DOCUMENT_SET
					errStr = Message.ERROR_OPEN_WRONG_FORMAT_OR_DAMAGED_FILE;
					break;
				case 3: // ERR_FAILED_TO_OPEN_DOC;
					errStr = Message.ERROR_OPEN_WRONG_FORMAT_OR_DAMAGED_FILE;
					break;
				case 4: // ERR_NEED_DECRYPTION_PASSWORD;
					errStr = Message.ERROR_OPEN_ENCRYPTED_FILE;
					break;
				default:
					break;
			}
		}
		return errStr;
	}

	public TextAnnotationUserData.ExNoteIconFactory getExNoteIconFactory() {
		return exNoteIconFactory;
	}

	public Annotation getFieldAnnotation(FormField field, int index) {
		// When the new field handling is on and no document is open, field annotations are
		// resolved without native access.
		if (LibConfiguration.FIELDWORK_NEW_HANDLE && !isOpened()) {
			return instantGetFieldAnnotation(field, index);
		}

		synchronized (annotLock) {
			Annotation annotation = null;
			int fieldIndex = field.getIndex();

			// index is zero-based, so the field must have at least index + 1 widgets.
			if (fieldGetNumAnnots(procHandle, fieldIndex) >= index + 1) {
				int pageIndex = fieldGetAnnotPage(procHandle, fieldIndex, index);

				// Page annotations are looked up on first use so that findFromLookuped can find
				// the ref number.
				if (!annotationService.isAnnotationsLookupProcessed(pageIndex)) {
					annotationService.lookupAnnotations(pageIndex);
				}

				int refNo = fieldGetAnnotRef(procHandle, fieldIndex, index);
				annotation = annotationService.findFromLookuped(pageIndex, refNo);
			}
			return annotation;
		}
	}

	public int getFieldAnnotationCount(FormField field) {
		synchronized (annotLock) {
			return fieldGetNumAnnots(procHandle, field.getIndex());
		}
	}

	public List<Integer> getFieldAnnotationPages(FormField field) {
		synchronized (annotLock) {
			int fieldIndex = field.getIndex();
			int count = fieldGetNumAnnots(procHandle, fieldIndex);
			List<Integer> result = new ArrayList<Integer>();
			for (int i = 0; i < count; i++) {
				result.add(fieldGetAnnotPage(procHandle, fieldIndex, i));
			}
			return result;
		}
	}

	public List<Annotation> getFieldAnnotations(FormField field) {
		if (LibConfiguration.FIELDWORK_NEW_HANDLE && !isOpened()) {
			return instantGetFieldAnnotations(field);
		}

		synchronized (annotLock) {

			List<Annotation> result = new ArrayList<Annotation>();
			int fieldIndex = field.getIndex();
			int count = fieldGetNumAnnots(procHandle, fieldIndex);

			for (int i = 0; i < count; i++) {
				int pageIndex = fieldGetAnnotPage(procHandle, fieldIndex, i);

				if (!annotationService.isAnnotationsLookupProcessed(pageIndex)) {
					annotationService.lookupAnnotations(pageIndex);
				}

				int refNo = fieldGetAnnotRef(procHandle, fieldIndex, i);
				Annotation annotation = annotationService.findFromLookuped(pageIndex, refNo);

				if (annotation != null) {
					result.add(annotation);
				}
			}

			return result;
		}
	}

	public List<Annotation> getFieldAnnotations(FormField field, int pageIndex) {
		if (LibConfiguration.FIELDWORK_NEW_HANDLE && !isOpened()) {
			return instantGetFieldAnnotations(field, pageIndex);
		}


		synchronized (annotLock) {

			List<Annotation> result = new ArrayList<Annotation>();
			int fieldIndex = field.getIndex();
			int count = fieldGetNumAnnots(procHandle, fieldIndex);

			for (int i = 0; i < count; i++) {
				int currentPageIndex = fieldGetAnnotPage(procHandle, fieldIndex, i);

				// Only widgets on the requested page are resolved, so other pages are never looked
				// up.
				if (currentPageIndex == pageIndex) {
					if (!annotationService.isAnnotationsLookupProcessed(pageIndex)) {
						annotationService.lookupAnnotations(pageIndex);
					}
					int refNo = fieldGetAnnotRef(procHandle, fieldIndex, i);
					Annotation annotation = annotationService.findFromLookuped(pageIndex, refNo);

					if (annotation != null) {
						result.add(annotation);
					}
				}
			}

			return result;
		}
	}

	public String getFieldTip(FormFieldWidget formFieldWidget) {
		return fieldGetTip(formFieldWidget.getField().getIndex(), formFieldWidget.getIndexInField());
	}

	public FileAttachmentService getFileAttachmentService() {
		return fileAttachmentService;
	}

	public String getFilePath() {
		return filePath;
	}

	public List<FormField> getFormFieldsForQuizGroup(String fieldName) {
		List<FormField> fields = new ArrayList<FormField>();

		int[] fieldIndexList = quizFindFieldsForQuizGroup(procHandle, fieldName);
		if (AssignChecker.isAssigned(fieldIndexList)) {
			for (int i : fieldIndexList) {
				// Field indexes that the form does not know are skipped silently.
				FormField field = getFormService().getAcroForm().findByFieldIndex(i);
				if (field != null) {
					fields.add(field);
				}
			}
		}

		return fields;
	}

	public FormService getFormService() {
		return formService;
	}
    

    /**
     * 현재 페이지의 특정 줄에 대한 하이라이트 좌표를 가져옴
     */
    public List<QuadrangleSelection> getHighlightInLine(int lineCharIndex) {
        int[] start = new int[2];
        int[] end = new int[2];
        getLineCaretPos(procHandle, page, lineCharIndex, start, end);
        return getHighlightInRange(new CaretPosition(start[0], start[1]), new CaretPosition(end[0], end[1]));
    }

    /**
     * 특정 범위의 하이라이트 좌표를 가져옴
     * 
     * @param start CaretPosition 
     * @param end CaretPosition
     * @return 좌표 목록
     */
    public List<QuadrangleSelection> getHighlightInRange(int pageNumber, CaretPosition start, CaretPosition end) {
        List<QuadrangleSelection> returnValue = null;

        if (isOpened() && !isClosedOrReadyForClose() && start != null && end != null) {
            returnValue = toQuadrangleSelectionsList(pageNumber, getHighlightInRange(procHandle, pageNumber, start.wordIndex, start.charIndex, end.wordIndex, end.charIndex));
        }

        return returnValue;
    }

    /**
     * 특정 범위의 하이라이트 좌표를 가져옴
     * 
     * @param start CaretPosition
     * @param end CaretPosition
     * @return 좌표 목록
     */
    public List<QuadrangleSelection> getHighlightInRange(CaretPosition start, CaretPosition end) {
        return getHighlightInRange(page, start, end);
    }

    /**
     * 특정 페이지 내에서 지정된 좌표와 교집합이 있는 텍스트 블럭을 찾아 반환합니다.
     * 
     * 주어진 좌표와 교집합이 있는 텍스트블럭이 없을 경우에는 includeTextFlowOnFailure 에 따라
     * 같은 페이지 내에 혹시 포함되는 외부 플로우가 있는지 확인하고 플로우 영역의 Bound를
     * 가져옵니다.
     * 
     * @param targetBound 테스트를 하려는 대상 영역
     * @param pageNumber 대상 페이지 번호
     * @param includeTextFlowOnFailure 테스트하려는 페이지에서 텍스트 플로우 영역의 교차 검증을 수행하려는 지 여부
     * @return 주어진 영역과 텍스트가 교차하는 텍스트 블럭 영역의 bound, 없으면 null
     */
    public RectangleSelection getHittedTextBlockBounds(int pageNumber, float zoom, RectF targetBound, boolean includeTextFlowOnFailure) {

        RectangleSelection returnValue = null;

        int flowCount = getTextFlowCount(procHandle, pageNumber);

        for (int f = 0; f < flowCount; f++) {
            int colCount = getTextColumnCount(procHandle, pageNumber, f);
            for (int c = 0; c < colCount; c++) {
                int blockCount = getTextBlockCount(procHandle, pageNumber, f, c);

                for (int b = 0; b < blockCount; b++) {
                    double[] tempBound = new double[4];
                    // A bounding-box result of 0 or less means the block has no usable box and is
                    // skipped.
                    if (getTextBlockBBox(procHandle, pageNumber, f, c, b, tempBound) > 0) {

                        // returnValue is overwritten for each block, but only a block whose area
                        // at this zoom intersects the target is returned; the method ends with
                        // null, not with the last block tried.
                        returnValue = new RectangleSelection(this, pageNumber, tempBound);

                        RectF intersection = returnValue.area(zoom);

                        if (RectF.intersects(intersection, targetBound)) {

                            return returnValue;
                        }
                    }
                }
            }
        }

        // Flow boxes are tried only after no text block matched, so a block hit always wins over
        // the coarser flow area.
        if (includeTextFlowOnFailure) {
            for (int f = 0; f < flowCount; f++) {
                double[] tempBound = new double[4];
                int textFlowBBox = getTextFlowBBox(procHandle, pageNumber, f, tempBound);
                
                if (textFlowBBox > 0) {
                    returnValue = new RectangleSelection(this, pageNumber, tempBound);
                    RectF intersection = returnValue.area(zoom);

                    if (RectF.intersects(intersection, targetBound)) {
                        return returnValue;
                    }
                }
            }
        }

        return null;
    }

    /**
     * 특정 페이지 내에서 지정된 좌표와 교집합이 있는 텍스트 컬럼을 찾아 반환합니다.
     * 
     * 텍스트 컬럼 목록이 없을 경우에는 includeTextFlowOnFailure 에 따라
     * 같은 페이지 내에 혹시 포함되는 외부 플로우가 있는지 확인하고 플로우 영역의 Bound를
     * 가져옵니다.
     * 
     * @param targetBound 테스트를 하려는 대상 영역
     * @param pageNumber 대상 페이지 번호
     * @param includeTextFlowOnFailure 테스트하려는 페이지에서 텍스트 플로우 영역의 교차 검증을 수행하려는 지 여부
     * @return 주어진 영역과 텍스트가 교차하는 텍스트 컬럼 영역의 bound, 없으면 null
     */
    @Deprecated
    public RectangleSelection getHittedTextColumnBounds(int pageNumber, float zoom, RectF targetBound, boolean includeTextFlowOnFailure) {

        List<TextColumn> columns = getTextColumnListSL();
        if (AssignChecker.isAssigned(columns)) {
            for (TextColumn col : columns) {
                RectangleSelection colRangle = col.getRectangleSelection();

                RectF intersection = colRangle.area(zoom);

                if (RectF.intersects(intersection, targetBound)) {
                    return colRangle;
                }
            }
        } else if (includeTextFlowOnFailure) {
            int flowCount = getTextFlowCount(procHandle, pageNumber);

            for (int f = 0; f < flowCount; f++) {
                double[] tempBound = new double[4];
                int textFlowBBox = getTextFlowBBox(procHandle, pageNumber, f, tempBound);
                if (textFlowBBox > 0) {

                    RectangleSelection flowRangle = new RectangleSelection(this, pageNumber, tempBound);
                    RectF intersection = flowRangle.area(zoom);

                    if (RectF.intersects(intersection, targetBound)) {
                        return flowRangle;
                    }
                }

            }
        }

        return null;
    }

    /**
     * 대상 페이지의 이미지 블록 영역을 반환합니다.
     * 
     * @param page 대상 페이지 번호
     * @return 이미지 블록의 RectangleSelection 리스트, 이미지 블록이 없으면 null
     */
    public List<RectangleSelection> getImageBlockList(int page) {
        int count = getImageBlockCount(procHandle, page);
        List<RectangleSelection> returnValue = null;
        
        // Zero or a negative count yields null rather than an empty list; boxes whose lookup does
        // not return exactly 1 are left out, so the list can be shorter than count.
        if (count <= 0) {
            return null;
        }
        
        returnValue = new ArrayList<RectangleSelection>();
        for (int i = 0; i < count; i++) {
            double[] b = new double[4];
            int result = getImageBlockBBox(procHandle, page, i, b);
            if (result == 1) {
                RectangleSelection rangle = new RectangleSelection(this, page, b);
                returnValue.add(rangle);
            } 
        }
        
        return returnValue;
        
    }

    public InternalBookmarkService getInternalBookmarkService() {
        if (internalBookmarkService == null) {
            // Double-checked lazy creation; the lock is on the class, so it is shared by all PDF
            // instances.
            synchronized(InternalBookmarkService.class) {
                if (internalBookmarkService == null) {
                    internalBookmarkService = new InternalBookmarkService(this);
                }
            }
        }
        return internalBookmarkService;
    }

    @Deprecated
    public Bitmap getLegacyThumbnailedBitmap(int page, float scale, int x, int y, int width, int height, boolean predrawAnnotations) {
        Bitmap returnValue = null;

        // Rendering proceeds only while the document is not closing and the page is valid;
        // otherwise null is returned.
        if (!isClosedOrReadyForClose() && isValidPage(page)) {
            if (!isCanSubThreadThumbnailRender()) {
                // 진행 중인 렌더링이 끝날 때까지 대기
                while (isOpened() && getRenderingStateSL() != RENDER_STATE_DOING_NOTHING) {
                    try {
                        Thread.sleep(100L);
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }
                returnValue = getRenderedBitmapInner(page, scale, x, y, width, height, RenderPurpose.THUMBNAIL);

                if (predrawAnnotations) {
                    Canvas canvas = new Canvas(returnValue);
                    canvas.save();
                    // The canvas is shifted by the crop origin so annotations drawn in page
                    // coordinates line up with the sub-rectangle that was rendered.
                    canvas.translate(-x, -y);

                    predrawAnnotation(canvas, page, scale, false);

                    canvas.restore();
                }
            } else {
                returnValue = getSubThreadThumbnailedBitmapInner(page, scale, x, y, width, height, false, false, predrawAnnotations);
            }
        }

        return returnValue;
    }

    @Deprecated
    public Bitmap getLegacyThumbnailedBitmap(int page, int maxThumbnailWidth) {
        return getLegacyThumbnailedBitmap(page, maxThumbnailWidth, false);
    }

    @Deprecated
    public Bitmap getLegacyThumbnailedBitmap(int page, int maxThumbnailWidth, boolean predrawAnnotations) {
        float scale = 0;

        // The scale fits the shorter side of the page at 100% to maxThumbnailWidth; for example, a
        // 600x800 page with a maximum of 150 gives a scale of 0.25, or 150x200.
        if (getSinglePageWidth(page, 1) < getSinglePageHeight(page, 1)) {
            scale = (float) maxThumbnailWidth / (float) getSinglePageWidth(page, (float) 1);
        } else {
            scale = (float) maxThumbnailWidth / (float) getSinglePageHeight(page, (float) 1);
        }

        int renderedWidth = getSinglePageWidth(page, scale);
        int renderedHeight = getSinglePageHeight(page, scale);

        // A zero or negative size means the page could not be measured, and no bitmap is
        // requested.
        if (renderedWidth > 0 && renderedHeight > 0) {
            return getLegacyThumbnailedBitmap(page, scale, 0, 0, renderedWidth, renderedHeight, predrawAnnotations);
        } else {
            return null;
        }
    }

   /**
     * 텍스트 마크업 주석의 각 영역에 놓인 텍스트를 구합니다.
     * ADJUST_MARKED_AREA_FOR_TEXT 가 켜져 있으면 영역의 양 끝을 x축 방향으로 1 만큼 안쪽으로 줄여 찾습니다.
     * @param annotation
     * @return 영역별 텍스트 목록
     */
    public List<String> getMarkedText(TextMarkupAnnotation annotation) {
        List<String> returnValue = null;

        if (isOpened() && !isClosedOrReadyForClose()) {
            List<QuadrangleSelection> selections = annotation.getQuads();

            if (!AssignChecker.isEmpty(selections)) {
                List<String> strings = new ArrayList<String>(selections.size());

                for (QuadrangleSelection selection : selections) {
                    PointF left = selection.leftMiddle(zoom);
                    PointF right = selection.rightMiddle(zoom);

                    if (LibConfiguration.ADJUST_MARKED_AREA_FOR_TEXT) {
                        // The quad ends are pulled 1 unit inward so a caret lookup on the edge
                        // does not pick up a character next to the marked area.
                        left.offset(1, 0);
                        right.offset(-1, 0);
                    }

                    CaretPosition sp = findCaretPos(annotation.getPage(), zoom, left);
                    CaretPosition ep = findCaretPos(annotation.getPage(), zoom, right);

                    String str = getTextInRange(annotation.getPage(), sp, ep);
                    // Areas whose text comes back unassigned are dropped, so the result may have
                    // fewer entries than the annotation has quads.
                    if (AssignChecker.isAssigned(str)){
                        strings.add(str);
                    }
                }

                returnValue = strings;
            }
        }
        return returnValue;
    }

    public String getMediaTempPath() {
        return mediaTempPath;
    }
     public int getMemoryLackCount() {
        return memoryLackCount;
    }
         

    public MultipleConfigurationService getMultiplConfigurationService() {
        return multiplConfigurationService;
    }

    /**
     * 외부에서 공개하는 고유 id를 구합니다.
     * 
     * @return 파일패스가 있으면 그 sha1 해시
     */
    public String getMutableUid() {
        // The cached uid is the fallback; a file path takes priority and is hashed with SHA-1,
        // falling back to the raw path if hashing throws.
        String returnValue = unsafeUidForCurrentStateCaching;

        if (AssignChecker.isAssigned(this.filePath)) {

            try {
                returnValue = HexStringUtil.hashWithSHA1(this.filePath, "UTF-8");
            } catch (Exception e) {
                LogUtil.e(e);
                returnValue = this.filePath;
            }
        } else {
            // Without a file path, a document id found in the trailer replaces the cached value
            // only when detection is enabled and an id is found.
            if (LibConfiguration.TRAILER_DOCID_DETECTION) {
                String foundId = lookupOriginalDocumentIDInTrailer();
                if (AssignChecker.isAssigned(foundId)) {
                    returnValue =  foundId;
                }
            }
        }

        return returnValue;
    }

    

    public OpenFrom getOpenFrom() {
        return openFrom;
    }

    /**
     * 두페이지 보기 모드에서 현재 페이지와 짝을 이루는 반대쪽 페이지 번호를 구합니다.
     */
    public int getOtherPageInDoublePageView() {
        return getOtherPageInDoublePageView(getPage());
    }

    /**
     * 두페이지 보기 모드에서 특정 페이지와 짝을 이루는 반대쪽 페이지 번호를 구합니다.
     * 
     * @param wantedPage 기준 페이지 번호
     * @return 읽는 방향과 좌우 위치에 따라 기준 페이지의 앞 또는 뒤 페이지 번호
     */
    public int getOtherPageInDoublePageView(int wantedPage) {
        int returnValue;

        boolean isLeft = isLeftInDoublePageView(wantedPage);

        // Which neighbour pairs with a page depends on both its side and the reading direction;
        // for example, a left page 4 pairs with 5 in left-to-right and with 3 in right-to-left.
        if (isLeft) {
            if (!isBookReadDirectionR2L()) {
                returnValue = wantedPage + 1;
            } else {
                returnValue = wantedPage - 1;
            }
        } else {
            if (!isBookReadDirectionR2L()) {
                returnValue = wantedPage - 1;
            } else {
                returnValue = wantedPage + 1;
            }
        }
        return returnValue;
    }

    public OutlineService getOutlineService() {
        if (outlineService == null) {
            synchronized(OutlineService.class) {
                if (outlineService == null) {
                    outlineService = new OutlineService(this);
                }
            }
        }
        return outlineService;
    }

    public String getOutlineXMLSL() {
        synchronized(nativeLock) {
            // Diagnostic only: when higher-priority work is waiting, this logs the call stack that
            // is taking the native lock.
            if (LibConfiguration.SHINHAN_LOG && isNowHasHighPriorityWorkingThanRender()) {
                Log.d("ReaderCore", "## native lock for getOutlineXML ");
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        new Exception().printStackTrace(pw);
        Log.d("ReaderCore", "## stack trace : \n" + sw.toString());
            }
            return getOutlineXML(procHandle);
        }
    }

    public PDFBitmapMultiThreadRenderer getPDFBitmapMultiThreadRenderer() {
        return pdfBitmapMultiThreadRenderer;
    }

    public String getPDFTitle() {
        return pdfTitle;
    }
    public int getPDFVersion() {
        return pdfVersion;
    }
    public int getPage() {
        return page;
    }

    public PageAnnotations getPageAnnotations(int page, int fileOffset) {
        synchronized(annotLock) {
            PageAnnotations returnValue = new PageAnnotations(fileOffset);

            // Locking the page's annotations returns their count; the unlock below must run after
            // the loop, even when the count is 0.
            int annotationCount = annotLockAnnotsInPageSL(page);

            if (annotationCount > 0) {
                for (int a = 0; a < annotationCount; a++) {

                    // A null annotation is skipped, and addIfValid may also reject it, so the
                    // result can hold fewer than annotationCount entries.
                    Annotation ann = getAnnotationWithLockState(page, a, LibConfiguration.ANNOTATION_LOOKUP_WIDGET_FAILOVER_COUNT);

                    if (ann != null) {

                        returnValue.addIfValid(ann);
                    }
                }
            }

            annotUnlockAnnotsInPageSL();

            return returnValue;
        }
    }

    public int getPageCount() {
        // With a banner view on page 0, one extra page is counted beyond the native page count.
        return isUseBannerView(0) ? pageCount + 1 : pageCount;
    }

    public RectangleSelection getPageCropBoxSL(int pageNumber) {
        return new RectangleSelection(this, pageNumber, getPageCropBox(procHandle, pageNumber));
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public int getPageHeight(int page, float fitZoom) {
        if (this.isUseBannerView(page)){
            // A banner page takes its height from the banner view, sized from the single page
            // width at zoom 1 and then scaled by fitZoom.
            return isOpened() ? (int) (bannerView.getBannerViewHeight(getSinglePageWidth(page, 1)) * fitZoom) : 0;
        }
        else{
            return isOpened() ? getPageHeight(procHandle, page, intZoom(fitZoom)) : 0;
        }
    }

    /**
     * Zoom 배율 100%로 가정한 현재 페이지의 높이
     */
    public int getPageHeight100() {
        return getPageHeight(page, 1);
    }

    /**
     * Zoom 배율 100%로 가정한 페이지의 높이
     * @param page
     */
    public int getPageHeight100(int page) {
        return getPageHeight(page, 1);
    }
    
    /**
     * 대상 페이지의 미디어박스 영역을 반환합니다.
     * 
     * @param pageNumber
     */
    public RectangleSelection getPageMediaBoxSL(int pageNumber) {
        return new RectangleSelection(this, pageNumber, getPageMediaBox(procHandle, pageNumber));
    }

    public int getPageRotate(int state) {
        return getPageRotate(procHandle, state);
    }

    public String getPageTextAsXMLSL(int page) {
        // Prohibited pages return null instead of their text.
        return prohibitedPages != null && prohibitedPages.isProhibited(page) ? null : getPageTextAsXML(procHandle, page);
    }

    public String getPageTextSL(int page) {
        return getPageText(procHandle, page);
    }

    public PageTransformService getPageTransformService() {
        return pageTransformService;
    }

    public int getPageWidth() {
        return pageWidth;
    }
    public int getPageWidth(int page, float fitZoom) {
        // In double-page viewing the reported width is two single pages side by side, so a
        // 500-wide page reports 1000.
        if(getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING())
            return getSinglePageWidth(page, fitZoom)*2;
        else
            return getSinglePageWidth(page, fitZoom);
    }

    /**
     * Zoom 배율 100%로 가정한 현재 페이지의 넓이
     */
    public int getPageWidth100() {
        return getPageWidth(page, 1);
    }

    /**
     * Zoom 배율 100%로 가정한 페이지의 넓이
     * @param page
     */
    public int getPageWidth100(int page) {
        return getPageWidth(page, 1);
    }

    public String getPdfTempPath() {
        return pdfTempPath;
    }

    public int getProcHandle() {
        return procHandle;
    }

    public QuizService getQuizService() {
        return quizService;
    }

    public Bitmap getRenderedBitmap(int page, float fitZoom, int x, int y, int renderingWidth, int renderingHeight, RenderPurpose renderPurpose) {

        Bitmap returnValue = null;

        if(getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()) {
            //본 좌표의 x,y, 폭,너비로부터 이펙티브 한 왼쪽과 오른쪽 페이지에 대한 비트맵을 각기 구하여 현재 좌표에 맞춰 그려준다.
            int dptRenderingWidth = renderingWidth;
            int dptRenderingHeight = renderingHeight;

            boolean isCoverExists = getMultiplConfigurationService().get_DOUBLE_PAGE_COVER_EXISTS();

            // RGB_565 has no alpha channel, so the canvas is first filled with the configured
            // background colour; areas with no page, such as a missing neighbour, keep that
            // colour.
            returnValue = Bitmap.createBitmap(dptRenderingWidth, dptRenderingHeight, Bitmap.Config.RGB_565);
            Canvas drawTarget = new Canvas(returnValue);
            drawTarget.drawColor(Color.argb(255, getMultiplConfigurationService().get_DEFAULT_BACKGROUND_COLOR_R(),
                    getMultiplConfigurationService().get_DEFAULT_BACKGROUND_COLOR_G(),
                    getMultiplConfigurationService().get_DEFAULT_BACKGROUND_COLOR_B()));

            int vx;
            int vy;
            vx = x + renderingWidth;
            vy = y + renderingHeight;
            int singlePageW = getSinglePageWidth(page, fitZoom);
            int singlePageH = getPageHeight(page, fitZoom);
            // A book direction of 1 means right-to-left reading; combined with cover presence this
            // flips which of page and its neighbour sits on the left.
            boolean isR2L = getBookDirection()==1?true:false;
            // Parity decides the left page: it starts as "page is even", is inverted when there is
            // no cover and inverted again for left-to-right, so two inversions cancel.
            boolean isEvenPage = page % 2 == 0 ? true : false;
            if(!isCoverExists) isEvenPage = !isEvenPage;
            if(!isR2L) isEvenPage = !isEvenPage;

            // When page is not the left one, its partner is page-1 in right-to-left and page+1
            // otherwise; rightPageNumber mirrors this so the pair is always page and one
            // neighbour.
            int leftPageNumber = isEvenPage ? page : isR2L ? page-1 : page+1;
            int rightPageNumber = isEvenPage ? isR2L ? page+1:  page-1 : page;

            Rect vrect = new Rect(x,y,vx,vy);
            Rect prect = new Rect(0,0,singlePageW,singlePageH);
            // The left page is drawn only when the viewport starts inside the first page width and
            // overlaps that page's box; vrect is clipped to the page by intersect, so its left,
            // top and size are used below.
            if(x<singlePageW && isValidPage(leftPageNumber) && vrect.intersect(prect) ){

                int singlePageW_l = getSinglePageWidth(leftPageNumber, fitZoom);
                int singlePageH_l = getPageHeight(leftPageNumber, fitZoom);

                // Scale factors map viewport coordinates of the current page onto a neighbour
                // whose size differs; for example, a current width of 500 and a left page width of
                // 400 give 0.8, so a viewport x of 100 becomes 80 on the left page.
                float asHeight = ((float) singlePageW_l / singlePageW);
                if (singlePageW != singlePageW_l) {
                    asHeight = ((float) singlePageW_l / singlePageW);
                } else {
                    asHeight = 1f;
                }

                float asWidth = 1f;
                if (singlePageH != singlePageH_l) {
                    asWidth = ((float) singlePageH_l / singlePageH);
                }

                // The names are crossed: the width ratio scales x and width, and the height ratio
                // scales y and height.
                float aspectWidth = asHeight;
                float aspectHeight = asWidth;

                int lrx = (int) (((float) vrect.left) * aspectWidth);
                int lry = (int) (((float) vrect.top) * aspectHeight);
                int lrw = (int) (aspectWidth * ((float) vrect.width()));
                int lrh = (int) (aspectHeight * ((float) vrect.height()));

                Bitmap leftPageBitmap = getRenderedBitmapInner(leftPageNumber, fitZoom, lrx, lry, lrw, lrh, renderPurpose);
                if (leftPageBitmap != null) {
                    drawTarget.drawBitmap(leftPageBitmap, new Rect(0, 0, leftPageBitmap.getWidth(), leftPageBitmap.getHeight())
                            , new Rect(0, 0, vrect.width(), renderingHeight), null);
                    leftPageBitmap.recycle();
                } else {
                    // If either half fails to render, the composed bitmap is recycled and null is
                    // returned so callers never get a half-drawn spread.
                    returnValue.recycle();
                    return null;
                }
            }
            // The right page is drawn only when the viewport extends past the first page width;
            // its x is measured from that boundary and clamped to 0.
            if(vx>singlePageW && isValidPage(rightPageNumber)){

                int singlePageW_l;
                int singlePageH_l;

                int rightX = x-singlePageW;
                if(rightX<0) rightX=0;

                int rightW;
                // A viewport that straddles both pages gives the right half only the part beyond
                // the boundary; for example, with x=300, width 400 and a page width of 500, rightW
                // is 200.
                if(x<singlePageW) {
                    rightW = vx - singlePageW;
                } else {
                    rightW = renderingWidth;
                }

                singlePageW_l = getSinglePageWidth(rightPageNumber, fitZoom);
                singlePageH_l = getPageHeight(rightPageNumber, fitZoom);

                float asHeight = ((float) singlePageW_l / singlePageW);
                if (singlePageW != singlePageW_l) {
                    asHeight = ((float) singlePageW_l / singlePageW);
                } else {
                    asHeight = 1f;
                }

                float asWidth = 1f;
                if (singlePageH != singlePageH_l) {
                    asWidth = ((float) singlePageH_l / singlePageH);
                }

                float aspectWidth = asHeight;
                float aspectHeight = asWidth;

                int lrx = (int) (((float) rightX) * aspectWidth);
                int lry = (int) (((float) y) * aspectHeight);
                int lrw = (int) (aspectWidth * ((float) rightW));
                int lrh = (int) (aspectHeight * ((float) renderingHeight));

                Bitmap rightPageBitmap = getRenderedBitmapInner(rightPageNumber, fitZoom, lrx, lry, lrw, lrh, renderPurpose);
                if (rightPageBitmap != null) {
                    // The right half is drawn flush against the right edge of the output so it
                    // lines up after the left half.
                    drawTarget.drawBitmap(rightPageBitmap, new Rect(0, 0, rightPageBitmap.getWidth(), rightPageBitmap.getHeight())
                            , new Rect(dptRenderingWidth - rightW, 0, dptRenderingWidth, renderingHeight), null);
                    rightPageBitmap.recycle();
                } else {
                    returnValue.recycle();
                    returnValue = null;
                }
            }
        } else {
            //single page
            returnValue = getRenderedBitmapInner(page, fitZoom, x, y, renderingWidth, renderingHeight, renderPurpose);
        }

        return returnValue;
    }

    public Bitmap getRenderedBitmap(int page, float fitZoom, RenderPurpose renderPurpose) {
        int renderedWidth = getPageWidth(page, fitZoom);
        int renderedHeight = getPageHeight(page, fitZoom);
        if (renderedWidth > 0 && renderedHeight > 0) {
            return getRenderedBitmap(page, fitZoom, 0, 0, renderedWidth, renderedHeight, renderPurpose);
        } else {
            return null;
        }
    }

    public Bitmap getRenderedBitmapIfNRDSCached(int page, float fitZoom, int x, int y, int renderingWidth, int renderingHeight, RenderPurpose renderPurpose) {
        // Cached lookups are skipped in double-page viewing and return null, because a spread is
        // composed from two pages rather than cached as one.
        return getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING() ?
                null :
                getRenderedBitmapIfNRDSCachedInner(page, fitZoom, x, y, renderingWidth, renderingHeight, renderPurpose);
    }
    public Bitmap getRenderedBitmapIfParserLibraryCached(int page, float fitZoom, int x, int y, int renderingWidth, int renderingHeight, RenderPurpose renderPurpose) {
        return getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING() ?
                null :
                getRenderedBitmapIfParserLibraryCachedInner(page, fitZoom, x, y, renderingWidth, renderingHeight, renderPurpose);
    }

    public Bitmap getRenderedSinglePageBitmap(int page, float fitZoom, RenderPurpose renderPurpose) {
        int renderedWidth = getSinglePageWidth(page, fitZoom);
        int renderedHeight = getPageHeight(page, fitZoom);
        if (renderedWidth > 0 && renderedHeight > 0) {
            return getRenderedBitmapInner(page, fitZoom, 0, 0, renderedWidth, renderedHeight, renderPurpose);
        } else {
            return null;
        }
    }

    public int getRenderingStateSL() {
        synchronized(nativeRenderStateLock) {
            return getRenderingState(procHandle);
        }
    }

    public List<PDFRevision> getRevisions() {
        List<PDFRevision> returnValue = new ArrayList<PDFRevision>();

        int revCount = revisionGetNumRevisions(procHandle);
        for (int i = 0; i < revCount; i++) {
            returnValue.add(new PDFRevision(revisionGetRevisionNumber(procHandle, i),
                                            revisionGetModDate(procHandle, i),
                                            revisionGetDesc(procHandle, i),
                                            revisionGetStartXRef(procHandle, i),
                                            revisionGetDocLength(procHandle, i)));
        }

        return returnValue;
    }

    /**
     * 네이티브 옵저버를 반환합니다.
     * @return NativeObserver, 없으면 InvalidNativeObserver
     */
    public NativeObserver getSafeNativeObserber() {
        NativeObserver observer = getNativeObserver();
        // A null observer is replaced with a new InvalidNativeObserver on every call, so callers
        // need no null check.
        return observer == null ? new InvalidNativeObserver() : observer;
    }

    public int[] getSelection(ChoiceField choiceField) {
        return fieldChGetSelection(choiceField.getIndex());
    }


    /**
     * Builds the signature data for a field, including an input stream over the document built
     * from the byte-range pairs. A sign date that fails to parse is logged and left unset; the
     * other values are still filled in.
     */
    public PDFSignData getSignData(SignField field)
    {
        PDFSignData result = new PDFSignData();
        result.setFieldTitle(field.getTitle());
        String signDate = fieldSigGetStringValue(procHandle, field.getIndex(), "M");
        if (AssignChecker.isAssigned(signDate))
        {
            try
            {
                result.setSignedAt(PDFUtil.toDate(signDate));
            }
            catch (Exception e)
            {
                LogUtil.e(e);
            }
        }
        
        result.setSignedBy(fieldSigGetStringValue(procHandle, field.getIndex(), "Name"));
        result.setFieldIndex(field.getIndex());
        result.setFilter(fieldSigGetFilter(procHandle, field.getIndex()));
        result.setSubFilter(fieldSigGetSubFilter(procHandle, field.getIndex()));
        result.setCert(fieldSigGetCert(procHandle, field.getIndex()));
        result.setSigned(fieldSigGetSignedData(procHandle, field.getIndex()));

        //
        // Byte range
        //
        int[] byteRange = fieldSigGetByteRange(procHandle, field.getIndex());
        result.setByteRange(byteRange);

        //
        // Stream handle
        //
        List<Range> signedStream = new ArrayList<Range>();
        Long totalLength = null;
        
        // A signature ByteRange is a flat list of (offset, length) pairs; at least two pairs are
        // needed to yield one gap, so shorter arrays leave the signed-stream list empty and the
        // total length null.
        if (byteRange != null && byteRange.length > 2)
        {
            // Collect signed stream
            //
            for (int i = 0; i <= byteRange.length - 4; i += 2)
            {
                int offset = byteRange[i];
                offset += byteRange[i + 1];
                int length = byteRange[i + 2];
                length -= offset;

                Range r = new Range();
                r.offset = offset;
                r.length = length;
                signedStream.add(r);
            }

            // The total length is the end of the last pair; with {0, 100, 300, 50} that is
            // 300+50=350.
            int lastOffset = byteRange[byteRange.length - 2];
            lastOffset += byteRange[byteRange.length - 1];
            totalLength = (long) lastOffset;
        }
        
        // The document stream is locked here and handed to the returned input stream, which owns
        // the handle from then on.
        int streamHandle = this.lockDocStream();
        result.setOriginalStream(new PDFDataInputStream(this, streamHandle, false, signedStream, totalLength));
        
        return result;
    }

    public SignService getSignService()
    {
        return signService;
    }

    /**
     * Returns the export value only when the button field has exactly one widget; with zero or
     * several widgets the result is null.
     */
    public String getSingleAnnotButtonFieldExportValue(ButtonField fieldButton)
    {
        synchronized (annotLock)
        {
            int fieldIndex = fieldButton.getIndex();
            if (fieldGetNumAnnots(procHandle, fieldIndex) == 1)
            {
                return fieldBtnGetExportValue(procHandle, fieldIndex, 0);
            }
            return null;
        }
    }

    /**
     * A banner page takes its height from the banner view, scaled from its 100% width by the given
     * zoom; any other page asks the document. Both return 0 while no document is open.
     */
    public int getSinglePageHeight(int pageIndex, float zoom)
    {
        if (this.isUseBannerView(pageIndex))
        {
            if (!isOpened())
            {
                return 0;
            }

            return (int) (this.bannerView.getBannerViewHeight(this.getSinglePageWidth(pageIndex, 1.0f)) * zoom);
        }
        else
        {
            if (!isOpened())
            {
                return 0;
            }
            return PDF.this.getPageHeight(procHandle, pageIndex, this.intZoom(zoom));
        }
    }

    public int getSinglePageWidth(int pageIndex, float zoom)
    {
        if (!isOpened())
        {
            return 0;
        }

        // A banner page has no size of its own, so it borrows the width of the page before it.
        return PDF.this.getPageWidth(procHandle, this.isUseBannerView(pageIndex) ? pageIndex - 1 : pageIndex,
                this.intZoom(zoom));
    }

    public int getSinglePageWidth100(int pageIndex)
    {
        return getSinglePageWidth(pageIndex, 1.0f);
    }

    public long getStreamedBytesForOpen()
    {
        return streamedBytesForOpen;
    }

    public Bitmap getSubThreadThumbnailedBitmap(int pageIndex, float zoom, boolean antiAlias, boolean fillBackgroundWhite,
            boolean forRender)
    {
        int w = this.getPageWidth(pageIndex, zoom);
        int h = this.getPageHeight(pageIndex, zoom);
        return (w > 0 && h > 0) ? this.getSubThreadThumbnailedBitmap(pageIndex, zoom, 0, 0, w, h, antiAlias,
                fillBackgroundWhite, forRender) : null;
    }

    /**
     * In double-page mode the viewport spans two panes side by side, each paneWidth wide, measured
     * from the given page. The result is an RGB_565 bitmap filled with the configured background
     * color, and each valid neighbouring page is drawn into the part of the viewport that overlaps
     * its pane. If the left page fails to render, null is returned at once; if the right page
     * fails, the result is recycled and null is returned.
     */
    public Bitmap getSubThreadThumbnailedBitmap(int pageIndex, float zoom, int v_x, int v_y, int v_cx, int v_cy,
            boolean useCache, boolean fillBackgroundWhite, boolean forRender)
    {
        Bitmap result = null;
        if (getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING())
        {
            result = Bitmap.createBitmap(v_cx, v_cy, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(result);
            canvas.drawColor(Color.argb(255, getMultiplConfigurationService().get_DEFAULT_BACKGROUND_COLOR_R(), getMultiplConfigurationService().get_DEFAULT_BACKGROUND_COLOR_G(), getMultiplConfigurationService().get_DEFAULT_BACKGROUND_COLOR_B()));

            int v_right = v_x + v_cx;
            int v_bottom = v_y + v_cy;

            int paneWidth = this.getSinglePageWidth(pageIndex, zoom);
            int paneHeight = this.getPageHeight(pageIndex, zoom);

            // book direction 1 means right to left
            boolean rightToLeftDirection = this.getBookDirection() == 1;
            // The even/odd parity of the index picks the pane; it is flipped once when there is no
            // cover page and once more for left-to-right books, so both flips together cancel out.
            boolean isCurrentInRightPane = pageIndex % 2 == 0;

            // 싱글 페이지 보여주기 설정처리
            if (!getMultiplConfigurationService().get_DOUBLE_PAGE_COVER_EXISTS())
            {
                isCurrentInRightPane = isCurrentInRightPane == false;
            }

            // 좌측으로 넘길때
            if (!rightToLeftDirection)
            {
                isCurrentInRightPane = isCurrentInRightPane == false;
            }

            int leftPageIndex = isCurrentInRightPane ? pageIndex : (rightToLeftDirection ? (pageIndex - 1) : (pageIndex + 1));
            int rightPageIndex = isCurrentInRightPane ? (rightToLeftDirection ? (pageIndex + 1) : (pageIndex - 1)) : pageIndex;

            Rect viewport = new Rect(v_x, v_y, v_right, v_bottom);

            // Render left page
            // intersection is computed early
            //
            Bitmap source;
            Rect destRect;
            // The intersect call narrows the viewport to the left pane, so from here on
            // viewport.width() is only the left part of the request.
            if (v_x < paneWidth && isValidPage(leftPageIndex))
            {
                // Render left page
                Rect leftPane = new Rect(0, 0, paneWidth, paneHeight);
                if (viewport.intersect(leftPane) == true)
                {
                    // Compute
                    //
                    int cx = this.getSinglePageWidth(leftPageIndex, zoom);
                    int cy = this.getPageHeight(leftPageIndex, zoom);
                    // When the neighbouring page differs in size from the pane, the viewport
                    // coordinates are scaled by the size ratio so the crop comes from the matching
                    // area of that page.
                    float widthRate = paneWidth == cx ? 1.0f : (float) cx / paneWidth;
                    float heightRate = paneHeight == cy ? 1.0f : (float) cy / paneHeight;

                    source = this.getSubThreadThumbnailedBitmapInner(leftPageIndex, zoom, (int) (viewport.left * widthRate),
                            (int) (viewport.top * heightRate), (int) (viewport.width() * widthRate),
                            (int) (viewport.height() * heightRate), useCache, fillBackgroundWhite, forRender);

                    if (source == null)
                    {
                        // Recycle result and return null
                        //
                        result.recycle();
                        return null;
                    }

                    destRect = new Rect(0, 0, source.getWidth(), source.getHeight());
                    canvas.drawBitmap(source, destRect, new Rect(0, 0, viewport.width(), v_cy), null);
                    source.recycle();
                }
            }

            if (v_right > paneWidth && isValidPage(rightPageIndex))
            {
                // Render right page
                //
                int leftOffset = v_x - paneWidth;
                leftOffset = leftOffset < 0 ? 0 : leftOffset;

                // Compute width to fill
                //
                int widthToFill = v_x < paneWidth ? (v_right - paneWidth) : v_cx;

                // Compute
                //
                int cx = this.getSinglePageWidth(rightPageIndex, zoom);
                int cy = this.getPageHeight(rightPageIndex, zoom);
                float widthRate = paneWidth == cx ? 1.0f : (float) cx / paneWidth;
                float heightRate = paneHeight == cy ? 1.0f : (float) cy / paneHeight;

                source = this.getSubThreadThumbnailedBitmapInner(rightPageIndex, zoom, (int) (leftOffset * widthRate),
                        (int) (v_y * heightRate), (int) (widthToFill * widthRate), (int) (v_cy * heightRate), useCache,
                        fillBackgroundWhite, forRender);

                if (source != null)
                {
                    destRect = new Rect(0, 0, source.getWidth(), source.getHeight());
                    canvas.drawBitmap(source, destRect, new Rect(v_cx - widthToFill, 0, v_cx, v_cy), null);
                    source.recycle();
                }
                else
                {
                    // Recycle result and return null
                    //
                    result.recycle();
                    result = null;
                }
            }
        }
        else
        {
            result = this.getSubThreadThumbnailedBitmapInner(pageIndex, zoom, v_x, v_y, v_cx, v_cy, useCache,
                    fillBackgroundWhite, forRender);
        }

        return result;
    }

    public List<TextColumn> getTextColumnListSL()
    {
        return this.getTextColumnListSL(this.page);
    }

    public List<TextColumn> getTextColumnListSL(int pageIndex)
    {
        List<TextColumn> result = new ArrayList<TextColumn>();
        // Only columns whose bounding box call returns a positive value are listed; the quad array
        // is filled by that call.
        int flowCount = PDF.this.getTextFlowCount(procHandle, pageIndex);
        for (int i = 0; i < flowCount; i++)
        {
            int colCount = PDF.this.getTextColumnCount(procHandle, pageIndex, i);
            for (int j = 0; j < colCount; j++)
            {
                // For make BBox
                //
                double[] quad = new double[4];

                if (getTextColumnBBox(procHandle, pageIndex, i, j, quad) > 0)
                {
                    TextColumn col = new TextColumn(this);
                    col.setPage(pageIndex);
                    col.setFlowIndex(i);
                    col.setColumnIndex(j);
                    col.setRectangleSelection(new RectangleSelection(this, pageIndex, quad));

                    result.add(col);
                }
            }
        }

        return result;
    }

    public int getTextColumnRotationSL(int pageIndex, int flowOfPage, int columnOfFlow)
    {
        return getTextColumnRotation(procHandle, pageIndex, flowOfPage, columnOfFlow);
    }

    public String getTextInRange(int pageIndex, CaretPosition a, CaretPosition b)
    {
        // Returns null when the page is in the prohibited set or either caret is null; with no
        // prohibited-page set, every page is allowed.
        return ((prohibitedPages == null ? true : prohibitedPages.isProhibited(pageIndex) == false) && a != null && b != null) ? getTextInRange(
                procHandle, pageIndex, a.wordIndex, a.charIndex, b.wordIndex, b.charIndex) : null;
    }

    public int getTextLineCount()
    {
        return PDF.this.getLineCount(procHandle, this.page);
    }

    public List<TextParagraph> getTextParagraphList(int pageIndex)
    {
        // Passing -1 for flow and column asks for the paragraphs of the whole page.
        return this.getTextParagraphList(pageIndex, -1, -1);
    }

    public List<TextParagraph> getTextParagraphList(TextColumn column)
    {
        return this.getTextParagraphList(column.getPage(), column.getFlowIndex(), column.getColumnIndex());
    }

    public TextSearchService getTextSearchService()
    {
        return textSearchService;
    }

    /**
     * Lazily created with double-checked locking on the TextService class; the field is not
     * volatile, so this relies on that lock.
     */
    public TextService getTextService()
    {
        if (this.textService == null)
        {
            synchronized (TextService.class)
            {
                if (this.textService == null)
                {
                    this.textService = new TextService(this);
                }
            }
        }

        return this.textService;
    }

    public int getTopLevelOutlineCountSL()
    {
        if (!this.isOpened())
        {
            return -1;
        }

        // The outline cursor is shared state on the handle, so it is reset to the root before
        // counting. Returns -1 when no document is open.
        PDF.this.moveToRootOutline(procHandle);
        return PDF.this.getOutlineCount(procHandle);
    }

    /**
     * Appends 1, 2, 3... to the title until no field has that name; for example "Sign" becomes
     * "Sign1" if "Sign" is taken. The base title is kept as it is when it is free.
     */
    public String getUnduplicatedNewFieldTitle(String title)
    {
        String result = title;
        int serial = 1;

        while (PDF.this.fieldFindByTitle(procHandle, result) >= 0)
        {
            result = title + (serial++);
        }

        return result;
    }

    public String getUnsafeUidForCurrentStateCaching()
    {
        return this.unsafeUidForCurrentStateCaching;
    }

    public String getUnsafeUidForOpenTime()
    {
        return this.unsafeUidForOpenTime;
    }

    public String getUserData(String aKey, String bKey, String valueEncoding)
    {
        ByteArrayOutputStream bos = null;

        try
        {
            bos = new ByteArrayOutputStream();
            // The bytes are decoded only after the whole value has been copied, using the caller's
            // encoding. An unknown encoding or a read error is logged and gives null.
            if (this.getUserData(aKey, bKey, bos))
            {
                bos.flush();
                return bos.toString(valueEncoding);
            }
            else
            {
                return null;
            }
        }
        catch (Exception e)
        {
            LogUtil.e(e);
            return null;
        }
        finally
        {
            CloseUtil.close(bos);
        }
    }

    public boolean getUserData(String aKey, String bKey, OutputStream output) throws Exception
    {
        // A zero handle means there is no entry for that key pair.
        int handle = PDF.this.userDataGet(procHandle, aKey, bKey);
        if (handle == 0)
        {
            return false;
        }

        this.readFromStream(handle, output, true);
        return true;
    }

    public String getUserDataForPage(int page, String aKey)
    {
        return this.pagePieceInfoGetStringValue(procHandle, page, "ezPDFReaderPageMark.User", aKey);
    }

    public UserDataService getUserDataService()
    {
        return userDataService;
    }

    public Viewer getViewer()
    {
        return viewer;
    }

    public int getWordCount(int pageIndex)
    {
        return getWordCount(procHandle, pageIndex);
    }

    public float getZoom()
    {
        return zoom;
    }

    public boolean hasNextPage()
    {
        return this.isValidPage(this.page + 1);
    }

    public boolean hasPrevPage()
    {
        return this.isValidPage(this.page - 1);
    }

    public boolean importFromFDF(boolean includeHidden, boolean removeRedundantField, String fdfPath)
    {
        return fdfImport(procHandle, includeHidden, removeRedundantField, fdfPath);
    }

    public boolean importPDFSL(int importInto, float zoom, RectF area, String targetDocPath, int targetPage)
    {
        return importPDF(this.procHandle, importInto, this.pgPts(importInto, zoom, area), targetDocPath, targetPage) != 0;
    }

    public boolean importPagesAfter(int aPage, String docPath, int startPage, int endPage, boolean keepInlinked, boolean ignoreCrypt)
    {
        boolean succeeded = PDF.this.importPages(procHandle, aPage, docPath, startPage, endPage, keepInlinked, ignoreCrypt);
        if (succeeded)
        {
            // After a successful import the document is saved and the caching uid is renewed, so
            // anything cached against the old state is not reused; the page count is then read
            // again, since it changed.
            this.save();
            this.resetUnsafeUidForCurrentStateCaching();

            // Update page count
            //
            this.pageCount = this.getNumPages(procHandle);
        }

        return succeeded;
    }

    public boolean insertReplyAfter(int pageIndex, int annotIndex, Reply ewReply, int afterAnnotRef)
    {
        synchronized (annotLock)
        {
            // Every annotation lookup in this class runs under annotLock, with the page's
            // annotations locked between annotLockAnnotsInPageSL and annotUnlockAnnotsInPageSL;
            // the unlock must be reached on each path.
            this.annotLockAnnotsInPageSL(pageIndex);

            int annotRef = this.annotFindAnnot(annotIndex);
            int ref = PDF.this.annotAddReply(procHandle, annotRef, -1, -1, -1, 0, ewReply.getContents(),
                    ewReply.getSubject(), afterAnnotRef);
            this.addAnnotationUpdateSync(ewReply, ref);

            this.annotUnlockAnnotsInPageSL();

            return ref != 0;
        }
    }

    public boolean insertReplyBefore(int pageIndex, int annotIndex, Reply ewReply, int beforeAnnotRef)
    {
        synchronized (annotLock)
        {
            this.annotLockAnnotsInPageSL(pageIndex);

            int annotRef = this.annotFindAnnot(annotIndex);
            int insertAfterRef = 0;
            // Inserting before a reply is done as inserting after the reply just before it. When
            // the target is the first reply or is not found, 0 is used.
            int[] replies = PDF.this.annotGetReplies(procHandle, annotRef, Integer.MAX_VALUE);
            for (int i = 0; i < replies.length; i++)
            {
                if (replies[i] == beforeAnnotRef)
                {
                    if (i > 0)
                    {
                        insertAfterRef = replies[i - 1];
                    }
                    break;
                }
            }

            int ref = PDF.this.annotAddReply(procHandle, annotRef, -1, -1, -1, 0, ewReply.getContents(),
                    ewReply.getSubject(), insertAfterRef);
            this.addAnnotationUpdateSync(ewReply, ref);

            this.annotUnlockAnnotsInPageSL();

            return ref != 0;
        }
    }

    public Annotation instantGetAnnotation(int pageIndex, int index)
    {
        synchronized (annotLock)
        {
            this.annotLockAnnotsInPageSL(pageIndex);
            Annotation o = this.getAnnotationWithLockState(pageIndex, this.annotFindAnnot(index),
                    LibConfiguration.ANNOTATION_LOOKUP_WIDGET_FAILOVER_COUNT);

            this.annotUnlockAnnotsInPageSL();
            return o;
        }
    }

    public Annotation instantGetFieldAnnotation(FormField formFieldTitle, int widgetIndex)
    {
        synchronized (annotLock)
        {
            int fieldIndex = formFieldTitle.getIndex();
            // Widget indexes are zero-based, so an index equal to the count or above it returns
            // null without locking any page.
            if (fieldGetNumAnnots(procHandle, fieldIndex) < widgetIndex + 1)
            {
                // This is bad state that has not correct count of widgets
                //
                return null;
            }
            else
            {
                int widgetPage = fieldGetAnnotPage(procHandle, fieldIndex, widgetIndex);
                int widgetAnnot = fieldGetAnnotRef(procHandle, fieldIndex, widgetIndex);

                this.annotLockAnnotsInPageSL(widgetPage);

                Annotation result = this.getAnnotationWithLockState(widgetPage, this.annotFindAnnot(widgetAnnot),
                        LibConfiguration.ANNOTATION_LOOKUP_WIDGET_FAILOVER_COUNT);

                this.annotUnlockAnnotsInPageSL();

                return result;
            }
        }
    }

    public List<Annotation> instantGetFieldAnnotations(FormField formFieldTitle)
    {
        synchronized (annotLock)
        {
            List<Annotation> result = new ArrayList<Annotation>();
            int fieldIndex = formFieldTitle.getIndex();

            for (int i = 0, size = fieldGetNumAnnots(procHandle, fieldIndex); i < size; i++)
            {
                int widgetPage = fieldGetAnnotPage(procHandle, fieldIndex, i);
                int widgetAnnot = fieldGetAnnotRef(procHandle, fieldIndex, i);

                this.annotLockAnnotsInPageSL(widgetPage);

                Annotation o = this.getAnnotationWithLockState(widgetPage, this.annotFindAnnot(widgetAnnot),
                        LibConfiguration.ANNOTATION_LOOKUP_WIDGET_FAILOVER_COUNT);
                if (o != null)
                {
                    result.add(o);
                }

                this.annotUnlockAnnotsInPageSL();
            }

            return result;
        }
    }

    public List<Annotation> instantGetFieldAnnotations(FormField formFieldTitle, int limitingPage)
    {
        synchronized (annotLock)
        {
            List<Annotation> result = new ArrayList<Annotation>();
            int fieldIndex = formFieldTitle.getIndex();

            for (int i = 0, size = fieldGetNumAnnots(procHandle, fieldIndex); i < size; i++)
            {
                int widgetPage = fieldGetAnnotPage(procHandle, fieldIndex, i);
                // Only widgets on the given page are looked up, so only that page is locked.
                if (widgetPage == limitingPage)
                {
                    int widgetAnnot = fieldGetAnnotRef(procHandle, fieldIndex, i);

                    this.annotLockAnnotsInPageSL(widgetPage);

                    Annotation o = this.getAnnotationWithLockState(widgetPage, this.annotFindAnnot(widgetAnnot),
                            LibConfiguration.ANNOTATION_LOOKUP_WIDGET_FAILOVER_COUNT);
                    if (o != null)
                    {
                        result.add(o);
                    }

                    this.annotUnlockAnnotsInPageSL();
                }
            }

            return result;
        }
    }

    public int instantOutlineGetDestPage(String outlinePath)
    {
        int cursor = this.instantOutlineMoveCursor(outlinePath);
        return PDF.this.getOutlineDestPage(procHandle, cursor);
    }

    public String instantOutlineGetDestURI(String outlinePath)
    {
        int cursor = this.instantOutlineMoveCursor(outlinePath);
        return PDF.this.getOutlineDestURI(procHandle, cursor);
    }

    /**
     * Kid paths are the parent path plus "." and the child index, e.g. "2.0", "2.1"; top-level
     * kids are just "0", "1". A negative cursor leaves the outline where the move left it. Returns
     * null when there are no kids.
     */
    public String[] instantOutlineGetKids(String outlinePath)
    {
        int cursor = this.instantOutlineMoveCursor(outlinePath);
        if (cursor >= 0)
        {
            PDF.this.descendOutline(procHandle, cursor);
        }

        int outlineCount = PDF.this.getOutlineCount(procHandle);
        String[] result = outlineCount <= 0 ? null : new String[outlineCount];
        if (result != null)
        {
            boolean noParent = AssignChecker.isEmpty(outlinePath);
            for (int i = 0; i < result.length; i++)
            {
                result[i] = (noParent ? "" : (outlinePath + ".")) + i;
            }
        }

        return result;
    }

    public String instantOutlineGetTitle(String outlinePath)
    {
        int cursor = this.instantOutlineMoveCursor(outlinePath);
        return PDF.this.getOutlineTitle(procHandle, cursor);
    }

    public int instantOutlineGetType(String outlinePath)
    {
        int cursor = this.instantOutlineMoveCursor(outlinePath);
        return PDF.this.getOutlineType(procHandle, cursor);
    }

	public boolean instantOutlineHasKids(String uidPath) {
		int uidPtr = instantOutlineMoveCursor(uidPath) ;
		return hasOutlineKids(procHandle, uidPtr) ;
	}

	/**
	 * Converts the float zoom factor into the percent scale the native cache calls take, e.g. 1.5
	 * becomes 150.0 and 0.75 becomes 75.0.
	 */
	double intZoom(float zoom) {
		return 100F * zoom ;
	}

	public boolean isAddedPage(int page) {
		return pagePieceInfoGetBooleanValue(page, "ezPDFReaderPageMark", "UserAppendPage", false) ;
	}

	public boolean isAnnotationHasImageData(Annotation annot) {
		// The page's annotations are locked before the index lookup and unlocked before returning
		// on every path, including when the annotation is not found.
		annotLockAnnotsInPageSL(annot.getPage()) ;

		int annotNo = annotFindAnnot(procHandle, annot.getRefNo()) ;

		int imageWidth = 0 ;
		int imageHeight = 0 ;
		int imageStmLen = 0 ;

		// A negative index means the annotation is not present in the locked page; all three
		// values then stay zero and the method reports no image data.
		if (annotNo >= 0) {
			imageWidth = annotGetImageWidth(procHandle, annotNo) ;
			imageHeight = annotGetImageHeight(procHandle, annotNo) ;
			imageStmLen = annotGetImageStreamLength(procHandle, annotNo) ;
		}

		annotUnlockAnnotsInPageSL() ;

		// Image data counts only when the stream length, width and height are all positive.
		return imageStmLen > 0 && imageWidth > 0 && imageHeight > 0 ;
	}


	public boolean isAnnotationResetFormFlagsExclude(Annotation a) {
		synchronized (annotLock) {
			annotLockAnnotsInPageSL(a.getPage()) ;

			int annotNo = annotFindAnnot(a.getRefNo()) ;

			boolean res = false ;

			if (annotNo >= 0) {
				int flag = annotGetResetFormFlags(procHandle, annotNo) ;
				// Only the lowest bit of the flag word is tested to decide exclusion.
				res = (flag & 1) != 0 ;
			}

			annotUnlockAnnotsInPageSL() ;

			return res ;
		}
	}

	public boolean isAnnotationSubmitFormFlagsExclude(Annotation a) {
		synchronized (annotLock) {
			annotLockAnnotsInPageSL(a.getPage()) ;

			int annotNo = annotFindAnnot(a.getRefNo()) ;

			boolean res = false ;

			if (annotNo >= 0) {
				int flag = annotGetSubmitFormFlags(procHandle, annotNo) ;
				res = (flag & 1) != 0 ;
			}

			annotUnlockAnnotsInPageSL() ;

			return res ;
		}
	}

	public boolean isBookReadDirectionR2L() {
		return bookDirection == 2 ;
	}

	public boolean isBtnFieldCommandSetImage(PushButtonWidgetAnnotation annot) {
		synchronized (annotLock) {

			int fieldNo = annot.getField().getIndex() ;
			int op = fieldFindAnnot(procHandle, fieldNo, annot.getRefNo()) ;

			String code = fieldBtnGetJavaScript(procHandle, fieldNo, op) ;

			// True only when the button's script, ignoring surrounding whitespace, is exactly the
			// image-edit command; an unassigned script gives false.
			return AssignChecker.isAssigned(code) && code.trim().equals("ezPDF_ImageEdit();") ;
		}
	}

	public boolean isCanSubThreadThumbnailRender() {
		// Background thumbnail rendering needs a fully opened document; fast-open streams qualify
		// only when the configuration allows prerendering for them.
		return viewer != null && viewer.isOpenCompleteDone() &&
				(openFrom == OpenFrom.LocalPath || openFrom == OpenFrom.PreparedStream || LibConfiguration.LQ_PRERENDER_IN_FASTOPEN && openFrom == OpenFrom.FastopenStream) ;
	}

	@KeepName
	public boolean isClosedOrReadyForClose() {
		return !isOpened() || isReadyForClose() ;
	}

	public boolean isCorruptedAfterSave() {
		return corruptedAfterSave ;
	}

	public boolean isEdupdf() {
		return (LibConfiguration.USE_FORM && documentEdupdf) || LibConfiguration.USE_QUIZ ;
	}

	public boolean isEncryptedAsStandardDRM() {
		return isEncryptedSL() && "Standard".equalsIgnoreCase(getEncryptFilterSL()) ;
	}

	public boolean isEncryptedAsDraledexDRM() {
		return isEncryptedSL() && "UDOC_EZDRM".equalsIgnoreCase(getEncryptFilterSL()) ;
	}

	public boolean isEncryptedSL() {
		return isEncrypted(procHandle) ;
	}

	public boolean isHeightFit() {
		return heightFit ;
	}


	public boolean isImageAppendedAsTag(int depth, String tag) {
		return isImageAppendedAsTag(procHandle, depth, tag) ;
	}

	public boolean isLeadInDoublePageView(int page) {
		// By default an even page leads a double-page spread; when the cover-page setting is off
		// the parity flips so odd pages lead, e.g. page 1 leads and page 2 follows.
		boolean leadInDoublePageView = page % 2 == 0 ;

		if (!getMultiplConfigurationService().get_DOUBLE_PAGE_COVER_EXISTS()) {
			leadInDoublePageView = !leadInDoublePageView ;
		}

		return leadInDoublePageView ;
	}

	public boolean isLeftInDoublePageView() {
		return isLeftInDoublePageView(getPage()) ;
	}

	public boolean isLeftInDoublePageView(int anyPage) {
		boolean leadInDoublePageView = isLeadInDoublePageView(anyPage) ;

		boolean res = leadInDoublePageView ;

		// In right-to-left books the leading page of a spread sits on the right, so the left/right
		// answer is the inverse of the lead flag.
		if (isBookReadDirectionR2L()) {
			res = !leadInDoublePageView ;
		}

		return res ;
	}

	public boolean isNearPage(int anyPage) {
		// With double-page viewing the neighbourhood is two pages either side of the current page,
		// otherwise one; e.g. current page 10 in double mode accepts pages 8 to 12.
		int preloadRange = getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING() ? 2 : 1 ;

		if (!isValidPage(anyPage) || anyPage < page - preloadRange || anyPage > page + preloadRange) {
			return false ;
		}

		return true ;
	}


	public boolean isNowHasAvailableFreeTempSpace() {
		return isNowHasAvailableFreeTempSpace(LibConfiguration.FILECACHE_STORAGE_FREESPACE_LIMIT_MB) ;
	}

	public boolean isNowHasAvailableFreeTempSpace(long minSizeMB) {
		boolean moreAvailable = true ;

		try {
			// Any failure while querying storage leaves the result true, so free-space checks
			// never block work because the query itself failed.
			moreAvailable = DeviceUtil.getAvailableStorageSpaceMB(pdfTempPath) > minSizeMB ;
		}
		catch (Throwable th) {}

		return moreAvailable ;
	}
	public boolean isNowHasHighPriorityWorkingThanRender() {
		// Checked once without the lock so the common case costs nothing, then again inside the
		// lock so only a registration that is still stale after the timeout gets cleared; a new
		// registration made between the two checks is kept.
		if (highPriorityWorkingThanRender.value != null && System.currentTimeMillis() - highPriorityWorkingThanRenderRegistered > LibConfiguration.HIGH_PRIORITY_WORKING_THAN_RENDER_TIMEOUT) {
			synchronized (highPriorityWorkingThanRender) {
				if (highPriorityWorkingThanRender.value != null && System.currentTimeMillis() - highPriorityWorkingThanRenderRegistered > LibConfiguration.HIGH_PRIORITY_WORKING_THAN_RENDER_TIMEOUT) {
					highPriorityWorkingThanRender.value = null ;
				}
			}
		}

		// An active electronic signing counts as higher-priority work even when nothing is
		// registered, so rendering yields while signing is in progress.
		return highPriorityWorkingThanRender.value != null || nowSigning ;
	}

	public boolean isNowRendering() {
		return getRenderingState(procHandle) != RENDER_STATE_DOING_NOTHING ;
	}
	public boolean isNowSaveProcessing() {
		return nowSaveProcessing ;
	}
	public boolean isNowSigning() {
		return nowSigning ;
	}

	/** nrds 캐싱을 더 수행할 수 있는지 여부 */
	public boolean isNrdsMoreCachePossible() {
		// Further tile caching is allowed only while more than 200 MB (209715200 bytes) of memory
		// is reported available.
		return viewer.getAvailMemory() > 200 * 1024 * 1024 ;
	}
	public boolean isOpened() {
		return opened ;
	}

	public boolean isOpenedFromPackage() {
		return openFrom == OpenFrom.Package ;
	}


	public boolean isOwnerPasswordOK() {
		return isOwnerPasswordOK(procHandle) ;
	}


	public boolean isPageCropped(int page) {
		return isPageCropped(procHandle, page) ;
	}
	public boolean isReadyForClose() {
		return readyForClose ;
	}
	public boolean isSavedAfterOpen() {
		return savedAfterOpen ;
	}

	public boolean isSigned(SignField signField) {
		return fieldSigIsSigned(procHandle, signField.getIndex()) ;
	}
	public boolean isStreamingForOpen() {
		return streamingForOpen ;
	}

	public boolean isUseBannerView(int page) {
		// Page numbers of zero or less, or the last page, are the positions where a banner may
		// appear.
		return getMultiplConfigurationService().get_USE_BANNER_VIEW() &&
				(page <= 0 || page == getPageCount()) &&
				bannerView != null && bannerView.isUseBannerView(null) ;
	}

	public boolean isUseBannerView(View pageView) {
		return getMultiplConfigurationService().get_USE_BANNER_VIEW() && bannerView != null && bannerView.isUseBannerView(pageView) ;
	}

	public boolean isValidPage(int p) {
		// Pages are numbered from 1; zero, negatives and numbers past the page count are invalid.
		return p > 0 && p <= getPageCount() ;
	}
	public boolean isWidthFit() {
		return widthFit ;
	}
	

	public int labelToPage(String label) {
		// Without page labels every label maps to 0, which isValidPage rejects.
		return hasLabels ? getPageNoByLabel(procHandle, label) : 0 ;
	}

	public long length() {
		LibLog.infoSignature("length START") ;

		// The document stream is locked and unlocked while holding the native lock so the length
		// read cannot interleave with other native stream work.
		synchronized (nativeLock) {
			LibLog.infoSignature("length - lock doc stream") ;
			int streamPtr = lockDocStream() ;
			LibLog.infoSignature("length - get length") ;
			int length = streamGetLength(procHandle, streamPtr) ;
			LibLog.infoSignature("length - unlock doc stream") ;
			unlockDocStream(streamPtr) ;

			LibLog.infoSignature("length END : " + length) ;

			return length ;
		}
	}

	public int lockDocStream() {
		int ptr = lockDocStream(procHandle) ;

		// Counts outstanding stream locks; each lockDocStream call is expected to be paired with
		// unlockDocStream.
		lockDocStreamCount++ ;

		if (LibConfiguration.SHINHAN_LOG) Log.d("Draledex", "## lockDocStream [" + ptr + "] : " + lockDocStreamCount) ;

		return ptr ;
	}

	public void lookupAnnotationDetail(Annotation annot) {
		synchronized (annotLock) {
			annotLockAnnotsInPageSL(annot.getPage()) ;

			lookupAnnotationDetailWithLockState(annot) ;

			annotUnlockAnnotsInPageSL() ;
		}
	}

	public int lookupBookDirectionFromViewerPreferences(Context context) {
		String nativeDirection = lookupNameTypeViewerPreference(procHandle, "Direction") ;

		// The document's own Direction preference wins; the viewer language is consulted only when
		// it is empty.
		String direction = AssignChecker.isEmpty(nativeDirection) ? lookupBookDirectionFromViewerLanguage(context) : nativeDirection ;

		// Maps to the book direction codes used elsewhere: 2 for right-to-left, 1 for anything
		// else.
		return "R2L".equalsIgnoreCase(direction) ? 2 : 1 ;
	}

	public String lookupDocInfoSL(String name) {
		return lookupDocInfo(procHandle, name) ;
	}

	/**
	 * Index 1 selects the modified-document entry of the trailer ID pair and index 0 the original
	 * one.
	 */
	public String lookupModifiedDocumentIDInTrailer() {
		return lookupIDInTrailer(procHandle, 1) ;
	}

	public String lookupOriginalDocumentIDInTrailer() {
		return lookupIDInTrailer(procHandle, 0) ;
	}

	public void lookupOutlineKidsSL(Outline parent) {
		// The native outline cursor is reset to the root and walked down the parent's index path
		// before reading kids, so the counts and indexes below refer to the parent's children.
		moveToRootOutline(procHandle) ;

		List<Integer> indexMap = parent.getIndexMap() ;
		if (AssignChecker.isAssigned(indexMap)) {
			for (int idx : indexMap) {
				descendOutline(procHandle, idx) ;
			}
		}

		int outlineCount = getOutlineCount(procHandle) ;

		for (int i = 0 ; i < outlineCount ; i++) {
			Outline outline = new Outline(parent) ;

			outline.setKidsExists(hasOutlineKids(procHandle, i)) ;
			outline.setTitle(getOutlineTitle(procHandle, i)) ;
			outline.setType(getOutlineType(procHandle, i)) ;
			outline.setDestPage(getOutlineDestPage(procHandle, i)) ;
			outline.setDestURI(getOutlineDestURI(procHandle, i)) ;

			parent.addKid(outline) ;
		}
	}

	public void lookupPageLayoutOptions(Context context) {
		String l = lookupPageLayout(procHandle) ;

		// Each layout name sets every double-page and scroll setting it depends on, so a previous
		// document's settings never leak through; the second argument false is passed to every
		// setter.
		if ("OneColumn".equals(l)) {
			getMultiplConfigurationService().set_USE_DOUBLE_PAGE_VIEWING(false, false) ;
			getMultiplConfigurationService().set_DOUBLE_PAGE_VIEWING(false, false) ;
			getMultiplConfigurationService().set_DOUBLE_PAGE_COVER_EXISTS(false, false) ;

			getMultiplConfigurationService().set_CONTINUOUS_SCROLL_TYPE(LibConfiguration.CONTINUOUS_SCROLL_TYPE_VERTICAL, false) ;
			getMultiplConfigurationService().set_CONTINUOUS_SCROLL_SEAMLESS(true, false) ;
			getMultiplConfigurationService().set_CONTINUOUS_SCROLL_PAGE_TERM(0, false) ;
		}
		else if ("TwoColumnLeft".equals(l)) {
			getMultiplConfigurationService().set_USE_DOUBLE_PAGE_VIEWING(true, false) ;
			getMultiplConfigurationService().set_DOUBLE_PAGE_VIEWING(true, false) ;
			getMultiplConfigurationService().set_DOUBLE_PAGE_COVER_EXISTS(false, false) ;

			getMultiplConfigurationService().set_CONTINUOUS_SCROLL_TYPE(LibConfiguration.CONTINUOUS_SCROLL_TYPE_VERTICAL, false) ;
			getMultiplConfigurationService().set_CONTINUOUS_SCROLL_SEAMLESS(true, false) ;
			getMultiplConfigurationService().set_CONTINUOUS_SCROLL_PAGE_TERM(0, false) ;

			// Left-column-first layouts use direction 2 and right-column-first layouts use
			// direction 1, matching the direction codes returned above.
			setBookReadDirection(context, 2, false) ;
		}
		else if ("TwoColumnRight".equals(l)) {
			getMultiplConfigurationService().set_USE_DOUBLE_PAGE_VIEWING(true, false) ;
			getMultiplConfigurationService().set_DOUBLE_PAGE_VIEWING(true, false) ;
			getMultiplConfigurationService().set_DOUBLE_PAGE_COVER_EXISTS(true, false) ;

			getMultiplConfigurationService().set_CONTINUOUS_SCROLL_TYPE(LibConfiguration.CONTINUOUS_SCROLL_TYPE_VERTICAL, false) ;
			getMultiplConfigurationService().set_CONTINUOUS_SCROLL_SEAMLESS(true, false) ;
			getMultiplConfigurationService().set_CONTINUOUS_SCROLL_PAGE_TERM(0, false) ;

			setBookReadDirection(context, 1, false) ;
		}
		else if ("TwoPageLeft".equals(l)) {
			getMultiplConfigurationService().set_USE_DOUBLE_PAGE_VIEWING(true, false) ;
			getMultiplConfigurationService().set_DOUBLE_PAGE_VIEWING(true, false) ;
			getMultiplConfigurationService().set_DOUBLE_PAGE_COVER_EXISTS(false, false) ;

			getMultiplConfigurationService().set_CONTINUOUS_SCROLL_TYPE(LibConfiguration.CONTINUOUS_SCROLL_TYPE_HORIZONTAL, false) ;

			setBookReadDirection(context, 2, false) ;
		}
		else if ("TwoPageRight".equals(l)) {
			getMultiplConfigurationService().set_USE_DOUBLE_PAGE_VIEWING(true, false) ;
			getMultiplConfigurationService().set_DOUBLE_PAGE_VIEWING(true, false) ;
			getMultiplConfigurationService().set_DOUBLE_PAGE_COVER_EXISTS(true, false) ;

			getMultiplConfigurationService().set_CONTINUOUS_SCROLL_TYPE(LibConfiguration.CONTINUOUS_SCROLL_TYPE_HORIZONTAL, false) ;

			setBookReadDirection(context, 1, false) ;
		}
		else {
			getMultiplConfigurationService().set_USE_DOUBLE_PAGE_VIEWING(false, false) ;
			getMultiplConfigurationService().set_DOUBLE_PAGE_VIEWING(false, false) ;
			getMultiplConfigurationService().set_DOUBLE_PAGE_COVER_EXISTS(false, false) ;

			getMultiplConfigurationService().set_CONTINUOUS_SCROLL_TYPE(LibConfiguration.CONTINUOUS_SCROLL_TYPE_HORIZONTAL, false) ;
		}
	}

	void lookupStyledTextInColumn(TextColumn column) {
		String styledText = getTextInColumnAsXML(
				procHandle, column.getPage(), column.getFlowIndex(), column.getColumnIndex()
		) ;

		column.setStyledText(styledText) ;
	}

	public boolean nightModeGetMode() {
		return nightModeGetMode(procHandle) ;
	}

	public int nightModeSet(boolean mode) {
		return nightModeSet(procHandle, mode) ;
	}



	public void nrdsClearTileRenderDataSL(float zoom) {
		nrdsClearTileRenderData(procHandle, unsafeUidForCurrentStateCaching, intZoom(zoom)) ;
	}

	/**
	 * PDF 렌더링 데이터 관련 캐시에 PDF 문서의 렌더링 데이터가 들어있나 쿼리하기 위한 함수
	 */
	public boolean nrdsContainsTileRenderDataSL(int page, float zoom, int viewPort_width, int viewPort_height, int cellX, int cellY) {
		// With tile caching disabled every query reports a miss without calling native code.
		return LibConfiguration.USE_NRDS ? nrdsContainsTileRenderData(procHandle, unsafeUidForCurrentStateCaching, page, intZoom(zoom), viewPort_width, viewPort_height, cellX, cellY) : false ;
	}

	public boolean nrdsLookupTileRenderBitmapSL(int page, float zoom, int viewPort_width, int viewPort_height, int cellX, int cellY, Bitmap bitmapBuffer) {
		// Lookups are refused before the document is open or once closing has been requested.
		if (!isOpened()) {
			return false ;
		}

		if (isClosedOrReadyForClose()) {
			return false ;	
		}

		// The page's annotations are loaded before reading cached tiles.
		annotationService.lookupAnnotationsWithCheck(page, false) ;

		return nrdsLookupTileRenderBitmap(procHandle, unsafeUidForCurrentStateCaching, page, intZoom(zoom), viewPort_width, viewPort_height, cellX, cellY, bitmapBuffer) ;
	}

	public boolean nrdsLookupTileRenderDataSL(int page, float zoom, int viewPort_width, int viewPort_height, int cellX, int cellY, ByteBuffer buf) {
		if (!isOpened()) {
			return false ;
		}

		if (isClosedOrReadyForClose()) {
			return false ;	
		}

		// The page's annotations are loaded before reading cached tile data, as in the bitmap
		// variant.
		annotationService.lookupAnnotationsWithCheck(page, false) ;

		return nrdsLookupTileRenderData(procHandle, unsafeUidForCurrentStateCaching, page, intZoom(zoom), viewPort_width, viewPort_height, cellX, cellY, buf) ;
	}

	public void nrdsRemoveTileRenderDataSL(float zoom, int viewPort_width) {
		nrdsRemoveTileRenderData(procHandle, unsafeUidForCurrentStateCaching, intZoom(zoom), viewPort_width) ;
	}

	public native void nrdsSetCacheCount(int vPWidth, int tCapacity, int rThreadCount) ;


	public boolean okToAddNotes() {
		return okToAddNotes(procHandle) ;
	}

	public boolean okToChange() {
		return okToChange(procHandle) ;
	}

	public boolean okToCopy() {
		return okToCopy(procHandle) ;
	}

	public boolean okToPrint() {
		return okToPrint(procHandle) ;
	}

	public boolean open(InitializeEnvironment env, String path, InputStream stream, String password) {
		return open(env, path, stream, password, null) ;
	}

	public boolean open(InitializeEnvironment env, String path, InputStream stream, String password, String tempPath, String openParam) {
		return open(env, path, stream, password, tempPath, openParam, null) ;
	}

	public boolean open(InitializeEnvironment env, String path, InputStream stream, String password, String tempPath, String openParam, ExtraOpenOptions opt) {
		return open(env, path, stream, password, tempPath, openParam, opt, null) ;
	}

    public boolean open(InitializeEnvironment initializeEnvironment, String sourceName, InputStream is, String encryptedLocalPath, String userPw, String ownerPw, ExtraOpenOptions openOptions, EDDataProvider eDDataProvider){
        LibLog.infoOpen(getUnsafeUidForOpenTime(), "OPEN PROCESS START");
        // These flags and the page number are reset on every call, so a failed open does not keep
        // values from an earlier document.
        documentEdupdf = documentReadOnly = false;
        page = 0;
        openFrom = OpenFrom.NotOpened;
        int ret = 0;

        // The caching uid and the open-time uid are renewed before anything else, so log lines and
        // cached render state from an earlier document are not mixed with this one.
        resetUnsafeUidForCurrentStateCaching();
        resetUnsafeUidForOpenTime();
        setPDFTitle(sourceName, encryptedLocalPath, openOptions);
        // Source priority: a named source first, then a stream or data provider, then an encrypted
        // package path. With none of these, ret stays 0 and the open fails.
        if (AssignChecker.isAssigned(sourceName)){
            if (RegexUtil.testInclude(sourceName, "^https?://") || RegexUtil.testInclude(sourceName, "^ezpdfdrms?://")){
                LibLog.infoOpen(getUnsafeUidForOpenTime(), "open from url");
                String openUrl = openUrlSL(initializeEnvironment, sourceName, userPw, ownerPw, userPw, ownerPw, openOptions);
                // Any answer except OPEN_FAILURE counts as success. The returned string is a URL
                // (kept for fast open) or a local path to open from.
                ret = "OPEN_FAILURE".equals(openUrl) ? 0 : 1;
                if (openUrl.toLowerCase().startsWith("http")){
                    fastOpenUrl = openUrl;
                    openFrom = OpenFrom.FastopenStream;
                } else {
                    filePath = openUrl;
                    openFrom = OpenFrom.LocalPath;
                }
            } else {
                filePath = sourceName;
                LibLog.infoOpen(getUnsafeUidForOpenTime(), "open from filepath");
                ret = openSL(initializeEnvironment, sourceName, userPw, ownerPw, userPw, ownerPw, openOptions);
                if (ret == 1){
                    openFrom = OpenFrom.LocalPath;
                }
            }
        } else if (is != null || eDDataProvider != null){
            LibLog.infoOpen(getUnsafeUidForOpenTime(), "open from stream");
            // Passwords are flagged as present when either password is assigned; each one is
            // passed twice, in the same way as the other open paths.
            ret = openStreamSL(initializeEnvironment, is, LibConfiguration.STREAM_OPEN_BUFFERSIZE, LibConfiguration.EX_STREAM_OPEN_CACHESIZE_MB(), AssignChecker.isAssigned(new String[]{userPw, ownerPw}), userPw, ownerPw, userPw, ownerPw, eDDataProvider);
            if (ret == 1){
                openFrom = OpenFrom.PreparedStream;
            }
        } else if (encryptedLocalPath != null){
            LibLog.infoOpen(getUnsafeUidForOpenTime(), "open from package");
            ret = openPackagedPDFDocumentSL(initializeEnvironment, encryptedLocalPath, userPw, ownerPw, userPw, ownerPw);
            if (ret == 1){
                openFrom = OpenFrom.Package;
            }
        }

        LibLog.infoOpen(getUnsafeUidForOpenTime(), "open result : " + ret);
        // On failure openFrom goes back to NotOpened even if a branch had already set it, for
        // example the URL branch, which sets it before the result is known.
        if (ret <= 0){
            openFrom = OpenFrom.NotOpened;
            LibLog.infoOpen(getUnsafeUidForOpenTime(), "OPEN PROCESS DONE - FAILURE");
            return false;
        } else {
            if (LibConfiguration.EDUPDF_AUTODETECT){
                String privatePiece = getActivationPrivatePieceInfo();
                documentEdupdf = AssignChecker.isAssigned(privatePiece) && privatePiece.indexOf("EZPDFCONTENTEDITOR") >= 0;
                LibLog.infoOpen(getUnsafeUidForOpenTime(), "CHECK EDUPDF : " + documentEdupdf);
            }

            if (openOptions != null){
                documentReadOnly = openOptions.documentReadOnly;
            }

            if (LibConfiguration.NIGHTMODE){
                nightModeSet(true);
            }

            String mutableUid = getMutableUid();
            configuration = new PDFConfiguration(initializeEnvironment, mutableUid);

            bookDirection = getBookDirectionSetting();
            // Zero means the document holds no stored reading direction, so the library default is
            // used.
            if (bookDirection == 0){
                // 9 means: take the direction from the document's viewer preferences
                bookDirection = LibConfiguration.DEFAULT_BOOK_READ_DIRECTION == 9 ? lookupBookDirectionFromViewerPreferences(initializeEnvironment.getContext()) : LibConfiguration.DEFAULT_BOOK_READ_DIRECTION;
            }

            hasLabels = hasPageLabel(procHandle);

            if (LibConfiguration.USE_FORM){
                fieldTxSetMaxAutoFontSize(procHandle, 12.0, true);
                if (FreeTextAnnotation.USE_SINGLELINE_DEFAULT_FONTSIZE){
                    fieldTxSetMaxAutoFontSize(procHandle, 12.0, false);
                }
                formService.lookupAcroForm();
            }

            corruptedAfterSave = savedAfterOpen = false;

            pageCount = getNumPages(procHandle);

            // A zoom of 0.01 gives the base page size in pageWidth and pageHeight; the real zoom
            // is set later.
            zoom = 0.01F;
            page = 1;
            pageWidth = getPageWidth(page, zoom);
            pageHeight = getPageHeight(page, zoom);
            widthFit = heightFit = false;

            // Page 1 supplies the version value, with 1 as the default when the entry is absent.
            pdfVersion = pagePieceInfoGetIntValue(page, "ezPDFPlayer", "eduPDF.Version", 1);

            pdfBitmapMultiThreadRenderer = new PDFBitmapMultiThreadRenderer(this);

            PDFEvent event = new PDFEvent();
            event.numPages = getPageCount();
            event.page = page;
            // Quiz contents are prepared up front only for local or prepared sources, never for
            // fast-open streams. The loop runs from 1 while idx is below pageCount, so the last
            // page is not included.
            if(isEdupdf()&&LibConfiguration.QUIZ_CONTENTS_OPENTIME_PRE_SERVE&&initializeEnvironment.getContext()!=null&&!(openFrom==OpenFrom.FastopenStream)){
                for(int idx = 1;idx<pageCount;idx++){
                    actionService.preServeQuizActionContents(initializeEnvironment.getContext(), idx, true);
                }
            }
            PDFEvent finalEvent = event;
            // Rendering is held off from here until the open event listeners have run, so no
            // render call reaches the native side in the middle of the open.
            registerHighPriorityWorkingThanRender(finalEvent);

            firePDFReadyEvent(event);

            annotationService.clearCachedAnnotations(false);
            // opened is set only after the ready event and after the annotation cache is cleared,
            // so isOpened() is still false during firePDFReadyEvent.
            opened = true;

            fireOpenEvent(event);

            unregisterHighPriorityWorkingThanRender(finalEvent);

            LibLog.infoOpen(getUnsafeUidForOpenTime(), "OPEN PROCESS DONE - SUCCESS");
            return true;
        }
    }

    /**
     * Opens with empty user and owner passwords.
     */
    public boolean open(InitializeEnvironment initializeEnvironment, String sourceName, InputStream is, String encryptedLocalPath, ExtraOpenOptions openOptions){
        return open(initializeEnvironment, sourceName, is, encryptedLocalPath, "", "", openOptions);
    }

    public boolean open(InitializeEnvironment context, String laidPDFName, InputStream stream, String userPassword, ExtraOpenOptions options, EDDataProvider eDDataProvider){
        return open(context, laidPDFName, stream,userPassword,"", "", options, eDDataProvider);
    }

    public boolean pagePieceInfoGetBooleanValue(int page, String category, String name, boolean defaultValue){
        return pagePieceInfoGetBooleanValue(procHandle, page, category, name, defaultValue);
    }
    public int[] pagePieceInfoGetIntArrayValue(int page, String category, String name){
        return pagePieceInfoGetIntArrayValue(procHandle, page, category, name);
    }
    public int pagePieceInfoGetIntValue(int page, String category, String name, int defaultValue){
        return pagePieceInfoGetIntValue(procHandle, page, category, name, defaultValue);
    }
    public int[] pagePieceInfoGetRefArrayValue(int page, String category, String name){
        return pagePieceInfoGetRefArrayValue(procHandle, page, category, name);
    }
    public String pagePieceInfoGetStringValue(int page, String category, String name){
        return pagePieceInfoGetStringValue(procHandle, page, category, name);
    }
    public boolean pagePieceInfoSetBooleanValue(int page, String category, String name, boolean value){
        return pagePieceInfoSetBooleanValue(procHandle, page, category, name, value);
    }
    public boolean pagePieceInfoSetIntValue(int page, String category, String name, int value){
        return pagePieceInfoSetIntValue(procHandle, page, category, name, value);
    }
    public boolean pagePieceInfoSetStringValue(int page, String category, String name, String value){
        return pagePieceInfoSetStringValue(procHandle, page, category, name, value);
    }

    public String pageToLabel(int number) {
        return hasLabels ? getPageLabel(procHandle, number) : null;
    }

    public double[] pgPts(int page, float zoom, RectF rectF){
        int r = (int)rectF.right;
        int l = (int)rectF.left;
        int t = (int)rectF.top;
        int b = (int)rectF.bottom;
        // Converts to the order left, max(top,bottom), right, min(top,bottom) whatever the
        // direction of the rectangle. For example, left 50, top 10, right 20, bottom 80 gives {20,
        // 80, 50, 10}.
        return pgPts(page, zoom, new int[]{Math.min(l, r), Math.max(t, b), Math.max(l, r), Math.min(t, b)});
    }
    public double[] pgPts(int page, float zoom, int[] dpPts){
        // A closed document gives four zeros whatever the length of dpPts.
        if(!isOpened())return new double[]{0.0, 0.0, 0.0, 0.0};
        double[] ppPts = new double[dpPts.length];
        dp2pg(procHandle, page, intZoom(zoom), dpPts, ppPts);
        return ppPts;
    }

    public void preparePageAndExecute(int pageNumber, Runnable callback){
        // Runs after the viewer transition; it repeats the spread check because the page counted
        // as "other" may have changed after the move.
        Runnable pageCallback = new Runnable(){
            @Override
            public void run() {
                if(getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()&&pageNumber==getOtherPageInDoublePageView()){ //다음 Page와 Request받은 Page가 동일한가?
                    updatePage(pageNumber);
                    if ( callback != null) callback.run();
                }else{
                    if ( callback != null ) callback.run();
                }
            }
        };
        int currentPageNumber= getPage();
        // Same page: the callback runs at once, on the calling thread.
        if(pageNumber==currentPageNumber){
            if ( callback != null) callback.run();
        } else {
            // The other page of the current spread is already on screen, so only the page number
            // changes and no viewer transition runs.
            if (getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING() && pageNumber == getOtherPageInDoublePageView()) {
                updatePage(pageNumber);
                if ( callback != null) callback.run();
            }else{
                boolean PageViewTransitionFlag;
                int pageDelta = Math.abs(pageNumber - currentPageNumber);
                if(pageDelta==1){
                    PageViewTransitionFlag =true;
                }else{
                    PageViewTransitionFlag =false;
                }
                // A jump of 2, or of 3 when the current page leads a spread, is still animated as
                // one step in double-page view, because the target lies in the neighbouring
                // spread. For example, from lead page 4 to page 7 the delta is 3 and pageNext is
                // used.
                if (!PageViewTransitionFlag &&getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()&&(isLeadInDoublePageView(currentPageNumber)&&pageDelta<=3||pageDelta<=2)){
                    PageViewTransitionFlag = true;
                }
                if(PageViewTransitionFlag) {
                    if (pageNumber < currentPageNumber) {
                        getViewer().pagePrev(pageCallback);
                    } else {
                        getViewer().pageNext(pageCallback);
                    }
                }else{
                    getViewer().page(pageNumber, pageCallback);
                }
            }
        }
    }

    /** Remove contents in page.
     * @param page target page
     * @param quads area of removing page */
    public int punch(int page, PDFRectangleList quads){
        // The document is marked as changed since the last save before the native call, whatever
        // that call returns.
        corruptedAfterSave = true;
        return punch(procHandle, page, quads);
    }

    /** Remove text between two caret positions.
     * @param page target page
     * @return success fail */
    public boolean punchText(int page, CaretPosition begin, CaretPosition end){
        TextMarkupRedactAnnotation annotation = new TextMarkupRedactAnnotation(this, page, null, null);
        annotation.setNm(UUID.randomUUID().toString());
        // The redaction is applied only when the markup was added; the annotation gets a random
        // unique name first.
        return addTextMarkup(annotation, begin, end) && punchAnnotation(annotation);
    }

    /** Put user data into the document and save it.
     * @param serviceId custom user data id
     * @param key internal category
     * @param dataStream user data
     * */
    public boolean putUserData(String serviceId, String key, InputStream dataStream, boolean treatAsTextWhenExceedLimit, boolean encryptionWithTempKey) throws Exception {
        boolean success = false;
        int dataStorageHandle = createWriteToStream(dataStream, treatAsTextWhenExceedLimit, encryptionWithTempKey);
        LibLog.infoFormUserData("create stream done - " + dataStorageHandle);
        // A zero handle means the stream could not be created; nothing is written and false is
        // returned.
        if (dataStorageHandle != 0){
            synchronized (nativeLock){
                final Object renderLock = new Object();
                LibLog.infoFormUserData("prohibit render : " + renderLock);
                // Registered before userDataPut so renderSliceAndRegistNativeManageSL skips
                // rendering while the native document is being changed and saved.
                registerHighPriorityWorkingThanRender(renderLock);

                LibLog.infoFormUserData("userDataPut start");
                success = userDataPut(procHandle, serviceId, key, dataStorageHandle) != 0;
                LibLog.infoFormUserData("userDataPut done - " + success);
                if (success){
                    save();
                    LibLog.infoFormUserData("save done");
                }

                // Render stays blocked for about one second after the write and save, on a
                // separate thread so this method returns without waiting; the nativeLock is
                // already released by then.
                new Thread(){
                    @Override
                    public void run() {
                        ThreadUtil.sleepQuietly(1000);
                        LibLog.infoFormUserData("permit render : " + renderLock);
                        unregisterHighPriorityWorkingThanRender(renderLock);
                    }
                }.start();
            }
        }
        return success;
    }

    /** Put user data into the document and save it.
     * @param serviceId custom user data id
     * @param key internal category
     * @param dataText user data
     * @param charset encoding of dataText */
    public boolean putUserData(String serviceId, String key, String dataText, String charset, boolean treatAsTextWhenExceedLimit, boolean encryptionWithTempKey){
        ByteArrayInputStream is = null;
        try {
            is = new ByteArrayInputStream(dataText.getBytes(charset));
            return putUserData(serviceId, key, is, treatAsTextWhenExceedLimit, encryptionWithTempKey);
        } catch (Exception e) {
            LogUtil.e(e);
            return false;
        } finally {
            // The byte stream is closed after the put returns or throws; any exception, including
            // an unsupported charset, gives false.
            CloseUtil.close(is);
        }
    }

    /** Set user data for page.
     * @param page target page number
     * @param serviceId target service id
     * @param dataText target data */
    public boolean putUserDataForPage(int page, String serviceId, String dataText){
        return pagePieceInfoSetStringValue(procHandle, page, "ezPDFReaderPageMark.User", serviceId, dataText);
    }

    public String readFromStream(int streamHandle, String charset, boolean closeImmediately){
        ByteArrayOutputStream os = null;
        String data = null;
        try {
            os = new ByteArrayOutputStream();
            readFromStream(streamHandle, os, closeImmediately);
            os.flush();
            // Returns null when decoding or the read fails.
            data = os.toString(charset);
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            CloseUtil.close(os);
        }
        return data;
    }
    public void readFromStream(int streamHandle, OutputStream os, boolean closeImmediately) throws IOException {
        // A zero handle means no stream was created; returning early leaves os untouched and
        // unflushed.
        if (streamHandle == 0){
            return;
        }
        int TEMP_READ_BUFFER_SIZE = 10240;
        ByteBuffer buffer = ByteBuffer.allocateDirect(TEMP_READ_BUFFER_SIZE);
        byte[] bytes = new byte[TEMP_READ_BUFFER_SIZE];
        int dataSize;
        // Native call fills the direct buffer and returns the byte count; a return of 0 or less
        // ends the loop, so an empty stream writes nothing but still flushes.
        while ((dataSize = streamGetData(procHandle, streamHandle, buffer, TEMP_READ_BUFFER_SIZE)) > 0){
            // clear() resets position to 0 so get() copies from the start of what the native side
            // just wrote; without it the second chunk would be read from a stale position.
            buffer.clear();
            buffer.get(bytes, 0, dataSize);
            os.write(bytes, 0, dataSize);
        }
        os.flush();
        // With false the caller keeps the native stream alive and must release it, as saveWrite
        // does through unlockDocStream.
        if (closeImmediately){
            streamDelete(procHandle, streamHandle);
        }
    }

    public void registerHighPriorityWorkingThanRender(Object object){
        synchronized(highPriorityWorkingThanRender){
            if(LibConfiguration.SHINHAN_LOG)Log.d("PdfEngine", "## registerHighPriorityWorkingThanRender : " + object);
            highPriorityWorkingThanRender.value = object;
            highPriorityWorkingThanRenderRegistered = System.currentTimeMillis();
        }
    }

    public void releaseAnnotationDetail(Annotation annotation){
        annotation.setDetailLookuped(false);
        annotation.setAuthor(null);
        annotation.setSubject(null);
        annotation.setCreationDate(null);
        annotation.setM(null);
        annotation.setContents(null);
    }

    public void releaseCropSL(int page){
        releaseCrop(procHandle, page);
    }

    public void releaseSignData(PDFSignData pdfSignData){
        unlockDocStream(pdfSignData.getOriginalStream().getStreamHandle());
    }

    public boolean reload(boolean keepCursor, boolean rebuildWordInfo){
        return reload(procHandle, keepCursor, rebuildWordInfo);
    }

    public void removeAnnotation(Annotation annotation){
        synchronized(annotLock){
            corruptedAfterSave = true;

            // The page's annotations are locked while the index is looked up and removed, so the
            // index cannot shift in between. A negative index means the annotation is not found,
            // and nothing is removed.
            annotLockAnnotsInPageSL(annotation.getPage());

            int no = annotFindAnnot(annotation.getRefNo());
            if (no >= 0) {
                annotRemove(procHandle, no);
            }

            annotUnlockAnnotsInPageSL();
        }
    }

    public boolean removeBookmark(int bookMarkNo){
        return removeBookmark(procHandle, bookMarkNo) != 0;
    }

    public List<Annotation> removeChoiceFieldItem(final ChoiceField choiceField, final int index){
        return choiceFieldOptionWork(choiceField, new Runnable() {
            @Override
            public void run() {
                fieldChRemoveItem(procHandle, choiceField.getIndex(), index);
            }
        });
    }

    public void removeListener(PDFListener pdfListener){
        listeners.remove(pdfListener);
    }

    public boolean removePageSL(int page){
        boolean success = false;
        // The last page is never removed. On success the document is saved and the page count read
        // again from the native side.
        if(getPageCount() >= 2 && isValidPage(page)){
            success = removePage(procHandle, page);
            if(success){
                save();
                resetUnsafeUidForCurrentStateCaching();
                pageCount = getNumPages(procHandle);
            }
        }
        return success;
    }

    /**
     * Renders a slice of the page into a natively managed buffer.
     * @param pageNo : Render될 Page Number
     * @param zoom : Render될 Zooming값
     * @param purpose : (TILE/BASIC/THUMBNAIL)
     * */
    public void renderSliceAndRegistNativeManageSL(int pageNo, float zoom, int left, int top, int width, int height, RenderPurpose purpose){
        // Checked before taking nativeLock so a render request returns at once instead of queueing
        // behind high-priority work; the check is repeated inside only for logging.
        if (LibConfiguration.USE_NRDS && ! isNowHasHighPriorityWorkingThanRender()){
            synchronized(nativeLock){
                if (LibConfiguration.SHINHAN_LOG && isNowHasHighPriorityWorkingThanRender()){
                    Log.d("PdfEngine", "## native lock for renderSliceAndRegistNativeManageSL ");
                    StringWriter stringWriter = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(stringWriter);
                    new Exception().printStackTrace(printWriter);
                    Log.d("PdfEngine", "## stack trace : \n" + stringWriter.toString());
                }
                if (isOpened()) {
                    annotationService.lookupAnnotationsWithCheck(pageNo, false);

                    boolean DUPLICATED_CACHING_ON_TILE_DATA_NATIVE_MANAGE = LibConfiguration.DUPLICATED_CACHING_ON_TILE_DATA_NATIVE_MANAGE;
                    // Duplicate tile caching is turned off for this call alone when free temp
                    // space is short; the shared setting is not changed.
                    if (DUPLICATED_CACHING_ON_TILE_DATA_NATIVE_MANAGE && ! isNowHasAvailableFreeTempSpace()){
                        DUPLICATED_CACHING_ON_TILE_DATA_NATIVE_MANAGE = false;
                    }

                    // Rendering state is 1 only for the duration of the native render call and is
                    // put back to 0 after it returns.
                    setRenderingStateSL(RENDER_STATE_RENDERING);
                    // Tile data is flagged for the last argument only for TILE renders of
                    // documents not opened from a package.
                    renderSlice2buffer(procHandle, unsafeUidForCurrentStateCaching, pageNo, intZoom(zoom), null, left, top, width, height, DUPLICATED_CACHING_ON_TILE_DATA_NATIVE_MANAGE, false, purpose == RenderPurpose.TILE && ! isOpenedFromPackage());
                    setRenderingStateSL(RENDER_STATE_DOING_NOTHING);
                }
            }
        }
    }

    /** File modification!. */
    public boolean save(){
        boolean success = false;
        // A read-only document is never saved, and false is returned. The save flags change only
        // on success.
        if(!documentReadOnly){
            // A null path saves the document in place.
            success = saveAs(null);
            if(success){
                savedAfterOpen = true;
                corruptedAfterSave = false;
            }
        }
        return success;
    }

    public boolean saveAs(String saveToPath){
        LibLog.infoSave("save START : " + saveToPath);
        boolean success = false;
        // Set before waiting for nativeLock, so the flag also covers the time spent queued behind
        // a render.
        nowSaveProcessing = true;

        synchronized(nativeLock){
            LibLog.infoSave("save");
            success = saveAs(procHandle, saveToPath) != 0;
        }

        nowSaveProcessing = false;
        LibLog.infoSave("save END : " + success);

        return success;
    }

    public void saveWrite(OutputStream os) throws Exception{
        LibLog.infoSave("save write START");
        synchronized(nativeLock){
            LibLog.infoSave("lock doc stream");
            final int docStreamHandle = lockDocStream();
            try {
                LibLog.infoSave("write");
                readFromStream(docStreamHandle, os, false);
            } finally {
                // The caller's stream is always closed here, even when the write fails; the locked
                // document stream is unlocked afterwards.
                CloseUtil.close(os);
                LibLog.infoSave("unlock doc stream");
                unlockDocStream(docStreamHandle);
            }
        }
        LibLog.infoSave("save write END");
    }

    public int scrap(int page, PDFRectangleList rectangles, String temporaryFileName){
        return scrap(procHandle, page, rectangles, temporaryFileName);
    }

    public int scrap2(int page, double[] quad, String temporaryFileName){
        return scrap2(procHandle, page, quad, temporaryFileName);
    }

	public void setActionContentReplaceList(final List<ReplaceContentData> actionContentReplaceList) {
		this.actionContentReplaceList = actionContentReplaceList;
	}

	public void setBannerView(final BannerView bannerView) {
		// The banner view is kept only when the configuration enables it. Otherwise the field
		// stays unchanged.
		if (getMultiplConfigurationService().get_USE_BANNER_VIEW()) {
			this.bannerView = bannerView;
		}
	}

	/**
	 * 1 and 2 are stored as they are. 9 reads the direction from the document's viewer
	 * preferences. 0 applies the library default but saves 0 itself, so the "default" choice
	 * persists rather than the resolved value. Other values are ignored.
	 */
	public void setBookReadDirection(final Context context, final int direction, final boolean saveSetting) {
		if (direction == 1 || direction == 2) {
			this.bookDirection = direction;
			if (saveSetting) {
				getConfiguration().updateSettingDirectly("bookreaddirection", direction);
			}
		} else if (direction == 9) {
			this.bookDirection = lookupBookDirectionFromViewerPreferences(context);
		} else if (direction == 0) {
			setBookReadDirection(context, LibConfiguration.DEFAULT_BOOK_READ_DIRECTION, false);
			if (saveSetting) {
				getConfiguration().updateSettingDirectly("bookreaddirection", direction);
			}
		}
	}

	public void setCustomNoteIconFactory(final CustomNoteIconFactory customNoteIconFactory) {
		this.customNoteIconFactory = customNoteIconFactory;
	}

	public void setCustomQuizIconFactory(final CustomQuizIconFactory customQuizIconFactory) {
		this.customQuizIconFactory = customQuizIconFactory;
	}

	public void setExNoteIconFactory(final TextAnnotationUserData.ExNoteIconFactory exNoteIconFactory) {
		this.exNoteIconFactory = exNoteIconFactory;
	}

	public void setFormFieldEmbedFontPath(final String fontPath) {
		setFormFieldEmbedFontPath(procHandle, fontPath);
	}

	public void setInstantWatermarks(final List<InstantWatermark> instantWatermarks) {
		this.instantWatermarks = instantWatermarks;
	}

	public void setPackagedPDFDocumentListener(final PackagedPDFDocumentListener pkgListener) {
		this.pkgListener = pkgListener;
	}

	public void setProhibitedPages(final ProhibitedPages prohibitedPages) {
		this.prohibitedPages = prohibitedPages;
	}

	public void setCropSL(final RectangleSelection selection) {
		setCrop(procHandle, selection.getPage(), selection.getPgPts());
	}
	
	/**
	 * Converts a zoomed view rectangle to page points before setting the box. Returns true when
	 * the native result is nonzero.
	 */
	public boolean setPageCropBoxSL(final int page, final float zoom, final int left, final int top, final int right, final int bottom) {
		double[] pts = pgPts(page, zoom, new int[]{left, top, right, bottom});
		return setPageCropBox(procHandle, page, pts[0], pts[1], pts[2], pts[3]) != 0;
	}
	
	/**
	 * pts must hold at least four page-point values: left, top, right, bottom.
	 */
	public boolean setPageCropBoxSL(final int page, final double[] pts) {
		return setPageCropBox(procHandle, page, pts[0], pts[1], pts[2], pts[3]) != 0;
	}
	
	public boolean setPageMediaBoxSL(final int page, final float zoom, final int left, final int top, final int right, final int bottom) {
		double[] pts = pgPts(page, zoom, new int[] { left,top,right,bottom });
		return setPageMediaBox(procHandle, page, pts[0], pts[1], pts[2], pts[3]) != 0;
	}
	
	public boolean setPageRotate(final int page, final int degree){
		return setPageRotate(procHandle, page, degree);
	}

	public boolean setPaperColor(final int color) {
		return setPaperColor(procHandle, new int[] { Color.red(color), Color.green(color), Color.blue(color) });
	}
	
	public boolean setBookmarkTitle(final int bookmarkIdx, final String title) {
		return setBookmarkTitle(procHandle, bookmarkIdx, title) != 0;
	}

	public boolean setBookmarkColor(final int bookmarkIdx, final int color) {
		// Bookmark colors take channels in 0..1, while the paper color above takes 0..255.
		double[] rgb = new double[] { Color.red(color) / 255D, Color.green(color) / 255D, Color.blue(color) / 255D };
		return setBookmarkColor(procHandle, bookmarkIdx, rgb) != 0;
	}
	
	/**
	 * Only clears the flag. The streaming code must check it to stop.
	 */
	public void stopStreamingForOpen() {
		streamingForOpen = false;
	}

	protected int streamDelete(final int streamHandle) {
		return streamDelete(procHandle, streamHandle);
	}

	protected int streamGetData(final int streamHandle, final ByteBuffer buffer, final int position) {
		return streamGetData(procHandle, streamHandle, buffer, position);
	}

	/**
	 * Every call lowers lockDocStreamCount, whatever the native result, so each unlock must pair
	 * with exactly one earlier lock.
	 */
	public int unlockDocStream(final int streamHandle) {
		lockDocStreamCount--;
		int result = unlockDocStream(procHandle, streamHandle);
		if (LibConfiguration.SHINHAN_LOG) {
			Log.d("DocReader", "## unlockDocStream [" + streamHandle + "][ " +  result + " ] : " + lockDocStreamCount);
		}
		return result;
	}

	/**
	 * Clears the registration only if this same lock object still owns it. A stale unregister
	 * therefore cannot remove another caller's registration.
	 */
	public void unregisterHighPriorityWorkingThanRender(final Object lock) {
		synchronized(highPriorityWorkingThanRender) {
			if (LibConfiguration.SHINHAN_LOG) {
				Log.d("DocReader", "## unregisterHighPriorityWorkingThanRender : " + lock);
			}
			if (lock == highPriorityWorkingThanRender.value) {
				highPriorityWorkingThanRender.value = null;
			}
		}
	}

	/**
	 * Splits a flat array into quadrangles of 8 values, which are four x/y points. Extra trailing
	 * values beyond a multiple of 8 are dropped; 17 values give 2 quads. Returns null, not an
	 * empty list, when pts is empty.
	 */
	public List<QuadrangleSelection> toQuadrangleSelectionsList(final int page, final double[] pts) {
		List<QuadrangleSelection> list = null;
		if (!AssignChecker.isEmpty(pts)) {
			// every quadrangle takes 8 values (4 points)
			int count = pts.length / 8;
			list = new ArrayList<QuadrangleSelection>(count);
			for (int i = 0; i < count; i++) {
				double[] quad = new double[] { pts[i * 8], pts[i * 8 + 1], pts[i * 8 + 2], pts[i * 8 + 3],
						pts[i * 8 + 4], pts[i * 8 + 5], pts[i * 8 + 6], pts[i * 8 + 7] };
				list.add(new QuadrangleSelection(this, page, quad));
			}
		}
		return list;
	}

	/**
	 * Replaces a push button's image with the file at its icon path. JPEG files go through the
	 * JPEG path, and other formats are decoded to a Bitmap first. Returns false when the file is
	 * missing, its type is unknown, no image handle results, or the native set fails.
	 */
	public boolean setBtnFieldImage(final PushButtonWidgetAnnotation pushButtonWidget) {
		LibLog.infoFormUpdateField("ButtonFieldImage");
		synchronized (annotLock) {
			int imageHandle = 0;
			boolean r = true;
			// Annotations of the page are locked for the native work and unlocked before
			// returning, all while holding annotLock.
			annotLockAnnotsInPageSL(pushButtonWidget.getPage());
			try {
				if (AssignChecker.isAssigned(pushButtonWidget.getImageIconPath())) {
					File imageFile = new File(pushButtonWidget.getImageIconPath());
					if (imageFile.exists() && imageFile.isFile()) {
						String mime = BitmapUtil.getImageMimeType(imageFile.getAbsolutePath());
						if (AssignChecker.isAssigned(mime)) {
							if (mime.toLowerCase().indexOf("jpeg") >= 0) {
								imageHandle = createPutImageJpeg(imageFile.getAbsolutePath(), pushButtonWidget.getPage());
							} else {
								imageHandle = createPutImage(BitmapFactory.decodeFile(imageFile.getAbsolutePath()), pushButtonWidget.getPage(), true);
							}
						}
					}
				}
				if (imageHandle != 0) {
					int annotHandle = annotFindAnnot(pushButtonWidget.getRefNo());
					int annotImageSetResult = annotSetImage(procHandle, annotHandle, imageHandle);
					r = annotImageSetResult != 0;
				} else {
					r = false;
				} 
			} catch (PDFException e) {
				LogUtil.e(e);
				LibLog.infoFormUpdateField("ButtonFieldImage - done");
				return false;
			}
			annotUnlockAnnotsInPageSL();
			LibLog.infoFormUpdateField("ButtonFieldImage - done");
			return r;
		}
	}

	public List<Annotation> setChoiceFieldItems(final ChoiceField field, final String[] itemNames, final String[] itemValues) {
		return choiceFieldOptionWork(field, new Runnable() {
			public void run() {
				fieldChSetItems(procHandle, field.getIndex(), itemNames, itemValues);
			}
		});
	}
	
	public List<Annotation> setChoiceFieldSelection(final ChoiceField field, final int[] idx) {
		return choiceFieldOptionWork(field, new Runnable() {
			public void run() {
				fieldChSetSelection(procHandle, field.getIndex(), idx);
			}
		});
	}

	/**
	 * Commit half of the detached signing pair: it expects a preceding signDetachedPrepare or
	 * signDetachedPrepareAsVisible, whose stream lock and high-priority registration it releases
	 * here, and it clears nowSigning at the end.
	 */
	public void signDetachedCommit(final PDFSignData signData) {
		byte[] signature = signData.getSigned();
		LibLog.infoSignature("signDetachedCommit START : " + signature.length + " for field idx " + signData.getFieldIndex());
		// nativeLock is taken before nativeThumbnailLock, the same order as in prepare and
		// rollback. Keep that order everywhere these two locks are nested.
		synchronized (nativeLock) {
			LibLog.infoSignature("sigCommit - check : " + isNowHasHighPriorityWorkingThanRender());
			synchronized (nativeThumbnailLock) {
				LibLog.infoSignature("sigCommit - unlock doc stream");
				unlockDocStream(signData.getOriginalStream().getStreamHandle());

				LibLog.infoSignature("sigCommit - set signed data");
				sigSetSignedData(procHandle, signData.getFieldIndex(), signature);

				LibLog.infoSignature("sigCommit - unregister high priority");
				unregisterHighPriorityWorkingThanRender(highPriorityLockForSign);
				LibLog.infoSignature("signDetachedCommit END");
				nowSigning = false;
			}
		}
	}

	public PDFSignData signDetachedPrepare(final String reason, final int size) {
		return signDetachedPrepare(reason, size,  null);
	}

	/**
	 * Prepares an invisible detached signature. nowSigning is raised before any lock is taken, and
	 * a running render is aborted first so that the wait for nativeLock stays short. Returns null
	 * when reload fails, and nowSigning then stays true.
	 */
	public PDFSignData signDetachedPrepare(final String reason, final int size, final Date signDate) {
		PDFSignData signData = null;
		nowSigning = true;
		LibLog.infoSignature("signDetachedPrepare START : " + size);

		boolean isRendering = isNowRendering();
		LibLog.infoSignature("sigPrepare - check rendering : " + isRendering);
		if (isRendering) {
			LibLog.infoSignature("sigPrepare - request stop rendering");
			abortRenderingSL();
		}

		synchronized (nativeLock) {
			LibLog.infoSignature("sigPrepare - check");
			synchronized (nativeThumbnailLock) {

				LibLog.infoSignature("sigPrepare - register high priority");
				registerHighPriorityWorkingThanRender(highPriorityLockForSign);

				// The document is reloaded before the field is added. Nothing is added on failure,
				// and the high-priority registration made just above is left in place.
				if (reload(true, true)) {
					int i = 1;
					String field = "ezPDFSignature";
					// pick a signature field title that is not used yet
					while (fieldFindByTitle(procHandle, field) >= 0) {
						// Digits are stripped before the counter is appended, so titles go
						// "ezPDFSignature1", "ezPDFSignature2", and so on instead of piling digits
						// onto the end.
						field = field.replaceAll("[\\d]+", "") + (i++);
					}
					LibLog.infoSignature("sigPrepare - sigAddHidden");
					// A null date string is passed when no date was given. The second null means
					// the caller gets no digest buffer here, unlike signPrepare.
					int handle = sigAddHidden(procHandle, field, reason, "Adobe.PPKLite", "adbe.pkcs7.detached", null, size, signDate == null ? null : PDFUtil.toStringWithTimezone(signDate));
					LibLog.infoSignature("sigPrepare - created : " + handle);
					signData = getSignDataFromPreparedDetached(handle);

					LibLog.infoSignature("signDetachedPrepare END : SUCCESS");
				} else {
					LibLog.infoSignature("signDetachedPrepare END : FAILURE - invalid reload ");
				}
				
			}
		}
		return signData;
	}
	
	
	/**
	 * Picks the first free "ezPDFSignature" title, using the same numbering as
	 * signDetachedPrepare, then delegates. Finding the title happens before any lock is taken.
	 */
	public PDFSignData signDetachedPrepareAsVisible(final String reason, final int size, final int pageNo, final float zoom, final RectF signAreaRect, final Bitmap signImage, final RectF signImageRect, final String name, final RectF nameRect, final float fontSize, final int fontColor, final int flags, final Date setDate) throws PDFException {
		int i = 1;
		String field = "ezPDFSignature";
		while (fieldFindByTitle(procHandle, field) >= 0) {
			field = field.replaceAll("[\\d]+", "") + (i++);
		}
		return signDetachedPrepareAsVisibleToSpecificField(field, reason, size, pageNo, zoom, signAreaRect, signImage, signImageRect, name, nameRect, fontSize,  fontColor, flags, setDate);
	}
	
	
	/**
	 * Adds a visible detached signature to the named field. Rectangles are view coordinates at the
	 * given zoom. They are divided by zoom to get unzoomed values, so a left edge of 300 at zoom
	 * 1.5 becomes 200. A missing image or name rectangle is sent as all zeros.
	 */
	public PDFSignData signDetachedPrepareAsVisibleToSpecificField(final String signFieldName, final String reason, final int size, final int pageNo, final float zoom, final RectF signAreaRect, final Bitmap signImage, final RectF signImageRect, final String name, final RectF nameRect, final float fontSize, final int fontColor, final int flags, final Date setDate) throws PDFException {
		PDFSignData signData = null;
		nowSigning = true;
		LibLog.infoSignature("signDetachedPrepareAsVisibleToSpecificField START : " + size);

		boolean isRendering = isNowRendering();
		LibLog.infoSignature("sigPrepare - check rendering : " + isRendering);
		if (isRendering) {
			LibLog.infoSignature("sigPrepare - request stop rendering");
			abortRenderingSL();
		}

		synchronized (nativeLock) {
			LibLog.infoSignature("sigPrepare - check");

			synchronized (nativeThumbnailLock) {
				LibLog.infoSignature("sigPrepare - register high priority");
				registerHighPriorityWorkingThanRender(highPriorityLockForSign);

				double[] signPgPts = pgPts(pageNo, zoom, signAreaRect);
				// Color channels are scaled from 0..255 to 0..1; for example, a red of 255 becomes
				// 1.0.
				double[] nameFldFontColor = new double[] { Color.red(fontColor)/255D, Color.green(fontColor)/255D, Color.blue(fontColor)/255D };
				double[] imageFldRect = signImageRect != null ? new double[] { signImageRect.left / zoom, signImageRect.top / zoom, signImageRect.right / zoom, signImageRect.bottom / zoom} : new double[] {0, 0, 0, 0};
				double[] nameFldRect = nameRect != null ? new double[] { nameRect.left / zoom, nameRect.top / zoom, nameRect.right / zoom, nameRect.bottom / zoom} : new double[] {0, 0, 0, 0};
					
				int handle = 0;
				LibLog.infoSignature("sigPrepare - check image : " + (signImage != null));
				if (signImage != null) {
					LibLog.infoSignature("sigPrepare - put image");
					// The handle of the placed image, or 0 when there is no image, is passed to
					// sigAddVisible. It is then reused to hold the signature handle.
					handle = createPutImage(signImage, pageNo, true);
				}
				
				LibLog.infoSignature("sigPrepare - sigAddVisible");
				handle = sigAddVisible(
						procHandle, signFieldName, reason, 
						"Adobe.PPKLite", "adbe.pkcs7.detached", 
						null, size, 
						pageNo, signPgPts, handle, imageFldRect, name, nameFldRect, fontSize, nameFldFontColor, flags,	
						setDate == null ? null : PDFUtil.toStringWithTimezone(setDate));

				LibLog.infoSignature("sigPrepare - created : " + handle);
				signData = getSignDataFromPreparedDetached(handle);

				LibLog.infoSignature("signDetachedPrepareAsVisibleToSpecificField END");
			}
		}
		return signData;
	}

	/**
	 * Undoes a prepared detached signature. It does the same unlock and unregister steps as
	 * commit, but cancels the field instead of writing signed data, so either commit or rollback
	 * must follow each prepare.
	 */
	public void signDetachedRollback(final PDFSignData signData) {
		LibLog.infoSignature("signDetachedRollback START : for field idx " + signData.getFieldIndex());

		synchronized (nativeLock) {
			LibLog.infoSignature("sigRollback - check : " + isNowHasHighPriorityWorkingThanRender());

			synchronized (nativeThumbnailLock) {
				LibLog.infoSignature("sigRollback - unlock doc stream");
				unlockDocStream(signData.getOriginalStream().getStreamHandle());

				LibLog.infoSignature("sigRollback - cancel");
				sigCancel(procHandle, signData.getFieldIndex());

				LibLog.infoSignature("sigRollback - unregister high priority");
				unregisterHighPriorityWorkingThanRender(highPriorityLockForSign);
				LibLog.infoSignature("signDetachedRollback END");
				nowSigning = false;
			}
		}
	}
	
	public PDFSignData signPrepare(final String reason) {
		return signPrepare(reason,  6);
	}

	public PDFSignData signPrepare(final String reason, final int size) {
		return signPrepare(reason, size, null);
	}

	/**
	 * Non-detached signing. The native call fills the 20-byte buffer, which is passed as original,
	 * and it is stored in signData for the caller to sign. size defaults to 6 through the shorter
	 * overloads.
	 */
	public PDFSignData signPrepare(final String reason, final int size, final Date signDate) {
		int i = 1;
		String field = "ezPDFSignature";
		while (fieldFindByTitle(procHandle, field) >= 0) {
			field = field.replaceAll("[\\d]+", "") + (i++);
		}
		
		byte[] original = new byte[20];
		int handle = sigAddHidden(procHandle, field, reason, "Adobe.PPKLite", "adbe.pkcs7.sha1", original, size, signDate == null ? null : PDFUtil.toStringWithTimezone(signDate));
		PDFSignData signData = new PDFSignData();
		signData.setFieldIndex(handle);
		signData.setOriginal(original);
		return signData;
	}

	public void signCommit(final PDFSignData signData) {
		sigSetSignedData(procHandle, signData.getFieldIndex(), signData.getSigned());
	}
	
	public void signRollback(final PDFSignData signData) {
		sigCancel(procHandle, signData.getFieldIndex());
	}

	/**
	 * Each updater follows the same pattern: lock annotLock, lock the page's annotations, find the
	 * annotation by its reference number, apply the change plus common fields only if it is found,
	 * then unlock. An annotation that is not found is silently skipped.
	 */
	public void updateAnnotationColorAndTransparency(Annotation a) {
		synchronized (annotLock) {
			annotLockAnnotsInPageSL(a.getPage());
			int r = annotFindAnnot(a.getRefNo());
			if (r >= 0) {
				annotSetColor(procHandle, r, a.getRedAsDouble(), a.getGreenAsDouble(), a.getBlueAsDouble());
				// Free-text annotations also get their text color set to the same RGB as the
				// annotation color.
				if (a instanceof FreeTextAnnotation) {
					annotSetTextColor(procHandle, r , a.getRedAsDouble(), a.getGreenAsDouble(), a.getBlueAsDouble());
				}
				annotSetTransparency(procHandle, r, a.getAlphaAsDouble());
				updateAnnotationCommonWithLockState(a, r);
			}
			annotUnlockAnnotsInPageSL();
		}
	}

	public void updateAnnotationBorder(final Annotation a) {
		synchronized (annotLock) {
			annotLockAnnotsInPageSL(a.getPage());
			int r = annotFindAnnot(a.getRefNo());
			if (r >= 0) {
				annotSetBorderStyle(procHandle, r, a.getBorderStyle(), a.getBorderWidth(), null);
				updateAnnotationCommonWithLockState(a, r);
			}
			annotUnlockAnnotsInPageSL();
		}
	}

	public void updateAnnotationCreationDate(final Annotation a) {
		synchronized (annotLock) {
			annotLockAnnotsInPageSL(a.getPage());
			int r = annotFindAnnot(a.getRefNo());
			if (r >= 0) {
				annotSetStringValue(procHandle, r, "CreationDate", a.getCreationDate());
				updateAnnotationCommonWithLockState(a, r);
			}
			annotUnlockAnnotsInPageSL();
		}
	}
	
	public void updateAnnotationContents(final Annotation a) {
		synchronized (annotLock) {
			annotLockAnnotsInPageSL(a.getPage());
			int r = annotFindAnnot(a.getRefNo());
			if (r >= 0) {
				annotSetContents(procHandle, r, a.getContents());
				updateAnnotationCommonWithLockState(a, r);
			}
			annotUnlockAnnotsInPageSL();
		}
	}
	
	public void updateAnnotationAuthor(final Annotation a) {
		synchronized (annotLock) {
			annotLockAnnotsInPageSL(a.getPage());
			int r = annotFindAnnot(a.getRefNo());
			if (r >= 0) {
				annotSetAuthor(procHandle, r, a.getAuthor());
				updateAnnotationCommonWithLockState(a, r);
			}
			annotUnlockAnnotsInPageSL();
		}
	}
	
    /**
	 * Update state of annotation. (for external call)
	 */
	public void updateAnnotationInnerColor(Annotation annot)
	{
		synchronized (annotLock) 
		{
			int annotPage = annot.getPage();
			
			// Page annotations stay locked until annotUnlockAnnotsInPageSL below, so every return
			// path inside the synchronized block must reach that unlock; aRef found here is only
			// valid while the lock is held.
			annotLockAnnotsInPageSL(annotPage);
			int aRef = annotFindAnnot(annot.getRefNo());
			// A negative ref means the annotation is not in the document page, and then nothing is
			// written.
			if (aRef >= 0)
			{
				if(annot.isHasInnerArgb())
				{
					annotSetInnerColor(this.procHandle, aRef, 
							   annot.getInnerRedAsDouble(), annot.getInnerGreenAsDouble(), annot.getInnerBlueAsDouble());
				}
				else //removed innerArgb
				{
					// -1 for all three channels clears the inner color rather than setting one.
					annotSetInnerColor(this.procHandle, aRef,  -1, -1, -1);
				}
				
				updateAnnotationCommonWithLockState(annot, aRef);
			}
			annotUnlockAnnotsInPageSL();
		}
	}
	
	/**
	 * Set/unset no display attribute on Annotation.
	 */
	public void updateAnnotationInstantNoDisplay(Annotation ia, boolean flag)
	{
		synchronized (annotLock) 
		{
			int annotPage = ia.getPage();
			
			annotLockAnnotsInPageSL(annotPage);
			int aRef = annotFindAnnot(ia.getRefNo());
			if (aRef >= 0)
			{
				this.annotSetNoDisplay(this.procHandle, aRef, flag);
			}
			annotUnlockAnnotsInPageSL();
		}
	}
	
	/**
	 * Update state of annotation. (for external call)
	 */
	public void updateAnnotationLocked(Annotation annot)
	{
		synchronized (annotLock) 
		{
			int annotPage = annot.getPage();
			
			annotLockAnnotsInPageSL(annotPage);
			int aRef = annotFindAnnot(annot.getRefNo());
			if (aRef >= 0)
			{
				int aFlags = annotGetFlags(this.procHandle, aRef);
				// Bit 0x0080 of the annotation flags carries the locked state; other bits are kept
				// as read.
				int newAFlags = annot.isLocked() ? BitUtil.set(aFlags, 0x0080) :  BitUtil.unset(aFlags, 0x0080);
				annotSetFlags(this.procHandle, aRef, newAFlags);
				
				updateAnnotationCommonWithLockState(annot, aRef);
			}
			annotUnlockAnnotsInPageSL();
		}
	}
	
	public void updateAnnotationModifiedDate(Annotation annot)
	{
		synchronized (annotLock) 
		{
			int annotPage = annot.getPage();
			
			annotLockAnnotsInPageSL(annotPage);
			int aRef = annotFindAnnot(annot.getRefNo());
			if (aRef >= 0)
			{
				annotSetStringValue(this.procHandle, aRef, "M", annot.getM());	
				
				updateAnnotationCommonWithLockState(annot, aRef);
			}
			annotUnlockAnnotsInPageSL();
		}
	}
	
	public void updateAnnotationNM(Annotation annot)
	{
		synchronized (annotLock) 
		{
			int annotPage = annot.getPage();
			
			annotLockAnnotsInPageSL(annotPage);
			int aRef = annotFindAnnot(annot.getRefNo());
			if (aRef >= 0)
			{
				annotSetNM(this.procHandle, aRef, annot.getNm());				
				
				updateAnnotationCommonWithLockState(annot, aRef);
			}
			annotUnlockAnnotsInPageSL();
		}
	}

	public void updateAnnotationNameValue(Annotation annot, String name, String value)
	{
		synchronized (annotLock) 
		{
			int annotPage = annot.getPage();
			
			annotLockAnnotsInPageSL(annotPage);
			int aRef = annotFindAnnot(annot.getRefNo());
			if (aRef >= 0)
			{
				annotSetNameValue(this.procHandle, aRef, name, value);
				
				updateAnnotationCommonWithLockState(annot, aRef);
			}
			annotUnlockAnnotsInPageSL();
		}
	}
	
	public void updateAnnotationPage(Annotation annot, int targetPage)
	{
		synchronized (annotLock) 
		{
			int annotPage = annot.getPage();
			
			annotLockAnnotsInPageSL(annotPage);
			int aRef = annotFindAnnot(annot.getRefNo());
			if (aRef >= 0)
			{
				annotMovePage(this.procHandle, aRef, targetPage);
				// The Java page is changed only after the native move succeeds, because later
				// lookups lock annotations by annot.getPage().
				annot.setPage(targetPage);
				
				updateAnnotationCommonWithLockState(annot, aRef);
			}
			annotUnlockAnnotsInPageSL();
		}
	}
	
	/**
	 * Update state of annotation. (for external call)
	 */
	public void updateAnnotationRect(Annotation annot)
	{
		synchronized (annotLock) 
		{
			int annotPage = annot.getPage();
			
			annotLockAnnotsInPageSL(annotPage);
			int aRef = annotFindAnnot(annot.getRefNo());
			if (aRef >= 0)
			{
				annotSetRect(this.procHandle, aRef, annot.getPgPts(), false);	
				
				updateAnnotationCommonWithLockState(annot, aRef);
			}
			annotUnlockAnnotsInPageSL();
		}
	}
	
	/**
	 * Update rect of annotation with new value check.
	 */
	public void updateAnnotationRectWithCheck(Annotation annot)
	{
		synchronized (annotLock) 
		{
			int annotPage = annot.getPage();
			
			annotLockAnnotsInPageSL(annotPage);
			int aRef = annotFindAnnot(annot.getRefNo());
			if (aRef >= 0)
			{
				boolean noChange = true;
				double[] newPgPts = annot.getPgPts();
				double[] currPgPts = annotGetRect(this.procHandle, aRef, false);
				// Lengths that differ, or an empty new array, always count as a change, so an
				// empty rect is still written.
				if (newPgPts.length != currPgPts.length || newPgPts.length == 0)
				{
					noChange = false; // length diff or empty
				}
				else
				{
					for (int i = 0; i < newPgPts.length; i++)
					{
						if (newPgPts[i] != currPgPts[i])
						{
							noChange = false; // value diff
							break;
						}		
					}
				}
				
				// The write and the common update run only when a value differs, so an unchanged
				// rect leaves the document untouched.
				if (noChange == false)
				{
					annotSetRect(this.procHandle, aRef, newPgPts, false);
					
					updateAnnotationCommonWithLockState(annot, aRef);					
				}
			}
			annotUnlockAnnotsInPageSL();
		}
	}
	
	public void updateAnnotationStringValue(Annotation annot, String key, String value)
	{
		synchronized (annotLock) 
		{
			int annotPage = annot.getPage();
			
			annotLockAnnotsInPageSL(annotPage);
			int aRef = annotFindAnnot(annot.getRefNo());
			if (aRef >= 0)
			{
				annotSetStringValue(this.procHandle, aRef, key, value);
				
				updateAnnotationCommonWithLockState(annot, aRef);
			}
			annotUnlockAnnotsInPageSL();
		}
	}
	
	/**
	 * Update state of annotation. (for external call)
	 */
	public void updateAnnotationSubject(Annotation annot)
	{
		synchronized (annotLock) 
		{
			int annotPage = annot.getPage();
			
			annotLockAnnotsInPageSL(annotPage);
			int aRef = annotFindAnnot(annot.getRefNo());
			if (aRef >= 0)
			{
				annotSetSubject(this.procHandle, aRef, annot.getSubject());
				
				updateAnnotationCommonWithLockState(annot, aRef);
			}
			annotUnlockAnnotsInPageSL();
		}
	}
	
	/**
	 * Update state of annotation.
	 */
	public void updateAnnotationTextColor(Annotation annot)
	{
		synchronized (annotLock) 
		{
			int annotPage = annot.getPage();
			
			annotLockAnnotsInPageSL(annotPage);
			int aRef = annotFindAnnot(annot.getRefNo());
			if (aRef >= 0)
			{
				annotSetTextColor(this.procHandle, aRef, annot.getTextRedAsDouble(), annot.getTextGreenAsDouble(), annot.getTextBlueAsDouble());
				
				updateAnnotationCommonWithLockState(annot, aRef);
			}
			annotUnlockAnnotsInPageSL();
		}
	}
	
	/**
	 * Update state of annotation.
	 */
	public void updateAnnotationTransformAdj(Annotation annot)
	{
		synchronized (annotLock) 
		{
			// store area
			float z = 100f;
			// The area is taken at the same zoom (100) used for devPts and pgPts so all three
			// share one device coordinate space; mixing zooms would scale points about the wrong
			// origin.
			RectF area = annot.area(z);
			
			// calc (x,y) adjustments
			float ptSzW = 1f;
			float sx = annot.getScaleXAdj();
			float sy = annot.getScaleYAdj();
			// The adjustment offset is multiplied by the scale, so the scaled box is also moved
			// proportionally; with z=100, positionXAdj=0.5 and sx=2 the shift is 100 device
			// pixels.
			float px = (annot.getPositionXAdj() * z) / ptSzW * sx;
			float py = (annot.getPositionYAdj() * z) / ptSzW * sy;
			
			// adjust device pts
			int[] devPts = devPts(annot.getPage(), z, annot.getPgPts());
			for (int i = 0; i < devPts.length; i++)
			{
				if (i % 2 != 1)
				{
					// Even indices are x values; each is scaled about the area's left edge, so
					// area.left itself stays fixed. With left=10, x=30 and sx=2 the result is 50
					// before the offset.
					devPts[i] = (int)(area.left + ((devPts[i] - area.left) * sx) + px); 
				}
				else
				{
					devPts[i] = (int)(area.top + ((devPts[i] - area.top) * sy) + py); 
				}
			}
			
			// convert new device pts to pg pts
			double[] pgPts = pgPts(annot.getPage(), z, devPts);
			
			// Instant annotations only get their Java points updated; nothing is written to the
			// document for them.
			if (annot instanceof InstantAnnotation)
			{
				annot.setPgPts(pgPts);
			}
			else
			{
				// update annot
				int annotPage = annot.getPage();
				annotLockAnnotsInPageSL(annotPage);
				int aRef = annotFindAnnot(annot.getRefNo());
				if (aRef >= 0)
				{
					annotSetRect(this.procHandle, aRef, pgPts, false);
					
					// read back the stored rect
					annot.setPgPts(annotGetRect(this.procHandle, aRef, false));	
					
					updateAnnotationCommonWithLockState(annot, aRef);
				}
				annotUnlockAnnotsInPageSL();
			}
		}
	}
	
	public void updateAnnotationTransparency(Annotation annot)
	{
		synchronized (annotLock) 
		{
			int annotPage = annot.getPage();
			
			annotLockAnnotsInPageSL(annotPage);
			int aRef = annotFindAnnot(annot.getRefNo());
			if (aRef >= 0)
			{
				annotSetTransparency(this.procHandle, aRef, annot.getAlphaAsDouble());	
				
				updateAnnotationCommonWithLockState(annot, aRef);
			}
			annotUnlockAnnotsInPageSL();
		}
	}
	
	/**
	 * Set/unset invisible state of the annotation.
	 */
	public void updateAnnotationVisible(Annotation annot, boolean visible)
	{
		synchronized (annotLock)
		{
			int annotPage = annot.getPage();
			
			annotLockAnnotsInPageSL(annotPage);
			int aRef = annotFindAnnot(annot.getRefNo());
			if (aRef >= 0)
			{
				int aFlags = annotGetFlags(this.procHandle, aRef);
				// Bit 0x02 of the annotation flags is set to hide and cleared to show.
				int newAFlags = visible ? BitUtil.unset(aFlags, 0x02) : BitUtil.set(aFlags, 0x02);
				annotSetFlags(this.procHandle, aRef, newAFlags);
				
				annot.setVisible(visible);
				
				// update annotation common data
				updateAnnotationCommonWithLockState(annot, aRef);
			}
			annotUnlockAnnotsInPageSL();
		}
	}

	/**
	 * Update button field's value.
	 */
	public List<Annotation> updateButtonField(ButtonField field, String value)
	{
		LibLog.infoFormUpdateField("ButtonField");
		synchronized (annotLock) 
		{
			// The document is marked changed before writing, so a later save knows the content
			// differs from the file.
			this.corruptedAfterSave = true;
			
			List<Annotation> updatedAnnotations = new ArrayList<Annotation>();
			
			int widgetIndex = field.getIndex();
			field.setValue(value);
			
			// field.getValue() is passed rather than value, so any normalization done by setValue
			// reaches the document.
			fieldSetValue(this.procHandle, widgetIndex, field.getValue());
						
			if (this.isOpened()) 
			{
				int annotsCount = fieldGetNumAnnots(this.procHandle, field.getIndex());
				for (int j = 0; j < annotsCount; j++)
				{
					int pg = fieldGetAnnotPage(this.procHandle, widgetIndex, j);
					int ref = fieldGetAnnotRef(this.procHandle, widgetIndex, j);
					
					// Only widgets already looked up on their page are refreshed; widgets on pages
					// not yet looked up are skipped and not returned.
					ButtonWidgetAnnotation wa = (ButtonWidgetAnnotation)this.annotationService.findFromLookuped(pg, ref);
					if (wa != null)
					{
						// The state is read back per widget after the value is set, because one
						// field value can change several widgets at once.
						int btnAnnotState = fieldBtnGetState(this.procHandle, field.getIndex(), j);
						wa.setState(btnAnnotState);
								
						updatedAnnotations.add(wa);
					}
				}
			}
			LibLog.infoFormUpdateField("ButtonField - done");

			return updatedAnnotations;
		}
	}
	
	/**
	 * Update state of push button widget.
	 */
	public List<Annotation> updateButtonFieldPush(ButtonWidgetAnnotation wa)
	{
		LibLog.infoFormUpdateField("ButtonFieldPush");
		synchronized (annotLock) 
		{
			// Push buttons carry no stored value, so pressing them does not mark the document as
			// changed.
			if (!(wa instanceof PushButtonWidgetAnnotation))
			{
				this.corruptedAfterSave = true;
			}
			
			List<Annotation> updatedAnnotations = new ArrayList<Annotation>();

			FormField field = wa.getField();
			int widgetIndex = field.getIndex();
			int annotRef = wa.getRefNo();
			int aRef = fieldFindAnnot(this.procHandle, widgetIndex, annotRef);

			// radio button toggle disable feature 
			boolean originAnnotSelectedState = 0 < fieldBtnGetState(this.procHandle, widgetIndex, aRef) ? true : false;			
			boolean fieldOriginAnnotTmp = false;
			if (field instanceof RadioField && originAnnotSelectedState)
			{
				fieldOriginAnnotTmp = true;				
			}
			// When radio toggling is disabled, clicking an already selected radio button does
			// nothing and returns an empty list.
			if (false == LibConfiguration.FORM_RADIOFIELD_TOGGLE_ENABLE && fieldOriginAnnotTmp)
			{
				LibLog.infoFormUpdateField("ButtonFieldPush - done");
				return updatedAnnotations;
			}

			// radio field potentially causes state change of non-target widgets
			if (fieldOriginAnnotTmp)
			{
				// Deselecting a radio clears the whole field value instead of one widget, since
				// that may change the other widgets of the field.
				field.setValue("");				
				updateFieldValue(field);
				
			}
			// otherwise toggle the widget state
			else
			{
				// Any state above zero counts as selected; the widget is toggled to the opposite
				// of what was read.
				int state = originAnnotSelectedState ? 0 : 1;
				fieldBtnSetState(this.procHandle, widgetIndex, aRef, state);
				
				// The field value is read back from the document, since the widget state change
				// decides it.
				field.setValue(fieldGetValue(this.procHandle, widgetIndex));
				
			}
			
			if (this.isOpened()) 
			{
				int annotsCount = fieldGetNumAnnots(this.procHandle, field.getIndex());
				for (int j = 0; j < annotsCount; j++)
				{
					int pg = fieldGetAnnotPage(this.procHandle, widgetIndex, j);
					int ref = fieldGetAnnotRef(this.procHandle, widgetIndex, j);
					
					ButtonWidgetAnnotation widget = (ButtonWidgetAnnotation)this.annotationService.findFromLookuped(pg, ref);
					if (widget != null)
					{
						int btnAnnotState = fieldBtnGetState(this.procHandle, field.getIndex(), j);
						widget.setState(btnAnnotState);
						
						updatedAnnotations.add(widget);
					}
				}
			}
			LibLog.infoFormUpdateField("ButtonFieldPush - done");

			return updatedAnnotations;
		}
	}
	
	/**
	 * Update state of button widget.
	 */
	public List<Annotation> updateButtonFieldState(ButtonWidgetAnnotation wa, boolean pressed)
	{
		LibLog.infoFormUpdateField("ButtonFieldState");
		synchronized (annotLock) 
		{
			List<Annotation> updatedAnnotations = new ArrayList<Annotation>();
			
			FormField field = wa.getField();
			int widgetIndex = field.getIndex();
			int annotRef = wa.getRefNo();
			int aRef= fieldFindAnnot(this.procHandle, widgetIndex, annotRef);

			boolean originAnnotSelectedState = (0 < fieldBtnGetState(this.procHandle, widgetIndex, aRef)) ? true : false;
			// Nothing is done, and an empty list returned, when the widget already has the
			// requested state.
			if (pressed != originAnnotSelectedState)
			{
				// radio button toggle disable feature
				boolean fieldOriginSelected = false;
				if (field instanceof RadioField && originAnnotSelectedState)
				{
					fieldOriginSelected = true;				
				}
				if (false == LibConfiguration.FORM_RADIOFIELD_TOGGLE_ENABLE && fieldOriginSelected)
				{
					LibLog.infoFormUpdateField("ButtonFieldState - done");
					return updatedAnnotations;
				}
				
				if (!(wa instanceof PushButtonWidgetAnnotation))
				{
					this.corruptedAfterSave = true;
				}
				
				int state = pressed ? 1 : 0;
				// radio field potentially causes state change of non-target widgets
				if (fieldOriginSelected)
				{
					field.setValue("");
					updateFieldValue(field);
				}
				// otherwise set the widget state
				else
				{
					fieldBtnSetState(this.procHandle, widgetIndex, aRef, state);
					
					field.setValue(fieldGetValue(this.procHandle, widgetIndex));
				}
				
				if (this.isOpened()) 
				{
					int annotsCount = fieldGetNumAnnots(this.procHandle, field.getIndex());
					for (int j = 0; j < annotsCount; j++)
					{
						int pg = fieldGetAnnotPage(this.procHandle, widgetIndex, j);
						int ref = fieldGetAnnotRef(this.procHandle, widgetIndex, j);
						
						ButtonWidgetAnnotation widget = (ButtonWidgetAnnotation)this.annotationService.findFromLookuped(pg, ref);
						if (widget != null)
						{
							int btnAnnotState = fieldBtnGetState(this.procHandle, field.getIndex(), j);
							widget.setState(btnAnnotState);
							
							updatedAnnotations.add(widget);
						}
					}
				}
				LibLog.infoFormUpdateField("ButtonFieldState - done");
			}
			return updatedAnnotations;
		}
	}
	
	/**
	 * Update value of combo/listbox.
	 */
	public List<Annotation> updateChoiceField(final ChoiceField field, final int index, final String value)
	{
		return this.choiceFieldOptionWork(field, new Runnable()
		{
			@Override
			public void run() 
			{
				field.setValue(value);
				field.setCurIndex(index);
				
				fieldSetValue(procHandle, field.getIndex(), field.getValue());
				fieldChSetCurSel(procHandle, field.getIndex(), index);
			}
		});
	}
	
	/**
	 * Update value of combo/listbox.
	 */
	public List<Annotation> updateChoiceField(final ChoiceField field, final String value)
	{
		synchronized (annotLock) 
		{
			// find index of option by value
			int index = -1;
			
			// The first option whose value equals value wins; with a null or unmatched value the
			// index stays -1 and is passed on as is.
			for (int i = 0; i < field.getOptions().size(); i++)
			{
				FormFieldOption option = field.getOptions().get(i);
				if (value != null && value.equals(option.getValue()))
				{
					index = i;
					break;
				}
			}
			
			// annotLock is reentrant for this thread, so the nested update may lock it again.
			return this.updateChoiceField(field, index, value);
		}
	}

	/**
	 * Show/hide the widget annotations of field.
	 */
	public List<Annotation> updateFieldFlagHidden(FormField field, boolean visible, boolean minimalRedrawRequired)
	{ 
		synchronized (annotLock) 
		{ 
			this.corruptedAfterSave = true;
			
			int fIdx = field.getIndex();
			List<Annotation> updatedAnnot = new ArrayList<Annotation>();
			int annotCnt = fieldGetNumAnnots(this.procHandle, fIdx);
			Annotation a = null;
			for (int j = 0; j < annotCnt; j++)
			{
				int pg = fieldGetAnnotPage(this.procHandle, fIdx, j);
				int aRef = fieldGetAnnotRef(this.procHandle, fIdx, j);
				
				a = annotationService.findFromLookuped(pg, aRef);
				// Only widgets whose visibility actually changes are collected; an empty list
				// means no visibility update is made.
				if (a != null && a.isVisible() == visible)
				{
					updatedAnnot.add(a);
				}
			}
			
			if (updatedAnnot.size() > 0)
			{
				annotationService.updateAnnotationVisible(updatedAnnot, visible ? false : true, minimalRedrawRequired);
			}
						
			return updatedAnnot;
		}
	}
	
	/**
	 * Set/unset password flag of field.
	 */
	public List<Annotation> updateFieldFlagPassword(TextField field, boolean flagOn)
	{
		LibLog.infoFormUpdateField("FieldFlagPassword");
		synchronized (annotLock) 
		{
			// A null return means the flag was already in the requested state and nothing changed,
			// unlike an empty list.
			if (field.isPassword() == flagOn)
			{
				LibLog.infoFormUpdateField("FieldFlagPassword - done");
				return null;
			}
			
			this.corruptedAfterSave = true;
			
			int fFlags = field.getFlag();
			// Bit 0x2000 of the field flags carries the password state.
			int newFFlags = flagOn ? BitUtil.set(fFlags, 0x2000) :  BitUtil.unset(fFlags, 0x2000);
			int fIdx = field.getIndex();
			
			fieldSetFlags(this.procHandle, fIdx, newFFlags);
			
			// Flags are read back after writing, so the Java field mirrors what the document
			// stored.
			int changedFFlags = fieldGetFlags(this.procHandle, fIdx);
			field.setFlag(changedFFlags);
			field.setPassword(BitUtil.isSetted(field.getFlag(), 0x2000));
			
			List<Annotation> result = new ArrayList<Annotation>();
						
			if (this.isOpened()) 
			{
				int annotsCount = fieldGetNumAnnots(this.procHandle, fIdx);
				for (int j = 0; j < annotsCount; j++)
				{
					int pg = fieldGetAnnotPage(this.procHandle, fIdx, j);
					// Under the older handling, pages not yet looked up are looked up here so
					// their widgets can be returned.
					if (!LibConfiguration.FIELDWORK_NEW_HANDLE && 
							!this.annotationService.isAnnotationsLookupProcessed(pg))
					{
						this.annotationService.lookupAnnotations(pg);
					}
					
					Annotation a = this.annotationService.findFromLookuped(fieldGetAnnotPage(this.procHandle, fIdx, j),
							fieldGetAnnotRef(this.procHandle, fIdx, j));
					
					if (a != null) 
					{
						result.add(a);
					}
				} 
			}
			LibLog.infoFormUpdateField("FieldFlagPassword - done");
			
			// return all affected annotations
			return result;
		}
	}
	
	/**
	 * Set/unset read only flag of field.
	 */
	public List<Annotation> updateFieldFlagReadOnly(FormField field, boolean flagOn)
	{
		LibLog.infoFormUpdateField("FieldFlagRequiredReadOnly");
		synchronized (annotLock) 
		{			
			if (field.isReadOnly() == flagOn)
			{
				LibLog.infoFormUpdateField("FieldFlagReadOnly - done");
				return null;
			}

			this.corruptedAfterSave = true;
			
			int fFlags = field.getFlag();
			// Bit 1 of the field flags carries the read-only state.
			int newFFlags = flagOn ? BitUtil.set(fFlags, 1) :  BitUtil.unset(fFlags, 1);
			int fIdx = field.getIndex();
			
			fieldSetFlags(this.procHandle, fIdx, newFFlags);
			
			int changedFFlags = fieldGetFlags(this.procHandle, fIdx);
			field.setFlag(changedFFlags);
			field.setReadOnly(BitUtil.isSetted(field.getFlag(), 1));
			
			List<Annotation> result = new ArrayList<Annotation>();
		
			if (this.isOpened()) 
			{
				int annotsCount = fieldGetNumAnnots(this.procHandle, fIdx);
				for (int j = 0; j < annotsCount; j++)
				{
					int pg = fieldGetAnnotPage(this.procHandle, fIdx, j);
					if (!LibConfiguration.FIELDWORK_NEW_HANDLE && 
							!this.annotationService.isAnnotationsLookupProcessed(pg))
					{
						this.annotationService.lookupAnnotations(pg);
					}
					
					int ref = fieldGetAnnotRef(this.procHandle,fIdx, j);
					Annotation a = this.annotationService.findFromLookuped(pg, ref);
					
					if (a != null) 
					{
						// no highlighting on read-only field 
						if (LibConfiguration.DONT_HIGHLIGHT_READ_ONLY_FIELD && a instanceof FormFieldWidget)
						{
							((FormFieldWidget)a).setHighlightEnable(!flagOn);
						}						

						result.add(a);
					}
				} 
			}
			LibLog.infoFormUpdateField("FieldFlagReadOnly - done");
			
			// return all affected annotations
			return result;
		}
	}
	
	public List<Annotation> updateFieldFlagRequired(FormField formField, boolean required) {
	    List<Annotation> affectedAnnotationList = null;
	    LibLog.infoFormUpdateField("FieldFlagRequired");
        synchronized (annotLock) {
            // If the flag already matches, nothing is written and null is returned instead of an
            // empty list, so callers must handle null.
            if (formField.isRequired() == required) {
                LibLog.infoFormUpdateField("FieldFlagRequired - done");
                return null;
            }
            corruptedAfterSave = true;
            int currentFlag = formField.getFlag();
            // bit 2 of the field flags marks the field as required
            int updatedFlag = required ? BitUtil.set(currentFlag, 2) : BitUtil.unset(currentFlag, 2);
            int fieldIndex = formField.getIndex();
            fieldSetFlags(procHandle, fieldIndex, updatedFlag);
            formField.setFlag(fieldGetFlags(procHandle, fieldIndex));
            formField.setRequired(BitUtil.isSetted(formField.getFlag(), 2));
            affectedAnnotationList = new ArrayList<Annotation>();
            if (isOpened()) {
                int numberOfWidgetAnnotation = fieldGetNumAnnots(procHandle, fieldIndex);
                for (int inc = 0; inc < numberOfWidgetAnnotation; inc += 1) {
                    int pageIndex = fieldGetAnnotPage(procHandle, fieldIndex, inc);
                    // Under the older handling, a page's annotations are loaded on demand so that
                    // findFromLookuped can locate the widget. Otherwise the widget is assumed to
                    // be loaded already.
                    if (!LibConfiguration.FIELDWORK_NEW_HANDLE) {
                        if (!annotationService.isAnnotationsLookupProcessed(pageIndex)) {
                            annotationService.lookupAnnotations(pageIndex);
                        }
                    }
                    Annotation widgetAnnotation = annotationService.findFromLookuped(fieldGetAnnotPage(procHandle, fieldIndex, inc), fieldGetAnnotRef(procHandle, fieldIndex, inc));
                    if (widgetAnnotation != null) {
                        
                        affectedAnnotationList.add(widgetAnnotation);
                    }
                }
            }
            LibLog.infoFormUpdateField("FieldFlagRequired - done");
        }
        return affectedAnnotationList;
	}
	
	/**
	 * This method does not set corruptedAfterSave, unlike the other field updates.
	 */
	public void updateFieldFormattedValue(TextEditableWidgetAnnotation textEditableWidgetAnnotation) {
		synchronized (annotLock) {
			int fieldIndex = textEditableWidgetAnnotation.getField().getIndex();
			int annotIndex = fieldFindAnnot(procHandle, fieldIndex, textEditableWidgetAnnotation.getRefNo());
			fieldSetFormattedValue(procHandle, fieldIndex, annotIndex, textEditableWidgetAnnotation.getFormattedContents(), textEditableWidgetAnnotation.isRedTextInFormatteContents());
		}
	}

	public void updateFieldValue(FormField formField) {
	    LibLog.infoFormUpdateField("Update");
		synchronized (annotLock) {
			corruptedAfterSave = true;
			fieldSetValue(procHandle, formField.getIndex(), formField.getValue());
			LibLog.infoFormUpdateField("Update - done");
		}
	}
	
	/**
	 * Every per-annotation update follows the same pattern. The page's annotations are locked, the
	 * annotation is looked up by its reference number, it is edited only when the index is
	 * non-negative, and the page is always unlocked afterward.
	 */
	public void updateFreeTextAnnotationFontSize(FreeTextAnnotation freeTextAnnotation) {
		synchronized (annotLock) {
			annotLockAnnotsInPageSL(freeTextAnnotation.getPage());
			
			int annotIndex = annotFindAnnot(freeTextAnnotation.getRefNo());
			
			if (annotIndex >= 0) {
				annotSetFontSize(procHandle, annotIndex, freeTextAnnotation.getFontSize());
				updateAnnotationCommonWithLockState(freeTextAnnotation, annotIndex);
			}
			
			annotUnlockAnnotsInPageSL();
		}
	}
	
	public void updateInkAnnotationPoints(InkAnnotation inkAnnotation, List<double[]> pathList) {
		synchronized (annotLock) {
			annotLockAnnotsInPageSL(inkAnnotation.getPage());
			
			// The index is used without the >= 0 check that the other updates make.
			int annotIndex = annotFindAnnot(inkAnnotation.getRefNo());
			
			for (int inc = 0; inc < pathList.size(); inc += 1) {
				annotSetPathPoints(procHandle, annotIndex, pathList.get(inc), 0 == inc ? true : false);
			}
			
			// The path list is read back from the engine after writing, so the object reflects
			// what was actually stored.
			inkAnnotation.setPathList(annotGetPathList(annotIndex));
			
			annotUnlockAnnotsInPageSL();
		}
	}
	
	public void updateInkAnnotationTransformAdj(InkAnnotation inkAnnotation) {
		synchronized (annotLock) {
			annotLockAnnotsInPageSL(inkAnnotation.getPage());
			
			int annotIndex = annotFindAnnot(inkAnnotation.getRefNo());
			
			if (annotIndex >= 0) {
				float scaleAtUpdate = inkAnnotation.getZoomState();
				RectF areaAtUpdate = inkAnnotation.area(scaleAtUpdate);
				float scaleXAdj = inkAnnotation.getScaleXAdj();
				float scaleYAdj = inkAnnotation.getScaleYAdj();
				// Position offsets are scaled by the zoom at update time and then by the scale
				// factor, so with zoom 2, scale 1.5 and an X offset of 10, every X point moves by
				// 10 * 2 * 1.5 = 30 device units.
				float positionXAdj = (inkAnnotation.getPositionXAdj() * scaleAtUpdate) / 1.0F * scaleXAdj;
				float positionYAdj = (inkAnnotation.getPositionYAdj() * scaleAtUpdate) / 1.0F * scaleYAdj;
				
				// The bounds start at the opposite extremes so the first point visited sets both
				// min and max. If no path has points, they stay at these values, but they are then
				// never written because the path list is empty.
				int resultLeft = Integer.MAX_VALUE;
				int resultTop = Integer.MAX_VALUE;
				int resultRight = Integer.MIN_VALUE;
				int resultBottom = Integer.MIN_VALUE;
				
				int numberOfPath = annotGetPathNum(procHandle, annotIndex);
				List<double[]> adjustedPathList = new ArrayList<double[]>(numberOfPath);
				for (int inc = 0; inc < numberOfPath; inc += 1) {
				    // Paths marked deleted are dropped here. Since the survivors are written back
				    // from index 0, the annotation's path count shrinks and the later path indexes
				    // shift down.
				    if (inkAnnotation.isDeletedPath(inc)) {
                        continue;
                    }
					double[] currentPathPoints = annotGetPathPoints(procHandle, annotIndex, inc);
					if (!AssignChecker.isEmpty(currentPathPoints)) {
					    int[] devPointArray = devPts(inkAnnotation.getPage(), scaleAtUpdate, currentPathPoints);
					    for (int pointInc = 0; pointInc < devPointArray.length; pointInc += 1) {
					        if (pointInc % 2 != 1) {
						        // Even indexes are X values and odd indexes are Y values. Each
						        // point is scaled about the annotation's left/top edge and then
						        // shifted, so with left 100, a point at 140 and scale 2 lands at
						        // 100 + 40 * 2 = 180 before the offset is added.
						        devPointArray[pointInc] = (int) (areaAtUpdate.left + (devPointArray[pointInc] - areaAtUpdate.left) * scaleXAdj + positionXAdj);
						        
					            if (devPointArray[pointInc] < resultLeft) {
					                resultLeft = devPointArray[pointInc];
					            }
					            if (devPointArray[pointInc] > resultRight) {
					                resultRight = devPointArray[pointInc];
					            }
					        } else {
					        	devPointArray[pointInc] = (int) (areaAtUpdate.top + (devPointArray[pointInc] - areaAtUpdate.top) * scaleYAdj + positionYAdj);
					        	
					            if (devPointArray[pointInc] < resultTop) {
					                resultTop = devPointArray[pointInc];
					            }
					            if (devPointArray[pointInc] > resultBottom) {
					                resultBottom = devPointArray[pointInc];
					            }
					        }
                        }
						adjustedPathList.add(pgPts(inkAnnotation.getPage(), scaleAtUpdate, devPointArray));
					}
				}
				// The first path written passes true and later ones pass false. This looks like it
				// replaces the stored path set and then appends, so writing the same list twice
				// gives the same result rather than duplicates.
				if (adjustedPathList.size() > 0) {
					for (int pathInc = 0; pathInc < adjustedPathList.size(); pathInc += 1) {
						annotSetPathPoints(procHandle, annotIndex, adjustedPathList.get(pathInc), 0 == pathInc ? true : false);
					}
					inkAnnotation.setPathList(annotGetPathList(annotIndex));

					// The new bounding rect is taken from the min/max of the transformed device
					// points and converted back to page space with the same zoom, so the rect and
					// the path points stay in one coordinate system.
					double[] pgPts = pgPts(inkAnnotation.getPage(), scaleAtUpdate, new int[] { resultLeft, resultTop, resultRight, resultBottom });
					annotSetRect(procHandle, annotIndex, pgPts, false);
					inkAnnotation.setPgPts(pgPts);
				}
				
				updateAnnotationCommonWithLockState(inkAnnotation, annotIndex);
			}
			
			annotUnlockAnnotsInPageSL();
		}
	}
	
	public void updateLineAnnotationHead(LineAnnotation lineAnnotation) {
		synchronized (annotLock) {
			annotLockAnnotsInPageSL(lineAnnotation.getPage());
			
			int annotIndex = annotFindAnnot(lineAnnotation.getRefNo());
			
			if (annotIndex >= 0) {
				annotSetArrow(procHandle, annotIndex, lineAnnotation.getStartHeadType(), lineAnnotation.getEndHeadType());
				updateAnnotationCommonWithLockState(lineAnnotation, annotIndex);
			}
			
			annotUnlockAnnotsInPageSL();
		}
	}
	
	public void updateLineAnnotationTransformAdj(LineAnnotation lineAnnotation) {
		synchronized (annotLock) {
			annotLockAnnotsInPageSL(lineAnnotation.getPage());
			
			int annotIndex = annotFindAnnot(lineAnnotation.getRefNo());
			
			if (annotIndex >= 0) {
				double[] pathPoints = lineAnnotation.getHeadPts();
				annotSetPathPoints(procHandle, annotIndex, pathPoints, true);
				
				// The head points and rect are read back, since the engine may normalize the line
				// or recompute its bounds.
				lineAnnotation.setHeadPts(annotGetPathPoints(procHandle, annotIndex, 0));
				lineAnnotation.setPgPts(annotGetRect(procHandle, annotIndex, false));
				
				updateAnnotationCommonWithLockState(lineAnnotation, annotIndex);
			}
			
			annotUnlockAnnotsInPageSL();
		}
	}

	public void updatePage(int page) {
		updatePage(page, zoom);
	}

	public void updatePage(int updatePage, float updateZoom) {
		// Invalid pages and non-positive zooms are ignored with no event, so callers cannot use
		// zoom 0 to mean "keep".
		if (!isValidPage(updatePage) || updateZoom <= .0f) {
			return;
		}
		pageWidth = getPageWidth(updatePage, updateZoom);
		pageHeight = getPageHeight(updatePage, updateZoom);

		PDFEvent event = new PDFEvent();
		// The previous page is captured before the field changes, so the fit-preserving step below
		// can compare the old and new page sizes.
		int prevPage = page;
		if (updatePage != page) {
			event.pageEvented = true;
			event.numPages = getPageCount();
			event.prevPage = page;
			event.page = updatePage;
			// The "changing" event fires before the page field is updated, so listeners still see
			// the old page. The "changed" event fires once after both page and zoom are applied.
			fireStatusChangingEvent(event);
			page = updatePage;
		}
		// Any explicit zoom change drops width-fit and height-fit. The fit callers set their flag
		// again only after this call returns.
		if (updateZoom != zoom) {
			widthFit = false;
			heightFit = false;
			event.numPages = getPageCount();
			event.prevPage = page;
			event.page = page;
			event.zoomEvented = true;
			zoom = updateZoom;
		}
		if (event.pageEvented || event.zoomEvented) {
			fireStatusChangedEvent(event);
		}
		if (isValidPage(prevPage) && isValidPage(page)) {
			// When moving to a page of a different width while in width-fit, the zoom is rescaled
			// to keep the same on-screen width. For example, at zoom 1 going from a 600-wide page
			// to a 1200-wide page gives ratio 2, so the zoom becomes 0.5. The recursive call
			// clears widthFit, so it is restored right after.
			if (isWidthFit() && (prevPage != page)) {
				float widthZoom = (float) getPageWidth(updatePage, 1.f)	/ getPageWidth(prevPage, 1.f);
				if (widthZoom != 1.f) {
					// The recursion ends because page is already equal to updatePage, so the
					// nested call sees prevPage == page and does not rescale again.
					updatePage(page, zoom / widthZoom);
					widthFit = true;
				}
			} else if (isHeightFit() && (prevPage != page)) {
				float heightZoom = (float) getPageHeight(updatePage, 1.f) / getPageHeight(prevPage, 1.f);
				if (heightZoom != 1.f) {
					updatePage(page, zoom / heightZoom);
					heightFit = true;
				}
			}
		}
	}
	
	/**
	 * Both fit flags are cleared first, so the zoom change inside updatePage does not trigger the
	 * width-fit rescale. Height-fit is set only after the new zoom is in place.
	 */
	public void updatePageHeightFit(int updatePage, int requestHeight){
		widthFit = false;
		heightFit = false;
		updatePage(updatePage, calcurateZoomForHeightFit(updatePage, requestHeight));
		heightFit = true;
	}
	
	public void updatePageNext() {
		if (isValidPage(page + 1)) {
			updatePage(page + 1);
		}
	}
	
	public void updatePagePrev() {
		if (isValidPage(page - 1)) {
			updatePage(page - 1);
		}
	}
	
	/**
	 * Width-fit mirrors height-fit: the flags are cleared, the zoom is applied, and only then is
	 * the width-fit flag set.
	 */
	public void updatePageWidthFit(int updatePage, int requestWidth){
		widthFit = false;
		heightFit = false;
		updatePage(updatePage, calcurateZoomForWidthFit(updatePage, requestWidth));
		widthFit = true;
	}
	
	public void updatePolygonAnnotationPoints(PolygonAnnotation polygonAnnotation, List<double[]> pathList) {
		synchronized (annotLock) {
			annotLockAnnotsInPageSL(polygonAnnotation.getPage());
			
			int annotIndex = annotFindAnnot(polygonAnnotation.getRefNo());
			
			for (int inc = 0; inc < pathList.size(); inc += 1) {
				annotSetPathPoints(procHandle, annotIndex, pathList.get(inc), 0 == inc ? true : false);
			}
			polygonAnnotation.setPathList(annotGetPathList(annotIndex));
			
			annotUnlockAnnotsInPageSL();
		}
	}
	
	public void updatePolygonAnnotationTransformAdj(PolygonAnnotation polygonAnnotation) {
		synchronized (annotLock) {
			annotLockAnnotsInPageSL(polygonAnnotation.getPage());
			
			int annotIndex = annotFindAnnot(polygonAnnotation.getRefNo());
			
			if (annotIndex >= 0) {
				// Polygons use a fixed scale of 1, unlike ink, which uses the annotation's zoom
				// state. Offsets therefore scale only by the scale factor here: an X offset of 10
				// with scale 2 moves points by 20.
				float scaleAtUpdate = 1.0F;
				RectF areaAtUpdate = polygonAnnotation.area(scaleAtUpdate);
				float scaleXAdj = polygonAnnotation.getScaleXAdj();
				float scaleYAdj = polygonAnnotation.getScaleYAdj();
				float positionXAdj = (polygonAnnotation.getPositionXAdj() * scaleAtUpdate) / 1.0F * scaleXAdj;
				float positionYAdj = (polygonAnnotation.getPositionYAdj() * scaleAtUpdate) / 1.0F * scaleYAdj;
				
				double degree = polygonAnnotation.getAdjustRotationDegree();

				int resultLeft = Integer.MAX_VALUE;
				int resultTop = Integer.MAX_VALUE;
				int resultRight = Integer.MIN_VALUE;
				int resultBottom = Integer.MIN_VALUE;
				
				int numberOfPath = annotGetPathNum(procHandle, annotIndex);
				List<double[]> adjustedPathList = new ArrayList<double[]>(numberOfPath);
				for (int inc = 0; inc < numberOfPath; inc += 1) {
					double[] currentPathPoints = annotGetPathPoints(procHandle, annotIndex, inc);
					
					if (!AssignChecker.isEmpty(currentPathPoints)) {
						int[] devPointArray = devPts(polygonAnnotation.getPage(), scaleAtUpdate, currentPathPoints);
					    for (int pointInc = 0; pointInc < devPointArray.length; pointInc += 1) {
					        if (pointInc % 2 != 1) {
						        devPointArray[pointInc] = (int) (areaAtUpdate.left + (devPointArray[pointInc] - areaAtUpdate.left) * scaleXAdj + positionXAdj);
						        
					            if (devPointArray[pointInc] < resultLeft) {
					                resultLeft = devPointArray[pointInc];
					            }
					            if (devPointArray[pointInc] > resultRight) {
					                resultRight = devPointArray[pointInc];
					            }
					        } else {
					        	devPointArray[pointInc] = (int) (areaAtUpdate.top + (devPointArray[pointInc] - areaAtUpdate.top) * scaleYAdj + positionYAdj);
					        	
					            if (devPointArray[pointInc] < resultTop) {
					                resultTop = devPointArray[pointInc];
					            }
					            if (devPointArray[pointInc] > resultBottom) {
					                resultBottom = devPointArray[pointInc];
					            }
					        }
                        }
					    
					    // With a rotation, the bounds from the scaling pass no longer apply. They
					    // are reset and rebuilt from the rotated vertices. The reset happens per
					    // path, so only the last rotated path's extent ends up in the rect.
					    if (degree != 0) {
					    	devPointArray = PolygonAnnotation.rotationVertextList(devPointArray, degree);
					    	
					    	// The reset discards the bounds of any earlier path as well as this
					    	// one.
					    	resultLeft = resultTop = Integer.MAX_VALUE;
							resultRight = resultBottom = Integer.MIN_VALUE;
							
					    	for (int pointInc = 0; pointInc < devPointArray.length; pointInc += 1) {
						        if (pointInc % 2 != 1) {
						        	
						            if (devPointArray[pointInc] < resultLeft) {
						                resultLeft = devPointArray[pointInc];
						            }
						            if (devPointArray[pointInc] > resultRight) {
						                resultRight = devPointArray[pointInc];
						            }
						        } else {
						            if (devPointArray[pointInc] < resultTop) {
						                resultTop = devPointArray[pointInc];
						            }
						            if (devPointArray[pointInc] > resultBottom) {
						                resultBottom = devPointArray[pointInc];
						            }
						        }
	                        }
					    }
						adjustedPathList.add(pgPts(polygonAnnotation.getPage(), scaleAtUpdate, devPointArray));
					}
				}
				
				if (adjustedPathList.size() > 0) {
					for (int pathInc = 0; pathInc < adjustedPathList.size(); pathInc += 1) {
						annotSetPathPoints(procHandle, annotIndex, adjustedPathList.get(pathInc), 0 == pathInc ? true : false);
					}
					
					polygonAnnotation.setPathList(annotGetPathList(annotIndex));
					double[] pgPts = pgPts(polygonAnnotation.getPage(), scaleAtUpdate, new int[] { resultLeft, resultTop, resultRight, resultBottom });
					annotSetRect(procHandle, annotIndex, pgPts, false);
					polygonAnnotation.setPgPts(pgPts);
				}
				
				updateAnnotationCommonWithLockState(polygonAnnotation, annotIndex);
			}
			
			annotUnlockAnnotsInPageSL();
		}
	}
	
	public void updateTextAnnotationName(TextAnnotation textAnnotation) {
		synchronized (annotLock) {
			annotLockAnnotsInPageSL(textAnnotation.getPage());
			
			int annotIndex = annotFindAnnot(textAnnotation.getRefNo());
			
			if (annotIndex >= 0) {
				annotSetNameValue(procHandle, annotIndex, "Name", textAnnotation.getName());
				textAnnotation.setPgPts(annotGetRect(procHandle, annotIndex, false));
				updateAnnotationCommonWithLockState(textAnnotation, annotIndex);
			}
			
			annotUnlockAnnotsInPageSL();
		}
	}
	
	public List<Annotation> updateTextField(TextWidgetAnnotation textWidgetAnnotation) {
		return updateTextField((TextField) textWidgetAnnotation.getField(), textWidgetAnnotation.getContents());
	}
	
	public List<Annotation> updateTextField(TextField textField, String value) {
	    LibLog.infoFormUpdateField("TextField");
		synchronized (annotLock) {
			corruptedAfterSave = true;
			List<Annotation> affectedAnnotationList = new ArrayList<Annotation>();
			int fieldIndex = textField.getIndex();
			int numberOfWidgetAnnotation = fieldGetNumAnnots(procHandle, fieldIndex);
			// The value is set on the field first, and the field's own value is what gets written,
			// so any normalization the field applies is what the engine stores.
			textField.setValue(value);
			fieldSetValue(procHandle, fieldIndex, textField.getValue());
			if (isOpened()) {
				for (int inc = 0; inc < numberOfWidgetAnnotation; inc += 1) {
					int pageIndex = fieldGetAnnotPage(procHandle, fieldIndex, inc);
					if (!LibConfiguration.FIELDWORK_NEW_HANDLE) {
						if (!annotationService.isAnnotationsLookupProcessed(pageIndex)) {
							annotationService.lookupAnnotations(pageIndex);
						}
					}
					TextWidgetAnnotation textWidgetAnnotation = (TextWidgetAnnotation) annotationService.findFromLookuped(pageIndex, fieldGetAnnotRef(procHandle, fieldIndex, inc));
					if (null != textWidgetAnnotation) {
						// A widget whose details are not loaded yet gets a full detail lookup,
						// which picks up the new value. An already-loaded widget just has its
						// contents replaced.
						if (!textWidgetAnnotation.isDetailLookuped()) {
							annotationService.lookupAnnotationDetail(textWidgetAnnotation);
						} else {
							textWidgetAnnotation.setContents(textField.getValue());
						}
						affectedAnnotationList.add(textWidgetAnnotation);
					}
				}
			}
			LibLog.infoFormUpdateField("TextField - done");
			return affectedAnnotationList;
		}
	}
	
	public void updateTextMarkupAnnotationPoints(TextMarkupAnnotation textMarkupAnnotation, double[] pathPoints) {
		synchronized (annotLock) {
			annotLockAnnotsInPageSL(textMarkupAnnotation.getPage());
			
			int annotIndex = annotFindAnnot(textMarkupAnnotation.getRefNo());
			
			if (annotIndex >= 0) {
				annotSetPathPoints(procHandle, annotIndex, pathPoints, true);
				// Text markup stores its points as quadrilaterals, so the selection is rebuilt
				// from the stored path list rather than from the input points.
				textMarkupAnnotation.setQuads(annotGetPathListAsQuadrangleSelection(textMarkupAnnotation.getPage(), annotIndex));
			}
			
			annotUnlockAnnotsInPageSL();
		}
	}
	
	public void writeToStream(int handle, InputStream inputStream, boolean selfClose, boolean doBreak) throws IOException {
		// Data is copied through a direct buffer of the same 10240-byte size, because the native
		// encoder takes a ByteBuffer. The buffer is cleared before each chunk so every put starts
		// at position 0.
		byte[] data = new byte[10240]; 
		ByteBuffer buffer = ByteBuffer.allocateDirect(10240);
		for (int length = 0; (length = inputStream.read(data)) >= 0; ) {
			((Buffer) buffer).clear();
			buffer.put(data, 0, length);
			// Any return value other than 1 aborts with an IOException. The selfClose and doBreak
			// parameters are not used here, so the stream is never closed by this method.
			if (1 != streamEncoderPutData(procHandle, handle, buffer, length)) {
				throw new IOException();
			}
		}
	}

}
