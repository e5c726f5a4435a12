/*
 * Contract for a bookmark marker: read its id, index and page, and reassign the page.
 */
package kr.co.pelbenex.ebook.engine.epub30;

public interface IBookmarkMarker {
	public String getMarkerId();
	public int getMarkerIndex();
	public int getPageNum();
	public void setPageNum(int pageNum);
}
