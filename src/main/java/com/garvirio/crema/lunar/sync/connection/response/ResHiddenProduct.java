/*
 * Response that describes one product along with the account, device, trace and credential fields.
 * ebook holds a reduced set of purchase-style book fields.
 */
package com.garvirio.crema.lunar.sync.connection.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

import java.util.ArrayList;

public class ResHiddenProduct extends ResBaseObject {

	public String userNo;

	/**
	 * This DeviceInfo is the nested class declared below, not the database DeviceInfo used by the
	 * request classes.
	 */
	public DeviceInfo deviceInfo;
	
	public EbookInfo ebook;
	
	public ArrayList<DeviceInfo> deviceList;

	public TraceInfo trace;

	public String storeId;

	public String userId;

	public String password;

	/**
	 * EbookInfo, DeviceInfo and TraceInfo are all non-static inner classes, so creating one needs
	 * an enclosing ResHiddenProduct instance.
	 */
	public class EbookInfo extends CremaJsonObject {
		public String serialNumber;

		public String title;

		public String ebookCode;
		
		public String categoryNo;

		public String productCode;

		public String productType;

		public String contentsType;

		public String drmType;

		public String saleType;

		public String ebookId;

		public String authorName;

		public String publishingName;

		public String language;

		public String rating;

		public String thumnailUrl;

		public String fileSize;
		
		public String drmSellerSeq;
		
		public String description;
		
		public String sellerOrderCd;
   		 
   		public String orderDate; // Order date
		
		public String orderDetailSeq; // Order detail seq

		public String orderSeq;
		
		public String purchaseListSeq;

		public String rentPeriod;

		public String rentStartDate;

		public String rentEndDate;
	}

	/**
	 * Its resultCode and resultMessage belong to the device entry. The inherited isSuccess reads
	 * only the response's own resultCode.
	 */
	public class DeviceInfo extends CremaJsonObject {
		public String deviceId;

		public String deviceType;

		public String deviceName;

		public String status;

		public String resultCode;

		public String resultMessage;
	}

	public class TraceInfo extends CremaJsonObject {
		public String applicationVersion;

		public String packageName;

		public String osVersion;

		public String deviceModel;
	}
}
