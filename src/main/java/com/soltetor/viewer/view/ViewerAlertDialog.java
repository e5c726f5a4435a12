package com.soltetor.viewer.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The viewer's notice: a message from the app's strings with one button to close it.
 */
public class ViewerAlertDialog extends AlertDialog {

	public ViewerAlertDialog(Context context, int messageId) {
		super(context);
		setMessage(context.getString(messageId));
		// With a null listener the OK button only dismisses the dialog.
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (OnClickListener) null);
	}
}
