package com.garvirio.crema.module.db.object;

import com.garvirio.crema.module.db.TableObject;

/**
 * Row of the UserInfo table (DBHelper); every public String field is one column.
 */
public class UserInfo extends TableObject {
	public String storeId;
	public String userNo;
	public String userId;

	public UserInfo() {
	}

	/**
	 * Arguments come in the order userId, userNo, storeId, not the order the fields are declared.
	 */
	public UserInfo(String userId, String userNo, String storeId) {
		this.userId = userId;
		this.userNo = userNo;
		this.storeId = storeId;
	}
}
