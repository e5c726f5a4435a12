package com.garvirio.crema.lunar.sync.connection.request;

/**
 * 카드번호 등록
 *
 */
public class RequestCremaCouponRegist extends ReqBaseObject {
	
	public String couponNo = "";

	public String deviceSerialNo = "";	// 기기 검증 값
	
	public String storeId = "";			// 매장 아이디
	public String userNo = "";			// 회원Seq
	public String userId = "";			// 회원Id
	
	public String getMethodName() {
		return "RequestCremaCouponRegist";
	}
}
