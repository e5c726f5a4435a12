/*
 * Holds the status code and message of the last request for subclasses, which reset them before
 * each call and set them once a response arrives.
 */
package kr.co.beltevan.lib.http;

import kr.co.beltevan.android.lib.http.BFAHttpURLConnection;

public abstract class BFHttpConnection implements BFHttp {
	private int resCode;
	private String resMsg;
	
	public BFHttpConnection() {
		resetResponse();
	}
	
	/**
	 * Returns a BFAHttpURLConnection, not a BFHttpClientConnection.
	 */
	public static BFHttpConnection newInstance() {
		return new BFAHttpURLConnection();
	}
	
	protected void resetResponse() {
		// 0 and unknown mark that no response has been recorded since the last reset.
		resCode = 0;
		resMsg = "unknown";
	}

	@Override
	public int getResponseCode() {
		return resCode;
	}

	@Override
	public void setResponseCode(int code) {
		this.resCode = code;
	}

	@Override
	public String getResponseMessage() {
		return resMsg;
	}

	@Override
	public void setResponseMessage(String msg) {
		this.resMsg = msg;
	}
}
