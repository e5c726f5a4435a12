package com.drataro.sdk.common.util;

import android.content.Context;

import com.drataro.sdk.IPMSConsts;

import java.io.InputStream;
import java.util.Properties;

/**
 * 앱 assets 의 pms.properties 를 읽는다. 한 번 읽은 내용은 프로세스가 끝날 때까지 쓴다.
 */
public class ProPertiesFileUtil implements IPMSConsts {

	private static Properties sProperties = null;

	/**
	 * 값의 앞뒤 공백은 뗀다. 키가 없거나 파일을 읽지 못하면 null.
	 */
	public static String getString(Context context, String key) {
		String value = load(context).getProperty(key);
		return value == null ? null : value.trim();
	}

	/**
	 * synchronized so that concurrent first calls read the file only once.
	 */
	private static synchronized Properties load(Context context) {
		if (sProperties == null) {
			Properties props = new Properties();
			InputStream in = null;
			try {
				in = context.getAssets().open(PMS_PROPERY_NAME);
				props.load(in);
				sProperties = props;
			} catch (Exception e) {
				android.util.Log.e("PMS", "cannot read " + PMS_PROPERY_NAME + ": " + e);
				// A failed read is not cached: the empty properties go back and the next call
				// tries the file again.
				return props;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return sProperties;
	}
}
