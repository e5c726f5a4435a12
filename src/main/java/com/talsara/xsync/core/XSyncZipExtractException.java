/*
 * A checked exception that carries an int code with its message; the constructor accepts any int,
 * and the public constants give the named codes.
 */
package com.talsara.xsync.core;

/**
 * XSyncZipExtractor에서 사용하는 예외
 * 
 */
public class XSyncZipExtractException extends Exception 
{
	public static final int ALREADY_EXISTS_DIRECTORY = 1000;
	public static final int ALREADY_EXISTS_FILE = 1001;
	public static final int CAN_NOT_CREATE_DIRECTORY = 1002;
	public static final int CAN_NOT_CREATE_FILE = 1003;
	public static final int INTERNAL_ERROR = 1100;

	private static final long serialVersionUID = -6480190346534143443L;
	private int errorCode = 0;
	
	public XSyncZipExtractException(int errorCode, String message)
	{
		super(message);
		this.errorCode = errorCode;
	}
	
	public int getErrorCode()
	{
		return errorCode;
	}

}
