package com.talsara.xsync.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps a single access time row, with id 1, in a private SQLite table.
 */
public class XSyncDbAdapter {
	
	public static final String KEY_ID = "_id";
	public static final String KEY_ACCESS = "access";
	
	/**
	 * Every row operation targets this one id, so the table never holds more than one row.
	 */
	private static final int ROW_ID = 1;
	
	private static final String DATABASE_NAME = "xsync.db";
	private static final String DATABASE_TABLE = "xsync_tbl_access";
	
	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_CREATE = 
		"create table xsync_tbl_access( " +
		"\t_id integer primary key, " +
		"\taccess text not null); ";

	/**
	 * context
	 */
	private Context ctx = null;
	/**
	 * 데이터베이스 헬퍼 객체
	 */
	private DatabaseHelper dbHelper = null;
	/**
	 * 데이터베이스 객체
	 */
	private SQLiteDatabase xSyncDb = null;
	
	/**
	 * 생성자
	 */
	public XSyncDbAdapter(Context context) {
		this.ctx = context;
	}
	
	/**
	 * 데이터베이스를 오픈하는 함수
	 * @throws SQLException
	 */
	protected void open() throws SQLException {
		dbHelper = new DatabaseHelper(ctx);
		xSyncDb = dbHelper.getWritableDatabase();
	}
	
	/**
	 * 데이터베이스를 닫는 함수
	 */
	protected void close() {
		if (dbHelper != null) {
			dbHelper.close();
		}
	}
	
	/**
	 * 엑세스 타임을 입력하는 함수
	 * @param access 시간 문자열
	 * @return long
	 */
	protected long createAccessTime(String access) {
		// Inserting with the fixed id fails while a row exists, so callers delete first or insert
		// only into an empty table.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, ROW_ID);
		initialValues.put(KEY_ACCESS, access);
		
		return xSyncDb.insert(DATABASE_TABLE, null, initialValues);
	}
	
	/**
	 * 엑세스 타임을 조회하는 함수
	 * @return Cursor
	 */
	protected Cursor fetchAllAccessTime() {
		return xSyncDb.query(DATABASE_TABLE, new String[] { KEY_ID, KEY_ACCESS },
				null, null, null, null, null);
	}
	
	/**
	 * 엑세스 타임을 갱신하는 함수
	 * @param access 시간 문자열
	 * @return boolean
	 */
	protected boolean updateAccessTime(String access) {
		ContentValues args = new ContentValues();
		args.put(KEY_ACCESS, access);
		
		return xSyncDb.update(DATABASE_TABLE, args, KEY_ID + "=" + ROW_ID, null) > 0;
	}
	
	/**
	 * 엑세스 타임을 삭제하는 함수
	 * @return boolean
	 */
	protected boolean deleteAccessTime() {
		return xSyncDb.delete(DATABASE_TABLE, KEY_ID + "=" + ROW_ID, null) > 0;
	}
	
	/**
	 * 데이터베이스 헬퍼 클래스
	 *
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * 생성자
		 * @param context context
		 */
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * 데이터베이스 테이블을 생성하는 함수
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
			
		}

		/**
		 * 데이터베이스 업그레이드 함수
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrading drops the table and loses the stored access time.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}
}
