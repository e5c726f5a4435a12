/*
 * Lets a viewer receive its current page, page count and title, and close a popup.
 */
package com.soltetor.viewer.view;

public interface IViewerHandler {

	public void setCurrentPage(int page);

	public void setPageCount(int page);

	public void setBookTitle(CharSequence title);

	public void closePopup();

}
