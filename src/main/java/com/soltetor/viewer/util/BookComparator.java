package com.soltetor.viewer.util;

import com.soltetor.viewer.provider.item.BookItem;

import java.text.Collator;
import java.util.Comparator;

public class BookComparator {
	
	private static final int TYPE_NUM = 0;
	private static final int TYPE_KOR = 1;
	private static final int TYPE_ENG = 2;
	private static final int TYPE_ETC = 3;
	
	/**
	 * 책들을 제목(숫자, 한글, 영어순)으로 정렬하기 위한 Comparator를 생성한다.
	 * 
	 * @return 
	 * 	Comparator
	 */
	public static final Comparator<BookItem> getTitleComparator() {
		
		Comparator<BookItem> comparator = new Comparator<BookItem>() {
			
			private final Collator collator = Collator.getInstance();
			
			@Override
			public int compare(BookItem lhs, BookItem rhs) {
				int ltype = getTextType(lhs.getTitle());
				int rtype = getTextType(rhs.getTitle());
				
				// Groups are ordered by their type number first: numbers, then Korean, then
				// English, then other. Titles in the same group are ordered by the locale
				// Collator. A null title goes to ETC and is compared as an empty string.
				return (ltype == rtype) ? collator.compare(nullToEmpty(lhs.getTitle()), nullToEmpty(rhs.getTitle())) : (ltype > rtype) ? 1 : -1;
			}
		};
		
		return comparator;
	}
	
	/**
	 * 책들을 작자명(숫자, 한글, 영어순) 으로 정렬하기 위한 Comparator를 생성한다.
	 * 
	 * @return
	 * 	Comparator
	 */
	public static final Comparator<BookItem> getAuthorComparator() {
		
		Comparator<BookItem> comparator = new Comparator<BookItem>() {

			private final Collator collator = Collator.getInstance();
			
			@Override
			public int compare(BookItem lhs, BookItem rhs) {
				
				int ltype = getTextType(lhs.getAuthors());
				int rtype = getTextType(rhs.getAuthors());
				
				// Authors use the same group order as titles.
				return (ltype == rtype) ? collator.compare(nullToEmpty(lhs.getAuthors()), nullToEmpty(rhs.getAuthors())) : (ltype > rtype) ? 1 : -1;
			}
		};
		
		return comparator;
	}
	
	/**
	 * 책들을 다운로드순으로 정렬하기 위한 Comparator를 생성한다.
	 * 
	 * @return
	 * 	Comparator
	 */
	public static final Comparator<BookItem> getDownloadOrderComparator() {
		Comparator<BookItem> comparator = new Comparator<BookItem>() {
			
			@Override
			public int compare(BookItem lhs, BookItem rhs) {
				int ltype = lhs.getId();
				int rtype = rhs.getId();
				
				// Sorts by id in ascending order. Plain comparison is used instead of subtraction,
				// so it cannot overflow.
				return (ltype == rtype) ? 0 : (ltype > rtype) ? 1 : -1;
			}
		};
		
		return comparator;
	}
	
	/**
	 * 책들을 최종 수정일 기준으로 정렬하기 위한 Comparator를 생성한다.
	 * 
	 * @return
	 * 	Comparator
	 */
	public static final Comparator<BookItem> getLastModifiedComparator() {
		
		Comparator<BookItem> comparator = new Comparator<BookItem>() {
			
			@Override
			public int compare(BookItem lhs, BookItem rhs) {
				int ltype = lhs.getLastModified();
				int rtype = rhs.getLastModified();
				
				return (ltype == rtype) ? 0 : (ltype > rtype) ? 1 : -1;
			}
		};
		
		return comparator;
	}
	
	/**
	 * 문자열의 첫번째 글자가 어떤 문자인지 파악해서 어떤 종류의 문자열인지를 판단한다. 
	 * 
	 * @param text 문자열
	 * @return TYPE_NUM: 숫자, TYPE_KOR: 한글 TYPE_ENG: 영문, TYPE_ETC: 그 이외...
	 */
	private static final int getTextType(String text) {
		
		// Only the first character decides the group.
		int textType = TYPE_NUM;
		
		if(text == null || text.length() == 0) {
			textType = TYPE_ETC;
			
		} else {
			char firstLetter = text.charAt(0);
						
			if ((firstLetter >= 'a' && firstLetter <= 'z') || (firstLetter >= 'A' && firstLetter <= 'Z')) {
				textType = TYPE_ENG;
				
			} else if (firstLetter >= 0x3131 && firstLetter <= 0xD7A3) {
				textType = TYPE_KOR;
				
			} else if (firstLetter >= '0' && firstLetter <= '9') {
				textType = TYPE_NUM;
				
			} else {
				textType = TYPE_ETC;
			}
		}
		return textType;
	}
	
	private static String nullToEmpty(String text) {
		return (text == null) ? "" : text;
	}
}
