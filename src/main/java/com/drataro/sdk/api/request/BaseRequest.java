/*
 * Base for request classes: its constructor hands each subclass the caller's context, a new
 * APIManager and Prefs for it, and the shared PMSDB instance.
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.db.PMSDB;

public class BaseRequest implements IPMSConsts {

	protected Context mContext;
	protected APIManager apiManager;
	protected Prefs mPrefs;
	protected boolean isComplete;
	protected PMSDB mDB; 

	public BaseRequest(Context context) {
		
		mContext = context;
		apiManager = new APIManager(mContext);
		mPrefs = new Prefs(context);
		mDB = PMSDB.getInstance(context);

	}
	
}
