package com.garvirio.crema.module.db.object;

import com.garvirio.crema.module.db.TableObject;

/**
 * Row of the EbookCategory table (DBHelper); every public String field is one column.
 */
public class EbookCategory extends TableObject {
	/**
	 * Columns not set stay null rather than "".
	 */
	public String categoryDep;
	public String dispNm;
	public String dispNo;
	public String highCateNo;
}
