/*
 * Request tree for uploading a user's annotations for a store: a list of SyncEbook entries, each
 * with a last-page position, bookmarks, highlights, memos and status records. Every node extends
 * CremaJsonObject, so encodeValues on the root reaches all String fields through the lists and
 * nested objects. Most nested classes are inner, so instances need an enclosing
 * ReqAnnotationSyncUp, as in req.new SyncEbook(); only SyncStatus and SyncDraledexPdf are static.
 */
package com.garvirio.crema.lunar.sync.connection.request;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

import java.util.ArrayList;

public class ReqAnnotationSyncUp  extends ReqBaseObject {
	
	public String storeId = "";
	public String userNo = "";
	public ArrayList<SyncEbook> syncEbookList = new ArrayList<ReqAnnotationSyncUp.SyncEbook>();
	
	
	/**
	 * Appends one ebook per call; repeated calls accumulate entries and duplicates are not
	 * filtered.
	 */
	public void setEbookList(SyncEbook forsyncEbookList){
		syncEbookList.add(forsyncEbookList);
	}

	/**
	 * String fields default to "0", "C" or "" rather than null so they are encoded and sent.
	 * syncLastpage and syncDraledexPdf start null, and encodeValues skips them until they are
	 * assigned.
	 */
	public class SyncEbook extends CremaJsonObject{
		
		public SyncLastpage syncLastpage;
		public SyncDraledexPdf syncDraledexPdf;
		public String seq = "0";
		public String statusCd = "C";
		public String ebookId = "";
		public String favor = "0";
		public String lastReadPercent= "0";
		public String lastUpdateDate= "";
		public String finishRead= "0";
		public String finishReadCount= "0";
		public String finishReadDate= "";
		public ArrayList<SyncBookmark> syncBookmarkList = new ArrayList<ReqAnnotationSyncUp.SyncBookmark>();
		public ArrayList<SyncHighlight> syncHighlightList = new ArrayList<ReqAnnotationSyncUp.SyncHighlight>();
		public ArrayList<SyncMemo> syncMemoList = new ArrayList<ReqAnnotationSyncUp.SyncMemo>();
		public ArrayList<SyncStatus> syncStatusList = new ArrayList<ReqAnnotationSyncUp.SyncStatus>();

	}
	
	public static class SyncStatus extends CremaJsonObject{
		
		public String syncTypeCd  ="0";
		public String lastUpdateSeq = "0";
		public String lastUpdateDate = "";

	}
	
	public class syncLastpageXpath extends CremaJsonObject{
		public String chapterNo   ="0";
		public String ebookSeq    ="0";
		public String seq         ="0";
		public String startOffset ="0";
		public String startPath   ="";
		public String statusCd    ="C";
		public String syncType    ="0";	
	}
	
	public class SyncLastpage extends CremaJsonObject{
		
		public String seq = "";
		public String ebookSeq = "";
		public String syncType = "";
		public String statusCd = "";
		public String chapterNo = "";
		public String startPath = "";
		public String startOffset = "";
		public String regDt = "";	
		public syncLastpageXpath syncLastpageXPath;
	}
	
	public static class SyncDraledexPdf extends CremaJsonObject{
		
		public String seq = "";
		public String ebookSeq = "";
		public String syncType = "";
		public String statusCd = "";
		public String message = "";
		public String regDt = "";	
	}
	
	/**
	 * Extends SyncBookmark, so it inherits every bookmark field and adds the sequence of the
	 * bookmark it belongs to; it is reached through the syncBookmarkXPath field of a SyncBookmark.
	 */
	public class SyncBookmarkXPath extends SyncBookmark{
		public String syncBookmarkSeq = "";
	}
	public class SyncBookmark extends CremaJsonObject{
		public String seq = "";
		public String ebookSeq = "";
		public String syncType = "";
		public String statusCd = "";
		public String chapterNo = "";
		public String startPath = "";
		public String startOffset = "";
		public String memo = "";
		public String pagePercent = "";
		public String regDt = "";
		public SyncBookmarkXPath syncBookmarkXPath;
	}
	
	
	/**
	 * Like SyncBookmarkXPath, it inherits every highlight field and adds syncHighlightSeq.
	 */
	public class SyncHighlightXPath extends SyncHighlight{
		public String syncHighlightSeq = "";
	}
	
	public class SyncHighlight extends CremaJsonObject{
		public String seq = "";
		public String ebookSeq = "";
		public String syncType = "";
		public String statusCd = "";
		public String chapterNo = "";
		public String backColor = "";
		public String startPath = "";
		public String endPath = "";
		public String startOffset = "";
		public String endOffset = "";
		public String selectedText = "";
		public String pagePercent = "";
		public String regDt = "";
		public SyncHighlightXPath syncHighlightXPath;
	}
	
	/**
	 * Inherits every memo field and adds syncMemoSeq, reached through a SyncMemo's syncMemoXPath.
	 */
	public class SyncMemoXPath extends SyncMemo{
		public String syncMemoSeq = "";
	}
	public class SyncMemo extends CremaJsonObject{
		
		public String seq = "";
		public String ebookSeq = "";
		public String syncType = "";
		public String statusCd = "";
		public String chapterNo = "";
		public String backColor = "";
		public String startPath = "";
		public String endPath = "";
		public String startOffset = "";
		public String endOffset = "";
		public String selectedText = "";
		public String memo = "";
		public String pagePercent = "";
		public String regDt = "";	
		public SyncMemoXPath syncMemoXPath;
		
	}
	
	
	
	/**
	 * The endpoint name sent for this request.
	 */
	@Override
	public String getMethodName() {
		return "RequestEbookPackageList";
	}
	
}
