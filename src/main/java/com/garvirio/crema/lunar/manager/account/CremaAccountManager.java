/*
 * Stores the signed-in account and its registered devices through a shared DBHelper, and removes
 * an account together with its purchases, devices, books and last-sync preferences. The singleton
 * needs setDBHelper before use. Only getUserInfoList checks for a missing helper; it returns an
 * empty list in that case. Accounts are keyed by store ID, and setUser replaces whatever row that
 * store already had.
 */
package com.garvirio.crema.lunar.manager.account;

import android.content.Context;

import com.garvirio.crema.lunar.sync.connection.response.ResAuthService;
import com.garvirio.crema.lunar.ui.MainActivity;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.DeviceInfo;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.util.cremaUtils;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;

public class CremaAccountManager
{
	private static CremaAccountManager _instance = null;


	DBHelper _dbHelper = null;
	ArrayList<UserInfo> _userInfos = null;

	/**
	 * Created lazily on first call and shared afterwards, so a helper set once is seen by every
	 * caller.
	 */
	public static CremaAccountManager getInstance()
	{
		if (_instance == null)  
        {  
            _instance = new CremaAccountManager();
        }  
        return _instance;  
	}
	
	public void setDBHelper(DBHelper dbhelper)
	{
		_dbHelper = dbhelper;
	}

	/**
	 * The list always holds exactly one entry once a helper is set, and that entry is null when
	 * only free IDs are stored. For example, a store holding only the EXP user yields [null].
	 */
	public ArrayList<UserInfo> getUserInfoList()
	{
		ArrayList<UserInfo> userInfos;

		if (_dbHelper == null)
		{
			userInfos = new ArrayList<UserInfo>();
			return userInfos;
		}

		_userInfos = new ArrayList<UserInfo>();

		UserInfo yes24 = getYes24UserInfo();
		_userInfos.add(yes24);
		
		return _userInfos;
	}

	public ArrayList<DeviceInfo> getDeviceInfoList(UserInfo userInfo){
		
		String storeId = userInfo.storeId;
		
		return getDeviceInfoList(storeId);
	}
	
	public ArrayList<DeviceInfo> getDeviceInfoList(String storeId){
		ArrayList<DeviceInfo> deviceInfoList =null;
		
		deviceInfoList = _dbHelper.selectDeviceInfoList(storeId);
		
		return deviceInfoList;
	}
	
	/**
	 * Deletes the store's devices, then inserts one row per response entry, each stamped with the
	 * given userNo. An empty list just clears the store's devices.
	 */
	public void replaceDeviceInfoList(String userNo, String storeId,
			ArrayList<ResAuthService.ResDeviceInfo> deviceInfos)
	{
		_dbHelper.deleteDeviceInfoList(storeId);

		for (ResAuthService.ResDeviceInfo deviceInfo : deviceInfos)
		{
			DeviceInfo item = new DeviceInfo();
			item.deviceId = deviceInfo.deviceId;
			item.deviceType = deviceInfo.deviceType;
			item.deviceName = deviceInfo.deviceName;
			item.regDate = deviceInfo.regDate;
			item.storeId = storeId;
			item.userNo = userNo;
			_dbHelper.insertDeviceInfo(item);
		}
	}

	/**
	 * Books are selected before deleteBookInfo runs, because otherwise the list would already be
	 * empty and no book files would be removed. Both last-sync preferences are reset to empty.
	 */
	public void deleteUser(Context context, String storeId, String userNo)
	{
		_dbHelper.deleteUserInfo(storeId);
		_dbHelper.deletePurchaseInfo(storeId, userNo);
		_dbHelper.deleteDeviceInfoList(storeId);

		JHPreferenceManager.getInstance(context, "pref")
				.setString("KEY_PURCHASE_LIST_LAST_SYNC_DATE", "");
		JHPreferenceManager.getInstance(context, "pref")
				.setString("KEY_FLAT_RATE_LIST_LAST_SYNC_DATE", "");

		// delete all books
		ArrayList<BookInfo> books = _dbHelper.selectBookInfoAll(
				new ArrayList<UserInfo>(Arrays.asList(new UserInfo[]
				{
					new UserInfo("", userNo, storeId)
				}))
		);
		// Each book is removed through cremaUtils.onDelete with the context's DBHelper instance;
		// afterwards the rows are deleted through the set helper.
		DBHelper dbhelper = DBHelper.getInstance(context);
		for (int i = 0; i < books.size(); i++)
		{
			BookInfo book = books.get(i);
			cremaUtils.onDelete(book, dbhelper, context);
		}
		_dbHelper.deleteBookInfo(storeId, userNo);
	}

	public void setUser(String storeID, String loginID, String userNo)
	{
		// Deleting first keeps a single user row per store ID.
		_dbHelper.deleteUserInfo(storeID);
		UserInfo userInfo = new UserInfo();
		userInfo.storeId = storeID;
		userInfo.userId = loginID;
		userInfo.userNo = userNo;
		_dbHelper.insertUserInfo(userInfo);
	}
	
	/**
	 * Scans the users of the first store code, skips the five free IDs, and returns the first
	 * remaining user, or null when none remains.
	 */
	public UserInfo getYes24UserInfo()
	{
		UserInfo userInfo = null;
		ArrayList<UserInfo> users = _dbHelper.selectUserInfo(Const.STORE_CODES[0]);
		for (UserInfo loginInfo : users)
		{
			if (    loginInfo.userId.equals(MainActivity.Yes24FreeIDs.EXP.ID) ||
					loginInfo.userId.equals(MainActivity.Yes24FreeIDs.FIRST.ID) ||
					loginInfo.userId.equals(MainActivity.Yes24FreeIDs.LOG.ID) ||
					loginInfo.userId.equals(MainActivity.Yes24FreeIDs.NEW.ID) ||
					loginInfo.userId.equals(MainActivity.Yes24FreeIDs.ONLY.ID))
				continue;
			userInfo = loginInfo;
			break;
		}
		return userInfo;
	}

}
