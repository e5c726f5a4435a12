package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanbevia.UnDrmHelper;
import com.lanbevia.runaengine.epubviewer.BDB_EPUB_POS_TYPE;
import com.lanbevia.runaengine.epubviewer.BDBePubPosition;
import com.lanbevia.runaengine.epubviewer.BDBePubView;
import com.facebook.AccessTokenTracker;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.CremaBookSyncManager;
import com.garvirio.crema.lunar.ui.viewer.ViewerRunner;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.ui.viewer.OrientationManager;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.fourth.R;
import com.quavolio.ebook.fourth.Yes24PrefrenceManager;

public class CremaEPUBMainFragment extends CremaFragment 
		implements View.OnClickListener, OrientationManager.OrientationListener,
		CremaBookSyncManager.CremaSyncListener, JHHttpConnection.IConnListener {

	private BroadcastReceiver mBroadcastReceiver;
	
	static int		_reserveMovePage = -1;
	static boolean	_isSearch		 = false;
	
	public BookInfo _bookInfo;
	private String BookPath;
	private String ContentId;
	private UnDrmHelper drmHelper;
	
	private AccessTokenTracker accessTokenTracker;
	
	View _rootView;
	Button _buttonSync;
	private ImageView ivHelper;
	
	public BDBePubView mEpubView;
	
	String lastReadPos;
	String lastReadFile;
	int currentPage;
	int totalPage;
	Boolean _endOfPageCal;
	
	private BDBePubPosition mBdBePubPosition;
	
	public void iniSettBook(){
		Log.i("yes24","inisetbook");
		if (_bookInfo != null)
		{
			if (TextUtils.isEmpty(_bookInfo.chapterNo))
			{
				_bookInfo.chapterNo	= "0";
			}
		}
		
		BookPath		= _bookInfo.savePath;
		ContentId		= _bookInfo.ebookCode;
		
		mBdBePubPosition = new BDBePubPosition();
		lastReadFile = _bookInfo.chapterNo;
		if(_bookInfo.syncType.equals("1")){
			lastReadPos	= _bookInfo.startPath;	//문장위치값
		}else if(_bookInfo.syncType.equals("0")){
			lastReadPos	= _bookInfo.startXPath;	//문장위치값
		}
		
		// A chapter number that is negative or not an integer is dropped to null, so the position
		// below falls back to the start of the book (spine 0).
		try {
			if (null != lastReadFile) {
				int nV = Integer.parseInt(lastReadFile);
				if (nV < 0) {
					lastReadFile = null;
				}
			}
		} catch (NumberFormatException e) {
			lastReadFile = null;
		}
		
		// A startPath made only of digits becomes empty
		String Temp = _bookInfo.startPath.replaceAll("^[0-9]*$", "").trim();
		
		// An empty syncType defaults to "1" (CFI), but only after the branches above have already
		// read it, so lastReadPos stays null for such a book.
		if(TextUtils.isEmpty(_bookInfo.syncType)){
			_bookInfo.syncType = "1";
		}
		
		// An XPath sync whose startPath is only digits is treated as no saved position and opens
		// at spine 0.
		if(_bookInfo.syncType.equals("0") && TextUtils.isEmpty(Temp)){
			mBdBePubPosition.LastReadPosition	= "";
			mBdBePubPosition.lastReadPosiStringXPath = "";
			mBdBePubPosition.SpineIdx 			= 0;
		}else {
			if (TextUtils.isEmpty(lastReadFile))
			{
				mBdBePubPosition.LastReadPosition	= "";
				mBdBePubPosition.lastReadPosiStringXPath = "";
				mBdBePubPosition.SpineIdx 			= 0; //책장 위치값(ePub의 장 위치값)
			}
			else
			{
				if(_bookInfo.syncType.equals("1")){
					mBdBePubPosition.Type = BDB_EPUB_POS_TYPE.CFI;
					mBdBePubPosition.LastReadPosition	= lastReadPos; //문장위치값
					mBdBePubPosition.SpineIdx 			= Integer.parseInt(lastReadFile); //책장 위치값(ePub의 장 위치값)
				}else if (_bookInfo.syncType.equals("0")){
					// XPath positions need an offset; with no startOffset the saved position is
					// ignored instead of passing a partial one to the viewer.
					if(TextUtils.isEmpty(_bookInfo.startOffset)){
						mBdBePubPosition.LastReadPosition	= "";
						mBdBePubPosition.lastReadPosiStringXPath = "";
						mBdBePubPosition.SpineIdx 			= 0; //책장 위치값(ePub의 장 위치값)
					}else{
						mBdBePubPosition.Type = BDB_EPUB_POS_TYPE.XPATH;
						mBdBePubPosition.lastReadPosiStringXPath	= lastReadPos;	//문장위치값
						mBdBePubPosition.SpineIdx 			= Integer.parseInt(lastReadFile); //책장 위치값(ePub의 장 위치값)
						mBdBePubPosition.LastReadPosition = "";
						// startOffset must parse as an integer here; a non-numeric value throws
						// NumberFormatException, which this method does not catch.
						mBdBePubPosition.Offset = Integer.parseInt(_bookInfo.startOffset);
					}
				}
			}
		}
		
		
		Log.d("redpig", "------------mBdBePubPosition-----------");
		Log.d("redpig", "SpineIdx\t\t \t\t: " + mBdBePubPosition.SpineIdx);
		Log.d("redpig", "LastReadPosition \t\t: " + mBdBePubPosition.LastReadPosition);
		Log.d("redpig", "Offset \t\t\t\t\t: " + mBdBePubPosition.Offset);
		Log.d("redpig", "lastReadPosiStringXPath : " + mBdBePubPosition.lastReadPosiStringXPath);
		Log.d("redpig", "------------mBdBePubPosition-----------");
		
		// Controls are built only after mBdBePubPosition is filled, so the viewer can start from
		// that position.
		initControl(_rootView);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		Log.i("park", "setting -- onResume");
		
		if (_bookInfo == null)
		{
			getActivity().onBackPressed();
			return;
		}
		
		toggleMenu(false);
		
		if (isUserOrFreeBook(_bookInfo)) _buttonSync.setVisibility(View.GONE);
		
		reloadBookmark();
		
		// A page reserved from elsewhere is applied once and then cleared; -1 means nothing is
		// pending.
		if (_reserveMovePage >= 0)
		{
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mEpubView.GotoPage(_reserveMovePage);
				}
			});
			
			Log.i("park", "setting -- GotoPage");
			
			// Reset right after posting the jump so a later resume does not repeat it.
			_reserveMovePage = -1;
			_isSearch		 = false;
		}
        
        setViewFullScreen();
    }
	
	public void setViewFullScreen() {
		if(mEpubView != null){
			mEpubView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
	}
	
	@Override
	public void onPause() {
		// State is saved before the sync so the sync sends the latest page.
		SavePageState();
	    syncBookData(ViewerRunner.getInstance());
		super.onPause();
	} 
	
    
	@Override
	public void onDestroy() {
		Log.d("yes24", "===== onDestroy");
		if (mEpubView != null)
		{
			try{
				// Teardown runs on the UI thread; the view is released there and then set to null
				// so later callbacks see it as gone.
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mEpubView.saveState();
						mEpubView.UnInitView();
						mEpubView = null;
						
						Log.i("park", "onBackPressed");
						
						if(accessTokenTracker != null){
							accessTokenTracker.stopTracking();
						}
						
						// drmType "1" books are released through the DRM helper, while "2" and "3"
						// have their extracted files deleted.
						if(_bookInfo.drmType.equals("1")){
							drmHelper.unInitBook(BookPath, "EPUB", false);
						}
						if(_bookInfo.drmType.equals("2") || _bookInfo.drmType.equals("3")){
							Utils.DeleteDir(_bookInfo.getExtractPath());
						}
					}
				});
				_rootView.clearFocus();
				getActivity().unregisterReceiver(mBroadcastReceiver);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}
	
	public void onBackPressed(final CremaFragment.DialogCallbackListener listener) 
	{
		if (mEpubView != null)
		{
			// The finish prompt is shown only once page counting has ended and the book is not
			// already marked as read.
			if (_endOfPageCal && (getDBHelper().getBookReadStatus(_bookInfo) != 1))
			{
				// The last five pages count as the end; with 200 pages, any page above 195
				// qualifies.
				if (currentPage > (totalPage - 5))
				{
					// When the prompt preference is off, reaching the end marks the book finished
					// without asking.
					if (Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_ALTER_FINISH_BOOK"))
					{
						new AlertDialog.Builder(getActivity())
							.setTitle(R.string.title_alert_finish_book)
							.setMessage(R.string.msg_alert_finish_book)
							.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									finishViewer(false, listener);
								}
							})
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									finishViewer(true, listener);
								}
							})
							.show();
					}
					else
					{
						finishViewer(true, listener);
					}
				}
				else
				{
					finishViewer(false, listener);
				}
			}
			else
			{
				finishViewer(false, listener);
			}
		}
	}
	  
	private void finishViewer(boolean isFinishBook, final CremaFragment.DialogCallbackListener listener)
	{
		if (isFinishBook)
		{
			_bookInfo.finishRead 		= Integer.toString(1);
			_bookInfo.finishReadDate	= Utils.getCurrentTimeStamp();
		}
		
		// With no listener the hosting activity is closed directly.
		if (listener != null) 
			listener.onPostClick(null);
		else
			getActivity().finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		ShowViewerHelp();
		setEpubBottomStyle();
	}
	
	/**
	 * The walkthrough image follows the current orientation, which is why it is refreshed on
	 * configuration changes; any value other than "Y" shows it.
	 */
	private String ShowViewerHelp() {
		String firstEpubAction = JHPreferenceManager.getInstance(getActivity(), "pref").getString("key_first_epub_action");
		if(!firstEpubAction.equals("Y")) {
			ivHelper.setVisibility(View.VISIBLE);
			if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
				ivHelper.setImageResource(R.drawable.walkthroughs_06_viewer);
			} else {
				ivHelper.setImageResource(R.drawable.walkthroughs_06_viewer_land);
			}
		} else {
			ivHelper.setVisibility(View.GONE);
		}
		return firstEpubAction;
	}
}
