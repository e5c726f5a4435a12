/*
 * License response with the same order and rental fields as ResLicenseDRM, but without contentId,
 * spid, licenseId, downloadUrl or maLicenseInfo. It keeps the inherited isSuccess, so any positive
 * code, such as "100" or "200", counts as success.
 */
package com.garvirio.crema.lunar.sync.connection.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

import java.util.ArrayList;

public class ResLicenseUnDRM extends ResBaseObject {
	public String ebookCode;
    public String userNo;
    public String storeId;
    public String deviceId;
    public String deviceType;
    public String orderSeq;
    public String orderDetailSeq;
    public String objLicense;
    public String productCode;
    public String drmType;
    public String license;
    public String productType;
    public String saleType; 
    public String sellerOrderCd;
    public String purchaseListSeq;
    public String rentStartDate;
    public String rentEndDate;
    public String rentPeriod;
    public ArrayList<trace> traceParam;
    
    
    public class trace extends CremaJsonObject {
		public String packageName;
		public String osVersion;
		public String deviceModel;
		public String applicationVersion;
	}
}
