/*
 * A FrameLayout that shows a PDF document and owns the engine object (`PDF`). It wires that engine
 * to the rendering, zoom, touch, text-selection, reading and toolbar services, all built once in
 * the constructor. Opening has two phases. `openPDF` opens the engine, but the fitted first page
 * and the open-completed notices wait in `completeOpen` until `onSizeChanged` gives a non-zero
 * size. `pendingOpenPage` and `openCompleteDone` track that wait. Every page or zoom change goes
 * through `pdf.updatePage`, then a `renderedPDF` position adjustment, then `requestRendering`.
 * Listener callbacks reach the main thread through `fire`. The view also runs the page-curl
 * effect, annotation editing, freehand ink capture (which takes over touch input), list-based
 * audio playback and an in-page media player.
 */
package udk.android.reader.view.pdf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.Bookmark;
import udk.android.reader.pdf.BookmarkService;
import udk.android.reader.pdf.CaretPosition;
import udk.android.reader.pdf.Link;
import udk.android.reader.pdf.OutlineService;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.PDFEvent;
import udk.android.reader.pdf.PDFListener;
import udk.android.reader.pdf.TextParagraph;
import udk.android.reader.pdf.TextSearchService;
import udk.android.reader.pdf.action.Action;
import udk.android.reader.pdf.action.PlayableMediaInfo;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.InkAnnotation;
import udk.android.reader.pdf.annotation.MediaAnnotation;
import udk.android.reader.pdf.annotation.SoundAnnotation;
import udk.android.reader.pdf.annotation.AnnotationService;
import udk.android.reader.pdf.annotation.TextAnnotation;
import udk.android.reader.pdf.annotation.TextMarkupAnnotation;
import udk.android.reader.pdf.selection.QuadrangleSelection;
import udk.android.reader.view.pdf.menu.ToolbarService;
import udk.android.reader.view.pdf.pagecurl.DoublePageCurlingProcessor;
import udk.android.reader.view.pdf.pagecurl.PageCurlingEvent;
import udk.android.reader.view.pdf.pagecurl.PageCurlingListener;
import udk.android.reader.view.pdf.pagecurl.PageCurlingProcessor;
import udk.android.reader.view.pdf.pagecurl.PageCurlingProcessorFactory;
import udk.android.reader.view.pdf.pagecurl.SinglePageCurlingProcessor;
import udk.android.reader.view.pdf.ui.navigation.NavigationService;
import udk.android.reader.view.PDFMediaPlayerView;
import udk.android.reader.view.PDFMediaPlayerViewDefault;
import udk.android.util.AndroidFileUtil;
import udk.android.util.CloseUtil;
import udk.android.util.LogUtil;
import udk.android.util.Workable;
import udk.android.util.ThreadUtil;
import udk.android.util.xml.XMLManager;
import udk.android.reader.ReaderAppContext;
import udk.android.widget.media.MediaPlayView;

/**
 * PDFを表示するView。PDF(エンジン)を開き、ページを描き(PDFInnerSurfaceView / Renderer)、タッチ操作
 * (InteractionService)でページ移動、ズーム、テキスト選択をする。アプリはこのクラスだけを使う。
 */
public class PDFView extends FrameLayout implements PDF.Viewer, PDFListener, ZoomListener {

	/** 表示の種類 */
	public static enum ViewMode {
		/**
		 * The view starts in `PDF` mode. `changeViewMode` only stores the value, asks for a redraw
		 * and tells the navigation service.
		 */
		PDF, TEXTREFLOW, THUMBNAIL
	}

	/** Viewが描画できる状態か (開いていて、表示されていて、サイズが決まっている) */
	public final class ViewState {
		/**
		 * The surface size stays zero until the first `onSizeChanged`, so nothing counts as
		 * renderable before layout even when a document is open. `innerVisible` is switched by
		 * `setInnerVisible`.
		 */
		public boolean isValidForRender() {
			return pdf != null && pdf.isOpened() && innerVisible && surface.width > 0 && surface.height > 0;
		}
	}

	/** 目次の一項目。idは根からの番号を"/"でつないだもの ("0/2") */
	public static class Outline {
		private final String id;
		private final String title;
		private final int destPage;
		private final boolean hasKids;

		/**
		 * Instances are snapshots of an engine outline node. The id is a slash-joined path of
		 * child indexes that `lookupOutline` walks again from the root; for example "0/2" is the
		 * third child of the first top-level item. The root wrapper from `getOutline` has a null
		 * id.
		 */
		Outline(String id, String title, int destPage, boolean hasKids) {
			this.id = id;
			this.title = title;
			this.destPage = destPage;
			this.hasKids = hasKids;
		}

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public int getDestPage() {
			return destPage;
		}

		/**
		 * True when the engine reports children, even if they have not been loaded yet.
		 * `outlineGetKidObjects` loads them on demand.
		 */
		public boolean isHasKids() {
			return hasKids;
		}
	}

	/** PDF内の音声、動画の再生状態 */
	public interface MediaPlayStateListener {
		/**
		 * `playMedia` always passes false here, because the list-based player plays clips without
		 * a picture.
		 */
		void onActivate(boolean video);

		/**
		 * Fired from `mediaStop` once the `MediaPlayer` has been released.
		 */
		void onDeactivate();

		/**
		 * Fired only when `mediaPause` or `mediaResume` actually changes the playing state.
		 */
		void onPlayStateChanged();
	}

	/** 手書き注釈の作成状態 */
	public interface OnAnnotationFreehandCreatingListener {
		/** 手書きを始めた (まだ文書にない注釈なので番号は-1) */
		void onStart(int annotationIndex, String userName);

		/**
		 * Called on each finger-down while drawing, and only when freehand was started with
		 * `notifyNewLine` true.
		 */
		void onNewLineStart();

		/**
		 * Called on finger-up after a stroke ends. This class always passes a null user name to
		 * every callback.
		 */
		void onNewLine(String userName);

		void onUndo(String userName);

		void onRedo(String userName);

		void onEndConfirm(String userName);

		void onEndCancel(int annotationIndex, String userName);
	}

	/** 動画を全画面で見る */
	public interface OnFullScreenVideoListener {
		/**
		 * No code in this class invokes it. The listener is only stored and returned by the
		 * getter.
		 */
		void onFullScreenVideoStart(Object media);
	}

	/**
	 * A single engine object made in the constructor and reused for every document. `closePDF`
	 * closes it but keeps the instance.
	 */
	private PDF pdf;
	/**
	 * Width and height are written only in `onSizeChanged` and are zero before the first layout.
	 * Open completion and fit-to-page zoom depend on them.
	 */
	private final RenderedSurface surface = new RenderedSurface();
	private RenderedPDF renderedPDF;
	private ZoomService zoomService;
	/**
	 * Shared with `zoomService`, which receives the same instance in the constructor.
	 */
	private final InteractionState interactionState = new InteractionState();
	private InteractionService interactionService;
	private TextSelectionService textSelectionService;
	private ReadingService readingService;
	private ToolbarService toolbarService;
	/**
	 * Non-null only while a page-curl effect is running. It is volatile so that any thread reading
	 * it sees the latest assignment, including the clear made in the runnable posted when folding
	 * ends.
	 */
	private volatile PageCurlingProcessor pageCurlingProcessor;
	private NavigationService navigationService;
	/**
	 * The same instance is handed to every in-page player created by `playMediaInPage`.
	 */
	private final MediaControlService mediaControlService = new MediaControlService();
	/**
	 * The in-page player currently attached as a child view, or null. `stopMediaInPage` clears it
	 * before disposing the player.
	 */
	private PDFMediaPlayerView pagePlayer;
	private final ViewState viewState = new ViewState();
	private PDFInnerSurfaceView inner;

	private ViewMode viewMode = ViewMode.PDF;
	private boolean innerVisible;
	/**
	 * Becomes true only in `completeOpen`. Until then, page-change notices from the engine are not
	 * forwarded and a late navigation service gets no open notice.
	 */
	private boolean openCompleteDone;
	/**
	 * Null when a document was opened from a stream. Clip paths are resolved against this file's
	 * folder only when it is set.
	 */
	private String pdfPath;

	private PDFViewListener pdfViewListener;
	private PDFViewContextMenuListener contextMenuListener;
	private MediaPlayStateListener mediaPlayStateListener;
	private OnAnnotationFreehandCreatingListener freehandCreatingListener;
	private OnFullScreenVideoListener onFullScreenVideoListener;
	private InteractionFilter interactionFilter;
	private Animation loadingAnimation;
	private View loadingView;

