/*
 * Stand-in for Google Play services' GoogleApiAvailability (com.google.android.gms:play-services-base),
 * which no registry serves. Here the services are the stand-ins in stubs/main (InstanceID), which
 * need nothing installed, so they are available to every app that has a package name.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return INSTANCE;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		return context != null && context.getPackageName() != null ? ConnectionResult.SUCCESS
				: ConnectionResult.SERVICE_MISSING;
	}
}
