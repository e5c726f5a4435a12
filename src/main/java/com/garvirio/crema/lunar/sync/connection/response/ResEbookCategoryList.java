/*
 * Category list response built directly on CremaJsonObject, so it has no resultCode or isSuccess.
 * CATE_DEP is its only int field.
 */
package com.garvirio.crema.lunar.sync.connection.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

import java.util.ArrayList;

// 전자책 카테고리 리스트 가져오기
public class ResEbookCategoryList extends CremaJsonObject {
	public ArrayList<EbookCategory> Items;
	
	public class EbookCategory extends CremaJsonObject {
		public String DISP_NO;
		public String DISP_NM;
		public String HIGH_CATE_NO;
		public int CATE_DEP;
	}
}