	/**
	 * Cleared on every page change, curl start, close and deletion of the same annotation, so the
	 * selection always belongs to the current page.
	 */
	private Annotation selectedAnnotation;
	private Annotation noteTarget;
	/**
	 * Non-null means the next tap should place a note. `placeNoteAt` consumes it.
	 */
	private Runnable noteStartCallback;
	private TextMarkupAnnotation creatingFreehand;
	private boolean annotationTransforming;
	/**
	 * The highlighted ranges are valid only for the page stored alongside them, so that they never
	 * show on another page.
	 */
	private List<QuadrangleSelection> pageTextHighlight;
	private int pageTextHighlightPage;

	private int freehandColor = Color.RED;
	private float freehandStrokeWidth = 1;
	private int underlineColor = Color.BLUE;
	private int strikeOutColor = Color.RED;

	private boolean continuousAudioPlayMode;
	/**
	 * A cache of the media scan, built once per open document. `closePDF` clears it under the same
	 * lock as `getMultimediaList`.
	 */
	private PlayableMediaInfo[] multimediaList;
	/**
	 * Non-null only while list-based audio is loaded (playing or paused). `mediaStop` releases it
	 * and sets it back to null.
	 */
	private MediaPlayer mediaPlayer;
	private PlayableMediaInfo playingMedia;
	/**
	 * Non-null while freehand ink is being captured. `onTouchEvent` then sends every event to
	 * `drawFreehand` instead of the interaction service.
	 */
	private InkAnnotation creatingInk;
	private boolean freehandNotifyNewLine;
	/**
	 * A redo stack of whole strokes taken off the ink by undo. It is cleared when a new stroke
	 * starts, on start, on confirm and on cancel.
	 */
	private final List<List<Integer>> freehandRedo = new ArrayList<List<Integer>>();
	private Runnable continuousAudioPlayCompleted;

	/**
	 * Bound to the main looper, so runnables posted by `fire` from worker threads run on the UI
	 * thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public PDFView(Context context) {
		this(context, null);
	}

	/**
	 * Construction order matters. The engine exists first, `renderedPDF` is built before
	 * `zoomService` because the zoom service takes it, and `initStart` runs only once
	 * `zoomService` exists. `setWillNotDraw(false)` makes the layout run its own draw pass.
	 */
	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ReaderAppContext.getInstance().start(context, handler);
		LibConfiguration.lookupInitializeEnvironment(context);
		setWillNotDraw(false);
		this.pdf = new PDF(this);
		this.pdf.addListener(this);
		this.renderedPDF = new RenderedPDF(context, pdf, surface);
		this.interactionService = new InteractionService(this);
		this.zoomService = new ZoomService(this, pdf, surface, renderedPDF, interactionState);
		this.zoomService.addListener(this);
		this.renderedPDF.initStart(viewState, zoomService);
		this.textSelectionService = new TextSelectionService(this);
		this.readingService = new ReadingService(this);
		this.toolbarService = new ToolbarService(this);

		// The inner surface view fills the whole view and is added first, so later children such
		// as the loading overlay and in-page players sit above it.
		this.inner = new PDFInnerSurfaceView(this);
		addView(inner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.innerVisible = true;
	}

	/*
	 * 開く、閉じる
	 */

	/** ファイルを開いてpageを表示する */
	public boolean openPDF(String path, int page) {
		return openPDF(path, null, page, null);
	}

	public boolean openPDF(String path, int page, String password) {
		return openPDF(path, null, page, password);
	}

	/** ストリームから開いてpageを表示する */
	public boolean openPDF(InputStream stream, int page) {
		return openPDF(null, stream, page, null);
	}

	/**
	 * Every public overload ends here. Any open document is closed first, which also stops
	 * reading, media and freehand capture. A null password is turned into an empty string. On
	 * failure the engine error is logged and false is returned with nothing else changed.
	 */
	private boolean openPDF(String path, InputStream stream, int page, String password) {
		if (pdf.isOpened()) {
			closePDF();
		}
		// Completion is reset before opening, so the new document produces no page-change notices
		// until it has been laid out and shown.
		openCompleteDone = false;
		pdfPath = path;
		boolean opened = pdf.open(LibConfiguration.lookupInitializeEnvironment(getContext()), path, stream, null, password == null ? "" : password, "", null, null);
		if (opened == false) {
			LogUtil.d("PDFView - open failed : " + pdf.getErrorString());
			return false;
		}
		ReaderAppContext.getInstance().documentOpen(pdf);
		// When the view is already sized, the page is shown and completion happens at once.
		// Otherwise the page waits for `onSizeChanged`. An invalid page falls back to 1; for
		// example, page 0 or page 999 in a ten-page file becomes 1.
		if (surface.width > 0 && surface.height > 0) {
			showFittedPage(pdf.isValidPage(page) ? page : 1);
			completeOpen();
		} else {
			pendingOpenPage = pdf.isValidPage(page) ? page : 1;
		}
		return true;
	}

	/**
	 * Zero means no open is waiting. `onSizeChanged` treats any positive value as a document that
	 * still needs its first fitted page and completion.
	 */
	private int pendingOpenPage;

	/**
	 * The event is captured before posting, so listeners get the page and zoom as they were at
	 * completion, even when the runnable runs later from the handler.
	 */
	private void completeOpen() {
		openCompleteDone = true;
		requestRendering();
		final PDFViewEvent event = newEvent();
		fire(new Runnable() {
			@Override
			public void run() {
				if (navigationService != null) {
					navigationService.onOpened(event.page);
					navigationService.invalidateThumbnails();
				}
				if (pdfViewListener != null) pdfViewListener.onOpenCompleted(event);
			}
		});
	}

	/**
	 * Teardown happens in this order: reading stops, the selection is cleared, both media paths
	 * stop and unfinished ink is cancelled, all while the engine is still open. Clearing the media
	 * cache and closing the engine are synchronized on this view, the same lock
	 * `getMultimediaList` holds, so they cannot interleave with a running scan.
	 */
	public void closePDF() {
		if (readingService.isReading()) readingService.endReading();
		textSelectionService.clearSelection();
		selectedAnnotation = null;
		mediaStop();
		stopMediaInPage();
		if (creatingInk != null) addAnnotationFreehandEndCancel();
		synchronized (this) {
			multimediaList = null;
			ReaderAppContext.getInstance().documentClose(pdf);
			pdf.close();
		}
		openCompleteDone = false;
		pdfPath = null;
		if (navigationService != null) navigationService.onClosed();
	}

	public boolean isOpened() {
		return pdf.isOpened();
	}

	@Override
	public boolean isOpenCompleteDone() {
		return openCompleteDone;
	}

	public String getPdfPath() {
		return pdfPath;
	}

	/** 開かずに文書情報(Title, Author ...)を読む */
	public static String getDocInfoWithNoView(Context context, String path, String name) {
		PDF pdf = new PDF(null);
		try {
			if (pdf.open(LibConfiguration.lookupInitializeEnvironment(context), path, null, null, "", "", null, null)) {
				return pdf.lookupDocInfoSL(name);
			}
			return null;
		} finally {
			pdf.close();
		}
	}

	/** 開かずにページのサムネイルを作る (幅width) */
	public static Bitmap thumbnailWithNoView(Context context, String path, int page, int width) {
		PDF pdf = new PDF(null);
		try {
			if (pdf.open(LibConfiguration.lookupInitializeEnvironment(context), path, null, null, "", "", null, null) && pdf.isValidPage(page)) {
				return pdf.getLegacyThumbnailedBitmap(page, width);
			}
			return null;
		} finally {
			pdf.close();
		}
	}

	/*
	 * ページ
	 */

	public int getPage() {
		return pdf.getPage();
	}

	public int getPageCount() {
		return pdf.getPageCount();
	}

	public String getPageLabel() {
		return getPageLabel(pdf.getPage());
	}

	public String getPageLabel(int page) {
		return pdf.pageToLabel(page);
	}

