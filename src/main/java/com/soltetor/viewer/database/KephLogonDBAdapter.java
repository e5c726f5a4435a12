/*
 * Keeps per-library sign-in records (user id, password, flags, sequence and a unique id) in a
 * SQLite table and maps them to KephLogon objects. After open, changeLogon and changeStatus look a
 * library up with select and then insert or update its row, while logout blanks the stored
 * credentials. The readers rebuild each KephLogon by looking columns up by name. logon_seq orders
 * sign-ins: changeLogon gives a row one more than the current maximum, and zero marks a library
 * with no active sign-in, which selectLogonList leaves out.
 */
package com.soltetor.viewer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltetor.viewer.KephLogon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class KephLogonDBAdapter {
	private DatabaseHelper mDbHelper = null;
    private SQLiteDatabase mDb;
    private final Context mCtx;

    private static final String DATABASE_NAME = "KephLogon.db";
    private static final int DATABASE_VERSION = 2;
    private static final String TABLE = "logon_helper";
    

    /**
     * lib_id has no unique constraint; changeLogon and changeStatus keep one row per library by
     * calling select before choosing insert or update.
     */
    private static final String CREATE_TABLE = "create table " 
    		+ TABLE 
    		+ " ("
    		+ "lib_id text not null,"
    		+ "user_id text,"
    		+ "user_passwd text,"
    		+ "is_bookmark boolean default 0,"
    		+ "is_direct boolean default 0,"
    		+ "logon_seq integer,"
            + "unique_id text)";
    		

    /**
     * At version 2, a fresh install gets unique_id from CREATE_TABLE, while a version-1 file gains
     * it through onUpgrade.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
        	super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

		@Override
		public void onCreate(SQLiteDatabase db) {
            // Marking the transaction successful before endTransaction is what makes the table
            // creation commit.
            db.beginTransaction();
            db.execSQL(CREATE_TABLE);
            db.setTransactionSuccessful();
			db.endTransaction();
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.beginTransaction();
            // Only version 1 needs a step; any other old version is committed with no schema
            // change.
            if(oldVersion == 1) {
                upgradeFromVr1(db);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
		}

        private void upgradeFromVr1(SQLiteDatabase db) {
            // Existing rows get NULL in the new column, which the readers return as a null
            // unique_id.
            db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN unique_id TEXT");
        }
    }
	
	/**
	 * Returns the column name at idx, or null once idx passes the last index.
	 */
	public static String getTableColumn(int idx) {
		if(idx > (KephLogon.Table.COLUMNS.length-1)) return null;
		return KephLogon.Table.COLUMNS[idx];
	}
    
    public KephLogonDBAdapter(Context context) {
        this.mCtx = context;
    }

    /**
     * Must run before any other method, since all of them use mDb; getWritableDatabase triggers
     * onCreate or onUpgrade as needed.
     */
    public KephLogonDBAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
    	mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    public ArrayList<KephLogon> selectList() {
    	ArrayList<KephLogon> row = new ArrayList<KephLogon>();
    	KephLogon col;
		// Includes rows with logon_seq 0, such as libraries saved only through changeStatus or
		// signed out; the most recent sign-in comes first.
		Cursor c = mDb.query( true, TABLE, KephLogon.Table.COLUMNS, "1=1", null, null, null, "logon_seq desc", null);
		
		for(int i=0; c.getCount() > i; i++) {
			c.moveToNext();
			col = new KephLogon();
			// Columns are found by name, so these readers do not depend on the order of
			// KephLogon.Table.COLUMNS.
			col.lib_id = c.getString(c.getColumnIndex("lib_id"));
			col.user_id = c.getString(c.getColumnIndex("user_id"));
			col.user_passwd = c.getString(c.getColumnIndex("user_passwd"));
			// Flags are stored as 0 or 1; any value other than 1 reads as false.
			col.is_bookmark = (c.getInt(c.getColumnIndex("is_bookmark")) == 1);
			col.is_direct = (c.getInt(c.getColumnIndex("is_direct")) == 1);
			col.logon_seq = c.getInt(c.getColumnIndex("logon_seq"));
            col.unique_id = c.getString(c.getColumnIndex("unique_id"));

			row.add(col);
		}     
		c.close();
		return row;
    }
    
    /**
     * Keyed by lib_id; if two rows share one, the one later in the list wins.
     */
    public Map<String,KephLogon> selectMap() {
    	Map<String,KephLogon> row = new HashMap<String,KephLogon>();
    	ArrayList<KephLogon> rows = selectList();
    	for(KephLogon logon : rows) {
    		row.put(logon.lib_id, logon);
    	}
		return row;
    }    
    
    public ArrayList<KephLogon> selectLogonList() {
    	ArrayList<KephLogon> row = new ArrayList<KephLogon>();
    	KephLogon col;
		// Only libraries with a positive sequence, i.e. signed in through changeLogon and not
		// since logged out, newest first.
		Cursor c = mDb.query( true, TABLE, KephLogon.Table.COLUMNS, "1=1 and logon_seq > 0", null, null, null, "logon_seq desc", null);
		
		for(int i=0; c.getCount() > i; i++) {
			c.moveToNext();
			col = new KephLogon();
			col.lib_id = c.getString(c.getColumnIndex("lib_id"));
			col.user_id = c.getString(c.getColumnIndex("user_id"));
			col.user_passwd = c.getString(c.getColumnIndex("user_passwd"));
			col.is_bookmark = (c.getInt(c.getColumnIndex("is_bookmark")) == 1);
			col.is_direct = (c.getInt(c.getColumnIndex("is_direct")) == 1);
			col.logon_seq = c.getInt(c.getColumnIndex("logon_seq"));
            col.unique_id = c.getString(c.getColumnIndex("unique_id"));
			row.add(col);
		}     
		c.close();
		return row;
    }
    
    public KephLogon select(String libId) {
    	KephLogon col = null;
        // When several rows match, only the first is returned; null when none do.
        Cursor c = mDb.query( true, TABLE, KephLogon.Table.COLUMNS, "lib_id=?", new String[] {String.valueOf(libId)}, null, null, null, null);

		if(c.getCount() > 0) {
			c.moveToFirst();
			col = new KephLogon();
			col.lib_id = c.getString(c.getColumnIndex("lib_id"));
			col.user_id = c.getString(c.getColumnIndex("user_id"));
			col.user_passwd = c.getString(c.getColumnIndex("user_passwd"));
			col.is_bookmark = (c.getInt(c.getColumnIndex("is_bookmark")) == 1);
			col.is_direct = (c.getInt(c.getColumnIndex("is_direct")) == 1);
			col.logon_seq = c.getInt(c.getColumnIndex("logon_seq"));
            col.unique_id = c.getString(c.getColumnIndex("unique_id"));
		} 
		c.close();
		return col;
    }
    
    public int selectMaxLogonSeq() {
    	int result = 0;
        // An aggregate returns one row even on an empty table, where MAX gives NULL, so the count
        // check passes.
        Cursor c = mDb.query( true, TABLE, new String[] {"max(logon_seq)"}, "1=1", null, null, null, null, null);
        
		if(c.getCount() > 0) {
			c.moveToFirst();
			result = c.getInt(0);
		} 
		c.close();
		return result;
    }
    
    /**
     * Records flag changes without signing in: a new library gets logon_seq 0 and stays out of
     * selectLogonList, while an existing one has only its status columns rewritten by
     * updateStatus, leaving credentials as stored.
     */
    public void changeStatus(KephLogon logon) {
    	KephLogon data = select(logon.lib_id);
		if(data == null) {
			data = new KephLogon();
			data.lib_id = logon.lib_id;
			data.user_id = logon.user_id;
			data.user_passwd = logon.user_passwd;
			data.is_bookmark = logon.is_bookmark;
			data.is_direct = logon.is_direct;
			data.logon_seq = 0;
            data.unique_id = logon.unique_id;
            insert(data);
		} else {
			updateStatus(logon);
		}
    }
    
    public void changeLogon(KephLogon logon) {
    	KephLogon data = select(logon.lib_id);
    	// One above the current highest, e.g. rows at 3 and 7 give 8, so this library sorts first
    	// under logon_seq descending.
    	int seq = selectMaxLogonSeq() + 1;
		if(data == null) {
			data = new KephLogon();
			data.lib_id = logon.lib_id;
			data.user_id = logon.user_id;
			data.user_passwd = logon.user_passwd;
			data.is_bookmark = logon.is_bookmark;
			data.is_direct = logon.is_direct;
			data.logon_seq = seq;
            data.unique_id = logon.unique_id;
            insert(data);

		} else {
			// is_bookmark is not copied, so an existing row keeps its stored bookmark flag.
			data.user_id = logon.user_id;
			data.user_passwd = logon.user_passwd;
			data.is_direct = logon.is_direct;
			data.logon_seq = seq;
            data.unique_id = logon.unique_id;
            update(data);
		}
    }
    
    /**
     * Keeps the row and its bookmark flag but clears the credentials and sets logon_seq to 0,
     * which drops the library from selectLogonList.
     */
    public void logout(String libId) {
    	KephLogon data = select(libId); 
    	data.user_id = "";
    	data.user_passwd = "";
    	data.is_direct = false;
    	data.logon_seq = 0;
        data.unique_id = "";
    	update(data);
    }
    
    
	//	insert
    public long insert(KephLogon col) {
        ContentValues initialValues = new ContentValues();
		for(int i=0; i < KephLogon.Table.COLUMNS.length; i++) {
			Object value = col.getValue(KephLogon.Table.COLUMNS[i]);
			if(value instanceof Boolean)
				initialValues.put(KephLogon.Table.COLUMNS[i], (Boolean)value);
			else if(value instanceof Integer)
				initialValues.put(KephLogon.Table.COLUMNS[i], (Integer)value);
			else // all others are string
				initialValues.put(KephLogon.Table.COLUMNS[i], (String)value);
		}
		return mDb.insert(TABLE, null, initialValues);
    }
    
	//	update   
    public boolean update(KephLogon col) {
        ContentValues argValues = new ContentValues();
		// Starting at 1 leaves the first column in COLUMNS unchanged; the row is matched by
		// lib_id.
		for(int i=1; i < KephLogon.Table.COLUMNS.length; i++) {
			Object obj = col.getValue(KephLogon.Table.COLUMNS[i]);
			if(obj instanceof Boolean)
				argValues.put(KephLogon.Table.COLUMNS[i], (Boolean)obj);
			else if(obj instanceof Integer)
				argValues.put(KephLogon.Table.COLUMNS[i], (Integer)obj);
			else // all others are string
				argValues.put(KephLogon.Table.COLUMNS[i], (String)obj);
		}
		String where = "lib_id=?";
		String[] whereArgs = new String[] {String.valueOf((String)col.getValue("lib_id"))};
	return mDb.update(TABLE, argValues, where, whereArgs) > 0;
    }
    
    // updates only the status columns, from is_bookmark up to logon_seq
    private boolean updateStatus(KephLogon col) {
        ContentValues argValues = new ContentValues();
		// Indices run from 3 to length-2, so the first three columns and the last one keep their
		// stored values.
		for(int i=3; i < KephLogon.Table.COLUMNS.length-1; i++) {
			Object obj = col.getValue(KephLogon.Table.COLUMNS[i]);
			if(obj instanceof Boolean)
				argValues.put(KephLogon.Table.COLUMNS[i], (Boolean)obj);
			else if(obj instanceof Integer)
				argValues.put(KephLogon.Table.COLUMNS[i], (Integer)obj);
			else // all others are string
				argValues.put(KephLogon.Table.COLUMNS[i], (String)obj);
		}
		String where = "lib_id=?";
		String[] whereArgs = new String[] {String.valueOf((String)col.getValue("lib_id"))};
		return mDb.update(TABLE, argValues, where, whereArgs) > 0;
    }
    
	//	delete
    public boolean delete(String libId) {
		String where = "lib_id=?";
		// Removes every row for the library and reports whether any existed.
		return mDb.delete(TABLE, where, new String[] {String.valueOf(libId)}) > 0;
    }
}
