package com.rensalor.ebook.epub.model;

import com.rensalor.ebook.EBookTocItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry in the table of contents tree, linked both to its parent and to its children.
 */
public class NavItem
implements EBookTocItem {

	/*
	 * Fields
	 */
	String text;
	String href;
	String id;
	String playOrder;
	int depth;
	List<NavItem> children;
	NavItem parent;
	
	/*
	 * Implicit fields
	 */
	// spineIndex 
	int spineIndex;
	// pageNo
	int pageNo;
	// Constructor
	public NavItem(int depth, NavItem parent) {
		this.depth = depth;
		this.parent = parent;
		// -1 marks a spine index not yet resolved; page 0 means no page assigned.
		this.spineIndex = -1;
		this.pageNo = 0;
	}
	
	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * @return the href
	 */
	public String getHref() {
		return href;
	}

	public String getHrefPath() {
		// Splits on "#"; "ch1.xhtml#p3" gives path "ch1.xhtml". Throws if href is null.
		String [] temp = href.split("#");
		return temp[0] ;
	}
	public String getHrefId() {
		String[] temp = href.split("#");
		// Null when the href has no fragment; for "ch1.xhtml#p3" returns "p3".
		if( temp.length < 2 ) return null;
		return temp[1];
	}
	
	/**
	 * @param href the href to set
	 */
	public void setHref(String href) {
		this.href = href;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the playOrder
	 */
	public String getPlayOrder() {
		return playOrder;
	}

	/**
	 * @param playOrder the playOrder to set
	 */
	public void setPlayOrder(String playOrder) {
		this.playOrder = playOrder;
	}
	
	/**
	 * Element depth
	 */
	@Override
	public int getDepth() {
		return this.depth;
	}
	
	/**
	 * Parent item
	 */
	public NavItem getParent() {
		return this.parent;
	}
	
	/**
	 * @return Has Children navItems
	 */
	public boolean hasChild() {
		// False for both a null and an empty child list.
		return this.children == null ? false : this.children.size() == 0 ? false : true ;
	}
	
	/**
	 * Implicit getter
	 */
	public List<NavItem> getNavItems() {
		return this.children;
	}

	public void addNavItem(NavItem navItem) {
		if(this.children == null) {
			this.children = new ArrayList<NavItem>();
		}
		this.children.add(navItem);
		// Re-parents the added item, overriding the parent given to its constructor.
		navItem.parent = this;
	}
	
	/**
	 * Implicit getter
	 * @return titleOfSub Contains parent node title
	 */
	/* titleOfSub */
	String titleOfSub; 
	public String getTitleOfSub() {
		return this.titleOfSub;
	}
	
	/**
	 * Utility
	 * @param titleOfSub
	 */
	public void setTitleOfSub(String titleOfSub) {
		this.titleOfSub = titleOfSub;
	}
	
	/**
	 * Implicit getter
	 * @return pageNo
	 */
	@Override
	public int getPageNo() {
		return this.pageNo;
	}

	/**
	 * Utility
	 * @param pageNo
	 */
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}
	
	public int getSpineIndex() {
		return this.spineIndex;
	}

	/**
	 * Utility
	 * @param spineIndex
	 */
	public void setSpineIndex(int spineIndex) {
		this.spineIndex = spineIndex;
	}

	/* (non-Javadoc)
	 * @see com.rensalor.ebook.EBookTocItem#getTitle()
	 */
	@Override
	public String getTitle() {
		return text;
	}

	/* (non-Javadoc)
	 * @see com.rensalor.ebook.EBookTocItem#getChildCount()
	 */
	@Override
	public int getChildCount() {
		return this.children == null ? 0 : this.children.size();
	}

	/* (non-Javadoc)
	 * @see com.rensalor.ebook.EBookTocItem#getChild(int)
	 */
	@Override
	public EBookTocItem getChild(int index) {
		return this.children != null && index < this.children.size() ? this.children.get(index) : null;
	}
	
}
