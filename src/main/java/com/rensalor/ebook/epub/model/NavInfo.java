/*
 * Holds the root of a book's table of contents: document-level charset, language, title and
 * authors, plus an ordered list of top-level NavItem entries, and serves as the root EBookTocItem.
 * The author and item lists are created on first add, so their getters return null until then.
 * findNavItem walks the tree by page number, descending into the children of the last entry that
 * starts at or before the target page. findNaviItems collects every entry, at any depth, whose
 * href path before '#' equals a given URL.
 */
package com.rensalor.ebook.epub.model;

import com.rensalor.ebook.EBookTocItem;

import java.util.ArrayList;
import java.util.List;

public class NavInfo
implements EBookTocItem {

	/*
	 * Fields 
	 */
	public static final int TYPE_NCX = 1;
	public static final int TYPE_NAV = 2;
	
	private String charset;
	private String lang;
	private String title;
	private List<String> authors;
	/**
	 * Top-level entries in insertion order; null until the first addNavItem, so getTopNavItems can
	 * return null.
	 */
	private List<NavItem> top;
	private int type;
	private int depth;
	
	public NavInfo(int type) {
		this.type = type;
		// -1 marks the depth as not set; getDepth returns it until setDepth is called.
		this.depth = -1;
	}
	
	public int getType() {
		return this.type;
	}

	/**
	 * @return the charset
	 */
	public String getCharset() {
		return charset;
	}

	/**
	 * @param charset the charset to set
	 */
	public void setCharset(String charset) {
		this.charset = charset;
	}

	/**
	 * @return the lang
	 */
	public String getLang() {
		return lang;
	}

	/**
	 * @param lang the lang to set
	 */
	public void setLang(String lang) {
		this.lang = lang;
	}

	/**
	 * @return the title
	 */
	@Override
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * @return the first author, or null if there is none
	 */
	public String getAuthor() {
		if(this.authors == null) {
			return null;
		}
		if(this.authors.size() == 0) {
			return null;
		}
		return this.authors.get(0);
	}

	/**
	 * @return the authors
	 */
	public List<String> getAuthors() {
		return authors;
	}

	/**
	 * @param author the author to add
	 */
	public void addAuthor(String author) {
		if(this.authors == null) {
			this.authors = new ArrayList<String>();
		}
		this.authors.add(author);
	}
	
	public NavItem getItem(int index) {
		// Returns null only when nothing was added; an out-of-range index on an existing list
		// still throws IndexOutOfBoundsException from List.get.
		return this.top != null ? this.top.get(index) : null;
	}
	
	public List<NavItem> getTopNavItems() {
		return this.top;
	}
	
	public void addNavItem(NavItem navItem) {
		if(this.top == null) {
			this.top = new ArrayList<NavItem>();
		}
		this.top.add(navItem);
	}

	/**
	 * @return the depth
	 */
	@Override
	public int getDepth() {
		return depth;
	}

	/**
	 * @param depth the depth to set
	 */
	public void setDepth(int depth) {
		this.depth = depth;
	}

	/**
	 * Find NavItem of Current Page
	 */
	public NavItem findNavItem(int nPageNumber) {
		return findNavItem(this.top, nPageNumber);
	}

	/**
	 * findNavItem
	 */
	protected NavItem findNavItem(List<NavItem> navItems, int nPageNumber) {
		
		if(navItems == null)
			return null;
		
		if(navItems.size() == 0)
			return null;
		
		NavItem navItem = null;
		// Siblings are taken to be in ascending page order: the last item whose page is at or
		// below the target wins, and the loop stops at the first one past it. Example: pages 1, 5,
		// 9 with target 7 select the item at page 5.
		for(int i = 0; i < navItems.size(); i++) {
			try {
				NavItem item = navItems.get(i);
				int nNavPageNo = item.getPageNo();
				if(nNavPageNo > nPageNumber) {
					break;
				}
				navItem = item;
			} catch(NumberFormatException e) {
				
			}
		}
		// Applies the same rule to the chosen item's children; if none starts at or before the
		// target, the parent is kept, e.g. a parent at page 5 with children at 6 and 8 and target
		// 5 returns the parent.
		if((navItem != null) && navItem.hasChild()) {
			NavItem childNavItem = findNavItem(navItem.getNavItems(), nPageNumber);
			if(childNavItem != null) {
				navItem = childNavItem;
			}
		}
		return navItem;
	}
	
	/**
	 * findNavItems
	 */
	protected void findNavItems(List<NavItem> navItems, String strUrl, List<NavItem> listResult) {
		if((strUrl == null) || strUrl.isEmpty() || (navItems == null) || (navItems.size() == 0))
			return;
		for(int i = 0; i < navItems.size(); i++) {
			NavItem navItem = navItems.get(i);
			// Compares only the part before the first '#', so "ch1.xhtml#s2" matches "ch1.xhtml";
			// matches are added parent before descendants.
			if(strUrl.equals(navItem.getHref().split("#")[0])) {
				listResult.add(navItem);
			}
			if(navItem.hasChild()) {
				findNavItems(navItem.getNavItems(), strUrl, listResult);
			}
		}
	}
	
	public List<NavItem> findNaviItems(String strUrl) {
		// Returns a new list each call, empty when strUrl is null or empty or nothing matches.
		ArrayList<NavItem> listResult = new ArrayList<NavItem>();
		findNavItems(this.top, strUrl, listResult);
		return listResult;
	}

	/* (non-Javadoc)
	 * @see com.rensalor.ebook.EBookTocItem#getPageNo()
	 */
	@Override
	public int getPageNo() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.rensalor.ebook.EBookTocItem#getChildCount()
	 */
	@Override
	public int getChildCount() {
		return this.top == null ? 0 : this.top.size();
	}

	/* (non-Javadoc)
	 * @see com.rensalor.ebook.EBookTocItem#getChild(int)
	 */
	@Override
	public EBookTocItem getChild(int index) {
		// Indexes past the end give null, but a negative index still throws from List.get.
		return (this.top != null) && (index < this.top.size()) ? this.top.get(index) : null;
	}
	
}
