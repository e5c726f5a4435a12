/*
 * Contract between the viewer screen and a book-format mediator: page navigation, chapter lookup,
 * filling lists for search, contents and saved annotations, and creating and removing bookmarks
 * and annotations.
 */
package com.soltetor.viewer.view.mediator;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.soltetor.viewer.KephAnnotation;
import com.soltetor.viewer.listener.ViewerSearchListener;
import com.soltetor.viewer.provider.item.BookItem;

public interface IBookMediator {
	/**
	 * Caches one annotation row's views and record; checkbox and anno are public so code outside
	 * the package can read a row's selection and its annotation.
	 */
	class AnnoViewHolder {
		public CheckBox checkbox;
		TextView titleView;
	    TextView numberView;
	    TextView memoView;
	    TextView dateView;
	    public KephAnnotation anno;
	}

	void goFirst();
	void goPrev();
	void goNext();
	void goLast();
	void goPage(int page);
	String getChapter(int page);
	
	void search(ListView listView, String text, ViewerSearchListener listener);
	void tableOfContents(ListView listView);
	void scrap(ListView listView, View layout, int mode);
	
	void setCurrentPage(int page);
	void setPageCount(int count);
	void setBookTitle(CharSequence sequence);
	boolean createBookmark();
	public boolean createBookmark(String string);
	boolean isBookmark();
	boolean removeBookmark();
	void setBookItem(BookItem bookItem);
	BookItem getBookItem();
	void removeAnnotation(KephAnnotation annotation);
	
}
