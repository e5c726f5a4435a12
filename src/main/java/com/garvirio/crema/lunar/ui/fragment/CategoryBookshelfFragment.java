/*
 * Shows one category's locally stored books as a paged list. onCreateView resolves the category
 * from the "categoryNo" argument and wires the views. Every onResume and every paging button goes
 * through movePage, which fetches one page from DBHelper into _books, refreshes the list and
 * updates the page buttons and labels. _books is shared by the adapter and by the click and
 * long-click handlers, which find a book through the row index stored as the row's tag. A tap
 * opens either a nested set shelf or the viewer, depending on product type; a long press on a type
 * "0" book shows its info popup.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.book.CremaBookListManager;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.CategoryInfo;
import com.garvirio.crema.module.network.downloader.AsyncFileLoaderManager;
import com.garvirio.crema.module.ui.AsyncImageView;
import com.garvirio.crema.module.util.Log;
import com.quavolio.ebook.fourth.R;

import java.util.ArrayList;

public class CategoryBookshelfFragment extends CremaFragment implements View.OnClickListener, AbsListView.OnScrollListener {
	static final String KEY_PREFERENCE = "pref";

	DBHelper _dbHelper;

	ListView _listView = null;

	Button _btnPageFirst;
	Button _btnPagePrev;
	Button _btnPageNext;
	Button _btnPageLast;

	TextView _textCurrentPage;
	TextView _textTotalPage;

	TextView _bookShelfTitle;

	/**
	 * Zero-based page index; the page label shows this value plus one.
	 */
	int _currentPage = 0;
	int _totalPageCount;
	int _pageSize = 0;

	CategoryInfo _categoryInfo;
	String _activityYN;

	/**
	 * Holds only the current page, so row positions and tags index this page, not the whole
	 * category.
	 */
	ArrayList<BookInfo> _books = new ArrayList<BookInfo>();
	/**
	 * One list row per book of the page: title, author, publisher and cover; the row's tag is the
	 * book's index into _books.
	 */
	BaseAdapter _listModeAdapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the text, cover, tag and both listeners are set again on each
			// call, not only when a row is inflated.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.bookshelf_list_mode_cell, null);
			}
			BookInfo bookInfo = _books.get(position);
			View listBook = convertView.findViewById(R.id.list_book);
			listBook.setTag(position);
			listBook.setOnClickListener(CategoryBookshelfFragment.this);
			listBook.setOnLongClickListener(itemLongClickListener);
			((TextView) convertView.findViewById(R.id.text_title)).setText(bookInfo.title);
			((TextView) convertView.findViewById(R.id.text_author)).setText(bookInfo.authorName);
			((TextView) convertView.findViewById(R.id.text_publisher)).setText(bookInfo.publishingName);
			AsyncImageView ivImage = (AsyncImageView) convertView.findViewById(R.id.image_thumbnail);
			// The placeholder is set before loading so a recycled row does not keep the previous
			// book's cover while the new one loads.
			ivImage.setImageResource(R.drawable.icon_noimage);
			ivImage.setIsAsyncFileLoad(true);
			ivImage.loadImage(bookInfo.thumbnailUrl, false);
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return _books.size();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bookshelf_fragment, null);
		
		_dbHelper = getDBHelper();
		
		// Starts from an entry that has only the number, then the loop swaps in the matching
		// Const.CATEGORY_LIST entry so the name is available. With no match the name stays null;
		// with several matches the last one wins.
		_categoryInfo = new CategoryInfo(getArguments().getString("categoryNo"), null);
		for (CategoryInfo categoryInfo : Const.CATEGORY_LIST) {
			if (categoryInfo.categoryNo.equals(_categoryInfo.categoryNo)) {
				_categoryInfo = categoryInfo;
			}
		}
		_activityYN = getArguments().getString("activity");
		
		view.findViewById(R.id.vp_shelf_list).setVisibility(View.GONE);
		view.findViewById(R.id.ll_category_shelf).setVisibility(View.VISIBLE);
		_bookShelfTitle = (TextView) view.findViewById(R.id.tv_shelf_name);
		_bookShelfTitle.setText(_categoryInfo.categoryName);
		_textCurrentPage = (TextView) view.findViewById(R.id.text_current_page);
		_textTotalPage = (TextView) view.findViewById(R.id.text_total_page);
		_btnPageFirst = (Button) view.findViewById(R.id.btn_page_first);
		_btnPagePrev = (Button) view.findViewById(R.id.btn_page_prev);
		_btnPageNext = (Button) view.findViewById(R.id.btn_page_next);
		_btnPageLast = (Button) view.findViewById(R.id.btn_page_last);
		_btnPageFirst.setOnClickListener(this);
		_btnPagePrev.setOnClickListener(this);
		_btnPageNext.setOnClickListener(this);
		_btnPageLast.setOnClickListener(this);
		
		_listView = (ListView) view.findViewById(R.id.lv_category_book_list);
		_listView.setAdapter(_listModeAdapter);
		_listView.setOnScrollListener(this);
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Each resume rebuilds the list from the database and returns to the first page, so the
		// earlier page position is not kept.
		movePage(0);
	}

	/**
	 * Loads page currentPage and brings the buttons and labels in line with it. Callers may pass
	 * an index out of range, as the prev and next buttons do without checking.
	 */
	void movePage(int currentPage) {
		_currentPage = currentPage;
		_dbHelper = getDBHelper();
		
		// Sorted by "downloadDate" with an empty search string; the query uses the index as
		// passed, before the clamping below.
		ArrayList<BookInfo> bookInfoList = getLocalBookList(_categoryInfo.categoryNo, "downloadDate", _currentPage, Const.getBookPerPage(getActivity()), "");
		int totalBookInfo = _dbHelper.getCategoryBookInfoCount(_categoryInfo.categoryNo, "");
		
		_books = bookInfoList;
		_pageSize = _books.size();
		
		// Setting the same adapter again makes the ListView rebuild all rows from the new _books.
		_listView.setAdapter(_listView.getAdapter());
		
		// An empty category still counts as one page, so the label reads 1 of 1 rather than 0.
		if (totalBookInfo == 0) {
			totalBookInfo = 1;
		}
		
		// Rounds up so a partial last page counts: 25 books at 10 per page give ceil(2.5) = 3
		// pages, indices 0 to 2.
		_totalPageCount = (int) Math.ceil((double) totalBookInfo / (double) Const.getBookPerPage(getActivity()));

		// On the first page backward moves are disabled, and on the last page forward ones are.
		// Both branches also clamp _currentPage, so later prev and next clicks start from a valid
		// index.
		if (_currentPage <= 0) {
			_btnPageFirst.setEnabled(false);
			_btnPagePrev.setEnabled(false);
			_btnPageNext.setEnabled(true);
			_btnPageLast.setEnabled(true);

			_currentPage = 0;
		} else if (_currentPage >= _totalPageCount - 1) {
			_btnPageFirst.setEnabled(true);
			_btnPagePrev.setEnabled(true);
			_btnPageNext.setEnabled(false);
			_btnPageLast.setEnabled(false);

			_currentPage = _totalPageCount - 1;
		} else {
			_btnPageFirst.setEnabled(true);
			_btnPagePrev.setEnabled(true);
			_btnPageNext.setEnabled(true);
			_btnPageLast.setEnabled(true);
		}

		// Runs after the branches above because with a single page the first-page branch would
		// leave next and last enabled; here every button is turned off.
		if (_totalPageCount <= 1) {
			_btnPageFirst.setEnabled(false);
			_btnPagePrev.setEnabled(false);
			_btnPageNext.setEnabled(false);
			_btnPageLast.setEnabled(false);
		}

		_textTotalPage.setText(Integer.toString(_totalPageCount));
		_textCurrentPage.setText(Integer.toString(_currentPage + 1));

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.btn_page_first) {
			movePage(0);
		} else if (id == R.id.btn_page_prev) {
			movePage(_currentPage - 1);
		} else if (id == R.id.btn_page_next) {
			movePage(_currentPage + 1);
		} else if (id == R.id.btn_page_last) {
			movePage(_totalPageCount - 1);
		} else if (id == R.id.list_book) {
			int bookIndex = (Integer) v.getTag();
			BookInfo bookInfo = _books.get(bookIndex);
			// Product types "1" and "2" open a nested shelf for the set, found by its product
			// code; every other type goes straight to the viewer.
			if (bookInfo.productType.equals(Integer.toString(1))
			|| bookInfo.productType.equals(Integer.toString(2))) {
				Bundle arg = new Bundle();
				arg.putString("title", bookInfo.title);
				arg.putString("productCode", bookInfo.productCode);

				SetBookShelfFragment setBookFragment = new SetBookShelfFragment();
				setBookFragment.setArguments(arg);
				pushFragment(R.id.category_fragment_container, setBookFragment);
			} else {
				openBookViewer(bookInfo);
			}
		}
	}

	private View.OnClickListener checkButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();

			if (id == R.id.list_book) {
				int bookIndex = (Integer) v.getTag();
				BookInfo bookInfo = _books.get(bookIndex);
				runBookViewer(bookInfo);
			}
		}
	};

	View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			int bookIndex = (Integer) v.getTag();
			BookInfo bookInfo = _books.get(bookIndex);

			// Only type "0" books get the info popup. The book is passed through the shared
			// CremaBookListManager before the popup fragment is placed.
			if (bookInfo.productType.equals(Integer.toString(0))) {
				Log.i(getClass().getName(), "Show Book INFO!");

				// book info fragment
				BookInfoFragment bookInfoFragment = new BookInfoFragment();
				CremaBookListManager.getInstance().setBookInfoBook(bookInfo);
				showBookInfoPopUp();
				replaceFragment(R.id.popup_fragment_container, bookInfoFragment);
			}

			// Returns true even when nothing is shown, so the long press is consumed in every
			// case.
			return true;
		}
	};

	ArrayList<BookInfo> getLocalBookList(String categoryNo, String orderType, int pageIndex, int bookPerPage, String searchStr) {
		_dbHelper = getDBHelper();
		return _dbHelper.selectCategoryBookInfoPage(categoryNo, orderType, pageIndex, bookPerPage, searchStr);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any state other than idle, fling included, counts as scrolling, and the result is
		// reported to the shared AsyncFileLoaderManager.
		boolean isScrolled = (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	    AsyncFileLoaderManager.getInstance().setIsScrolled(isScrolled);
	}
}
