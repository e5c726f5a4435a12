/*
 * Bookmark service that keeps bookmarks inside the open PDF, using the PDF object's own bookmark
 * calls. Every read and write first checks that the document is open and throws
 * PDFError.NOT_OPENED otherwise; getBookmarks gets this check through getBookmarkCount. Changes
 * are saved to the document right away and then announced with fireBookmarkUpdated(null).
 * Bookmarks are matched by page number, and addBookmarks keeps one per page by replacing any
 * bookmark already on that page.
 */
package udk.android.reader.pdf;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class InternalBookmarkService extends BookmarkService {
  private PDF pdf;
  
  InternalBookmarkService(PDF inst) {
    super(inst);
    
    pdf = inst;
  }

  @Override
  public void addBookmarks(Context context, Bookmark bookmark) {
    if (!pdf.isOpened())
      throw PDFError.NOT_OPENED();
    
    // Update "page to desc" if is bookmarked
    if (isBookmarked(bookmark.getPage()))
      removeBookmarks(context, bookmark);
    
    // If addBookmark reports failure, the method returns without saving or notifying. Any earlier
    // removal for the same page has already been saved and announced by then.
    if (pdf.addBookmark(bookmark.getPage(), bookmark.getDesc(), Color.RED))
      pdf.save();
    else return;
    
    fireBookmarkUpdated(null);
  }

  @Override
  public Bookmark getBookmark(Context context, int idx) {
    if (!pdf.isOpened())
      throw PDFError.NOT_OPENED();
    
    Bookmark result = new Bookmark();
    
    result.setPage(pdf.getBookmarkPageNo(idx));
    result.setDesc(pdf.getBookmarkTitle(idx));
    
    return result;
  }
  
  @Override
  public int getBookmarkCount(Context context) {
    if (!pdf.isOpened())
      throw PDFError.NOT_OPENED();
    
    return pdf.getBookmarkCount();
  }
  
  @Override
  public Bookmark getBookmarkOfPage(Context context, int pageNo) {
    if (!pdf.isOpened())
      throw PDFError.NOT_OPENED();
    
    int idx = pdf.findBookmarkByPage(pageNo);
    // A negative index from findBookmarkByPage means the page has no bookmark, which is reported
    // as null.
    if (idx < 0)
      return null;
    else return getBookmark(context, idx);
  }
  
  @Override
  public List<Bookmark> getBookmarks(Context context) {
    List<Bookmark> result = new ArrayList<Bookmark>();
    
    int bookmarkCount = getBookmarkCount(context);
    for (int i = 0; i < bookmarkCount; i++)
      result.add(getBookmark(context, i));
    
    return result;
  }
  
  @Override
  public boolean isBookmarked(int pageNo) {
    if (!pdf.isOpened())
      throw PDFError.NOT_OPENED();
    else return pdf.findBookmarkByPage(pageNo) >= 0;
  }

  @Override
  public void removeBookmarks(Context context, Bookmark bookmark) {
    if (!pdf.isOpened())
      throw PDFError.NOT_OPENED();
    
    int idx = pdf.findBookmarkByPage(bookmark.getPage());
    if (idx >= 0) {
      pdf.removeBookmark(idx);
      pdf.save();
      
      fireBookmarkUpdated(null);
    }
  }

  @Override
  public void reorderBookmarkForAdd(Context context, int idx) {
    // Nothing damn to do here
  }
  
  @Override
  public void reorderBookmarkForRemove(Context context, int idx) {
    // Nothing damn to do here
  }
}
