/*
 * Queries a one-time authentication status by the int authNo.
 */
package com.garvirio.crema.lunar.sync.connection.request;

public class ReqGetOneTimeAuthStatus extends ReqBaseObject {
	public int authNo;

	@Override
	public String getMethodName() {
		return "GetOneTimeAuthStatus";
	}
}
