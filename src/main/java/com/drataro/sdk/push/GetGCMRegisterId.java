/*
 * Checks whether Google Play services can be used and fetches a GCM token for a sender id on a
 * pool thread, storing it with PMSUtil.setGCMToken. An empty sender id or an IOException leaves
 * the stored token as it was.
 */
package com.drataro.sdk.push;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.StringUtil;

import java.io.IOException;

/**
 * GCM 등록 토큰(registration_id)을 받아 저장한다.
 */
public class GetGCMRegisterId {

	/**
	 * Google Play 서비스를 쓸 수 있는지
	 */
	public static boolean checkPlayServices(Context context) {
		int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
		// Any code other than SUCCESS counts as unavailable; the code is only logged, and the user
		// is not asked to resolve it.
		if (resultCode != ConnectionResult.SUCCESS) {
			CLog.i("checkPlayServices:not available(" + resultCode + ")");
			return false;
		}
		return true;
	}

	/**
	 * 백그라운드에서 projectId(sender id)의 토큰을 받아 저장한다. projectId 가 없거나 받지 못하면 저장된 토큰은 그대로.
	 */
	public static void registerInBackground(final Context context, final String projectId) {
		// THREAD_POOL_EXECUTOR lets this run alongside other AsyncTasks instead of waiting behind
		// them on the default serial executor.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				if (StringUtil.isEmpty(projectId)) {
					CLog.e("registerInBackground:gcm_project_id is empty");
					return null;
				}
				try {
					// getToken does network I/O, so it stays off the main thread; the token is
					// stored only after this returns.
					String token = InstanceID.getInstance(context).getToken(projectId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
					CLog.i("registerInBackground:token received");
					PMSUtil.setGCMToken(context, token);
				} catch (IOException e) {
					CLog.e("registerInBackground:" + e.getMessage());
				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
