/*
 * Lists fonts from the local database and downloads a chosen font file into the font folder.
 * onCreateView loads the font rows and the database helper, and the adapter makes a row's download
 * button clickable only while that row's path is empty, tagging it with the row position. A click
 * on that button stores the font in _fontInfo and starts an AsyncDownloader with this fragment as
 * listener, behind a progress dialog. downloadSuccess writes the saved path back to the matching
 * row and the database, redraws the list and asks an open CremaEPUBSettingFragment to reload its
 * fonts. Scrolling pauses image loading through AsyncFileLoaderManager.
 */
package com.garvirio.crema.lunar.ui.fragment.setting;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.ui.fragment.Yes24FreeFontFragment;
import com.garvirio.crema.lunar.ui.viewer.epub.fragment.CremaEPUBSettingFragment;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.FontInfo;
import com.garvirio.crema.module.network.downloader.AsyncDownloader;
import com.garvirio.crema.module.network.downloader.AsyncFileLoaderManager;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.util.Log;
import com.quavolio.ebook.fourth.R;

import java.util.ArrayList;

public class FontAddFragment extends CremaFragment implements View.OnClickListener, AbsListView.OnScrollListener, AsyncDownloader.IDownloadListener
{
	View _viewAlertCheck = null;
	/**
	 * Downloader, progress dialog and database helper are static, so all instances of this
	 * fragment share them and the latest download started owns the dialog.
	 */
	static AsyncDownloader _downloader = null;
	static ProgressDialog _alert;
	static CremaAlertBuilder _alertBuilder;
	static DialogInterface _alertBuilderDlg = null;
	
	ListView _fontListView = null;
	
	/**
	 * Font of the latest download click; downloadSuccess falls back to it when no row's url
	 * matches the finished download.
	 */
	public FontInfo _fontInfo;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Rows are fetched before the view is built, so the adapter set below has data for its
		// first draw.
		_fontInfos = getDBHelper().selectFontInfoAll("download");
		// Kept because downloadSuccess needs it to save the new path.
		_dbHelper = getDBHelper();
		
		View rootView = inflater.inflate(R.layout.font_add_fragment, null);
		rootView.findViewById(R.id.button_fontadd_to_setting).setOnClickListener(this);
		rootView.findViewById(R.id.button_font_monthFree).setOnClickListener(this);

