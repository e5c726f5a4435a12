/*
 * Base class for SQLite access: subclasses supply the schema through onDBCreate and onDBUpgrade
 * and call the protected helpers for each operation. Every helper first calls open, which creates
 * the connection on first use or after it was closed, then makes one call on it. Any exception
 * goes to the subclass's printError instead of being thrown, and the helper returns -1 or null
 * where a value is expected. The close() in each finally has no body, so one connection stays open
 * across calls and returned Cursors remain readable.
 */
package com.drataro.sdk.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

public abstract class EDBAdapter {
    private final Context mContext;

    private SQLiteDatabase mDB;
    private EDBOpenHelper mHelper;

    /**
     * These are static, so the name and version are shared by every subclass in the process. A
     * subclass must set them before the first open, because the helper is built from whatever
     * values they hold at that moment.
     */
    protected static int DATABASE_VERSION = 1;
    protected static String DATABASE_NAME = "default.db";

    /**
     * getWritableDatabase runs onCreate for a new file, or onUpgrade when DATABASE_VERSION exceeds
     * the stored version, before it returns the connection.
     */
    protected void open(Context context){
        if( mDB == null || !mDB.isOpen() ) {
            mHelper = new EDBOpenHelper(context, DATABASE_NAME, DATABASE_VERSION);
            mDB = mHelper.getWritableDatabase();
        }
    }

    private void close() { }

    protected EDBAdapter(Context context){
        mContext = context;
    }

    protected abstract void printError(Exception e);

    /**
     * Returns the new row id. A result of -1 can come from SQLiteDatabase.insert's own failure
     * value or from a caught exception.
     */
    protected long insert(String table, String nullColumnHack, ContentValues values) {
        try {
            open(mContext);
            return mDB.insert(table, nullColumnHack, values);
        } catch(Exception e){
            printError(e);
            return -1;
        } finally {
            close();
        }
    }

    /**
     * Returns the number of rows changed, so 0 means no row matched and -1 means an exception was
     * caught.
     */
    protected long update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            open(mContext);
            return mDB.update(table, values, whereClause, whereArgs);
        } catch(Exception e){
            printError(e);
            return -1;
        } finally {
            close();
        }
    }

    protected long delete(String table, String whereClause, String[] whereArgs) {
        try {
            open(mContext);
            return mDB.delete(table, whereClause, whereArgs);
        } catch(Exception e) {
            printError(e);
            return -1;
        } finally {
            close();
        }
    }

    /**
     * Failures are reported only through printError; the caller gets no sign that the statement
     * did not run.
     */
    protected void execSQL(String sql) {
        try {
            open(mContext);
            mDB.execSQL(sql);
        } catch (Exception e) {
            printError(e);
        } finally {
            close();
        }
    }

    protected void execSQL(String sql, Object[] bindArgs) {
        try {
            open(mContext);
            mDB.execSQL(sql, bindArgs);
        } catch (Exception e) {
            printError(e);
        } finally {
            close();
        }
    }

    /**
     * Binds each string in order to the 1-based placeholders, so param.get(0) fills the first "?".
     * A null list or a null element throws inside the try and is passed to printError.
     */
    protected void statementSQL(final String sql, ArrayList<String> param) {
        try {
            open(mContext);
            SQLiteStatement stat = mDB.compileStatement(sql);

            for (int i = 0; i < param.size(); i++) {
                stat.bindString( i + 1, param.get(i) );
            }

            stat.execute();
        } catch (Exception e) {
            printError(e);
        } finally {
            close();
        }

    }

    /**
     * Returns null on failure, so callers must check the result before reading it and must close
     * any Cursor they receive.
     */
    protected Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            open(mContext);
            return mDB.rawQuery(sql, selectionArgs);
        } catch (Exception e) {
            printError(e);
            return null;
        } finally {
            close();
        }
    }

    protected Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        try {
            open(mContext);
            return mDB.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        } catch (Exception e) {
            printError(e);
            return null;
        } finally {
            close();
        }
    }

    /**
     * Override this method to use onCreate functionality.
     * @param db SQLiteDatabase
     */
    protected abstract void onDBCreate(SQLiteDatabase db);

    /**
     * Override this method to use onUpgrade functionality.
     * @param db SQLiteDatabase
     * @param oldVer int
     * @param newVer int
     */
    protected abstract void onDBUpgrade(SQLiteDatabase db, int oldVer, int newVer);

    /**
     * This is an inner (non-static) class, so its callbacks can reach the enclosing adapter's
     * onDBCreate and onDBUpgrade.
     */
    public class EDBOpenHelper extends SQLiteOpenHelper {

        public EDBOpenHelper(Context context, String name, int version) {
            super(context, name, null, version);
        }

        public EDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            onDBCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onDBUpgrade(db, oldVersion, newVersion);
        }

    }

}
