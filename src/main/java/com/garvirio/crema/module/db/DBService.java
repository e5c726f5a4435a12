/*
 * Converts between the EPUB engine's annotation items and BookAnnotation rows and writes them
 * through DBHelper, so setDBHelper must be called before any DB method. CPUB and PDF bookmarks are
 * built directly from a page index. EPUB annotations are looked up by annotation id, and each is
 * then either inserted or updated with the stored seq and status kept. makeBDBePubAnnotationItem
 * turns a stored row back into an engine item. All timestamps come from getCurrentDateString.
 */
package com.garvirio.crema.module.db;

import android.text.TextUtils;

import com.lanbevia.runaengine.epubviewer.BDBEPUB_ANNOTATION_TYPE;
import com.lanbevia.runaengine.epubviewer.BDBePubAnnotationItem;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * DB에서 가져온 데이터를 가공, 포맷팅 해서 return
 * DB 접근을 편리하게 해 줌
 */
public class DBService {
	private static final String TAG = "DBService";
	
	/**
	 * Null until setDBHelper is called, and every insert, select and update here goes through it.
	 */
	private DBHelper mDbHelper;
	
	public void setDBHelper(DBHelper dbhelper){
		this.mDbHelper = dbhelper;
	}
	
	public void insertBookmarkInCPUBnPDF(BookInfo mBookInfo, int pageIndex){
		BookAnnotation b = new BookAnnotation();
		
		b.seq = "0";
		b.ebookId = mBookInfo.ebookId;
		b.ebookSeq = mBookInfo.ebookSeq;
		b.storeId = mBookInfo.storeId;
		// The page index starts at zero but is stored starting at one, so index 4 becomes "5" in
		// both chapterNo and startPath.
		b.chapterNo = String.valueOf(pageIndex+1);
		b.syncTypeCd = "1";
		b.statusCd = "C";
		b.startPath = String.valueOf(pageIndex+1); //CPUB/PDF
		b.startOffset = "0";
		b.syncType = "1";
		b.lastUpdateDate = b.regDt  = getCurrentDateString();
		// A random UUID gives each bookmark its own annotation id, because this path never reads
		// existing rows.
		b.annotationId = UUID.randomUUID().toString();
		
		mDbHelper.insertBookAnnotation(b);
	}
	
	public void insertOrUpdateAnnotationInEPUB(BookInfo mBookInfo, BDBePubAnnotationItem item, int totalPage){
		// Status "C" is the default status code for this overload.
		insertOrUpdateAnnotationInEPUB(mBookInfo, item, totalPage , "C" );
	}
	/**
	 * epub책의 하이라이트, 북마크, 메모를 DB에 insert
	 * @param BookInfo mBookInfo
	 * @param BDBePubAnnotationItem item
	 * @param int totalPage
	 * @param String StatusCD
	 * */
	public void insertOrUpdateAnnotationInEPUB(BookInfo mBookInfo, BDBePubAnnotationItem item, int totalPage, String StatusCD){
		
		// The row stored under the engine's annotation id decides the branch: none means insert,
		// and any other result means update.
		BookAnnotation orgAnnotation = mDbHelper.selectBookAnnotation(item.AnnotationId);
		
		BookAnnotation newAnnotation = makeBookAnnotation(item, totalPage);
		newAnnotation.ebookId = mBookInfo.ebookId;
		newAnnotation.ebookSeq = mBookInfo.ebookSeq;
		newAnnotation.storeId = mBookInfo.storeId;
		
		if( orgAnnotation == null ){
			Log.d(TAG, "insert annotation : " + newAnnotation.toJson());
			newAnnotation.statusCd = StatusCD;
			// A new row gets the current time as both its registration date and its last-update
			// date.
			newAnnotation.lastUpdateDate = newAnnotation.regDt  = getCurrentDateString();
			mDbHelper.insertBookAnnotation(newAnnotation);
		}else{
			/**
			 *  DB 에있는 Annotation의 seq, statusCd를 유지하고,
			 *  syncType이 "0" 인 것은 전달받은 StatusCD로 셋팅
			 * */
			newAnnotation.seq = orgAnnotation.seq;
			
			// On update, the stored status survives unless the stored syncType is "0".
			newAnnotation.statusCd = orgAnnotation.statusCd;
			
			if( orgAnnotation.syncType.equals( "0" ) ){
				newAnnotation.statusCd = StatusCD;
				
				// For syncType "0", a stored memo takes precedence over the engine's memo. Only
				// when there is no stored memo does a stored selectedText replace the new one, so
				// at most one of the two is copied.
				if(!TextUtils.isEmpty(orgAnnotation.memo)){
					newAnnotation.memo = orgAnnotation.memo;
				}else if(!TextUtils.isEmpty(orgAnnotation.selectedText)){
					newAnnotation.selectedText = orgAnnotation.selectedText;
				}
			}
			
			// makeBookAnnotation yields "0" when totalPage is 0, so an existing percent is kept
			// instead, for example a stored "40" stays "40".
			if( totalPage==0 && !TextUtils.isEmpty(orgAnnotation.pagePercent) )
				newAnnotation.pagePercent = orgAnnotation.pagePercent;
			
			Log.d(TAG, "update annotation : " + newAnnotation.toJson());
			mDbHelper.updateBookAnnotation(newAnnotation);
		}
	}


