/*
 * Asks the auth server to check the device of each user returned by selectUserInfoList, and
 * removes all local data of users whose check returns "-104". requestDeviceCheck records one
 * UserInfoCheck per user in userInfoChecks and sends one request for each, with this object as the
 * callback. connectionSuccess matches each response to a record by storeId and acts only once
 * every record has a response. At that point it purges "-104" users through deleteUser and
 * DeleteDir, then forwards the result to the listener set by setConnectionListener. Failures and
 * progress are forwarded straight through.
 */
package com.garvirio.crema.lunar.sync.service;

import android.content.Context;
import android.text.TextUtils;

import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqUserDeviceCheck;
import com.garvirio.crema.lunar.sync.connection.response.ResAuthService;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.DBHelperFactory;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;

import java.io.File;
import java.util.ArrayList;

public class SyncDeviceCheckService implements JHHttpConnection.IConnListener {
	private static final String IDENTIFIER = "SyncDeviceCheck";
	
	/**
	 * One record per user in the current round; requestDeviceCheck replaces the list, and
	 * connectionSuccess reads it to tell when all responses are in.
	 */
	private ArrayList<UserInfoCheck> userInfoChecks;
	private JHHttpConnection.IConnListener mListener;
	private Context mContext;
	
	public void setConnectionListener(JHHttpConnection.IConnListener listener){
		mListener = listener;
	}
	
	public void requestDeviceCheck(Context context, String identifier){
		if(identifier == null) identifier = IDENTIFIER;
		
		// Kept in a field because deleteUser needs a context later, when the response callback
		// runs.
		mContext = context.getApplicationContext();
		userInfoChecks = new ArrayList<UserInfoCheck>();
		
		DBHelper helper = new DBHelperFactory().getDBHelper(mContext);
		ArrayList<UserInfo> _users = helper.selectUserInfoList();

		// 디바이스 체크 보냄
		for(UserInfo info : _users) {
			// The record is added before its request is sent, so each request has a record by the
			// time its response arrives.
			userInfoChecks.add(new UserInfoCheck(info));
			
			ReqUserDeviceCheck req = new ReqUserDeviceCheck();			
			req.setData(info.storeId, info.userId, info.userNo);

			// All requests share one identifier, so responses are told apart only by the storeId
			// in their body; with no stored users nothing is sent and no callback follows.
			CremaRequest.send(mContext, this, Const.AUTH_URL, req, identifier, new CremaDataSet(ResAuthService.class));	
		}
	}
	
	@Override
	public void connectionSuccess(JHHttpConnection.IDataSet result, String identifier) {
		ResAuthService res = (ResAuthService)((CremaDataSet)result).getData();

		// 응답받은 디바이스 정보를 체크하여 성공/실패 여부 저장.
		boolean isAllok = true;
		// Example with users A and B: A's response marks A connected, but B is not yet, so isAllok
		// is false and nothing more happens; B's response marks B, A is already connected, so
		// isAllok stays true and processing runs.
		for(UserInfoCheck check : userInfoChecks) {
			if(res.storeId.equals(check.mInfo.storeId)) {
				check.isConnecct = true;				
				check.isSuccess = res.isSuccess();
				check.ResultCode = res.resultCode;
			} else {
				if(!check.isConnecct) isAllok = false;					
			}
		}
		
		if(isAllok) {
			for(UserInfoCheck check : userInfoChecks) {				
				// A result code of "-104" removes that user's local data through deleteUser.
				if(check.ResultCode.equals("-104")) {
					deleteUser(check.mInfo.storeId, check.mInfo.userNo);
				} else {
					if(!check.isSuccess) {
					}				
				}
			}
			// The listener is told only once every record has answered, and receives the result of
			// that last response.
			if(mListener != null) mListener.connectionSuccess(result, identifier);
		}
	}

	@Override
	public void connectionFailed(int errorCode, String errorMessage, String identifier) {
		if(mListener != null) mListener.connectionFailed(errorCode, errorMessage, identifier);
	}

	@Override
	public void connectionProgress(int now, int total) {
		if(mListener != null) mListener.connectionProgress(now, total);
	}
	
	/**
	 * Removes the user, purchase and device rows, then each book's saved directory and config
	 * file, and last the book rows; the books are read before deleteBookInfo because their paths
	 * come from those rows.
	 */
	private void deleteUser(String storeId, String userNo) {
		DBHelper      dbHelper         = new DBHelperFactory().getDBHelper(mContext);
		
		dbHelper.deleteUserInfo(storeId);
		dbHelper.deletePurchaseInfo(storeId, userNo);
		dbHelper.deleteDeviceInfoList(storeId);
		
		ArrayList<BookInfo> bookInfoByStoreID = dbHelper.selectBookInfoByStoreId(storeId);

		for (int i = 0; i < bookInfoByStoreID.size(); i++){
			BookInfo bookInfo = bookInfoByStoreID.get(i);
			if (TextUtils.isEmpty(bookInfo.savePath) == false){
				DeleteDir(bookInfo.savePath);
			}
			
			// The config file is named by the book's uniqueId plus EPUB_CONFIG_EXT in
			// EPUB_CONFIG_DIR, and is removed whether or not savePath was set.
			File fileDir = new File( Const.EPUB_CONFIG_DIR, bookInfo.uniqueId + Const.EPUB_CONFIG_EXT );
			if (fileDir.exists()){
				fileDir.delete();
			}
		}
		
		dbHelper.deleteBookInfo(storeId, userNo);
	}
	
	/**
	 * Children are deleted first, recursing into subdirectories, because File.delete only removes
	 * an empty directory; listFiles gives null for a plain file or an unreadable path, and then
	 * only the path itself is deleted.
	 */
	private void DeleteDir(String path){
        File file = new File(path);
        File[] childFileList = file.listFiles();
 
        if (childFileList != null){
            for(File childFile : childFileList)
            {
                if(childFile.isDirectory()) {
                    DeleteDir(childFile.getAbsolutePath());     //하위 디렉토리 루프
                } else {
                    childFile.delete();    //하위 파일삭제
                }
            }
        }
 
        file.delete();	//root 삭제
    }
}
