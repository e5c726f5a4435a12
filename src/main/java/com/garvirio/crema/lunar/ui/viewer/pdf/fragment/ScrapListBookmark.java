/*
 * Shows the open PDF's bookmarks as a list sorted by page, each row with a thumbnail, page number,
 * date and time, and lets the user either jump to a bookmarked page or, in edit mode, select
 * bookmarks and delete them. onCreateView binds this fragment's views and takes the PDF view and
 * edit button from the hosting activity. onResume calls refreshList, which reloads bookmarks from
 * the PDF view's bookmark service and sorts them with PageCompare. checkList is shared by onClick
 * and the adapter and holds positions into that sorted list, not page numbers. Edit mode is read
 * from the edit panel's visibility, which changeEditState and onCreateView set.
 */
package com.garvirio.crema.lunar.ui.viewer.pdf.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.book.CremaBookManager;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.util.Utils;
import com.quavolio.ebook.fourth.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import udk.android.reader.pdf.Bookmark;
import udk.android.reader.view.pdf.PDFView;

public class ScrapListBookmark extends CremaFragment implements OnClickListener {

    private ListView          listBookmark;
    private TextView          tvNoList;
    private PDFView           pdfView;
    /**
     * Assigned only when refreshList finds at least one bookmark, and kept in ascending page
     * order.
     */
    private List<Bookmark>    bookmarks;

    private Button buttonEdit;
    private FrameLayout layoutEditPanel;
    private Button buttonSelectAll;
    private Button buttonDelete;
    /**
     * Positions in bookmarks that are selected in edit mode; a position only means something until
     * bookmarks is reloaded.
     */
    private ArrayList<Integer> checkList;

    private BookInfo currentBookInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        currentBookInfo = CremaBookManager.getInstance().getSelectedBook();
        // With no selected book the fragment removes itself and returns no view, so every view
        // field stays null; onResume checks listBookmark for this case.
        if (currentBookInfo == null) {
            popBackStack();
            return null;
        }

        View root = inflater.inflate(R.layout.fragment_scrap_list_bookmark, container, false);

        listBookmark = (ListView) root.findViewById(R.id.list_bookmark);
        tvNoList = (TextView) root.findViewById(R.id.tv_no_list);
        layoutEditPanel = (FrameLayout) root.findViewById(R.id.layout_edit_panel);
        buttonSelectAll = (Button) root.findViewById(R.id.button_select_all);
        buttonSelectAll.setOnClickListener(this);
        buttonDelete = (Button) root.findViewById(R.id.button_delete);
        buttonDelete.setOnClickListener(this);

        // The PDF view and edit button come from the hosting activity's layout, not from this
        // fragment's.
        pdfView = (PDFView) getActivity().findViewById(R.id.pdf_viewer);
        buttonEdit = (Button) getActivity().findViewById(R.id.button_edit);
        checkList = new ArrayList<>();

        // If the activity's edit button is already selected, the panel starts visible, so rows are
        // drawn with check marks from the first pass.
        if(getActivity().findViewById(R.id.button_edit).isSelected()) {
            layoutEditPanel.setVisibility(View.VISIBLE);
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // listBookmark is null when onCreateView returned early without a book.
        if (listBookmark == null) {
            return;
        }
        refreshList();
    }

    public void refreshList() {
        // The empty state covers a missing PDF view, a document that is not open, and a bookmark
        // count of zero. The condition short-circuits, so the bookmark service is only asked when
        // the document is open. The empty state also hides the activity's edit button.
        if (pdfView == null || !pdfView.isOpened() || pdfView.getBookmarkService().getBookmarkCount(getActivity()) <= 0) {

            listBookmark.setVisibility(View.GONE);
            tvNoList.setVisibility(View.VISIBLE);
            buttonEdit.setVisibility(View.GONE);
            return;
        }

        bookmarks = pdfView.getBookmarkService().getBookmarks(getActivity());
        // Sorts in place by page, so adapter positions and checkList entries follow page order.
        Collections.sort(bookmarks, new PageCompare());

        // The adapter is attached on the first non-empty load; later loads only notify it.
        if (listBookmark.getAdapter() == null) {
            listBookmark.setAdapter(bookmarkAdapter);
        } else {
            bookmarkAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_select_all:
                // Select all replaces any earlier selection with every index, so three bookmarks
                // give [0, 1, 2].
                checkList.clear();
                if (bookmarks == null) {
                    break;
                }
                for(int i= 0; i< bookmarks.size(); i++) {
                    checkList.add(i);
                }
                bookmarkAdapter.notifyDataSetChanged();
                break;

            case R.id.button_delete:
                // Each position is resolved to its page before refreshList replaces the list. The
                // bookmark is then removed from the PDF view, and the database row is deleted by
                // ebookId and the page as a string.
                for(Integer position : checkList) {
                    int page = bookmarks.get(position).getPage();
                    pdfView.removeBookmarkAtPage(page);
                    getDBHelper().deleteBookAnnotationBookmark(currentBookInfo.ebookId, Integer.toString(page));
                }
                // The selection is cleared before the reload because the old positions would index
                // the new list.
                checkList.clear();
                refreshList();

                // The main PDF fragment, found by its class-name tag, is asked to update its own
                // bookmark display when it is present.
                CremaPDFMainFragment2 fragment = (CremaPDFMainFragment2)getFragmentManager().findFragmentByTag(CremaPDFMainFragment2.class.getSimpleName());
                if(fragment != null) {
                    fragment.showBookmark();
                }

                break;
        }
    }