		_fontListView = (ListView)rootView.findViewById(R.id.list_font);
		_fontListView.setAdapter(_fontlistAdapter);
		_fontListView.setOnScrollListener(this);
		return rootView;
	}
	
	@Override
	public void onClick(View v)
	{
		int viewId = v.getId();
		
		if(viewId == R.id.button_font_monthFree)
		{
			if(!NetworkUtil.isNetworkStat(getActivity()))
			{
				showNetNotUseError(R.string.need_check_network);				
			}
			else
			{
				pushFragment(R.id.fragment_container, new Yes24FreeFontFragment());
			}
		}
		else if(viewId == R.id.button_fontadd_to_setting)
		{
			popBackStack();
		}
		else if(viewId == R.id.button_font_download)
		{
			if(!NetworkUtil.isNetworkStat(getActivity()))
			{
				showNetNotUseError(R.string.need_check_network);
			}
			else
			{
				// The tag is the row position set in getView, so it indexes _fontInfos directly.
				int fontPosition = (Integer) v.getTag();
				// The chosen font is stored in a field; downloadSuccess updates the entry whose
				// url was downloaded.
				_fontInfo = _fontInfos.get(fontPosition);

				fontDownload(_fontInfo);
			}
		}
		
	}
	
	public void fontDownload(FontInfo fontInfo)
	{
		String url = fontInfo.url;
		Log.d("redpig", fontInfo.toString());
		// Target file is the font folder plus the family name and ".ttf"; family "Gothic" gives
		// Const.FONT_PATH + "Gothic.ttf". The log below prints the app files directory, not this
		// path.
		String fontPath = Const.FONT_PATH + fontInfo.fontFamily + ".ttf";
		Log.d("redpig", "===== fontPath : " + getActivity().getFilesDir().getAbsolutePath() );
		
		_alert = new ProgressDialog(getActivity());
		_alert.setTitle(R.string.font_alert_title);
		_alert.setMessage(getString(R.string.font_alert_body));
		_alert.setIndeterminate(true);
		// Cancelable, so the back key closes the dialog; nothing here stops _downloader when that
		// happens.
		_alert.setCancelable(true);		
		_alert.show();
				
		_downloader = new AsyncDownloader();
		_downloader.addDownloadListener(this);
		// The downloader gets a two-element array: source url first, destination path second.
		_downloader.execute(new String[]{url, fontPath});
	}
	BaseAdapter _fontlistAdapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null)
				convertView = getActivity().getLayoutInflater().inflate(R.layout.font_list_cell, null);
			
			FontInfo fontInfo = _fontInfos.get(position);
			
			TextView tv_font = ((TextView)convertView.findViewById(R.id.font_name));
			tv_font.setText(fontInfo.fontName);
			
			Button btn_font_download = (Button)convertView.findViewById(R.id.button_font_download);
			
			// An empty path means the font is not downloaded yet; only then is the button tagged
			// and clickable. Downloaded rows get a null listener because a recycled view may still
			// carry the listener of an earlier row.
			if(fontInfo.path.equals(""))
			{
				btn_font_download.setText(R.string.download);
				btn_font_download.setTag(position);
				btn_font_download.setSelected(false);
				btn_font_download.setOnClickListener(FontAddFragment.this);
			}
			else
			{
				btn_font_download.setText(R.string.download_complete);
				btn_font_download.setSelected(true);
				btn_font_download.setOnClickListener(null);
			}
			
			return convertView;
		}
		
		// Item id and item are not used by this list; only getView and getCount matter.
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
			return _fontInfos.size();
		}
	};
	ArrayList<FontInfo> _fontInfos = new ArrayList<FontInfo>();
	static DBHelper _dbHelper;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		// Any state other than idle, such as touch scrolling or fling, counts as scrolling.
		boolean scrolled = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
		
		/**
		 * 리스트 스크롤시 이미지 다운로드 멈춤
		 */
		AsyncFileLoaderManager.getInstance().setIsScrolled(scrolled);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void downloadSuccess(String url, String savePath) 
	{
		FontInfo fontInfo = _fontInfo;
		// The finished url picks the row, so the right row is updated even if _fontInfo was
		// changed to another font while this download ran.
		for(FontInfo info : _fontInfos)
		{
			if(url != null && url.equals(info.url))
			{
				fontInfo = info;
				break;
			}
		}
		fontInfo.path = savePath;
		
		Log.d("redpig : fontPath", fontInfo.path);
		
		_dbHelper.updateFontInfo(fontInfo);
		
		_alert.dismiss();
		
		// Redrawing turns the row's button into the completed state, because its path is no longer
		// empty.
		_fontlistAdapter.notifyDataSetChanged();
		
		// The toast is shown only while attached, and the setting fragment is looked up only
		// while a fragment manager is present.
		if(getActivity() != null)
			Toast.makeText(getActivity(), R.string.font_down_success, Toast.LENGTH_SHORT).show();
		
		if(getFragmentManager() == null)
			return;
		// The settings fragment is found by its class simple name used as tag; if present it
		// reloads its font data so the new font can be picked.
		Fragment fragment = getFragmentManager().findFragmentByTag(CremaEPUBSettingFragment.class.getSimpleName());
		if(fragment != null && fragment instanceof CremaEPUBSettingFragment)
		{
			((CremaEPUBSettingFragment)fragment).fontDataRefresh();
		}
	}

	@Override
	public void downloadFailed(String url) {
		// On failure only the dialog closes; the row keeps its empty path and stays downloadable.
		_alert.dismiss();
	}

	@Override
	public void downloadProgress(String url, int now, int total) {
		
	}
}
