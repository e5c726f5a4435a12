/*
 * Fills a grid with one thumbnail cell per page entry of the book. The 0-based grid position is
 * the page index passed to the image controller, and position + 1 is both the shown label and the
 * key into the bookmark map. A cell whose page has a bookmark shows a marker. Cells are recycled
 * through a holder stored in the view's tag, so every bind must reset each view it touches.
 */
package com.garvirio.crema.lunar.ui.viewer.cpub.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvirio.crema.module.db.object.BookAnnotation;
import com.quavolio.bdb.common.BDBZipInnerFile;
import com.quavolio.bdb.cpub.controller.BDBImageController;
import com.quavolio.ebook.fourth.R;

import java.util.HashMap;
import java.util.List;

public class BookGridAdapter extends ArrayAdapter<BDBZipInnerFile> {
    /**
     * Caches a cell's child views so that recycled cells skip findViewById.
     */
    class GridHolder {
        String internalId;
        ImageView thumbnailImage;
        TextView titleText;
        TextView titleText2;
        TextView author;
        TextView type;
        ImageView bookmark;
        FrameLayout typeContainer;
    }

    private BDBImageController mController = null;
    /**
     * Keys are 1-based page numbers as strings, such as "3" for grid position 2. A page counts as
     * bookmarked when the map has an entry for it.
     */
    private HashMap<String, BookAnnotation> mHashBookmark = null;

    public BookGridAdapter(Context context, List<BDBZipInnerFile> books, BDBImageController controller, HashMap<String, BookAnnotation> hashBookmark) {
        super(context, 0, books);
        mController = controller;
        mHashBookmark = hashBookmark;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        GridHolder holder = null;
        // Page numbers start at 1, so position 0 is shown and looked up as "1".
        int pageidx = position + 1;

        if (view == null) {
            // With a null parent, the root's layout parameters from the XML are not applied
            // against the grid; the lint warning is suppressed for this.
            view = LayoutInflater.from(getContext()).inflate(R.layout.cpub_thumb_item, null);
            holder = new BookGridAdapter.GridHolder();
            view.setTag(holder);
            holder.thumbnailImage = (ImageView) view.findViewById(R.id.book_cover);
            holder.titleText = (TextView) view.findViewById(R.id.book_title);
            holder.titleText2 = (TextView) view.findViewById(R.id.book_title2);
            holder.author = (TextView) view.findViewById(R.id.book_author);
            holder.type = (TextView) view.findViewById(R.id.book_type);
            holder.bookmark = (ImageView) view.findViewById(R.id.book_bookmark_on);
            holder.typeContainer = (FrameLayout) view.findViewById(R.id.type_container);
        } else {
            holder = (BookGridAdapter.GridHolder) view.getTag();
        }

        // These views are hidden on every bind, whatever state a recycled cell had.
        holder.titleText2.setVisibility(View.INVISIBLE);
        holder.author.setVisibility(View.INVISIBLE);
        holder.type.setVisibility(View.INVISIBLE);
        holder.typeContainer.setVisibility(View.INVISIBLE);

        {
            // Both branches set the marker, so a recycled cell never keeps the previous page's
            // bookmark state.
            if (mHashBookmark.get(String.valueOf(pageidx)) == null) {
                holder.bookmark.setVisibility(View.INVISIBLE);
            } else {
                holder.bookmark.setVisibility(View.VISIBLE);
            }


            ViewGroup.LayoutParams param = holder.thumbnailImage.getLayoutParams();
            // The thumbnail is requested by 0-based position, at the width the image view declares
            // in its layout parameters.
            Bitmap bitmap = mController.LoadThumbBitmap(position, param.width);
            holder.thumbnailImage.setImageBitmap(bitmap);
            holder.titleText.setText(Integer.toString(pageidx));
        }

        return view;
    }
}
