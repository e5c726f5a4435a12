package com.garvirio.crema.lunar.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.book.CremaBookListManager;
import com.garvirio.crema.lunar.sync.service.SyncDeviceCheckService;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * The purchase list screen: it hosts a PurchaseListFragment (whose pull to refresh it answers)
 * and takes "KEY_PARENT_BOOK_KEY" (a series' title, product type, user no, product code, seller
 * order code, series code and search text) when it lists one series.
 */
public class PurchaseFragment extends CremaFragment implements PullToRefreshBase.OnRefreshListener {
	public static final String TAG = "PurchaseFragment";

	private static final int CONTAINER_ID = View.generateViewId();
	private PurchaseListFragment listFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		root.setId(CONTAINER_ID);
		listFragment = new PurchaseListFragment();
		getChildFragmentManager().beginTransaction().replace(CONTAINER_ID, listFragment).commit();
		return root;
	}

	/** Pulling the list brings the signed-in user's purchases again from the store. */
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		UserInfo user = CremaAccountManager.getInstance().getYes24UserInfo();
		if (user != null) {
			CremaBookListManager.getInstance().syncPurchase(user.storeId, user.userNo);
		}
		refreshView.onRefreshComplete();
	}

	/** Checks every signed-in device with the store (after a purchase was hidden). */
	public void requestDeviceCheck() {
		new SyncDeviceCheckService().requestDeviceCheck(getActivity(), null);
	}
}
