/*
 * Full-screen dimmed dialog asking for a password and its confirmation, each limited to 8
 * characters. Callers register a close listener and a positive listener, and each button calls its
 * listener, with which 0 for close and 1 for accept, before dismissing the dialog. The dialog does
 * not validate input itself: the positive listener can call isEmptyPassword, isSamePassword and
 * getPassword. Those read the fields that onCreate assigns, so they work only once the dialog has
 * been created.
 */
package com.garvirio.crema.lunar.ui.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.graphics.DPIUtil;
import com.quavolio.ebook.fourth.R;

public class SetPasswordDialog extends Dialog{
	private DialogInterface.OnClickListener closeButtonListener;
	private DialogInterface.OnClickListener positiveButtonListener;
	
	private EditText passwordTextView;
	private EditText passwordConfirmTextView;

	public SetPasswordDialog(Context context) {
		// Translucent theme with no title bar; onCreate adds the dimming.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A fresh LayoutParams defaults to match-parent width and height and replaces the window's
		// attributes, so the window fills the screen with 80% dim behind it.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);
		
		setContentView(R.layout.bookshelf_bookinfo_password);
		// On tablets the content is fixed at 400dp wide instead of its layout width.
		if (Utils.isTablet(getContext())) {
			View content = findViewById(R.id.bookInfo_password_layout);
			ViewGroup.LayoutParams params = content.getLayoutParams();
			params.width = (int) DPIUtil.getInstance().dp2px(400);
			content.setLayoutParams(params);
		}
		
		passwordTextView = (EditText)findViewById(R.id.bookInfo_password_text);
		passwordConfirmTextView = (EditText)findViewById(R.id.bookInfo_password_confirm_text);
		
		// Both fields share one 8-character length filter.
		InputFilter[] filterArray = { new InputFilter.LengthFilter(8) };
		passwordTextView.setFilters(filterArray);
		passwordConfirmTextView.setFilters(filterArray);
		
		Button btnClose = (Button)findViewById(R.id.bookInfo_password_closeBtn);
		Button btnAccept = (Button)findViewById(R.id.bookInfo_password_accept);
		
		btnClose.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	if (closeButtonListener != null) {
	        		// The listener runs before dismiss, so it can still read the fields.
	        		closeButtonListener.onClick(SetPasswordDialog.this, 0);
	        	}
	        	
	        	SetPasswordDialog.this.dismiss();
	        }
	    });
		
		btnAccept.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	if (positiveButtonListener != null) {
	        		// The dialog dismisses right after the listener returns, whatever the listener
	        		// decides.
	        		positiveButtonListener.onClick(SetPasswordDialog.this, 1);
	        	}
	        	
	        	SetPasswordDialog.this.dismiss();
	        }
	    });
	}
	
	public void setPositiveButton(DialogInterface.OnClickListener positiveButtonListener) {
		this.positiveButtonListener = positiveButtonListener;
	}
	
	public void setCloseButton(DialogInterface.OnClickListener closeButtonListener) {
		this.closeButtonListener = closeButtonListener;
	}
	
	/**
	 * True if either field is empty, e.g. "abc" and "" gives true.
	 */
	public boolean isEmptyPassword() {
		String password = passwordTextView.getText().toString();
		String confirmPassword = passwordConfirmTextView.getText().toString();
		
		return TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword);
	}
	
	/**
	 * An exact, case-sensitive comparison. Two empty fields count as equal, so callers check
	 * isEmptyPassword first.
	 */
	public boolean isSamePassword() {
		String password = passwordTextView.getText().toString();
		String confirmText = passwordConfirmTextView.getText().toString();
		
		return password.equals(confirmText);
	}
	
	public String getPassword() {
		return passwordTextView.getText().toString();
	}
}
