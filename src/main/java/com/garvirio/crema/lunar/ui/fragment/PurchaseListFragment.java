/*
 * Hosts the pull-to-refresh purchase list inside a parent purchase screen. onCreateView inflates
 * the list layout, sends refreshes to the parent when it is a PurchaseFragment, labels the last
 * update from the stored sync date, and exposes the list, its inner ListView and the empty-message
 * view as public fields for the parent to fill.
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

public class PurchaseListFragment extends CremaFragment {
    public ListView lvPurchaseList;
    public View tvListEmptyMsg;
    public PullToRefreshListView ptrlvPurchaseList;

    private PurchaseFragment purchaseFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // When the parent is not a PurchaseFragment the field stays null, and null is what gets
        // passed to setOnRefreshListener.
        if (getParentFragment() != null && getParentFragment() instanceof PurchaseFragment) {
            purchaseFragment = (PurchaseFragment) getParentFragment();
        }
        View root = inflater.inflate(R.layout.fragment_purchase_list_inner_list_fagment, container, false);
        ptrlvPurchaseList = (PullToRefreshListView) root.findViewById(R.id.ptrlv_purchase_list);
        ptrlvPurchaseList.setOnRefreshListener(purchaseFragment);
        ptrlvPurchaseList.setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label_purchase));

        // The last sync date string is read from the "pref" preference file and formatted into the
        // last-updated label.
        String lastUpdateString = JHPreferenceManager.getInstance(getActivity(), "pref").getString("KEY_PURCHASE_LIST_LAST_SYNC_DATE");
        ptrlvPurchaseList.setLastUpdatedLabel(String.format("최근 업데이트 %s", lastUpdateString));

        tvListEmptyMsg = root.findViewById(R.id.tv_list_empty_msg);

        lvPurchaseList = ptrlvPurchaseList.getRefreshableView();

        return root;
    }
}
