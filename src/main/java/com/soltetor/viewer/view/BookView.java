/*
 * Shows one book cover cell: the cover image, a flag icon for new or VOD items, a loading spinner,
 * and a download badge or progress bar. status records which overlay was last shown. setBookItem
 * links a BookItem, and its download and date fields decide the icons and whether the badge shows.
 * startBookDownload registers this view with the shared KephBookDownloader, which then drives
 * progress through setProgress and setProgressPost.
 */
package com.soltetor.viewer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensalor.android.util.lazy.ImageLoader;
import com.soltetor.viewer.Keph;
import com.soltetor.viewer.KephLogon;
import com.soltetor.viewer.R;
import com.soltetor.viewer.provider.item.BookItem;
import com.soltetor.viewer.service.KephBookDownloader;

import java.io.File;

import kr.co.pelbenex.ebook.drm.file.FileManager;

public class BookView extends RelativeLayout {

	public enum NowStatus {
		NORMAL,
		LOADING,
		PRE_DOWNLOAD,
		DOWNLOADING,
	}

	private Context mContext;

	private ImageView book_image;
	private ImageView ivNewFlag;
	private ImageView ivVodPlay;

	public ImageLoader imageLoader;

	private RelativeLayout loading_layout, download_layout;
	private TextView book_download;
	private ProgressBar book_load_progress, book_download_progress;

	/**
	 * Changed only by the show, hide and toggleLoading methods. Loading does not replace a
	 * download state when it ends.
	 */
	private NowStatus status = NowStatus.NORMAL;

	private int width;
	private int height;

	/**
	 * Set by setShowProgress; showProgress does nothing visible until it is true.
	 */
	private boolean isShowProgress;

	// NEW / 재생 아이콘 표시 여부
	private boolean isNewFlagVisible = true;
	/**
	 * When false the download badge starts hidden, and showDownload and showDownloadProgress only
	 * change status.
	 */
	private boolean mShowDownload;

	public BookView(Context context, int w, int h) {
		this(context, w, h, true);
	}

	public BookView(Context context, int w, int h, boolean showDownload) {
		super(context);

		setSize(w, h);
		this.mShowDownload = showDownload;
		init(context);
	}

	public void init(Context context) {

		this.mContext = context;
		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View bookView = mInflater.inflate(R.layout.book_view, null, false);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(CENTER_HORIZONTAL);
		this.addView(bookView, layoutParams);

		// Each cell owns its own loader, which setThumbnailImageURL uses to fill the cover image.
		imageLoader = new ImageLoader(mContext);

		book_image = (ImageView) findViewById(R.id.book_image);
		ivNewFlag = (ImageView) findViewById(R.id.ivNewFlag);
		ivVodPlay = (ImageView) findViewById(R.id.ivVodPlay);
		loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
		download_layout = (RelativeLayout) findViewById(R.id.download_layout);
		book_download = (TextView) findViewById(R.id.book_download);
		book_load_progress = (ProgressBar) findViewById(R.id.book_load_progress);
		book_download_progress = (ProgressBar) findViewById(R.id.book_download_progress);

		icInit();
	}
	