	/** ラベルのページ番号 (数字ならそのまま、見つからなければ0) */
	public int getPageForLabel(String label) {
		for (int page = 1; page <= pdf.getPageCount(); page++) {
			if (label.equals(pdf.pageToLabel(page))) return page;
		}
		try {
			int page = Integer.parseInt(label.trim());
			return pdf.isValidPage(page) ? page : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** ページを表示する (ページ全体が入るズーム) */
	public void page(int page) {
		if (pdf.isOpened() == false || pdf.isValidPage(page) == false) return;
		// 見開きでは見開きの先頭ページに合わせる
		if (isDoublePageViewing() && pdf.isLeadInDoublePageView(page) == false && pdf.isValidPage(page - 1)) {
			page = page - 1;
		}
		if (page == pdf.getPage()) return;
		textSelectionService.clearSelection();
		selectedAnnotation = null;
		showFittedPage(page);
	}

	@Override
	public void page(int page, Runnable callback) {
		page(page);
		if (callback != null) callback.run();
	}

	/**
	 * In eBook mode a curl may take over and the method returns. Otherwise it steps 1 page, or 2
	 * in double-page view. On the last page the target is invalid and `page` ignores it.
	 */
	public void nextPage() {
		if (pdf.isOpened() == false || startPageCurling(true)) return;
		page(pdf.getPage() + (isDoublePageViewing() ? 2 : 1));
	}

	public void prevPage() {
		if (pdf.isOpened() == false || startPageCurling(false)) return;
		int target = pdf.getPage() - (isDoublePageViewing() ? 2 : 1);
		// An invalid target is clamped to 1. For example, in double-page view on page 2 the target
		// is 0, so page 1 is shown.
		page(pdf.isValidPage(target) ? target : 1);
	}

	@Override
	public void pageNext(Runnable callback) {
		nextPage();
		if (callback != null) callback.run();
	}

	@Override
	public void pagePrev(Runnable callback) {
		prevPage();
		if (callback != null) callback.run();
	}

	/*
	 * ページめくり効果 (eBookモード)
	 */

	/**
	 * eBookモードではページをめくる効果で次(前)のページへ行く。効果はRendererが1フレームずつ描き、
	 * 終わるとページが変わる。めくっている間の呼び出しは何もしない。
	 */
	private boolean startPageCurling(boolean forward) {
		if (LibConfiguration.USE_EBOOK_MODE == false) return false;
		if (pageCurlingProcessor != null) return true;
		if (forward ? pdf.hasNextPage() == false : pdf.hasPrevPage() == false) return false;
		beginPageCurling(forward);
		if (forward) {
			pageCurlingProcessor.startFoldingNext();
		} else {
			pageCurlingProcessor.startFoldingPrev();
		}
		return true;
	}

	/**
	 * Clears the text selection and annotation selection first, because the page is about to
	 * change. The listener bridges the processor's events back to this view.
	 */
	private void beginPageCurling(boolean forward) {
		textSelectionService.clearSelection();
		selectedAnnotation = null;
		pageCurlingProcessor = newPageCurlingProcessor(forward);
		pageCurlingProcessor.setListener(new PageCurlingListener() {
			@Override
			public void onPageFoldingStarted(PageCurlingEvent event) {
				requestRendering();
			}

			@Override
			public void onPageFoldingEnded(final PageCurlingEvent event) {
				fire(new Runnable() {
					@Override
					public void run() {
						pageCurlingProcessor = null;
						if (event != null) {
							int step = isDoublePageViewing() ? 2 : 1;
							int target = event.type == 1 ? pdf.getPage() + step : pdf.getPage() - step;
							page(pdf.isValidPage(target) ? target : event.type == 1 ? pdf.getPageCount() : 1);
						}
						requestRendering();
					}
				});
			}

			@Override
			public void onNeedLoadingStart() {
				// Overlay changes are marshalled through `fire`, because the processor may report
				// from a thread other than the UI thread.
				fire(new Runnable() {
					@Override
					public void run() {
						showLoadingView();
					}
				});
			}

			@Override
			public void onNeedLoadingEnd() {
				fire(new Runnable() {
					@Override
					public void run() {
						hideLoadingView();
					}
				});
			}
		});
	}

	/**
	 * Non-null only while a touch that began inside an edge strip is being tracked.
	 * `curlDragForward` holds the direction chosen at finger-down.
	 */
	private PointF curlDragStart;
	private boolean curlDragForward;

	/**
	 * eBookモードで LibConfiguration.EBOOK_MODE_PAGE_FOLDING_WITH_USER_INTERACTION なら、ページの端
	 * (幅の PAGE_FOLDING_ACTIVATE_AREA_PERCENT)から PAGE_FOLDING_ACTIVATE_TOLERANCE より動いたドラッグで
	 * ページをめくる。めくれた所は指を追い、指を離すとめくり終わる。このドラッグのイベントならtrue
	 */
	final boolean onPageCurlingTouch(MotionEvent event) {
		if (LibConfiguration.USE_EBOOK_MODE == false || LibConfiguration.EBOOK_MODE_PAGE_FOLDING_WITH_USER_INTERACTION == false) return false;
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			curlDragStart = null;
			RectF bounds = renderedPDF.getBounds();
			// Tracking is skipped while a curl is already running, or when
			// `renderedPDF.innerWidthForSurface()` returns false.
			if (pageCurlingProcessor != null || renderedPDF.innerWidthForSurface() == false) return false;
			float area = bounds.width() * LibConfiguration.PAGE_FOLDING_ACTIVATE_AREA_PERCENT;
			boolean atRight = event.getX() >= bounds.right - area;
			boolean atLeft = event.getX() <= bounds.left + area;
			if (atRight || atLeft) {
				curlDragStart = new PointF(event.getX(), event.getY());
				curlDragForward = pdf.isBookReadDirectionR2L() ? atLeft : atRight;
			}
			return false;
		}
		if (curlDragStart == null) return false;
		if (action == MotionEvent.ACTION_MOVE) {
			if (pageCurlingProcessor == null) {
				// Distance is measured along the larger axis. A move of 30 px horizontally and 5
				// px vertically counts as 30 and is compared with the tolerance.
				float moved = Math.max(Math.abs(event.getX() - curlDragStart.x), Math.abs(event.getY() - curlDragStart.y));
				if (moved <= LibConfiguration.PAGE_FOLDING_ACTIVATE_TOLERANCE) return false;
				// If there is no page in the chosen direction, tracking stops so that the rest of
				// the gesture goes to the normal touch handling.
				if (curlDragForward ? pdf.hasNextPage() == false : pdf.hasPrevPage() == false) {
					curlDragStart = null;
					return false;
				}
				beginPageCurling(curlDragForward);
				pageCurlingProcessor.activate(new PointF(0, 0));
			}
			requestRendering();
			return true;
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			curlDragStart = null;
			// On release the curl is confirmed at the lift point, but only if the processor was
			// activated and has not already produced its end event.
			if (pageCurlingProcessor != null && pageCurlingProcessor.isActivated() && pageCurlingProcessor.getEvent() == null) {
				pageCurlingProcessor.confirmStartActivated(new PointF(event.getX(), event.getY()));
				requestRendering();
				return true;
			}
		}
		return false;
	}

	/** LibConfiguration.PAGE_CURLING_PROCESSOR_FACTORY_CLASS のfactoryが作るもの、なければ見開きか1ページかの既定のもの */
	private PageCurlingProcessor newPageCurlingProcessor(boolean forward) {
		if (LibConfiguration.PAGE_CURLING_PROCESSOR_FACTORY_CLASS != null) {
			try {
				PageCurlingProcessorFactory factory = (PageCurlingProcessorFactory) Class.forName(LibConfiguration.PAGE_CURLING_PROCESSOR_FACTORY_CLASS).newInstance();
				return factory.create(this, forward);
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
		return isDoublePageViewing() ? new DoublePageCurlingProcessor(this, forward) : new SinglePageCurlingProcessor(this, forward);
	}

	/** めくっている最中のページめくり効果、なければnull */
	public PageCurlingProcessor getPageCurlingProcessor() {
		return pageCurlingProcessor;
	}

	public void firstPage() {
		page(1);
	}

	public void lastPage() {
		page(pdf.getPageCount());
	}

	/** ページ全体が画面に入るズームで表示し、中央に置く */
	private void showFittedPage(int page) {
		updateDirectly(page, zoomService.getFitZoomForPage(page), null);
	}

	/**
	 * ページとズームをそのまま適用する。boundsがあればそのページ位置(左上)に、なければ中央に置く。
	 */
	public void updateDirectly(int page, float zoom, RectF bounds) {
		if (pdf.isOpened() == false) return;
		pdf.updatePage(page, zoom);
		if (bounds != null) {
			renderedPDF.setX(bounds.left);
			renderedPDF.setY(bounds.top);
		} else {
			renderedPDF.setX(0);
			renderedPDF.setY(0);
		}
		renderedPDF.adjustMoveForBounds(false, false);
		renderedPDF.updateTileStartAdj();
		requestRendering();
	}

	/** 1: 幅に合わせる, 2: 高さに合わせる, それ以外: ページ全体 */
	public void updateFitDirectly(int faceType) {
		if (pdf.isOpened() == false) return;
		int page = pdf.getPage();
		if (faceType == 1) {
			pdf.updatePageWidthFit(page, surface.width);
		} else if (faceType == 2) {
			pdf.updatePageHeightFit(page, surface.height);
		} else {
			pdf.updatePage(page, zoomService.getFitZoomForPage(page));
		}
		renderedPDF.setX(0);
		renderedPDF.setY(0);
		renderedPDF.adjustMoveForBounds(false, false);
		requestRendering();
	}

	/*
	 * ズーム
	 */

	public float getZooming() {
		return pdf.getZoom();
	}

	public float getTextZoom() {
		return pdf.getZoom();
	}

	/** ページ全体のズームからZOOM_MAXまでのうち今のズームの位置 (0..max) */
	public int getZoomProgress(int max) {
		float min = zoomService.getFitZoomForPage(pdf.getPage());
		float range = LibConfiguration.ZOOM_MAX - min;
		if (range <= 0) return 0;
		int progress = Math.round((pdf.getZoom() - min) / range * max);
		return Math.max(0, Math.min(max, progress));
	}

	/** getZoomProgressの逆: 0..maxの位置のズーム */
	public float getZoomForProgress(int progress, int max) {
		float min = zoomService.getFitZoomForPage(pdf.getPage());
		return min + (LibConfiguration.ZOOM_MAX - min) * progress / Math.max(1, max);
	}

	/** 画面の中心を基準にズームする (アニメーション) */
	public void zoom(float zoom) {
		PointF center = surface.centerF();
		zoomService.zoomTo(Math.max(LibConfiguration.ZOOM_MIN, Math.min(LibConfiguration.ZOOM_MAX, zoom)), center.x, center.y, true);
		requestRendering();
	}

	@Override
	public void onZoomActivated(ZoomEvent event) {
	}

	@Override
	public void onBeforeZoomEnd(ZoomEvent event) {
	}

	@Override
	public void onZoomEnd(ZoomEvent event) {
		if (event == null || event.endBounds == null || pdf.isOpened() == false) return;
		pdf.updatePage(pdf.getPage(), event.endZoom);
		renderedPDF.setX(event.endBounds.left);
		renderedPDF.setY(event.endBounds.top);
		renderedPDF.adjustMoveForBounds(false, false);
		renderedPDF.updateTileStartAdj();
		requestRendering();
		final PDFViewEvent e = newEvent();
		fire(new Runnable() {
			@Override
			public void run() {
				if (navigationService != null) navigationService.onZoomChanged();
				if (pdfViewListener != null) pdfViewListener.onZoomChanged(e);
			}
		});
	}

	/*
	 * 見開き
	 */

	public boolean isDoublePageViewing() {
		return pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING();
	}

	/**
	 * Does nothing when the value is unchanged. Otherwise it stores the flag and relays the page
	 * for the new mode.
	 */
	public void setDoublePageViewing(boolean doublePage) {
		if (doublePage == isDoublePageViewing()) return;
		pdf.getMultiplConfigurationService().set_DOUBLE_PAGE_VIEWING(doublePage, false);
		relayoutForConfiguration();
	}

	/** 見開きで1ページ目を表紙として単独に置く */
	public void setDoublePageCoverExists(boolean exists) {
		pdf.getMultiplConfigurationService().set_DOUBLE_PAGE_COVER_EXISTS(exists, false);
		if (isDoublePageViewing()) relayoutForConfiguration();
	}

	/**
	 * Moves to the spread's lead page, refits the page, and clears all render data so that nothing
	 * drawn for the old layout is reused. The navigation service is told even when no document is
	 * open.
	 */
	private void relayoutForConfiguration() {
		renderedPDF.invalidateBasicZoom();
		if (pdf.isOpened()) {
			int page = pdf.getPage();
			if (isDoublePageViewing() && pdf.isLeadInDoublePageView(page) == false && pdf.isValidPage(page - 1)) page--;
			// 同じページでもズームとサイズを計算し直させる
			pdf.updatePage(page, zoomService.getFitZoomForPage(page) + 0.0001f);
			showFittedPage(page);
			renderedPDF.forceClearAllRenderData(false);
		}
		if (navigationService != null) navigationService.onPDFViewModeChanged();
	}

	/*
	 * 表示
	 */

	public ViewMode getViewMode() {
		return viewMode;
	}

	public void changeViewMode(ViewMode mode) {
		this.viewMode = mode;
		requestRendering();
		if (navigationService != null) navigationService.onPDFViewModeChanged();
	}

	/**
	 * ナビゲーション(PDFUIViewEnvironment.startNavigation が始めるもの)。開く、閉じる、ページ、ズーム、
	 * 表示モードの変化を渡す。
	 */
	public void setNavigationService(NavigationService navigationService) {
		this.navigationService = navigationService;
		if (navigationService != null && openCompleteDone) {
			navigationService.onOpened(pdf.getPage());
			navigationService.invalidateThumbnails();
		}
	}

	public NavigationService getNavigationService() {
		return navigationService;
	}

	/**
	 * Drops the cached basic zoom and refits the current page, which resets any user zoom.
	 */
	public void applyReaderSettings() {
		renderedPDF.invalidateBasicZoom();
		if (pdf.isOpened()) showFittedPage(pdf.getPage());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		surface.width = w;
		surface.height = h;
		renderedPDF.invalidateBasicZoom();
		renderedPDF.updateTileStartAdj();
		if (pdf.isOpened()) {
			if (pendingOpenPage > 0) {
				showFittedPage(pendingOpenPage);
				pendingOpenPage = 0;
				completeOpen();
			} else {
				showFittedPage(pdf.getPage());
			}
		}
	}

	final void setInnerVisible(boolean visible) {
		this.innerVisible = visible;
	}

	/**
	 * Marks the renderer dirty and calls `postInvalidate`, which Android allows from non-UI
	 * threads. That lets engine and worker callbacks request frames directly.
	 */
	public void requestRendering() {
		renderedPDF.requestRendering();
		postInvalidate();
	}

	@Override
	public void requestRenderingInner() {
		requestRendering();
	}

	/** 今のページを描く (ページ、重ねる注釈、選択) */
	public void renderFrame(Canvas canvas) {
		inner.getRenderer().renderFrameForCurrentPage(canvas, true);
	}

	@Override
	public long getAvailMemory() {
		return Runtime.getRuntime().maxMemory() - (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
	}

	@Override
	public void directFocusRectInPage(RectF focusRect) {
		if (focusRect == null) return;
		renderedPDF.setX(surface.width / 2f - focusRect.centerX());
		renderedPDF.setY(surface.height / 2f - focusRect.centerY());
		renderedPDF.adjustMoveForBounds(false, false);
		requestRendering();
	}

	@Override
	public void jsMessageCallbackExternal(String jsonString) {
		LogUtil.d("PDFView - js external : " + jsonString);
	}

	@Override
	public void jsMessageCallbackInternal(String jsonString) {
		LogUtil.d("PDFView - js internal : " + jsonString);
	}

	/** 画面の位置をページ上の位置(今のズーム)に変える */
	public PointF convertViewPositionToPagePosition(PointF viewPosition) {
		return renderedPDF.rs2pdfIfOrNotDoublePageViewing(viewPosition);
	}

	public void setLoadingAnimation(Animation animation) {
		this.loadingAnimation = animation;
	}

	/**
	 * The overlay is created once, as a translucent dark full-size view above the page. After that
	 * it is only shown and hidden, and the optional animation restarts on each show.
	 */
	public void showLoadingView() {
		if (loadingView == null) {
			loadingView = new View(getContext());
			loadingView.setBackgroundColor(0x44000000);
			addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		loadingView.setVisibility(VISIBLE);
		if (loadingAnimation != null) loadingView.startAnimation(loadingAnimation);
	}

	public void hideLoadingView() {
		if (loadingView != null) {
			loadingView.clearAnimation();
			loadingView.setVisibility(GONE);
		}
	}

	/** ページのサムネイル (幅width) */
	public Bitmap thumbnail(int page, int width) {
		if (pdf.isOpened() == false || pdf.isValidPage(page) == false || width <= 0) return null;
		return pdf.getLegacyThumbnailedBitmap(page, width);
	}

	/** 1ページ目のサムネイルをPNGで書き出す */
	public boolean thumbnail(String filePath, int width) {
		Bitmap bitmap = thumbnail(1, width);
		if (bitmap == null) return false;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(filePath));
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			LogUtil.e(e);
			return false;
		} finally {
			CloseUtil.close(out);
			bitmap.recycle();
		}
	}

	/*
	 * 目次
	 */

	/** 根の目次 */
	public Outline getOutline() {
		udk.android.reader.pdf.Outline root = getOutlineService().instantGetRoot();
		return root == null ? null : new Outline(null, root.getTitle(), root.getDestPage(), root.isKidsExists());
	}

	/** 子の目次 (parentがnullなら最上位) */
	public List<Outline> outlineGetKidObjects(Outline parent) {
		List<Outline> result = new ArrayList<Outline>();
		udk.android.reader.pdf.Outline node = lookupOutline(parent == null ? null : parent.getId());
		if (node == null) return result;
		if (node.isKidsExists() && node.getKids().isEmpty()) pdf.lookupOutlineKidsSL(node);
		List<udk.android.reader.pdf.Outline> kids = node.getKids();
		for (int i = 0; i < kids.size(); i++) {
			udk.android.reader.pdf.Outline kid = kids.get(i);
			String id = parent == null || parent.getId() == null ? String.valueOf(i) : parent.getId() + "/" + i;
			result.add(new Outline(id, kid.getTitle(), kid.getDestPage(), kid.isKidsExists()));
		}
		return result;
	}

	/** 目次の行き先のページ (無ければ0) */
	public int outlineGetDestPage(String outlineId) {
		udk.android.reader.pdf.Outline node = lookupOutline(outlineId);
		return node == null ? 0 : node.getDestPage();
	}

	/**
	 * Walks from the root one index at a time, loading children on demand. A null id returns the
	 * root, and an out-of-range index returns null. A non-numeric segment makes `Integer.parseInt`
	 * throw `NumberFormatException`, which this method does not catch.
	 */
	private udk.android.reader.pdf.Outline lookupOutline(String id) {
		udk.android.reader.pdf.Outline node = getOutlineService().instantGetRoot();
		if (node == null || id == null) return node;
		for (String index : id.split("/")) {
			if (node.isKidsExists() && node.getKids().isEmpty()) pdf.lookupOutlineKidsSL(node);
			int i = Integer.parseInt(index);
			if (i < 0 || i >= node.getKids().size()) return null;
			node = node.getKids().get(i);
		}
		return node;
	}

	/*
	 * テキスト
	 */

	public List<TextParagraph> getTextParagraphList(int page) {
		return pdf.getTextParagraphList(page);
	}

	/** ページのテキスト */
	public String getPageStyledText(int page) {
		return pdf.getPageTextSL(page);
	}

	/** ページの段落に印をつける (読み上げ中の段落など) */
	public void highlightPageText(int page, TextParagraph paragraph) {
		this.pageTextHighlightPage = page;
		this.pageTextHighlight = paragraph == null ? null : paragraph.getRanges();
		requestRendering();
	}

	public void clearPageTextHighlight() {
		this.pageTextHighlight = null;
		requestRendering();
	}

	/**
	 * Returns ranges only for the page they were set for, so a highlight set for page 4 is not
	 * drawn on page 5.
	 */
	final List<QuadrangleSelection> getPageTextHighlight(int page) {
		return page == pageTextHighlightPage ? pageTextHighlight : null;
	}

	/** 画面の位置(x, y)の語を選ぶ */
	public boolean selectWordAt(float x, float y) {
		PointF pt = renderedPDF.rs2pdf(new PointF(x, y));
		boolean selected = textSelectionService.selectWordAt(pt.x, pt.y);
		if (selected) {
			notifySelectionSet();
		}
		requestRendering();
		return selected;
	}

	/** 画面上の2点の間の文字を選ぶ */
	public boolean selectRange(float sx, float sy, float ex, float ey) {
		PointF s = renderedPDF.rs2pdf(new PointF(sx, sy));
		PointF e = renderedPDF.rs2pdf(new PointF(ex, ey));
		boolean selected = textSelectionService.selectRange(s.x, s.y, e.x, e.y);
		if (selected) notifySelectionSet();
		requestRendering();
		return selected;
	}

	public String getSelectedText() {
		return textSelectionService.hasSelection() ? textSelectionService.getSelectedText() : null;
	}

	final List<QuadrangleSelection> getTextSelections() {
		return textSelectionService.hasSelection() ? textSelectionService.getSelections() : null;
	}

	/** 選択を知らせる (アプリのメニューを出す) */
	public void notifySelectionSet() {
		if (contextMenuListener != null && textSelectionService.hasSelection()) {
			RectF bounds = new RectF();
			for (QuadrangleSelection q : textSelectionService.getSelections()) bounds.union(q.area(pdf.getZoom()));
			contextMenuListener.onActivateContextMenuForSelectedText(renderedPDF.pdf2rs(bounds));
		}
	}

	public void reqUpdateSelection() {
		requestRendering();
	}

	public void reqClearSelection() {
		disposeTextSelection();
	}

	/**
	 * Clears the selection and also dismisses the menu. `reqClearSelection` and the markup methods
	 * rely on this.
	 */
	public void disposeTextSelection() {
		textSelectionService.clearSelection();
		deactivateContextMenu();
		requestRendering();
	}

	public void deactivateContextMenu() {
		if (contextMenuListener != null) contextMenuListener.onDeactivateContextMenu();
	}

	/*
	 * 注釈
	 */

	public AnnotationService getAnnotationService() {
		return pdf.getAnnotationService();
	}

	/**
	 * Kind 1 adds a highlight, kind 2 an underline, and any other value a strike-out. The
	 * annotation covers the current selection's carets on the current page. Without a selection it
	 * returns null. Afterwards the selection is cleared and all render data is dropped, so the new
	 * markup is drawn.
	 */
	private TextMarkupAnnotation addMarkupForSelectedText(int kind) {
		if (textSelectionService.hasSelection() == false) return null;
		CaretPosition start = textSelectionService.getStartCaret();
		CaretPosition end = textSelectionService.getEndCaret();
		TextMarkupAnnotation annotation;
		if (kind == 1) {
			annotation = getAnnotationService().addHihglight(pdf.getPage(), start, end);
		} else if (kind == 2) {
			annotation = getAnnotationService().addUnderline(pdf.getPage(), start, end);
		} else {
			annotation = getAnnotationService().addStrikeOut(pdf.getPage(), start, end);
		}
		disposeTextSelection();
		renderedPDF.forceClearAllRenderData(false);
		return annotation;
	}

	public TextMarkupAnnotation addAnnotationHighlightForSelectedText() {
		return addMarkupForSelectedText(1);
	}

	public TextMarkupAnnotation addAnnotationUnderlineForSelectedText() {
		return addMarkupForSelectedText(2);
	}

	public TextMarkupAnnotation addAnnotationStrikeOutForSelectedText() {
		return addMarkupForSelectedText(3);
	}

	/** ページ上の位置(convertViewPositionToPagePositionの値)にメモ(Text注釈)を付ける */
	public TextAnnotation addAnnotationNote(String subject, String contents, float x, float y) {
		TextAnnotation note = getAnnotationService().addNote(subject, contents, pdf.getPage(), pdf.getZoom(), (int) x, (int) y);
		renderedPDF.forceClearAllRenderData(false);
		return note;
	}

	/** 次のタップの位置にメモを付ける。付けたらcallbackを呼ぶ */
	public void addAnnotationNoteStart(Runnable callback) {
		this.noteStartCallback = callback;
		this.noteTarget = null;
	}

	final boolean isWaitingNotePlacement() {
		return noteStartCallback != null;
	}

	/**
	 * The callback is cleared first, so a second tap does not place another note. An empty note is
	 * created at the tap, its memo screen opens if creation succeeded, and the callback runs even
	 * when creation returned null.
	 */
	final void placeNoteAt(float x, float y) {
		Runnable callback = noteStartCallback;
		noteStartCallback = null;
		PointF pt = convertViewPositionToPagePosition(new PointF(x, y));
		noteTarget = addAnnotationNote(null, "", pt.x, pt.y);
		if (noteTarget != null) {
			showAnnotationMemo(noteTarget);
		}
		if (callback != null) callback.run();
	}

	/** 注釈のメモ(内容と返信)の画面を出す */
	public void showAnnotationMemo(Annotation annotation) {
		Intent intent = new Intent(getContext(), AnnotationMemoActivity.class);
		intent.putExtra(AnnotationMemoActivity.KEY_PDF_UID, pdf.getUnsafeUidForOpenTime());
		intent.putExtra(AnnotationMemoActivity.KEY_PAGE, annotation.getPage());
		intent.putExtra(AnnotationMemoActivity.KEY_REFNO, annotation.getRefNo());
		if (getContext() instanceof android.app.Activity == false) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}

	/** ページの注釈のID(NM、無ければ参照番号) */
	public List<String> getAnnotationIds(int page) {
		List<String> ids = new ArrayList<String>();
		List<Annotation> annotations = pdf.getAnnotations(page);
		if (annotations == null) return ids;
		for (Annotation annotation : annotations) {
			ids.add(idOf(annotation));
		}
		return ids;
	}

	private static String idOf(Annotation annotation) {
		return annotation.getNm() != null ? annotation.getNm() : String.valueOf(annotation.getRefNo());
	}

	public String getAnnotationContents(int page, String id) {
		return pdf.getAnnotationContents(page, id);
	}

	public Date getAnnotationCreationDate(int page, String id) {
		return pdf.getAnnotationCreationDate(page, id);
	}

	public String getAnnotationType(int page, String id) {
		return pdf.getAnnotationType(page, id);
	}

	public boolean isTextMarkupAnnotation(int page, String id) {
		// A null id always gives false, without asking the engine.
		return id != null && pdf.getAnnotation(page, id) instanceof TextMarkupAnnotation;
	}

	/**
	 * Joins the marked text pieces with single spaces; for example, ["foo", "bar"] gives "foo
	 * bar". Returns null when the id is not a text markup or the engine returns no text.
	 */
	public String getAnnotationMarkedTextString(int page, String id) {
		Annotation annotation = pdf.getAnnotation(page, id);
		if (annotation instanceof TextMarkupAnnotation == false) return null;
		List<String> texts = pdf.getMarkedText((TextMarkupAnnotation) annotation);
		if (texts == null) return null;
		StringBuilder sb = new StringBuilder();
		for (String text : texts) {
			if (sb.length() > 0) sb.append(' ');
			sb.append(text);
		}
		return sb.toString();
	}

	/**
	 * An unknown id is ignored. Otherwise the contents are set on the object and then written back
	 * through the engine.
	 */
	public void updateAnnotationContents(int page, String id, String contents) {
		Annotation annotation = pdf.getAnnotation(page, id);
		if (annotation == null) return;
		annotation.setContents(contents);
		pdf.updateAnnotationContents(annotation);
	}

	/**
	 * If the deleted annotation is the selected one (same page and id), the selection is dropped
	 * so that a removed annotation is never drawn as selected. Render data is cleared so the page
	 * repaints without it.
	 */
	public void deleteAnnotation(int page, String id) {
		Annotation annotation = pdf.getAnnotation(page, id);
		if (annotation == null) return;
		if (selectedAnnotation != null && selectedAnnotation.getPage() == page && idOf(selectedAnnotation).equals(id)) selectedAnnotation = null;
		pdf.removeAnnotation(annotation);
		renderedPDF.forceClearAllRenderData(false);
	}

	/** 画面の位置の注釈を選ぶ (無ければ選択を外す) */
	public boolean selectAnnotationAt(float x, float y) {
		PointF pt = renderedPDF.rs2pdf(new PointF(x, y));
		selectedAnnotation = null;
		List<Annotation> annotations = pdf.getAnnotations(pdf.getPage());
		if (annotations != null) {
			for (Annotation annotation : annotations) {
				if (annotation.area(pdf.getZoom()).contains(pt.x, pt.y)) {
					selectedAnnotation = annotation;
				}
			}
		}
		if (selectedAnnotation != null && contextMenuListener != null) {
			contextMenuListener.onActivateContextMenuForSelectedAnnotation(renderedPDF.pdf2rs(selectedAnnotation.area(pdf.getZoom())));
		}
		requestRendering();
		return selectedAnnotation != null;
	}

	public boolean isAnnotationSelected() {
		return selectedAnnotation != null;
	}

	public String getSelectedAnnotationId() {
		return selectedAnnotation == null ? null : idOf(selectedAnnotation);
	}

	final Annotation getSelectedAnnotation() {
		return selectedAnnotation;
	}

	/**
	 * Acts only when something is selected. It clears the view's selection, the service's
	 * selection and the context menu.
	 */
	public void deselectAnnotation() {
		if (selectedAnnotation != null) {
			selectedAnnotation = null;
			getAnnotationService().deselect();
			deactivateContextMenu();
			requestRendering();
		}
	}

	final void setAnnotationTransforming(boolean transforming) {
		this.annotationTransforming = transforming;
	}

	final boolean isAnnotationTransforming() {
		return annotationTransforming;
	}

	public void setFreehandAnnotationDrawingColor(int color) {
		// The value is also written to a static `LibConfiguration` field, so it applies to every
		// view in the process, not just this one. The three setters below follow the same pattern.
		this.freehandColor = color;
		LibConfiguration.ANNOTATION_COLOR_FREEHAND = color;
	}

	public void setFreehandAnnotationDrawingStrokeWidth(float width) {
		this.freehandStrokeWidth = width;
		LibConfiguration.ANNOTATION_BORDERWIDTH_FREEHAND = width;
	}

	public void setUnderlineAnnotationDrawingColor(int color) {
		this.underlineColor = color;
		LibConfiguration.ANNOTATION_COLOR_UNDERLINE = color;
	}

	public void setStrikeOutAnnotationDrawingColor(int color) {
		this.strikeOutColor = color;
		LibConfiguration.ANNOTATION_COLOR_STRIKEOUT = color;
	}

	public void setOnAnnotationFreehandCreatingListener(OnAnnotationFreehandCreatingListener listener) {
		this.freehandCreatingListener = listener;
	}

	/** XFDFで注釈を書き出す */
	public boolean exportXFDF(Writer writer) {
		try {
			List<Annotation> annotations = new ArrayList<Annotation>();
			for (int page = 1; page <= pdf.getPageCount(); page++) {
				List<Annotation> pageAnnotations = pdf.getAnnotations(page);
				if (pageAnnotations != null) annotations.addAll(pageAnnotations);
			}
			String xfdf = getAnnotationService().exportToXFDF(annotations);
			if (xfdf == null) return false;
			writer.write(xfdf);
			return true;
		} catch (Exception e) {
			LogUtil.e(e);
			return false;
		}
	}

	/** XFDFの注釈を読み込む */
	public boolean importXFDF(byte[] xfdf) {
		try {
			getAnnotationService().importFromXFDF(new XMLManager(xfdf));
			renderedPDF.forceClearAllRenderData(false);
			return true;
		} catch (Exception e) {
			LogUtil.e(e);
			return false;
		}
	}

	/*
	 * しおり
	 */

	public BookmarkService getBookmarkService() {
		return pdf.getBookmarkService();
	}

	public boolean hasBookmarkAtPage(int page) {
		return getBookmarkService().getBookmarkOfPage(getContext(), page) != null;
	}

	/**
	 * Does nothing when the page has no bookmark.
	 */
	public void removeBookmarkAtPage(int page) {
		Bookmark bookmark = getBookmarkService().getBookmarkOfPage(getContext(), page);
		if (bookmark != null) getBookmarkService().removeBookmarks(getContext(), bookmark);
	}

	/*
	 * サービス
	 */

	public PDF getPDF() {
		return pdf;
	}

	public RenderedPDF getRenderedPDF() {
		return renderedPDF;
	}

	public RenderedSurface getRenderedSurface() {
		return surface;
	}

	public ZoomService getZoomService() {
		return zoomService;
	}

	public InteractionService getInteractionService() {
		return interactionService;
	}

	public InteractionState getInteractionState() {
		return interactionState;
	}

	final TextSelectionService getTextSelectionService() {
		return textSelectionService;
	}

	public TextSearchService getTextSearchService() {
		return pdf.getTextSearchService();
	}

	public OutlineService getOutlineService() {
		return pdf.getOutlineService();
	}

	public ReadingService getReadingService() {
		return readingService;
	}

	public ToolbarService getToolbarService() {
		return toolbarService;
	}

	final ViewState getViewState() {
		return viewState;
	}

	public boolean isEdupdf() {
		return pdf.isEdupdf();
	}

	/*
	 * 読み上げ
	 */

	public void readNextParagraph() {
		readingService.readNextParagraph();
	}

	public void readPrevParagraph() {
		readingService.readPrevParagraph();
	}

	public void pauseReading() {
		readingService.pauseReading();
	}

	public void resumeReading() {
		readingService.resumeReading();
	}

	public void endReading() {
		readingService.endReading();
	}

	/*
	 * メディア
	 */

	public void setMediaPlayStateListener(MediaPlayStateListener listener) {
		this.mediaPlayStateListener = listener;
	}

	public OnFullScreenVideoListener getOnFullScreenVideoListener() {
		return onFullScreenVideoListener;
	}

	public void setOnFullScreenVideoListener(OnFullScreenVideoListener listener) {
		this.onFullScreenVideoListener = listener;
	}

	public boolean isContinuousAudioPlayMode() {
		return continuousAudioPlayMode;
	}

	/**
	 * The mode is read when a clip finishes, so switching it during playback decides what happens
	 * at the end of the current clip.
	 */
	public void setContinuousAudioPlayMode(boolean mode) {
		this.continuousAudioPlayMode = mode;
	}

	/** 連続再生で最後のメディアまで終わったときにUIスレッドで呼ぶ */
	public void setContinuousAudioPlayCompleted(Runnable completed) {
		this.continuousAudioPlayCompleted = completed;
	}

	/** 文書の全ページから、再生アクション(Rendition)を持つ注釈のメディアをページ順に集めて、別スレッドから渡す */
	public void asyncGetMultimediaList(final Workable<PlayableMediaInfo[]> callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				callback.work(getMultimediaList());
			}
		}).start();
	}

