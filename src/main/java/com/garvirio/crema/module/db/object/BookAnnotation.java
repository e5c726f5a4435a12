package com.garvirio.crema.module.db.object;

import com.garvirio.crema.module.db.TableObject;

/**
 * Row of the BookAnnotation table (DBHelper); every public String field is one column.
 */
public class BookAnnotation extends TableObject {
	public String annotationId;
	public String seq;
	public String syncTypeCd;
	public String storeId;
	public String ebookId;
	public String ebookSeq;
	public String chapterNo;
	public String statusCd;
	public String startPath;
	public String startOffset;
	public String endPath;
	public String endOffset;
	public String syncType;
	public String selectedText;
	public String memo;
	public String backColor;
	public String pagePercent;
	public String x;
	public String y;
	public String width;
	public String height;
	public String pageNo;
	public String temp_startPath;
	public String temp_endPath;
	public String regDt;
	public String lastUpdateDate;
}
