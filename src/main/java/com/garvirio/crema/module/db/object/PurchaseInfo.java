package com.garvirio.crema.module.db.object;

import android.text.TextUtils;

import com.garvirio.crema.lunar.common.util.StringUtil;
import com.garvirio.crema.lunar.sync.connection.response.ResGetPurchaseList;
import com.garvirio.crema.module.db.TableObject;

import java.io.Serializable;
import java.util.Objects;

/**
 * Row of the PurchaseInfo table: one purchased (or rented, or book club) e-book, set or series of a
 * user in a store. Every public String field is one column; the fields stand in the column order
 * of DBHelper.getInsertPurchaseInfoQuery, which the bulk insert binds in turn. A field starts at
 * the value that insert binds for an empty one ("" mostly), which the lists' queries compare with.
 * The key is productCode, ebookCode, userNo, storeId, saleType and sellerOrderCd. Serializable, so a
 * book can travel in an Intent.
 */
public class PurchaseInfo extends TableObject implements Serializable {
	/**
	 * Keep the field order. It is the column order the bulk insert binds in turn, so a new column
	 * goes at the same place in both.
	 */
	public String authorName = "";
	public String categoryNo = "";
	public String contentsType = "";
	public String description = "";
	public String drmSellerSeq = "";
	public String drmType = "";
	public String ebookCode = "";
	public String ebookId = "";
	public String ebookSeq = "";
	public String fileSize = "";
	public String language = "";
	public String maCid = "";
	public String maLicenseId = "";
	public String maSpId = "";
	public String orderDate = "";
	public String orderDetailSeq = "";
	public String orderSeq = "";
	public String parentCode = "";
	public String productCode = "";
	public String productType = "";
	public String publishingName = "";
	public String purchaseListSeq = "";
	public String rating = "";
	public String rentEndDate = "";
	public String rentPeriod = "";
	public String rentStartDate = "";
	public String saleType = "";
	public String sellerOrderCd = "";
	public String serialNumber = "";
	/** "0": in no series (as the lists' queries read it), for rows made without one (app B's books). */
	public String seriesCode = "0";
	public String storeId = "";
	public String thumbnailUrl = "";
	public String title = "";
	public String uniqueId = "";
	public String userNo = "";
	/**
	 * These defaults are not "" because the insert binds them for an empty value; change them
	 * together with that insert.
	 */
	public String isCdnUpload = "0";
	public String tts = "1";
	public String readDirection = "0";
	public String coverUrl = "";
	public String rentTimeInterval = "";
	public String version = "1";
	public String contentsSubType = "1";
	public String contentsModDate = "";
	public String download = "";
	public String userSelected = "2";
	public String regDate = "";
	public String ebookDate = "";
	public String rank = "0";
	public String bookclubEndDate = "";

