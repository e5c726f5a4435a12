package udk.android.reader.pdf;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import udk.android.code.KeepName;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.env.LibLog;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationService;
import udk.android.reader.pdf.annotation.PushButtonWidgetAnnotation;
import udk.android.reader.pdf.form.SignField;
import udk.android.reader.view.BannerView;
import udk.android.util.AssignChecker;
import udk.android.util.DeviceUtil;
import udk.android.util.StateObject;

@KeepName
public class PDF {

	public enum OpenFrom {
		NotOpened,
		LocalPath,
		PreparedStream,
		FastopenStream,
		Package ;		
	}

	private Object nativeLock ;
	private Object annotLock ;

	private Viewer viewer ;

	private String unsafeUidForCurrentStateCaching ;


	private int page ;
	private int lockDocStreamCount ;

	private int procHandle = 0 ;

	private BannerView bannerView ;
	private int bookDirection ;
	private boolean corruptedAfterSave ;
	private boolean documentEdupdf ;
	private boolean hasLabels ;
	private boolean heightFit ;
	private OpenFrom openFrom ;
	private String pdfTempPath ;
	private StateObject<Object> highPriorityWorkingThanRender ;

	private AnnotationService annotationService ;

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


	private long highPriorityWorkingThanRenderRegistered ;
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
		return getRenderingState(procHandle) != 0 ;
	}

	/**
	 * 현재 주석 등을 이용한 문서 저장이 진행 중인지 여부
	 */
	private boolean nowSaveProcessing ;
	public boolean isNowSaveProcessing() {
		return nowSaveProcessing ;
	}

	/**
	 * 현재 전자 서명이 진행 중인 상황
	 */
	private boolean nowSigning ;
	public boolean isNowSigning() {
		return nowSigning ;
	}

	/** nrds 캐싱을 더 수행할 수 있는지 여부 */
	public boolean isNrdsMoreCachePossible() {
		// Further tile caching is allowed only while more than 200 MB (209715200 bytes) of memory
		// is reported available.
		return viewer.getAvailMemory() > 200 * 1024 * 1024 ;
	}


	/** open 완료 여부 */
	private boolean opened ;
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

	/** Close 요청된 문서 처리를 위한 변수 */
	private boolean readyForClose ;
	public boolean isReadyForClose() {
		return readyForClose ;
	}


	/** PDF App 에서 문서 저장을 한 상태인 경우가 된다. */
	private boolean savedAfterOpen ;
	public boolean isSavedAfterOpen() {
		return savedAfterOpen ;
	}

	public boolean isSigned(SignField signField) {
		return fieldSigIsSigned(procHandle, signField.getIndex()) ;
	}

	private boolean streamingForOpen ;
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

	private boolean widthFit ;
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

			getMultiplConfigurationService().set_CONTINUOUS_SCROLL_TYPE(2, false) ;
			getMultiplConfigurationService().set_CONTINUOUS_SCROLL_SEAMLESS(true, false) ;
			getMultiplConfigurationService().set_CONTINUOUS_SCROLL_PAGE_TERM(0, false) ;
		}
		else if ("TwoColumnLeft".equals(l)) {
			getMultiplConfigurationService().set_USE_DOUBLE_PAGE_VIEWING(true, false) ;
			getMultiplConfigurationService().set_DOUBLE_PAGE_VIEWING(true, false) ;
			getMultiplConfigurationService().set_DOUBLE_PAGE_COVER_EXISTS(false, false) ;

			getMultiplConfigurationService().set_CONTINUOUS_SCROLL_TYPE(2, false) ;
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

			getMultiplConfigurationService().set_CONTINUOUS_SCROLL_TYPE(2, false) ;
			getMultiplConfigurationService().set_CONTINUOUS_SCROLL_SEAMLESS(true, false) ;
			getMultiplConfigurationService().set_CONTINUOUS_SCROLL_PAGE_TERM(0, false) ;

			setBookReadDirection(context, 1, false) ;
		}
		else if ("TwoPageLeft".equals(l)) {
			getMultiplConfigurationService().set_USE_DOUBLE_PAGE_VIEWING(true, false) ;
			getMultiplConfigurationService().set_DOUBLE_PAGE_VIEWING(true, false) ;
			getMultiplConfigurationService().set_DOUBLE_PAGE_COVER_EXISTS(false, false) ;

			getMultiplConfigurationService().set_CONTINUOUS_SCROLL_TYPE(3, false) ;

			setBookReadDirection(context, 2, false) ;
		}
		else if ("TwoPageRight".equals(l)) {
			getMultiplConfigurationService().set_USE_DOUBLE_PAGE_VIEWING(true, false) ;
			getMultiplConfigurationService().set_DOUBLE_PAGE_VIEWING(true, false) ;
			getMultiplConfigurationService().set_DOUBLE_PAGE_COVER_EXISTS(true, false) ;

			getMultiplConfigurationService().set_CONTINUOUS_SCROLL_TYPE(3, false) ;

			setBookReadDirection(context, 1, false) ;
		}
		else {
			getMultiplConfigurationService().set_USE_DOUBLE_PAGE_VIEWING(false, false) ;
			getMultiplConfigurationService().set_DOUBLE_PAGE_VIEWING(false, false) ;
			getMultiplConfigurationService().set_DOUBLE_PAGE_COVER_EXISTS(false, false) ;

			getMultiplConfigurationService().set_CONTINUOUS_SCROLL_TYPE(3, false) ;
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
}
