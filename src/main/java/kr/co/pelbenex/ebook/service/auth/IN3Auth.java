/*
 * Carries the outcome of one login attempt: a numeric result code, a message, the credentials and
 * server address used, and, after a successful DRM login, the license list and user id. The
 * service fills one new instance per attempt through the setters. Callers then compare getCode()
 * with the constants below.
 */
package kr.co.pelbenex.ebook.service.auth;

import java.io.Serializable;
import java.util.List;

import kr.co.pelbenex.ebook.drm.LicenseItem;

public class IN3Auth implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Result codes: general ones here, 3xx for the CMS step and 4xx for the DRM step;
	 * IN3AuthServiceImpl assigns only LOGIN_OK, LOGIN_FAIL, DRM_SERVER_FAIL and DRM_LOGIN_FAIL.
	 */
	public static int LOGIN_FAIL = -1;
	public static int NETWORK_FAIL = 0;
	public static int SERVER_FAIL = 101;
	public static int LOGIN_OK = 200;
	
	public static int CMS_SERVER_FAIL = 301;
	public static int CMS_LOGIN_FAIL = 302;
	
	public static int DRM_SERVER_FAIL = 401;
	public static int DRM_LOGIN_FAIL = 402;

	/**
	 * Starts at LOGIN_FAIL, so an instance whose code was never set reads as a failed login.
	 */
	private int code = LOGIN_FAIL;
	private String message; //Ex)실패 메시지 등
	
	private String logonID; // 로그인 siteId , in3 siteId
	private String logonPassword; // 로그인 password , in3 siteKey
	private String uniqueId; 

	private String cmsURL; // siteUrl , in3 siteUrl
	private String drmURL; 

	private List<LicenseItem> licenseList;
	
	/**
	 * Raw DRM result code string, e.g. "2" when the DRM server reported a login error; it stays
	 * null after a CMS-only attempt.
	 */
	private String msgCode;
	
	
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
	public String getLogonID() {
		return logonID;
	}
	public void setLogonID(String logonID) {
		this.logonID = logonID;
	}
	public String getLogonPassword() {
		return logonPassword;
	}
	public void setLogonPassword(String logonPassword) {
		this.logonPassword = logonPassword;
	}
	public String getUniqueId() {
		return uniqueId;
	}
	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}
	public String getCmsURL() {
		return cmsURL;
	}
	public void setCmsURL(String cmsURL) {
		this.cmsURL = cmsURL;
	}
	public String getDrmURL() {
		return drmURL;
	}
	public void setDrmURL(String drmURL) {
		this.drmURL = drmURL;
	}
	public List<LicenseItem> getLicenseList() {
		return licenseList;
	}
	public void setLicenseList(List<LicenseItem> licenseList) {
		this.licenseList = licenseList;
	}
	public String getMsgCode() {
		return msgCode;
	}
	public void setMsgCode(String msgCode) {
		this.msgCode = msgCode;
	}
	
}
