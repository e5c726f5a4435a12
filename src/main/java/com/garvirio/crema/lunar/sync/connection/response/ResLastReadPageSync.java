/*
 * Last-read-page sync response. syncEbookList holds LastPageEbookList entries, declared inside
 * EbookInfo, and each entry carries a book's read percent, last position and status entries.
 */
package com.garvirio.crema.lunar.sync.connection.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

import java.util.ArrayList;

public class ResLastReadPageSync extends ResBaseObject {
	/**
	 * LastPageEbookList is an inner class of the inner class EbookInfo. Building one needs an
	 * EbookInfo, which in turn needs a ResLastReadPageSync.
	 */
	public ArrayList<EbookInfo.LastPageEbookList> syncEbookList;
	
	public class EbookInfo extends CremaJsonObject {
		/**
		 * EbookInfo extends CremaJsonObject, so these resultCode and resultMessage fields are its
		 * own and isSuccess does not read them.
		 */
		public String resultCode;
		public String resultMessage;
		public String storeId;
		public String userId;
		public String userNo;
		public String password;
		public Device deviceInfo;
		public class Device extends CremaJsonObject {
			public String deviceId;
			public String deviceType;
			public String deviceName;
			public String status;
			public String resultCode;
			public String resultMessage;
		}
		public String ebook;
		
		public ArrayList<LastPageEbookList> syncEbookList;
		
		public class LastPageEbookList extends CremaJsonObject {
			public String seq;
			public String ebookId;
			public String favor;
			public String lastReadPercent;			
			public String lastUpdateDate;
			public String regDt;
			public String statusCd;
			/**
			 * The bookmark, highlight and memo lists are typed String here, while syncLastpage and
			 * syncStatusList are structured.
			 */
			public String syncBookmarkList;
			public String syncHighlightList;
			public Lastpage syncLastpage;
			public String syncMemoList;
			public ArrayList<StatusList> syncStatusList;
			public String storeUserSeq;

		}
		
		/**
		 * Unlike ResAnnotatePageSync.StatusList, this type has no lastUpdateDeviceId field.
		 */
		public class StatusList extends CremaJsonObject {
			public String lastUpdateSeq;
			public String lastUpdateDate;
			public String LastUpdateDeviceName;
			public String syncTypeCd;
		}
		
		public class Lastpage extends CremaJsonObject {
			public String seq;
			public String ebookSeq;
			public String chapterNo;
			public String startPath;
			public String startOffset;
			public String syncType;
			public String statusCd;
			public String regDt;
		}
		
		public String deviceList;
		public TraceInfo trace;
		public class TraceInfo extends CremaJsonObject {
			public String packageName;
			public String osVersion;
			public String deviceModel;
			public String applicationVersion;
		}
	}	
	
}