	// 아이콘들을 초기 상태(숨김)로 설정한다
	public void icInit() {
		ivNewFlag.setImageResource(R.drawable.ic_new);
		ivNewFlag.setVisibility(View.GONE);
		ivVodPlay.setVisibility(View.GONE);
		
		if (!mShowDownload) {
			download_layout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// When both sizes are known, children are measured at exactly width by height, and this
		// view takes the larger of the offered and stored sizes. Example: offered 300x400 with a
		// 200x300 cover gives 300x400.
		int requestedWidth = MeasureSpec.getSize(widthMeasureSpec);
		int requestedHeight = MeasureSpec.getSize(heightMeasureSpec);

		if (requestedWidth > 0 && requestedHeight > 0) {
			// Measure each of the children
			this.measureChildren(
					MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			this.setMeasuredDimension(
					Math.max(requestedWidth, width),
					Math.max(requestedHeight, height));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = l, right = r;

		// If the cell is wider than the item, the item is centered
		int widthOfCell = right - left;
		// Centers the single child. Example: a 300-pixel cell with a 200-pixel cover gives a
		// margin of 50 on each side.
		if (widthOfCell > width) {
			// Center the child in the cell
			int margin = Math.round((widthOfCell - width) / 2f);
			left += margin;
			right -= margin;
		}

		// Align the top of the content to the top of the item
		int top = t;

		// Lay out the child
		getChildAt(0).layout(left, top, right, b);
	}

	/**
	 * Runs only while isNewFlagVisible. With no item the play icon shows. For content sort "109"
	 * it is hidden when the part count is above 1: "3" hides it, while "1" or "abc", which parses
	 * to 0, shows it. Other items keep the current state.
	 */
	public void togglePlayBtn() {

		if (isNewFlagVisible) {
			if (bookItem == null) {
				ivVodPlay.setVisibility(View.VISIBLE);
			} else if ("109".equals(bookItem.getContentSort())) {
				String batchCnt = bookItem.getPartCnt();
				// 파트 건수가 있고, 그 값이 1보다 크다면
				if (batchCnt != null && !batchCnt.trim().isEmpty() && parsePartCnt(batchCnt) > 1) {
					ivVodPlay.setVisibility(View.GONE);
				} else {
					ivVodPlay.setVisibility(View.VISIBLE);
				}
			}
			
			// Always runs in this branch, so the flag switches to the VOD image and shows even for
			// non-VOD items.
			toggleVodIcon();
		}
	}
	
	// Read as ShelfFragment.processVod reads it: a value that does not parse counts as 0.
	private static int parsePartCnt(String cnt) {
		try {
			return Integer.parseInt(cnt);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setNewFlagVisible(boolean visible) {
		isNewFlagVisible = visible;
	}

	public void toggleVodIcon(){
		ivNewFlag.setImageResource(R.drawable.ic_vod);
		ivNewFlag.setVisibility(View.VISIBLE);
	}

	/**
	 * Reuses the same ImageView as the VOD flag, showing whichever image was set last.
	 */
	public void toggleNewBookIcon() {
		if (isNewBook()) {
			ivNewFlag.setVisibility(View.VISIBLE);
		} else {
			ivNewFlag.setVisibility(View.GONE);
		}
	}
	
	public boolean isNewBook() {
		// New means a non-blank download date and a fragment id that is present but blank.
		return isNewFlagVisible && bookItem != null && bookItem.getDownloadDate() != null && bookItem.getFragmentId() != null && !bookItem.getDownloadDate().trim().isEmpty() && bookItem.getFragmentId().trim().isEmpty();
	}	

	public void setShowProgress(boolean isShow) {
		this.isShowProgress = isShow;

		// Setting false only blocks later showProgress calls; it leaves the bar's current look as
		// it is.
		if (isShowProgress) {
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) book_download_progress
					.getLayoutParams();
			p.height = this.mContext
					.getResources()
					.getDimensionPixelSize(
							R.dimen.shelf_book_list_progress_progressbar_height);
			book_download_progress.setLayoutParams(p);
			Drawable drawable = this.mContext.getResources().getDrawable(
					R.drawable.bg_progressbar);
			book_download_progress.setProgressDrawable(drawable);
			book_download_progress.setMax(100);
			book_download_progress.setProgress(0);
		}
	}

	public void showProgress() {
		if (isShowProgress) {
			download_layout.setVisibility(View.VISIBLE);
			book_download.setVisibility(View.GONE);
			book_download_progress.setVisibility(View.VISIBLE);
		}

		// Sets NORMAL even though the bar is shown; DOWNLOADING comes only from
		// showDownloadProgress.
		status = NowStatus.NORMAL;
	}

	public void hideProgress() {
		download_layout.setVisibility(View.GONE);
		book_download.setVisibility(View.GONE);
		book_download_progress.setVisibility(View.GONE);

		status = NowStatus.NORMAL;
	}

	public void setProgress(int progress) {
		book_download_progress.setProgress(progress);
	}
	
	public void setProgressPost(final int progress) {
		// Posting runs the update on the UI thread, so the downloader can report progress from
		// another thread.
		book_download_progress.post(new Runnable() {
			
			@Override
			public void run() {
				book_download_progress.setProgress(progress);
			}
		});
	}

	public void setSize(int w, int h) {
		width = w;
		height = h;
	}

	public void setImageBitmap(Bitmap bm) {
		book_image.setImageBitmap(bm);
	}

	public void setImageResource(int resId) {
		book_image.setImageResource(resId);
	}

	public void setImageDrawable(Drawable drawable) {
		book_image.setImageDrawable(drawable);
	}

	public void setThumbnailImageURL(String url) {
		imageLoader.DisplayImage(url, book_image);
	}

	public void showDownload() {
		if (mShowDownload) {
			download_layout.setVisibility(View.VISIBLE);
			book_download.setVisibility(View.VISIBLE);
			book_download_progress.setVisibility(View.GONE);
		}

		// The state is recorded even when the badge is kept hidden by mShowDownload.
		status = NowStatus.PRE_DOWNLOAD;
	}

	public void showDownloadProgress() {
		if (mShowDownload) {
			download_layout.setVisibility(View.VISIBLE);
			book_download.setVisibility(View.GONE);
			book_download_progress.setVisibility(View.VISIBLE);
		}

		status = NowStatus.DOWNLOADING;
	}

	public void hideDownload() {
		download_layout.setVisibility(View.GONE);
		book_download.setVisibility(View.GONE);
		book_download_progress.setVisibility(View.GONE);

		status = NowStatus.NORMAL;
	}

	public ProgressBar getDownloadProgressBar() {
		return book_download_progress;
	}

	public void toggleLoading(int visible) {
		loading_layout.setVisibility(visible);
		book_load_progress.setVisibility(visible);

		// When loading is hidden, a pending or running download state is kept, and only other
		// states fall back to NORMAL.
		if (visible == View.VISIBLE) {
			status = NowStatus.LOADING;
		} else if (status != NowStatus.DOWNLOADING
				&& status != NowStatus.PRE_DOWNLOAD) {
			status = NowStatus.NORMAL;
		}
	}

	public NowStatus getNowStatus() {
		return status;
	}

	@Override
	public void destroyDrawingCache() {
		super.destroyDrawingCache();
	}

	public interface BookViewDownloadListener {
		void onStarted();
		void onProgressUpdated(int progress);
		void onCompleted(boolean success, BookItem bookItem);
	}

	BookItem bookItem;

	/**
	 * 다운로드 시작한 경우 해당을 처리하고 연관된 뷰를 킵하고 있다가 후에 연계 처리하기 위한 기능
	 */
	public boolean startBookDownload() {
		// Short-circuits: the downloader is not touched unless the item can be downloaded and the
		// downloader agrees to start. This view is registered before the start so progress reaches
		// it.
		return isPossibleBookDownload() && KephBookDownloader.getInstance(mContext).isStartBookDownload() ?
					KephBookDownloader.getInstance(mContext).setBookView(this).startBookDownload() : false;
	}

	/**
	 * 다운로드 가능한지
	 */
	public boolean isPossibleBookDownload() {
		return bookItem != null && bookItem.isPossibleBookDownload();
	}

	/**
	 * 실제 책이 존재 하는지
	 */
	public boolean existsBook() {
		boolean result = false;
		if (isPossibleBookDownload()) {
			String strFileName = bookItem.getFileName();
			String lib_id = bookItem.getServerId();

			// The login is looked up by the item's server id, and the file must be in that login's
			// books directory.
			KephLogon logon = Keph.sharedKeph().getLogonManage().getFindLogonByLibrary(mContext, lib_id);
			File file = new File(FileManager.getBooksDirectory(mContext, logon.lib_id, logon.user_id), strFileName);
			if (file.exists()) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 다운로드 여부,다운로드 아이콘 Visible, Gone 처리
	 */
	public void bookDownloadToggled() {
		if (isPossibleBookDownload()) {
			showDownload();
		} else {
			hideDownload();
		}
	}
	
	/**
	 * 해당 book view 와 연관된 BookItem 을 세팅한다.
	 * 
	 * @param bookItem
	 */
	public void setBookItem(BookItem bookItem) {
		// The field is set first because both toggles read it.
		this.bookItem = bookItem;
		toggleNewBookIcon();
		bookDownloadToggled();
	}
	
	/**
	 * 연관되어 있는 BookItem 을 리턴한다.
	 */
	public BookItem getBookItem() {
		return bookItem;
	}
	
	// VOD 일떄 처리
	public void setIsVod() {
		// Hides the download UI even when mShowDownload is true, then lets togglePlayBtn decide
		// the play and VOD icons.
		download_layout.setVisibility(View.GONE);
		book_download.setVisibility(View.GONE);
		book_download_progress.setVisibility(View.GONE);
		
		togglePlayBtn();
	}

}
