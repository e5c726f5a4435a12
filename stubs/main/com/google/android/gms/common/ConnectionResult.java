/*
 * Stand-in for Google Play services' ConnectionResult (com.google.android.gms:play-services-base),
 * which no registry serves: the result codes the push SDK's Play services check compares against.
 */
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;

	private ConnectionResult() {
	}
}
