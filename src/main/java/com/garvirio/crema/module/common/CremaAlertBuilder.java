package com.garvirio.crema.module.common;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The alert dialog builder app A's screens use for their alerts (light dialog theme).
 */
public class CremaAlertBuilder extends AlertDialog.Builder {

	public CremaAlertBuilder(Context context) {
		// Every alert gets this theme, whatever theme the given context carries.
		super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
	}
}
