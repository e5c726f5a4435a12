/*
 * Abstract root of the request objects. Every subclass carries device identity and app trace
 * details, filled when the object is built from the utility classes, and names its endpoint
 * through getMethodName. Both nested objects extend CremaJsonObject, so encodeValues and
 * decodeValues reach their fields too.
 */
package com.garvirio.crema.lunar.sync.connection.request;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;
import com.garvirio.crema.module.util.DeviceTypeUtil;
import com.garvirio.crema.module.util.DeviceUUID;
import com.garvirio.crema.module.util.TraceInfoUtil;

public abstract class ReqBaseObject extends CremaJsonObject{
	public Device deviceInfo = new Device();
	public TraceInfo trace = new TraceInfo();
	
	/**
	 * Subclasses return the server method name; some append a query string such as compression=1.
	 */
	public abstract String getMethodName();
	
	public class TraceInfo extends CremaJsonObject{
		public String applicationVersion = TraceInfoUtil.appVersion();
		public String deviceModel =  TraceInfoUtil.deviceModel();
		public String osVersion = TraceInfoUtil.osVersion();
		public String packageName = TraceInfoUtil.packageName();
	}
	
	
	public class Device extends CremaJsonObject{
		public String deviceType = DeviceTypeUtil.getDeviceType();
		public String deviceName = DeviceTypeUtil.getDeviceName();
		public String deviceId = DeviceUUID.getDeviceId();
	} 
}
