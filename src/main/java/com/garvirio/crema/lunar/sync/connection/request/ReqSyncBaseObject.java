/*
 * Abstract request base that carries only app trace details, without device info, each captured
 * when the object is built; subclasses name their endpoint.
 */
package com.garvirio.crema.lunar.sync.connection.request;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;
import com.garvirio.crema.module.util.TraceInfoUtil;

public abstract class ReqSyncBaseObject extends CremaJsonObject {
	public TraceInfo trace = new TraceInfo();

	public abstract String getMethodName();

	public class TraceInfo extends CremaJsonObject {
		public String applicationVersion = TraceInfoUtil.appVersion();

		public String deviceModel = TraceInfoUtil.deviceModel();

		public String osVersion = TraceInfoUtil.osVersion();

		public String packageName = TraceInfoUtil.packageName();
	}
}
