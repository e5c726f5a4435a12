/*
 * Bookshelf sync response. Each EbookList entry reuses the fields and defaults of
 * SyncBookshelfEbookList, such as finishRead "2", and adds regDt.
 */
package com.garvirio.crema.lunar.sync.connection.response;

import com.garvirio.crema.lunar.sync.connection.request.SyncBookshelfEbookList;

import java.util.ArrayList;

public class ResBookSyncList extends ResBaseObject {
	public String storeId;
	public String userNo;
	
	public ArrayList<EbookList> syncEbookList;
	
	public class EbookList extends SyncBookshelfEbookList {
   		// 최근 업데이트.
   		public String regDt;
	}
}
