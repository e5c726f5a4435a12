/*
 * Fetches a push registration token for the configured sender ID on the service's worker thread
 * and saves it through PMSUtil for other code to read.
 */
package com.drataro.sdk.push;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.drataro.sdk.common.util.PMSUtil;

import java.io.IOException;

public class GcmIntentService extends IntentService {
	private static final String TAG = "GCM instanceId";
	
	public GcmIntentService() {
		super(TAG);
	}

	@SuppressWarnings("unused")
	@Override
	protected void onHandleIntent(Intent intent) {
		InstanceID instanceID = InstanceID.getInstance(this);
		String token = "";
		String SenderId = PMSUtil.getGCMProjectId(getApplicationContext());
		try {
			// Blocks until the token arrives; on IOException the save below is skipped, so any
			// previously stored token stays in place.
			token = instanceID.getToken(SenderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
			Log.d(TAG, "token received");
			PMSUtil.setGCMToken(getApplicationContext(), token);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
