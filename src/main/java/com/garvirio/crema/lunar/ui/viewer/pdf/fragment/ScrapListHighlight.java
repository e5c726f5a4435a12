/*
 * Lists the open PDF's highlight, underline and strike-out annotations in page order, each row
 * with an icon for its type, the marked text, and its creation date and time. Tapping a row jumps
 * to its page, and in edit mode rows can be selected and deleted. refreshList scans every page's
 * annotation ids through the PDF view and keeps only those whose type, read from the annotation
 * service, is one of the three. Each kept annotation is stored as an annotationData holding its
 * page and id. checkList holds positions into datas and is shared by onClick and the adapter.
 */
package com.garvirio.crema.lunar.ui.viewer.pdf.fragment;

import android.os.Bundle;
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
import com.garvirio.crema.module.util.Log;
import com.quavolio.ebook.fourth.R;

import java.util.ArrayList;

import udk.android.reader.pdf.annotation.AnnotationService;
import udk.android.reader.view.pdf.PDFView;

public class ScrapListHighlight extends CremaFragment implements OnClickListener {
    private ListView                listBookmark;
    private TextView                tvNoList;
    private PDFView                 pdfView;
    /**
     * Created in onCreateView; refreshList treats a null value as "no view yet".
     */
    private ArrayList<annotationData> datas;

    private Button                      buttonEdit;
    private FrameLayout                 layoutEditPanel;
    private Button                      buttonSelectAll;
    private Button                      buttonDelete;
    /**
     * Positions in datas that are selected in edit mode.
     */
    private ArrayList<Integer>          checkList;

    private BookInfo currentBookInfo;
    private AnnotationService annotationService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        currentBookInfo = CremaBookManager.getInstance().getSelectedBook();
        // Returning before datas is created makes refreshList a no-op for this fragment.
        if (currentBookInfo == null) {
            popBackStack();
            return null;
        }

        View root = inflater.inflate(R.layout.fragment_scrap_list_highlight, container, false);

        listBookmark = (ListView) root.findViewById(R.id.list_bookmark);
        tvNoList = (TextView) root.findViewById(R.id.tv_no_list);
        layoutEditPanel = (FrameLayout) root.findViewById(R.id.layout_edit_panel);
        buttonSelectAll = (Button) root.findViewById(R.id.button_select_all);
        buttonSelectAll.setOnClickListener(this);
        buttonDelete = (Button) root.findViewById(R.id.button_delete);
        buttonDelete.setOnClickListener(this);

        pdfView = (PDFView) getActivity().findViewById(R.id.pdf_viewer);
        buttonEdit = (Button) getActivity().findViewById(R.id.button_edit);
        checkList = new ArrayList<>();
        datas = new ArrayList<>();

        // A selected activity edit button means edit mode is already on, so the panel starts
        // visible.
        if(getActivity().findViewById(R.id.button_edit).isSelected()) {
            layoutEditPanel.setVisibility(View.VISIBLE);
        }

