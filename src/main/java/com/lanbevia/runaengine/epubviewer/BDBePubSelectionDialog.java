/*
 * Builds the menu shown over a text selection. It inflates the annotation menu layout into itself,
 * binds each button to a listener object that is handed this dialog, and keeps the selection's
 * markers, offsets, lines, pages, spine and text in package-private fields. menuMode, chosen from
 * prevEnabled, works with useSecondMenu, prevEnabled and ttsEnabled in updateMenuVisibility to
 * decide which button groups show. The view listener is told a selection is active once the views
 * are set up.
 */
package com.lanbevia.runaengine.epubviewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lanbevia.runaengine.common.BDBUtil;

public class BDBePubSelectionDialog extends BDBePubMenuDialog {

	private final View.OnClickListener memoClickListener;
	private final View.OnClickListener highlightClickListener;
	private final View.OnClickListener continueClickListener;
	private final View.OnClickListener searchClickListener;
	private final View.OnClickListener shareClickListener;
	private final View.OnClickListener ttsClickListener;
	private final View.OnClickListener typingErrorClickListener;
	private final View.OnClickListener prevClickListener;
	private final View.OnClickListener nextClickListener;

	final int pageIndex;
	/**
	 * 0 shows only the continue button and next area, 1 shows the first menu row, and any other
	 * value shows the second menu row with the prev area; see updateMenuVisibility.
	 */
	int menuMode = 0;
	int positionX, positionY;
	final String startNo;
	final String endNo;
	final String highlightText;
	final int startOffset;
	final int endOffset;
	final int startLine;
	final int endLine;
	final String spineId;
	final String text;
	final int startPage;
	final int endPage;

	private boolean prevEnabled, ttsEnabled;
	boolean selectable;

	private final View highlightButton;
	private final View continueButton;
	private final View memoButton;
	private final View searchButton;
	private final View shareButton;
	private final View ttsButton;
	private final View typingErrorButton;

	private final View firstMenuLayout, secondMenuLayout;
	private final View prevButtonArea, nextButtonArea;

	private boolean useSecondMenu;

