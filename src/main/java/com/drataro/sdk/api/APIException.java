package com.drataro.sdk.api;

/**
 * An API failure with the SDK's result code (see IPMSConsts CODE_*) and its message.
 */
public class APIException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String code;
	private final String msg;

	public APIException(String code, String msg) {
		// getMessage() is code and msg joined by ':', e.g. "100:fail"; a null part prints as
		// "null".
		super(code + ":" + msg);
		this.code = code;
		this.msg = msg;
	}

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
