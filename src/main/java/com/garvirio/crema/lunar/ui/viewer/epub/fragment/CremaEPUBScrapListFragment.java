/*
 * Shows a panel with four tabs (table of contents, bookmarks, highlights and memos) for the
 * selected book, all drawn in one ListView whose adapter changes with the tab. selectTab rebuilds
 * the shared state for the chosen tab. For the contents tab it refills five parallel lists from
 * the EPUB view's TOC; for the other tabs it reloads _annotations from the database by annotation
 * type, sorts them by page percent and resizes _isChecked to match. Tapping a row sends the EPUB
 * view or the main fragment to that location and closes the panel. In edit mode a tap toggles a
 * check flag instead, and deleteCheckItem removes the checked annotations from the database and
 * from the rendered book. setDatas must run before the view is created, because onCreateView calls
 * selectTab(0), which reads mEpubView.
 */
package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanbevia.runaengine.epub.BDBePubNcxItem;
import com.lanbevia.runaengine.epub.BDBePubTocItem;
import com.lanbevia.runaengine.epubviewer.BDBePubView;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.common.util.CremaDateUtil;
import com.garvirio.crema.lunar.manager.book.CremaBookManager;
import com.garvirio.crema.lunar.ui.fragment.setting.SettingFragment;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.util.Log;
import com.quavolio.ebook.fourth.R;

import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

/**
 * 목차, 책갈피, 하이라이트, 메모 목록
 */
public class CremaEPUBScrapListFragment extends CremaFragment implements View.OnClickListener {
	/**
	 * Tab header views in the order contents, bookmark, highlight, memo; selectTab marks them by
	 * list index, so this order must match the 0 to 3 indices used there and in onClick.
	 */
	ArrayList<View> _tabs = null;
	Button 			_buttonEdit = null;
	ListView 		_listView = null;
	SeekBar			_pageSlider = null;
	BDBePubView		mEpubView = null;
	BookInfo		_bookInfo = null;
	View			_layoutEditPanel = null;
	TextView		_noList = null;
	/**
	 * Adapter attached to the list for the current tab; the edit panel, select-all and delete code
	 * call notifyDataSetChanged on it, so selectTab must set it before any of those run.
	 */
	BaseAdapter		_currentAdapter = null;
	CremaEPUBMainFragment _mainFragment = null;
	/**
	 * One check flag per row of _annotations at the same index; it is recreated whenever
	 * _annotations is reloaded or edit mode starts, so its length follows the list size.
	 */
	boolean[]		_isChecked = null;
	boolean 		_isEdit = false;
	/**
	 * Bitmap cache keyed by string; every entry is recycled and the map emptied in onPause.
	 */
	HashMap<String, Bitmap>	_bitmapMap = new HashMap<String, Bitmap>();
	/**
	 * Rows of the current bookmark, highlight or memo tab; each reload replaces the whole list
	 * rather than adding to it.
	 */
	ArrayList<BookAnnotation>	_annotations = new  ArrayList<BookAnnotation>();
	/**
	 * Builder of the open delete-all dialog; both dialog buttons set it back to null.
	 */
	CremaAlertBuilder 		builder;
	
	/**
	 * Five parallel lists with one entry per TOC item at the same index: title, nesting depth,
	 * page number, file name and anchor. The TOC adapter reads all five by position, so they must
	 * be kept the same length.
	 */
	ArrayList<String> Textlist = new ArrayList<String>();
	ArrayList<Integer> Depthlist = new ArrayList<Integer>();
	ArrayList<Integer> PageNolist = new ArrayList<Integer>();
	ArrayList<String> FileName = new ArrayList<String>();
	ArrayList<String> StartPage = new ArrayList<String>();
	/**
	 * Row of the TOC lists drawn in the highlight colour, set from outside through setTocIndex.
	 */
	int mTocIndex;
	
	/**
	 * Index of the tab last chosen by selectTab (0 contents to 3 memo); deleteCheckItem uses it to
	 * pick which annotation type to reload and which empty message to show.
	 */
	private int lastSelect = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title text and every annotation query below read _bookInfo, so it is fetched before
		// anything else.
		_bookInfo = CremaBookManager.getInstance().getSelectedBook();
		View view = inflater.inflate(R.layout.epub_scraplist_fragment, null);
		
		//각각의 Data Array에 저장 되어있는 값을 금고에서 꺼낸다~!
		SharedPreferences prefs = getActivity().getSharedPreferences("PrefName", getActivity().MODE_PRIVATE);
		prefs.edit();
		// The saved TOC is stored under indexed keys: with Status_size 3 the keys are Text_0 to
		// Text_2, Depth_0 to Depth_2 and so on, with the anchor under "StartPage0" (no
		// underscore). Missing strings come back null and missing ints 0.
		int size = prefs.getInt("Status_size",0);
		
