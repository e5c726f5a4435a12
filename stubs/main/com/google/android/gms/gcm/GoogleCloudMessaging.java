/*
 * Stand-in for Google Play services' GoogleCloudMessaging (com.google.android.gms:play-services-gcm),
 * which no registry serves. Only the member the push SDK uses: the scope name that
 * InstanceID.getToken takes for a GCM token.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

	public static final String INSTANCE_ID_SCOPE = "GCM";

	private GoogleCloudMessaging() {
	}
}
