package com.garvirio.crema.module.db.object;

import com.garvirio.crema.module.common.Const;

import java.io.File;

/**
 * Row of the BookInfo table: a book on this device (downloaded, or added from the SD card with
 * storeId Const.STORE_CODES[5]). It carries the purchase columns it was made from plus where it is
 * stored, its shelf, read state, last page and sync state, and the viewer style kept for the book.
 * A new book is unread ("2", never read), at "0" percent, with no position or style (""), as the
 * shelf's queries and the viewers read a book the app adds itself.
 */
public class BookInfo extends PurchaseInfo {
	public String savePath = "";
	public String downloadDate = "";
	public String bookshelfId = "";
	public String lockPW = "";
	public String favor = "0";
	public String lastReadDate = "";
	public String lastReadPercent = "0";
	public String finishRead = "2";
	public String finishReadCount = "0";
	public String finishReadDate = "";
	public String editAnnotationDate = "";
	public String bookClubEndPopupFlag = "";

	public String ebookSyncStatusCd = "";
	public String ebookSyncRegDt = "";
	public String ebookSyncLastUpdateDate = "";

	/**
	 * lastPageSyncSeq starts at "0", not "" like the other last-page sync columns.
	 */
	public String lastPageSyncSeq = "0";
	public String lastPageSyncStatusCd = "";
	public String lastPageSyncRegDt = "";
	public String lastPageSyncLastUpdateDate = "";
	public String syncType = "";
	public String chapterNo = "";
	public String startPath = "";
	public String startXPath = "";
	public String startOffset = "";

	public String keepBookStyle = "";
	public String fontSize = "";
	public String fontFamily = "";
	public String lineHeight = "";
	public String textMargin = "";
	public String textAlign = "";
	public String paragraphMargin = "";
	public String paragraphIndent = "";
	public String theme = "";

	/**
	 * Where the decrypted copy of a DRM book is unpacked: a folder named by the book's uniqueId
	 * under the internal book path, which the viewer runner empties before each opening.
	 */
	public String getExtractPath() {
		// Const.initPath must have run, or the path starts with "null". An empty uniqueId names
		// the whole internal book folder, which the viewer runner empties.
		return Const.getInternalBookBasePath() + File.separator + uniqueId;
	}

	/**
	 * Takes over what the store may change after the download (titles, category, rental period,
	 * book club dates, selection and rank, content dates and flags); the key columns and where
	 * the file is stay, and so do the rent start and end dates: they are the licence's, changed
	 * only when a renewed licence is installed (an extended rental differs from its purchase
	 * until then, which is how Utils.isExtendRentDate finds it).
	 */
	public void updateChangeDataFromPurchaseInfo(PurchaseInfo purchase) {
		// This only sets fields; the row must still be written for the changes to be stored.
		title = purchase.title;
		authorName = purchase.authorName;
		publishingName = purchase.publishingName;
		description = purchase.description;
		categoryNo = purchase.categoryNo;
		rating = purchase.rating;
		serialNumber = purchase.serialNumber;
		seriesCode = purchase.seriesCode;
		thumbnailUrl = purchase.thumbnailUrl;
		coverUrl = purchase.coverUrl;
		orderDate = purchase.orderDate;
		// A column the store may change that is added to PurchaseInfo must be added here too, or
		// the shelf keeps its value from download time.
		rentPeriod = purchase.rentPeriod;
		rentTimeInterval = purchase.rentTimeInterval;
		bookclubEndDate = purchase.bookclubEndDate;
		userSelected = purchase.userSelected;
		rank = purchase.rank;
		regDate = purchase.regDate;
		ebookDate = purchase.ebookDate;
		contentsModDate = purchase.contentsModDate;
		tts = purchase.tts;
		readDirection = purchase.readDirection;
		download = purchase.download;
	}
}
