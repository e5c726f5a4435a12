/*
 * Requests a one-time authentication number; its String fields stay null until assigned.
 */
package com.garvirio.crema.lunar.sync.connection.request;

public class ReqGetOneTimeAuthNumber extends ReqBaseObject {
	public String storeId;
	public String userId;
	public String userNo;

	@Override
	public String getMethodName() {
		return "GetOneTimeAuthNumber";
	}
}
