package udk.android.reader.pdf;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import udk.android.code.KeepName;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationService;
import udk.android.reader.pdf.annotation.Reply;
import udk.android.reader.pdf.article.Article;
import udk.android.reader.pdf.fileattachment.DocumentAttachedFile;
import udk.android.reader.pdf.fileattachment.FileAttachmentService;
import udk.android.reader.pdf.form.FormField;
import udk.android.reader.pdf.form.FormFieldWidget;
import udk.android.reader.pdf.form.FormService;
import udk.android.reader.pdf.selection.RectangleSelection;
import udk.android.reader.res.Message;
import udk.android.reader.view.BannerView;
import udk.android.util.AssignChecker;
import udk.android.util.KeyValuePair;
import udk.android.util.LogUtil;
import udk.android.util.PDFUtil;

@KeepName
public class PDF {

	private FormService formService;
	private int procHandle = 0;
	private Object nativeLock;
	private Object annotLock;
	private PDFConfiguration configuration;
	private AnnotationService annotationService;
	private FileAttachmentService fileAttachmentService;
	private DocInfoService docInfoService;
	private BookmarkService bookmarkService;
	private BannerView bannerView;
	private int bookDirection;

	private String filePath;

	private CustomNoteIconFactory customNoteIconFactory;
	private CustomQuizIconFactory customQuizIconFactory;
	private TextAnnotationUserData.ExNoteIconFactory exNoteIconFactory;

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





	////////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////////
	// Inner Classes
	////////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////////

	public interface CustomQuizIconFactory {
		Bitmap getQuizIcon(String quizType);
	}

	public interface CustomNoteIconFactory {
		Bitmap getNoteIcon();
	}

}
