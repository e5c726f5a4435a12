package kr.co.pelbenex.ebook.engine.epub30.specs;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Table of Contents(목차). It can have Book title and authors.</p>
 * 
 */
public class NavInfo
{
	
	public static final int TYPE_NCX = 1;
	public static final int TYPE_NAV = 2;
	
	private int type;
	private String lang;
	private String title;            // title of book
	private List<String> authors;    // authors of book.
	private String charset;
	private List<NavItem> top;       // 최 상위 아이템.
	/**
	 * Starts at -1, meaning the depth is not known. It stays -1 if the NCX has no dtb:depth meta
	 * or its value is not a number, or if the nav toc is never closed.
	 */
	private int depth;         // toc.ncx의 경우는 'dtb:depth' 값. nav.xhtml의 경우는 계산된 실제 depth.
	
	public NavInfo(int type) {
		this.type = type;
		depth = -1;
	}
	
	public int getType() {
		return this.type;
	}
	
	public String getCharset() {
		return charset;
	}
	
	public void setCharset(String charset) {
		this.charset = charset;
	}
	
	public String getLang() {
		return lang;
	}
	
	public void setLang(String lang) {
		this.lang = lang;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getAuthor() {
		return (authors == null || authors.size() == 0) ? null : authors.get(0);
	}
	
	public List<String> getAuthors() {
		return authors;
	}
	
	public void addAuthor(String author) {
		if (authors == null) {
			authors = new ArrayList<String>();
		}
		authors.add(author);
	}
	
	public NavItem getItem(int index) {
		if (top != null) {
			// When items exist, an out-of-range index throws IndexOutOfBoundsException instead of
			// returning null.
			return top.get(index);
		}
		return null;
	}
	
	public List<NavItem> getTopNavItems() {
		return top;
	}
	
	public void addNavItem(NavItem item) {
		if (top == null) {
			top = new ArrayList<NavItem>();
		}
		top.add(item);
	}
	
	public int getDepth() {
		return depth;
	}
	
	public void setDepth(int depth) {
		this.depth = depth;
	}

	// 공능설명(Description) : 페이지번호(nPageNumber)와 관련된 목차 (NavItem)을 리턴
	// 파라메터(Parameter) : 페이지번호 (nPageNumber)
	// 리턴(Return) : 목차 (NavItem)
	public NavItem findNavItem(int nPageNumber) {
		NavItem resultItem = findNavItem(top, nPageNumber);
		// => 페이지번호 (pageNumber)과 관련된 목차 (NavItem)을 찾아서 리턴
		return resultItem; 
	}
	
	// 공능설명(Description) : NavItem 리스트 중에서, 페이지번호(nPageNumber)와 매치된 목차를 리턴 (자식 목차 우선)
	// 파라메터(Parameter) : NavItem 리스트 (findItem)와 페이지번호 (nPageNumber)
	// 리턴(Return) : 목차 (NavItem)
	protected NavItem findNavItem(List<NavItem> findItem, int nPageNumber) {
		// Searches siblings in document order. It keeps the last item whose page number is at or
		// below the target, then goes down into that item's children.
		if (findItem == null || findItem.size() == 0) {
			return null;
		}
		
		NavItem resultItem = null;

		for (int nItemIndex = 0; nItemIndex < findItem.size(); nItemIndex++) {
			NavItem naviItem = findItem.get(nItemIndex);
			int nNavPageNo;
			try {
				// => Navi Item (목차) 내에 있는 페이지번호 (parsePage)를 integer로 변환
				nNavPageNo = Integer.parseInt(naviItem.getPageNo());
			} catch (NumberFormatException e) {
				// Items whose page number is not an integer, including null, are skipped. The
				// search does not stop on them.
				continue;
			}
			
			// Assumes siblings are sorted by page number. Example: for pages 1, 5, 9 and target 7,
			// the result is the item on page 5.
			if (nNavPageNo > nPageNumber) {
				break;
			}
			
			resultItem = naviItem;
		}
		
		// => Navi Item 내에 자식목차가 있는 경우, 자식목차에 대해서도 반복
		if (resultItem != null && resultItem.hasChild()) {
			NavItem subTocItem = findNavItem(resultItem.getNavItems(), nPageNumber);
			
			if (subTocItem != null) {
				// A matching child is preferred over its parent. When no child matches, the parent
				// is kept.
				resultItem = subTocItem;
			}
		}
		
		return resultItem;
	}
	
	/**
	 * Collects every item at any level whose href, without its "#fragment", equals strUrl exactly.
	 * Items are added parents before children.
	 */
	protected void findNavItems(List<NavItem> findItem, String strUrl, List<NavItem> listParam) {
		if (strUrl == null || strUrl.length() == 0 || findItem == null || findItem.size() == 0) {
			return;
		}

		for (int nItemIndex = 0; nItemIndex < findItem.size(); nItemIndex++) {
			NavItem naviItem = findItem.get(nItemIndex);
			String strUrl1 = naviItem.getHref();
			// "ch1.xhtml#s2" becomes "ch1.xhtml".
			String strFileName = strUrl1 == null ? null : strUrl1.split("#")[0];
			
			if (strUrl.equals(strFileName)) {
				listParam.add(naviItem);
			}
			
			// => Navi Item 내에 자식목차가 있는 경우, 자식목차에 대해서도 반복
			if (naviItem.hasChild()) {
				findNavItems(naviItem.getNavItems(), strUrl, listParam);
			}
		}
	}
	
	public List<NavItem> findNaviItems(String strUrl) {
		ArrayList<NavItem> listResult = new ArrayList<NavItem>();
		findNavItems(top, strUrl, listResult);
		return listResult;
	}
}
