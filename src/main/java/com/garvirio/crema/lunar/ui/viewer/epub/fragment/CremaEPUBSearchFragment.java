/*
 * Runs the viewer's search screen. Tab 0 searches the book's own text through the main fragment's
 * `mEpubView.Search`. Matches arrive one at a time as "SearchText" broadcasts, each adding one
 * `SearchResult`. An "isSearchEnd" broadcast sorts the results by page and calls `refreshSearch`
 * to pick which view is shown. Tabs 1 and 2 instead load web search pages in the `WebView`, using
 * URLs built from `Const` tables. Tapping a result moves the book to that page and pops this
 * fragment. A pending search can be handed in through the "PrefName" preferences with `searchType`
 * 1; it is consumed once, on first view creation.
 */
package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.util.Log;
import com.quavolio.ebook.fourth.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CremaEPUBSearchFragment extends CremaFragment implements View.OnClickListener
{
	/**
	 * `nearText` carries an HTML snippet in which `<b>` tags mark the match. The constructor sets
	 * only `pageNumber` and `nearText`.
	 */
	public class SearchResult
	{
		public int pageNumber;
		public RectF searchBox;
		public String nearText;
		public String searchResultText;
		
		public SearchResult(int pageNumber,String nearTExt) {
			this.pageNumber = pageNumber;
			this.nearText = nearTExt;
		}
	}
	
	private CremaAlertBuilder builder;

	/**
	 * The most recent page and text read from a "SearchText" broadcast, just before they are
	 * copied into a new `SearchResult`.
	 */
	int searchMainPage;
	String searchMainText;

	/**
	 * Replaced by a fresh list on each main-text search, appended to by the receiver, and sorted
	 * by page once the search ends.
	 */
	ArrayList<SearchResult> _searchResults = new ArrayList<CremaEPUBSearchFragment.SearchResult>();

	ListView _listView = null;
	WebView _webView = null;

	EditText _editSearch = null;

	ArrayList<View> _tabs = null;
	/**
	 * Starts at -1 so the first `selectTab(0)` is not skipped by the early return for an unchanged
	 * tab.
	 */
	int _selectedTab = -1;
	
	/**
	 * `refreshSearch` uses these two flags to choose between the result list, the searching text
	 * and the no-result text.
	 */
	boolean _isSearchStart = false;
	boolean _isSearchEnd = false;

	View _rootView = null;
	
	TextView _noListText = null;
	TextView _searchingList = null;
	private CremaEPUBMainFragment mainFragment;
	
	int searchType = 0;
	String searchText;
	
	/**
	 * Holds the last text actually sent to the book search, which may differ from what is
	 * currently typed.
	 */
	public String searchLastTargetText = "";
	
	BaseAdapter _searchAdapter = new BaseAdapter() {

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if(convertView == null)
			{
				convertView = getActivity().getLayoutInflater().inflate(R.layout.epub_search_cell, null);
			}
			
			TextView title = (TextView)convertView.findViewById(R.id.text_content);
			// The position is stored on the title view so that the click handler of a recycled
			// cell reads the row it now shows.
			title.setTag(position);
			
			TextView page = (TextView)convertView.findViewById(R.id.text_page);			
			
			SearchResult item = _searchResults.get(position);
			
			String textSearch = "";
			// Turns the bold match markers into colored text. For example, "a <b>cat</b> sat"
			// becomes "a <font color=#3687c9>cat</font> sat" before `Html.fromHtml`.
			textSearch = item.nearText.replace("</b>", "</font>");
			textSearch = textSearch.replace("<b>", "<font color=#3687c9>");
			
			Log.i("park", textSearch);
			
			title.setText(Html.fromHtml(textSearch));
			page.setText(item.pageNumber+"");
			convertView.setTag(position);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TextView title = (TextView) v.findViewById(R.id.text_content);
					int position = (Integer) title.getTag();
					
					Log.d("humung", "------------_searchAdapter onClick-----------");
					Log.d("humung", "position : "+position);
					Log.d("humung", "------------_searchAdapter onClick-----------");
					
					SearchResult item = _searchResults.get(position);
					// Jumps the book to the result's page before closing the search screen.
					mainFragment.mEpubView.GotoPage(item.pageNumber);
					
					popBackStack();
				}
			});
			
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
			return _searchResults == null ? 0: _searchResults.size();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Looks up the main fragment by tag; its `mEpubView` drives searching and page jumps.
		mainFragment = (CremaEPUBMainFragment)getActivity().getSupportFragmentManager().findFragmentByTag("CremaEPUBMainFragment");

		
		// These preferences may carry a pending search, stored as `searchText` and `searchType`.
		SharedPreferences sp = getActivity().getSharedPreferences("PrefName", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		IntentFilter Search = new IntentFilter();
        Search.addAction("com.quavolio.ebook.fourth.SearchText");
        Search.addAction("isSearchEnd");
        // The receiver is registered only on first creation, while `_rootView` is still null. That
        // matches `onDestroy`, which unregisters only when `_rootView` is set.
        if (_rootView == null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        	// From API 33 a registration must state whether the receiver is exported; it is marked
        	// not exported here.
        	getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter(Search), Context.RECEIVER_NOT_EXPORTED);
        } else {
        	getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter(Search));
        }
        }
		
		searchText = sp.getString("searchText", "");
		searchType = sp.getInt("searchType", 0);
		
		if (_rootView == null) {
			// The view tree is built once and kept in `_rootView`, so later `onCreateView` calls
			// reuse it along with its results.
			_rootView = inflater.inflate(R.layout.epub_search_fragment, null);
			_searchingList = (TextView) _rootView.findViewById(R.id.searching_list);
			_searchingList.setVisibility(View.GONE);

            _listView = (ListView)_rootView.findViewById(R.id.list);
			
			_noListText = (TextView)_rootView.findViewById(R.id.no_search_list);

			_webView = (WebView)_rootView.findViewById(R.id.webview);
			_webView.getSettings().setJavaScriptEnabled(true);
			// Returning true after `loadUrl` keeps followed links inside this `WebView`.
			_webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					view.loadUrl(url);
					return true;
				}
			});

			_rootView.findViewById(R.id.button_close).setOnClickListener(this);
			_rootView.findViewById(R.id.button_delete_search_text).setOnClickListener(this);			
			_rootView.findViewById(R.id.button_search).setOnClickListener(this);

			_editSearch = (EditText)_rootView.findViewById(R.id.edit_search);
			_editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					boolean ret = false;
					// Only the keyboard's search action starts a search; other actions return
					// false so default handling still applies.
					if(actionId == EditorInfo.IME_ACTION_SEARCH)
					{
						search(v.getText().toString());
						ret = true;
					}
					return ret;
				}
			});


			_tabs = new ArrayList<View>();
			_tabs.add(_rootView.findViewById(R.id.layout_tab_main_text));
			_tabs.add(_rootView.findViewById(R.id.layout_tab_naver_dictionary));
			_tabs.add(_rootView.findViewById(R.id.layout_tab_wiki));

			for(View view : _tabs)
				view.setOnClickListener(this);

			// Tab 0 has to be selected first, because `refreshSearch` does nothing unless
			// `_selectedTab` is 0.
			selectTab(0);
			
            refreshSearch();
            
			// The preferences are cleared before searching so the handed-in search runs only once.
			if(searchType==1){
				_editSearch.setText(searchText);
				editor.putInt("searchType", 0);
				editor.putString("searchText", "");
				editor.commit();
				
				search(searchText);
			}else{
				_editSearch.setText("");
			}
			
		}
		else
		{
			// A reused root still belongs to its previous container. Android lets a view have only
			// one parent, so it is detached before being returned.
			ViewGroup parent = (ViewGroup)_rootView.getParent();
			parent.removeView(_rootView);
		}

		return _rootView;
	}

	@Override
	public void onDestroy()
	{
		// Stops any running book search, unregisters the receiver, and closes the main fragment's
		// menu.
		stopSearch();
		
		if(_rootView != null && getActivity() != null) {
			getActivity().unregisterReceiver(mBroadcastReceiver);
		}
		
		if(mainFragment != null) {
			mainFragment.toggleMenu(false);
		}
		
		super.onDestroy();
		
	}
	
	private void stopSearch() {
		if(mainFragment.mEpubView != null) {
			mainFragment.mEpubView.StopSearch(true);
		}
	}
	
	@Override
    public void onPause() {
		// Hides the soft keyboard when the screen pauses.
		if(_editSearch != null)
			hideKeyboard(_editSearch);
		
        super.onPause();
    }
	
	/**
	 * Acts on tab 0 only. With no results: ended shows the no-result text, started shows the
	 * searching text, and otherwise all four views are hidden. With results: started shows the
	 * searching text, and otherwise the list is shown with the adapter attached.
	 */
	public void refreshSearch()
	{
		if(_selectedTab == 0)
		{
			if(_searchResults.size() <= 0)
			{
				if(_isSearchEnd){
					_noListText.setVisibility(View.VISIBLE);
					_noListText.setText(R.string.no_search_result);
					_searchingList.setVisibility(View.GONE);
					_listView.setVisibility(View.GONE);
					_webView.setVisibility(View.GONE);
				} else if(_isSearchStart){
					_noListText.setVisibility(View.GONE);
					_searchingList.setVisibility(View.VISIBLE);
					_listView.setVisibility(View.GONE);
					_webView.setVisibility(View.GONE);
				} else{
					_noListText.setVisibility(View.GONE);
					_searchingList.setVisibility(View.GONE);
					_listView.setVisibility(View.GONE);
					_webView.setVisibility(View.GONE);
				}
			}
			else
			{
				if(_isSearchEnd){
					_noListText.setVisibility(View.GONE);
					_searchingList.setVisibility(View.GONE);
					_listView.setVisibility(View.VISIBLE);
					_webView.setVisibility(View.GONE);
					_listView.setAdapter(_searchAdapter);
				} else if(_isSearchStart){
					_noListText.setVisibility(View.GONE);
					_searchingList.setVisibility(View.VISIBLE);
					_listView.setVisibility(View.GONE);
					_webView.setVisibility(View.GONE);
				} else{
					_noListText.setVisibility(View.GONE);
					_searchingList.setVisibility(View.GONE);
					_listView.setVisibility(View.VISIBLE);
					_webView.setVisibility(View.GONE);
					_listView.setAdapter(_searchAdapter);
				}
			}
		}
	}

	/**
	 * @link android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v)
	{
		int id = v.getId();

		if (id == R.id.button_close) {
			popBackStack();
		} else if (id == R.id.layout_tab_main_text) {
			selectTab(0);
		} else if (id == R.id.layout_tab_naver_dictionary) {
			selectTab(1);
		} else if (id == R.id.layout_tab_wiki) {
			selectTab(2);
		} else if (id == R.id.button_delete_search_text) {
			_editSearch.setText("");
		} else if (id == R.id.button_search) {
			String searchText = _editSearch.getText().toString();
			// Empty input gets its own alert here. A one-character query still reaches `search`,
			// which rejects it with the two-character alert.
			if(searchText.length() == 0) {
				CremaAlertBuilder builder = new CremaAlertBuilder(getActivity());
				builder.setTitle(getText(R.string.alert))
				.setMessage(getText(R.string.need_input_search_text))
				.setPositiveButton(R.string.accept, null)
				.show();
			} else {
				// Any running book search is stopped before the new one starts.
				stopSearch();
				search(searchText);
			}
			
		}
	}

	void selectTab(int sel)
	{
		if(_selectedTab == sel)
			return;

		// Web tabs need a network connection. Without one, a dialog is shown and the selected tab
		// stays as it was.
		if(sel != 0 && !NetworkUtil.isNetworkStat(getActivity()))
		{
			showNetworkDialog(getActivity());
			return;
		}

		_selectedTab = sel;

		int size = _tabs.size();
		for(int i=0 ; i<size ; i++)
		{
			View tab = _tabs.get(i);
			tab.setSelected(i == sel);
		}

		switch(sel)
		{
			case 0:
				_listView.setVisibility(View.VISIBLE);
				_webView.setVisibility(View.GONE);
				break;
			case 1:
			case 2:
				_listView.setVisibility(View.GONE);
				_noListText.setVisibility(View.GONE);
				_searchingList.setVisibility(View.GONE);
				
				_webView.setVisibility(View.VISIBLE);

				String searchText = _editSearch.getText().toString();
				// With no text, the tab's start page from `SEARCH_URL_MAINPAGE` is loaded.
				// Otherwise the text is formatted into `SEARCH_URL_FORMAT` for that tab.
				if(searchText.length() == 0){
					_webView.loadUrl(Const.SEARCH_URL_MAINPAGE[sel]);
				}else{
					_webView.loadUrl(String.format(Const.SEARCH_URL_FORMAT[_selectedTab], searchText));
				}
				break;
		}
	}

	void search(String searchText)
	{
		// The trimmed text must be at least two characters long. For example, " a " trims to "a",
		// of length 1, and is rejected. The `builder` field is cleared when the alert is
		// dismissed.
		if(searchText == null || searchText.trim().length() <= 1){
			// 두 글자 이상부터 검색가능
			builder = new CremaAlertBuilder(getActivity());
			builder.setTitle(getText(R.string.alert))
			.setMessage(getText(R.string.cpub_alert_searchword_twomore))
			.setPositiveButton(getText(R.string.accept), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					builder = null;
				}
			}).setCancelable(false)
			.show();
			return;
		}
		
		switch (_selectedTab) {
		case 0:
			// Earlier results are dropped. The adapter reads this field on every call, so it sees
			// the new list.
			_searchResults = null;
			_searchResults = new ArrayList<CremaEPUBSearchFragment.SearchResult>();
			
			if(searchText.length() > 1){
	    		mainFragment.mEpubView.Search(searchText);
	    		searchLastTargetText = searchText;
				_noListText.setVisibility(View.GONE);
				_searchingList.setVisibility(View.VISIBLE);
				_listView.setVisibility(View.GONE);
				_webView.setVisibility(View.GONE);
			}
			break;

		case 1:
		case 2:
			_webView.loadUrl(String.format(Const.SEARCH_URL_FORMAT[_selectedTab], searchText));
			break;
		}
		
		// The keyboard is hidden after any accepted search, whichever tab is selected.
		hideKeyboard(_editSearch);
		return;
	}
	
	/**
	 * Handles two actions. Each "SearchText" adds one match, and "isSearchEnd" finishes the run.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			Log.d("humung", "------------mBroadcastReceiver-----------"+action);
			
			if (action.equals("com.quavolio.ebook.fourth.SearchText"))
			{
				searchMainText = intent.getStringExtra("com.quavolio.ebook.fourth.Text");
				searchMainPage = intent.getIntExtra("com.quavolio.ebook.fourth.Page", 0);
				
				_searchResults.add(new SearchResult(searchMainPage, searchMainText));
				Log.d("humung", "------------mBroadcastReceiver-----------");
				Log.d("humung", "searchText : "+searchMainText);
				Log.d("humung", "searchPage : "+searchMainPage);
				Log.d("humung", "------------mBroadcastReceiver-----------");
				
				// The list is redrawn only while the fragment is visible. The result is still
				// stored either way, and the adapter change is posted to the UI thread.
				if(isVisible()){
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							_listView.setVisibility(View.VISIBLE);
							Adapter adapter = _listView.getAdapter();
							if(adapter == null) {
								_listView.setAdapter(_searchAdapter);
							}
							
							_searchAdapter.notifyDataSetChanged();
							
							// While results are still streaming in, the end flag is held at false.
							_isSearchEnd = false;
						}
					});
				}
			}else if(action.equals("isSearchEnd")){
				_isSearchEnd = intent.getBooleanExtra("searchEnd", false);
			
				Log.w("humung", "------------mBroadcastReceiver-----------");
				Log.d("humung", "searchEnd : "+_isSearchEnd);
				Log.d("humung", "------------mBroadcastReceiver-----------");
				
				if(_isSearchEnd){
					// Results are sorted ascending by page. `Collections.sort` is stable, so
					// matches on the same page keep their arrival order; for example, pages 12, 3,
					// 12 become 3, 12, 12.
					Collections.sort(_searchResults, new Comparator<SearchResult>() {
						@Override
						public int compare(SearchResult lhs, SearchResult rhs) {
							int result = 0;
							if(lhs.pageNumber > rhs.pageNumber) {
								result = 1;
							}else if(lhs.pageNumber == rhs.pageNumber) {
								result = 0;
							}else if(lhs.pageNumber < rhs.pageNumber) {
								result = -1;
							}
							return result;
						}
					});
					
					// Once sorted, `refreshSearch` shows either the list or the no-result text.
					refreshSearch();
				}
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
}