    /**
     * Entering edit mode clears the selection. Leaving it keeps checkList but hides the check
     * marks. Both branches redraw because getView reads the panel's visibility for each row.
     */
    public void changeEditState(boolean isEdit) {
        if(isEdit) {
            layoutEditPanel.setVisibility(View.VISIBLE);
            checkList.clear();
            bookmarkAdapter.notifyDataSetChanged();

        } else {
            layoutEditPanel.setVisibility(View.GONE);
            bookmarkAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads bookmarks directly. It is only attached once refreshList has filled that list.
     */
    BaseAdapter bookmarkAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return bookmarks.size();
        }
        @Override
        public Object getItem(int position) {
            return bookmarks.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.pdf_bookmark_cell, null);
                viewHolder = new ViewHolder();
                viewHolder.viewCheck = convertView.findViewById(R.id.view_check);
                viewHolder.imageThumbnail = (ImageView) convertView.findViewById(R.id.image_thumbnail);
                viewHolder.textPage = (TextView) convertView.findViewById(R.id.text_page);
                viewHolder.textDate = (TextView) convertView.findViewById(R.id.text_date);
                viewHolder.textTime = (TextView) convertView.findViewById(R.id.text_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final Bookmark bookmark = (Bookmark) getItem(position);
            try {
                if(layoutEditPanel.getVisibility() == View.VISIBLE) {
                    viewHolder.viewCheck.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.viewCheck.setVisibility(View.GONE);
                }

                // checkList holds boxed Integers, so contains compares by value.
                viewHolder.viewCheck.setSelected(checkList.contains(position));

                viewHolder.textPage.setText(String.format("%dp", bookmark.getPage()));
                // The bookmark's description is parsed as a timestamp in the default format and
                // rewritten as separate date and time strings. Any exception in this block is
                // logged, and the rest of the row keeps what the recycled view already showed.
                viewHolder.textDate.setText(Utils.DateFormatChanger(bookmark.getDesc(), Const.DATEFORMAT_DEFAULT.toPattern(), Const.DATEFORMAT_DATE.toPattern()));
                viewHolder.textTime.setText(Utils.DateFormatChanger(bookmark.getDesc(), Const.DATEFORMAT_DEFAULT.toPattern(), Const.DATEFORMAT_TIME.toPattern()));

            } catch(Exception e) {
                Log.e("ebookapp", e.toString());
            }

            final ViewHolder holder = viewHolder;
            // Each getView call starts a new thread. After 300 ms it renders the page thumbnail at
            // the image view's width at that moment, then posts the bitmap back to the view's
            // thread, because views may only be changed there.
            new Thread() {
                public void run() {
                    try {
                        sleep(300);
                        final Bitmap bitmap = pdfView.thumbnail(bookmark.getPage(), holder.imageThumbnail.getWidth());
                        Log.i("ebookapp", "width = " + holder.imageThumbnail.getWidth());
                        holder.imageThumbnail.post(new Runnable() {
                            @Override
                            public void run() {
                                holder.imageThumbnail.setImageBitmap(bitmap);
                            }
                        });
                    } catch (Exception e) {
                        Log.e("ebookapptest", e.toString());
                    }
                }
            }.start();

            // In edit mode a tap toggles this position in the selection. Otherwise it moves the
            // PDF view to the bookmarked page and closes this fragment.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(layoutEditPanel.getVisibility() == View.VISIBLE) {
                        if(checkList != null) {
                            if(checkList.contains(position)) {
                                // Boxing selects remove(Object), which removes the value;
                                // remove(int) would remove by index instead.
                                checkList.remove(new Integer(position));
                            } else {
                                checkList.add(position);
                            }
                            bookmarkAdapter.notifyDataSetChanged();
                        }
                    } else {
                        pdfView.page(bookmark.getPage());
                        popBackStack();
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            View viewCheck;
            ImageView imageThumbnail;
            TextView textPage;
            TextView textDate;
            TextView textTime;
        }
    };

    /**
     * Orders bookmarks by ascending page. For example, pages 5 and 12 compare as -1, and equal
     * pages compare as 0.
     */
    class PageCompare implements Comparator<Bookmark> {
        public int compare(Bookmark one, Bookmark another) {
            return one.getPage() < another.getPage() ? -1 : one.getPage() > another.getPage() ? 1 : 0;
        }
    }
}
