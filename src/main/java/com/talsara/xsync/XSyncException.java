/*
 * Checked exception carrying a numeric native error code along with its message, plus a nested
 * IOException subclass that carries the same kind of code for stream-based callers. checkError
 * turns a native return value into either a normal return (zero) or a thrown XSyncException,
 * picking the code and message from the constant table. Unrecognized values fall back to
 * XDRM_E_FAIL. Every constructor of both classes writes the message to the shared SimpleLogger
 * instance at error level, so an exception is logged when it is created, whether or not it is ever
 * thrown.
 */
package com.talsara.xsync;

import java.io.IOException;

/**
 * 
 * <pre>
 * XSync Exception Class
 * </pre>
 */
public class XSyncException extends Exception {

	// native exception reference table.
	public static final long XDRM_E_FAIL = 0x80004005L;
	
	public static final long XDRM_E_OUTOFMEMORY = 0x80000002L;
	public static final long XDRM_E_FILENOTFOUND = 0x80030002L;
	public static final long XDRM_E_INVALIDARG = 0x80070057L;
	public static final long XDRM_E_FILEOPEN = 0x8004C501L;
	public static final long XDRM_E_FILEREAD = 0x8004C502L;
	public static final long XDRM_E_FILEWRITE = 0x8004C503L;
	public static final long XDRM_E_FILESEEK = 0x8004C504L;
	public static final long XDRM_E_CNT_CANNOTSETKEY = 0x8004C401L;
	public static final long XDRM_E_KEY_GENERATIONFAIL = 0x8004C101L;
	public static final long XDRM_E_KEY_NOTSUPPORTLENGTH = 0x8004C102L;
	public static final long XDRM_E_KEY_NOTINITED = 0x8004C103L;

	public static final long XDRM_E_BUFFERTOOSMALL = 0x8007007AL;
	public static final long XDRM_ERR_NOTPROTECTED = 0x8004C301L;
	public static final long XDRM_ERR_NOTSUPPORTED = 0x8004C302L;
	/**
	 * LicenseInfo raises XDRM_ERR_LIC_INVALIDRIGHT directly when a permission element cannot be
	 * parsed.
	 */
	public static final long XDRM_ERR_LIC_INVALIDRIGHT = 0x8004C601L;
	public static final long XDRM_ERR_LIC_EXPIRED = 0x8004C602L;
	public static final long XDRM_ERR_LIC_ROLLBACK = 0x8004C605L;
	public static final long XDRM_ERR_LIC_NOT_YET_VALID = 0x8004C702L;
	public static final long XDRM_INVALID_DEVICEKEY = 0x8004C701L;
	public static final long XDRM_E_DST_DSSEEKERROR = 0x8004C707L;
	public static final long XDRM_ERR_PACKAGING = 0x8004C703L;
	
	private static final long serialVersionUID = -8024808106501824567L;

	/**
	 * <pre>
	 * error code
	 * </pre>
	 */
	private long errorCode = -1;

	/**
	 * <pre>
	 * constructor.
	 * </pre>
	 * 
	 * @param errorCode
	 * @param msg
	 */
	public XSyncException(long errorCode, String msg) {
		super(msg);
		this.errorCode = errorCode;
		SimpleLogger.getInstance().error(this, msg);
	}

	/**
	 * <pre>
	 * constructor.
	 * </pre>
	 * 
	 * @param errorCode
	 * @param msg
	 * @param e
	 */
	public XSyncException(long errorCode, String msg, Exception e) {
		super(msg, e);
		this.errorCode = errorCode;
		// e must not be null, because its message is appended to the logged text; it is also
		// chained as the cause through super.
		SimpleLogger.getInstance().error(this, msg + " : " + e.getMessage());
	}

	/**
	 * <pre>
	 * get error code.
	 * </pre>
	 * 
	 * @return : error code
	 */
	public long getErrorCode() {
		return errorCode;
	}

