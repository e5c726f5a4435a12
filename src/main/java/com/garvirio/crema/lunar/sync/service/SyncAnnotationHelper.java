/*
 * Builds the annotation upload request for one book from local database rows, and writes a server
 * sync response back into that database. makeReqSyncAllData reads bookmarks, highlights, memos and
 * Draledex rows by type code. It maps each row into a request object with an XPath companion and
 * adds per-type status entries carrying the latest update seq and time, plus one entry for the
 * last-read position. processSyncResponse goes the other way: it clears the book's local
 * annotations, upserts every returned annotation and overwrites the book-info rows with the
 * server's values. The response path needs setDBHelper first, while the static request builders
 * take the helper as an argument.
 */
package com.garvirio.crema.lunar.sync.service;

import android.text.TextUtils;

import com.garvirio.crema.lunar.sync.connection.request.ReqAnnotationSyncUp;
import com.garvirio.crema.lunar.sync.connection.request.RequestEbookXpathMigration;
import com.garvirio.crema.lunar.sync.connection.response.ResAnnotatePageSync;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.util.Log;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * Holds the database helper used when applying responses, and the insert/update counters that path
 * logs.
 */
public class SyncAnnotationHelper {

    private static final String TAG = "SyncAnnotationService";
    private static final boolean DEBUG = true;

    /**
     * Set only through setDBHelper; processSyncResponse returns false without touching anything
     * while this is null.
     */
    private DBHelper mDbHelper;
    /**
     * The shown code never resets these counters, so the logged counts accumulate over the
     * lifetime of this instance.
     */
    private DebugInfo mDebugInfo = new DebugInfo();

    public void setDBHelper(DBHelper dbHelper) {
        mDbHelper = dbHelper;
    }
    
    /**
     * Returns a migration request carrying the book's userNo and storeId and a nested ebook entry
     * that holds only the ebookId.
     */
    public static RequestEbookXpathMigration makeRequestEbookXpathMigration(DBHelper _dbHelper, BookInfo bookInfo, String userId) {
    	  RequestEbookXpathMigration requsetEbookXpath = new RequestEbookXpathMigration();
          _dbHelper.selectUpSyncAnnotations(bookInfo.ebookId, bookInfo.storeId, "1");
          _dbHelper.selectUpSyncAnnotations(bookInfo.ebookId, bookInfo.storeId, "2");
          _dbHelper.selectUpSyncAnnotations(bookInfo.ebookId, bookInfo.storeId, "3");
          requsetEbookXpath.userNo=bookInfo.userNo;
          requsetEbookXpath.storeId=bookInfo.storeId; 
          // ebook is an inner class of the request, so it must be created through the request
          // instance it belongs to.
          requsetEbookXpath.ebook=requsetEbookXpath.new ebook();
          requsetEbookXpath.ebook.ebookId=bookInfo.ebookId;
          return requsetEbookXpath;
    }

