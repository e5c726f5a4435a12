/*
 * Builds the book club list screen: it inflates a pull-to-refresh list, hands refresh gestures to
 * the enclosing BookClubFragment, and labels the refresh header with the last sync date kept in
 * the "pref" preferences. The wrapper, its inner ListView and the empty-message view are public
 * fields, set only once onCreateView has run.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.fourth.R;

/**
 * 북클럽 리스트 화면
 */
public class BookClubListFragment extends CremaFragment {

	private BookClubFragment bookClubFragment;

	/** 북클럽 리스트 **/
	public PullToRefreshListView ptrlvBookClubList;
	public ListView lvBookClubList;
	public View tvListEmptyMsg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Only a BookClubFragment parent is kept, and it is what gets registered below as the
		// list's refresh listener.
		if (getParentFragment() != null && getParentFragment() instanceof BookClubFragment) {
			bookClubFragment = (BookClubFragment) getParentFragment();
		}

		View root = inflater.inflate(R.layout.fragment_book_club_list, container, false);

		ptrlvBookClubList = (PullToRefreshListView) root.findViewById(R.id.ptrlv_book_club_list);
		ptrlvBookClubList.setOnRefreshListener(bookClubFragment);
		ptrlvBookClubList.setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label_flat_rate_list));
		// The header text is filled from the stored sync date string through the format
		// placeholder, so it shows whatever value the preference holds.
		ptrlvBookClubList.setLastUpdatedLabel(String.format("최근 업데이트 %s", JHPreferenceManager
				.getInstance(getActivity(), "pref").getString(
						"KEY_FLAT_RATE_LIST_LAST_SYNC_DATE")));
		tvListEmptyMsg = root.findViewById(R.id.tv_list_empty_msg);

		// The ListView wrapped inside the pull-to-refresh widget, the view that actually holds the
		// rows.
		lvBookClubList = ptrlvBookClubList.getRefreshableView();

		return root;
	}
}
