/*
 * Uploads one book's annotation data to the sync server and applies the server's reply to the
 * local database. requestSyncEbook builds the request with SyncAnnotationHelper.makeReqSyncAllData
 * and stores the database helper and the book in fields. connectionSuccess later hands those
 * fields to a new SyncAnnotationHelper to process the response. Results, failures and progress all
 * reach the listener set by setConnectionListener.
 */
package com.garvirio.crema.lunar.sync.service;

import android.content.Context;

import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqAnnotationSyncUp;
import com.garvirio.crema.lunar.sync.connection.response.ResAnnotatePageSync;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.util.Log;

public class SyncEbookService implements JHHttpConnection.IConnListener
{
	private static final String TAG = "SyncEbookService";
	
	private static final String IDENTIFIER = "SyncEbookService";

	private JHHttpConnection.IConnListener mListener;
	/**
	 * Set by requestSyncEbook and read in connectionSuccess; a second request made before the
	 * first reply arrives replaces both this and mBookInfo.
	 */
	private DBHelper dbHelper;
	private BookInfo mBookInfo;

	public SyncEbookService()
	{
	}

	public void setConnectionListener(JHHttpConnection.IConnListener listener)
	{
		mListener = listener;
	}

	public void requestSyncEbook(Context context, BookInfo bookInfo, String identifier)
	{
		////////////
		// param check
		if(identifier == null) identifier = IDENTIFIER;

		if(bookInfo == null)
		{
			// A null book is reported at once as failure code -1 through the listener, and no
			// request is sent.
			if(mListener != null) mListener.connectionFailed(-1, "bookInfo is null", identifier);
			return;
		}
		
		dbHelper = DBHelper.getInstance(context);
		
		mBookInfo = bookInfo;
		
		////////////
		// request Sync
		ReqAnnotationSyncUp annotationSyncUp;
		
		annotationSyncUp = SyncAnnotationHelper.makeReqSyncAllData(dbHelper, bookInfo, identifier);
		
		CremaRequest.send(context, this, Const.SYNC_SERVICE_URL, annotationSyncUp,
				identifier, new CremaDataSet(ResAnnotatePageSync.class));
	}

	@Override
	public void connectionSuccess(JHHttpConnection.IDataSet result, String identifier) {
		ResAnnotatePageSync res = (ResAnnotatePageSync)((CremaDataSet)result).getData();
		Log.d(TAG, "SyncEbookservice connectionSuccess : "+res.toJson());
		
		// Local data is updated only when the server reports success, but the listener is told of
		// every reply, including unsuccessful ones.
		if(res.isSuccess())
		{			
			SyncAnnotationHelper helper = new SyncAnnotationHelper();
			helper.setDBHelper(dbHelper);
			helper.processSyncResponse(mBookInfo, mBookInfo.storeId, res);
		}
		
		if(mListener != null) mListener.connectionSuccess(result, identifier);
	}

	@Override
	public void connectionFailed(int errorCode, String errorMessage, String identifier) {
		if(mListener != null) mListener.connectionFailed(errorCode, errorMessage, identifier);

	}

	@Override
	public void connectionProgress(int now, int total) {
		if(mListener != null) mListener.connectionProgress(now, total);

	}
	

}