    /**
     * Produces a request with exactly one ebook entry for the given book. A key equal to
     * "KEY_SYNC_ALL_FIRST" turns the status of already-known records into "S" instead of "U".
     * bookInfo.contentsType must be non-null, because it is compared with equals.
     */
    public static ReqAnnotationSyncUp makeReqSyncAllData(DBHelper _dbHelper, BookInfo bookInfo, String key) {
       
        ReqAnnotationSyncUp annotatationUpInfo = new ReqAnnotationSyncUp();
        // Type codes are "1" bookmark, "2" highlight, "3" memo and "4" Draledex; the same codes
        // reappear as syncTypeCd in the status list and in processSyncResponse.
        ArrayList<BookAnnotation> annotateBookMark = _dbHelper.selectUpSyncAnnotations(bookInfo.ebookId, bookInfo.storeId, "1");
        ArrayList<BookAnnotation> annotateHighLight = _dbHelper.selectUpSyncAnnotations(bookInfo.ebookId, bookInfo.storeId, "2");
        ArrayList<BookAnnotation> annotateMemo = _dbHelper.selectUpSyncAnnotations(bookInfo.ebookId, bookInfo.storeId, "3");
        ArrayList<BookAnnotation> annotateDraledex = _dbHelper.selectUpSyncAnnotations(bookInfo.ebookId, bookInfo.storeId, "4");
        
        ArrayList<ReqAnnotationSyncUp.SyncBookmark> syncBookmarkList = new ArrayList<ReqAnnotationSyncUp.SyncBookmark>();
        ArrayList<ReqAnnotationSyncUp.SyncHighlight> syncHighlightList = new ArrayList<ReqAnnotationSyncUp.SyncHighlight>();
        ArrayList<ReqAnnotationSyncUp.SyncMemo> syncMemoList = new ArrayList<ReqAnnotationSyncUp.SyncMemo>();
        ArrayList<ReqAnnotationSyncUp.SyncStatus> syncStatusList = new ArrayList<ReqAnnotationSyncUp.SyncStatus>();
        // Filled near the end of the method once all lists and the last-page record are ready.
        ReqAnnotationSyncUp.SyncEbook syncEbook = annotatationUpInfo.new SyncEbook();

     // bookmark  
        int i = 0;
        // Seq and time of the most recently updated bookmark actually sent; they feed this type's
        // status entry.
        String lastUpdateDate = null;
        String lastUpdateSeq = null;
        for (i = 0; i < annotateBookMark.size(); i++) {
            BookAnnotation bookMark = annotateBookMark.get(i);
            Log.i("dev", "--------------"+bookMark.toJson());
            ReqAnnotationSyncUp.SyncBookmark syncBookmark = annotatationUpInfo.new SyncBookmark();
            syncBookmark.seq = bookMark.seq;
            syncBookmark.statusCd = bookMark.statusCd;
            // An empty seq means the server has not numbered this row yet; normalising it to "0"
            // first lets the delete check below also drop empty-seq rows.
            if (TextUtils.isEmpty(syncBookmark.seq)) {
                syncBookmark.seq = "0";
            }
            
            // new (seq "0") annotations already deleted locally are not sent
            if (!("0".equals(syncBookmark.seq) && "D".equals(syncBookmark.statusCd))) 
            {
            	// Empty numeric fields are defaulted to "0" so the request never carries blanks;
            	// syncType defaults to "1" instead.
            	syncBookmark.ebookSeq = bookInfo.ebookSeq;
                if (TextUtils.isEmpty(syncBookmark.ebookSeq)) {
                    syncBookmark.ebookSeq = "0";
                }
                syncBookmark.syncType = bookMark.syncType;
                if (TextUtils.isEmpty(bookMark.syncType)) {
                    syncBookmark.syncType = "1";
                }
                syncBookmark.chapterNo = bookMark.chapterNo;
                if (TextUtils.isEmpty(syncBookmark.chapterNo)) {
                    syncBookmark.chapterNo = "0";
                }
                syncBookmark.startPath = bookMark.startPath;
            	
                if (TextUtils.isEmpty(syncBookmark.startPath)) {
                    syncBookmark.startPath = "0";
                }
                syncBookmark.startOffset = bookMark.startOffset;
                if (TextUtils.isEmpty(syncBookmark.startOffset)) {
                    syncBookmark.startOffset = "0";
                }
                syncBookmark.pagePercent = bookMark.pagePercent;
                if (TextUtils.isEmpty(syncBookmark.pagePercent)) {
                    syncBookmark.pagePercent = "0";
                }
                syncBookmark.regDt = bookMark.regDt;
                // The bookmark's selectedText travels in the memo field; processSyncResponse
                // copies memo back into selectedText.
                syncBookmark.memo = bookMark.selectedText;
                // Example: rows with times null, T1 and a later T2. The null row never wins, T1
                // wins because nothing is stored yet, and T2 replaces it because it is strictly
                // later. Skipped rows never take part.
                if (isRecentDate1(bookMark.lastUpdateDate, lastUpdateDate)) {
                    lastUpdateSeq = bookMark.seq;
                    lastUpdateDate = bookMark.lastUpdateDate;
                }
                // EPUB-family content keeps its own position fields; its XPath companion takes its
                // startPath from temp_startPath.
                if(bookInfo.contentsType.equals("EPUB") ||bookInfo.contentsType.equals("EPUB_KPC") ||bookInfo.contentsType.equals("EPUB_LWD"))
                {
                    
 	               ReqAnnotationSyncUp.SyncBookmarkXPath bookMarkXPath = annotatationUpInfo.new SyncBookmarkXPath();
 	             
 	               // copyValues copies every same-named public field first, so the assignments
 	               // after it override those copied values.
 	               copyValues(syncBookmark, bookMarkXPath);
    	           bookMarkXPath.syncBookmarkSeq = syncBookmark.seq;
    	           bookMarkXPath.syncType="0";
                   bookMarkXPath.startPath = bookMark.temp_startPath;
                   syncBookmark.syncBookmarkXPath = bookMarkXPath;
                   syncBookmarkList.add(syncBookmark);
                }
                else
                {
    	           // For every other content type, the chapter number is the position. It becomes
    	           // the XPath startPath and also replaces the bookmark's own startPath, so
    	           // chapterNo "15" yields startPath "15" on both objects. syncBookmark.chapterNo
    	           // keeps "15" because it was copied earlier.
    	           ReqAnnotationSyncUp.SyncBookmarkXPath bookMarkXPath = annotatationUpInfo.new SyncBookmarkXPath();
    	           copyValues(syncBookmark, bookMarkXPath);
    	           bookMarkXPath.syncBookmarkSeq = syncBookmark.seq;
    	           bookMarkXPath.syncType="0";
    	           bookMarkXPath.startPath = bookMark.chapterNo;
    	           bookMark.chapterNo = "0";
    	           syncBookmark.startPath = bookMarkXPath.startPath;
    	           
    	    
    	           syncBookmark.syncBookmarkXPath = bookMarkXPath;
    	           syncBookmarkList.add(syncBookmark);
                }
               
            
        }
       
            
           
        }
        
        // Added whenever any rows were read, even if all of them were skipped; in that case
        // getAnnotationSyncStatus sends seq "0" and the current time.
        if (annotateBookMark.size() > 0) {
            ReqAnnotationSyncUp.SyncStatus syncStatus = getAnnotationSyncStatus(lastUpdateSeq, lastUpdateDate);
            syncStatus.syncTypeCd = "1";
            syncStatusList.add(syncStatus);
        }
        // highlight
        i = 0;
        // Reset so the highlight status entry is computed only from highlights.
        lastUpdateDate = null;
        lastUpdateSeq = null;
        // Same rules as bookmarks, plus endPath, endOffset and backColor. Here the XPath companion
        // always uses the temp paths, whatever the content type.
        for (i = 0; i < annotateHighLight.size(); i++) {
            BookAnnotation highLight = annotateHighLight.get(i);
            ReqAnnotationSyncUp.SyncHighlight syncHighLight = annotatationUpInfo.new SyncHighlight();
            syncHighLight.seq = highLight.seq;
            syncHighLight.statusCd = highLight.statusCd;
            if (TextUtils.isEmpty(syncHighLight.seq)) {
                syncHighLight.seq = "0";
            }
            if (!("0".equals(syncHighLight.seq) && "D".equals(syncHighLight.statusCd))) 
            {
            	 syncHighLight.ebookSeq = bookInfo.ebookSeq;
                 if (TextUtils.isEmpty(syncHighLight.ebookSeq)) {
                     syncHighLight.ebookSeq = "0";
                 }
                 syncHighLight.syncType = highLight.syncType;
                 if (TextUtils.isEmpty(highLight.syncType)) {
                     syncHighLight.syncType = "1";
                 }
                 syncHighLight.chapterNo = highLight.chapterNo;
                 if (TextUtils.isEmpty(syncHighLight.chapterNo)) {
                     syncHighLight.chapterNo = "0";
                 }
                 syncHighLight.backColor = highLight.backColor;
                 syncHighLight.startPath = highLight.startPath;
                 if (TextUtils.isEmpty(syncHighLight.startPath)) {
                     syncHighLight.startPath = "0";
                 }
                 syncHighLight.endPath = highLight.endPath;
                 if (TextUtils.isEmpty(syncHighLight.endPath)) {
                     syncHighLight.endPath = "0";
                 }
                 syncHighLight.startOffset = highLight.startOffset;
                 if (TextUtils.isEmpty(syncHighLight.startOffset)) {
                     syncHighLight.startOffset = "0";
                 }
                 syncHighLight.endOffset = highLight.endOffset;
                 if (TextUtils.isEmpty(syncHighLight.endOffset)) {
                     syncHighLight.endOffset = "0";
                 }
                 syncHighLight.pagePercent = highLight.pagePercent;
                 if (TextUtils.isEmpty(syncHighLight.pagePercent)) {
                     syncHighLight.pagePercent = "0";
                 }
                 syncHighLight.regDt = highLight.regDt;
                 syncHighLight.selectedText = highLight.selectedText;
                 if (isRecentDate1(highLight.lastUpdateDate, lastUpdateDate)) {
                     lastUpdateSeq = highLight.seq;
                     lastUpdateDate = highLight.lastUpdateDate;
                 }
                 
                 // Built from the already defaulted request object, so empty fields arrive as "0"
                 // unless overridden just below.
                 ReqAnnotationSyncUp.SyncHighlightXPath highMarkXPath = annotatationUpInfo.new SyncHighlightXPath();
                 copyValues(syncHighLight, highMarkXPath);
                 highMarkXPath.syncHighlightSeq = syncHighLight.seq;
                 highMarkXPath.syncType="0";
                 highMarkXPath.startPath = highLight.temp_startPath;
                 highMarkXPath.endPath = highLight.temp_endPath;
                 syncHighLight.syncHighlightXPath = highMarkXPath;
                 syncHighlightList.add(syncHighLight);
            }
           
        }
        if (annotateHighLight.size() > 0) {
            ReqAnnotationSyncUp.SyncStatus syncStatus = getAnnotationSyncStatus(lastUpdateSeq, lastUpdateDate);
            syncStatus.syncTypeCd = "2";
            syncStatusList.add(syncStatus);
        }
        // memo
        i = 0;
        // Reset so the memo status entry is computed only from memos.
        lastUpdateDate = null;
        lastUpdateSeq = null;
        // Memos follow the highlight mapping and additionally carry both the selected text and the
        // memo text.
        for (i = 0; i < annotateMemo.size(); i++) {
            BookAnnotation memo = annotateMemo.get(i);
            ReqAnnotationSyncUp.SyncMemo syncMemo = annotatationUpInfo.new SyncMemo();
            syncMemo.seq = memo.seq;
            syncMemo.statusCd = memo.statusCd;
            if (TextUtils.isEmpty(syncMemo.seq)) {
                syncMemo.seq = "0";
            }
            if (!("0".equals(syncMemo.seq) && "D".equals(syncMemo.statusCd)))
            {
            	 syncMemo.ebookSeq = bookInfo.ebookSeq;
                 if (TextUtils.isEmpty(syncMemo.ebookSeq)) {
                     syncMemo.ebookSeq = "0";
                 }
                 syncMemo.syncType = memo.syncType;
                 if (TextUtils.isEmpty(memo.syncType)) {
                     syncMemo.syncType = "1";
                 }
                 syncMemo.chapterNo = memo.chapterNo;
                 if (TextUtils.isEmpty(syncMemo.chapterNo)) {
                     syncMemo.chapterNo = "0";
                 }

                 syncMemo.backColor = memo.backColor;
                 syncMemo.startPath = memo.startPath;
                 if (TextUtils.isEmpty(syncMemo.startPath)) {
                     syncMemo.startPath = "0";
                 }
                 syncMemo.endPath = memo.endPath;
                 if (TextUtils.isEmpty(syncMemo.endPath)) {
                     syncMemo.endPath = "0";
                 }
                 syncMemo.startOffset = memo.startOffset;
                 if (TextUtils.isEmpty(syncMemo.startOffset)) {
                     syncMemo.startOffset = "0";
                 }
                 syncMemo.endOffset = memo.endOffset;
                 if (TextUtils.isEmpty(syncMemo.endOffset)) {
                     syncMemo.endOffset = "0";
                 }
                 syncMemo.pagePercent = memo.pagePercent;
                 if (TextUtils.isEmpty(syncMemo.pagePercent)) {
                     syncMemo.pagePercent = "0";
                 }
                 syncMemo.regDt = memo.regDt;
                 syncMemo.selectedText = memo.selectedText;
                 syncMemo.memo = memo.memo;
                 if (isRecentDate1(memo.lastUpdateDate, lastUpdateDate)) {
                     lastUpdateSeq = memo.seq;
                     lastUpdateDate = memo.lastUpdateDate;
                 }
                 ReqAnnotationSyncUp.SyncMemoXPath memoXPath = annotatationUpInfo.new SyncMemoXPath();
                 copyValues(syncMemo,memoXPath);
                 memoXPath.syncMemoSeq                 = syncMemo.seq       ;  
                 memoXPath.syncType                 ="0";
                 memoXPath.startPath                =memo.temp_startPath; 
                 memoXPath.endPath=memo.temp_endPath;
                 syncMemo.syncMemoXPath = memoXPath;
                 syncMemoList.add(syncMemo);
            }
            
        }
        if (annotateMemo.size() > 0) {
            ReqAnnotationSyncUp.SyncStatus syncStatus = getAnnotationSyncStatus(lastUpdateSeq, lastUpdateDate);
            syncStatus.syncTypeCd = "3";
            syncStatusList.add(syncStatus);
        }
        // lastpage
        ReqAnnotationSyncUp.SyncLastpage synclastpage = annotatationUpInfo.new SyncLastpage();
        // The last-read position is always sent, taken from BookInfo rather than from an
        // annotation row, together with a status entry of type "0".
        ReqAnnotationSyncUp.syncLastpageXpath synclastpageXpath = annotatationUpInfo.new syncLastpageXpath();
        synclastpage.ebookSeq = syncEbook.seq;
        synclastpage.seq = bookInfo.lastPageSyncSeq;
        if (TextUtils.isEmpty(synclastpage.seq)) {
            synclastpage.seq = "0";
        }
        synclastpage.statusCd = bookInfo.lastPageSyncStatusCd;
        // The stored status code is always overwritten. Example: an empty lastPageSyncSeq becomes
        // "0" and gives "C", even on a first full sync. Seq "57" gives "S" when key is
        // "KEY_SYNC_ALL_FIRST", and "U" otherwise.
        if ("0".equals(synclastpage.seq)) {
            synclastpage.statusCd = "C";
        } else if ("KEY_SYNC_ALL_FIRST".equals(key)) {
            synclastpage.statusCd = "S";
        } else {
            synclastpage.statusCd = "U";
        }
        synclastpage.syncType = bookInfo.syncType;
        if (TextUtils.isEmpty(synclastpage.syncType)) {
            synclastpage.syncType = "1";
        }
        synclastpage.chapterNo = bookInfo.chapterNo;
        if (TextUtils.isEmpty(synclastpage.chapterNo)) {
            synclastpage.chapterNo = "0";
        }
        synclastpage.startPath = bookInfo.startPath;
        if (TextUtils.isEmpty(synclastpage.startPath)) {
            // Unlike the other position fields, an empty startPath stays an empty string rather
            // than "0".
            synclastpage.startPath = "";
        }
        synclastpage.startOffset = bookInfo.startOffset;
        if (TextUtils.isEmpty(synclastpage.startOffset)) {
            synclastpage.startOffset = "0";
        }

        // Uses the stored last-page seq and update time; an empty time is replaced by the current
        // time.
        ReqAnnotationSyncUp.SyncStatus syncStatus = getAnnotationSyncStatus(synclastpage.seq, bookInfo.lastPageSyncLastUpdateDate);
        syncStatus.syncTypeCd = "0";
        syncStatusList.add(syncStatus);  
        
        
        
        // Page-based content types; every other type goes through the reflowable branch below.
        if(bookInfo.contentsType.equals("EPUB_COMIC")||bookInfo.contentsType.equals("COMIC")||bookInfo.contentsType.equals("PDF")||bookInfo.contentsType.equals("PDF_KPC"))
        {
        	  syncEbook.syncLastpage = synclastpage;
        	  synclastpageXpath.chapterNo="0";
       	      synclastpageXpath.ebookSeq = synclastpage.ebookSeq;
       	      synclastpageXpath.seq = synclastpage.seq;
       	      synclastpageXpath.statusCd = synclastpage.statusCd;
       	      synclastpageXpath.syncType ="0";
       	  	synclastpage.syncType="1";
       	  	// page-based content: the chapter number is the page position
       	  	try{
            	// parseInt normalises a value such as "007" to "7". An empty or non-numeric
            	// chapterNo throws, the exception is caught, and the XPath startPath stays unset.
            	synclastpageXpath.startPath=String.valueOf(Integer.parseInt(bookInfo.chapterNo));
       	  	}
       	  	catch(Exception e)
       	  	{
       	  	}
       	  	
        }
        else
        {
        	 // Reflowable content copies chapter, offset, seq and status from the last-page
        	 // record, and takes the XPath startPath from bookInfo.startXPath.
        	 syncEbook.syncLastpage = synclastpage;
   	      synclastpageXpath.chapterNo = synclastpage.chapterNo;
   	      synclastpageXpath.ebookSeq = synclastpage.ebookSeq;
   	      synclastpageXpath.seq = synclastpage.seq;
   	      synclastpageXpath.startOffset = synclastpage.startOffset;
   	      synclastpageXpath.startPath = bookInfo.startXPath;
   	      synclastpageXpath.statusCd = synclastpage.statusCd;
   	      synclastpageXpath.syncType = "0";
        }
        
        // Both branches assign synclastpage to syncEbook.syncLastpage, so this attaches the XPath
        // to synclastpage; the later assignment sets the same object again.
        syncEbook.syncLastpage.syncLastpageXPath =synclastpageXpath;
        // Only the first Draledex row is sent. Its status entry is built directly rather than
        // through getAnnotationSyncStatus, so an empty lastUpdateDate is sent as it is.
        if(annotateDraledex!=null&&annotateDraledex.size()>0)
        {
        	BookAnnotation bookAnno = annotateDraledex.get(0);
        	syncEbook.syncDraledexPdf = new ReqAnnotationSyncUp.SyncDraledexPdf();
        	syncEbook.syncDraledexPdf.seq = TextUtils.isEmpty(bookAnno.seq)?"0":bookAnno.seq;
        	syncEbook.syncDraledexPdf.ebookSeq = bookAnno.ebookSeq;
        	syncEbook.syncDraledexPdf.syncType = "4";
        	syncEbook.syncDraledexPdf.statusCd = bookAnno.statusCd;
        	syncEbook.syncDraledexPdf.message = bookAnno.memo;
        	syncEbook.syncDraledexPdf.regDt = bookAnno.regDt;

        	ReqAnnotationSyncUp.SyncStatus syncStatus1 = new ReqAnnotationSyncUp.SyncStatus();
        	syncStatus1.syncTypeCd = "4";
        	syncStatus1.lastUpdateSeq = TextUtils.isEmpty(bookAnno.seq)?"0":bookAnno.seq;
        	syncStatus1.lastUpdateDate = bookAnno.lastUpdateDate;
        	syncStatusList.add(syncStatus1);
        }
       

        syncEbook.syncBookmarkList = syncBookmarkList;
        syncEbook.syncHighlightList = syncHighlightList;
        syncEbook.syncMemoList = syncMemoList;
        syncEbook.syncStatusList = syncStatusList;
        syncEbook.syncLastpage = synclastpage;
        syncEbook.seq = bookInfo.ebookSeq;
        // Empty values fall back to "0" for the read percent and to the current time, in the same
        // format the status entries use, for lastUpdateDate.
        syncEbook.lastReadPercent = TextUtils.isEmpty(bookInfo.lastReadPercent) ? "0" : bookInfo.lastReadPercent;
        syncEbook.ebookId = bookInfo.ebookId;
        syncEbook.favor = bookInfo.favor;
        syncEbook.finishRead = bookInfo.finishRead;
        syncEbook.finishReadCount = bookInfo.finishReadCount;
        syncEbook.finishReadDate = bookInfo.finishReadDate;
        syncEbook.lastUpdateDate = TextUtils.isEmpty(bookInfo.ebookSyncLastUpdateDate) ? (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date(System.currentTimeMillis())) : bookInfo.ebookSyncLastUpdateDate; 

        // Same C/S/U rule as the last-page record, decided by the book's ebookSeq.
        if ("0".equals(syncEbook.seq)) {
            syncEbook.statusCd = "C";
        } else if ("KEY_SYNC_ALL_FIRST".equals(key)) {
            syncEbook.statusCd = "S";
        } else {
            syncEbook.statusCd = "U";
        }

        annotatationUpInfo.setEbookList(syncEbook);
        annotatationUpInfo.storeId = bookInfo.storeId;
        annotatationUpInfo.userNo = bookInfo.userNo;
      
        return annotatationUpInfo;
    }

