/*
 * Shows the open PDF's outline as a flat, indented list; tapping an entry jumps to its destination
 * page and leaves the screen. On each resume, the top-level entries are fetched by passing null,
 * and makeLinearOutlineData flattens the tree depth-first into outlines, tagging each entry with
 * its depth. The adapter uses that depth as the left indent and colours the entry whose
 * destination is the current page differently.
 */
package com.garvirio.crema.lunar.ui.viewer.pdf.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.quavolio.ebook.fourth.R;

import java.util.ArrayList;
import java.util.List;

import udk.android.reader.view.pdf.PDFView;
import udk.android.reader.view.pdf.PDFView.Outline;

public class ScrapListOutline extends CremaFragment {
    private ListView            listOutline;
    private TextView            tvNoList;
    private PDFView             pdfView;
    private List<OutlineData>   outlines;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created before inflation, so onResume always has a list to clear and fill.
        outlines = new ArrayList<>();

        View root = inflater.inflate(R.layout.fragment_scrap_list_outline, container, false);

        listOutline = (ListView) root.findViewById(R.id.list_outline);
        tvNoList = (TextView) root.findViewById(R.id.tv_no_list);

        pdfView = (PDFView) getActivity().findViewById(R.id.pdf_viewer);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The empty state covers a missing PDF view, a document that is not open, and an outline
        // with no top-level entries.
        if (pdfView == null || !pdfView.isOpened() || pdfView.outlineGetKidObjects(null) == null || pdfView.outlineGetKidObjects(null).size() <= 0) {
            listOutline.setVisibility(View.GONE);
            tvNoList.setVisibility(View.VISIBLE);
            return;
        }

        // Cleared first so that repeated resumes do not append duplicate entries.
        outlines.clear();
        makeLinearOutlineData(pdfView.outlineGetKidObjects(null), 0);

        // Setting the adapter again on each resume redraws every row, so the current-page colour
        // follows the page that is now shown.
        if(outlines == null || outlines.size() <= 0) {
            baseAdapter.notifyDataSetChanged();
        } else {
            listOutline.setAdapter(baseAdapter);
        }
    }

    // Flattens the outline tree depth-first; padding is the nesting depth
    private void makeLinearOutlineData(List<Outline> outlineList, int padding) {
        // Each entry is added before its children. For example, a root A with children A1 and A2,
        // followed by a root B, gives A(0), A1(1), A2(1), B(0).
        for(Outline o : outlineList) {
            outlines.add(new OutlineData(o, padding));
            List<Outline> childItem = pdfView.outlineGetKidObjects(o);
            if(childItem != null && childItem.size() > 0) {
                makeLinearOutlineData(childItem, padding +1);
            }
        }
    }

    private BaseAdapter baseAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return outlines.size();
        }

        @Override
        public Object getItem(int position) {
            return outlines.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.toc_cell, null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.text_title);
                viewHolder.tocPage = (TextView) convertView.findViewById(R.id.toc_page);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final OutlineData data = (OutlineData)getItem(position);
            viewHolder.title.setText(data.outline.getTitle());
            // The indent is depth times the dp_10 dimension, so a depth-2 entry is indented by
            // twice that size and a root is not indented.
            viewHolder.title.setPadding(data.padding * (int)getResources().getDimension(R.dimen.dp_10), 0, 0, 0);

            // The destination page is looked up by outline id. An entry whose destination equals
            // the PDF view's current page gets the first colour.
            viewHolder.tocPage.setText(String.format("%dp", pdfView.outlineGetDestPage(data.outline.getId())));
            if (pdfView.outlineGetDestPage(data.outline.getId()) == pdfView.getPage()) {
                viewHolder.title.setTextColor(getResources().getColor(R.color.color_4886b7));
            } else {
                viewHolder.title.setTextColor(getResources().getColor(R.color.color_0f181f));
            }

            convertView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Moves the PDF view to the destination page, then closes this screen through
                    // the activity's back handling.
                    pdfView.page(pdfView.outlineGetDestPage(data.outline.getId()));
                    getActivity().onBackPressed();
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView title;
            TextView tocPage;
        }
    };

    /**
     * Pairs an outline entry with its nesting depth, counted from 0 for top-level entries.
     */
    private class OutlineData {
        private Outline outline;
        private int     padding;

        public OutlineData(Outline outline, int padding) {
            this.outline = outline;
            this.padding = padding;
        }
    }
}