	/**
	 * BDBePubAnnotationItem을 생성하는 함수
	 * @param annotation DB에 저장된 annotation
	 * @return BDBePubAnnotationItem 엔진에 항상 넘겨주는 객체
	 * */
	public BDBePubAnnotationItem makeBDBePubAnnotationItem(BookAnnotation annotation)
	{
		
		BDBePubAnnotationItem item = new BDBePubAnnotationItem();
		
		// The numeric offsets below parse only strings that Utils.isInteger accepts; any other
		// value becomes 0.
		item.type = BDBEPUB_ANNOTATION_TYPE.fromString( annotation.syncTypeCd );
		item.Version = annotation.syncType;
		item.AnnotationId = annotation.annotationId;
		item.SpineId = annotation.chapterNo;
		item.StartPosition = annotation.startPath;
		item.EndPosition = annotation.endPath;
		// An empty color becomes #ffd700. The passed annotation itself is modified, not only the
		// item.
		if(TextUtils.isEmpty(annotation.backColor)){
			annotation.backColor="#ffd700";
		}
		
		// "UNDERLINE" in any case is kept as is; any other color gets a leading '#' if missing, so
		// "ffd700" becomes "#ffd700".
		if(annotation.backColor.equalsIgnoreCase("UNDERLINE")==false){
			if(annotation.backColor.indexOf("#")!=0){
				annotation.backColor="#"+annotation.backColor;
			}
		}
		
		annotation.backColor = annotation.backColor.trim();
		item.Color = annotation.backColor;
		// Only one rectangle is added to each list, matching the single first entry that
		// makeBookAnnotation stores.
		item.Left.add( Utils.isInteger( annotation.x ) ? Integer.parseInt(annotation.x) : 0 );
		item.Top.add( Utils.isInteger( annotation.y ) ? Integer.parseInt(annotation.y) : 0 );
		item.Width.add( Utils.isInteger( annotation.width ) ? Integer.parseInt(annotation.width) : 0 );
		item.Height.add( Utils.isInteger( annotation.height ) ? Integer.parseInt(annotation.height) : 0 );
		item.SelectedText = annotation.selectedText;
		item.Memo = annotation.memo;
		item.PageNo = Utils.isInteger( annotation.pageNo ) ? Integer.parseInt(annotation.pageNo) : 0;
		
		// For syncType "0", the temp XPaths are used only when both are present, otherwise
		// startPath and endPath. Any other syncType always uses the temp fields, even when they
		// are empty.
		if( annotation.syncType.equals( "0" ) )
		{
			if( !TextUtils.isEmpty( annotation.temp_startPath ) && !TextUtils.isEmpty( annotation.temp_endPath ) ){
				item.StartXPath = annotation.temp_startPath;
				item.EndXPath = annotation.temp_endPath;
			}else{
				item.StartXPath = annotation.startPath;
				item.EndXPath = annotation.endPath;
			}
		}
		else{
			item.StartXPath = annotation.temp_startPath;
			item.EndXPath = annotation.temp_endPath;
		}
		item.StartXPathOffset = Utils.isInteger( annotation.startOffset) ? Integer.parseInt(annotation.startOffset) : 0;
		item.EndXPathOffset = Utils.isInteger( annotation.endOffset) ? Integer.parseInt(annotation.endOffset) : 0;
		
		return item;
	}
	