	/**
	 * <pre>
	 * check native error code.
	 * </pre>
	 * 
	 * @param errCode
	 * @throws XSyncException
	 */
	public static void checkError(long errCode) throws XSyncException {
		// The cast keeps only the low 32 bits, so a long constant such as 0x80004005L becomes the
		// negative int -2147467259 and matches the int case labels below; a native code passed as
		// a sign-extended negative long maps to the same case.
		int localErrCode = (int) (errCode & 0xFFFFFFFF);
		switch (localErrCode) {
		// Zero means success and is the only value that returns without throwing.
		case 0:
			break;
		case 0x80004005:
			throw new XSyncException(XDRM_E_FAIL, "unkown reason failed");
		case 0x80000002: // -2147483646
			throw new XSyncException(XDRM_E_OUTOFMEMORY, "out of memory");
		case 0x80030002: // -2147287038
			throw new XSyncException(XDRM_E_FILENOTFOUND, "file not found");
		case 0x80070057:
			throw new XSyncException(XDRM_E_INVALIDARG, "invalid arg");
		case 0x8004C501:
			throw new XSyncException(XDRM_E_FILEOPEN, "file open err");
		case 0x8004C502:
			throw new XSyncException(XDRM_E_FILEREAD, "file read err");
		case 0x8004C503:
			throw new XSyncException(XDRM_E_FILEWRITE, "file write err");
		case 0x8004C504:
			throw new XSyncException(XDRM_E_FILESEEK, "file seek err");
		case 0x8004C401:
			throw new XSyncException(XDRM_E_CNT_CANNOTSETKEY, "unable to set key");
		case 0x8004C101:
			throw new XSyncException(XDRM_E_KEY_GENERATIONFAIL, "decrypt key generation failed");
		case 0x8004C102:
			throw new XSyncException(XDRM_E_KEY_NOTSUPPORTLENGTH, "unsupported length for key");
		case 0x8004C103:
			throw new XSyncException(XDRM_E_KEY_NOTINITED, "key not initialized");
		case 0x8004C301:
			throw new XSyncException(XDRM_ERR_NOTPROTECTED, "not a xsync file - not a xdrm format");
		case 0x8004C302:
			throw new XSyncException(XDRM_ERR_NOTSUPPORTED, "not a xsync file - MADRM format");
		case 0x8007007A:
			throw new XSyncException(XDRM_E_BUFFERTOOSMALL, "bufefr is too small");
		case 0x8004C701:
			throw new XSyncException(XDRM_INVALID_DEVICEKEY, "invalid device key");
		case 0x8004C707:
			throw new XSyncException(XDRM_E_DST_DSSEEKERROR, "SQlite3 error");
		// Any other value, including the license and packaging codes that have no case above, is
		// reported as a generic failure, so the specific native code is lost.
		default:
			throw new XSyncException(XDRM_E_FAIL, "unkown reason failed");
		}
	}
	
	/**
	 * 
	 * <pre>
	 * IOException carrying an xsync error code.
	 * </pre>
	 */
	public static class IO extends IOException {

		public static final long XDRM_E_CNT_CANNOTSETKEY = 0x8004C401L;
		/**
		 * Defaults to -1 and is set by both constructors; it is a separate field from the outer
		 * class's errorCode.
		 */
		private long errorCode = -1;
		/**
		 * <pre>
		 * Constructor.
		 * </pre>
		 * 
		 * @param errorCode : error code
		 * @param message : error message
		 */
		public IO(long errorCode, String message) {
			super(message);
			this.errorCode = errorCode;
			SimpleLogger log = SimpleLogger.getInstance();
			log.error(this, message);
		}
		
		/**
		 * <pre>
		 * Constructor.
		 * </pre>
		 * 
		 * @param xe : XSync Exception
		 */
		public IO(XSyncException xe) {
			// Only the message and code are copied; the XSyncException is not passed as the cause,
			// so its stack trace does not appear in this exception's chain.
			super(xe.getMessage());
			this.errorCode = xe.errorCode;
			SimpleLogger log = SimpleLogger.getInstance();
			log.error(this, xe.getMessage());
		}
		
		/**
		 * <pre>
		 * getter.
		 * </pre>
		 * 
		 * @return : error code
		 */
		public long getErrorCode() {
			return errorCode;
		}
	}
}
