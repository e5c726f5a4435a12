/*
 * Lays out a paged shelf of book covers: each page of the ViewPager is a grid of ROW_NUMBER rows
 * by cols columns of BookView cells. setPager must be called first, because it inflates the layout
 * that owns the ViewPager; setBookPagerAdapter or reloadBookPagerAdapter then builds a
 * BookPagerAdapter over the data list. The adapter creates pages on demand and records each page's
 * BookViews in listBookView at their book index, which getListItemBookView reads. destroyItem
 * clears those slots again. The page indicator is given its page count whenever the adapter or
 * column count changes, and it follows page selection.
 */
package com.soltetor.viewer.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.soltetor.viewer.R;
import com.soltetor.viewer.provider.item.BookItem;
import com.soltetor.viewer.service.KephBookDownloader;
import com.soltetor.viewer.view.indicator.BookViewPageIndicator;
import com.soltetor.viewer.view.indicator.IBookViewPageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.beltevan.android.BFADevice;
import kr.co.pelbenex.ebook.drm.file.FileManager;

public class BookPager extends RelativeLayout {

	public static interface OnItemClickListener {
		public void onItemClick(BookPagerAdapter adapter, int position,
				int itemIndex);
	}

	public static interface OnItemLongClickListener {
		public void onItemLongClick(BookPagerAdapter adapter, int position,
				int itemIndex);
	}

	private ViewPager viewPager;
	/**
	 * Rows per page; the inner adapter reads this live, so changing it through setPager takes
	 * effect only for adapters and pages built afterwards.
	 */
	private int ROW_NUMBER = 1;
	private BookPagerAdapter adapter = null;
	private List<?> datas = null;
	/**
	 * Indexed by global book index, not by page; slots of pages that are not built hold null, so
	 * the list can be longer than the set of live views.
	 */
	private List<BookView> listBookView = null;
	private OnItemClickListener itemClickListener;
	private OnItemLongClickListener itemLongClickListener;
	private Context mContext;

	public BookPager(Context context) {
		this(context, null);
	}

	public BookPager(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}

	public BookPager(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);