	private BookAnnotation makeBookAnnotation(BDBePubAnnotationItem item, int totalPage)
	{

		// A null type is written as a bookmark type code.
		BDBEPUB_ANNOTATION_TYPE annotationType = item.type==null? BDBEPUB_ANNOTATION_TYPE.BOOKMARK : item.type;
		BDBEPUB_ANNOTATION_TYPE type = item.type;
		
		String annotate_type = BDBEPUB_ANNOTATION_TYPE.toString(annotationType);
		int nowPage = item.PageNo<0 ? 1 : item.PageNo;
		// A negative page counts as page 1 for the range check only. For example, page 3 of 7
		// gives ceil(42.86) = 43, and page 12 of 10 exceeds the total, which gives 0.
		int pagePercent = nowPage > totalPage? 0 : (int)Math.ceil((item.PageNo / (double)totalPage) * 100);
		
		BookAnnotation newAnnotation = new BookAnnotation();
		newAnnotation.pagePercent = "" + pagePercent;
		newAnnotation.syncType = item.Version;
		newAnnotation.annotationId = item.AnnotationId;
		newAnnotation.chapterNo = item.SpineId;
		newAnnotation.syncTypeCd = annotate_type;
		newAnnotation.startPath = item.StartPosition;
		newAnnotation.endPath = item.EndPosition;
		newAnnotation.backColor = item.Color;
		// Only the first rectangle of each list is stored; an empty list stores "0".
		newAnnotation.x = item.Left.size() > 0 ? "" + item.Left.get(0) : "0";
		newAnnotation.y = item.Top.size() > 0 ? "" + item.Top.get(0) : "0";
		newAnnotation.width = item.Width.size() > 0 ? "" + item.Width.get(0) : "0";
		newAnnotation.height = item.Height.size() > 0 ? "" + item.Height.get(0) : "0";
		newAnnotation.selectedText = item.SelectedText;
		newAnnotation.memo = item.Memo;
		if( "1".equals(annotate_type) )
			newAnnotation.memo = newAnnotation.selectedText;
		newAnnotation.pageNo = "" + item.PageNo;
		newAnnotation.lastUpdateDate = getCurrentDateString();
		
		//temp for EPUB
		newAnnotation.temp_startPath = item.StartXPath;
		// The engine's XPath positions are stored in the temp_ fields, while StartPosition and
		// EndPosition go to startPath and endPath; makeBDBePubAnnotationItem reads them back the
		// same way.
		newAnnotation.temp_endPath = item.EndXPath;
		newAnnotation.startOffset = String.valueOf( item.StartXPathOffset );
		newAnnotation.endOffset = String.valueOf( item.EndXPathOffset );
		
		return newAnnotation;

	}
	
	
	public static String getCurrentDateString(){
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
		// pattern has whole seconds, with no milliseconds, unlike the lastReadDate and regDate
		// patterns in CremaOrder.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date(System.currentTimeMillis()));
	}
}
