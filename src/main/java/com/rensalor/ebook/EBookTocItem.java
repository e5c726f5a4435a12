/*
 * Table-of-contents tree node with title, page number, depth and indexed children.
 */
package com.rensalor.ebook;

public interface EBookTocItem {

	public String getTitle();

	public int getPageNo();

	public int getChildCount();

	public EBookTocItem getChild(int index);

	public int getDepth();

}
