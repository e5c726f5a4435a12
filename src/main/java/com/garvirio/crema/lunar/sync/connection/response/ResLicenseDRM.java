/*
 * License response that carries order, product and rental details together with license data, an
 * optional maLicenseInfo and a list of trace entries.
 */
package com.garvirio.crema.lunar.sync.connection.response;

import android.text.TextUtils;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

import java.util.ArrayList;

public class ResLicenseDRM extends ResBaseObject {
	public String ebookCode;
    public String userNo;
    public String storeId;
    public String deviceId;
    public String deviceType;
    public String orderSeq;
    public String orderDetailSeq;
    public String objLicense;
    public String contentId;
    public String spid;
    public String downloadUrl;
    public String productCode;
    public String drmType;
    public String licenseId;
    public String license;
    public String productType;
    public String saleType; 
    public String sellerOrderCd;
    public String purchaseListSeq;
    public String rentStartDate;
    public String rentEndDate;
    public String rentPeriod;
    public MaLicenseInfo maLicenseInfo;
    public ArrayList<trace> traceParam;
    
    
    /**
     * trace is a non-static inner class, as is MaLicenseInfo, so each needs an enclosing response
     * instance to be created.
     */
    public class trace extends CremaJsonObject {
		public String packageName;
		public String osVersion;
		public String deviceModel;
		public String applicationVersion;
	}
    
    public class MaLicenseInfo extends CremaJsonObject {
		public String maCid;
        public String maLicenseId;
        public String maSpId;
        public String maDownloadUrl;
	}
    
    @Override
    public boolean isSuccess() {
    	// This is stricter than the base rule: only the exact text "100" succeeds. "200", which
    	// the base class would accept, returns false here, as do null and "".
    	if (TextUtils.isEmpty(resultCode) == false && resultCode.equals("100")) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    @Override
    public String toString() {
    	// Prints six identifying fields. license, objLicense, downloadUrl and maLicenseInfo are
    	// not included, and null fields print as "null".
    	return  String.format("productCodde = %s, ebookCode = %s, userNo = %s, storeId = %s, saleType = %s, sellerOrderCd = %s",
    			productCode,
    			ebookCode,
    			userNo,
    			storeId,
    			saleType,
    			sellerOrderCd);
    }
}
