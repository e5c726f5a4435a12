package com.garvirio.crema.module.db.object;

import com.garvirio.crema.module.db.TableObject;

/**
 * Row of the BookAnnotation table (DBHelper); every public String field is one column. The fields
 * the viewers read start empty ("") where no value is set; the rectangle and the EPUB engine's
 * own paths stay unset (null), so an update from the sync, which lacks them, keeps the stored ones.
 */
public class BookAnnotation extends TableObject {
	public String annotationId = "";
	public String seq = "";
	public String syncTypeCd = "";
	public String storeId = "";
	public String ebookId = "";
	public String ebookSeq = "";
	public String chapterNo = "";
	public String statusCd = "";
	public String startPath = "";
	public String startOffset = "";
	public String endPath = "";
	public String endOffset = "";
	public String syncType = "";
	public String selectedText = "";
	public String memo = "";
	public String backColor = "";
	public String pagePercent = "";
	/**
	 * The rectangle has no "" default. An empty value would be written over the stored rectangle
	 * when a sync update lacks one.
	 */
	public String x;
	public String y;
	public String width;
	public String height;
	public String pageNo = "";
	/**
	 * The same rule applies to the engine's paths: keep them null by default, not "".
	 */
	public String temp_startPath;
	public String temp_endPath;
	public String regDt = "";
	public String lastUpdateDate = "";
}
