/*
 * Shows the book's scrap list, with three tabs (table of contents, bookmarks, highlights) that
 * swap a child fragment into R.id.fl_fragment_list. The title is the selected book's title from
 * CremaBookManager. An edit toggle, shown only on the bookmark and highlight tabs, passes its
 * state to whichever of those lists is visible. Each resume starts back on the table of contents
 * tab.
 */
package com.garvirio.crema.lunar.ui.viewer.pdf.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.book.CremaBookManager;
import com.quavolio.ebook.fourth.R;

public class CremaPDFScrapListFragment2 extends CremaFragment implements View.OnClickListener {
	
	private TextView textTitle;
	private Button buttonClose;
	private Button buttonEdit;

	private FrameLayout layoutTabToc;
	private FrameLayout layoutTabBookmark;
	private FrameLayout layoutTabHighlight;
	
	private FrameLayout flFragmentList;
	
	/**
	 * One bookmark list and one highlight list are created per view and reused on each tab switch,
	 * while the TOC tab builds a new ScrapListOutline each time.
	 */
	private ScrapListBookmark bookmarkFragment;
	private ScrapListHighlight highlightFragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View root = inflater.inflate(R.layout.pdf_scraplist_fragment2, null);
		
		buttonEdit = (Button) root.findViewById(R.id.button_edit);
		buttonEdit.setOnClickListener(this);
		
		textTitle = (TextView) root.findViewById(R.id.text_title);
		textTitle.setText(CremaBookManager.getInstance().getSelectedBook().title);
		
		buttonClose = (Button) root.findViewById(R.id.button_close);
		buttonClose.setOnClickListener(this);

		layoutTabToc = (FrameLayout) root.findViewById(R.id.layout_tab_toc);
		layoutTabToc.setOnClickListener(this);
		layoutTabBookmark = (FrameLayout) root.findViewById(R.id.layout_tab_bookmark);
		layoutTabBookmark.setOnClickListener(this);
		layoutTabHighlight = (FrameLayout) root.findViewById(R.id.layout_tab_highlight);
		layoutTabHighlight.setOnClickListener(this);
		
		flFragmentList = (FrameLayout) root.findViewById(R.id.fl_fragment_list);
		bookmarkFragment = new ScrapListBookmark();
		highlightFragment = new ScrapListHighlight();
		
		return root;
		
	}

	// select the TOC tab whenever the screen is shown
	@Override
	public void onResume() {
		super.onResume();
		// performClick runs onClick for the TOC tab, so resuming also replaces the child list and
		// hides the edit button.
		layoutTabToc.performClick();
	}


	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		if (id == R.id.button_edit) {
			// The button's selected flag holds the edit mode: selected shows "complete",
			// unselected shows "edit".
			buttonEdit.setSelected(!buttonEdit.isSelected());
			if(buttonEdit.isSelected()) {
				buttonEdit.setText(R.string.complete);
			} else {
				buttonEdit.setText(R.string.edit);
			}
			// Only a visible list receives the new edit state; the other list is not updated until
			// the toggle is pressed again while it shows.
			if(bookmarkFragment != null && bookmarkFragment.isVisible()) {
				bookmarkFragment.changeEditState(buttonEdit.isSelected());
			}
			if(highlightFragment != null && highlightFragment.isVisible()) {
				highlightFragment.changeEditState(buttonEdit.isSelected());
			}
		} else if (id == R.id.button_close) {
			// Closing goes through the activity's back handling rather than popping this fragment
			// directly.
			getActivity().onBackPressed();			
		} else if (id == R.id.layout_tab_toc) {
			buttonEdit.setVisibility(View.INVISIBLE);
			layoutTabToc.setSelected(true);
			layoutTabBookmark.setSelected(false);
			layoutTabHighlight.setSelected(false);
			
			// Table-of-contents entries have no edit mode, so the edit button is hidden rather
			// than removed to keep the layout in place.
			replaceFragment(R.id.fl_fragment_list, new ScrapListOutline(), false);
		} else if (id == R.id.layout_tab_bookmark) {
			buttonEdit.setVisibility(View.VISIBLE);
			layoutTabToc.setSelected(false);
			layoutTabBookmark.setSelected(true);
			layoutTabHighlight.setSelected(false);

			// The tab's selected flags change before the swap, so exactly one tab looks selected
			// after each click.
			replaceFragment(R.id.fl_fragment_list, bookmarkFragment, false);
		} else if (id == R.id.layout_tab_highlight) {
			buttonEdit.setVisibility(View.VISIBLE);
			layoutTabToc.setSelected(false);
			layoutTabBookmark.setSelected(false);
			layoutTabHighlight.setSelected(true);
			
			replaceFragment(R.id.fl_fragment_list, highlightFragment, false);
		}
		
	}	

}
