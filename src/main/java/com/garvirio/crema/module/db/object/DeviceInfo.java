package com.garvirio.crema.module.db.object;

import com.garvirio.crema.module.db.TableObject;

/**
 * Row of the DeviceInfo table (DBHelper); every public String field is one column.
 */
public class DeviceInfo extends TableObject implements Cloneable {
	public String userNo;
	public String storeId;
	public String deviceId;
	public String deviceType;
	public String deviceName;
	public String regDate;

	/** A copy of the row (DeviceManageFragment edits the copy before it is sent). */
	@Override
	public Object clone() {
		try {
			// The copy is shallow: the String fields are shared with the original.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot happen, since the class implements Cloneable.
			throw new AssertionError(e);
		}
	}
}
