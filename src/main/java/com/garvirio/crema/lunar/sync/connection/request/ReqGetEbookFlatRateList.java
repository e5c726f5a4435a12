/*
 * Requests the flat-rate ebook list since syncDate; the method name carries compression=1 as a
 * query parameter.
 */
package com.garvirio.crema.lunar.sync.connection.request;

public class ReqGetEbookFlatRateList extends ReqBaseObject {

	/**
	 * Not a String, so encodeValues does not touch it.
	 */
	public int version = 0; 	// 버전
	public String syncDate = ""; 	// 마지막수신일
	public String storeId = "";		// 스토어ID
	public String userId = ""; 	// 사용자
	public String userNo = ""; 	// 사용자번호

	public ReqGetEbookFlatRateList(){
	}
	
	
	@Override
	public String getMethodName() {
		return "GetEbookFlatRateList?compression=1";
	}

}
