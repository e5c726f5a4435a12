/*
 * Searches the text of the PDF shown by the host activity's PDFView and, on two other tabs, looks
 * the same query up in a WebView. Tab 0 hands the query to the view's TextSearchService. The grid
 * adapter reads its count and page numbers straight from that service and is refreshed when the
 * service reports the search finished. Tabs 1 and 2 load URLs built from Const arrays indexed by
 * the tab number. The listener is registered in onCreateView and removed in onDestroy, and the
 * running search is disposed in onDestroyView.
 */
package com.garvirio.crema.lunar.ui.viewer.pdf.fragment;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.quavolio.ebook.fourth.R;

import java.util.ArrayList;

import udk.android.reader.pdf.TextSearchEvent;
import udk.android.reader.pdf.TextSearchListener;
import udk.android.reader.pdf.TextSearchService;
import udk.android.reader.view.pdf.PDFView;

public class CremaPDFSearchFragment extends CremaFragment implements View.OnClickListener, TextSearchListener {

	/**
	 * Argument key whose value is copied into the search box when the view is created.
	 */
	public static final String KYE_SEARCH_TEXT = "SEARCH_TEXT";

	private PDFView pdfView;
	private TextSearchService tss;

	private Button buttonClose, buttonSearch, buttonDeleteSearchText;
	private FrameLayout layoutTabMainText, layoutTabNaverDictionary, layoutTabWiki;
	private GridView gvSearchList;
	private TextView searchingText, searchingResultText;
	private EditText editSearch;
	private WebView webView;

	/**
	 * -1 means no tab is selected yet, so the first selectTab(0) from onResume passes the
	 * inequality check and runs the initial search.
	 */
	private int selectTab = -1;
	/**
	 * List position equals the tab index used by selectTab and startSearch: 0 main text, 1 and 2
	 * the web tabs.
	 */
	private ArrayList<View> tabs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The PDFView is looked up in the activity's layout rather than this fragment's, so the
		// host activity must contain R.id.pdf_viewer.
		pdfView = (PDFView) getActivity().findViewById(R.id.pdf_viewer);
		tss = pdfView.getTextSearchService();
		tss.addListener(this);

		View root = inflater.inflate(R.layout.pdf_search_fragment, null);