        // The annotation service is only obtained when the PDF view exists; refreshList and
        // getView use it only after checking the view.
        if(pdfView != null) {
            annotationService = pdfView.getAnnotationService();
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    public void refreshList() {
        // No view was created, so there is nothing to refresh.
        if (datas == null) {
            return;
        }
        datas.clear();

        if (pdfView != null && pdfView.isOpened()) {
            // Pages are numbered from 1 to getPageCount inclusive. Each page's id list is fetched
            // once for the null check and again for the loop.
            for(int i = 1; i<= pdfView.getPageCount(); i++) {
                if(pdfView.getAnnotationIds(i) != null) {
                    for(String id : pdfView.getAnnotationIds(i)) {
                        String type = annotationService.getAnnotationType(i, id);

                        // Types are matched as exact, case-sensitive strings, and every other
                        // annotation type is skipped. The list ends up ordered by page, then by
                        // the order the ids are returned.
                        if("Highlight".equals(type)
                                || "Underline".equals(type)
                                || "StrikeOut".equals(type)) {
                            datas.add(new annotationData(i, id));
                        }
                    }
                }
            }
        }

        // When nothing matched, the empty message is shown and the activity's edit button is
        // hidden.
        if (datas == null || datas.size() <= 0) {
            listBookmark.setVisibility(View.GONE);
            tvNoList.setVisibility(View.VISIBLE);
            buttonEdit.setVisibility(View.GONE);
            return;
        }

        if (listBookmark.getAdapter() == null) {
            listBookmark.setAdapter(highlightAdapter);
        } else {
            highlightAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_select_all:
                checkList.clear();
                // Select all replaces the selection with every index; for example, four
                // annotations give [0, 1, 2, 3].
                for(int i= 0; i< datas.size(); i++) {
                    checkList.add(i);
                }
                highlightAdapter.notifyDataSetChanged();
                break;

            case R.id.button_delete:
                // Each selected annotation is deleted by its page and id. All deletions finish
                // before refreshList rebuilds datas, so the positions still index the old list.
                for(Integer position : checkList) {
                    pdfView.deleteAnnotation(datas.get(position).page, datas.get(position).id);
                }
                checkList.clear();
                refreshList();
                break;
        }
    }

    /**
     * Both branches rebuild the list from the document rather than only redrawing it. Entering
     * edit mode also clears the selection.
     */
    public void changeEditState(boolean isEdit) {
        if(isEdit) {
            layoutEditPanel.setVisibility(View.VISIBLE);
            checkList.clear();
            refreshList();
        } else {
            layoutEditPanel.setVisibility(View.GONE);
            refreshList();
        }
    }

    /**
     * Reads datas directly; it is attached only after refreshList has found at least one
     * annotation.
     */
    BaseAdapter highlightAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return datas.size();
        }
        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.epub_highlight_cell, null);
                viewHolder = new ViewHolder();
                viewHolder.highlightIcon   = (ImageView)convertView.findViewById(R.id.highlight_icon);
                viewHolder.textPage      = (TextView)convertView.findViewById(R.id.text_page);
                viewHolder.viewCheck = convertView.findViewById(R.id.view_check);
                viewHolder.highlightText    = (TextView)convertView.findViewById(R.id.highlight_text);
                viewHolder.textDate      = (TextView)convertView.findViewById(R.id.text_date);
                viewHolder.textTime      = (TextView)convertView.findViewById(R.id.text_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final annotationData data = (annotationData) getItem(position);
            try {
                if(layoutEditPanel.getVisibility() == View.VISIBLE) {
                    viewHolder.viewCheck.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.viewCheck.setVisibility(View.GONE);
                }

                viewHolder.viewCheck.setSelected(checkList.contains(position));

                // The type is read again for each row to choose the icon. A type outside the three
                // leaves whatever background the recycled view had.
                String type = annotationService.getAnnotationType(data.page, data.id);
                if("Highlight".equals(type)) {
                    viewHolder.highlightIcon.setBackgroundResource(R.drawable.img_pdf_viewer_highlight_highlight);
                } else if("Underline".equals(type)) {
                    viewHolder.highlightIcon.setBackgroundResource(R.drawable.img_pdf_viewer_highlight_underline);
                } else if("StrikeOut".equals(type)) {
                    viewHolder.highlightIcon.setBackgroundResource(R.drawable.img_pdf_viewer_highlight_strikeout);
                }

                // Any exception from the PDF view calls here is logged, and the remaining fields
                // keep their recycled contents.
                viewHolder.textPage.setText(data.page + "p");
                viewHolder.highlightText.setText(pdfView.getAnnotationMarkedTextString(data.page, data.id));
                // The creation date is fetched twice and formatted once as a date and once as a
                // time.
                viewHolder.textDate.setText(Const.DATEFORMAT_DATE.format(pdfView.getAnnotationCreationDate(data.page, data.id)));
                viewHolder.textTime.setText(Const.DATEFORMAT_TIME.format(pdfView.getAnnotationCreationDate(data.page, data.id)));

            } catch(Exception e) {
                Log.e("ebookapp", e.toString());
            }

            // In edit mode a tap toggles this position in the selection. Otherwise it jumps to the
            // annotation's page and closes this fragment.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(layoutEditPanel.getVisibility() == View.VISIBLE) {
                        if(checkList != null) {
                            if(checkList.contains(position)) {
                                // Boxing selects remove(Object) so the value is removed rather
                                // than the element at that index.
                                checkList.remove(new Integer(position));
                            } else {
                                checkList.add(position);
                            }
                            highlightAdapter.notifyDataSetChanged();
                        }
                    } else {
                        pdfView.page(data.page);
                        popBackStack();
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            View viewCheck;
            TextView highlightText;
            TextView textPage;
            TextView textDate;
            TextView textTime;
            ImageView highlightIcon;
        }
    };

    /**
     * The page (counted from 1) and annotation id together identify one annotation for the PDF
     * view's calls.
     */
    class annotationData {
        int page;
        String id;
        public annotationData(int p, String s) {
            page = p;
            id = s;
        }
    }
}