    public static final String Key_3GTransBefore = "-1";
    /**
     * Applies a server response for _bookInfo's book and returns true once the transaction ends.
     * It returns false only when no helper has been set. An exception from the database or from a
     * null field propagates after endTransaction has run.
     */
    public boolean processSyncResponse(BookInfo _bookInfo, String storeId, ResAnnotatePageSync responseData) {

        if (mDbHelper == null) {
            Log.d(TAG, "dbHelper is null.");
            return false;
        }
       
        // Deletes every local annotation of this book and store, outside the transaction below.
        // Afterwards the table holds only what the response carries, so the upsert below finds an
        // existing row only when the response repeats a seq within a type.
        mDbHelper.forceDeleteBookAnnotationAll(_bookInfo.ebookId, storeId);
        
        mDbHelper.beginTransaction();
        try {

        // Entries for other ebookIds are ignored; _bookInfo.ebookId must be non-null.
        for (ResAnnotatePageSync.EbookList ebook : responseData.syncEbookList) {

            String bookMarkUpdateTime = null;
            String highLightkUpdateTime = null;
            String memoUpdateTime = null;
            String draledexUpdateTime = null;
            
            if (_bookInfo.ebookId.equals(ebook.ebookId)) 
            {
                String ebookId = ebook.ebookId;
                
                // If a type code appears more than once, the last entry wins; codes other than "1"
                // to "4" are ignored here.
                for(ResAnnotatePageSync.StatusList statusList:ebook.syncStatusList)
                {
                	if(statusList.syncTypeCd.equals("1") )
                    {
                    	bookMarkUpdateTime = statusList.lastUpdateDate;
                    }
                    else if(statusList.syncTypeCd.equals("2"))
                    {
                    	highLightkUpdateTime = statusList.lastUpdateDate;
                    }
                    else if(statusList.syncTypeCd.equals("3"))
                    {
                    	memoUpdateTime = statusList.lastUpdateDate;
                    }
                    else if(statusList.syncTypeCd.equals("4"))
                    {
                    	draledexUpdateTime = statusList.lastUpdateDate;
                    }
                }
                
                // Every annotation of one type gets that type's status time as its lastUpdateDate,
                // not a time of its own.
                for (ResAnnotatePageSync.SyncHighlightList highlight : ebook.syncHighlightList) {

                    BookAnnotation annotation = highlight2BookAnnotation(ebookId, storeId, highLightkUpdateTime, highlight);
                    insertOrUpadateAnnotation(annotation);
                }
                for (ResAnnotatePageSync.SyncMemoList memo : ebook.syncMemoList) {

                    BookAnnotation annotation = memo2BookAnnotation(ebookId, storeId, memoUpdateTime, memo);
                    insertOrUpadateAnnotation(annotation);
                }

                for (ResAnnotatePageSync.SyncBookmarkList bookmark : ebook.syncBookmarkList) {

                    BookAnnotation annotation = bookmark2BookAnnotation(ebookId, storeId, bookMarkUpdateTime, bookmark);
                    // Reverses the upload mapping, where a bookmark's selectedText is sent in
                    // memo.
                    annotation.selectedText = bookmark.memo;
                    
                    // For page-based types the server's startPath holds the page, which is moved
                    // into chapterNo; this reverses the upload branch that sends chapterNo as
                    // startPath. An empty startPath leaves chapterNo as copied.
                    if(!TextUtils.isEmpty(_bookInfo.contentsType)&&(_bookInfo.contentsType.equals("EPUB_COMIC")||_bookInfo.contentsType.equals("COMIC")||_bookInfo.contentsType.equals("PDF")||_bookInfo.contentsType.equals("PDF_KPC")))
                    {
                    	if(!TextUtils.isEmpty(annotation.startPath))
                    	{
                    		annotation.chapterNo = annotation.startPath;
                    	}
                    }
                    insertOrUpadateAnnotation(annotation);
                }

                if(ebook.syncDraledexPdf!=null)
                {
                	
					// Built field by field rather than through copyValues. Unlike the other types,
					// statusCd keeps the server's value instead of "S", and syncTypeCd comes from
					// the server's syncType.
					BookAnnotation annotation = new BookAnnotation();
					annotation.seq = ebook.syncDraledexPdf.seq;
					annotation.ebookId = ebookId;
					annotation.ebookSeq = ebook.syncDraledexPdf.ebookSeq;
					annotation.annotationId = UUID.randomUUID().toString();
					annotation.storeId = storeId;
					annotation.lastUpdateDate = draledexUpdateTime;
					annotation.syncTypeCd = ebook.syncDraledexPdf.syncType;
					annotation.statusCd = ebook.syncDraledexPdf.statusCd;
					annotation.regDt = ebook.syncDraledexPdf.regDt;
					annotation.memo = ebook.syncDraledexPdf.message;
					insertOrUpadateAnnotation(annotation);
				}
                

                // 핵심 데이터를 변경해준다.
				ArrayList<BookInfo> bookInfos = mDbHelper.selectBookInfoByebookId(ebookId);
                // Every local BookInfo row with this ebookId, whatever its store, is overwritten
                // with the server's reading state and last-page position, including ebookSeq.
                for (BookInfo bookInfo : bookInfos) {

                    bookInfo.favor = ebook.favor;
                    bookInfo.lastReadPercent = ebook.lastReadPercent;
                    bookInfo.ebookSyncLastUpdateDate = ebook.lastUpdateDate; 
                    bookInfo.ebookSyncStatusCd = ebook.statusCd;
                    bookInfo.ebookSyncRegDt = ebook.regDt;
                    bookInfo.finishRead = ebook.finishRead;
                    bookInfo.finishReadCount = ebook.finishReadCount;
                    bookInfo.finishReadDate = ebook.finishReadDate;

                    bookInfo.lastPageSyncSeq = ebook.syncLastpage.seq;      
                    bookInfo.ebookSeq = ebook.syncLastpage.ebookSeq; 
                    bookInfo.syncType = ebook.syncLastpage.syncType;
                    bookInfo.lastPageSyncStatusCd = ebook.syncLastpage.statusCd;      
                    bookInfo.chapterNo = ebook.syncLastpage.chapterNo;      
                    bookInfo.startPath = ebook.syncLastpage.startPath;      
                    bookInfo.startOffset = ebook.syncLastpage.startOffset;
                    
                    bookInfo.lastPageSyncRegDt = ebook.syncLastpage.regDt; 

                    mDbHelper.updateBookInfo(bookInfo);
                }
            }
        }
        
        // Reached only after every entry has been processed; an exception skips this, so
        // endTransaction runs without the success mark.
        mDbHelper.setTransactionSuccessful();
        } finally {
        mDbHelper.endTransaction();
        }

        Log.d(TAG, "insert count : " + mDebugInfo.countInsert);
        Log.d(TAG, "update count : " + mDebugInfo.countUpdate);

        return true;
    }