		buttonClose = (Button) root.findViewById(R.id.button_close);
		buttonClose.setOnClickListener(this);
		editSearch = (EditText) root.findViewById(R.id.edit_search);
		// The IME search action goes through buttonSearch, so the empty-text check also applies to
		// the keyboard; returning false still lets the editor's default handling run.
		editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_SEARCH:
					buttonSearch.performClick();
					break;
				}
				return false;
			}
		});
		buttonDeleteSearchText = (Button) root.findViewById(R.id.button_delete_search_text);
		buttonDeleteSearchText.setOnClickListener(this);
		buttonSearch = (Button) root.findViewById(R.id.button_search);
		buttonSearch.setOnClickListener(this);
		layoutTabMainText = (FrameLayout) root.findViewById(R.id.layout_tab_main_text);
		layoutTabMainText.setOnClickListener(this);
		layoutTabNaverDictionary = (FrameLayout) root.findViewById(R.id.layout_tab_naver_dictionary);
		layoutTabNaverDictionary.setOnClickListener(this);
		layoutTabWiki = (FrameLayout) root.findViewById(R.id.layout_tab_wiki);
		layoutTabWiki.setOnClickListener(this);

		searchingResultText = (TextView) root.findViewById(R.id.searching_result_text);
		searchingText = (TextView) root.findViewById(R.id.searching_text);
		gvSearchList = (GridView) root.findViewById(R.id.gv_search_list);
		gvSearchList.setAdapter(searchAdapter);
		// An empty StateListDrawable as the selector removes the grid's pressed and focused
		// highlight.
		gvSearchList.setSelector(new StateListDrawable());

		webView = (WebView) root.findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Returning true after loading the URL in the same view keeps link navigation inside this
		// WebView.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		tabs = new ArrayList<View>();
		tabs.add(layoutTabMainText);
		tabs.add(layoutTabNaverDictionary);
		tabs.add(layoutTabWiki);

		// This only fills the box; the search itself runs when onResume selects tab 0.
		if (getArguments() != null) {
			String searchText = getArguments().getString(KYE_SEARCH_TEXT, null);
			if (!TextUtils.isEmpty(searchText)) {
				editSearch.setText(searchText);
			}
		}

		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		selectTab(0);
	}

	@Override
	public void onDestroyView() {
		tss.disposeSearch();

		// Closes the menu of the previous main fragment when this search view goes away.
		if (getLastFragment() != null && getLastFragment() instanceof CremaPDFMainFragment2) {
			((CremaPDFMainFragment2) getLastFragment()).toggleMenu(false);
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_close) {
			popBackStack();
		} else if (id == R.id.layout_tab_main_text) {
			// Set here as well because selectTab(0) does nothing when tab 0 is already current.
			gvSearchList.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			selectTab(0);
		} else if (id == R.id.layout_tab_naver_dictionary) {
			// selectTab may refuse tabs 1 and 2 when there is no network; the current tab then
			// stays as it was.
			selectTab(1);
		} else if (id == R.id.layout_tab_wiki) {
			selectTab(2);
		} else if (id == R.id.button_delete_search_text) {
			tss.disposeSearch();
			editSearch.setText("");
		} else if (id == R.id.button_search) {
			String searchText = editSearch.getText().toString();
			if (TextUtils.isEmpty(searchText)) {
				new AlertDialog.Builder(getActivity()).setTitle(R.string.alert).setMessage(R.string.need_input_search_text).setPositiveButton(R.string.accept, null).show();
			} else {
				startSearch(searchText);
			}
		}
	}

	/**
	 * Dispatches on the current tab. For example, with tab 2 selected and the text "moon", the
	 * WebView loads String.format(Const.SEARCH_URL_FORMAT[2], "moon"); with empty text it loads
	 * SEARCH_URL_MAINPAGE[2]. With selectTab still -1, no case matches and only the keyboard is
	 * hidden.
	 */
	private void startSearch(String searchText) {
		switch (selectTab) {
		case 0:
			tss.startSearch(searchText, false, false, 0);
			break;
		case 1:
		case 2:
			if (TextUtils.isEmpty(searchText)) {
				webView.loadUrl(Const.SEARCH_URL_MAINPAGE[selectTab]);
			} else {
				webView.loadUrl(String.format(Const.SEARCH_URL_FORMAT[selectTab], searchText));
			}
			break;
		}

		hideKeyboard(editSearch);
	}

	/**
	 * Does nothing if sel is already current. Web tabs need a network, otherwise a dialog is shown
	 * and nothing changes. After switching, the current text is searched again so the new tab
	 * shows results for the same query.
	 */
	private void selectTab(int sel) {
		if (selectTab != sel) {
			if (sel != 0 && !NetworkUtil.isNetworkStat(getActivity())) {
				showNetworkDialog(getActivity());
				return;
			}

			selectTab = sel;

			int size = tabs.size();
			for (int i = 0; i < size; ++i) {
				View view = tabs.get(i);
				view.setSelected(i == sel);
			}

			switch (sel) {
			case 0:
				gvSearchList.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				break;
			case 1:
			case 2:
				gvSearchList.setVisibility(View.GONE);
				// The "searching" label belongs to the PDF text search, so it is hidden on web
				// tabs.
				searchingText.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				break;
			}

			startSearch(editSearch.getText().toString());
		}
	}

	@Override
	public void onDestroy() {
		tss.removeListener(this);

		// The main fragment is found by its class's simple name as tag, and its menu layout is
		// hidden 2000 ms later.
		final CremaPDFMainFragment2 fragment = (CremaPDFMainFragment2) getActivity().getSupportFragmentManager().findFragmentByTag(CremaPDFMainFragment2.class.getSimpleName());
		if (fragment != null && fragment.layoutMenu != null) {
			fragment.layoutMenu.postDelayed(new Runnable() {
				@Override
				public void run() {
					fragment.layoutMenu.setVisibility(View.GONE);
				}
			}, 2000);
		}

		super.onDestroy();
	}

	@Override
	public void onTextSearchStarted(TextSearchEvent textSearchEvent) {
		// post runs the view changes on the view's UI thread, whatever thread the search callback
		// arrives on.
		searchingText.post(new Runnable() {
			public void run() {
				searchingText.setVisibility(View.VISIBLE);
				searchingResultText.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onTextSearchedInPage(TextSearchEvent textSearchEvent) {

	}

	@Override
	public void onTextSearchFinished(TextSearchEvent textSearchEvent) {
		searchingText.post(new Runnable() {
			public void run() {
				searchingText.setVisibility(View.GONE);
				// The adapter reads the count from the service, so the grid updates once per
				// search here rather than per page.
				searchAdapter.notifyDataSetChanged();

				// No matching page shows the "no result" text.
				if (tss.getSearchedPageCount() == 0) {
					searchingResultText.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onTextSearchDisposed(TextSearchEvent textSearchEvent) {

	}

	/**
	 * Items are page numbers, as Integer, taken from the search service by position, so the grid
	 * always reflects the service's current results.
	 */
	BaseAdapter searchAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View mView = convertView;
			ViewHolder mHolder;
			if (mView == null) {
				mView = getActivity().getLayoutInflater().inflate(R.layout.pdf_search_cell, null);
				mHolder = new ViewHolder();
				mHolder.root = mView;
				mHolder.ivPdfImage = (ImageView) mView.findViewById(R.id.iv_pdf_img);
				mHolder.tvPdfPage = (TextView) mView.findViewById(R.id.tv_pdf_page);
				mView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) mView.getTag();
			}

			// This page number is captured by both the click listener and the thumbnail thread
			// below.
			final int page = (Integer) getItem(position);

			// Set again on every bind so a recycled cell jumps to the page it now shows, then
			// leaves this screen via back.
			mHolder.root.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pdfView.page(page);
					getActivity().onBackPressed();
				}
			});

			final ViewHolder holder = mHolder;

			// For example, page 12 is labelled "12p".
			mHolder.tvPdfPage.setText(page + "p");

			// Renders the thumbnail on a new thread after a 300 ms pause, at the image view's
			// current width, and posts the bitmap back to that view; any exception just leaves the
			// image unset.
			new Thread() {
				public void run() {
					try {
						Thread.sleep(300);
						final Bitmap bitmap = pdfView.thumbnail(page, holder.ivPdfImage.getWidth());

						holder.ivPdfImage.post(new Runnable() {
							@Override
							public void run() {
								holder.ivPdfImage.setImageBitmap(bitmap);
							}
						});
					} catch (Exception e) {}
				};
			}.start();

			return mView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return tss.getSearchedPageForPosition(position);
		}

		@Override
		public int getCount() {
			return tss.getSearchedPageCount();
		}

		// Caches a cell's child views in its tag so recycled cells skip findViewById.
		class ViewHolder {
			View root;
			ImageView ivPdfImage;
			TextView tvPdfPage;
		}
	};
}
