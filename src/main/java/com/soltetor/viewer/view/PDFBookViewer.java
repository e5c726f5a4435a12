/*
 * Displays the PDF stored as pdf/pdf.pdf in the app's cache directory in a PDFView, and keeps a
 * page mediator and the saved reading progress in step with it. openBook configures the renderer,
 * locks tap handling, starts opening at the saved page and creates a PDFBookMediator. PDFView then
 * calls onOpenCompleted and onPageChanged, which push the page count, current page, outline and
 * bookmark state to the mediator and save the page and percent to the database. The tap lock is
 * released when opening completes or fails, and onDestoryViewer closes the document and deletes
 * the cache directory.
 */
package com.soltetor.viewer.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import com.soltetor.viewer.R;
import com.soltetor.viewer.provider.KephDatabaseAdapter;
import com.soltetor.viewer.provider.item.BookItem;
import com.soltetor.viewer.view.mediator.PDFBookMediator;
import udk.android.util.IOUtil;

import java.io.File;
import java.io.FileInputStream;

import kr.co.beltevan.android.lib.utils.HeapHelper;
import kr.co.pelbenex.ebook.drm.IDSClientManager;

import udk.android.reader.view.pdf.GlobalConfigurationService;
import udk.android.reader.view.pdf.PDFView;
import udk.android.reader.view.pdf.PDFViewContextMenuListener;
import udk.android.reader.view.pdf.PDFViewEvent;
import udk.android.reader.view.pdf.PDFViewListener;

/**
 * PDF 뷰어 클래스 <br>
 */
