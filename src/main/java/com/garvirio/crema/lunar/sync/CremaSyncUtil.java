/*
 * Sends one book's bookshelf state to the sync service. requestFavoriteSync fixes the status code
 * to "U" and hands off to requestEbookSync, which copies the book's sequence, ebook id, read
 * percent and favor into a list entry. It wraps that entry in a ReqBookshelfSync and posts it with
 * a ResBookSyncList data set, and the reply reaches the listener.
 */
package com.garvirio.crema.lunar.sync;

import android.content.Context;

import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqBookshelfSync;
import com.garvirio.crema.lunar.sync.connection.request.SyncBookshelfEbookList;
import com.garvirio.crema.lunar.sync.connection.response.ResBookSyncList;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CremaSyncUtil {

	/**
	 * Passed as the request identifier on every send from this class.
	 */
	static final String IDENTIFIER_FAVORITE_SYNC = "identifier_favorite_sync";

	
	
	public static void requestFavoriteSync(DBHelper dbHelper, Context context, BookInfo book, JHHttpConnection.IConnListener listener) {
		String statusCd = "U";
		requestEbookSync(dbHelper, context, book, statusCd, listener);
	}
	
	private static void requestEbookSync(DBHelper dbHelper, Context context, BookInfo book, String statusCd, JHHttpConnection.IConnListener listener) {
		ReqBookshelfSync ebookSync = new ReqBookshelfSync();
		ebookSync.setData(book.storeId, book.userNo);
		SyncBookshelfEbookList syncBooklist = new SyncBookshelfEbookList();
		syncBooklist.seq = book.ebookSeq; 		//e북시퀀스
		syncBooklist.lastReadPercent= book.lastReadPercent;
		syncBooklist.ebookId= book.ebookId;	//e북ID
		syncBooklist.favor= book.favor;	//선호도
		syncBooklist.statusCd = statusCd;		 				//상태코드
		// For "U" the date is the current local time; any other code reuses the book's stored last
		// sync date.
		if( "U".equals(statusCd) ){
			syncBooklist.lastUpdateDate= getCurrentDateString();
		}else{
			syncBooklist.lastUpdateDate= book.ebookSyncLastUpdateDate;		//마지막동기화날
		}
		ebookSync.setSyncData(syncBooklist);
		
		CremaRequest.send(context, listener, Const.SYNC_SERVICE_URL, ebookSync, IDENTIFIER_FAVORITE_SYNC	, new CremaDataSet<ResBookSyncList>(ResBookSyncList.class) );
	}
	
	
	public static String getCurrentDateString(){
		
		long time = System.currentTimeMillis();			
		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe;
		// output uses the default time zone and a 24-hour clock.
		SimpleDateFormat dayTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dayTime.format(new Date(time));
	}

}
