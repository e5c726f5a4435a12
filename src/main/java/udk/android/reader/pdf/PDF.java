package udk.android.reader.pdf;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import udk.android.code.KeepName;
import udk.android.jni.NativeLibraryService;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.env.LibLog;
import udk.android.reader.env.MultipleConfigurationService;
import udk.android.reader.pdf.action.ActionService;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationService;
import udk.android.reader.pdf.annotation.ComboWidgetAnnotation;
import udk.android.reader.pdf.fileattachment.FileAttachmentService;
import udk.android.reader.pdf.form.ChoiceField;
import udk.android.reader.pdf.form.FormService;
import udk.android.reader.pdf.form.SignService;
import udk.android.reader.pdf.quiz.QuizService;
import udk.android.reader.pdf.selection.QuadrangleSelection;
import udk.android.reader.view.BannerView;
import udk.android.reader.view.pdf.ReplaceContentData;
import udk.android.util.AssignChecker;
import udk.android.util.LogUtil;
import udk.android.util.StateObject;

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

}
