package com.drataro.sdk.common.util;

import android.content.Context;
import android.database.Cursor;

import com.drataro.sdk.bean.Data;
import com.drataro.sdk.db.PMSDB;

/**
 * PMSDB 의 TBL_DATA(KEY/VALUE)에 설정값을 저장하고 읽는다.
 */
public class DataKeyUtil {

	/**
	 * 저장된 값이 없거나 읽지 못하면 "" (null 아님)
	 */
	public static String getDBKey(Context context, String key) {
		String value = "";
		Cursor c = PMSDB.getInstance(context).selectKey(key);
		if (c != null) {
			try {
				// Only the first row is read, and the cursor is closed in every case.
				if (c.moveToFirst()) {
					value = new Data(c).value;
				}
			} catch (Exception e) {
				value = "";
			} finally {
				c.close();
			}
		}
		return value == null ? "" : value;
	}

	/**
	 * 키가 있으면 값을 바꾸고, 없으면 새로 넣는다.
	 */
	public static synchronized void setDBKey(Context context, String key, String value) {
		// synchronized so two callers of this method cannot both see the key as missing and insert
		// it twice.
		PMSDB db = PMSDB.getInstance(context);
		if (db.selectKeyData(key) > 0) {
			db.updateDataValue(key, value);
		} else {
			Data data = new Data();
			data.key = key;
			data.value = value;
			db.insertDataValue(data);
		}
	}
}
