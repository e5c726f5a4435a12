/*
 * Builds the popup shown for an existing memo. It inflates the memo menu layout, adds a cancel
 * control, and attaches change-colour, view, delete and share listeners, each given this dialog.
 * The position is final and is fixed at construction.
 */
package com.lanbevia.runaengine.epubviewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lanbevia.runaengine.common.BDBUtil;

public class BDBePubMemoDialog extends AnnotationPopup {
	final String annotationId;
	final int posX;
	final int posY;
	BDBePubAnnotationItem annotationItem;
	
	private final View.OnClickListener changeColorListener = new MemoChangeColorClickListener(this);
	private final View changeColorButton;
	
	private final View.OnClickListener viewMemoListener = new MemoViewClickListener(this);
	private final View viewMemoButton;
	
	private final View.OnClickListener deleteMemoListener = new MemoDeleteClickListener(this);
	private final View deleteMemoButton;
	
	private final View.OnClickListener shareListener = new MemoApplyClickListener(this);
	private final View shareButton;
	
	BDBePubMemoDialog(Context context, IBDBePubViewListener listener, String annotationId, int x, int y, BDBePubAnnotationItem item) {
		super(context, listener);
		
		this.annotationId = annotationId;
		this.posX = x;
		this.posY = y;
		this.annotationItem = item;
		
		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(BDBUtil.getResLayout(context,"annotation_memo_menu"), this);
		
		addCancel();

		// The change-colour, view and delete buttons must exist in the layout; the share button is
		// optional and is wired only when found.
		changeColorButton = findViewById(BDBUtil.getResourceId(context,"btn_menu_changecolor"));
		changeColorButton.setOnClickListener(changeColorListener);

		viewMemoButton = findViewById(BDBUtil.getResourceId(context,"btn_menu_view_memo"));
		viewMemoButton.setOnClickListener(viewMemoListener);
		
		deleteMemoButton = findViewById(BDBUtil.getResourceId(context,"btn_menu_del_memo"));
		deleteMemoButton.setOnClickListener(deleteMemoListener);
		
		shareButton = findViewById(BDBUtil.getResourceId(context, "btn_menu_memo_share"));
		if(shareButton != null){
			shareButton.setOnClickListener(shareListener);
		}

	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
}