		// Loading happens only while Textlist is empty, so a second onCreateView on the same
		// instance does not append a duplicate copy of every entry.
		if ( Textlist.size() == 0 ) {
			for(int cnt=0;cnt<size;cnt++){
				Textlist.add(prefs.getString("Text_"+cnt, null));
				Depthlist.add(prefs.getInt("Depth_"+cnt, 0));
				PageNolist.add(prefs.getInt("PageNo_"+cnt, 0));
				FileName.add(prefs.getString("filename_"+cnt, null));
				StartPage.add(prefs.getString("StartPage"+cnt, null));
			}
		}
		Log.d("humung", "size : " + size);
		Log.d("humung", "Text : " + Textlist);
		Log.d("humung", "Depth : " + Depthlist);
		Log.d("humung", "PageNolist : " + PageNolist);
		Log.d("humung", "FileName : " + FileName);
		Log.d("humung", "StartPage : " + StartPage);
		
		view.findViewById(R.id.button_close).setOnClickListener(this);
		_buttonEdit = (Button)view.findViewById(R.id.button_edit);
		_buttonEdit.setOnClickListener(this);
		_layoutEditPanel = view.findViewById(R.id.layout_edit_panel);
		view.findViewById(R.id.button_select_all).setOnClickListener(this);
		view.findViewById(R.id.button_delete).setOnClickListener(this);
		((TextView)view.findViewById(R.id.text_title)).setText(_bookInfo.title);
		
		_listView = (ListView)view.findViewById(R.id.list);
		_tabs = new ArrayList<View>();
		_tabs.add(view.findViewById(R.id.layout_tab_toc));
		_tabs.add(view.findViewById(R.id.layout_tab_bookmark));
		_tabs.add(view.findViewById(R.id.layout_tab_highlight));
		_tabs.add(view.findViewById(R.id.layout_tab_memo));
		_noList = (TextView)view.findViewById(R.id.no_list);
		_noList.setVisibility(View.GONE);
		for ( View tabView : _tabs ) {
			tabView.setOnClickListener(this);
		}

