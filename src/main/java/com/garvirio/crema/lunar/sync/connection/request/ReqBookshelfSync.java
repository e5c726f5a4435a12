/*
 * Bookshelf sync request holding a store, a user number and a list of SyncBookshelfEbookList
 * entries.
 */
package com.garvirio.crema.lunar.sync.connection.request;

import java.util.ArrayList;

public class ReqBookshelfSync extends ReqBaseObject {

	public String storeId		= "";
	public String userNo		= "";
	
	public ArrayList<SyncBookshelfEbookList> syncEbookList	= new ArrayList<SyncBookshelfEbookList>();
	
	public ReqBookshelfSync(){
	}
	/**
	 * The second argument is stored in userNo.
	 */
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

	
	
	@Override
	public String getMethodName() {
		return "RequestEbookSync";
	}

}
