/*
 * Carries a license or certificate failure as a numeric code plus a message, both held in public
 * fields set by the constructor. Code and message constants come in pairs with the same suffix.
 * getErrMessage maps a code to its paired text, so a caller holding only a code can build the
 * exception. The constructor passes nothing to the Throwable superclass, so getMessage() returns
 * null and the text lives only in errorMessage.
 */
package kr.co.evvitia.common;

/**
 * @file	VwCertificateException.java
 * @brief	라이선스/인증 관련 에러를 관리하는 Exception 클래스
 * @remarks 라이선스/인증 관련 에러를 관리하는 Exception 클래스
 * 
 */
public class VwCertificateException extends Exception {

	/**
	 * Serialisation Version UID
	 */
	private static final long serialVersionUID = 0x1;
	
	//CD-KEY 관련 오류
	public static final int ERROR_CODE_LICE_M1	= -1;
	public static final int ERROR_CODE_LICE_M2	= -2;
	public static final int ERROR_CODE_LICE_M3	= -3;
	public static final int ERROR_CODE_LICE_M4	= -4;
	public static final int ERROR_CODE_LICE_M55 = -55;
	public static final int ERROR_CODE_LICE_M56 = -56;
	public static final int ERROR_CODE_LICE_M57 = -57;
	
	/**
	 * Common errors. Code -155 also serves as the fallback text in getErrMessage.
	 */
	public static final int ERROR_CODE_COMM_155 = -155;
	public static final int ERROR_CODE_COMM_156 = -156;
	
	/**
	 * Codes -100 to -108 and -300, each paired with the message constant of the same suffix.
	 */
	public static final int ERROR_CODE_LICE_M100 = -100;
	public static final int ERROR_CODE_LICE_M101 = -101;
	public static final int ERROR_CODE_LICE_M102 = -102;
	public static final int ERROR_CODE_LICE_M103 = -103;
	public static final int ERROR_CODE_LICE_M104 = -104;
	public static final int ERROR_CODE_LICE_M105 = -105;
	public static final int ERROR_CODE_LICE_M106 = -106;
	public static final int ERROR_CODE_LICE_M107 = -107;
	public static final int ERROR_CODE_LICE_M108 = -108;
	public static final int ERROR_CODE_LICE_M300 = -300;
	
	public static final String ERROR_MSG_LICE_M1	= "amdin_id와 admin_pw가 올바르지 않은 경우에 발생합니다.";
	public static final String ERROR_MSG_LICE_M2	= "Invalid CD-KEY.";
	public static final String ERROR_MSG_LICE_M3	= "CD-KEY : Issued maximum count has been exceeded.";
	public static final String ERROR_MSG_LICE_M4	= "접근 권한이 없는 CD-KEY입니다.";	
	public static final String ERROR_MSG_LICE_M55 	= "It occurres UNKNOWN EXCEPTION.";
	public static final String ERROR_MSG_LICE_M56 	= "It has no Certificate's contents.";
	public static final String ERROR_MSG_LICE_M57 	= "Invalid format for License";
	
	public static final String ERROR_MSG_COMM_155 	= "It occurres UNKNOWN EXCEPTION.";
	public static final String ERROR_MSG_COMM_156 	= "Parameter is NULL.";
	
	public static final String ERROR_MSG_LICE_M100 	= "If the cd-key is requested over than 3times. The IP address that has been requesting the cd-key is blocked by the server.";
	public static final String ERROR_MSG_LICE_M101 	= "Android context path is NULL.";
	public static final String ERROR_MSG_LICE_M102 	= "It has no Device's info file.";
	public static final String ERROR_MSG_LICE_M103 	= "It has no Certificate's file";
	public static final String ERROR_MSG_LICE_M104 	= "It has no Certificate's contents.";
	public static final String ERROR_MSG_LICE_M105 	= "WifiService: Current process has android.permission.ACCESS_WIFI_STATE. , android.permission.CHANGE_WIFI_STATE";
	public static final String ERROR_MSG_LICE_M106 	= "Wifi' MacAddress is NULL.";
	public static final String ERROR_MSG_LICE_M107 	= "INTERNET: Current process has android.permission.INTERNET. or Is not connected to the Internet. ";
	public static final String ERROR_MSG_LICE_M108 	= "File: Current process has android.permission.WRITE_EXTERNAL_STORAGE.";
	public static final String ERROR_MSG_LICE_M300 	= "HostID is incorrect.";
	
	/**
	 * These fields are public and mutable. Only the constructor sets them here.
	 */
	public int    errorCode;
	public String errorMessage;
	
	/**
	 * Code and message are taken separately and are never checked against each other.
	 * getErrMessage(errorCode) supplies the matching text.
	 */
	public VwCertificateException(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
	
	/**
	 * Looks up the text for a code, so -57 gives "Invalid format for License". Any unlisted code,
	 * such as 0 or -5, falls to the default and gets the -155 unknown-exception text. The result
	 * is therefore never null.
	 */
	public static String getErrMessage(int errCode) {
		String errMsg = null;
		switch (errCode){
		case ERROR_CODE_LICE_M1 : errMsg = ERROR_MSG_LICE_M1;  break;
		
		case ERROR_CODE_LICE_M2 : errMsg = ERROR_MSG_LICE_M2;  break;
		case ERROR_CODE_LICE_M3 : errMsg = ERROR_MSG_LICE_M3;  break;
		case ERROR_CODE_LICE_M4 : errMsg = ERROR_MSG_LICE_M4;  break;
		// Codes -55 and -155 carry identical text, as do -56 and -104. A message alone therefore
		// does not identify its code.
		case ERROR_CODE_LICE_M55: errMsg = ERROR_MSG_LICE_M55; break; 
		case ERROR_CODE_LICE_M56: errMsg = ERROR_MSG_LICE_M56; break;
		case ERROR_CODE_LICE_M57: errMsg = ERROR_MSG_LICE_M57; break;
		
		case ERROR_CODE_COMM_155 : errMsg = ERROR_MSG_COMM_155; break;
		case ERROR_CODE_COMM_156 : errMsg = ERROR_MSG_COMM_156; break;
		
		case ERROR_CODE_LICE_M100 : errMsg = ERROR_MSG_LICE_M100; break;
		case ERROR_CODE_LICE_M101 : errMsg = ERROR_MSG_LICE_M101; break;
		case ERROR_CODE_LICE_M102 : errMsg = ERROR_MSG_LICE_M102; break;
		case ERROR_CODE_LICE_M103 : errMsg = ERROR_MSG_LICE_M103; break;
		case ERROR_CODE_LICE_M104 : errMsg = ERROR_MSG_LICE_M104; break;
		case ERROR_CODE_LICE_M105 : errMsg = ERROR_MSG_LICE_M105; break;
		case ERROR_CODE_LICE_M106 : errMsg = ERROR_MSG_LICE_M106; break;
		case ERROR_CODE_LICE_M107 : errMsg = ERROR_MSG_LICE_M107; break;
		case ERROR_CODE_LICE_M108 : errMsg = ERROR_MSG_LICE_M108; break;
		case ERROR_CODE_LICE_M300 : errMsg = ERROR_MSG_LICE_M300; break;
		
		default		: errMsg = ERROR_MSG_COMM_155; break;
		}
		
		return errMsg;
	}
}
