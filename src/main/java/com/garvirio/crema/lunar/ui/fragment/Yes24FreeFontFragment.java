/*
 * Lists downloadable fonts loaded from the database under one fixed category key. Each row shows a
 * download button until that font has a saved path. Tapping the button checks the network, shows
 * an indeterminate progress dialog and starts an AsyncDownloader that writes the file to
 * Const.FONT_PATH plus the font family and ".ttf". The fragment is the downloader's listener. On
 * success it stores the path on the matching FontInfo, saves it to the database, redraws the list
 * and asks an open EPUB settings fragment to reload its fonts; on failure it only closes the
 * dialog.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.garvirio.crema.lunar.ui.fragment.setting.FontAddFragment;
import com.garvirio.crema.lunar.ui.viewer.epub.fragment.CremaEPUBSettingFragment;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.object.FontInfo;
import com.garvirio.crema.module.network.downloader.AsyncDownloader;
import com.garvirio.crema.module.network.downloader.AsyncFileLoaderManager;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.util.Log;
import com.quavolio.ebook.fourth.R;

import java.util.ArrayList;

public class Yes24FreeFontFragment extends CremaFragment implements View.OnClickListener,
		AbsListView.OnScrollListener, AsyncDownloader.IDownloadListener {
	private static final String LOGTAG = Yes24FreeFontFragment.class.getSimpleName();

	/**
	 * Both static fields are shared by every instance of this fragment, and each new download
	 * replaces both, so the download callbacks act on the dialog of the latest download.
	 */
	private static AsyncDownloader _downloader = null;
	private static ProgressDialog _alert;
	/**
	 * Font of the most recently tapped row; downloadSuccess falls back to it when the downloaded
	 * url matches no row.
	 */
	private FontInfo _fontInfo;
	private ListView _fontListView = null;
	/**
	 * Replaced in onCreateView by the list read from the database; the adapter always reads
	 * whichever list this field holds.
	 */
	private ArrayList<FontInfo> _fontInfos = new ArrayList<>();
	private FontAddFragment fontAddFragment;

	BaseAdapter _fontlistAdapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a cell only when the ListView has none to recycle; a recycled cell keeps
			// its old button state, so both branches below reset it fully.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.font_list_cell, null);
			}

			FontInfo fontInfo = _fontInfos.get(position);
			((TextView) convertView.findViewById(R.id.font_name)).setText(fontInfo.fontName);

			Button btn_font_download = (Button) convertView.findViewById(R.id.button_font_download);
			// An empty path means the font has not been downloaded yet.
			if (fontInfo.path.equals("")) {
				btn_font_download.setText(R.string.download);

				// The row position is stored as the tag so onClick can find the font, e.g. a tap
				// on row 3 reads tag 3 and downloads _fontInfos.get(3).
				btn_font_download.setTag(Integer.valueOf(position));
				btn_font_download.setSelected(false);
				btn_font_download.setOnClickListener(Yes24FreeFontFragment.this);
			} else {
				btn_font_download.setText(R.string.download_complete);
				btn_font_download.setSelected(true);
				// Clearing the listener matters because a recycled cell may still carry the
				// listener it had as a downloadable row.
				btn_font_download.setOnClickListener(null);
			}

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return _fontInfos.get(position);
		}

		@Override
		public int getCount() {
			return _fontInfos.size();
		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.yes24_free_font_fragment, null);

		// The adapter is set below, so it first draws from this list.
		_fontInfos = getDBHelper().selectFontInfoAll("download_yes24");

		FragmentManager manager = getActivity().getSupportFragmentManager();

		// The font list this one was pushed over (replaced, it waits on the back stack under its
		// class-name tag; support 28's getFragments() lists only the shown fragments).
		fontAddFragment = (FontAddFragment) manager.findFragmentByTag(FontAddFragment.class.getSimpleName());

		rootView.findViewById(R.id.button_freefont_close).setOnClickListener(this);

		_fontListView = (ListView) rootView.findViewById(R.id.list_font);
		_fontListView.setAdapter(_fontlistAdapter);
		// Scroll state is passed to the shared file loader through onScrollStateChanged.
		_fontListView.setOnScrollListener(this);

		return rootView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_freefont_close) {
			popBackStack();
		} else if (id == R.id.button_font_download) {
			// The network is checked before the tag is read, so nothing starts offline.
			if (!NetworkUtil.isNetworkStat(getActivity())) {
				showNetNotUseError(R.string.need_check_network);
				return;
			}

			// Unboxes the Integer position that getView stored on the button.
			int fontPosition = (int) v.getTag();
			_fontInfo = _fontInfos.get(fontPosition);

			fontDownload(_fontInfo);
		}
	}

	public void fontDownload(FontInfo fontInfo) {
		String url = fontInfo.url;
		Log.d("fontdev", fontInfo.toString());
		// For example, fontFamily "abc" gives Const.FONT_PATH + "abc.ttf"; the same family always
		// maps to the same file.
		String fontPath = Const.FONT_PATH + fontInfo.fontFamily + ".ttf";
		Log.d("fontdev", "===== fontPath : " + getActivity().getFilesDir().getAbsolutePath());

		_alert = new ProgressDialog(getActivity());
		_alert.setTitle(R.string.font_alert_title);
		_alert.setMessage(getString(R.string.font_alert_body));
		_alert.setIndeterminate(true);
		_alert.setCancelable(true);
		_alert.show();

		_downloader = new AsyncDownloader();
		_downloader.addDownloadListener(this);
		// The url and the target path are passed in that order.
		_downloader.execute(url, fontPath);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any non-idle state, touch scrolling or a fling, sets the shared flag, and returning to
		// idle clears it.
		boolean b = scrollState != SCROLL_STATE_IDLE;
		AsyncFileLoaderManager.getInstance().setIsScrolled(b);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Progress is ignored because the dialog is indeterminate.
	 */
	@Override
	public void downloadProgress(String url, int size, int progressValue) {

	}

	@Override
	public void downloadSuccess(String url, String path) {
		// Writes to the font whose url was downloaded; the path is saved to the database before the
		// list redraws, so the row shows as complete.
		FontInfo fontInfo = _fontInfo;
		// The first row with an equal url wins; a null url or no match keeps the tapped font.
		for (FontInfo info : _fontInfos) {
			if (url != null && url.equals(info.url)) {
				fontInfo = info;
				break;
			}
		}
		fontInfo.path = path;
		Log.d("fontdev : fontPath", fontInfo.path);
		getDBHelper().updateFontInfo(fontInfo);
		_alert.dismiss();
		_fontlistAdapter.notifyDataSetChanged();

		// The activity can be null if the fragment was detached while the download ran.
		if (getActivity() != null) {
			Toast.makeText(getActivity(), R.string.font_down_success, Toast.LENGTH_SHORT).show();
		}

		// A detached fragment has no manager, so the settings refresh is skipped.
		FragmentManager fragmentManager = getFragmentManager();
		if (fragmentManager == null) {
			return;
		}
		// The settings fragment is found by its class-name tag, and the type check guards against
		// another fragment using the same tag.
		Fragment fragment = fragmentManager.findFragmentByTag(CremaEPUBSettingFragment.class.getSimpleName());
		if (fragment != null && fragment instanceof CremaEPUBSettingFragment) {
			((CremaEPUBSettingFragment) fragment).fontDataRefresh();
		}
	}


	@Override
	public void downloadFailed(String url) {
		// The path stays empty, so the row keeps its download button and can be tried again.
		_alert.dismiss();
	}
}