    private void deleteLocalCreatedAnnotation() {
    }

    /**
     * Fills the defaults for an empty value: seq becomes "0" and the time becomes the current time
     * in "yyyy-MM-dd HH:mm:ss". Example: (null, null) gives seq "0" and the time of the call.
     */
    private static ReqAnnotationSyncUp.SyncStatus getAnnotationSyncStatus(String lastUpdateSeq, String lastUpdateDate) {

        ReqAnnotationSyncUp.SyncStatus syncStatus = new ReqAnnotationSyncUp.SyncStatus();
        if (TextUtils.isEmpty(lastUpdateDate)) {
            syncStatus.lastUpdateDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date(System.currentTimeMillis()));
        } else {
            syncStatus.lastUpdateDate = lastUpdateDate;
        }

        if (TextUtils.isEmpty(lastUpdateSeq)) {
            syncStatus.lastUpdateSeq = "0";
        } else {
            syncStatus.lastUpdateSeq = lastUpdateSeq;
        }

        return syncStatus;
    }

    /**
     * Returns true when date1 is strictly later than date2. Both empty gives false; only date1
     * empty gives false; only date2 empty gives true; equal times give false. A parse failure
     * gives true, so the candidate is taken.
     */
    private static boolean isRecentDate1(String date1, String date2) {

        boolean retValue = false;

        if (TextUtils.isEmpty(date1) && TextUtils.isEmpty(date2))
            retValue = false;
        else if (TextUtils.isEmpty(date1) && !TextUtils.isEmpty(date2))
            retValue = false;
        else if (!TextUtils.isEmpty(date1) && TextUtils.isEmpty(date2))
            retValue = true;
        else {
            // Both strings must start with the pattern "yyyy-MM-dd HH:mm:ss"; parse reads from the
            // beginning of the string and ignores any trailing text.
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {

                Date d1 = f.parse(date1);
                Date d2 = f.parse(date2);
                if (d1.compareTo(d2) > 0) {
                    retValue = true;
                } else {
                    retValue = false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                retValue = true;
            }
        }

        return retValue;
    }

    /**
     * Builds a local row from a server highlight. Public fields are copied by name, then the ids,
     * type "2", status "S" and the shared update time are set, and the page percent is checked.
     */
    private BookAnnotation highlight2BookAnnotation(String ebookId, String storeId, String updateTime, ResAnnotatePageSync.SyncHighlightList highlight) {
        BookAnnotation annotation = new BookAnnotation();
        copyValues(highlight, annotation);
        // The local annotationId is generated fresh on each conversion and is not taken from the
        // server.
        annotation.annotationId = UUID.randomUUID().toString();
        annotation.ebookId = ebookId;
        annotation.storeId = storeId;
        annotation.lastUpdateDate = updateTime;
        annotation.pagePercent=Annotation3GupDateCheck(highlight.pagePercent, highlight.syncType);
        annotation.syncTypeCd = "2";
        annotation.statusCd = "S";
        return annotation;
    }
    
    /**
     * Returns "0" only when syncType is "1" and the percent is empty; any other empty percent is
     * returned unchanged. syncType must be non-null.
     */
    private String Annotation3GupDateCheck(String PagePersent,String syncType)
    {
    	if(syncType.equals("1")&&TextUtils.isEmpty(PagePersent))
    		return "0";
    	return PagePersent;
    }
    /**
     * Same conversion as highlights, with type "3".
     */
    private BookAnnotation memo2BookAnnotation(String ebookId, String storeId, String updateTime, ResAnnotatePageSync.SyncMemoList memo) {
        BookAnnotation annotation = new BookAnnotation();
        copyValues(memo, annotation);
        annotation.annotationId = UUID.randomUUID().toString();
        annotation.ebookId = ebookId;
        annotation.lastUpdateDate = updateTime;
        annotation.storeId = storeId;
        annotation.syncTypeCd = "3";
        annotation.statusCd = "S";
        annotation.pagePercent=Annotation3GupDateCheck(memo.pagePercent, memo.syncType);
        return annotation;
    }

    /**
     * Same conversion as highlights, with type "1"; the caller then adjusts selectedText and, for
     * page-based content, chapterNo.
     */
    private BookAnnotation bookmark2BookAnnotation(String ebookId, String storeId, String updateTime, ResAnnotatePageSync.SyncBookmarkList bookmark) {

        BookAnnotation annotation = new BookAnnotation();
        copyValues(bookmark, annotation);
        annotation.annotationId = UUID.randomUUID().toString();
        annotation.ebookId = ebookId;
        annotation.storeId = storeId;
        annotation.lastUpdateDate = updateTime;
        annotation.syncTypeCd = "1";
        annotation.statusCd = "S";
        annotation.pagePercent=Annotation3GupDateCheck(bookmark.pagePercent, bookmark.syncType);
        return annotation;
    }

    /**
     * Copies every public field of from, inherited ones included, into the same-named public field
     * of to; references are assigned, not cloned. A name missing on the target throws
     * NoSuchFieldException, and a type mismatch throws IllegalArgumentException. In both cases the
     * trace is printed and the loop continues with the next field.
     */
    private static void copyValues(Object from, Object to) {

        Field[] fromField = from.getClass().getFields();
        for (Field field : fromField) {
            String fromFieldName = field.getName();
            try {
                Field toField = to.getClass().getField(fromFieldName);
                if (toField != null) {
                    Object fromValue = field.get(from);
                    toField.set(to, fromValue);
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Upsert keyed by seq, syncTypeCd, storeId and ebookId, so rows with the same seq but
     * different types never collide. Each outcome bumps the matching counter.
     */
    private void insertOrUpadateAnnotation(BookAnnotation annotation) {

        BookAnnotation annotateDb = mDbHelper.selectBookAnnotationBySeq(annotation.seq, annotation.syncTypeCd, annotation.storeId, annotation.ebookId);
        if (annotateDb == null) {
            mDbHelper.insertBookAnnotation(annotation);
            Log.d(TAG, "insert annotation : " + annotation.toJson());
            mDebugInfo.countInsert++;
        } else {
            mDbHelper.updateBookAnnotation(annotation);
            Log.d(TAG, "update annotation : " + annotation.toJson());
            mDebugInfo.countUpdate++;
        }
    }

    /**
     * Plain counters that processSyncResponse logs after the transaction ends.
     */
    class DebugInfo {

        public int countInsert;
        public int countUpdate;
    }
}
