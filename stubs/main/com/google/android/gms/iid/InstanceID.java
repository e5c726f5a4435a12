/*
 * Stand-in for Google Play services' InstanceID (com.google.android.gms:play-services-iid), which no
 * registry serves. There is no Google server here: the instance id is made once per app and kept in
 * the app's own preferences, and a token is derived from it, the sender id and the scope, so the same
 * app asking for the same sender gets the same token.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class InstanceID {

	private static final String PREFS = "com.google.android.gms.appid";
	private static final String KEY_ID = "|S|id";

	private final Context mContext;

	private InstanceID(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context);
	}

	public String getId() {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
			prefs.edit().putString(KEY_ID, id).commit();
		}
		return id;
	}

	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
		if (authorizedEntity == null || authorizedEntity.length() == 0 || scope == null || scope.length() == 0) {
			throw new IOException("INVALID_PARAMETERS");
		}
		String id = getId();
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] digest = md.digest((mContext.getPackageName() + "|" + id + "|" + authorizedEntity + "|" + scope)
					.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(id).append(':');
			for (int i = 0; i < 24; i++) {
				sb.append(String.format("%02x", digest[i] & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
