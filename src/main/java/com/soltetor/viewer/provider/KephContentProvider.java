/*
 * Exposes a six-table SQLite database (T_Library, T_Books, T_Bookmarks, T_Annotations, T_Fonts,
 * T_Settings) through Android's content provider interface, using the app's package name as the
 * URI authority. onCreate must run before anything else, because it fills the shared static URI
 * matcher and opens the database, and the nested open helper creates or migrates the schema to
 * version 4 at that point. Insert, update, delete and query each resolve the URI to a table
 * through the matcher, run the statement, and notify or register observers on that URI. A path of
 * one segment addresses a whole table, and a second numeric segment addresses one row. A separate
 * static method copies two database files into the files directory.
 */
package com.soltetor.viewer.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

public class KephContentProvider extends ContentProvider implements ProviderCommon {
	private static final String TAG = KephContentProvider.class.getSimpleName();

	// for UriMatcher
	private static final int LIBRARY = 1;
	private static final int LIBRARY_ID = 2;
	private static final int BOOKS = 3;
	private static final int BOOK_ID = 4;
	private static final int BOOKMARKS = 5;
	private static final int BOOKMARK_ID = 6;
	private static final int ANNOTATIONS = 7;
	private static final int ANNOTATION_ID = 8;

	/**
	 * Each odd code names a whole table and the next even code names one row of it; the T_Fonts
	 * and T_Settings tables behind these four codes are the ones upgradeFromVr2 creates.
	 */
	private static final int FONTS = 9;
	private static final int FONT_ID = 10;
	private static final int SETTINGS = 11;
	private static final int SETTINT_ID = 12;
	
	/**
	 * Static and shared by every method, including the static getTableName, but it stays empty
	 * until onCreate registers the patterns, so no URI matches before then.
	 */
	private static final UriMatcher URI_MATCHER;
	/**
	 * Projection map holding the single entry _id to _id.
	 */
	private static final HashMap<String, String> projectionSuggestion;

