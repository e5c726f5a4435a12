/*
 * Exception with an optional public errorCode alongside the standard Throwable constructors. Codes
 * and messages are exposed as paired constants with matching suffixes, but nothing here maps one
 * to the other.
 */
package kr.co.evvitia.common;

/**
 * @file	VwException.java
 * @brief	Exception class for license and common errors
 * @remarks Exception class for license and common errors
 *
 */

public class VwException extends Exception {

    /**
     * These codes overlap numerically with VwCertificateException but carry different meanings.
     * Here -1 pairs with the context-path text, which there belongs to -101.
     */
    public static final int ERROR_CODE_LICE_1 = -1;
    public static final int ERROR_CODE_LICE_2 = -2;
    public static final int ERROR_CODE_LICE_3 = -3;
    public static final int ERROR_CODE_LICE_4 = -4;
    public static final int ERROR_CODE_LICE_5 = -5;
    public static final int ERROR_CODE_LICE_6 = -6;
    public static final int ERROR_CODE_COMM_55 = -55;
    public static final int ERROR_CODE_COMM_56 = -56;

    public static final String ERROR_MSG_LICE_1 = "Android context path is NULL.";
    public static final String ERROR_MSG_LICE_2 = "It has no Device's info file.";
    public static final String ERROR_MSG_LICE_3 = "It has no Certificate's file";
    public static final String ERROR_MSG_LICE_4 = "It has no Certificate's contents.";
    public static final String ERROR_MSG_LICE_5 = "WifiService: Current process has android.permission.ACCESS_WIFI_STATE.";
    public static final String ERROR_MSG_LICE_6 = "Wifi' MacAddress is NULL.";
    public static final String ERROR_MSG_COMM_55 = "It occurres UNKNOWN EXCEPTION.";
    public static final String ERROR_MSG_COMM_56 = "Parameter is NULL.";

    /**
     * Every constructor except the int one leaves this at 0, so a value of 0 means no code was
     * supplied.
     */
    public int errorCode;

    public VwException() {
        super();
    }

    public VwException(String detailMessage) {
        super(detailMessage);
    }

    public VwException(Throwable throwable) {
        super(throwable);
    }

    public VwException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Sets only the code, so getMessage() returns null and there is no cause.
     */
    public VwException(int errorCode) {
        super();
        this.errorCode = errorCode;
    }
}
