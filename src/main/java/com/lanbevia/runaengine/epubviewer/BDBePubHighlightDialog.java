/*
 * Builds the popup shown for an existing highlight. It inflates the highlight menu layout into
 * itself, adds a cancel control, and attaches change-colour, delete, highlight-to-memo and share
 * listeners. Each listener is created in a field initializer, so it exists before the constructor
 * body runs. Each listener is given this dialog, through which the listeners can reach
 * annotationId, posX, posY and annotationItem.
 */
package com.lanbevia.runaengine.epubviewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lanbevia.runaengine.common.BDBUtil;

public class BDBePubHighlightDialog extends AnnotationPopup {

	private final View.OnClickListener changeColorListener = new HighlightChangeColorClickListener(this);
	final String annotationId;
	/**
	 * Unlike the memo dialog, the position stays mutable here through setPosition.
	 */
	int posX;
	int posY;
	BDBePubAnnotationItem annotationItem;	

	private final View.OnClickListener deleteListener = new HighlightDeleteClickListener(this);
	private final View changeColorButton;
	private final View deleteButton;
	
	private final View.OnClickListener highlightToMemoListener = new HighlightToMemoClickListener(this);
	private final View highlightToMemoButton;
	
	private final View.OnClickListener shareListener = new HighlightApplyClickListener(this);
	private final View shareButton;
	
	BDBePubHighlightDialog(Context context, IBDBePubViewListener listener, String annotationId, int x, int y, BDBePubAnnotationItem item) {
		super(context, listener);
		
		this.annotationId = annotationId;
		this.posX = x;
		this.posY = y;
		this.annotationItem = item;
		
		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(BDBUtil.getResLayout(context,"annotation_highlight_menu"), this);
		
		addCancel();

		// The change-colour and delete buttons must exist in the layout, because they are used
		// without a null check; the memo and share buttons are optional.
		changeColorButton = findViewById(BDBUtil.getResourceId(context,"btn_menu_changecolor"));
		changeColorButton.setOnClickListener(changeColorListener);

		deleteButton = findViewById(BDBUtil.getResourceId(context,"btn_menu_del_highlight"));
		deleteButton.setOnClickListener(deleteListener);
		
		highlightToMemoButton = findViewById(BDBUtil.getResourceId(context,"btn_menu_highlight_to_memo"));
		if (highlightToMemoButton != null) {
			highlightToMemoButton.setOnClickListener(highlightToMemoListener);			
		}
		
		shareButton = findViewById(BDBUtil.getResourceId(context, "btn_menu_highlight_share"));
		if(shareButton != null){
			shareButton.setOnClickListener(shareListener);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	public void setPosition(int x, int y){
		posX = x;
		posY = y;
	}
}
