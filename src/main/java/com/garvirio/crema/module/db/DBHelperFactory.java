/*
 * An instance wrapper that returns DBHelper.getInstance for the given Context.
 */
package com.garvirio.crema.module.db;

import android.content.Context;

public class DBHelperFactory {
	public DBHelper getDBHelper(Context c){
		return DBHelper.getInstance(c);
	}
}