public class PDFBookViewer extends ViewerLayout
	implements PDFViewListener, PDFViewContextMenuListener {

	PDFView      	pdfView;
	private BookItem        item;

	public PDFBookViewer(Context context) {
		this(context, null);
	}

	public PDFBookViewer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PDFBookViewer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void init() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.viewer_pdf, this,true);
		setMenuFlags(111);
	}

	/**
	 * 뷰어 종료시..
	 * 뷰어 남은 데이터에 대한 정리.
	 */
	@Override
	public void onDestoryViewer() {
		// Only an opened document is closed and detached, but the cache directory is removed in
		// every case.
		if (pdfView != null && pdfView.isOpened()) {
			pdfView.closePDF();
			pdfView.setPDFViewListener(null);

			System.gc();
		}
		
		IDSClientManager.removeEpubCacheDirectory(mContext);
	}

	/**
	 * 스크린 샷을 위한 캐쉬 삭제
	 * (non-Javadoc)
	 * @see android.view.View#destroyDrawingCache()
	 */
	@Override
	public void destroyDrawingCache() {

		super.destroyDrawingCache();

	}

	/**
	 * 이북 오픈 처리.
	 */
	@Override
	public void openBook(BookItem bookid) {

		this.item = bookid;
		HeapHelper.logHeap(this.getClass(), "VIEWER");
		// The book is always read from the fixed file pdf.pdf in this folder, not from a path
		// taken from the BookItem.
		File pdfDir = new File(mContext.getCacheDir(), "pdf");

	    pdfView = (PDFView)findViewById(R.id.pdf_view);

        /* configuration */
        GlobalConfigurationService ecs = GlobalConfigurationService.getInstance();
        ecs.setDefaultBackgroundColor24(0xFFFFFF);
        ecs.setZoomMax(8.0f);
        ecs.setZoomSensitivityForPinchEvent(0.7f);

        ecs.setEbookMode(false);

        pdfView.setLoadingAnimation(null);

        pdfView.setPDFViewListener(PDFBookViewer.this);
        pdfView.setPDFViewContextMenuListener(PDFBookViewer.this);

        //메뉴를 위해 터치락 처리
        isPageLoadLock = true;

        try {
			int page = bookid.getFileIndex();
			// The saved file index serves as the start page; values below 1 start at page 1.
			if (page < 1) page = 1;

			FileInputStream fileInputStream = new FileInputStream(pdfDir + "/pdf.pdf");

			pdfView.openPDF(fileInputStream, page);

		} catch(Exception e) {
			e.printStackTrace();
			// Without this, a failed open would leave taps locked and the loading listener would
			// never be told that loading ended.
			isPageLoadLock = false;//에러 시에는 터치락 해제
			if (viewerLoadingListener != null) {
				viewerLoadingListener.onLoadingEnded();
			}
		}

		// The mediator is created even when opening failed.
		bookMediator = new PDFBookMediator(mContext, pdfView, this);
		bookMediator.setBookItem(bookid);

	}

	public static String prepareSample(Context context) throws Exception {

		// Copies a bundled asset to sample.pdf on external storage and returns that path; any I/O
		// error propagates to the caller.
		String samplePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sample.pdf";
		File f = new File(samplePath);
		IOUtil.writeStreamToFile(f, context.getAssets().open("p130930bogdoo003.pdf"));

		return samplePath;

	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected boolean canInterceptTouchEvent() {
		// Interception is allowed only while the PDF view accepts neither clicks nor long clicks.
		return !pdfView.isClickable() && !pdfView.isLongClickable();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never intercepts, so every touch reaches the child views.
		return false;
	}

	@Override
	public boolean isPlaying() {
		return false;
	}

	@Override
	public void hidePlayView() {
	}

	@Override
	public void onZoomChanged(final PDFViewEvent pdfevt) {
	}

	@Override
	public void onViewUpdated(final PDFViewEvent pdfevt) {
	}

	@Override
	public void onSingleTapUp(final PDFViewEvent pdfevt) {

		// Taps are ignored while the book is opening, so the option menu cannot appear before the
		// mediator has page data.
		if (!isPageLoadLock) {
			showOption();
		}

	}

	@Override
	public void onSavedAs(final PDFViewEvent pdfevt) {
	}

	@Override
	public void onPageChanged(final PDFViewEvent pdfevt) {

		final int pageNo = pdfevt.page;

		// Mediator updates are posted to this view's message queue rather than run inside the
		// callback.
		post(new Runnable() {
			@Override
			public void run() {
				bookMediator.setCurrentPage(pageNo);
				bookMediator.isBookmark();
			}
		});

		// The progress percent is rounded: page 3 of 12 gives 25, and page 1 of 3 gives 33.
		int percent = Math.round((100f * pdfevt.page/ pdfView.getPageCount()));
		KephDatabaseAdapter.getInstance(mContext).updateBookProgress(item, pdfevt.page, percent);

	}

	@Override
	public void onOpenCompleted(final PDFViewEvent pdfevt) {

		if(viewerLoadingListener != null){
			viewerLoadingListener.onLoadingEnded();
		}


		// The page count and current page are taken from the PDF view's state once opening has
		// finished.
		bookMediator.setPageCount(pdfView.getPageCount());
		bookMediator.setCurrentPage(pdfView.getPage());

		((PDFBookMediator)bookMediator).setOutLine(pdfView.getPDF().getOutlineXMLSL());

		int percent = Math.round((100f * pdfevt.page/ pdfView.getPageCount()));
		KephDatabaseAdapter.getInstance(mContext).updateBookProgress(item, pdfevt.page, percent);

		// Opening is done, so single taps may show the option menu again.
		isPageLoadLock = false;

		post(new Runnable() {
			@Override
			public void run() {
				bookMediator.isBookmark();
			}
		});

	}

	@Override
	public void onLongPress(final PDFViewEvent pdfevt) {
	}

	@Override
	public void onLinkTapped(PDFViewEvent pdfevt) {
	}

	@Override
	public void onDoubleTapUp(PDFViewEvent pdfevt) {
	}

	@Override
	public void onColumnFitDeactivated(PDFViewEvent pdfevt) {
	}

	@Override
	public void onColumnFitActivated(PDFViewEvent pdfevt) {
	}

	@Override
	public void onDeactivateContextMenu() {
	}

	@Override
	public boolean onActivateContextMenuForSelectedText(RectF textBounds) {
		// Both context menu requests simply return true and do nothing else.
		return true;
	}

	@Override
	public boolean onActivateContextMenuForSelectedAnnotation(RectF annotationRect) {
		return true;
	}


}
