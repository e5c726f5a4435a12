/*
 * Response model for annotation and page sync. The top level carries the account, device and trace
 * details, and syncEbookList holds one EbookList per book. Each EbookList groups that book's
 * memos, highlights, bookmarks, last-read position, status entries and one SyncDraledexPdf record.
 * Every value, counts and percentages included, is held as a String, so callers parse numbers
 * themselves.
 */
package com.garvirio.crema.lunar.sync.connection.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

import java.util.ArrayList;

public class ResAnnotatePageSync extends ResBaseObject {
	public String storeId;
	public String userNo;
	public String userId;
	
	public String password;
	
	/**
	 * Device has its own resultCode and resultMessage, separate from the inherited ones that
	 * isSuccess reads.
	 */
	public Device deviceInfo;
	public static class Device extends CremaJsonObject {
		public String deviceId;
		public String deviceType;
		public String deviceName;
		
		public String status;
		public String resultCode;
		public String resultMessage;
	}
	
	/**
	 * ebook and deviceList are plain String fields here, not structured objects.
	 */
	public String ebook;
	public ArrayList<EbookList> syncEbookList;
	public String deviceList;
	
	public TraceInfo trace;
	/**
	 * Unlike the other nested types, TraceInfo is a non-static inner class, so creating one needs
	 * an enclosing ResAnnotatePageSync instance.
	 */
	public class TraceInfo extends CremaJsonObject {
		public String packageName;
		public String osVersion;
		public String deviceModel;
		public String applicationVersion;
	}
	
	public static class EbookList extends CremaJsonObject {
		public String regDt; // 최근 업데이트.
		public String ebookId;
		public String seq;
		public String statusCd;

		public String favor; // 선호도

		// 최근 읽은 페이지 %
		public String lastReadPercent;
		// 최근 업데이트 날짜
		public String lastUpdateDate;
		// 0(null은 finish read 안한 책, 클라이언트 입장)), 1(finish), 2(unread: 미독),	
		public String finishRead;
		public String finishReadCount;
		// 완독일
		public String finishReadDate;
		/**
		 * None of these per-book members has an initializer, so each stays null unless filled,
		 * including the lists.
		 */
		public SyncDraledexPdf syncDraledexPdf;
		public Lastpage syncLastpage;
		public ArrayList<SyncMemoList> syncMemoList; 
		public ArrayList<SyncHighlightList> syncHighlightList;
		public ArrayList<SyncBookmarkList> syncBookmarkList;
		public ArrayList<StatusList> syncStatusList;
	}
	
	/**
	 * Unlike the other nested types, every field here starts as an empty string rather than null.
	 */
	public static class SyncDraledexPdf extends CremaJsonObject {
		public String seq = "";
		public String ebookSeq = "";
		public String syncType = "";
		public String statusCd = "";	// 'U', 'I', 'D'
		public String message = "";
		public String regDt = "";
	}
	
	public static class SyncMemoList extends CremaJsonObject {
		public String ebookSeq;
		public String pagePercent;
		public String memo;
		public String startOffset;
		public String endOffset;
		public String chapterNo;
		
		public String startPath;
		public String endPath;
		public String selectedText;
		public String backColor;
		
		public String seq;
		public String syncType; // 0(static), 'U': Update, 
		public String statusCd;	// 'U', 'I', 'D'
		public String regDt;
	}
	
	/**
	 * Has the same fields as SyncMemoList except memo.
	 */
	public static class SyncHighlightList extends CremaJsonObject {
		public String ebookSeq;
		public String pagePercent;
		public String startOffset;
		public String endOffset;
		public String chapterNo;
		
		public String startPath;
		public String endPath;
		public String selectedText;
		public String backColor;
		
		public String seq;
		public String syncType; // 0(static), 'U': Update, 
		public String statusCd;	// 'U', 'I', 'D'
		public String regDt;
	}
	
	/**
	 * Holds one start position (startPath, startOffset) and has no end point, selected text or
	 * colour, unlike memos and highlights.
	 */
	public static class SyncBookmarkList extends CremaJsonObject {
		public String ebookSeq;
		public String pagePercent;
		public String startOffset;
		public String chapterNo;
		public String memo;
		public String startPath;
		
		public String seq;
		public String syncType; // 0(static), 'U': Update, 
		public String statusCd;	// 'U', 'I', 'D'
		public String regDt;
	}

	public static class Lastpage extends CremaJsonObject {
		public String ebookSeq;
		public String chapterNo;
		public String startPath;
		public String startOffset;

		public String syncType; // 0(static), 'U': Update, 
		public String statusCd;	// 'U', 'I', 'D'
		public String regDt;
		
		public String seq;
	}
	
	/**
	 * Status entries carry the last update's seq, date and device. LastUpdateDeviceName starts
	 * with a capital letter, unlike its sibling fields.
	 */
	public static class StatusList extends CremaJsonObject {
		public String lastUpdateSeq;
		public String lastUpdateDate;
		public String lastUpdateDeviceId;
		public String LastUpdateDeviceName;
		public String syncTypeCd;
	}
}
