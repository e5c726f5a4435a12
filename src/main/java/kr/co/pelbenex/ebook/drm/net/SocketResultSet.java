/*
 * Holds the outcome of one server exchange: a result code and message, a map of named string
 * values, and a list of license items. The code and message stay null unless set by the
 * constructor or setters. The map and list start empty.
 */
package kr.co.pelbenex.ebook.drm.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.pelbenex.ebook.drm.LicenseItem;

/**
 *
 * HTTP Socket 통신 결과 값 객체
 */
public class SocketResultSet {
	
	/**
	 * The result code value that denotes success.
	 */
	public static final String RESULT_OK = "0";
	
	private String resCode	= null;
	private String resMsg 	= null;
	
	private Map<String, String> valueSet = new HashMap<String, String>();
	
	private List<LicenseItem> licenseList = new ArrayList<LicenseItem>();
	
	public SocketResultSet() {}
	
	public SocketResultSet(String resCode, String resMsg) {
		this.resCode = resCode;
		this.resMsg = resMsg;
	}
	
	public void setResCode(String resCode)		{ this.resCode = resCode; }
	public String getResCode() 					{ return this.resCode; }	
	public void setResMessage(String resMsg) 	{ this.resMsg = resMsg; }	
	public String getResMessage()			 	{ return this.resMsg; }	
	
	public void putValue(String key, String value) 	{ valueSet.put(key, value); }	
	public String getValue(String key) 				{ return valueSet.get(key); }	
	/**
	 * Returns the live map, so changes made through it are seen by getValue.
	 */
	public Map<String, String> getValueSet() 		{ return valueSet; }
	
	/**
	 * Stores the given list itself rather than a copy, so the caller and this object share it.
	 */
	public void setLicenseList(List<LicenseItem> licenseList)	{ this.licenseList = licenseList; }
	public List<LicenseItem> getLicenseList() 					{ return this.licenseList; }
	
}