	/**
	 * Created in onCreate; all reads and writes go through the database it opens.
	 */
	private In3ViewerDatabaseOpenHelper mHelper;

	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		projectionSuggestion = new HashMap<String, String>();
		projectionSuggestion.put(BaseColumns._ID, BaseColumns._ID);
	}

	@Override
	public boolean onCreate() {
		// The authority comes from getContext(), which is why registration happens here and not in
		// the static block; "/#" patterns match only a numeric second segment.
		URI_MATCHER.addURI(getContext().getPackageName(), "T_Library", LIBRARY);
		URI_MATCHER.addURI(getContext().getPackageName(), "T_Library" + "/#", LIBRARY_ID);
		URI_MATCHER.addURI(getContext().getPackageName(), "T_Books", BOOKS);
		URI_MATCHER.addURI(getContext().getPackageName(), "T_Books" + "/#", BOOK_ID);
		URI_MATCHER.addURI(getContext().getPackageName(), "T_Bookmarks", BOOKMARKS);
		URI_MATCHER.addURI(getContext().getPackageName(), "T_Bookmarks" + "/#", BOOKMARK_ID);
		URI_MATCHER.addURI(getContext().getPackageName(), "T_Annotations", ANNOTATIONS);
		URI_MATCHER.addURI(getContext().getPackageName(), "T_Annotations" + "/#", ANNOTATION_ID);

		URI_MATCHER.addURI(getContext().getPackageName(), "T_Fonts", FONTS);
		URI_MATCHER.addURI(getContext().getPackageName(), "T_Fonts" + "/#", FONT_ID);
		URI_MATCHER.addURI(getContext().getPackageName(), "T_Settings", SETTINGS);
		URI_MATCHER.addURI(getContext().getPackageName(), "T_Settings" + "/#", SETTINT_ID);
		
		// Version 4 is the schema the helper's onCreate builds; opening an older file runs
		// onUpgrade from its stored version up to 4.
		mHelper = new In3ViewerDatabaseOpenHelper(getContext(), "in3_viewer2.db", null, 4);

		// Opening here forces table creation or migration during provider start-up instead of on
		// the first client call, and the boolean result reports whether a database was obtained.
		SQLiteDatabase db = mHelper.getReadableDatabase();

		if (db != null)
			return true;
		else
			return false;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Returns null for an unmatched URI instead of throwing, unlike update and delete.
		SQLiteDatabase database = mHelper.getWritableDatabase();
		String table = getTableName(uri);
		if (table == null) {
			return null;
		}
		// SQLiteDatabase.insert returns -1 on failure, so any non-negative row id counts as
		// success.
		long rowId = database.insert(table, null, values);
		if (rowId > -1) {
			Uri insertUri = ContentUris.withAppendedId(uri, rowId);
			getContext().getContentResolver().notifyChange(uri, null);
			return insertUri;
		}

		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase database = mHelper.getWritableDatabase();

		String table = getTableName(uri);
		if (table == null)
			throw new IllegalArgumentException("Unknown URI " + uri);

		// The segment count, not the matcher code, selects whole-table or single-row handling;
		// getTableName has already rejected paths that match no pattern.
		List<String> paths = uri.getPathSegments();
		int updateCount = 0;
		if (paths.size() == 1) {
			updateCount = database.update(table, values, selection, selectionArgs);
		} else if (paths.size() == 2) {
			// parseId reads the last segment, so for .../T_Books/7 with selection "_title=?" the
			// clause becomes "_id=7 AND (_title=?)", and the caller's arguments still bind to the
			// placeholders inside the parentheses.
			String where = BaseColumns._ID + "=" + ContentUris.parseId(uri);

			if (!TextUtils.isEmpty(selection)) {
				where = where + " AND (" + selection + ")";
			}
			updateCount = database.update(table, values, where, selectionArgs);
		} else
			throw new IllegalArgumentException("Unknown URI " + uri);

		// Observers are notified even when zero rows changed.
		ContentResolver resolver = getContext().getContentResolver();
		resolver.notifyChange(uri, null);
		return updateCount;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase database = mHelper.getWritableDatabase();

		String table = getTableName(uri);
		if (table == null)
			throw new IllegalArgumentException("Unknown URI " + uri);

		List<String> paths = uri.getPathSegments();
		int deleteCount = 0;
		if (paths.size() == 1) {
			deleteCount = database.delete(table, selection, selectionArgs);
		} else if (paths.size() == 2) {
			// Same row restriction as in update: the id from the path is always combined with any
			// caller selection through AND.
			String where = BaseColumns._ID + "=" + ContentUris.parseId(uri);

			if (!TextUtils.isEmpty(selection)) {
				where = where + " AND (" + selection + ")";
			}
			deleteCount = database.delete(table, where, selectionArgs);
		} else
			throw new IllegalArgumentException("Unknown URI " + uri);

		ContentResolver resolver = getContext().getContentResolver();
		resolver.notifyChange(uri, null);
		return deleteCount;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selectionClause, String[] selectionArgs, String sortOrder) {
		// Opens a writable handle although only reads happen here.
		SQLiteDatabase db = mHelper.getWritableDatabase();
		Cursor c;

		// Only the full T_Books list with no projection takes this hand-written SELECT; it names
		// all 33 columns, including the three that upgradeFromVr3 adds, in a fixed order.
		if(URI_MATCHER.match(uri) == BOOKS && projection == null) {
			String QUERY = "SELECT " + 
				"T_Books._id, " + 
				"T_Books._internal_id, " + 
				"T_Books._ean, " + 
				"T_Books._isbn, " + 
				"T_Books._title, " + 
				"T_Books._sort_title, " + 
				"T_Books._authors, " + 
				"T_Books._publisher, " + 
				"T_Books._reviews, " + 
				"T_Books._pages, " + 
				"T_Books._publication, " + 
				"T_Books._purchase_date, " + 
				"T_Books._download_date, " + 
				"T_Books._category, " + 
				"T_Books._filename, " + 
				"T_Books._last_modified, " + 
				"T_Books._details_url, " + 
				"T_Books._tiny_url, " + 
				"T_Books._userid, " + 
				"T_Books._return_date, " + 
				"T_Books._serverid, " + 
				"T_Books._thumbnail_path, " + 
				"T_Books._progress, " + 
				"T_Books._file_index, " + 
				"T_Books._file_offset, " + 
				"T_Books._license_id, " + 
				"T_Books._doc_type, " + 
				"T_Books._good_id, " + 
				"T_Books._drm_type, " + 
				"T_Books._frg_id, " + 
				"T_Books._lending_idx, " + 
				"T_Books._contentsort, " + 
				"T_Books._partcnt " + 
			"FROM T_Books ";
			
			// The selection text goes in as written and selectionArgs bind its "?" placeholders
			// through rawQuery.
			if(selectionClause != null && selectionClause.length() > 0) {
				QUERY += " WHERE " + selectionClause;
			}
			if(sortOrder != null && sortOrder.length() > 0) {
				// The table name is glued to the front of the sort text, so "_title DESC" becomes
				// "ORDER BY T_Books._title DESC".
				QUERY += " ORDER BY " + "T_Books" + "." + sortOrder;
			}
			
			c = db.rawQuery(QUERY, selectionArgs);
			// Registering the request URI lets the notifyChange calls in insert, update and delete
			// on that same URI reach this cursor.
			c.setNotificationUri(getContext().getContentResolver(), uri);
		} else {
			// Every other URI, including a T_Books query with an explicit projection, goes through
			// the builder, which adds the row filter for item URIs.
			SQLiteQueryBuilder qb = createQueryBuilder(uri);
			c = qb.query(db, projection, selectionClause, selectionArgs, null, null, sortOrder);
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}

		return c;
	}

	@Override
	public String getType(Uri uri) {
		String type = null;
		// Returns the platform's "dir" MIME prefix for whole-table codes and "item" for single-row
		// codes, and throws for anything unmatched.
		switch (URI_MATCHER.match(uri)) {
		case LIBRARY:
			type = "vnd.android.cursor.dir/vnd.incube.library";
			break;
		case LIBRARY_ID:
			type = "vnd.android.cursor.item/vnd.incube.library";
			break;
		case BOOKS:
			type = "vnd.android.cursor.dir/vnd.incube.book";
			break;
		case BOOK_ID:
			type = "vnd.android.cursor.item/vnd.incube.book";
			break;
		case BOOKMARKS:
			type = "vnd.android.cursor.dir/vnd.incube.bookmark";
			break;
		case BOOKMARK_ID:
			type = "vnd.android.cursor.item/vnd.incube.bookmark";
			break;
		case ANNOTATIONS:
			type = "vnd.android.cursor.dir/vnd.incube.annotation";
			break;
		case ANNOTATION_ID:
			type = "vnd.android.cursor.item/vnd.incube.annotation";
			break;
		case FONTS:
			type = "vnd.android.cursor.dir/vnd.incube.font";
			break;
		case FONT_ID:
			type = "vnd.android.cursor.item/vnd.incube.font";
			break;
		case SETTINGS:
			type = "vnd.android.cursor.dir/vnd.incube.setting";
			break;
		case SETTINT_ID:
			type = "vnd.android.cursor.item/vnd.incube.setting";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return type;
	}

	/**
	 * Maps the collection code and the row code of each table to the same table name; null signals
	 * an unmatched URI, which insert turns into a null result and update and delete turn into an
	 * exception.
	 */
	private static String getTableName(Uri uri) {
		switch (URI_MATCHER.match(uri)) {
		case LIBRARY:
		case LIBRARY_ID:
			return "T_Library";
		case BOOKS:
		case BOOK_ID:
			return "T_Books";
		case BOOKMARKS:
		case BOOKMARK_ID:
			return "T_Bookmarks";
		case ANNOTATIONS:
		case ANNOTATION_ID:
			return "T_Annotations";
		case FONTS:
		case FONT_ID:
			return "T_Fonts";
		case SETTINGS:
		case SETTINT_ID:
			return "T_Settings";
		default:
			return null;
		}
	}

	/**
	 * Only query uses this builder, and only item codes add a WHERE term, built from the raw
	 * second path segment.
	 */
	private SQLiteQueryBuilder createQueryBuilder(Uri uri) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (URI_MATCHER.match(uri)) {
		case LIBRARY:
			qb.setTables("T_Library");
			break;
		case LIBRARY_ID:
			qb.setTables("T_Library");
			// Library rows are looked up by the _s_id text column, while update and delete on the
			// same URI filter on _id.
			qb.appendWhere("_s_id" + "=" + uri.getPathSegments().get(1));
			break;

		case BOOKS:
			qb.setTables("T_Books");
			break;
		case BOOK_ID:
			qb.setTables("T_Books");
			qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
			break;

		case BOOKMARKS:
			qb.setTables("T_Bookmarks");
			break;
		case BOOKMARK_ID:
			qb.setTables("T_Bookmarks");
			qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
			break;

		case ANNOTATIONS:
			qb.setTables("T_Annotations");
			break;
		case ANNOTATION_ID:
			qb.setTables("T_Annotations");
			qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
			break;

		case FONTS:
			qb.setTables("T_Fonts");
			break;
		case FONT_ID:
			qb.setTables("T_Fonts");
			qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
			break;
			
		case SETTINGS:
			qb.setTables("T_Settings");
			break;
		case SETTINT_ID:
			qb.setTables("T_Settings");
			qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
			break;
			
		// An unmatched URI leaves the builder without a table, so the failure surfaces when query
		// runs it.
		default:
			break;
		}

		return qb;
	}

	/**
	 * Inner class so it can reach the enclosing provider; the SQLiteOpenHelper framework calls
	 * onCreate for a new file and onUpgrade when the stored version is lower than the requested
	 * one.
	 */
	private class In3ViewerDatabaseOpenHelper extends SQLiteOpenHelper {

		public In3ViewerDatabaseOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		// create table
		@Override
		public void onCreate(SQLiteDatabase db) {

			// The T_Books statement already contains _frg_id, _contentsort, _lending_idx and
			// _partcnt, so a fresh version-4 database has the same tables and columns that a chain
			// of upgrades produces.
			String[] createQuery = new String[] { 
					"CREATE TABLE T_Library ( \t_id INTEGER PRIMARY KEY AUTOINCREMENT, \t_s_id TEXT, \t_name TEXT, \t_is_rent TEXT, \t_url TEXT, \t_drm_url TEXT, \t_logo_url TEXT, \t_is_favorites BOOLEAN DEFAULT FALSE, \t_auto_login BOOLEAN NOT NULL DEFAULT 1, \t_auto_return BOOLEAN NOT NULL DEFAULT 1, \t_user_id TEXT, \t_user_pass TEXT \t);",
					"CREATE TABLE T_Books ( \t_id INTEGER PRIMARY KEY AUTOINCREMENT, \t_internal_id TEXT, \t_ean TEXT, \t_isbn TEXT, \t_title TEXT, \t_sort_title TEXT, \t_authors TEXT, \t_publisher TEXT, \t_reviews TEXT, \t_pages INTEGER NOT NULL DEFAULT \"0\", \t_publication TEXT, \t_purchase_date TEXT, \t_download_date TEXT, \t_category TEXT, \t_filename TEXT, \t_last_modified INTEGER NOT NULL DEFAULT \"0\", \t_details_url TEXT, \t_tiny_url TEXT, \t_userid TEXT, \t_return_date TEXT, \t_serverid TEXT, \t_thumbnail_path TEXT, \t_progress INTEGER NOT NULL DEFAULT \"0\", \t_file_index INTEGER, \t_file_offset REAL, \t_license_id TEXT, \t_doc_type TEXT, \t_good_id TEXT, \t_drm_type TEXT,  _frg_id TEXT, \t_contentsort TEXT,  _lending_idx TEXT, \t_partcnt TEXT \t);",
					"CREATE TABLE T_Bookmarks ( \t_id INTEGER PRIMARY KEY AUTOINCREMENT, \t_s_id TEXT, \t_book_id TEXT, \t_start INTEGER, \t_file_name TEXT, \t_date TEXT, \t_file_index INTEGER, \t_file_offset REAL, \t_page_num INTEGER \t);",
					"CREATE TABLE T_Annotations ( \t_id INTEGER PRIMARY KEY AUTOINCREMENT, \t_s_id TEXT, \t_book_id TEXT, \t_file_name TEXT, \t\t_start INTEGER, \t_end INTEGER, \t_key TEXT, \t_bg_color TEXT, \t_is_memo BOOLEAN DEFAULT FALSE, \t_memo TEXT, \t_date TEXT, \t_file_index INTEGER, \t_file_offset REAL, \t_page_num INTEGER );",
					"CREATE TABLE T_Fonts (\t_id INTEGER PRIMARY KEY  AUTOINCREMENT,\t_s_id TEXT,\t_book_id TEXT,\t_is_keep INTEGER,\t_font_size INTEGER,\t_font_face INTEGER,\t_line_height TEXT,\t_blank_margin TEXT,\t_align TEXT,\t_touch_mode TEXT\t);",
					"CREATE TABLE T_Settings (\t_id INTEGER PRIMARY KEY  AUTOINCREMENT,\t_s_id TEXT,\t_book_id TEXT,\t_brightness INTEGER,\t_screen_lock INTEGER,\t_highlight_color INTEGER,\t_memo_color INTEGER,\t_bookmark_memo INTEGER,\t_visible_page_no INTEGER,\t_page_flip INTEGER\t);" };

			// All six statements run inside one transaction, so either every table is created or
			// none is.
			db.beginTransaction();

			for (String query : createQuery) {
				db.execSQL(query);
			}

			db.setTransactionSuccessful();
			db.endTransaction();
		}

		// update table
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Each block runs the migrations from its starting version up to 4 in ascending order,
			// and only one block can match; for example, oldVersion 2 creates T_Fonts and
			// T_Settings and then adds the three T_Books columns.
			db.beginTransaction();
			
			if (oldVersion == 1) {
				upgradeFromVr1(db);
				upgradeFromVr2(db);
				upgradeFromVr3(db);
			}

			if (oldVersion == 2) {
				upgradeFromVr2(db);
				upgradeFromVr3(db);
			}
			
			if (oldVersion == 3) {
				upgradeFromVr3(db);
			}
			
			db.setTransactionSuccessful();
			db.endTransaction();
		}

		/**
		 * Adds the single column that the version-1 T_Books schema lacks.
		 */
		private void upgradeFromVr1(SQLiteDatabase db) {
			String cmd = "ALTER TABLE T_Books ADD COLUMN _frg_id TEXT";
			db.execSQL(cmd);
		}

		/**
		 * These CREATE statements match the ones in onCreate, so migrated and fresh databases get
		 * the same font and settings tables.
		 */
		private void upgradeFromVr2(SQLiteDatabase db) {
			String cmd = "CREATE TABLE T_Fonts (\t_id INTEGER PRIMARY KEY  AUTOINCREMENT,\t_s_id TEXT,\t_book_id TEXT,\t_is_keep INTEGER,\t_font_size INTEGER,\t_font_face INTEGER,\t_line_height TEXT,\t_blank_margin TEXT,\t_align TEXT,\t_touch_mode TEXT\t);";
			db.execSQL(cmd);
			cmd = "CREATE TABLE T_Settings (\t_id INTEGER PRIMARY KEY  AUTOINCREMENT,\t_s_id TEXT,\t_book_id TEXT,\t_brightness INTEGER,\t_screen_lock INTEGER,\t_highlight_color INTEGER,\t_memo_color INTEGER,\t_bookmark_memo INTEGER,\t_visible_page_no INTEGER,\t_page_flip INTEGER\t);";
			db.execSQL(cmd);
		}

		/**
		 * ALTER TABLE appends columns at the end, so the column order differs from a freshly
		 * created table; the raw query in query selects by name, so the order does not matter
		 * there.
		 */
		private void upgradeFromVr3(SQLiteDatabase db) {
			String cmd = "ALTER TABLE T_Books ADD COLUMN _contentsort TEXT";
			db.execSQL(cmd);
			
			cmd = "ALTER TABLE T_Books ADD COLUMN _partcnt TEXT";
			db.execSQL(cmd);
			
			cmd = "ALTER TABLE T_Books ADD COLUMN _lending_idx TEXT";
			db.execSQL(cmd);
		}
		
	}

	
	/**
	 * Takes no Context and reads fixed absolute paths; the two files are copied one after the
	 * other in separate blocks that share the same local variables.
	 */
	public static void copyDatabaseToFilesDir() {
		try {
	        // the copies stay in the app's own files folder, out of other apps' reach
	        File filesDir = new File("/data/data/com.pelbenex.newepub/files");
	 
            File currentDB = null;
            File backupDB = null;

            {
                String currentDBPath = "/data/data/com.pelbenex.newepub/databases/" + "in3_viewer2.db";
                currentDB = new File(currentDBPath);
                // A missing first database returns before the second file is looked at.
                if(!currentDB.exists()) {
                	Log.d(TAG, "No db file at " + currentDB.getAbsolutePath());
                	return;
                }
                
                backupDB = new File(filesDir, "in3_viewer2.db");
                // createNewFile only creates an empty file when none exists; the FileOutputStream
                // below truncates any previous copy either way.
                backupDB.createNewFile();
                
        		InputStream inputStream = null;
        		OutputStream outStream = null;

        		try {
        			inputStream = new FileInputStream(currentDB);
        			outStream = new FileOutputStream(backupDB);

        			int nRead = 0;
        			// Copies in 8192-byte chunks until read reports end of stream, writing exactly
        			// the count read each time, so a short final chunk is not padded.
        			byte[] byData = new byte[8192];

        			while ((nRead = inputStream.read(byData, 0, byData.length)) > 0) {
        				outStream.write(byData, 0, nRead);
        			}
        		} catch (Exception e) {
        			Log.d(TAG, "Error occurs while copying db file to the files folder. " + e);
        			// A failed first copy also skips the second file, whereas a failure in the
        			// second block only logs.
        			return;
        		} finally {
        			try {
        				if (inputStream != null) {
        					inputStream.close();
        				}
        			} catch (Exception e2) {
        			}

        			try {
        				if (outStream != null) {
        					outStream.close();
        				}
        			} catch (Exception e2) {
        			}
        		}
            }
            
            {
                String currentDBPath = "/data/data/com.pelbenex.newepub/databases/" + "KephLogon.db";
                currentDB = new File(currentDBPath);
                // As with the first file, a missing source only logs and ends the method.
                if(!currentDB.exists()) {
                	Log.d(TAG, "No db file at " + currentDB.getAbsolutePath());
                	return;
                }
                
                backupDB = new File(filesDir, "KephLogon.db");
                backupDB.createNewFile();
                
        		InputStream inputStream = null;
        		OutputStream outStream = null;

        		try {
        			inputStream = new FileInputStream(currentDB);
        			outStream = new FileOutputStream(backupDB);

        			int nRead = 0;
        			byte[] byData = new byte[8192];

        			while ((nRead = inputStream.read(byData, 0, byData.length)) > 0) {
        				outStream.write(byData, 0, nRead);
        			}
        		} catch (Exception e) {
        			Log.d(TAG, "Error occurs while copying db file to the files folder. " + e);
        		} finally {
        			// Each stream is closed in its own try so that a failure closing the input
        			// still lets the output close.
        			try {
        				if (inputStream != null) {
        					inputStream.close();
        				}
        			} catch (Exception e2) {
        			}

        			try {
        				if (outStream != null) {
        					outStream.close();
        				}
        			} catch (Exception e2) {
        			}
        		}
            }
	    } catch (Exception e) {
	    	// Catches failures outside the inner copy loops, such as createNewFile throwing when
	    	// the files directory does not exist.
	    	Log.d(TAG, "Error occurs while copying db file to the files folder. " + e);
	    }
	}	
}
