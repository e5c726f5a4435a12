/*
 * Builds the share submenu for a selection. It inflates the share layout into itself, binds the
 * facebook, twitter and evernote buttons to listener objects that are handed this dialog, and
 * stores the selection data in package-private final fields. The evernote button may be absent
 * from the layout; the other two must exist.
 */
package com.lanbevia.runaengine.epubviewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lanbevia.runaengine.common.BDBUtil;

public class BDBePubShareDialog extends BDBePubMenuDialog {

	private final View.OnClickListener facebookClickListener;
	private final View.OnClickListener twitterClickListener;
	private final View.OnClickListener evernoteClickListener;

	final int pageIndex;
	final String startNo;
	final String endNo;
	final String highlightText;
	/**
	 * positionX and positionY hold the startOffset and endOffset constructor arguments
	 * respectively.
	 */
	final int positionX;
	final int positionY;
	final int startLine;
	final int endLine;
	final String spineId;
	final String text;
	final int startPage;
	final int endPage;
	/**
	 * Filled from the selectedText constructor argument.
	 */
	final String annotationCfi;

	private final View facebookButton;
	private final View twitterButton;
	private final View evernoteButton;


	BDBePubShareDialog(Context context,
			IBDBePubViewListener listener, int pageIndex, String startNo,
			String endNo, String spineId, int startPage, String text,
			int endPage, String highlightText, int startOffset, int endOffset,
			int startLine, int endLine, String selectedText) { 
		super(context, listener);
		// Listeners are built before any field is assigned, so reading this dialog's fields inside
		// their constructors would see null or 0.
		facebookClickListener = new FacebookShareClickListener(this);
		twitterClickListener = new TwitterShareClickListener(this);
		evernoteClickListener = new ShareMenuClickListener2(this);

		this.startNo = startNo;
		this.endNo = endNo;
		this.highlightText = highlightText;
		this.positionX = startOffset;
		this.positionY = endOffset;
		this.startLine = startLine;
		this.endLine = endLine;
		this.pageIndex = pageIndex;
		this.spineId = spineId;
		this.text = text;
		this.startPage = startPage;
		this.endPage = endPage;

		this.annotationCfi = selectedText;
				
		// Inflating with this dialog as root makes the findViewById lookups below search the share
		// layout.
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(BDBUtil.getResLayout(context,
				"annotation_share_menu"), this);
		
		addCancel();

		facebookButton = findViewById(BDBUtil.getResourceId(context,
				"btn_menu_facebook"));
		facebookButton.setOnClickListener(this.facebookClickListener);

		twitterButton = findViewById(BDBUtil.getResourceId(context,
				"btn_menu_twitter"));
		twitterButton.setOnClickListener(this.twitterClickListener);
 
		evernoteButton = findViewById(BDBUtil.getResourceId(context,
				"btn_menu_evernote"));
		if(evernoteButton != null)
			evernoteButton.setOnClickListener(this.evernoteClickListener);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

}
