package com.soltetor.viewer.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.soltetor.viewer.app.PreferenceManager;
import com.soltetor.viewer.provider.item.AnnotationItem;
import com.soltetor.viewer.provider.item.BookDetailItem;
import com.soltetor.viewer.provider.item.BookItem;
import com.soltetor.viewer.provider.item.BookmarkItem;
import com.soltetor.viewer.provider.item.FontItem;
import com.soltetor.viewer.provider.item.SettingItem;

import java.util.ArrayList;
import java.util.List;

import kr.co.pelbenex.ebook.engine.epub30.IAnnotationMarker;
import kr.co.pelbenex.ebook.engine.epub30.IBookmarkMarker;
import kr.co.pelbenex.utils.IN3Log;

public class KephDatabaseAdapter implements ProviderCommon {
    
    /**
     * Cached adapter handed out by getInstance; it is replaced whenever a caller passes a Context
     * that is not equal to the one it was built with.
     */
    private static KephDatabaseAdapter instance = null;
    /**
     * Builds the adapter on first use and rebuilds it on a Context change, so callers passing
     * contexts A, B, A get three separate adapters.
     */
    public static KephDatabaseAdapter getInstance(Context _context) {
        if(instance == null){
            instance = new KephDatabaseAdapter(_context);
        }else{
            if(!instance.mContext.equals(_context)){
                instance = new KephDatabaseAdapter(_context);
            }
        }
        return instance;
    }
    
    /**
     * Supplies the package name used as the URI authority and the preferences read by the
     * bookshelf list methods.
     */
    private Context mContext;
    /**
     * Taken once from the constructor's Context and used for every query, insert, update and
     * delete.
     */
    private ContentResolver mContentResolver;
    
    private KephDatabaseAdapter(Context _context) {
        mContext = _context;
        mContentResolver = _context.getContentResolver();
    }
    
    //
    // DB 아이템 카운트
    //
    public int getCount(String _tableName) {
        // Counts rows by requesting the single expression COUNT(_id) as the projection, so the
        // provider has to pass projection entries through as SQL; the loop keeps the value from
        // the last row read.
        Uri uri = getUri(_tableName);
        if(uri == null)
            return -1;
        int count = -1;
        Cursor cursor = mContentResolver.query(uri, new String[]{"COUNT(" + BaseColumns._ID + ")"}, null, null, null);
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        
        return count;
    }
    
    //
    // DB 아이템 카운트
    //
    public int getCount(String _tableName, String _selection, String[] _selectionArgs) {
        // Uses the same COUNT(_id) projection, narrowed by the caller's selection; an aggregate
        // without GROUP BY yields exactly one row, so zero matches read back as 0 rather than -1.
        Uri uri = getUri(_tableName);
        if(uri == null)
            return -1;
        int count = -1;
        
        Cursor cursor = mContentResolver.query(uri, new String[]{"COUNT(" + BaseColumns._ID + ")"}, _selection, _selectionArgs, null);
        cursor.moveToFirst();
        
        count = cursor.getInt(0);
        cursor.close();
        
        return count;
    }
    
    //
    // DB 아이템 추가    
    //
    public int insertItem(String _tableName, ProviderItem _item) {
        ContentValues cv = _item.makeContentValues();
        
        Uri uri = mContentResolver.insert(getUri(_tableName), cv);
        
        int id = -1;
        // A null URI, a missing second segment or a non-numeric id is caught and leaves the result
        // at -1.
        try {
            id = Integer.parseInt(uri.getPathSegments().get(1));
        } catch (Exception e) {
        }
        return id;
    }
    
    //
    // DB 아이템 변경
    //
    public int updateItem(String _tableName, ProviderItem _item) {
        ContentValues cv = _item.makeContentValues();
        // Targets the item's row by appending its id to the table URI, so no selection is passed;
        // the return value is the provider's count of changed rows.
        return mContentResolver.update(getUri(_tableName, _item.getId()), cv, null, null);
    }
    
    //
    // DB 아이템 삭제
    //
    public int deleteItem(String _tableName, ProviderItem _item) {
        // Only the item's row id matters; the rest of the item is ignored by the delete.
        int id = _item.getId();
        return deleteItem(_tableName, id);
    }
    
    //
    // DB 아이템 삭제
    //
    public int deleteItem(String _tableName, int _id) {
        return mContentResolver.delete(getUri(_tableName, _id), null, null);
    }
    