		// Opens on the contents tab; selectTab uses _buttonEdit, _layoutEditPanel, _tabs, _noList
		// and _listView, so it must run after all of them are bound.
		selectTab(0);
		
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Each cached bitmap is recycled before the map is cleared, releasing its pixel memory
		// while the screen is hidden; a recycled bitmap cannot be drawn again.
		Set<String> keys = _bitmapMap.keySet();
		for ( String key : keys ) {
			Bitmap bitmap = _bitmapMap.get(key);
			bitmap.recycle();
		}
		_bitmapMap.clear();
	}

	public void setTocIndex(int tocIndex) {
		mTocIndex = tocIndex;
	}
	
	/**
	 * Supplies the EPUB view used for the TOC and page jumps, and the main fragment used for
	 * annotation jumps, annotation removal and bookmark refresh. Both are dereferenced without
	 * null checks.
	 */
	public void setDatas(BDBePubView mEpubView, CremaEPUBMainFragment mainFragment) {
		this.mEpubView = mEpubView;
		this._mainFragment = mainFragment;
	}
	
	// menu 나누기
	@Override
	public void onClick(View v) {
		// Dispatches every click in the panel by view id: close, edit toggle, select all, delete,
		// and the four tab headers.
		int id = v.getId();
		 if ( id == R.id.button_close ) {
			 popBackStack();
			 
		}  else if ( id == R.id.button_edit ) {
	        if ( _isEdit )
	        	hideEditPanel();
	        else
	        	showEditPanel();
	            
	        
	    }	else if ( id == R.id.button_select_all ) {
			// Marks every flag in _isChecked and redraws; it relies on the array having been sized
			// by the last reload or by showEditPanel.
			for ( int index = 0; index < _isChecked.length; ++index ) {
				_isChecked[index] = true;
			}
			_currentAdapter.notifyDataSetChanged();
			
		}	else if ( id == R.id.button_delete ) {
			// isAllCheck ends true only when no flag is false; for an empty array it stays true.
			boolean isAllCheck = true;
			
			for (int index = _isChecked.length-1; index >= 0; --index){
				if ( _isChecked[index] == false ) {
					isAllCheck = false;
				}
			}
			
			// The confirmation dialog appears only when every row is checked and there are at
			// least two rows. For example, 3 of 3 checked shows the dialog, while 1 of 1 checked,
			// or 2 of 3, deletes at once.
			if ( isAllCheck && _isChecked.length > 1 ){ //북마크 리스트를 모두 삭제 할 경우. 
				builder = new CremaAlertBuilder(getActivity());
		
				builder
					.setTitle(getText(R.string.alert))
					.setMessage(getText(R.string.cpub_popup_delete_all_bookmark))
					.setCancelable(false)
					.setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							builder = null;
							// Cancel re-enables the delete button that was clicked, as
							// deleteCheckItem does after a deletion.
							v.setEnabled(true);
						}
					})
					.setPositiveButton(getText(R.string.cpub_popup_delete_all_bookmark_all_delete), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Deletion runs only after the positive button, using the same clicked
							// view so it can be re-enabled.
							deleteCheckItem(v);
							builder = null;
						}
					})
					.show();
			
			}else{
				deleteCheckItem(v);
			}
			
			
		}	else if ( id == R.id.layout_tab_toc ) {
			selectTab(0);
			
		}	else if ( id == R.id.layout_tab_bookmark ) {
			selectTab(1);
			
		}	else if ( id == R.id.layout_tab_highlight ) {
			selectTab(2);
			
		}	else if ( id == R.id.layout_tab_memo ) {
			selectTab(3);
		}
	}
	
	//menu 별 각각의 삭제
	private void deleteCheckItem(View v){
		// Walks the flags from the last index down. Each checked row's annotation is deleted from
		// the database by ebook id and annotation id, and from the rendered book by annotation id.
		// _annotations is not changed inside the loop, so its indexes stay aligned with
		// _isChecked.
		for ( int index = _isChecked.length-1; index >= 0 ; --index ) {
			if ( _isChecked[index] ) {
				
				BookAnnotation annotation = _annotations.get(index);
				getDBHelper().deleteBookAnnotation(annotation.ebookId, annotation.annotationId);
				_mainFragment.mEpubView.DeleteAnyAnnotation(annotation.annotationId);
			}
		}
		
		// After deletion the main fragment refreshes its bookmarks, then the current tab's list is
		// reloaded from the database, which also resizes _isChecked. Tab 0 holds no annotations
		// and is not reloaded.
		_mainFragment.reloadBookmark();
		
		switch (lastSelect) {
			case 1:
				reloadBookAnnotations();
				break;
			case 2:
				reloadBookAnnotationsH();
				break;
			case 3:
				reloadBookAnnotationsM();
				break;

		}
		_currentAdapter.notifyDataSetChanged();
		
		// When nothing is left, the empty message matches the tab (2 highlight, 3 memo, anything
		// else bookmark), the edit button is hidden and edit mode ends.
		if ( _annotations.size() <= 0 ){
			_noList.setVisibility(View.VISIBLE);
			_noList.setText(lastSelect == 2 ? R.string.no_highlight_list : lastSelect == 3 ? R.string.no_memo_list : R.string.no_bookmark_list);
			_buttonEdit.setVisibility(View.INVISIBLE);
			hideEditPanel();
		}
		
		v.setEnabled(true);
		
	}
	/**
	 * Enters edit mode with a fresh all-false check array sized to the current annotations, so an
	 * earlier selection is dropped; the redraw then shows a checkbox on each row.
	 */
	void showEditPanel() {
		
		_buttonEdit.setText(getText(R.string.complete));
		_isEdit = true;
		_isChecked = null;
		_isChecked = new boolean[_annotations.size()];
		_layoutEditPanel.setVisibility(View.VISIBLE);
		_currentAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Leaves edit mode; _isChecked keeps its values, but the adapters read it only while _isEdit
	 * is true.
	 */
	void hideEditPanel() {
		
		_isEdit = false;
        _buttonEdit.setText(getText(R.string.edit));
		_layoutEditPanel.setVisibility(View.GONE);
		_currentAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Records lastSelect, resets edit mode and the edit button label, and marks only the chosen
	 * tab as selected, then rebuilds that tab's data and attaches its adapter. The edit button
	 * stays hidden on the contents tab, since TOC rows have nothing to delete.
	 */
	void selectTab(int index) {
		lastSelect = index;
		_buttonEdit.setVisibility((index == 0) ? View.INVISIBLE : View.VISIBLE);
		_layoutEditPanel.setVisibility(View.GONE);
		_isEdit = false;
        _buttonEdit.setText(getText(R.string.edit));
    
        int numBtn = _tabs.size();
		for ( int i = 0; i < numBtn; ++i ) {
			View tabView = _tabs.get(i);
			tabView.setSelected( i == index );
		}

		switch ( index ) {
		case 0:
			_currentAdapter = _tocAdapter;
			 // The five TOC lists are recreated from the view's TOC on every visit, replacing
			 // whatever onCreateView loaded from preferences.
			 if ( mEpubView.GetToc() != null ) { //toc리스트가 있으면
				 ArrayList<Object> subChapterInfo = (ArrayList)mEpubView.GetToc();
				 Textlist = null;
				 Depthlist = null;
				 PageNolist = null;
				 FileName = null;
				 StartPage = null;
				 Textlist = new ArrayList<String>();
				 Depthlist = new ArrayList<Integer>();
				 PageNolist = new ArrayList<Integer>();
				 FileName = new ArrayList<String>();
				 StartPage = new ArrayList<String>();
				 
				 for ( Object obj : subChapterInfo ) {
					 int depth = 0, pageno = 0;
					 String text = "", filename = "", startpage = "";
					 
					 // An NCX item's Content is split at '#': "chap1.xhtml#sec2" gives file name
					 // "chap1.xhtml" and anchor "sec2". Without a '#' the anchor stays the empty
					 // string. Other TOC items store null for both, and the row click then jumps
					 // by page number instead.
					 if ( obj instanceof BDBePubNcxItem ) {
						 BDBePubNcxItem ncxItem = (BDBePubNcxItem) obj ;
						 depth = ncxItem.depth;
						 text = ncxItem.Text;
						 String[] Location = ncxItem.Content.split("#");
						 pageno = ncxItem.pageNo;
						 filename = Location[0];
						 if (Location.length > 1){
							 startpage = Location[1];
						 }
					 } else if ( obj instanceof BDBePubTocItem ){
						 BDBePubTocItem tocItem = (BDBePubTocItem) obj ;

						 depth = tocItem.depth;
						 text = tocItem.Text;

						 filename = null;
						 startpage = null;
						 pageno = tocItem.pageNo;
					 }
					 Log.d("redpig", "===== depth : " + depth + ", text : " + text +",pageno : " +pageno );
					 Log.d("redpig", "===== filename : " + filename + ", startpage : " + startpage );

					Textlist.add(text);
					Depthlist.add(depth);
					PageNolist.add(pageno);
					FileName.add(filename);
					StartPage.add(startpage);
				 }
				 // The empty message shows both when the TOC exists with no items and when the
				 // view returns no TOC.
				 if ( subChapterInfo.size() > 0 ){
					 _noList.setVisibility(View.GONE);
				 } else {
					 _noList.setVisibility(View.VISIBLE);
					 	_noList.setText(R.string.no_Toc_list);
						_buttonEdit.setVisibility(View.INVISIBLE);
				 }
				 
			 }else{
				 _noList.setVisibility(View.VISIBLE);
				 	_noList.setText(R.string.no_Toc_list);
					_buttonEdit.setVisibility(View.INVISIBLE);
			 }
				// Attached in both cases; when the view returns no TOC the lists keep their
				// earlier contents, such as those read from preferences.
				_listView.setAdapter(_tocAdapter);
			break;
			
		case 1:		//북마크
			// Bookmark tab: annotations of type "1" are reloaded and sorted, and the empty message
			// replaces the list when none exist.
			_currentAdapter = _bookmarkAdapter;
			_listView.setVisibility(View.VISIBLE);
			_buttonEdit.setVisibility(View.VISIBLE);
			_noList.setVisibility(View.GONE);
			reloadBookAnnotations();
			_listView.setAdapter(_bookmarkAdapter);
			if ( _annotations.size() <= 0 ){
				_noList.setVisibility(View.VISIBLE);
				_noList.setText(R.string.no_bookmark_list);
				_buttonEdit.setVisibility(View.INVISIBLE);
			}
			break;
		case 2:		// 하이라이트
			// Highlight tab, the same steps with annotation type "2".
			_currentAdapter = _highlightAdapter;
			_listView.setVisibility(View.VISIBLE);
			_buttonEdit.setVisibility(View.VISIBLE);
			_noList.setVisibility(View.GONE);
			reloadBookAnnotationsH();
			_listView.setAdapter(_highlightAdapter);
			if ( _annotations.size() <= 0 ){
				_noList.setVisibility(View.VISIBLE);
				_noList.setText(R.string.no_highlight_list);
				_buttonEdit.setVisibility(View.INVISIBLE);
			}
			break;
		case 3: 	//메모 
			// Memo tab, the same steps with annotation type "3".
			_currentAdapter = _memoAdapter;
			_listView.setVisibility(View.VISIBLE);
			_buttonEdit.setVisibility(View.VISIBLE);
			_noList.setVisibility(View.GONE);
			reloadBookAnnotationsM();
			_listView.setAdapter(_memoAdapter);
			if ( _annotations.size() <= 0 ){
				_noList.setVisibility(View.VISIBLE);
				_noList.setText(R.string.no_memo_list);
				_buttonEdit.setVisibility(View.INVISIBLE);
			}
			break;
		}
	}

	//Toc 값 getView
	BaseAdapter _tocAdapter = new BaseAdapter() {
		// Fills one TOC row from the parallel lists at this position. The page label uses "%dp"
		// (page 12 shows "12p"), the row at mTocIndex gets the highlight colour, and the left
		// padding is the depth times the 10dp dimension, so depth 2 indents by two steps.
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if ( convertView == null )
				convertView = getActivity().getLayoutInflater().inflate(R.layout.toc_cell, null);
			
			TextView TextTitle = (TextView)convertView.findViewById(R.id.text_title);
			TextView tocPage = (TextView)convertView.findViewById(R.id.toc_page);
			
			TextTitle.setText(Textlist.get(position));	
			tocPage.setText(String.format("%dp", PageNolist.get(position)));
			
			if ( mTocIndex == position ) {
				TextTitle.setTextColor(getResources().getColor(R.color.color_4886b7));
			} else {
				TextTitle.setTextColor(getResources().getColor(R.color.color_0f181f));
			}
			
			int margin = 0;
			int Depth = Depthlist.get(position); 
			margin = Depth * (int)getResources().getDimension(R.dimen.dp_10);
			TextTitle.setPadding(margin, 0, 0, 0);
			
			// Storing the position as the tag lets the listener read the row's current index even
			// after the view is recycled for another row.
			convertView.setTag(position);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (Integer)v.getTag();
					Log.d("redpig", "===== GotoPageByAnchor - filename : " + FileName.get(pos) + ", startpage : " + StartPage.get(pos) );
					// Rows with neither a file name nor an anchor (non-NCX TOC items) jump by page
					// number; all others jump by file and anchor, and an NCX entry without '#'
					// passes an empty anchor. The panel closes after either jump.
					if (FileName.get(pos) == null && StartPage.get(pos) == null){
						mEpubView.GotoPage(PageNolist.get(pos)); 
					}else{
						mEpubView.GotoPageByAnchor(FileName.get(pos), StartPage.get(pos));
					}
					
					popBackStack();
					Log.i("park", String.format("Section : %s + %s", FileName.get(pos), StartPage.get(pos)));
				}
			});
			return convertView;
		}
		
		@Override
		public long getItemId(int pos) {
			return 0;
		}
		
		@Override
		public Object getItem(int pos) {
			return null;
		}
		
		@Override
		public int getCount() {
			// Row count comes from Textlist, so the other four lists must be at least as long.
			return Textlist.size();
		}
	};
	
	//Bookmark SORT
	Comparator<BookAnnotation> _bookmarkCompare = new Comparator<BookAnnotation>() {
        Collator _collator = Collator.getInstance();
        
        @Override
        public int compare(BookAnnotation nc1, BookAnnotation nc2) {
        	int num1 = 0;
        	int num2 = 0;
        	if ( nc1.pagePercent != null && nc1.pagePercent.trim().length() > 0 ) {
        		num1 = Integer.parseInt(nc1.pagePercent); 	
        	}
        	if ( nc2.pagePercent != null && nc2.pagePercent.trim().length() > 0 ) {
           		num2 = Integer.parseInt(nc2.pagePercent);
        	}
        	
        	return num1 > num2 ? 1 : (num1 == num2 ? 0 : -1);
        }
    };
    
    //Bookmark getView
	BaseAdapter _bookmarkAdapter = new BaseAdapter() {
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if ( convertView == null )
				convertView = getActivity().getLayoutInflater().inflate(R.layout.epub_bookmark_cell, null);
			
			BookAnnotation annotation = _annotations.get(position);
			
			View checkBox = convertView.findViewById(R.id.view_check);
			// The checkbox shows only in edit mode, and its selected state is read from _isChecked
			// at the same position.
			checkBox.setVisibility(_isEdit ? View.VISIBLE : View.GONE);
			
			if ( _isEdit )
				checkBox.setSelected(_isChecked[position]);
			
			Log.d("humung", "------------_bookmarkAdapter-----------");
			Log.d("humung", "annotationType : " + annotation.syncTypeCd );
			Log.d("humung", "------------_bookmarkAdapter-----------");
			
			// Text, date and the click handler are set only for rows with a non-empty registration
			// date.
			if ( annotation.regDt != null && annotation.regDt.length() > 0 ) {
				
				Log.d("humung", "------------_bookmarkAdapter2222-----------");
				Log.d("humung", "xpathStart : " + annotation.startPath );
				Log.d("humung", "modifiedTime : " + annotation.lastUpdateDate );
				Log.d("humung", "PageNo : " + annotation.pageNo );
				Log.d("humung", "FileIndex : " + annotation.chapterNo );
				Log.d("humung", "text : " + annotation.selectedText );
				Log.d("humung", "------------_bookmarkAdapter2222-----------");
				
				// A pagePercent of "-1" shows a version label instead of a percentage. For those
				// rows an empty selected text is replaced on the annotation object itself with the
				// title string plus the chapter number in brackets; chapter 4 gives the title
				// followed by "(4)".
				if(annotation.pagePercent != null && annotation.pagePercent.equals("-1")){
	        		((TextView)convertView.findViewById(R.id.text_page)).setText(R.string.AnnotationV3_version);
	        		if(TextUtils.isEmpty(annotation.selectedText)){
		        		annotation.selectedText = getString(R.string.AnnotationV3_title) + "(" + annotation.chapterNo + ")";
	        		}
					((TextView)convertView.findViewById(R.id.bookmark_text)).setText(annotation.selectedText);

				}else{
					((TextView)convertView.findViewById(R.id.text_page)).setText(annotation.pagePercent + "%");
					// Other rows show the percent with "%" appended, e.g. "37%". An annotation
					// with syncType "0" and empty text shows the title string in place of the
					// text.
					if ( annotation.syncType.equals("0") && TextUtils.isEmpty(annotation.selectedText)){
						((TextView)convertView.findViewById(R.id.bookmark_text)).setText(R.string.AnnotationV3_title);
					}else{
						((TextView)convertView.findViewById(R.id.bookmark_text)).setText(annotation.selectedText);
					}
				}
				
				Date date = null;
				try {
					// regDt must look like "2020-01-31 08:05:00". If it fails to parse, date stays
					// null and the date and time below are left blank.
					date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(annotation.regDt);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				// Date and time use the shared display formats and are blank when parsing failed.
				String strDate = date != null ? Const.DATEFORMAT_DATE.format(date) : "";
				String strTime = date != null ? Const.DATEFORMAT_TIME.format(date) : "";
				((TextView)convertView.findViewById(R.id.text_date)).setText(strDate);
                ((TextView)convertView.findViewById(R.id.text_time)).setText(strTime);
                // The bottom spacer is visible only under the last row.
                convertView.findViewById(R.id.view_bottom_empty).setVisibility((position == _annotations.size() - 1) ? View.VISIBLE : View.GONE);
    		
                convertView.setTag(position);
    			convertView.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					// In edit mode a tap flips the row's check flag and redraws. Otherwise the
    					// main fragment jumps to the annotation and the panel closes.
    					int pos = (Integer)v.getTag();
    					if ( _isEdit ) {
    						_isChecked[pos] = ! _isChecked[pos];
    						_bookmarkAdapter.notifyDataSetChanged();
    					} else {
    						BookAnnotation annotation = _annotations.get(pos);
    						(_mainFragment).GotoPageByAnnotion(annotation);
    						popBackStack();
    					}  				}
    			});
			}
			return convertView;
		}
		
		@Override
		public long getItemId(int pos) {
			return 0;
		}
		
		@Override
		public Object getItem(int pos) {
			return null;
		}
		
		@Override
		public int getCount() {
			return _annotations.size();
		}
	};		
	
	BaseAdapter _highlightAdapter = new BaseAdapter() {
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if ( convertView == null )
				convertView = getActivity().getLayoutInflater().inflate(R.layout.epub_highlight_cell, null);
			
			// Same flow as the bookmark row, with the selected text as the title and the page
			// label using the same "-1" rule but no text substitution.
			BookAnnotation annotation = _annotations.get(position);
			
			View checkBox = convertView.findViewById(R.id.view_check);
			ImageView iv = (ImageView)convertView.findViewById(R.id.highlight_icon);
			checkBox.setVisibility(_isEdit ? View.VISIBLE : View.GONE);
			
			if ( _isEdit )
				checkBox.setSelected(_isChecked[position]);
			
			if ( annotation.regDt != null && annotation.regDt.length() > 0 ) {
				Date date = null;
				try {
					date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(annotation.regDt);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				String highlightTitle = annotation.selectedText;
				String highlightColor = annotation.backColor;

				
				Log.d("humung", "------------_highlightAdapter-----------");
				Log.d("humung", "highlightColor : " + annotation.backColor );
				Log.d("humung", "regDt : " + annotation.regDt );
				Log.d("humung", "text : " + annotation.selectedText );
				Log.d("humung", "pageNo : " + annotation.pageNo );
				Log.d("humung", "xpathstart : " + annotation.startPath );
				Log.d("humung", "fileindex : " + annotation.chapterNo );
				Log.d("humung", "------------_highlightAdapter-----------");
			
				String strDate = date != null ? Const.DATEFORMAT_DATE.format(date) : "";
				String strTime = date != null ? Const.DATEFORMAT_TIME.format(date) : "";
				((TextView)convertView.findViewById(R.id.text_date)).setText(strDate);
				((TextView)convertView.findViewById(R.id.text_time)).setText(strTime);
				
				if(annotation.pagePercent != null && annotation.pagePercent.equals("-1")){
		        	((TextView)convertView.findViewById(R.id.text_page)).setText(R.string.AnnotationV3_version);
				
				}else{
					((TextView)convertView.findViewById(R.id.text_page)).setText(annotation.pagePercent + "%");
				}
				((TextView)convertView.findViewById(R.id.highlight_text)).setText(highlightTitle);
				
				// backColor is compared case-sensitively with five colour strings and the
				// "UNDERLINE" marker to choose the icon; any other value leaves the icon
				// background as it was.
				if ( highlightColor.equals("#ffd700") ) {
					iv.setBackgroundResource(R.drawable.img_viewer_highlight_color_yellow);
				} else if(highlightColor.equals("#228b22") ){
					iv.setBackgroundResource(R.drawable.img_viewer_highlight_color_green);
				} else if(highlightColor.equals("#4169e1") ){
					iv.setBackgroundResource(R.drawable.img_viewer_highlight_color_blue);
				} else if(highlightColor.equals("#ffc0cb") ){
					iv.setBackgroundResource(R.drawable.img_viewer_highlight_color_pink);
				} else if( highlightColor.equals("#800080") ){
					iv.setBackgroundResource(R.drawable.img_viewer_highlight_color_purple);
				} else if( highlightColor.equals("UNDERLINE") ){
					iv.setBackgroundResource(R.drawable.img_viewer_highlight_underline);
				}
				
			    convertView.findViewById(R.id.view_bottom_empty).setVisibility((position == _annotations.size() - 1) ? View.VISIBLE : View.GONE);
                convertView.setTag(position);
    			convertView.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					// A tap toggles the check flag in edit mode; otherwise it jumps to the
    					// highlight and closes the panel.
    					int pos = (Integer)v.getTag();
    					if ( _isEdit ) {
    						_isChecked[pos] = ! _isChecked[pos];
    						_highlightAdapter.notifyDataSetChanged();
    					} else {
    						BookAnnotation annotation = _annotations.get(pos);
    						(_mainFragment).GotoPageByAnnotion(annotation);
    						popBackStack();
    					}  				}
    			});
			}
			return convertView;
		}
		
		@Override
		public long getItemId(int pos) {
			return 0;
		}
		
		@Override
		public Object getItem(int pos) {
			return null;
		}
		
		@Override
		public int getCount() {
			return _annotations.size();
		}
	};	
	
	//Memo getView
	BaseAdapter _memoAdapter = new BaseAdapter() {
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if ( convertView == null )
				convertView = getActivity().getLayoutInflater().inflate(R.layout.epub_memo_cell, null);
			
			BookAnnotation annotation = _annotations.get(position);
			
			View checkBox = convertView.findViewById(R.id.view_check);
			ImageView iv = (ImageView)convertView.findViewById(R.id.highlight_icon);
			checkBox.setVisibility(_isEdit ? View.VISIBLE : View.GONE);
			
			if ( _isEdit )
				checkBox.setSelected(_isChecked[position]);
			
			if ( annotation.regDt != null && annotation.regDt.length() > 0 ) {
				
				// The date is parsed through CremaDateUtil with the same pattern the other rows
				// use; a null result leaves both labels blank.
				Date date = CremaDateUtil.getDateFromFormatString(annotation.regDt, "yyyy-MM-dd HH:mm:ss");
				String strDate = date != null ? Const.DATEFORMAT_DATE.format(date) : "";
				String strTime = date != null ? Const.DATEFORMAT_TIME.format(date) : "";
				String memoTitle = annotation.selectedText;
					   
				String highlightColor = annotation.backColor;
					   
				String memoDesc = annotation.memo;
			
				Log.d("humung", "------------_memoAdapter-----------");
				Log.d("humung", "memoTitle : " + memoTitle );
				Log.d("humung", "memoDesc : " + memoDesc );
				Log.d("humung", "pageNo : " + annotation.pageNo );
				Log.d("humung", "strDate : " + strDate);
				Log.d("humung", "strTime : " + strTime);
				Log.d("humung", "------------_memoAdapter-----------");
			
				((TextView)convertView.findViewById(R.id.text_date)).setText(strDate);
				((TextView)convertView.findViewById(R.id.text_time)).setText(strTime);
				// The page label follows the same rule: "-1" shows the version label, anything
				// else the percent with "%".
				if(annotation.pagePercent != null && annotation.pagePercent.equals("-1")){
		        	((TextView)convertView.findViewById(R.id.text_page)).setText(R.string.AnnotationV3_version);
				
				}else{
					((TextView)convertView.findViewById(R.id.text_page)).setText(annotation.pagePercent + "%");
				}
				((TextView)convertView.findViewById(R.id.memo_title)).setText(memoTitle);
				((TextView)convertView.findViewById(R.id.memo_desc)).setText(memoDesc);
				
				// Picks the memo icon from backColor like the highlight row; "#00D8FF" also maps
				// to the yellow memo icon, and an unmatched value leaves the icon background as it
				// was.
				if ( highlightColor.equals("#ffd700") ) {
					iv.setBackgroundResource(R.drawable.img_viewer_memo_color_yellow);
				} else if(highlightColor.equals("#228b22") ){
					iv.setBackgroundResource(R.drawable.img_viewer_memo_color_green);
				} else if(highlightColor.equals("#4169e1")){
					iv.setBackgroundResource(R.drawable.img_viewer_memo_color_blue);
				}  else if(highlightColor.equals("#ffc0cb")){
					iv.setBackgroundResource(R.drawable.img_viewer_memo_color_pink);
				} else if( highlightColor.equals("#800080") ){
					iv.setBackgroundResource(R.drawable.img_viewer_memo_color_purple);
				} else if( highlightColor.equals("#00D8FF") ){
					iv.setBackgroundResource(R.drawable.img_viewer_memo_color_yellow);
				} else if( highlightColor.equals("UNDERLINE") ){
					iv.setBackgroundResource(R.drawable.img_viewer_highlight_underline);
				}
			
				convertView.findViewById(R.id.view_bottom_empty).setVisibility((position == _annotations.size() - 1) ? View.VISIBLE : View.GONE);
                convertView.setTag(position);
    			convertView.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					// Edit mode toggles the row's flag; otherwise the main fragment jumps to
    					// the memo and the panel closes.
    					int pos = (Integer)v.getTag();
    					if ( _isEdit ) {
    						_isChecked[pos] = ! _isChecked[pos];
    						_memoAdapter.notifyDataSetChanged();
    					} else {
    						BookAnnotation annotation = _annotations.get(pos);
    						(_mainFragment).GotoPageByAnnotion(annotation);
    						popBackStack();
    					}
    				}
    			});
			}
			return convertView;
		}
		
		@Override
		public long getItemId(int pos) {
			return 0;
		}
		
		@Override
		public Object getItem(int pos) {
			return null;
		}
		
		@Override
		public int getCount() {
			return _annotations.size();
		}
	};	
	
    void reloadBookAnnotations() {
    	 // Queries the database for this book's type "1" annotations, passing the old-bookmark
    	 // setting. The result is sorted by page percent, and _isChecked is recreated to the same
    	 // length so index i refers to the same row in both.
    	 _annotations  = getDBHelper().selectBookAnnotationList(_bookInfo.ebookId, _bookInfo.storeId, "1", false, SettingFragment.isOldBookmark(getActivity()));
    	Collections.sort(_annotations, _bookmarkCompare);
    	
		_isChecked = new boolean[_annotations.size()];
    }
    
    void reloadBookAnnotationsH() {
    	 // Same reload for type "2", the highlight tab's list.
    	 _annotations = getDBHelper().selectBookAnnotationList(_bookInfo.ebookId, _bookInfo.storeId, "2", false, SettingFragment.isOldBookmark(getActivity()));
    	 Collections.sort(_annotations, _bookmarkCompare);
		_isChecked = new boolean[_annotations.size()];
    }
    
    void reloadBookAnnotationsM() {
    	 // Same reload for type "3", the memo tab's list.
    	 _annotations = getDBHelper().selectBookAnnotationList(_bookInfo.ebookId, _bookInfo.storeId, "3", false, SettingFragment.isOldBookmark(getActivity()));
    	 Collections.sort(_annotations, _bookmarkCompare);
		_isChecked = new boolean[_annotations.size()];
    }
    
   @Override
   public void onDestroy() {
	   super.onDestroy();
   }

}