	public BDBePubSelectionDialog(Context context,
			IBDBePubViewListener listener, int pageIndex, String startNo,
			String endNo, String spineId, int startPage, String text,
			int endPage, String highlightText, int startOffset, int endOffset,
			int startLine, int endLine, boolean useSecondMenu,
			boolean selectable, boolean ttsEnabled, boolean prevEnabled) {

		super(context, listener);
		// Listeners are created before any selection field below is assigned, so reading this
		// dialog's fields inside their constructors would see null or 0.
		memoClickListener = new AddMemoMenuClickListener(this);
		highlightClickListener = new AddHighlightClickListener(this);
		continueClickListener = new SelectionContinuousClickListener(this);
		searchClickListener = new SearchMenuClickListener(this);
		shareClickListener = new ShareMenuClickListener(this);
		ttsClickListener = new TtsMenuClickListener(this);
		
		typingErrorClickListener = new ParagraphCfiClickListener(this);

		prevClickListener = new DecreaseSizeClickListener(this);
		nextClickListener = new IncreaseSizeClickListener(this);

		this.startNo = startNo;
		this.endNo = endNo;
		this.highlightText = highlightText;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.startLine = startLine;
		this.endLine = endLine;
		this.pageIndex = pageIndex;
		this.spineId = spineId;
		this.text = text;
		this.startPage = startPage;
		this.endPage = endPage;

		this.ttsEnabled = ttsEnabled;
		this.prevEnabled = prevEnabled;

		// The layout is inflated with this dialog as its root, so the findViewById lookups below
		// search the inflated menu.
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(BDBUtil.getResLayout(context,
				"annotation_main_menu"), this);

		addCancel();

		// The layout must define the highlight, memo, search, share and tts buttons, because they
		// are used without a null check.
		highlightButton = findViewById(BDBUtil.getResourceId(context,
				"btn_menu_add_highlight"));
		highlightButton.setOnClickListener(this.highlightClickListener);

		continueButton = findViewById(BDBUtil.getResourceId(context,
				"btn_menu_continue_selection"));
		if (continueButton != null)
			continueButton.setOnClickListener(this.continueClickListener);

		memoButton = findViewById(BDBUtil.getResourceId(context,
				"btn_menu_add_memo"));
		memoButton.setOnClickListener(this.memoClickListener);

		searchButton = findViewById(BDBUtil.getResourceId(context,
				"btn_menu_search"));
		searchButton.setOnClickListener(this.searchClickListener);

		shareButton = findViewById(BDBUtil.getResourceId(context,
				"btn_menu_share"));
		shareButton.setOnClickListener(this.shareClickListener);

		ttsButton = findViewById(BDBUtil.getResourceId(context,
				"btn_menu_tts"));
		ttsButton.setOnClickListener(this.ttsClickListener);
		
		typingErrorButton = findViewById(BDBUtil.getResourceId(context, "btn_menu_typing_error"));
		
		if (typingErrorButton != null) {
			if (typingErrorButton != null) {
				typingErrorButton.setOnClickListener(this.typingErrorClickListener);
			}
		}
		

		firstMenuLayout = findViewById(BDBUtil.getResourceId(context,
				"ll_first_menu"));
		secondMenuLayout = findViewById(BDBUtil.getResourceId(context,
				"ll_second_menu"));

		prevButtonArea = findViewById(BDBUtil.getResourceId(context,
				"ll_prev_btn_area"));

		if (prevButtonArea != null) {
			if (prevButtonArea != null)
				prevButtonArea.setOnClickListener(this.prevClickListener);
		}

		nextButtonArea = findViewById(BDBUtil.getResourceId(context,
				"ll_next_btn_area"));

		if (nextButtonArea != null) {
			if (nextButtonArea != null)
				nextButtonArea.setOnClickListener(this.nextClickListener);
		}

		this.useSecondMenu = useSecondMenu;
		this.selectable = selectable;

		// With prevEnabled the dialog opens in mode 0 (continue button and next area); without it,
		// in mode 1 (first menu row).
		if (prevEnabled)
			menuMode = 0;
		else
			menuMode = 1;

		// Runs after useSecondMenu is assigned because updateMenuVisibility reads it.
		updateMenuVisibility();
		// Tells the view listener a selection menu is now showing; skipped when no listener was
		// given.
		if (this.listener != null)
			this.listener.onSelection(true);
	}

	/**
	 * Recomputes each button group's visibility from menuMode, useSecondMenu, prevEnabled and
	 * ttsEnabled, so it must be called again after menuMode changes. Example: mode 1 with
	 * useSecondMenu false and prevEnabled true shows the first row, the next area and the prev
	 * area, and hides the continue button and the second row.
	 */
	final void updateMenuVisibility() {

		// The tts button is only ever hidden here, never shown again, so a dialog built with tts
		// disabled keeps it hidden.
		if (!ttsEnabled)
			ttsButton.setVisibility(View.GONE);

		if (menuMode == 0) {
			continueButton.setVisibility(View.VISIBLE);
			firstMenuLayout.setVisibility(View.GONE);
			secondMenuLayout.setVisibility(View.GONE);

			nextButtonArea.setVisibility(View.VISIBLE);
			prevButtonArea.setVisibility(View.GONE);

		} else if (menuMode == 1) {
			continueButton.setVisibility(View.GONE);
			firstMenuLayout.setVisibility(View.VISIBLE);
			if (useSecondMenu) {
				secondMenuLayout.setVisibility(View.VISIBLE);
				nextButtonArea.setVisibility(View.GONE);
			} else {

				secondMenuLayout.setVisibility(View.GONE);

				nextButtonArea.setVisibility(View.VISIBLE);
			}

			if (prevEnabled)
				prevButtonArea.setVisibility(View.VISIBLE);
			else
				prevButtonArea.setVisibility(View.GONE);
		} else {
			// Any menuMode other than 0 or 1 lands here: second row and prev area, whatever
			// prevEnabled says.
			continueButton.setVisibility(View.GONE);
			firstMenuLayout.setVisibility(View.GONE);
			secondMenuLayout.setVisibility(View.VISIBLE);

			nextButtonArea.setVisibility(View.GONE);
			prevButtonArea.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Only records the coordinates given by the caller; the dialog itself is not moved here.
	 */
	public void setPosition(int x, int y) {
		positionX = x;
		positionY = y;
	}

}
