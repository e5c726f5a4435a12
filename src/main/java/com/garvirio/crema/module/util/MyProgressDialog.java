/*
 * Builds a progress dialog and sets its title, message, indeterminate style and cancelability
 * before showing it, all in one static call.
 */
package com.garvirio.crema.module.util;

import android.content.Context;
import android.app.ProgressDialog;

/**
 * Progress dialog shown by Utils.startProgress.
 */
public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context) {
		super(context);
	}

	public static MyProgressDialog show(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		MyProgressDialog dialog = new MyProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		// The dialog is already visible when returned, so the caller keeps the reference only to
		// dismiss it.
		dialog.show();
		return dialog;
	}
}
