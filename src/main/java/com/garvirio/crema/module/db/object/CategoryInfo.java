/*
 * Pairs a category code with its display name; Const.CATEGORY_LIST builds its fixed entries
 * through the two-argument constructor.
 */
package com.garvirio.crema.module.db.object;

import com.garvirio.crema.module.db.TableObject;

/**
 * A shelf category of Const.CATEGORY_LIST; categoryNo matches BookInfo.categoryNo.
 */
public class CategoryInfo extends TableObject {
	public String categoryNo;
	public String categoryName;

	public CategoryInfo() {
	}

	public CategoryInfo(String categoryNo, String categoryName) {
		this.categoryNo = categoryNo;
		this.categoryName = categoryName;
	}
}
