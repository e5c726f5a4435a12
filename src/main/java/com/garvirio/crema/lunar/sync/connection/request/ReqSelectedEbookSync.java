/*
 * Syncs only the chosen ebooks; it has the same shape as the bookshelf sync request but is sent as
 * RequestSelectedEbookSync.
 */
package com.garvirio.crema.lunar.sync.connection.request;

import java.util.ArrayList;

/**
 * 선택동기화 Request model 
 */
public class ReqSelectedEbookSync extends ReqBaseObject {
	
	public String storeId		= "";
	public String userNo		= "";
	
	public ArrayList<SyncBookshelfEbookList> syncEbookList	= new ArrayList<SyncBookshelfEbookList>();

	@Override
	public String getMethodName() {
		return "RequestSelectedEbookSync";
	}
	
	public void setData( String storeID , String userID ){
		storeId = storeID;
		userNo = userID;
	}
	/**
	 * Appends one entry per call.
	 */
	public void setSyncData( SyncBookshelfEbookList syncBooklist ){
		syncEbookList.add(syncBooklist);
	}
	
}
