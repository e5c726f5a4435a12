/*
 * Category tree response. Each Category can nest children in subCategoryList, which starts as
 * null, so leaf entries may hold null rather than an empty list.
 */
package com.garvirio.crema.lunar.sync.connection.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

import java.util.ArrayList;

public class ResGetCategoryList extends ResBaseObject {
	public ArrayList<Category> categoryList;
	
	public class Category extends CremaJsonObject {
		public String level = "";
		public String categoryName = "";
		public String categoryNo = "";
		public String parentCategoryNo = "";
		public String sortOrder = "";
		public String status = "";
		
		public ArrayList<Category> subCategoryList = null;
	}
}
