/*
 * Holds a parsed CMS category response as a list of string maps, one per category, which starts
 * empty rather than null.
 */
package kr.co.pelbenex.ebook.service.book;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.pelbenex.ebook.service.IN3;

/**
 * 도서 카테고리 목록
 */
public class IN3BookCategory extends IN3 {

	private static final long serialVersionUID = 1L;
	private List<HashMap<String,String>> categoryList = new ArrayList<HashMap<String,String>>();
	
	public List<HashMap<String, String>> getCategoryList() {
		return categoryList;
	}
	public void setCategoryList(List<HashMap<String, String>> categoryList) {
		this.categoryList = categoryList;
	}
}
