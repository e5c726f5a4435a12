package com.garvirio.crema.lunar.sync.connection.request;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

/**
 * One bookshelf entry; every value is a string, including numeric counters and percentages.
 */
public class SyncBookshelfEbookList extends CremaJsonObject {
	public String seq = "0";
	public String statusCd = "";
	public String ebookId = "";	// 전자책ID
	public String favor = "0";	// 선호도
	// 최근 읽은 페이지 %
	public String lastReadPercent = "0";
	// 최근 업데이트 날짜
	public String lastUpdateDate = "";
	
	/**
	 * Defaults to unread, so an entry built without read state is reported as unread rather than
	 * finished.
	 */
	public String finishRead = "2"; // 2(unread: 미독)
	public String finishReadCount = "0";
	// 완독일
	public String finishReadDate = "";
}