	/**
	 * Only media and sound annotations whose "A" action is a rendition with a URI are kept. Each
	 * action is disposed in `finally`, even if reading it throws. The result, including an empty
	 * one, is cached only if the document is still open, so a document without media is not
	 * rescanned.
	 */
	private synchronized PlayableMediaInfo[] getMultimediaList() {
		if (multimediaList != null) return multimediaList;
		List<PlayableMediaInfo> list = new ArrayList<PlayableMediaInfo>();
		for (int page = 1; pdf.isOpened() && page <= pdf.getPageCount(); page++) {
			List<Annotation> annotations = pdf.getAnnotations(page);
			if (annotations == null) continue;
			for (Annotation annotation : annotations) {
				if (!(annotation instanceof MediaAnnotation) && !(annotation instanceof SoundAnnotation)) continue;
				Action action = Action.fromAnnotation(pdf, annotation, "A");
				if (action == null) continue;
				try {
					if (action.getKind() == Action.KIND_RENDITION && action.getDestURI() != null) {
						list.add(new PlayableMediaInfo(page, action.getDestURI()));
					}
				} finally {
					action.dispose();
				}
			}
		}
		PlayableMediaInfo[] found = list.toArray(new PlayableMediaInfo[list.size()]);
		if (pdf.isOpened()) multimediaList = found;
		return found;
	}

