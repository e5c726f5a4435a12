/*
 * Holds a parsed CMS book response: a list of books, each a map keyed by string, and a map of
 * single named values.
 */
package kr.co.pelbenex.ebook.service.book;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.pelbenex.ebook.service.IN3;

public class IN3Book extends IN3 {
	
	private static final long serialVersionUID = 1L;
	
	//도서 목록
	private List<HashMap<String,String>> bookList = new ArrayList<HashMap<String,String>>();
	
	//값 맵
	private Map<String, String> valueMap = new HashMap<String, String>();
	
	public List<HashMap<String, String>> getBookList() {
		return bookList;
	}
	
	public void setBookList(List<HashMap<String, String>> bookList) {
		this.bookList = bookList;
	}
	
	public Map<String, String> getValueMap() {
		return valueMap;
	}
	
	/**
	 * Returns "" instead of null for a missing key; getValueMap hands out the live map, and values
	 * are put in through it.
	 */
	public String getValue(String key) {
		
		return valueMap.containsKey(key) ? valueMap.get(key) : "";
	}
	
}