		mContext = context;
		listBookView = new ArrayList<BookView>();
	}

	public void setPager(int row) {
		setPager(row, false);
	}

	/**
	 * Handed to the downloader only when a page is built for the book being downloaded, so it must
	 * be set before the adapter builds pages.
	 */
	private BookView.BookViewDownloadListener listener;
	public void setBookViewDownloadListener(BookView.BookViewDownloadListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Rows 2, 3 and 4 pick their own layouts, and any other value falls back to the one-row
	 * layout. ROW_NUMBER still stores the value as given, so row 5 uses the one-row layout but
	 * builds five rows per page.
	 */
	public void setPager(int row, boolean visibleIndicator) {
		// Clears earlier children, including an indicator added through setBookPageIndicator, so
		// such an indicator must be attached after this call.
		removeAllViews();

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (row == 2) {
			inflater.inflate(R.layout.book_pager_view_r2, this, true);
		} else if (row == 3) {
			inflater.inflate(R.layout.book_pager_view_r3, this, true);
		} else if (row == 4) {
			inflater.inflate(R.layout.book_pager_view_r4, this, true);
		} else {
			inflater.inflate(R.layout.book_pager_view_r1, this, true);
		}

		ROW_NUMBER = row;

		bookPageIndicator = (BookViewPageIndicator) findViewById(R.id.page_indicator);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// Only page selection is forwarded, so the indicator moves when a swipe settles and not
		// while it scrolls.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (bookPageIndicator != null) {
					bookPageIndicator.setPageIndex(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int position) {
			}
		});

		((BookViewPageIndicator) bookPageIndicator)
				.setVisibility((visibleIndicator ? 0 : 8));
	}

	/**
	 * Default cover size for every BookView and column height, read when the view is constructed;
	 * setBookSize replaces it.
	 */
	int w = getResources().getDimensionPixelSize(
			R.dimen.default_books_pager_width);
	int h = getResources().getDimensionPixelSize(
			R.dimen.default_books_pager_height);

	public void setBookSize(int w, int h) {
		this.w = w;
		this.h = h;

		setResize();
	}

	/**
	 * Needs the layout inflated by setPager as child 0. It walks that layout's children in order,
	 * stacking each shelf ImageView below the one before it, and gives the ViewPager a height that
	 * reaches the last shelf placed before it.
	 */
	public void setResize() {
		int position = 0;
		int padding_t = getResources().getDimensionPixelSize(R.dimen.slide_store_books_pager_t);
		int padding_b = getResources().getDimensionPixelSize(R.dimen.shelf_ver_gap);
		int padding = getResources().getDimensionPixelSize(R.dimen.shelf_rack_height);

		RelativeLayout layout = (RelativeLayout) getChildAt(position);
		for (int i = 0; i < layout.getChildCount(); i++) {
			View v = layout.getChildAt(i);
			if (v instanceof ImageView) {
				LayoutParams param = (LayoutParams) v.getLayoutParams();
				// Example with padding_t 10, h 100, padding_b 5, padding 20: an ImageView at child
				// index 0 gets 110, and the next ImageView gets 110+10+100+5+20 = 245. The i > 0
				// test uses the child index, so an ImageView that is not first among all children
				// always gets the extra gap.
				param.topMargin = position + padding_t + h;

				if (i > 0) {
					param.topMargin += padding_b + padding;
				}
				position = param.topMargin;
			} else if (v instanceof ViewPager) {
				LayoutParams param = (LayoutParams) v.getLayoutParams();
				// Uses the running position, so the ViewPager must come after the shelf images in
				// the layout for its height to cover them.
				param.height = position + padding;
			}
		}
	}

	public BookPagerAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Does nothing before an adapter exists. Because getItemPosition returns POSITION_NONE,
	 * notifyDataSetChanged rebuilds every page with the new grid width.
	 */
	public void setColsCount(int cols) {
		if (this.adapter != null) {
			this.adapter.setColsCount(cols);
			this.adapter.notifyDataSetChanged();
			setBookPageIndicatorSize();
		}
	}

	/**
	 * Rebuilds from the last list given to setBookPagerAdapter; before that call the list is null
	 * and the adapter has zero pages.
	 */
	public void reloadBookPagerAdapter() {
		this.adapter = new BookPagerAdapter(mContext, datas);
		viewPager.setAdapter(adapter);
		setBookPageIndicatorSize();
	}

	/**
	 * BookView Pager Adapter
	 * 
	 * @param datas
	 */
	public void setBookPagerAdapter(List<?> datas) {
		// Old BookViews are dropped before any new page is built, so getListItemBookView never
		// hands back a view from the previous data.
		if (this.listBookView != null) {
			this.listBookView.clear();
		}

		this.datas = datas;
		// Either way a fresh adapter is made and set, so the ViewPager drops and rebuilds all
		// pages.
		if (adapter == null) {
			adapter = new BookPagerAdapter(mContext, datas);
			viewPager.setAdapter(adapter);
		} else {
			adapter = new BookPagerAdapter(mContext, datas);
			viewPager.setAdapter(adapter);
		}

		setBookPageIndicatorSize();
	}

	private IBookViewPageIndicator bookPageIndicator;

	public void setBookPageIndicatorSize() {
		if (bookPageIndicator != null && adapter != null) {
			bookPageIndicator.setPageSize(adapter.getCount());
		}
	}

	public void setBookPageIndicator(IBookViewPageIndicator bookPage) {
		setBookPageIndicator(bookPage, RelativeLayout.ALIGN_PARENT_BOTTOM);
	}

	/**
	 * The rule places the indicator, ALIGN_PARENT_BOTTOM by default, and it is also centered
	 * horizontally with a bottom margin from resources.
	 */
	public void setBookPageIndicator(IBookViewPageIndicator bookPage, int rule) {
		bookPageIndicator = bookPage;

		View v = (View) bookPage;
		v.setId(1);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.bottomMargin = getResources().getDimensionPixelSize(
				R.dimen.slide_store_books_pager_indicator_b);
		params.addRule(rule);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		v.setLayoutParams(params);

		this.addView(v);
	}

	/**
	 * An inner class, so it shares ROW_NUMBER, w, h, listBookView and the click listeners with the
	 * enclosing pager.
	 */
	public class BookPagerAdapter extends PagerAdapter {

		private Context mContext;

		private List<?> datas;

		private int pageCount;
		private int viewCount;
		private int totalCount;

		private int cols;

		public BookPagerAdapter(Context c, List<?> datas) {
			this.mContext = c;
			// Column count starts from the resource value; setColsCount overrides it later.
			this.cols = getResources().getInteger(R.integer.shelf_col_count);

			// viewCount must be set before setDatas, because setPageCount divides by it. cols and
			// ROW_NUMBER must both be positive.
			setViewCount();
			setDatas(datas);
		}

		public void setColsCount(int cols) {
			this.cols = cols;
			setViewCount();
			setPageCount();
		}

		private void setViewCount() {
			this.viewCount = this.cols * ROW_NUMBER;
		}

		/**
		 * Rounds totalCount / viewCount up. With no items the page count is not touched, so a new
		 * adapter keeps 0.
		 */
		private void setPageCount() {

			if (this.totalCount > 0) {
				int mod = this.totalCount % this.viewCount;

				// Example: 7 books with viewCount 3 gives 7 / 3 = 2 with remainder 1, so 3 pages.
				this.pageCount = this.totalCount / this.viewCount;
				this.pageCount = mod == 0 ? this.pageCount : this.pageCount + 1;
			}
		}

		public void setDatas(List<?> datas) {
			this.datas = datas;
			this.totalCount = this.datas == null ? 0 : this.datas.size();

			setPageCount();
		}

		/**
		 * The position argument is ignored; itemIndex alone is the index into the data list.
		 */
		public Object getItem(int position, int itemIndex) {
			return this.datas.get(itemIndex);
		}

		@Override
		public Object instantiateItem(View pager, final int position) {
			// First book on this page. Example: page 2 with 4 columns and 2 rows starts at 2 * 8 =
			// 16.
			int bookIndex = 0;
			if (position > 0) {
				bookIndex = position * (cols * ROW_NUMBER);
			}

			LinearLayout group = new LinearLayout(mContext);
			group.setOrientation(LinearLayout.VERTICAL);
			group.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			// Each row after the first gets the shelf gap and rack height added to its top margin,
			// matching the spacing setResize computes.
			for (int r = 0; r < ROW_NUMBER; r++) {
				LinearLayout row = new LinearLayout(mContext);
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setGravity(Gravity.CENTER_HORIZONTAL);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				param.topMargin = getResources().getDimensionPixelSize(R.dimen.slide_store_books_pager_t);
				if (r > 0) {
					param.topMargin += getResources().getDimensionPixelSize(R.dimen.shelf_ver_gap);
					param.topMargin += getResources().getDimensionPixelSize(R.dimen.shelf_rack_height);
				}

				// bookIndex goes up once per cell across all rows, so cells fill row by row, left
				// to right.
				for (int i = 0; i < cols; i++, bookIndex++) {
					LinearLayout col = new LinearLayout(mContext);
					LinearLayout.LayoutParams colParams = new LinearLayout.LayoutParams(
							0,
							h);
					colParams.weight = 1;
					colParams.gravity = Gravity.CENTER_HORIZONTAL;
					// Cells past the end of the data stay empty but are still added with weight 1,
					// so the last page keeps the same column widths.
					if (bookIndex < totalCount) {
						
						BookView bView = new BookView(mContext, w, h);
						// Views are stored at their book index, replacing any earlier view for it.
						while (listBookView.size() <= bookIndex) {
							listBookView.add(null);
						}
						listBookView.set(bookIndex, bView);
						col.addView(bView);

						String strImgPath = null;
						if (datas.get(position) instanceof BookItem) {
							BookItem bookItem = (BookItem) datas.get(bookIndex);
							bView.setBookItem(bookItem);
							
							strImgPath = bookItem.getThumbnailPath();
							// When offline, a cover cached under the hash code of
							// serverId_userid_fileName replaces the thumbnail path, but only if
							// that file exists.
							if (!BFADevice.device(mContext)
									.isNetworkAlived()) {
								String strFileName = bookItem
										.getServerId()
										.concat("_")
										.concat(bookItem.getUserid())
										.concat("_")
										.concat(bookItem.getFileName());

								File cachedFile = new File(FileManager
										.getCoverDirectory(mContext, false),
										String.valueOf(strFileName.hashCode()));
								if (cachedFile.exists()) {
									strImgPath = cachedFile.getAbsolutePath();
								}
							}

							// 다운로드 중일 때...
							BookItem bi = KephBookDownloader.getInstance(mContext).getBookItem();
							// The downloader's own item must be in the DOWNLOADING state and equal
							// to this item. A page that is rebuilt mid-download then shows the
							// live progress, and progress is sent to the new view and listener.
							boolean isDowning = BookItem.DownloadState.DOWNLOADING.equals(bi == null ? null : bi.getmDownloadState());
							if (isDowning && bookItem.equals(KephBookDownloader.getInstance(mContext).getBookItem())) {
								bView.showDownloadProgress();
								bView.setProgress(KephBookDownloader.getInstance(mContext).getLastPercent());
								// 다른 인스턴스의 상태가 변할 때 적용...
								bookItem.setmDownloadState(KephBookDownloader.getInstance(mContext).getBookItem().getmDownloadState());
								// 다운로더를 현재 뷰와 리스너로 다시 연결한다.
								KephBookDownloader.getInstance(mContext).setBookViewDownloadListener(listener);
								KephBookDownloader.getInstance(mContext).setBookView(bView).setBookItem(bookItem);
							} else {
								// Content sort "109" marks the cell with setIsVod. For a
								// downloading book that is not done.
								if ("109".equals(bookItem.getContentSort())) {
									bView.setIsVod();
								}
							}
							
							
						} else {
							// Data that is not BookItem is read as a map of strings with the keys
							// "thumbnail" and "contentsort".
							HashMap<String, String> book = (HashMap<String, String>) datas.get(bookIndex);

							strImgPath = book.get("thumbnail");
							if ("109".equals(book.get("contentsort"))) {
								bView.setIsVod();
							}
						}

						// A null or empty path shows the default cover instead.
						if (strImgPath != null && strImgPath.length() != 0) {
							bView.setThumbnailImageURL(strImgPath);
						} else {
							bView.setImageResource(R.drawable.bg_cover_default);
						}

						// Copied to a final local so the listeners keep this cell's index after
						// bookIndex moves on.
						final int itemIndex = bookIndex;

						col.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (itemClickListener != null) {
									itemClickListener.onItemClick(
											BookPagerAdapter.this, position,
											itemIndex);
								}
							}
						});

						col.setOnLongClickListener(new OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								boolean result = false;
								if (itemLongClickListener != null) {
									itemLongClickListener.onItemLongClick(
											BookPagerAdapter.this, position,
											itemIndex);
									// The long click counts as handled only when a listener is
									// set; otherwise it falls through to normal click handling.
									result = true;
								}
								return result;
							}
						});
					}

					// Always runs, so empty cells still take up their column.
					row.addView(col, colParams);
				}

				group.addView(row, param);
			}

			((ViewPager) pager).addView(group, 0);

			// The page's root LinearLayout is the key that isViewFromObject and destroyItem
			// compare against.
			return group;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
			// A BookView's parent is its column, then the row, then the page group, so three
			// getParent steps tell whether it sat on the removed page. Slots are set to null
			// instead of removed, so other indices stay valid.
			for (int i = 0; i < listBookView.size(); i++) {
				BookView bv = listBookView.get(i);
				if (bv != null && bv.getParent() != null
						&& bv.getParent().getParent() != null
						&& bv.getParent().getParent().getParent() == object) {
					listBookView.set(i, null);
				}
			}
		}

		@Override
		public int getCount() {
			return this.pageCount;
		}

		@Override
		public int getItemPosition(Object object) {
			// Every page counts as changed, so a data or column change rebuilds all pages.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View pager, Object obj) {
			return pager == obj;
		}
	}

	/**
	 * Returns null for books whose page is not built. An index past the list size throws.
	 */
	public BookView getListItemBookView(int position) {
		return listBookView.get(position);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		itemLongClickListener = listener;
	}

}
