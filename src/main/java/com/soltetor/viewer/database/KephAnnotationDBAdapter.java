/*
 * Stores reading annotations in a local SQLite table and converts rows to and from KephAnnotation
 * objects. A caller constructs the adapter, calls open to create or open the database through the
 * nested helper, runs queries and writes against the shared mDb handle, then calls close. Readers
 * copy cursor columns by position, so they rely on KephAnnotation.Table.COLUMNS listing columns in
 * the order they assign them. Writers go the other way, pulling each column's value by name
 * through getValue and putting it into ContentValues by its Java type.
 */
package com.soltetor.viewer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.soltetor.viewer.KephAnnotation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class KephAnnotationDBAdapter {
	private DatabaseHelper mDbHelper = null;
    private SQLiteDatabase mDb;
    private final Context mCtx;
    private static final String TAG = KephAnnotationDBAdapter.class.getSimpleName();

    private static final String DATABASE_NAME = "KephAnnotation.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "annotation";
    

    /**
     * There is no primary key or unique constraint, so the same internal_id and anno_id pair can
     * be inserted twice, and update and delete then affect every matching row.
     */
    private static final String CREATE_TABLE = "create table " 
    		+ TABLE 
    		+ " ("
    		+ "internal_id text not null,"
    		+ "anno_type text,"
    		+ "anno_id text,"
    		+ "page_no integer,"
    		+ "fid_fragment text,"
    		+ "fid_resource text,"
    		+ "chapter text,"
    		+ "text text,"
    		+ "anno_color text,"
    		+ "reg_date text)";

    /**
     * Creates the table the first time the file is opened; with the version fixed at 1 and an
     * empty onUpgrade, no migration ever runs.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
    	
        public DatabaseHelper(Context context) {
        	super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE);	
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
    }
	
	/**
	 * Returns the column name at idx, or null once idx passes the last index, e.g. idx 10 in a
	 * ten-entry list gives null.
	 */
	public static String getTableColumn(int idx) {
		if(idx > (KephAnnotation.Table.COLUMNS.length-1)) return null;
		return KephAnnotation.Table.COLUMNS[idx];
	}
    
    public KephAnnotationDBAdapter(Context context) {
        this.mCtx = context;
    }

    /**
     * Must be called before any query or write, since they all use mDb; getWritableDatabase runs
     * onCreate on first use and can throw SQLException.
     */
    public KephAnnotationDBAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
    	mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closing the helper also closes mDb; nothing happens if open was never called.
     */
    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    public ArrayList<KephAnnotation> selectAllList() {
    	ArrayList<KephAnnotation> row = new ArrayList<KephAnnotation>();
    	KephAnnotation col;
		// With distinct set, fully identical rows collapse into one; the always-true filter takes
		// the whole table, ordered by internal_id descending as text.
		Cursor c = mDb.query( true, TABLE, KephAnnotation.Table.COLUMNS, "1=1", null, null, null, "internal_id desc", null);
		
		// Each pass advances before reading, so the first moveToNext lands on row 0; an empty
		// result skips the loop and returns an empty list.
		for(int i=0; c.getCount() > i; i++) {
			c.moveToNext();
			col = new KephAnnotation();
			col.internal_id = c.getString(0);
			col.anno_type = c.getString(1);
			col.anno_id = c.getString(2);
			col.page_no = c.getInt(3);
			col.fid_fragment = c.getString(4);
			col.fid_resource = c.getString(5);    
			col.chapter = c.getString(6);    
			col.text = c.getString(7);    
			col.anno_color = c.getString(8);    
			col.reg_date = c.getString(9);    
			row.add(col);
		}     
		c.close();
		return row;
    }
    
    /**
     * Keyed only by internal_id, so a book with several annotations keeps just the one that comes
     * last in the list's order.
     */
    public Map<String,KephAnnotation> selectAllMap() {
    	Map<String,KephAnnotation> row = new HashMap<String,KephAnnotation>();
    	ArrayList<KephAnnotation> rows = selectAllList();
    	for(KephAnnotation anno : rows) {
    		row.put(anno.internal_id, anno);
    	}
		return row;
    }    

    public ArrayList<KephAnnotation> selectBookAnnoList(String bookId, String annoType) {
    	ArrayList<KephAnnotation> row = new ArrayList<KephAnnotation>();
    	KephAnnotation col;
		// Both filters are bound as arguments, and page_no ascending lists the book's annotations
		// from front to back.
		Cursor c = mDb.query( true, TABLE, KephAnnotation.Table.COLUMNS, "1=1 and internal_id=? and anno_type=?", new String[] {bookId, annoType}, null, null, "page_no asc", null);
		
		for(int i=0; c.getCount() > i; i++) {
			c.moveToNext();
			col = new KephAnnotation();
			col.internal_id = c.getString(0);
			col.anno_type = c.getString(1);
			col.anno_id = c.getString(2);
			col.page_no = c.getInt(3);
			col.fid_fragment = c.getString(4);
			col.fid_resource = c.getString(5);    
			col.chapter = c.getString(6);    
			col.text = c.getString(7);    
			col.anno_color = c.getString(8);    
			col.reg_date = c.getString(9);    
			row.add(col);
		}     
		c.close();
		return row;
    }
    
    public ArrayList<KephAnnotation> selectBookForFidResource(String bookId, String reource) {
    	ArrayList<KephAnnotation> row = new ArrayList<KephAnnotation>();
    	KephAnnotation col;
		Cursor c = mDb.query( true, TABLE, KephAnnotation.Table.COLUMNS, "1=1 and internal_id=? and fid_resource=?", new String[] {bookId, reource}, null, null, "fid_resource desc", null);
		
		for(int i=0; c.getCount() > i; i++) {
			c.moveToNext();
			col = new KephAnnotation();
			col.internal_id = c.getString(0);
			col.anno_type = c.getString(1);
			col.anno_id = c.getString(2);
			col.page_no = c.getInt(3);
			col.fid_fragment = c.getString(4);
			col.fid_resource = c.getString(5);    
			col.chapter = c.getString(6);    
			col.text = c.getString(7);    
			col.anno_color = c.getString(8);    
			col.reg_date = c.getString(9);    
			row.add(col);
		}     
		c.close();
		return row;
    }
    
    public ArrayList<KephAnnotation> selectBookForPageNo(String bookId, int pageNo) {
    	ArrayList<KephAnnotation> row = new ArrayList<KephAnnotation>();
    	KephAnnotation col;
		// pageNo is bound as text, e.g. 12 becomes "12"; page_no's integer affinity makes SQLite
		// compare it as a number.
		Cursor c = mDb.query( true, TABLE, KephAnnotation.Table.COLUMNS, "1=1 and internal_id=? and page_no=?", new String[] {bookId, String.valueOf(pageNo)}, null, null, "fid_resource desc", null);
		
		for(int i=0; c.getCount() > i; i++) {
			c.moveToNext();
			col = new KephAnnotation();
			col.internal_id = c.getString(0);
			col.anno_type = c.getString(1);
			col.anno_id = c.getString(2);
			col.page_no = c.getInt(3);
			col.fid_fragment = c.getString(4);
			col.fid_resource = c.getString(5);    
			col.chapter = c.getString(6);    
			col.text = c.getString(7);    
			col.anno_color = c.getString(8);    
			col.reg_date = c.getString(9);    
			row.add(col);
		}     
		c.close();
		return row;
    }
    
	/**
	 * Returns the first matching row, or null when either id is null, nothing matches or reading
	 * throws; the null checks run first so no null is bound into the query.
	 */
	public KephAnnotation	getAnnotation(String bookId, String annoId) {
		KephAnnotation anno = null;
		
		if(bookId == null) {
			Log.e(TAG, "can't find annotation with null book id." );
		} else if (annoId == null ) {
			Log.e(TAG, "can't find annotation with null annotation id." );
		} else {
			Cursor csr = mDb.query(TABLE, KephAnnotation.Table.COLUMNS, "internal_id=? and anno_id=?", new String[]{bookId, annoId}, null, null, null);
			try {
				if (csr.moveToFirst()) {
					anno = new KephAnnotation();
					anno.internal_id = csr.getString(0);
					anno.anno_type = csr.getString(1);
					anno.anno_id = csr.getString(2);
					anno.page_no = csr.getInt(3);
					anno.fid_fragment = csr.getString(4);
					anno.fid_resource = csr.getString(5);
					anno.chapter = csr.getString(6);
					anno.text = csr.getString(7);
					anno.anno_color = csr.getString(8);
					anno.reg_date = csr.getString(9);
				}
			} catch (Exception e) {
				Log.d(TAG, "fail to get annotation with id " + annoId + ". e=" + e);
				anno = null;
			} finally {
				csr.close();
			}
		}
		return anno;
	}

    
	//	insert
    public long insert(KephAnnotation col) {
        // Every column is written; a null from getValue fails both instanceof tests, reaches the
        // String cast and is stored as NULL.
        ContentValues initialValues = new ContentValues();
		for(int i=0; i < KephAnnotation.Table.COLUMNS.length; i++) {
			Object value = col.getValue(KephAnnotation.Table.COLUMNS[i]);
			if(value instanceof Boolean)
				initialValues.put(KephAnnotation.Table.COLUMNS[i], (Boolean)value);
			else if(value instanceof Integer)
				initialValues.put(KephAnnotation.Table.COLUMNS[i], (Integer)value);
			else // all others are string
				initialValues.put(KephAnnotation.Table.COLUMNS[i], (String)value);
		}
		// Returns the new row id, or -1 when SQLite rejects the row, such as a null internal_id
		// against its not null constraint.
		return mDb.insert(TABLE, null, initialValues);
    }
    
	//	update   
    public boolean update(KephAnnotation col) {
        ContentValues argValues = new ContentValues();
		// Starting at 1 leaves the first column in COLUMNS unchanged; the row is found by
		// internal_id and anno_id instead.
		for(int i=1; i < KephAnnotation.Table.COLUMNS.length; i++) {
			Object obj = col.getValue(KephAnnotation.Table.COLUMNS[i]);
			if(obj instanceof Boolean)
				argValues.put(KephAnnotation.Table.COLUMNS[i], (Boolean)obj);
			else if(obj instanceof Integer)
				argValues.put(KephAnnotation.Table.COLUMNS[i], (Integer)obj);
			else // all others are string
				argValues.put(KephAnnotation.Table.COLUMNS[i], (String)obj);
		}
		String where = "internal_id=?";
		where += " and anno_id=?";
		String[] whereArgs = new String[] {String.valueOf(col.internal_id), String.valueOf(col.anno_id)};
	// True when at least one row changed.
	return mDb.update(TABLE, argValues, where, whereArgs) > 0;
    }
    
	//	delete
    public boolean delete(KephAnnotation col) {
		String where = "internal_id=?";
		where += " and anno_id=?";
		String[] whereArgs = new String[] {String.valueOf(col.internal_id), String.valueOf(col.anno_id)};
		// Removes every row with this internal_id and anno_id pair and reports whether any
		// existed.
		return mDb.delete(TABLE, where, whereArgs) > 0;
    }
}
