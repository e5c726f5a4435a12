package com.garvirio.crema.module.db.object;

import com.garvirio.crema.module.db.TableObject;

/**
 * One category with the number of purchased books in it (DBHelper.selectCategoryList).
 */
public class PurchaseCategory extends TableObject {
	public String dispNo;
	/**
	 * cnt holds the count as text, like every column of these rows.
	 */
	public String cnt;
	public String dispNm;

	public PurchaseCategory() {
	}

	public PurchaseCategory(String dispNo, String cnt, String dispNm) {
		this.dispNo = dispNo;
		this.cnt = cnt;
		this.dispNm = dispNm;
	}
}