    //
    // T_Bookmarks > 북마크 목록
    //
    public List<BookmarkItem> getBookmarks(int _bookId) {
        // The book id is bound as text through String.valueOf, and rows come back in ascending _id
        // order.
        Uri uri = getUri(BookmarkTable.TABLE_NAME);
        Cursor cursor = mContentResolver.query(uri, null, BookmarkTable.COLUMN_BOOK_ID + "=?", new String[]{String.valueOf(_bookId)}, BookmarkTable.COLUMN_ID + " ASC");
        List<BookmarkItem> listItem = new ArrayList<BookmarkItem>();
        if (cursor.getCount() > 0) {
            // A fresh cursor sits before the first row, so moveToNext visits each row exactly
            // once.
            while (cursor.moveToNext()) {
                BookmarkItem item = BookmarkItem.parseBookmarkItem(cursor);
                listItem.add(item);
            }
        }
        cursor.close();
        return listItem;
    }
    
    //
    // T_Bookmarks > 북마크 목록
    //
    public List<IBookmarkMarker> getBookmarks(int _bookId, String _fileName) {
        Uri uri = getUri(BookmarkTable.TABLE_NAME);
        // Narrows the bookmark query to one content file of the book and returns the items typed
        // as the engine's bookmark marker interface.
        Cursor cursor = mContentResolver.query(uri, null, BookmarkTable.COLUMN_BOOK_ID + "=? AND " + BookmarkTable.COLUMN_FILE_NAME + "=?", new String[]{String.valueOf(_bookId), _fileName}, BookmarkTable.COLUMN_ID + " ASC");
        List<IBookmarkMarker> listItem = new ArrayList<IBookmarkMarker>();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                BookmarkItem item = BookmarkItem.parseBookmarkItem(cursor);
                listItem.add(item);
            }
        }
        cursor.close();
        
        return listItem;
    }
    
    //
    // T_Bookmarks > 북마크 삭제
    //
    public int deleteBookmark(String fileName, String[] markerIdList) {
        // result starts at -1 and rises by one for each delete call that returns a count of zero
        // or more, so three marker ids bring it to 2.
        int result = -1;
        for (int i = 0; i < markerIdList.length; i++) {
            // Each delete is limited to rows holding that marker id in the given file, one
            // provider call per id.
            int deletedRows = mContentResolver.delete(getUri(BookmarkTable.TABLE_NAME), BookmarkTable.COLUMN_S_ID + "=? AND " + BookmarkTable.COLUMN_FILE_NAME + "=?", new String[]{markerIdList[i], fileName});
            if (deletedRows > -1)
                result++;
        }
        
        return result;
    }
    
    //
    // T_Bookmarks > 북마크 삭제
    //
    public int deleteBookmark(String _Id, String _pageNo) {
        int result = -1;

            // Matches both the marker id and the page number, each bound as text; result becomes 0
            // once the delete call returns a non-negative count.
            int deletedRows = mContentResolver.delete(getUri(BookmarkTable.TABLE_NAME), BookmarkTable.COLUMN_S_ID + "=? AND " + BookmarkTable.COLUMN_PAGE_NUM + "=?", new String[]{_Id, _pageNo});
            if (deletedRows > -1)
                result++;
        
        return result;
    }
    
    //
    // T_Fonts > 폰트설정값
    //
    public FontItem getFont(String _libraryId, String _internalId) {
        // The library id is matched against the S_ID column and the internal id against BOOK_ID;
        // only the first matching row is parsed, and null comes back when none matches.
        Cursor cursor = mContentResolver.query(getUri(FontTable.TABLE_NAME), null, FontTable.COLUMN_S_ID + "=? AND " + FontTable.COLUMN_BOOK_ID + "=?", new String[]{_libraryId, _internalId}, null);
        FontItem item = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            item = FontItem.parseFontItem(cursor);
            cursor.close();
        }
        
        return item;
    }
    //
    // T_Fonts > 폰트설정값
    //
    public int deleteFont(String _libraryId, String _internalId) {
        int result = -1;
        // result moves from -1 to 0 when the provider reports a non-negative count, so it does not
        // carry the number of rows deleted.
        int deletedRows = mContentResolver.delete(getUri(FontTable.TABLE_NAME), FontTable.COLUMN_S_ID + "=? AND " + FontTable.COLUMN_BOOK_ID + "=?", new String[]{_libraryId, _internalId});
        if (deletedRows > -1)
            result++;
        
        return result;
    }
    
    //
    // T_Settings > 설정값
    //
    public SettingItem getSetting(String _libraryId, String _internalId) {
        // Keyed the same way as fonts, library id in S_ID and internal id in BOOK_ID; null when no
        // row matches.
        Cursor cursor = mContentResolver.query(getUri(SettingTable.TABLE_NAME), null, SettingTable.COLUMN_S_ID + "=? AND " + SettingTable.COLUMN_BOOK_ID + "=?", new String[]{_libraryId, _internalId}, null);
        SettingItem item = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            item = SettingItem.parseSettingItem(cursor);
            cursor.close();
        }
        
        return item;
    }
    
    //
    // T_Books > 책
    //
    public BookItem getBook(int _id) {
        // Querying the row URI returns at most the addressed row; null when that id does not
        // exist.
        Cursor cursor = mContentResolver.query(getUri(BookTable.TABLE_NAME, _id), null, null, null, null);
        BookItem item = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            item = BookItem.parseBookItemFromCursor(cursor);
            cursor.close();
        }
        
        return item;
    }
    
    //
    // T_Books > 책
    //
    public BookItem getBook(String _libraryId, String _internalId, String _useId) {
        // Server id, internal id and user id must all match; only the first matching row is
        // parsed.
        Cursor cursor = mContentResolver.query(getUri(BookTable.TABLE_NAME), null, BookTable.COLUMN_SERVERID + "=? AND " + BookTable.COLUMN_INTERNAL_ID + "=? AND " + BookTable.COLUMN_USERID + "=?", new String[]{_libraryId, _internalId, _useId}, null);
        BookItem item = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            item = BookItem.parseBookItemFromCursor(cursor);
            cursor.close();
        }
        
        return item;
    }
    
    // T_Books -> 도서id로검색
    //
    public BookItem getBookWithEbookId(String _libraryId, String _useId, String _ebookId) {
        // The internal id is formed by joining library id and ebook id with an underscore, so
        // library L1 and ebook 77 look up L1_77.
        String bookInternalId = _libraryId + "_" + _ebookId;
        Cursor cursor = mContentResolver.query(getUri(BookTable.TABLE_NAME), null, BookTable.COLUMN_SERVERID + "=? AND " + BookTable.COLUMN_USERID + "=? AND " + BookTable.COLUMN_INTERNAL_ID + "=?", new String[]{_libraryId, _useId, bookInternalId}, null);
        BookItem item = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            item = BookItem.parseBookItemFromCursor(cursor);
            cursor.close();
        }
        
        return item;
        
    }
    
    //
    // T_Books > 책 진행상태
    //
    public int updateEpubProgress(BookItem _item, String _frg_id, int _progress) {
        // Stores an EPUB reading position as a fragment id plus progress, leaving the stored file
        // index unchanged.
        ContentValues cv = new ContentValues(2);
        cv.put(BookTable.COLUMN_FRG_ID, _frg_id);
        cv.put(BookTable.COLUMN_PROGRESS, _progress);
        
        return mContentResolver.update(getUri(BookTable.TABLE_NAME, _item.getId()), cv, null, null);
    }
    
    /**
     * Stores a position as a file index plus progress and overwrites the fragment id with the
     * string 0, replacing any value saved by updateEpubProgress.
     */
    public int updateBookProgress(BookItem _item, int _fileIndex, int _progress) {
        // The capacity 2 is only an initial size; the third put still succeeds.
        ContentValues cv = new ContentValues(2);
        cv.put(BookTable.COLUMN_FILE_INDEX, _fileIndex);
        cv.put(BookTable.COLUMN_PROGRESS, _progress);
        cv.put(BookTable.COLUMN_FRG_ID, "0");
        
        return mContentResolver.update(getUri(BookTable.TABLE_NAME, _item.getId()), cv, null, null);
    }
    
    //
    // T_Books_detail > 책 상세정보
    //
    public BookDetailItem getBookDetail(String _libraryId, String _goodId) {
        // Detail rows are keyed by server id and goods id; null when no row matches.
        Cursor cursor = mContentResolver.query(getUri(BookDetailTable.TABLE_NAME), null, BookDetailTable.COLUMN_SERVERID + "=? AND " + BookDetailTable.COLUMN_GOOD_ID + "=?", new String[]{_libraryId, _goodId}, null);
        BookDetailItem item = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            item = BookDetailItem.parseBookItemFromCursor(cursor);
            cursor.close();
        }
        
        return item;
    }
    
    //
    // T_Books > 반납목록
    //
    public List<BookItem> getReturnBookList(String _libraryId, String _userId, String _return_date) {
        // Selects this user's books in this library whose return date compares below the argument;
        // SQL compares the stored values directly, so the argument is taken in the column's stored
        // format.
        Cursor cursor = mContentResolver.query(getUri(BookTable.TABLE_NAME), null, BookTable.COLUMN_SERVERID + "=? AND " + BookTable.COLUMN_USERID + "=? AND " + BookTable.COLUMN_RETURN_DATE + "<?", new String[]{_libraryId, _userId, _return_date}, null);
        List<BookItem> listItem = new ArrayList<BookItem>();
        while (cursor.moveToNext()) {
            BookItem item = BookItem.parseBookItemFromCursor(cursor);
            listItem.add(item);
        }
        cursor.close();
        return listItem;
    }
    
    public List<BookItem> getDownloadedBookList(String _libraryId, String _userId) {
        // Fallback order used only when the preference matches none of the four names below; with
        // no direction given, SQL sorts ascending.
        String sSort = BookTable.COLUMN_RETURN_DATE;
        PreferenceManager prem = PreferenceManager.getInstance(mContext);
        String selection = BookTable.COLUMN_DOWNLOAD_DATE;
        // The preference holds a column name and defaults to the download date column, which maps
        // to purchase date descending; a stored _title maps to _title ASC.
        selection = prem.getString("Keph:Pref:BookShelfSort", selection);
        if (selection.equals(BookTable.COLUMN_DOWNLOAD_DATE)) {
            sSort = BookTable.COLUMN_PURCHASE_DATE + " DESC";
        } else if (selection.equals(BookTable.COLUMN_TITLE)) {
            sSort = BookTable.COLUMN_TITLE + " ASC";
        } else if (selection.equals(BookTable.COLUMN_AUTHORS)) {
            sSort = BookTable.COLUMN_AUTHORS + " ASC";
        } else if (selection.equals(BookTable.COLUMN_RETURN_DATE)) {
            sSort = BookTable.COLUMN_RETURN_DATE + " ASC";
        }
        
        // In SQL, NULL <> '' is NULL, so rows with a null download date are excluded along with
        // rows holding an empty string.
        Cursor cursor = mContentResolver.query(getUri(BookTable.TABLE_NAME), null, BookTable.COLUMN_SERVERID + "=? AND " + BookTable.COLUMN_USERID + "=? AND " + BookTable.COLUMN_DOWNLOAD_DATE + "<> '' ", new String[]{_libraryId, _userId}, sSort);
        List<BookItem> listItem = new ArrayList<BookItem>();
        while (cursor.moveToNext()) {
            BookItem item = BookItem.parseBookItemFromCursor(cursor);
            listItem.add(item);
        }
        cursor.close();
        return listItem;
    }
    
    public List<BookItem> getBookList(String _libraryId, String _userId) {
        // Same preference-to-order mapping as getDownloadedBookList, but every book of the user in
        // the library is listed.
        String sSort = BookTable.COLUMN_RETURN_DATE;
        PreferenceManager prem = PreferenceManager.getInstance(mContext);
        String selection = BookTable.COLUMN_DOWNLOAD_DATE;
        selection = prem.getString("Keph:Pref:BookShelfSort", selection);
        if (selection.equals(BookTable.COLUMN_DOWNLOAD_DATE)) {
            sSort = BookTable.COLUMN_PURCHASE_DATE + " DESC";
        } else if (selection.equals(BookTable.COLUMN_TITLE)) {
            sSort = BookTable.COLUMN_TITLE + " ASC";
        } else if (selection.equals(BookTable.COLUMN_AUTHORS)) {
            sSort = BookTable.COLUMN_AUTHORS + " ASC";
        } else if (selection.equals(BookTable.COLUMN_RETURN_DATE)) {
            sSort = BookTable.COLUMN_RETURN_DATE + " ASC";
        }
        
        Cursor cursor = mContentResolver.query(getUri(BookTable.TABLE_NAME), null, BookTable.COLUMN_SERVERID + "=? AND " + BookTable.COLUMN_USERID + "=?", new String[]{_libraryId, _userId}, sSort);
        List<BookItem> listItem = new ArrayList<BookItem>();
        // Steps once per counted row; the first moveToNext moves from before-first onto row 0.
        for (int i = 0; cursor.getCount()>i; i++) {
        	cursor.moveToNext();
            BookItem item = BookItem.parseBookItemFromCursor(cursor);
            listItem.add(item);
        }
        cursor.close();
        return listItem;
    }
    
    /**
     * Lists every stored book with no library or user filter, ordered by the preference and
     * optionally filtered by a saved search text.
     */
    public List<BookItem> getBookList() {
        PreferenceManager prem = PreferenceManager.getInstance(mContext);
        String selection = BookTable.COLUMN_DOWNLOAD_DATE;
        selection = prem.getString("Keph:Pref:BookShelfSort", selection);
        // Here the default is purchase date descending, so an unrecognised preference value also
        // ends up on that order rather than on the return date.
        String sSort = BookTable.COLUMN_PURCHASE_DATE + " DESC";
        if (BookTable.COLUMN_RETURN_DATE.equals(selection)) {
            sSort = BookTable.COLUMN_RETURN_DATE + " ASC";
        } else if (BookTable.COLUMN_TITLE.equals(selection)) {
            sSort = BookTable.COLUMN_TITLE + " ASC";
        } else if (BookTable.COLUMN_AUTHORS.equals(selection)) {
            sSort = BookTable.COLUMN_AUTHORS + " ASC";
        }
        // A null or empty search leaves the selection null, so all rows are listed.
        String search = prem.getString("Keph:Pref:BookShelfSearch", null);
        String where = null;
        String[] whereArgs = null;
        if (search != null && !search.equals("")) {
            // search text is bound as an argument, never concatenated into the SQL
            where = BookTable.COLUMN_TITLE + " like ? COLLATE NOCASE";
            // Wrapping the text in % matches it anywhere in the title; a search of sea becomes
            // %sea%.
            whereArgs = new String[]{"%" + search + "%"};
        }
        
        Cursor cursor = mContentResolver.query(getUri(BookTable.TABLE_NAME), null, where, whereArgs, sSort);
        List<BookItem> listItem = new ArrayList<BookItem>();
        if (cursor != null) {
            // moveToFirst is false on an empty cursor, so the do-while body runs only when at
            // least one row exists.
            if (cursor.moveToFirst()) {
                do {
                    BookItem item = BookItem.parseBookItemFromCursor(cursor);
                    listItem.add(item);
                    
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return listItem;
    }
    
    //
    // T_Annotations > 주석
    //
    public AnnotationItem getAnnotation(String _fileName, String _markerId) {
        Uri uri = getUri(AnnotationTable.TABLE_NAME);
        // The marker id is matched in S_ID within one file; if several rows match, the one with
        // the lowest _id is returned.
        Cursor cursor = mContentResolver.query(uri, null, AnnotationTable.COLUMN_FILE_NAME + "=? AND " + AnnotationTable.COLUMN_S_ID + "=?", new String[]{_fileName, _markerId}, AnnotationTable.COLUMN_ID + " ASC");
        // With no matching row the parser is not called and null is returned.
        AnnotationItem item = null;
        if (cursor.moveToFirst()) {
            item = AnnotationItem.parseAnnotationInfo(cursor);
        }
        cursor.close();
        
        return item;
    }
    
    //
    // T_Annotations > 주석
    //
    public List<AnnotationItem> getAnnotations(int _bookId) {
        Uri uri = getUri(AnnotationTable.TABLE_NAME);
        // Covers annotations of the book across all its files, in ascending row id order.
        Cursor cursor = mContentResolver.query(uri, null, AnnotationTable.COLUMN_BOOK_ID + "=?", new String[]{String.valueOf(_bookId)}, AnnotationTable.COLUMN_ID + " ASC");
        List<AnnotationItem> listItem = new ArrayList<AnnotationItem>();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                AnnotationItem item = AnnotationItem.parseAnnotationInfo(cursor);
                listItem.add(item);
            }
        }
        cursor.close();
        return listItem;
    }
    
    //
    // T_Annotations > 주석
    //
    public List<IAnnotationMarker> getAnnotations(int _bookId, String _fileName) {
        Uri uri = getUri(AnnotationTable.TABLE_NAME);
        // Limits the book's annotations to one file and returns them typed as the engine's
        // annotation marker interface.
        Cursor cursor = mContentResolver.query(uri, null, AnnotationTable.COLUMN_BOOK_ID + "=? AND " + AnnotationTable.COLUMN_FILE_NAME + "=?", new String[]{String.valueOf(_bookId), _fileName}, AnnotationTable.COLUMN_ID + " ASC");
        List<IAnnotationMarker> listItem = new ArrayList<IAnnotationMarker>();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                AnnotationItem item = AnnotationItem.parseAnnotationInfo(cursor);
                listItem.add(item);
            }
        }
        cursor.close();
        return listItem;
    }
    
    public List<ProviderItem> getProviderItem(String _tableName, String _selection, String[] _selectionArgs) {
        Uri uri = getUri(_tableName);
        // The sort uses the bookmark id column name _id, which is also the annotation table's id
        // name, so both supported tables are ordered by row id.
        Cursor cursor = mContentResolver.query(uri, null, _selection, _selectionArgs, BookmarkTable.COLUMN_ID + " ASC");
        List<ProviderItem> listItem = new ArrayList<ProviderItem>();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ProviderItem item = null;
                // Only bookmark and annotation rows have a parser here; for any other table each
                // row yields null and the list stays empty.
                if (_tableName.equals(BookmarkTable.TABLE_NAME)) {
                    item = BookmarkItem.parseBookmarkItem(cursor);
                } else if (_tableName.equals(AnnotationTable.TABLE_NAME)) {
                    item = AnnotationItem.parseAnnotationInfo(cursor);
                }
                if (item != null) {
                    listItem.add(item);
                }
            }
        }
        cursor.close();
        
        return listItem;
    }
    
    //
    // T_Annotations > 주석 변경
    //
    public int updateAnnotation(AnnotationItem _item) {
        ContentValues cv = _item.makeContentValues();
        // Rows are matched by marker id and file name rather than row id, so every row sharing
        // that pair receives the item's values.
        return mContentResolver.update(getUri(AnnotationTable.TABLE_NAME), cv, AnnotationTable.COLUMN_S_ID + "=? AND " + AnnotationTable.COLUMN_FILE_NAME + "=?", new String[]{_item.getMarkerId(), _item.getFileName()});
    }
    
    //
    // T_Annotations > 주석 삭제
    //
    public int deleteAnnotation(String _fileName, String _markerId) {
        // Returns the provider's count of rows removed for this marker id in this file.
        return mContentResolver.delete(getUri(AnnotationTable.TABLE_NAME), AnnotationTable.COLUMN_S_ID + "=? AND " + AnnotationTable.COLUMN_FILE_NAME + "=?", new String[]{_markerId, _fileName});
    }
    
    //
    // T_Annotations > 주석 삭제
    //
    public int deleteAnnotations(int[] _idList) {
        // An empty array would produce an IN ( ) clause with nothing in it, so it is rejected with
        // -1 after logging.
        if (_idList.length < 1) {
            IN3Log.e("ViewerDatabaseAdapter", "deleteAnnotations] wrong id count!");
            return -1;
        }
        // The ids are ints, so only numeric literals enter the SQL; {3, 5, 9} becomes _id IN ( 3,
        // 5, 9 ), and null is passed as the arguments.
        StringBuffer sbWhereAnnotations = new StringBuffer(AnnotationTable.COLUMN_ID + " IN ( " + _idList[0]);
        for (int i = 1; i < _idList.length; i++) {
            sbWhereAnnotations.append(", " + _idList[i]);
        }
        
        sbWhereAnnotations.append(" )");
        return mContentResolver.delete(getUri(AnnotationTable.TABLE_NAME), sbWhereAnnotations.toString(), null);
    }
    
    private Uri getUri(String _tableName) {
        return Uri.parse("content://" + mContext.getPackageName() + "/" + _tableName);
    }
    
    private Uri getUri(String _tableName, int _rowId) {
        Uri uri = getUri(_tableName);
        return ContentUris.withAppendedId(uri, _rowId);
    }
    
}
