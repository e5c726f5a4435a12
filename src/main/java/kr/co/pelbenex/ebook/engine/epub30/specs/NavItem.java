package kr.co.pelbenex.ebook.engine.epub30.specs;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the table of contents (a nav li or an NCX navPoint), linked to its parent and its
 * children. The page number is kept as text; it is empty when the entry's file is not in the book.
 */
public class NavItem {

	/**
	 * depth comes from the caller and is not checked against the parent's depth.
	 */
	private final int depth;
	private final NavItem parent;
	/**
	 * The list stays null until the first addNavItem, so getNavItems returns null for a leaf; test
	 * hasChild first.
	 */
	private List<NavItem> children;
	private String id;
	private String playOrder;
	private String href;
	private String text;
	private String titleOfSub;
	private String pageNo;

	public NavItem(int depth, NavItem parent) {
		this.depth = depth;
		this.parent = parent;
	}

	public int getDepth() {
		return depth;
	}

	public NavItem getParent() {
		return parent;
	}

	public void addNavItem(NavItem item) {
		if (children == null) {
			children = new ArrayList<NavItem>();
		}
		children.add(item);
	}

	public List<NavItem> getNavItems() {
		// This returns the live list, so a caller's changes alter the tree itself.
		return children;
	}

	public boolean hasChild() {
		return children != null && !children.isEmpty();
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPlayOrder(String playOrder) {
		this.playOrder = playOrder;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTitleOfSub(String titleOfSub) {
		this.titleOfSub = titleOfSub;
	}

	public String getPageNo() {
		return pageNo;
	}

	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}
}
