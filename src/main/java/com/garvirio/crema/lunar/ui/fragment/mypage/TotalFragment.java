/*
 * Shows a purchase summary: the total number of purchased books, one row of recently read books,
 * and the share of purchases for the four largest categories as progress bars with percentages.
 * Views are bound once in onCreateView. onResume reads the current user, the total purchase count
 * and the category counts. It appends a remainder entry for books outside the listed categories,
 * sorts the entries by count in descending order, and fills the four slots. refreshList reloads
 * only the recent row. It also runs on rotation and on each book-download-complete broadcast,
 * through a receiver registered in onCreateView and unregistered in onDestroyView. When there is
 * no user info, onResume leaves every view as inflated.
 */
package com.garvirio.crema.lunar.ui.fragment.mypage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.PurchaseCategory;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.util.Utils;
import com.quavolio.ebook.fourth.FragmentRefreshInterface;
import com.quavolio.ebook.fourth.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TotalFragment extends CremaFragment implements FragmentRefreshInterface {

    TextView tvMypageTotalCount;
    FrameLayout flMypageTotalRecent;

    /**
     * Items per row, 3 on phones or 4 on tablets. It is passed to the recent-row query and to
     * setList.
     */
    private int _hor_count = 3;

    ProgressBar pbPercent1, pbPercent2, pbPercent3, pbPercent4;
    TextView tvPercent1, tvPercent2, tvPercent3, tvPercent4, tvCategory1, tvCategory2, tvCategory3, tvCategory4;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        boolean isTablet = Utils.isTablet(getActivity());
        if(isTablet) {
            _hor_count = 4;
        }else {
            _hor_count = 3;
        }

        getActivity().registerReceiver(bookDownloadSuccess, new IntentFilter("com.garvirio.crema.publicmodule.CREMA_BOOK_DOWN_OK"));

        View view = inflater.inflate(R.layout.total_fragment, container, false);

        tvMypageTotalCount = (TextView)view.findViewById(R.id.tv_mypage_total_count);

        flMypageTotalRecent = (FrameLayout)view.findViewById(R.id.fl_mypage_total_recent);

        pbPercent1 = (ProgressBar) view.findViewById(R.id.pb_percent_1);
        tvPercent1 = (TextView) view.findViewById(R.id.tv_percent_1);
        tvCategory1 = (TextView) view.findViewById(R.id.tv_category_1);
        pbPercent2 = (ProgressBar) view.findViewById(R.id.pb_percent_2);
        tvPercent2 = (TextView) view.findViewById(R.id.tv_percent_2);
        tvCategory2 = (TextView) view.findViewById(R.id.tv_category_2);
        pbPercent3 = (ProgressBar) view.findViewById(R.id.pb_percent_3);
        tvPercent3 = (TextView) view.findViewById(R.id.tv_percent_3);
        tvCategory3 = (TextView) view.findViewById(R.id.tv_category_3);
        pbPercent4 = (ProgressBar) view.findViewById(R.id.pb_percent_4);
        tvPercent4 = (TextView) view.findViewById(R.id.tv_percent_4);
        tvCategory4 = (TextView) view.findViewById(R.id.tv_category_4);

        return view;
    }

    public void onDestroyView(){
        super.onDestroyView();
        // This undoes the registration made in onCreateView. Each view lifetime must have exactly
        // one register and one unregister.
        getActivity().unregisterReceiver(bookDownloadSuccess);
    }

    @Override
    public void onResume() {
        super.onResume();

        UserInfo userInfo = CremaAccountManager.getInstance().getYes24UserInfo();

        if(userInfo != null) {
            int purchaseCount = getDBHelper().getPurchaseCount(userInfo.userNo, true);
            // Html.fromHtml turns the font tag into a colored span, so only the "total N books"
            // part is colored.
            tvMypageTotalCount.setText(Html.fromHtml(String.format("내가 구매한 책<font color='#196ab3'> 총 %d권</font>", purchaseCount)));
            refreshList();

            int purchaseCountCheck = 0;

            // Each item's cnt is a numeric string. Parsing it here happens outside the try block
            // below, so a non-numeric value ends onResume with an exception.
            ArrayList<PurchaseCategory> purchaseCategories = getDBHelper().selectCategoryList(3, false, userInfo.userNo, "PurchaseInfo", false, "0");
            for(PurchaseCategory item : purchaseCategories) {
                purchaseCountCheck += Integer.parseInt(item.cnt);
            }
            // This adds a catch-all entry with code "0" that holds the books not counted in the
            // listed categories. For example, a total of 10 with listed counts 4, 3 and 2 gives a
            // remainder of 1. The remainder is 0 or negative when the listed counts reach or
            // exceed the total.
            purchaseCategories.add(new PurchaseCategory("0", Integer.toString(purchaseCount - purchaseCountCheck),"기타"));

            //카테고리 0인 책의 갯수 추가 후, 갯수 순 으로 정렬
            Collections.sort(purchaseCategories, new cntCompare());

            // The remainder is computed above with the real total before this guard. Changing the
            // divisor to 1 makes each share 0/1 = 0% instead of a float 0/0 = NaN.
            if (purchaseCount == 0) {
                purchaseCount = 1;
            }

            // If the list has fewer than four entries, get throws. The empty catch then leaves the
            // slots already written with new values and the later slots unchanged. For example,
            // two categories plus the remainder fill slots 1 to 3 and leave slot 4 as it was.
            try {
                // For a count of "3" out of 12, the share is 0.25, which becomes 25. The progress
                // bar truncates and the text rounds: 2 of 3 gives 66.67, so the bar shows 66 and
                // the text shows "67".
                float percent1 = Float.parseFloat(purchaseCategories.get(0).cnt) / (float) purchaseCount;
                percent1 *= 100;
                pbPercent1.setProgress((int) percent1);
                tvPercent1.setText(String.format("%.0f", percent1));
                tvCategory1.setText(purchaseCategories.get(0).dispNm);

                float percent2 = Float.parseFloat(purchaseCategories.get(1).cnt) / (float) purchaseCount;
                percent2 *= 100;
                pbPercent2.setProgress((int) percent2);
                tvPercent2.setText(String.format("%.0f", percent2));
                tvCategory2.setText(purchaseCategories.get(1).dispNm);

                float percent3 = Float.parseFloat(purchaseCategories.get(2).cnt) / (float) purchaseCount;
                percent3 *= 100;
                pbPercent3.setProgress((int) percent3);
                tvPercent3.setText(String.format("%.0f", percent3));
                tvCategory3.setText(purchaseCategories.get(2).dispNm);

                float percent4 = Float.parseFloat(purchaseCategories.get(3).cnt) / (float) purchaseCount;
                percent4 *= 100;
                pbPercent4.setProgress((int) percent4);
                tvPercent4.setText(String.format("%.0f", percent4));
                tvCategory4.setText(purchaseCategories.get(3).dispNm);
            } catch (Exception e) {
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the recent row is reloaded. The views are not rebuilt, and _hor_count keeps the
        // value set in onCreateView.
        refreshList();
    }

    public void refreshList() {

        // This is the same query as the recent shelf in ReadStateFragment: type 2, ordered by
        // lastReadDate.
        ArrayList<BookInfo> bookInfos = getDBHelper().selectBookInfoReadstate(null, "lastReadDate", _hor_count, 2, false);
        setList(flMypageTotalRecent, bookInfos, _hor_count);
    }

    private final BroadcastReceiver bookDownloadSuccess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshList();
        }
    };

    /**
     * Sorts entries by the parsed cnt in descending order and returns 0 on ties. Collections.sort
     * is stable, so the appended remainder entry stays after any category with an equal count.
     * Non-numeric cnt values throw NumberFormatException.
     */
    public static class cntCompare implements Comparator<PurchaseCategory>
    {
        @Override
        public int compare(PurchaseCategory lhs, PurchaseCategory rhs)
        {
            int rVal = 0;
            int tempRhs = Integer.parseInt(rhs.cnt);
            int tempLhs =  Integer.parseInt(lhs.cnt);
            if (tempLhs > tempRhs)
            {
                rVal = -1;
            }
            else if (tempLhs < tempRhs)
            {
                rVal = 1;
            }
            return rVal;
        }
    }
}
