/*
 * Lists a book's bookmarks, each with its page thumbnail, its 1-based page label and the date and
 * time it was saved. In edit mode, each row shows a check mark whose state is kept in a boolean
 * array parallel to the items by position. That array is reallocated, all false, whenever the data
 * is replaced, and its length is used elsewhere as the item count. A select-all flag tracks
 * whether the last bulk action checked everything.
 */
package com.garvirio.crema.lunar.ui.viewer.cpub.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvirio.crema.lunar.ui.viewer.cpub.fragment.CremaCPUBMainFragment;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.quavolio.bdb.cpub.controller.BDBImageController;
import com.quavolio.ebook.fourth.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BookmarkListAdapter extends ArrayAdapter<BookAnnotation> {

    class ViewHolder {
        ImageView thumbnailImage;
        TextView pageNo;
        TextView date;
        TextView time;
        View check;
    }

    private BDBImageController mController;
    /**
     * Indexed by adapter position, with a length equal to the current number of items.
     */
    private boolean[] mCheckedItems;
    private boolean isEditMode;
    /**
     * True only right after select-all checked every item. Any single toggle clears it.
     */
    private boolean isCheckAll = false;

    public BookmarkListAdapter(Context context, BDBImageController controller, ArrayList<BookAnnotation> bookmarkItems) {
        super(context, 0, bookmarkItems);
        mController = controller;
        mCheckedItems = new boolean[bookmarkItems.size()];
    }

    public void setEditMode(boolean edit) {
        isEditMode = edit;
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    /**
     * Reallocating the array drops every earlier check, so positions cannot point at items that
     * have been removed.
     */
    public void setData(ArrayList<BookAnnotation> bookmarkItems) {
        mCheckedItems = new boolean[bookmarkItems.size()];
        this.clear();
        this.addAll(bookmarkItems);
    }

    /**
     * Alternates between checking and clearing all items. From a partly checked state, one press
     * checks everything and sets the flag; a second press clears everything. With no items, the
     * flag stays false.
     */
    public void setCheckAll() {
        for (int i = 0; i < mCheckedItems.length; i++) {
            mCheckedItems[i] = !isCheckAll;
        }
        isCheckAll = !isCheckAll;
        if (mCheckedItems.length == 0) {
            isCheckAll = false;
        }
    }

    public boolean[] getCheckItems() {
        return mCheckedItems;
    }

    /**
     * Updates the tapped row's check view directly, with no full refresh. A null view leaves the
     * state unchanged.
     */
    public void toggleCheckItem(View v, int index) {
        if (v != null) {
            isCheckAll = false;
            ViewHolder holder = (ViewHolder) v.getTag();
            mCheckedItems[index] = !mCheckedItems[index];
            holder.check.setSelected(mCheckedItems[index]);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        BookAnnotation bookmarkItem = getItem(position);

        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.cpub_bookmark_item, null);
            holder = new ViewHolder();
            view.setTag(holder);
            holder.thumbnailImage = (ImageView) view.findViewById(R.id.cover);
            holder.check = view.findViewById(R.id.check);
            holder.pageNo = (TextView) view.findViewById(R.id.page_no);
            holder.date = (TextView) view.findViewById(R.id.date);
            holder.time = (TextView) view.findViewById(R.id.time);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (isEditMode) {
            holder.check.setVisibility(View.VISIBLE);
            // Restores the check state for a recycled row from the array.
            holder.check.setSelected(mCheckedItems[position]);
        } else {
            holder.check.setVisibility(View.GONE);
        }

        // The page index is 0-based, and a negative value skips the thumbnail load. The label adds
        // one, so index 4 shows "5p".
        int pageIndex = CremaCPUBMainFragment.getPageIndex(bookmarkItem);
        if (pageIndex >= 0) {
            ViewGroup.LayoutParams param = holder.thumbnailImage.getLayoutParams();
            Bitmap bitmap = mController.LoadThumbBitmap(pageIndex, param.width);
            holder.thumbnailImage.setImageBitmap(bitmap);
        }
        holder.pageNo.setText(String.valueOf(pageIndex + 1) + "p");

        // regDt is parsed as "yyyy-MM-dd HH:mm:ss" and shown through the shared date and time
        // formats. An empty or unparsable value leaves the date and time views unchanged, and a
        // parse failure is only logged.
        if (!TextUtils.isEmpty(bookmarkItem.regDt)) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = format.parse(bookmarkItem.regDt);

                String strDate = Const.DATEFORMAT_DATE.format(date);
                String strTime = Const.DATEFORMAT_TIME.format(date);

                holder.date.setText(strDate);
                holder.time.setText(strTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return view;
    }

    public boolean isCheckAll() {
        return isCheckAll;
    }
}