	/**
	 * Fills this row from one book of the purchase list reply, with the same values and defaults
	 * the bulk insert of the purchase list binds (CremaFragment.insertPurchaseInfo).
	 */
	public void setEbookInfo(ResGetPurchaseList.EbookInfo ebookInfo, String storeId, String userNo, String parentCode, String purchaseId) {
		authorName = emptyIf(ebookInfo.authorName);
		categoryNo = emptyIf(ebookInfo.categoryNo);
		contentsType = emptyIf(ebookInfo.contentsType);
		description = emptyIf(ebookInfo.description);
		drmSellerSeq = emptyIf(ebookInfo.drmSellerSeq);
		drmType = emptyIf(ebookInfo.drmType);
		ebookCode = emptyIf(ebookInfo.ebookCode);
		ebookId = emptyIf(ebookInfo.ebookId);
		ebookSeq = emptyIf(ebookInfo.ebookSeq);
		fileSize = emptyIf(ebookInfo.fileSize);
		language = emptyIf(ebookInfo.language);
		orderDate = emptyIf(ebookInfo.orderDate);
		orderDetailSeq = emptyIf(ebookInfo.orderDetailSeq);
		orderSeq = emptyIf(ebookInfo.orderSeq);
		// parentCode, like uniqueId below, is stored as passed, so a null stays null.
		this.parentCode = parentCode;
		productCode = emptyIf(ebookInfo.productCode);
		productType = emptyIf(ebookInfo.productType);
		publishingName = emptyIf(ebookInfo.publishingName);
		purchaseListSeq = emptyIf(ebookInfo.purchaseListSeq);
		rating = emptyIf(ebookInfo.rating);
		rentEndDate = emptyIf(ebookInfo.rentEndDate);
		rentPeriod = emptyIf(ebookInfo.rentPeriod);
		rentStartDate = emptyIf(ebookInfo.rentStartDate);
		saleType = emptyIf(ebookInfo.saleType);
		sellerOrderCd = emptyIf(ebookInfo.sellerOrderCd);
		serialNumber = emptyIf(ebookInfo.serialNumber);
		// An empty series code from the reply becomes "", not the field's own default "0".
		seriesCode = emptyIf(ebookInfo.seriesCode);
		this.storeId = emptyIf(storeId);
		thumbnailUrl = emptyIf(ebookInfo.thumnailUrl);
		title = emptyIf(ebookInfo.title);
		uniqueId = purchaseId;
		this.userNo = emptyIf(userNo);
		// isCdnUpload is an int in the reply, so it has no empty case; 0 becomes "0".
		isCdnUpload = Integer.toString(ebookInfo.isCdnUpload);
		// An empty tts, readDirection, version, contentsSubType, userSelected or rank falls back
		// to the field's default. For example, an empty tts gives "1" and an empty rank gives "0".
		tts = TextUtils.isEmpty(ebookInfo.tts) ? "1" : ebookInfo.tts;
		readDirection = TextUtils.isEmpty(ebookInfo.readDirection) ? "0" : ebookInfo.readDirection;
		coverUrl = emptyIf(ebookInfo.coverUrl);
		rentTimeInterval = emptyIf(ebookInfo.rentTimeInterval);
		version = TextUtils.isEmpty(ebookInfo.version) ? "1" : ebookInfo.version;
		contentsSubType = TextUtils.isEmpty(ebookInfo.contentsSubType) ? "1" : ebookInfo.contentsSubType;
		contentsModDate = emptyIf(ebookInfo.contentsModDate);
		download = emptyIf(ebookInfo.download);
		userSelected = TextUtils.isEmpty(ebookInfo.userSelected) ? "2" : ebookInfo.userSelected;
		regDate = emptyIf(ebookInfo.regDate);
		ebookDate = emptyIf(ebookInfo.ebookDate);
		rank = TextUtils.isEmpty(ebookInfo.rank) ? "0" : ebookInfo.rank;
		bookclubEndDate = emptyIf(ebookInfo.bookclubEndDate);
	}

	/**
	 * Fills the series parent row (productType "2", saleType "-1", the series code as ebook and
	 * product code) from the series metadata of the purchase list reply. The other fields hold
	 * the values the series insert binds (CremaFragment.insertPurchaseInfoSeriesMetaList), so an
	 * update writes the row an insert would; the lists' sync then sets its category and dates.
	 */
	public void setSeriesMeta(ResGetPurchaseList.SeriesMeta seriesMeta, String userNo, String storeId) {
		authorName = emptyIf(seriesMeta.authorName);
		ebookCode = emptyIf(seriesMeta.seriesCode);
		parentCode = "";
		productCode = emptyIf(seriesMeta.seriesCode);
		// saleType "-1" is part of the key, which keeps the series parent row apart from the books
		// sharing its codes.
		productType = Integer.toString(2);
		publishingName = emptyIf(seriesMeta.publishingName);
		rating = emptyIf(seriesMeta.rating);
		saleType = "-1";
		sellerOrderCd = "";
		seriesCode = emptyIf(seriesMeta.seriesCode);
		// Unlike in setEbookInfo, storeId and userNo are not passed through emptyIf here.
		this.storeId = storeId;
		thumbnailUrl = emptyIf(seriesMeta.thumnailUrl);
		title = emptyIf(seriesMeta.title);
		this.userNo = userNo;
		// These are empty rather than the field defaults because the series insert binds empty
		// values for them.
		isCdnUpload = "";
		tts = "";
		userSelected = "";
	}

	/**
	 * The file size (bytes) in megabytes for display, e.g. "1.5 MB".
	 */
	public String getFileSizeString() {
		return StringUtil.getFileSizeString(fileSize);
	}

	/** The same purchase when the key matches, so a row read again from the DB finds its queued download and its cell. */
	@Override
	public boolean equals(Object o) {
		// This is false for null. A BookInfo equals a PurchaseInfo whose key matches, since it is
		// a subclass.
		if (!(o instanceof PurchaseInfo)) {
			return false;
		}
		PurchaseInfo p = (PurchaseInfo) o;
		return Objects.equals(productCode, p.productCode) && Objects.equals(ebookCode, p.ebookCode) && Objects.equals(userNo, p.userNo)
				&& Objects.equals(storeId, p.storeId) && Objects.equals(saleType, p.saleType) && Objects.equals(sellerOrderCd, p.sellerOrderCd);
	}

	@Override
	public int hashCode() {
		// The hash uses the same six key fields as equals; keep the two methods in step.
		return Objects.hash(productCode, ebookCode, userNo, storeId, saleType, sellerOrderCd);
	}

	private static String emptyIf(String value) {
		// Null and "" both become "".
		return TextUtils.isEmpty(value) ? "" : value;
	}
}
