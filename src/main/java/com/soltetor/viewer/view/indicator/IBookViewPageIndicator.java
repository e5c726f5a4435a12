package com.soltetor.viewer.view.indicator;

/**
 * 페이지 인디케이터 구현을 위한 인터페이스
 */
public interface IBookViewPageIndicator
{
	/**
	 * Number of pages the indicator shows.
	 */
	public int getPageSize();
	public void setPageSize(int pageSize);
	public int getCurrentPageIndex();
	/**
	 * Moves the indicator to the given page index.
	 */
	public void setPageIndex(int pageIndex);
}
