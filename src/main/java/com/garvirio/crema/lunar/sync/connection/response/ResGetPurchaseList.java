/*
 * Purchase list response. purchaseList holds PurchaseInfo entries, each with its user, store and
 * syncDate, a list of EbookInfo and a list of SeriesMeta. Apart from isCdnUpload, every book and
 * series value is a String, so the caller must parse dates, sizes and sequence numbers.
 */
package com.garvirio.crema.lunar.sync.connection.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

import java.util.ArrayList;

public class ResGetPurchaseList extends ResBaseObject {
	public ArrayList<PurchaseInfo> purchaseList;

	/**
	 * Extends ResBaseObject, so each entry has its own resultCode, resultMessage and isSuccess,
	 * separate from those of the outer response.
	 */
	public class PurchaseInfo extends ResBaseObject {
		public String userNo;
		public String storeId;
		public String syncDate;
		
		public ArrayList<EbookInfo> ebookList;
		
		public ArrayList<SeriesMeta> seriesMetaList;
	}
	
	/**
	 * No field holds a SeriesMeta reference from a book. It shares only the seriesCode value with
	 * EbookInfo.
	 */
	public class SeriesMeta extends CremaJsonObject {
		public String seriesCode;
		public String title;
		public String authorName;
		public String publishingName;
		public String purchaseStatusCd;
		public String rating;
		public String thumnailUrl;
	}
	
	public class EbookInfo extends CremaJsonObject {
		public String ebookSeq;
    	public String ebookId;
    	public String ebookCode;
    	public String title;
    	public String authorName;
    	public String publishingName;
    	public String seriesCode;
    	public String categoryNo;
    	public String contentsType;
    	public String contentsSubType;
    	public String drmType;
    	public String saleType; // 런투 - 0 / 대여 - 1 / 구매옵션1 - 2 /구매옵션2 - 3
    	public String drmSellerSeq;
    	public String ebookDate;
    	public String isDisplay;	// N 선물
    	public String language;
    	public String productCode;
    	public String productType;
    	public String rating;
    	public String readDirection;
    	public String serialNumber;
    	public String tts;
    	/**
    	 * isCdnUpload is the only int field in EbookInfo.
    	 */
    	public int isCdnUpload;
    	public String version;
    	public String contentsModDate;
    	public String thumnailUrl;
    	public String coverUrl;
    	public String description;
    	public String bookclubEndDate;
    	public String regDate;		// ebook_info_meta
    	public String download;
    	public String orderDate;
    	public String orderSeq;
    	public String orderType;	// R, S
    	public String orderDetailSeq;
    	
    	public String sellerOrderCd;
    	
    	public String purchaseListSeq;
    	public String purchaseStatusCd;
    	public String fileSize;
    	public String rentTimeInterval;	// 대여시간
    	public String rentPeriod;	// 대여기간
    	public String rentStartDate;
    	public String rentEndDate;
    	public String rank;
    	public String userSelected;	// book club etc.
    	
    	/**
    	 * EbookInfo can nest further EbookInfo entries, so the structure is recursive. Code that
    	 * walks it must handle null and nested lists at each level.
    	 */
    	public ArrayList<EbookInfo> ebookList;
	}
}