	/** ページの最初のメディアを再生する。クリップのファイルは文書と同じフォルダから読む */
	public boolean playFirstAudioFromPage(int page) {
		for (PlayableMediaInfo info : getMultimediaList()) {
			if (info.getPage() == page) return playMedia(info);
		}
		return false;
	}

	/**
	 * Any current clip is stopped first. A relative URI is resolved against the document's folder;
	 * for example, "clips/s1.mp3" beside "/sdcard/books/a.pdf" becomes
	 * "/sdcard/books/clips/s1.mp3". `prepare` is synchronous, and on failure the new player is
	 * released and false is returned, with the earlier clip already stopped.
	 */
	private boolean playMedia(PlayableMediaInfo info) {
		mediaStop();
		File clip = new File(info.getDestURI());
		if (!clip.isAbsolute() && pdfPath != null) clip = new File(new File(pdfPath).getParentFile(), info.getDestURI());
		final MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(clip.getPath());
			player.prepare();
		} catch (Exception e) {
			LogUtil.e(e);
			player.release();
			return false;
		}
		playingMedia = info;
		mediaPlayer = player;
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// In continuous mode the next listed clip plays, and the page turns first if that
				// clip is on another page. After the last clip, or with the mode off, playback
				// stops. The completion runnable fires only when continuous mode is on.
				PlayableMediaInfo next = continuousAudioPlayMode ? nextMedia(playingMedia) : null;
				if (next == null) {
					mediaStop();
					if (continuousAudioPlayMode && continuousAudioPlayCompleted != null) fire(continuousAudioPlayCompleted);
				} else {
					if (next.getPage() != getPage()) page(next.getPage());
					playMedia(next);
				}
			}
		});
		player.start();
		fire(new Runnable() {
			@Override
			public void run() {
				if (mediaPlayStateListener != null) mediaPlayStateListener.onActivate(false);
			}
		});
		return true;
	}

	/*
	 * ページの上のプレーヤー (画面注釈などのメディア)
	 */

	/** 注釈の場所に置くプレーヤーとその操作のツールバーを、アプリが自分のものに差し替えるためのもの */
	public MediaControlService getMediaControlService() {
		return mediaControlService;
	}

	/** 注釈の場所で再生しているプレーヤー、なければnull */
	public PDFMediaPlayerView getMediaPlayerView() {
		return pagePlayer;
	}

	/**
	 * 今のページの(x, y)にあるメディアの注釈(再生アクションのあるもの)を、注釈の場所に置いたプレーヤー
	 * (PDFMediaPlayerViewDefault)で再生する。LibConfiguration.USE_MEDIA_CONTROL_TOOLBAR なら、その操作の
	 * ツールバー(PDFMediaControlToolbar)を下に出す。クリップのファイルは文書と同じフォルダから読む
	 */
	public boolean playMediaAt(float x, float y) {
		if (pdf.isOpened() == false) return false;
		PointF pt = renderedPDF.rs2pdf(new PointF(x, y));
		List<Annotation> annotations = pdf.getAnnotations(pdf.getPage());
		if (annotations == null) return false;
		for (Annotation annotation : annotations) {
			if (!(annotation instanceof MediaAnnotation) && !(annotation instanceof SoundAnnotation)) continue;
			if (!annotation.area(pdf.getZoom()).contains(pt.x, pt.y)) continue;
			Action action = Action.fromAnnotation(pdf, annotation, "A");
			if (action == null) continue;
			String uri;
			try {
				uri = action.getKind() == Action.KIND_RENDITION ? action.getDestURI() : null;
			} finally {
				action.dispose();
			}
			if (uri != null) {
				playMediaInPage(annotation, uri);
				return true;
			}
		}
		return false;
	}

	/**
	 * Stops any earlier in-page player. A mime type starting with "video/" selects video. The
	 * player is sized and placed over the annotation's area in screen coordinates, and an optional
	 * full-width control bar is docked at the bottom.
	 */
	private void playMediaInPage(Annotation annotation, String uri) {
		stopMediaInPage();
		File clip = new File(uri);
		if (!clip.isAbsolute() && pdfPath != null) clip = new File(new File(pdfPath).getParentFile(), uri);
		String type = AndroidFileUtil.guessMimeType(clip);
		boolean video = type != null && type.startsWith("video/");
		RectF rect = renderedPDF.pdf2rs(annotation.area(pdf.getZoom()));

		final PDFMediaPlayerViewDefault player = new PDFMediaPlayerViewDefault(getContext(), mediaControlService);
		player.setInfoForPDF(this, annotation.getPage(), video, clip.getName(), annotation, rect, true, 0, true);
		// 動画は画面を出して(play()はuseFadeInを画面の有無として渡す)、1回再生する
		player.initResource(Uri.fromFile(clip), video, 0, 1);
		player.setControllerSetting(LibConfiguration.USE_MEDIA_CONTROL_TOOLBAR, 0, 0, rect);
		player.addMediaPlayerListener(new PDFMediaPlayerView.MediaPlayerListener() {
			@Override
			public void onActivated(PDFMediaPlayerView mediaPlayerView) {
			}

			@Override
			public void onDeactivated(PDFMediaPlayerView mediaPlayerView) {
				// Only the current player removes itself. A callback from a player that was
				// already replaced does not tear down the new one.
				if (pagePlayer == mediaPlayerView) stopMediaInPage();
			}

			@Override
			public void onPlaySettingChanged(PDFMediaPlayerView mediaPlayerView) {
			}

			@Override
			public void onPlayStatusChanged(PDFMediaPlayerView mediaPlayerView) {
			}
		});
		pagePlayer = player;
		addView(player, new LayoutParams((int) rect.width(), (int) rect.height()));
		player.setX(rect.left);
		player.setY(rect.top);
		if (player.getControllerView() != null) {
			addView(player.getControllerView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
		player.play();
	}

	/** 注釈の場所のプレーヤーを止めて、ツールバーと一緒に外す */
	public void stopMediaInPage() {
		PDFMediaPlayerView player = pagePlayer;
		if (player == null) return;
		pagePlayer = null;
		View toolbar = player instanceof PDFMediaPlayerViewDefault ? ((PDFMediaPlayerViewDefault) player).getControllerView() : null;
		player.dispose(true);
		removeView(player);
		if (toolbar != null) removeView(toolbar);
	}

	/**
	 * Matches by identity, which works because the cached array is reused. For example, with [A,
	 * B, C], B gives C, while C or a clip not in the list gives null.
	 */
	private PlayableMediaInfo nextMedia(PlayableMediaInfo current) {
		PlayableMediaInfo[] list = getMultimediaList();
		for (int i = 0; i < list.length - 1; i++) {
			if (list[i] == current) return list[i + 1];
		}
		return null;
	}

	public boolean isMediaActivated() {
		return mediaPlayer != null;
	}

	public boolean isMediaActivatedAsPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	public boolean isMediaActivatedAsPausing() {
		return mediaPlayer != null && !mediaPlayer.isPlaying();
	}

	/** 再生中のメディアの長さ (ms)。なければ0 */
	public int getMediaDuration() {
		return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
	}

	/**
	 * Returns 0 when no clip is loaded.
	 */
	public int getMediaCurrentPosition() {
		return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
	}

	public void mediaSeekTo(int msec) {
		if (mediaPlayer != null) mediaPlayer.seekTo(msec);
	}

	/**
	 * The state-change notice fires only when a playing clip is actually paused. `mediaResume`
	 * likewise fires only when resuming a paused one.
	 */
	public void mediaPause() {
		if (isMediaActivatedAsPlaying()) {
			mediaPlayer.pause();
			firePlayStateChanged();
		}
	}

	public void mediaResume() {
		if (isMediaActivatedAsPausing()) {
			mediaPlayer.start();
			firePlayStateChanged();
		}
	}

	/**
	 * Releases the player and forgets the clip, then tells the listener on the UI thread. Does
	 * nothing when no clip is loaded.
	 */
	public void mediaStop() {
		if (mediaPlayer == null) return;
		mediaPlayer.release();
		mediaPlayer = null;
		playingMedia = null;
		fire(new Runnable() {
			@Override
			public void run() {
				if (mediaPlayStateListener != null) mediaPlayStateListener.onDeactivate();
			}
		});
	}

	private void firePlayStateChanged() {
		fire(new Runnable() {
			@Override
			public void run() {
				if (mediaPlayStateListener != null) mediaPlayStateListener.onPlayStateChanged();
			}
		});
	}

	/*
	 * 手書き注釈の作成: Startのあと、指で引いた線が一本ずつ加わる。Confirmで文書に書き込み、Cancelで捨てる
	 */

	public void addAnnotationFreehandStart(boolean notifyNewLine) {
		if (creatingInk != null) return;
		creatingInk = getAnnotationService().addFreehandStart(getPage());
		freehandNotifyNewLine = notifyNewLine;
		freehandRedo.clear();
		if (freehandCreatingListener != null) freehandCreatingListener.onStart(-1, null);
	}

	public boolean isNowCreatingAnnotationFreehand() {
		return creatingInk != null;
	}

	public boolean addAnnotationFreehandCanUndo() {
		// `finalizeAppend` returns the ink's stroke list, and undo is possible while it holds at
		// least one stroke.
		return creatingInk != null && !creatingInk.finalizeAppend().isEmpty();
	}

	public boolean addAnnotationFreehandCanRedo() {
		return creatingInk != null && !freehandRedo.isEmpty();
	}

	/**
	 * Moves the last stroke onto the redo stack. For example, strokes [s1, s2, s3] undone twice
	 * leave [s1] with redo [s3, s2].
	 */
	public void addAnnotationFreehandUndo() {
		if (!addAnnotationFreehandCanUndo()) return;
		List<List<Integer>> lines = creatingInk.finalizeAppend();
		freehandRedo.add(lines.remove(lines.size() - 1));
		if (freehandCreatingListener != null) freehandCreatingListener.onUndo(null);
		requestRendering();
	}

	/**
	 * Takes the most recent undone stroke and puts it back. In the example above, one redo gives
	 * [s1, s2] with redo [s3].
	 */
	public void addAnnotationFreehandRedo() {
		if (!addAnnotationFreehandCanRedo()) return;
		creatingInk.finalizeAppend().add(freehandRedo.remove(freehandRedo.size() - 1));
		if (freehandCreatingListener != null) freehandCreatingListener.onRedo(null);
		requestRendering();
	}

	/**
	 * Finalizes the strokes before handing the ink to the service. It then leaves capture mode and
	 * clears render data so that the stored annotation is drawn.
	 */
	public void addAnnotationFreehandEndConfirm() {
		if (creatingInk == null) return;
		creatingInk.finalizeAppend();
		getAnnotationService().addFreehandEndConfirm(creatingInk);
		creatingInk = null;
		freehandRedo.clear();
		if (freehandCreatingListener != null) freehandCreatingListener.onEndConfirm(null);
		renderedPDF.forceClearAllRenderData(false);
	}

	/**
	 * Discards the ink through the service, leaves capture mode and redraws. `closePDF` also calls
	 * this for unfinished ink.
	 */
	public void addAnnotationFreehandEndCancel() {
		if (creatingInk == null) return;
		getAnnotationService().addFreehandEndCancel(creatingInk);
		creatingInk = null;
		freehandRedo.clear();
		if (freehandCreatingListener != null) freehandCreatingListener.onEndCancel(-1, null);
		requestRendering();
	}

	/** 作成中の手書き注釈に、指の線を加える */
	private boolean drawFreehand(MotionEvent event) {
		float zoom = pdf.getZoom();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			PointF start = convertViewPositionToPagePosition(new PointF(event.getX(), event.getY()));
			creatingInk.newLineStart(start.x, start.y, zoom);
			freehandRedo.clear();
			if (freehandNotifyNewLine && freehandCreatingListener != null) freehandCreatingListener.onNewLineStart();
			break;
		case MotionEvent.ACTION_MOVE:
			PointF point = convertViewPositionToPagePosition(new PointF(event.getX(), event.getY()));
			creatingInk.newLineAppend(point.x, point.y, zoom);
			break;
		case MotionEvent.ACTION_UP:
			creatingInk.newLineEnd();
			if (freehandCreatingListener != null) freehandCreatingListener.onNewLine(null);
			break;
		default:
			break;
		}
		requestRendering();
		return true;
	}

	/** 注釈に結びついたアニメーション(ページのref番号の注釈)を動かす: 注釈の表示を"On"の見た目に切り替えて再生する */
	public void invokeLinkedAnimationObject(int page, int animationRef) {
		// The reference number is looked up as an annotation id. An unknown reference does
		// nothing. After the appearance changes, render data is cleared so that the new look is
		// drawn.
		Annotation annotation = pdf.getAnnotation(page, String.valueOf(animationRef));
		if (annotation != null) {
			pdf.annotSelectAppearance(annotation, "On", true);
			renderedPDF.forceClearAllRenderData(false);
		}
	}

	/*
	 * リスナー、タッチ
	 */

	public void setPDFViewListener(PDFViewListener listener) {
		this.pdfViewListener = listener;
	}

	final PDFViewListener getPDFViewListener() {
		return pdfViewListener;
	}

	public void setPDFViewContextMenuListener(PDFViewContextMenuListener listener) {
		this.contextMenuListener = listener;
	}

	public void setInteractionFilter(InteractionFilter filter) {
		this.interactionFilter = filter;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (interactionFilter != null && interactionFilter.onTouchEvent(event)) return true;
		if (pdf.isOpened() == false) return super.onTouchEvent(event);
		if (creatingInk != null) return drawFreehand(event);
		return interactionService.onTouchEvent(event);
	}

	/**
	 * A snapshot of the engine's page and zoom at the time of the call. Callers may override
	 * fields before firing.
	 */
	final PDFViewEvent newEvent() {
		PDFViewEvent event = new PDFViewEvent();
		event.page = pdf.getPage();
		event.zoom = pdf.getZoom();
		return event;
	}

	/** リスナーをUIスレッドで呼ぶ */
	final void fire(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			handler.post(runnable);
		}
	}

	/**
	 * Kind 1 is a single tap, 2 a double tap, 3 a long press and 4 a link tap. Other values, or no
	 * listener, do nothing.
	 */
	final void fireTap(final int kind, final MotionEvent motionEvent, final Link link) {
		final PDFViewEvent event = newEvent();
		event.motionEvent = motionEvent;
		event.link = link;
		fire(new Runnable() {
			@Override
			public void run() {
				if (pdfViewListener == null) return;
				if (kind == 1) pdfViewListener.onSingleTapUp(event);
				else if (kind == 2) pdfViewListener.onDoubleTapUp(event);
				else if (kind == 3) pdfViewListener.onLongPress(event);
				else if (kind == 4) pdfViewListener.onLinkTapped(event);
			}
		});
	}

	/*
	 * PDFListener
	 */

	@Override
	public void onPDFReady(PDFEvent event) {
	}

	/**
	 * Left empty: this view takes no action on these engine events.
	 */
	@Override
	public void onOpen(PDFEvent event) {
	}

	@Override
	public void onClose(PDFEvent event) {
	}

	@Override
	public void onMemoryLack(PDFEvent event) {
	}

	@Override
	public void onStatusChanging(PDFEvent event) {
	}

	@Override
	public void onStatusChanged(PDFEvent event) {
		if (event.pageEvented && openCompleteDone) {
			final PDFViewEvent e = newEvent();
			e.page = event.page;
			fire(new Runnable() {
				@Override
				public void run() {
					if (navigationService != null) navigationService.onPageChanged(e.page);
					if (pdfViewListener != null) pdfViewListener.onPageChanged(e);
				}
			});
		}
		requestRendering();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}
