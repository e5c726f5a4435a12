/*
 * Edits the memo for a text selection or a stored annotation in the EPUB viewer. onCreateView
 * copies the selection data stored earlier in the "PrefName" preferences and loads the
 * BookAnnotation whose id matches annotationId. Save takes one of two paths. It either updates the
 * stored annotation, first changing a highlight into a memo when the menu type asks for it, or it
 * broadcasts the selection and memo to receivers in this app. Both paths hide the keyboard and pop
 * the back stack. onResume brings up the keyboard after a delay, and onDestroy calls the main
 * fragment's toggleMenu with false.
 */
package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lanbevia.runaengine.epubviewer.BDBEPUB_ANNOTATION_TYPE;
import com.lanbevia.runaengine.epubviewer.BDBePubMenuType;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.ui.viewer.epub.CremaEPUBActivity;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.ui.view.activity.BaseActivity;
import com.quavolio.ebook.fourth.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CremaEPUBEditMemoFragment extends CremaFragment implements OnClickListener {
	
	String Tag = "redpig";
	
	TextView _textCurrentLength;

	SharedPreferences.Editor mEditor;
	SharedPreferences sp;
	
	/**
	 * Found by tag in onCreateView. The highlight-to-memo save uses its mEpubView, and onDestroy
	 * calls toggleMenu on it.
	 */
	private CremaEPUBMainFragment mainFragment;

	String _momoCreated = null; 
	
	/**
	 * These values are copied from preferences in onCreateView and sent on unchanged in the save
	 * broadcast. Only _text and _memo are first replaced with the edited title and body.
	 */
	String _spineId = null;
	String _start = null;
	String _end = null;
	String _text = null;
	String _left = null; 
	String _top = null; 
	String _width = null; 
	String _height = null; 
	String _ebookId = null; 
	String _annotationId = null; 
	String _annotationType = null; 
	String _highlightColor = "#ffd700";		// 형광 노란색 
	String _pageNo = null; 
	String _statusCD = null; 
	String _changeColor = null; 
	String _date = null; 
	String _color = null;
	String _memo = null; 
	String _page = null;
	/**
	 * Holds the string form of a BDBePubMenuType constant, or "N" when unset or after a stored
	 * save. Save compares it with strings built the same way.
	 */
	String _menuType = null;
	
	TextView _memoBody;
	TextView _memoTitle;
	
	BookAnnotation _annotation = null;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment. It only
	 * carries the delayed keyboard task.
	 */
	Handler mHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainFragment = (CremaEPUBMainFragment) getActivity().getSupportFragmentManager().findFragmentByTag(CremaEPUBActivity.TAG_MAIN_FRAGMENT);
		
		View rootView = inflater.inflate(R.layout.epub_memo_fragment, null);
		sp=getActivity().getSharedPreferences("PrefName",Context.MODE_PRIVATE);
		mEditor=sp.edit();

		rootView.findViewById(R.id.button_close).setOnClickListener(this);
		rootView.findViewById(R.id.button_save).setOnClickListener(this);
		
		_textCurrentLength = (TextView)rootView.findViewById(R.id.text_current_length);
		
		_spineId	= this.sp.getString("h_spineId", null);
		_start	= this.sp.getString("h_start", null);
		_end	= this.sp.getString("h_end", null);
		_text	= this.sp.getString("h_text", null);
		_left	= this.sp.getString("h_left", null);
		_top	= this.sp.getString("h_top", null);
		_width	= this.sp.getString("h_width", null);
		_height	= this.sp.getString("h_height", null);
		_ebookId	= this.sp.getString("ebookId", null);
		_annotationId	= this.sp.getString("annotationId", null);
		_annotationType	= this.sp.getString("annotationType", null);
		_pageNo	= this.sp.getString("pageNo", null);
		_statusCD = this.sp.getString("Status", null);
		// When a key is absent, changeHcolor falls back to "0", h_page and memo to "1", and
		// momoCreated and menuType to "N"; the other fields fall back to null.
		_changeColor	= this.sp.getString("changeHcolor", "0"); 
		_color = this.sp.getString("color", null);
		_page	= this.sp.getString("h_page", "1");
		_memo = this.sp.getString("memo", "1");
		_momoCreated = sp.getString("momoCreated", "N");
		_menuType = sp.getString("menuType", "N");

		// The result is null when no stored annotation has this id. The title then shows the
		// preference text and the body starts empty. With a match, title and body come from the
		// annotation, and the counter shows the memo length, 0 for a null or empty memo.
		_annotation = getDBHelper().selectBookAnnotation(_annotationId);
		
		_memoTitle = (TextView)rootView.findViewById(R.id.memotitle);
		// A scrolling movement method lets a long selected text scroll inside the title view.
		_memoTitle.setMovementMethod(new ScrollingMovementMethod());
		_memoBody = (TextView)rootView.findViewById(R.id.memobody);
		
		if(_annotation == null) {
			_memoTitle.setText(_text);
		} else {
			_memoTitle.setText(_annotation.selectedText);
			_memoBody.setText(_annotation.memo);
			int length = 0;
			if(!TextUtils.isEmpty(_annotation.memo)) length = _annotation.memo.length();
			_textCurrentLength.setText("" + length);
		}
		
		_memoBody.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the whole body length after each edit rather than the change, so typing a
				// third character shows 3.
				_textCurrentLength.setText("" + s.length());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		return rootView;
	}
	
	@Override
  public void onResume() {
    super.onResume();
    // The 500 ms delay lets the view settle before focus is requested and the keyboard is shown;
    // the pending task is removed in onPause, so it never runs after the fragment has gone.
    mHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        _memoBody.requestFocus();
        InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(getActivity().getCurrentFocus(), 0);
      }
    }, 500);
  }

  @Override
  public void onPause() {
    mHandler.removeCallbacksAndMessages(null);
    super.onPause();
  }
	
	@Override
	public void onDestroy() {
		if(mainFragment != null) {
			// Runs on every destruction, whether the fragment closed through the close button or
			// through save.
			mainFragment.toggleMenu(false);
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.button_close:
			// The keyboard is hidden for both text views' windows before popping, so it does not
			// stay open over the viewer.
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(_memoTitle.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(_memoBody.getWindowToken(), 0);
			popBackStack();
			break;

		case R.id.button_save:
			_text = _memoTitle.getText().toString();
			_memo = _memoBody.getText().toString();
			
			// The engine's annotation becomes a MEMO with its back colour kept. The database type
			// changes only when statusCd is "C", and the row is then reloaded. Moving to
			// VIEW_MEMO_MENU lets the next block also save the text and memo. This path relies on
			// _annotation having been loaded in onCreateView.
			if(_menuType.equals("" + BDBePubMenuType.HIGHLIGHT_TO_MEMO_MENU)) {
				mainFragment.mEpubView.ChangeAnnotationType(_annotation.annotationId, BDBEPUB_ANNOTATION_TYPE.MEMO, _annotation.backColor);
			
				if(_annotation.statusCd.equals("C")) {
					getDBHelper().updateBookAnnotationTypeChange(_ebookId, _annotation.annotationId, BDBEPUB_ANNOTATION_TYPE.toString(BDBEPUB_ANNOTATION_TYPE.MEMO), _annotation.statusCd);
					_annotation = getDBHelper().selectBookAnnotation(_annotation.annotationId);
				}
				
				_menuType = "" + BDBePubMenuType.VIEW_MEMO_MENU;
			}
			
			if(_menuType.equals("" + BDBePubMenuType.VIEW_MEMO_MENU)) {
				_annotation.selectedText = _text;
				_annotation.memo = _memo;
				// A status of "C" stays "C" and any other status becomes "U". The update time is
				// then stamped in the local zone as yyyy-MM-dd HH:mm:ss.
				if(_annotation.statusCd.equals("C")) { 
					_annotation.statusCd = "C"; 
				} else { 
					_annotation.statusCd = "U"; 
				}
				
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String date = formatter.format(new Date(System.currentTimeMillis()));
				_annotation.lastUpdateDate = date;
				
				getDBHelper().updateBookAnnotation(_annotation);
				// Resets the menu type after the stored update, so a second save without a new
				// menu type takes the broadcast path.
				_menuType = "N";
			} else { 
				// 형광 또는 메모&형광용 저장시 
				Intent sendintent = new Intent("com.quavolio.ebook.fourth.HighlightColor"); 
				// Restricting the package keeps the broadcast within this app.
				sendintent.setPackage(getActivity().getPackageName());
				sendintent.putExtra("spineId", _spineId);
				sendintent.putExtra("start", _start);		// start 
				sendintent.putExtra("end", _end);		// end 
				sendintent.putExtra("text", _text);		// text 
				sendintent.putExtra("left", _left);		// left 
				sendintent.putExtra("top", _top);		// top 
				sendintent.putExtra("width", _width);		// width 
				sendintent.putExtra("height", _height);		// height 
				sendintent.putExtra("ebookId", _ebookId);		// ebookid  
				sendintent.putExtra("annotationId", _annotationId);		// annoid 
				sendintent.putExtra("annotationType", _annotationType);		// anno type
				// The colour goes out under both the namespaced key and the plain "color" key.
				sendintent.putExtra("com.quavolio.ebook.fourth.Color", _color);		// color 
				sendintent.putExtra("changeColor", _changeColor);		// changeColor 
				sendintent.putExtra("color", _color);		// color
				sendintent.putExtra("Status", _statusCD);		// status code
				sendintent.putExtra("page", _page);		//page
				sendintent.putExtra("memo", _memo);		// memo
				// Only receivers registered
				// at run time get the broadcast, not ones declared in the manifest.
				sendintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY); 
				// The XPath values are read straight from preferences at save time rather than
				// copied in onCreateView.
				sendintent.putExtra("startXPath", sp.getString("startXPath", null));
				sendintent.putExtra("startXPathOffset", sp.getString("startXPathOffset", null));
				sendintent.putExtra("endXPath", sp.getString("endXPath", null));
				sendintent.putExtra("endXPathOffset", sp.getString("endXPathOffset", null));
	
				// sendBroadcast returns before receivers run, so the keyboard hiding and
				// popBackStack below go ahead without waiting for them.
				getActivity().sendBroadcast(sendintent); 
			}
			
			InputMethodManager inmm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inmm.hideSoftInputFromWindow(_memoTitle.getWindowToken(), 0);
			inmm.hideSoftInputFromWindow(_memoBody.getWindowToken(), 0);
			popBackStack();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Hands closing to the hosting activity. The cast throws ClassCastException if the host is not
	 * a BaseActivity.
	 */
	@Override
	public void popupClose() {
		((BaseActivity)getActivity()).popupClose();
	}
}
