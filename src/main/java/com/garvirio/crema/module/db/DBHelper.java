/*
 * Keeps one on-device SQLite database behind a shared singleton. It holds users, devices,
 * purchases, books on the device, annotations, bookshelves, fonts, blog articles, categories and
 * best-seller lists. The inner open helper creates and migrates the tables, building each schema
 * by reflection from a model object's public String fields. Rows move the same way:
 * getContentValues turns an object into column values, and select fills a new object per row by
 * matching column names to field names. Queries are mostly concatenated text from shared fragments
 * (setWhere, addWhere, generateOrderBy, getSelectionTypeQuery), and many return a set or series
 * parent in place of its matching children. Callers that batch writes call beginTransaction, then
 * setTransactionSuccessful, then endTransaction themselves.
 */
package com.garvirio.crema.module.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.garvirio.crema.lunar.sync.connection.response.ResBookSyncList;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.object.BlogArt;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookClubBestSeller;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.BookShelf;
import com.garvirio.crema.module.db.object.DeviceInfo;
import com.garvirio.crema.module.db.object.EbookCategory;
import com.garvirio.crema.module.db.object.FontInfo;
import com.garvirio.crema.module.db.object.PurchaseCategory;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Holds no state per call apart from the open helper, so every method works on the one shared
 * instance. Most methods build their SQL as text, run it straight away and either return mapped
 * objects or write and commit.
 */
public class DBHelper {
    private static final String TAG = "DBHelper";
    /**
     * Only gates the log line in the open helper's constructor.
     */
    private static final boolean DEBUG = true;

    /**
     * Created by the first getInstance call and then reused; later calls ignore the context they
     * pass.
     */
    private static DBHelper _instance = null;
    /**
     * These names also act as keys in generateCreateTableQuery, which picks each table's primary
     * key by name. A new table therefore needs a branch there as well as a line in onCreate.
     */
    public static final String USER_INFO_TABLE_NAME = "UserInfo";
    public static final String DEVICE_INFO_TABLE_NAME = "DeviceInfo";
    public static final String PURCHASE_INFO_TABLE_NAME = "PurchaseInfo";
    public static final String BOOK_INFO_TABLE_NAME = "BookInfo";
    public static final String BOOK_ANNOTATION_TABLE_NAME = "BookAnnotation";
    public static final String BOOK_SHELF_TABLE_NAME = "BookShelf";
    public static final String FONT_INFO_TABLE_NAME = "FontInfo";
    public static final String BLOG_ART_TABLE_NAME = "BlogArt";
    public static final String EBOOK_CATEGORY_TABLE_NAME = "EbookCategory";
    public static final String BOOK_CLUB_BESTSELLER_TABLE_NAME = "BookClubBestSeller";

    private static final String DATABASE_NAME = "crema.db";
    /**
     * Raising this number makes the framework call onUpgrade on the next open, passing the stored
     * number as oldVersion. The version-gated blocks in onUpgrade compare against that value.
     */
    private static final int DB_VERSION = 28;

    /**
     * Every read and write goes through this helper, so all methods share the database object it
     * opens and caches.
     */
    DBOpenHelper _dbHelper;

    /**
     * Used only by mapFromJson within this class.
     */
    Gson _gson = new GsonBuilder().disableHtmlEscaping().create();
    private Context _context = null;


    /**
     * The first caller's context decides which database file is opened; only its application
     * context is kept.
     */
    public static DBHelper getInstance(Context context) {
        if (_instance == null) {
            _instance = new DBHelper(context);
        }
        return _instance;
    }

    private DBHelper(Context context) {
        // The application context is kept rather than the caller's, so the singleton does not hold
        // on to an activity.
        _context = context.getApplicationContext();

        // A null cursor factory means the framework's default cursors are used.
        _dbHelper = new DBOpenHelper(_context, DATABASE_NAME, null, DB_VERSION);
    }

    /**
     * Owns the schema: it creates the tables from model objects, migrates older databases step by
     * step, and can rebuild a table without one column.
     */
    private class DBOpenHelper extends SQLiteOpenHelper {

        public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);

            if (DEBUG) {
                Log.d("ContentAgentService", "DBOpenHelper constructor");
            }

            try {
                // Opening and closing a writable database here forces onCreate or onUpgrade to run
                // during construction, not on the first query. A failure is only printed, so the
                // next real access tries the open again.
                getWritableDatabase().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Adds a nullable column; rows that already exist read NULL in it.
         */
        private void AddNewColumn(SQLiteDatabase db, String TableName, String ColumnName) {
            String sql = String.format("ALTER TABLE %s ADD COLUMN %s STRING null", TableName, ColumnName);
            db.execSQL(sql);
        }

        /**
         * Rows that already exist get defaultValue. For example, adding tts with "1" makes every
         * earlier row report tts "1". The value is placed between quotes as it is.
         */
        private void AddNewColumn(SQLiteDatabase db, String TableName, String ColumnName, String defaultValue) {
            String sql = String.format("ALTER TABLE %s ADD COLUMN %s STRING NOT NULL DEFAULT '%s'", TableName, ColumnName, defaultValue);
            db.execSQL(sql);
        }

        /**
         * Runs SELECT * only to read the result's column names, which are known even when the
         * table has no rows, and reports whether ColumnName is one of them. This lets onUpgrade
         * repeat every column addition without failing on a column that already exists.
         */
        private boolean hasColumn(SQLiteDatabase db, String TableName, String ColumnName) {
            Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s", TableName), null);

            int deleteStateColumnIndex = cursor.getColumnIndex(ColumnName);
            return deleteStateColumnIndex >= 0;
        }

        /**
         * Builds CREATE TABLE from the object's field name list, typing each String field as text
         * and appending the table's primary key constraint. Names come from getFieldNameArray but
         * types come from getClass().getFields() at the same index, so both must list fields in
         * the same order. With a constraint, each column is followed by ", " so the constraint
         * closes the list. For String fields a and b and key (a) the result is: create table if
         * not exists T(a text, b text, constraint TABLE_PK primary key (a));
         */
        public String generateCreateTableQuery(TableObject object, String tableName) {
            String ret = "create table if not exists " + tableName + "(";
            ArrayList<String> fieldArray = object.getFieldNameArray();
            String constraint = "";
            // UserInfo uses a separate if, so its key is kept: none of the else-if branches below
            // match its name.
            if (tableName.equals(USER_INFO_TABLE_NAME)) {
                constraint = "constraint TABLE_PK primary key (userNo, storeId)";
            }
            if (tableName.equals(DEVICE_INFO_TABLE_NAME)) {
                constraint = "constraint TABLE_PK primary key (userNo, storeId, deviceId)";
            } else if (tableName.equals(PURCHASE_INFO_TABLE_NAME)) {
                constraint = "constraint TABLE_PK primary key (productCode, ebookCode, userNo, storeId, saleType, sellerOrderCd)";

            } else if (tableName.startsWith(BOOK_INFO_TABLE_NAME)) {
                constraint = "constraint TABLE_PK primary key (productCode, ebookCode, userNo, storeId, saleType, sellerOrderCd)";

            } else if (tableName.equals(BOOK_ANNOTATION_TABLE_NAME)) {
                constraint = "constraint TABLE_PK primary key (annotationId)";

            } else if (tableName.equals(BOOK_SHELF_TABLE_NAME)) {
                constraint = "constraint TABLE_PK primary key (bookshelfId)";

            } else if (tableName.equals(FONT_INFO_TABLE_NAME)) {
                constraint = "constraint TABLE_PK primary key (fontName)";

            } else if (tableName.equals(BLOG_ART_TABLE_NAME)) {
                constraint = "constraint TABLE_PK primary key (blogType, artSeqNo)";

            } else if (tableName.equals(EBOOK_CATEGORY_TABLE_NAME)) {
                constraint = "constraint TABLE_PK primary key (dispNo)";
            } else if (tableName.equals(BOOK_CLUB_BESTSELLER_TABLE_NAME)) {
                constraint = "constraint TABLE_PK primary key (ebookCode, period)";
            }

            int size = fieldArray.size();
            for (int i = 0; i < size; i++) {
                String fieldName = fieldArray.get(i);
                // Fields whose type is not String are skipped and get no column at all.
                Field[] fields = object.getClass().getFields();
                Field field = fields[i];
                if (field.getType().isAssignableFrom(String.class)) {
                    ret += fieldName + " text";
                    // With no constraint, the separator is left off after the last index so the
                    // column list ends without a trailing comma.
                    if (constraint.length() == 0) {
                        if (i < size - 1) {
                            ret += ", ";
                        }
                    } else {
                        ret += ", ";
                    }
                }
            }

            ret += constraint;
            ret += ");";
            Log.d("dbtrace", "create qeury - " + ret);
            return ret;
        }

        /**
         * Runs only for a new database. Every table is built from a blank model object, so the
         * models' current String fields define the columns at install time. Older databases reach
         * the same columns through the column additions in onUpgrade.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(generateCreateTableQuery(new UserInfo(), USER_INFO_TABLE_NAME));
            db.execSQL(generateCreateTableQuery(new DeviceInfo(), DEVICE_INFO_TABLE_NAME));
            db.execSQL(generateCreateTableQuery(new PurchaseInfo(), PURCHASE_INFO_TABLE_NAME));
            db.execSQL(generateCreateTableQuery(new BookInfo(), BOOK_INFO_TABLE_NAME));
            db.execSQL(generateCreateTableQuery(new BookAnnotation(), BOOK_ANNOTATION_TABLE_NAME));
            db.execSQL(generateCreateTableQuery(new BookShelf(), BOOK_SHELF_TABLE_NAME));
            db.execSQL(generateCreateTableQuery(new FontInfo(), FONT_INFO_TABLE_NAME));
            db.execSQL(generateCreateTableQuery(new BlogArt(), BLOG_ART_TABLE_NAME));
            db.execSQL(generateCreateTableQuery(new EbookCategory(), EBOOK_CATEGORY_TABLE_NAME));
            db.execSQL(generateCreateTableQuery(new BookClubBestSeller(), BOOK_CLUB_BESTSELLER_TABLE_NAME));

            // The seriesCode index is created here as well, matching the one onUpgrade adds to
            // older databases.
            String q = "create index if not exists purchase_index on " + PURCHASE_INFO_TABLE_NAME + " (seriesCode)";
            db.execSQL(q);
        }


        /**
         * Runs every migration step on each upgrade instead of branching by version. Column
         * additions are guarded by hasColumn and table creation uses if not exists, so both do
         * nothing when already applied. Data rewrites run only when oldVersion is below the
         * version that needs them. New steps belong at the end, because later data fixes read
         * columns that earlier steps add.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < newVersion) {
                // Both stored last-sync dates are reset to empty strings on every upgrade, so
                // whatever reads them next finds no earlier sync recorded.
                JHPreferenceManager.getInstance(_context, "pref").setString("KEY_PURCHASE_LIST_LAST_SYNC_DATE", "");
                JHPreferenceManager.getInstance(_context, "pref").setString("KEY_FLAT_RATE_LIST_LAST_SYNC_DATE", "");

                if (!hasColumn(db, BOOK_INFO_TABLE_NAME, "startXPath")) {
                    AddNewColumn(db, BOOK_INFO_TABLE_NAME, "startXPath");
                }
                if (!hasColumn(db, DEVICE_INFO_TABLE_NAME, "regDate")) {
                    AddNewColumn(db, DEVICE_INFO_TABLE_NAME, "regDate");
                }
                // Tables added after the first schema are created with if not exists, so a
                // database that already has them keeps its rows.
                db.execSQL(generateCreateTableQuery(new BlogArt(), BLOG_ART_TABLE_NAME));
                db.execSQL(generateCreateTableQuery(new EbookCategory(), EBOOK_CATEGORY_TABLE_NAME));

                if (!hasColumn(db, BOOK_INFO_TABLE_NAME, "finishRead")) {
                    AddNewColumn(db, BOOK_INFO_TABLE_NAME, "finishRead");
                }
                if (!hasColumn(db, BOOK_INFO_TABLE_NAME, "finishReadCount")) {
                    AddNewColumn(db, BOOK_INFO_TABLE_NAME, "finishReadCount");
                }
                if (!hasColumn(db, BOOK_INFO_TABLE_NAME, "finishReadDate")) {
                    AddNewColumn(db, BOOK_INFO_TABLE_NAME, "finishReadDate");
                }

                if (!hasColumn(db, PURCHASE_INFO_TABLE_NAME, "isCdnUpload")) {
                    AddNewColumn(db, PURCHASE_INFO_TABLE_NAME, "isCdnUpload");
                }
                if (!hasColumn(db, BOOK_INFO_TABLE_NAME, "isCdnUpload")) {
                    AddNewColumn(db, BOOK_INFO_TABLE_NAME, "isCdnUpload");
                }

                if (!hasColumn(db, PURCHASE_INFO_TABLE_NAME, "seriesCode")) {
                    AddNewColumn(db, PURCHASE_INFO_TABLE_NAME, "seriesCode");
                }
                if (!hasColumn(db, BOOK_INFO_TABLE_NAME, "seriesCode")) {
                    AddNewColumn(db, BOOK_INFO_TABLE_NAME, "seriesCode");
                }

                // tts, and later version and contentsSubType, get "1" for rows that already exist
                // instead of NULL.
                if (!hasColumn(db, PURCHASE_INFO_TABLE_NAME, "tts")) {
                    AddNewColumn(db, PURCHASE_INFO_TABLE_NAME, "tts", "1");
                }
                if (!hasColumn(db, BOOK_INFO_TABLE_NAME, "tts")) {
                    AddNewColumn(db, BOOK_INFO_TABLE_NAME, "tts", "1");
                }

                if (!hasColumn(db, PURCHASE_INFO_TABLE_NAME, "readDirection")) {
                    AddNewColumn(db, PURCHASE_INFO_TABLE_NAME, "readDirection");
                }

                if (!hasColumn(db, BOOK_INFO_TABLE_NAME, "readDirection")) {
                    AddNewColumn(db, BOOK_INFO_TABLE_NAME, "readDirection");
                }

                if (!hasColumn(db, PURCHASE_INFO_TABLE_NAME, "coverUrl")) {
                    AddNewColumn(db, PURCHASE_INFO_TABLE_NAME, "coverUrl");
                }

                if (!hasColumn(db, BOOK_INFO_TABLE_NAME, "coverUrl")) {
                    AddNewColumn(db, BOOK_INFO_TABLE_NAME, "coverUrl");
                }

                if (!hasColumn(db, PURCHASE_INFO_TABLE_NAME, "rentTimeInterval")) {
                    AddNewColumn(db, PURCHASE_INFO_TABLE_NAME, "rentTimeInterval");
                }

                if (!hasColumn(db, BOOK_INFO_TABLE_NAME, "rentTimeInterval")) {
                    AddNewColumn(db, BOOK_INFO_TABLE_NAME, "rentTimeInterval");
                }

                // For set parent rows (productType "1", empty parentCode), copies sellerOrderCd
                // and saleType from one child row with the same user, store and productCode and a
                // non-empty parentCode. After this, parent and child agree on those key columns.
                if (oldVersion < 16) {
                    String q = "update BookInfo set sellerOrderCd = " +
                            "(" +
                            "select sellerOrderCd from BookInfo as b2 where BookInfo.userNo = b2.userNo and BookInfo.storeId = b2.storeId and BookInfo.productCode = b2.productCode and b2.parentCode !=''" +
                            " limit 1" +
                            ")," +
                            "saleType = (" +
                            "select saleType from BookInfo as b2 where BookInfo.userNo = b2.userNo and BookInfo.storeId = b2.storeId and BookInfo.productCode = b2.productCode and b2.parentCode !=''" +
                            " limit 1)" +
                            " where BookInfo.productType = '1' and parentCode = ''";

                    db.execSQL(q);
                }

                if (!hasColumn(db, PURCHASE_INFO_TABLE_NAME, "version")) {
                    AddNewColumn(db, PURCHASE_INFO_TABLE_NAME, "version", "1");
                }

                if (!hasColumn(db, BOOK_INFO_TABLE_NAME, "version")) {
                    AddNewColumn(db, BOOK_INFO_TABLE_NAME, "version", "1");
                }

                if (!hasColumn(db, PURCHASE_INFO_TABLE_NAME, "contentsSubType")) {
                    AddNewColumn(db, PURCHASE_INFO_TABLE_NAME, "contentsSubType", "1");
                }

                if (!hasColumn(db, BOOK_INFO_TABLE_NAME, "contentsSubType")) {
                    AddNewColumn(db, BOOK_INFO_TABLE_NAME, "contentsSubType", "1");
                }

                if (!hasColumn(db, PURCHASE_INFO_TABLE_NAME, "contentsModDate")) {
                    AddNewColumn(db, PURCHASE_INFO_TABLE_NAME, "contentsModDate");
                }

                if (!hasColumn(db, BOOK_INFO_TABLE_NAME, "contentsModDate")) {
                    AddNewColumn(db, BOOK_INFO_TABLE_NAME, "contentsModDate");
                }

                // Books stored under storeId "user" get tts "1". This depends on the tts column
                // added earlier in this method.
                if (oldVersion < 18) {
                    db.execSQL("update " + BOOK_INFO_TABLE_NAME + " set tts = '1' where storeId = 'user'");
                }

                // Annotations with syncTypeCd "2" on books whose contentsType is PDF or PDF_EDU
                // become syncTypeCd "4", with memo set to their own selectedText. The correlated
                // subquery matches each row to itself by annotationId, and the EXISTS links
                // annotation to book through ebookId.
                if (oldVersion < 19) {
                    String q = "update " + BOOK_ANNOTATION_TABLE_NAME +
                            " set syncTypeCd = '4', " +
                            "memo = (select selectedText from " + BOOK_ANNOTATION_TABLE_NAME + " as ba2" +
                            " where " + BOOK_ANNOTATION_TABLE_NAME + ".annotationId = ba2.annotationId)" +
                            " where exists (select * from " + BOOK_INFO_TABLE_NAME + " where (" + BOOK_INFO_TABLE_NAME + ".contentsType = 'PDF' or " + BOOK_INFO_TABLE_NAME + ".contentsType = 'PDF_EDU') " +
                            "and " + BOOK_INFO_TABLE_NAME + ".ebookId = " + BOOK_ANNOTATION_TABLE_NAME + ".ebookId and " + BOOK_ANNOTATION_TABLE_NAME + ".syncTypeCd = '2')";
                    db.execSQL(q);
                }

                // Databases upgraded from below version 20 get the seriesCode index that onCreate
                // builds for new installs.
                if (oldVersion < 20) {
                    String q = "create index purchase_index on " + PURCHASE_INFO_TABLE_NAME + " (seriesCode)";
                    db.execSQL(q);
                }

                if (!hasColumn(db, PURCHASE_INFO_TABLE_NAME, "download")) {
                    AddNewColumn(db, PURCHASE_INFO_TABLE_NAME, "download");
                }

                if (!hasColumn(db, BOOK_INFO_TABLE_NAME, "download")) {
                    AddNewColumn(db, BOOK_INFO_TABLE_NAME, "download");
                }

                if (!hasColumn(db, PURCHASE_INFO_TABLE_NAME, "userSelected")) {
                    AddNewColumn(db, PURCHASE_INFO_TABLE_NAME, "userSelected");
                }

                if (!hasColumn(db, BOOK_INFO_TABLE_NAME, "userSelected")) {
                    AddNewColumn(db, BOOK_INFO_TABLE_NAME, "userSelected");
                }

                if (!hasColumn(db, PURCHASE_INFO_TABLE_NAME, "regDate")) {
                    AddNewColumn(db, PURCHASE_INFO_TABLE_NAME, "regDate");
                }

                if (!hasColumn(db, BOOK_INFO_TABLE_NAME, "regDate")) {
                    AddNewColumn(db, BOOK_INFO_TABLE_NAME, "regDate");
                }

                if (!hasColumn(db, PURCHASE_INFO_TABLE_NAME, "ebookDate")) {
                    AddNewColumn(db, PURCHASE_INFO_TABLE_NAME, "ebookDate");
                }

                if (!hasColumn(db, BOOK_INFO_TABLE_NAME, "ebookDate")) {
                    AddNewColumn(db, BOOK_INFO_TABLE_NAME, "ebookDate");
                }

                if (!hasColumn(db, PURCHASE_INFO_TABLE_NAME, "rank")) {
                    AddNewColumn(db, PURCHASE_INFO_TABLE_NAME, "rank");
                }

                if (!hasColumn(db, BOOK_INFO_TABLE_NAME, "rank")) {
                    AddNewColumn(db, BOOK_INFO_TABLE_NAME, "rank");
                }

                // Creates the best-seller table for databases that predate it; if not exists
                // leaves an existing table untouched.
                db.execSQL(generateCreateTableQuery(new BookClubBestSeller(), BOOK_CLUB_BESTSELLER_TABLE_NAME));

                // Uses if not exists, so it does nothing where onCreate or the step above already
                // built the index.
                if (oldVersion < 26) {
                    String q = String.format("create index if not exists purchase_index on %s (%s)", PURCHASE_INFO_TABLE_NAME, "seriesCode");
                    db.execSQL(q);
                }

                if (!hasColumn(db, PURCHASE_INFO_TABLE_NAME, "bookclubEndDate")) {
                    AddNewColumn(db, PURCHASE_INFO_TABLE_NAME, "bookclubEndDate");
                }

                if (!hasColumn(db, BOOK_INFO_TABLE_NAME, "bookclubEndDate")) {
                    AddNewColumn(db, BOOK_INFO_TABLE_NAME, "bookclubEndDate");
                }

                if (!hasColumn(db, BOOK_INFO_TABLE_NAME, "bookClubEndPopupFlag")) {
                    AddNewColumn(db, BOOK_INFO_TABLE_NAME, "bookClubEndPopupFlag");
                }

            }
        }

        /**
         * Returns the table's current column names joined by ", ", leaving out deleteColumnName.
         * For columns a, b, c and deleteColumnName b the result is "a, c". The %S conversion
         * upper-cases the table name, which SQLite matches without regard to case.
         */
        private String getColumnNameList(SQLiteDatabase db, String tableName, String deleteColumnName) {
            Cursor cursor = db.rawQuery(String.format("SELECT * FROM %S", tableName), null);

            String result = "";
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                if (!cursor.getColumnName(i).equals(deleteColumnName)) {
                    if (result.equals("")) {
                        result += cursor.getColumnName(i);
                    } else {
                        result += ", " + cursor.getColumnName(i);
                    }
                }
            }

            return result;
        }

        /**
         * Rebuilds a table without one column, all in one transaction. It creates a tableName +
         * "New" table from the object's fields, copies the remaining columns by name, drops the
         * old table and renames the new one into its place. The copy names the same columns on
         * both sides, so every remaining column must also exist in the table built from object.
         */
        private void deleteColumn(SQLiteDatabase db, TableObject object, String tableName, String deleteColumnName) {
            String newTableName = tableName + "New";

            String columnNameList = getColumnNameList(db, tableName, deleteColumnName);

            db.beginTransaction();

            String sql = generateCreateTableQuery(object, newTableName);
            db.execSQL(sql);
            sql = String.format("INSERT INTO %s (%s) SELECT %s FROM %s", newTableName, columnNameList, columnNameList, tableName);
            db.execSQL(sql);
            db.execSQL(String.format("DROP TABLE IF EXISTS %S", tableName));
            db.execSQL(String.format("ALTER TABLE %S RENAME TO %S", newTableName, tableName));

            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Copies every public String field into ContentValues by name, skipping _id and TABLE_NAME. A
     * null field fails the instanceof test and is left out, so an update keeps the stored value
     * and an insert leaves that column NULL. An IllegalAccessException makes the whole result
     * null.
     */
    private ContentValues getContentValues(Object object) {
        Field[] fields = object.getClass().getFields();
        ContentValues updateValues = new ContentValues();
        for (Field field : fields) {
            try {
                String fieldName = field.getName();
                if (fieldName.equals("_id") || fieldName.equals("TABLE_NAME")) {
                    continue;
                }
                Object dataObject = field.get(object);
                if (dataObject instanceof String) {
                    updateValues.put(fieldName, (String) dataObject);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                updateValues = null;
                break;
            }
        }
        return updateValues;
    }

    /**
     * Builds a positional insert over getFieldNameArray in its order. Fields a, b, c give "insert
     * into T (a,b,c) values (?,?,?);", so bind index n fills the n-th listed field.
     */
    public String generateBulkInsertQuery(TableObject object, String tableName) {
        String ret = "insert into " + tableName + " (";
        String values = "";

        int size = object.getFieldNameArray().size();
        for (int i = 0; i < size; i++) {
            ret += object.getFieldNameArray().get(i);
            values += "?";
            if (i < (size - 1)) {
                ret += ",";
                values += ",";
            }
        }

        ret += ") values (" + values + ");";
        return ret;
    }

    /**
     * The framework insert reports a conflict, such as a repeated primary key, by returning -1
     * rather than throwing. That result is dropped here, so a row whose key already exists leaves
     * the stored row as it was.
     */
    public void insert(Object object, String tableName) {
        ContentValues values = getContentValues(object);
        SQLiteDatabase _db = _dbHelper.getWritableDatabase();
        _db.insert(tableName, null, values);
    }

    public void insertUserInfo(UserInfo info) {
        insert(info, USER_INFO_TABLE_NAME);
    }

    public void insertDeviceInfo(DeviceInfo info) {
        insert(info, DEVICE_INFO_TABLE_NAME);
    }

    public void insertPurchaseInfo(PurchaseInfo info) {
        insert(info, PURCHASE_INFO_TABLE_NAME);
    }

    /**
     * Unlike the other insert helpers, returns the framework result: the new row id, or -1 when
     * the row could not be stored, for example on a repeated primary key.
     */
    public long insertBookInfo(BookInfo info) {
        SQLiteDatabase _db = _dbHelper.getWritableDatabase();
        return _db.insert(BOOK_INFO_TABLE_NAME, null, getContentValues(info));
    }

    public void insertBookAnnotation(BookAnnotation info) {
        insert(info, BOOK_ANNOTATION_TABLE_NAME);
    }

    public void insertBookShelf(BookShelf info) {
        insert(info, BOOK_SHELF_TABLE_NAME);
    }

    public void insertFontInfo(FontInfo info) {
        insert(info, FONT_INFO_TABLE_NAME);
    }

    public void insertBlogArt(BlogArt art) {
        insert(art, BLOG_ART_TABLE_NAME);
    }


    public void insertEbookCategory(EbookCategory ebookCategory) {
        insert(ebookCategory, EBOOK_CATEGORY_TABLE_NAME);
    }

    /**
     * Passes whereClause as given; the callers below build their values into it and pass no
     * whereArgs. A null whereClause removes every row of the table. commit() follows every delete.
     */
    private void delete(String table, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        db.delete(table, whereClause, whereArgs);
        commit();
    }

    /**
     * Removes every user row of the store, whatever its userNo.
     */
    public void deleteUserInfo(String storeId) {
        String where = "storeId='" + storeId + "'";
        delete(USER_INFO_TABLE_NAME, where, null);
    }

    /**
     * Removes all device rows of a store; deleteDeviceInfo below narrows this to one deviceId.
     */
    public void deleteDeviceInfoList(String storeId) {
        String where = "storeId='" + storeId + "'";
        delete(DEVICE_INFO_TABLE_NAME, where, null);
    }

    public void deleteDeviceInfo(String storeId, String deviceID) {
        String where = "storeId='" + storeId + "'";
        where += " and deviceId='" + deviceID + "'";
        delete(DEVICE_INFO_TABLE_NAME, where, null);
    }

    /**
     * No where clause, so PurchaseInfo is emptied for every user and store.
     */
    public void deletePurchaseInfo() {
        delete(PURCHASE_INFO_TABLE_NAME, null, null);
    }

    /**
     * All purchases of one user in one store, of every sale type.
     */
    public void deletePurchaseInfo(String storeId, String userNo) {
        String where = "storeId='" + storeId + "'";
        where = addWhere(where, "userNo='" + userNo + "'");
        delete(PURCHASE_INFO_TABLE_NAME, where, null);
    }

    /**
     * Same as above, limited to one saleType.
     */
    public void deletePurchaseInfo(String storeId, String userNo, String saleType) {
        String where = "storeId='" + storeId + "'";
        where = addWhere(where, "userNo='" + userNo + "'");
        where = addWhere(where, "saleType='" + saleType + "'");
        delete(PURCHASE_INFO_TABLE_NAME, where, null);
    }

    public void deletePurchaseInfoBySeq(String purchaseListSeq) {
        String where = "purchaseListSeq='" + purchaseListSeq + "'";
        delete(PURCHASE_INFO_TABLE_NAME, where, null);
    }

    /**
     * Removes only the set's parent row in PurchaseInfo (empty parentCode); its children stay.
     */
    public void deletePurchaseInfoSetMeta(String storeId, String productCode) {
        String where = "productCode='" + productCode + "' AND storeId='" + storeId + "' AND parentCode = ''";
        delete(PURCHASE_INFO_TABLE_NAME, where, null);
    }

    /**
     * Matches the six columns of the PurchaseInfo primary key. setWhere with a null query gives a
     * bare predicate for the framework delete, and a null key field is matched with "is null".
     */
    public void deletePurchaseInfo(PurchaseInfo info) {
        String where = setWhere(null, "productCode", info.productCode);
        where = addWhere(where, "ebookCode", info.ebookCode);
        where = addWhere(where, "userNo", info.userNo);
        where = addWhere(where, "storeId", info.storeId);
        where = addWhere(where, "saleType", info.saleType);
        where = addWhere(where, "sellerOrderCd", info.sellerOrderCd);
        delete(PURCHASE_INFO_TABLE_NAME, where, null);
    }

    /**
     * Same six-column match as the PurchaseInfo overload, with the key passed field by field.
     */
    public void deletePurchaseInfo(String productCode, String ebookCode, String userNo, String storeId, String saleType, String sellerOrderCd) {
        String where = setWhere(null, "productCode", productCode);
        where = addWhere(where, "ebookCode", ebookCode);
        where = addWhere(where, "userNo", userNo);
        where = addWhere(where, "storeId", storeId);
        where = addWhere(where, "saleType", saleType);
        where = addWhere(where, "sellerOrderCd", sellerOrderCd);
        delete(PURCHASE_INFO_TABLE_NAME, where, null);
    }

    /**
     * Removes the BookInfo row with the purchase-style six-column key; other rows of the same
     * ebook stay.
     */
    public void deleteBookInfo(BookInfo info) {
        String where = setWhere(null, "productCode", info.productCode);
        where = addWhere(where, "ebookCode", info.ebookCode);
        where = addWhere(where, "userNo", info.userNo);
        where = addWhere(where, "storeId", info.storeId);
        where = addWhere(where, "saleType", info.saleType);
        where = addWhere(where, "sellerOrderCd", info.sellerOrderCd);
        delete(BOOK_INFO_TABLE_NAME, where, null);
    }

    public void deleteBookInfo(String storeId, String userNo) {
        String where = "storeId='" + storeId + "'";
        where = addWhere(where, "userNo='" + userNo + "'");
        delete(BOOK_INFO_TABLE_NAME, where, null);
    }

    /**
     * Removes every BookInfo row of the product. A set's parent and children share productCode, so
     * the whole set goes at once.
     */
    public void deleteBookInfoUseProductCode(String productCode) {
        String where = "productCode='" + productCode + "'";
        delete(BOOK_INFO_TABLE_NAME, where, null);
    }

    /**
     * Deletes BookInfo rows whose categoryNo matches; no category table is touched.
     */
    public void deleteCategoryInfo(String CategoryNo) {
        String where = "categoryNo='" + CategoryNo + "'";
        delete(BOOK_INFO_TABLE_NAME, where, null);
    }

    public void deleteFontInfo(String fontName) {
        String where = "fontName='" + fontName + "'";
        delete(FONT_INFO_TABLE_NAME, where, null);
    }

    /**
     * Empties the font table.
     */
    public void deleteFontInfo() {
        delete(FONT_INFO_TABLE_NAME, null, null);
    }

    /**
     * Removes the annotation row outright, unlike deleteBookAnnotation, which only marks it.
     */
    public void forceDeleteBookAnnotation(String ebookId, String annotationId) {
        String where = "ebookId='" + ebookId + "'";
        where += " and annotationId='" + annotationId + "'";
        delete(BOOK_ANNOTATION_TABLE_NAME, where, null);
    }

    /**
     * Removes all annotations of a book in one store outright, whatever their type or status.
     */
    public void forceDeleteBookAnnotationAll(String ebookId, String storeID) {
        String where = "ebookId='" + ebookId + "'";
        where += " and storeId='" + storeID + "'";
        delete(BOOK_ANNOTATION_TABLE_NAME, where, null);
    }

    /**
     * Soft delete: the row stays, with statusCd "D" and a new lastUpdateDate, and the list queries
     * hide it unless asked for deleted rows. The two columns are written by separate updates, each
     * followed by commit.
     */
    public void deleteBookAnnotation(String ebookId, String annotationId) {
        updateBookAnnotation(ebookId, annotationId, "statusCd", "D");
        updateBookAnnotation(ebookId, annotationId, "lastUpdateDate", Const.DATEFORMAT_DEFAULT.format(new Date(System.currentTimeMillis())));
    }

    /**
     * Marks every bookmark (syncTypeCd "1") on the given chapterNo of the book as deleted in a
     * single update. This is the same soft delete as deleteBookAnnotation.
     */
    public void deleteBookAnnotationBookmark(String ebookId, String page) {

        ContentValues values = new ContentValues();
        values.put("statusCd", "D");
        values.put("lastUpdateDate", Const.DATEFORMAT_DEFAULT.format(new Date()));

        String where = setWhere(null, "ebookId", ebookId);
        where = addWhere(where, "syncTypeCd", "1");
        where = addWhere(where, "chapterNo", page);
        rqwUpdate(BOOK_ANNOTATION_TABLE_NAME, values, where, null);
        commit();
    }

    public void deleteBookShelf(String bookshelfId) {
        String where = "bookshelfId='" + bookshelfId + "'";
        delete(BOOK_SHELF_TABLE_NAME, where, null);
    }

    /**
     * Clears all stored articles of one blogType before a fresh set is inserted with
     * insertBlogArt.
     */
    public void deleteAllBlogArt(String blogType) {
        String where = String.format("blogType = '%s'", blogType);
        delete(BLOG_ART_TABLE_NAME, where, null);
    }

    public void deleteAllEbookCategory() {
        delete(EBOOK_CATEGORY_TABLE_NAME, null, null);
    }

    /**
     * Removes a series' parent row (productType "2") from BookInfo; the children keep their rows.
     */
    public void deleteSeriesParentBookInfo(String seriesCode) {
        String where = "productType = '2' and seriesCode = '" + seriesCode + "'";
        delete(BOOK_INFO_TABLE_NAME, where, null);
    }

    /**
     * Drops the best-seller rows of one period; other periods stay.
     */
    public void deleteBookClubBestSeller(String period) {
        String where = String.format("period = '%s'", period);
        delete(BOOK_CLUB_BESTSELLER_TABLE_NAME, where, null);
    }


    // Maps every column of each row onto the public String field of the same name.
    public ArrayList<?> select(String selectQuery, Class<?> clazz) {
        // Each row becomes a new instance of clazz from its no-argument constructor. Every value
        // is read with getString, so numbers arrive as text. A column with no matching public
        // field is skipped after its stack trace is printed, which lets join columns and aliases
        // such as cnt pass through. Any other failure ends the loop and returns the rows read so
        // far, so callers get a partial or empty list rather than an exception.
        SQLiteDatabase db = _dbHelper.getReadableDatabase();
        ArrayList<Object> retArray = new ArrayList<Object>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    Object obj = clazz.newInstance();
                    int columnCount = cursor.getColumnCount();
                    for (int i = 0; i < columnCount; i++) {
                        String key = cursor.getColumnName(i);
                        try {
                            Field field = clazz.getField(key);
                            field.set(obj, cursor.getString(i));
                        } catch (NoSuchFieldException e) {
                            e.printStackTrace();
                        }
                    }
                    retArray.add(obj);
                } while (cursor.moveToNext());
            }
            return retArray;
        } catch (Exception e) {
            return retArray;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Appends " and " plus a predicate as it is; the text must already hold a where clause or
     * begin with a predicate.
     */
    public String addWhere(String query, String where) {
        query += " and " + where;
        return query;
    }

    /**
     * A null value becomes "is null", because "= NULL" never matches in SQL. For example,
     * addWhere("a='1'", "saleType", null) gives "a='1' and saleType is null".
     */
    public String addWhere(String query, String field, String value) {
        if (value == null) {
            query += " and " + field + " is null";
        } else {
            query += " and " + field + "='" + value + "'";
        }

        return query;
    }

    /**
     * Appends " where " and the predicate to a query that has none yet.
     */
    public String setWhere(String query, String where) {
        query += " where " + where;
        return query;
    }

    /**
     * With a null query it returns only the predicate, the form the update and delete helpers pass
     * as whereClause; with a query it appends " where " first. setWhere(null, "productCode", "P1")
     * gives "productCode='P1'".
     */
    public String setWhere(String query, String field, String value) {
        if (query == null) {
            if (value == null) {
                query = field + " is null";
            } else {
                query = field + "='" + value + "'";
            }
        } else {
            if (value == null) {
                query += " where " + field + " is null";
            } else {
                query += " where " + field + "='" + value + "'";
            }
        }

        return query;
    }

    // Doubles single quotes so free text can sit inside a quoted SQL literal.
    private String escapeSql(String value) {
        // A search for It's becomes It''s, which SQLite reads back as one quote inside the LIKE
        // patterns. Callers run it before their emptiness checks, and null passes through
        // unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * generateSelect("*", {"A", "B"}) gives "select * from A, B", a cross join that the caller
     * narrows with a where clause.
     */
    public String generateSelect(String ret, String[] fromTables) {
        String query = "select " + ret + " from ";

        for (int i = 0; i < fromTables.length; i++) {
            if (i != 0) {
                query += ", ";
            }
            query += fromTables[i];
        }
        return query;
    }

    /**
     * A null where counts the whole table; otherwise the predicate is added with setWhere.
     */
    public int getCount(String tableName, String where) {
        String query = "select count(*) from " + tableName;
        if (where != null) {
            query = setWhere(query, where);
        }
        return getCount(query);
    }

    /**
     * Reads the first column of the first row, which is the count for "select count(*)". The query
     * must return at least one row.
     */
    private int getCount(String query) {
        SQLiteDatabase db = _dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Counts fonts with a non-empty path; tableName is taken from the caller rather than fixed to
     * FontInfo.
     */
    public int getFontInfoCount(String tableName) {
        String query = "select count(*) from " + tableName;
        query = setWhere(query, "path!=''");
        return getCount(query);
    }

    /**
     * Counts rows whose categoryNo is not "0". A non-empty search adds a LIKE match on title,
     * publisher or author inside one pair of parentheses, so the ors stay grouped under the and.
     */
    public int getPurchaseCount(String tableName, String searchText) {
        searchText = escapeSql(searchText);
        String query = "select count(*) from " + tableName;
        query = setWhere(query, "categoryNo!='0'");
        if (searchText != null && searchText.length() > 0) {
            query = addWhere(query, "(title like '%" + searchText + "%'");
            query += " or publishingName like '%" + searchText + "%'";
            query += " or authorName like '%" + searchText + "%')";
        }
        return getCount(query);
    }

    /**
     * Counts the top-level entries of a purchase list, in three groups: series parents with at
     * least one non-parent purchase whose saleType is not "3"; set parents whose productCode
     * appears among set children outside any series; and standalone books outside any series. A
     * non-empty userNo is applied to the children in the two subqueries and to standalone rows
     * directly. With removeFreebook set, the categoryNo exclusion is appended after the standalone
     * group, inside the outer parentheses.
     */
    public int getPurchaseCount(String userNo, boolean removeFreebook) {

        String query = "select count(*) from PurchaseInfo as p where 1= 1";
        query = query + " and (";
        query = query + "( p.seriesCode in (";
        query = query + "select distinct seriesCode from PurchaseInfo as p4 where p4.productType != '2' and p4.saleType != '3'";
        if (!TextUtils.isEmpty(userNo)) {
            query = query + " and p4.userNo = '" + userNo + "'";
        }
        query = query + ") and p.productType = '2'";
        query = query + ") or ";
        query = query + "( p.productCode in (";
        query = query + "select distinct productCode from PurchaseInfo as p5 where p5.parentCode != '' and p5.productType = '1' and p5.seriesCode = '0' and p5.saleType != '3'";
        if (!TextUtils.isEmpty(userNo)) {
            query = query + " and p5.userNo = '" + userNo + "'";
        }
        query = query + ") and p.parentCode = '' and p.productType='1'";
        query = query + ") or";
        query = query + "(";
        query = query + "p.seriesCode = '0' and p.productType = '0' and saleType != '3'";
        if (!TextUtils.isEmpty(userNo)) {
            query = query + " and p.userNo = '" + userNo + "'";
        }
        query = query + ")";

        if(removeFreebook)
        query = query + " and p.categoryNo not like '017001016'";

        query = query + ")";

        return getCount(query);
    }

    /**
     * Each argument adds its filter only when non-empty. bookClubEndDate keeps rows whose stored
     * end date sorts after the given string when compared as text.
     */
    public int getUserSelectedPurchaseCount(String userNo, String userSelected, String saleType, String bookClubEndDate) {

        String query = "select count(*) from PurchaseInfo as p where 1 = 1";

        if(!TextUtils.isEmpty(userNo)) {
            query = addWhere(query, "userNo", userNo);
        }

        if(!TextUtils.isEmpty(userSelected)) {
            query = addWhere(query, "userSelected", userSelected);
        }

        if(!TextUtils.isEmpty(saleType)) {
            query = addWhere(query, "saleType", saleType);
        }

        if(!TextUtils.isEmpty(bookClubEndDate)) {
            query = query + " and " + "bookclubEndDate > '" + bookClubEndDate + "'";
        }

        return getCount(query);
    }

    /**
     * Counts the set's child rows (productCode and parentCode both equal to the set code) that
     * have no BookInfo row with the same ebookId.
     */
    public int getSetPurchaseDownCount(String productCode) {
        String query = "select count(*) from PurchaseInfo as p where productCode = '" + productCode
                + "' and parentCode = '" + productCode + "' and not exists (select b.ebookId from BookInfo as b where p.ebookId = b.ebookId)";

        return getCount(query);
    }


    /**
     * extWhere is and-ed into the predicate as raw SQL when present.
     */
    public int getCategoryBookInfoCount(String catecoryNo, String extWhere){
        String where = "categoryNo='" + catecoryNo + "'";
        if(extWhere != null && extWhere.length() >0){
            where = addWhere(where, extWhere);
        }
        return getCount(BOOK_INFO_TABLE_NAME, where);
    }

    /**
     * Has two forms. Without search, it counts rows of tableName with an empty parentCode,
     * filtered by read state and bookshelf. With search, it counts, from BookInfo, the union of
     * set parents that have a matching child (parentCode equal to their productCode, productType
     * 1) and of non-set rows (productType other than 1) that match themselves. The read-state
     * filter joins only the first branch of the union, and the bookshelf filter sits on the outer
     * query so it covers both.
     */
    public int getBookTotalCount(String tableName, String searchText, String bookshelfId, int selectionType) {
        searchText = escapeSql(searchText);
        String query = "select count(*) from " + tableName;

        if(TextUtils.isEmpty(searchText)) {
            query = setWhere(query, "parentCode=''");
        }else {
            query = "SELECT count(*) FROM (select * from BookInfo";
            query = setWhere(query, "productCode!= -1 ");
        }

        query = addWhere(query, getSelectionTypeQuery(selectionType));

        if(searchText != null && searchText.length() > 0){
            String Search = "(title like '%" + searchText + "%' or publishingName like '%" + searchText + "%' or authorName like '%" + searchText + "%')";

            query = query + "and  productcode in (select parentcode from bookinfo where " + Search + " and producttype =1)and parentcode = ''";
            query = query + "union select  * from bookinfo where " + Search + "and producttype <> 1) ";

            if (bookshelfId != null && bookshelfId.length() > 0) {
                query = setWhere(query, "bookshelfId='" + bookshelfId + "'");
            }
        }
        else {
            if(bookshelfId != null && bookshelfId.length() > 0) {
                query = addWhere(query, "bookshelfId='" + bookshelfId + "'");
            }
        }
        return getCount(query);
    }

    /**
     * Counts shelf entries as the list shows them. These are standalone books (productType "0",
     * empty parentCode) that match the search, plus set parents whose productCode appears among
     * matching set children. An empty search matches every row.
     */
    public int getBookTotalCount(String bookShelfId, String searchText) {
        searchText = escapeSql(searchText);
        String query = "select count(*) from BookInfo as b ";
        query = query + "where 1 = 1";
        if (!TextUtils.isEmpty(bookShelfId)) {
            query = addWhere(query, "bookshelfId", bookShelfId);
        }

        query = query + " and (";
        query = query + "(b.parentCode = '' and b.productType = '0' ";
        if(!TextUtils.isEmpty(searchText)) {
            query = query + "and (b.title like '%" + searchText + "%' or b.publishingName like '%" + searchText + "%' or b.authorName like '%" + searchText + "%')";
        }
        query = query + ") or (b.productCode in ";
        query = query + "(select distinct productCode from BookInfo as b2 where b2.parentCode != '' and b2.productType = '1' ";
        if(!TextUtils.isEmpty(searchText)) {
            query = query + "and (b2.title like '%" + searchText + "%' or b2.publishingName like '%" + searchText + "%' or b2.authorName like '%" + searchText + "%')";
        }
        query = query + ") and b.parentCode = '' and b.productType = '1'";
        query = query + ")";
        query = query + ")";


        return getCount(query);
    }

    public ArrayList<UserInfo> selectUserInfoList() {
        String query = "select * from " + USER_INFO_TABLE_NAME;
        return (ArrayList<UserInfo>) select(query, UserInfo.class);
    }

    /**
     * Every stored account of one store.
     */
    public ArrayList<UserInfo> selectUserInfo(String storeID) {
        String query = "select * from " + USER_INFO_TABLE_NAME;
        query = setWhere(query, "storeId='" + storeID + "'");
        return (ArrayList<UserInfo>) select(query, UserInfo.class);
    }

    /**
     * Returns the first matching account, or null when there is none.
     */
    public UserInfo selectUserInfo(String storeID, String userID) {
        String query = "select * from " + USER_INFO_TABLE_NAME;
        query = setWhere(query, "storeId='" + storeID + "'");
        query = addWhere(query, "userId='" + userID + "'");
        ArrayList<UserInfo> list = (ArrayList<UserInfo>) select(query, UserInfo.class);
        return list.size() == 0 ? null : list.get(0);
    }
    /**
     * All device rows registered for a store.
     */
    public ArrayList<DeviceInfo> selectDeviceInfoList(String storeId) {
        String query = "select * from " + DEVICE_INFO_TABLE_NAME;
        query = setWhere(query, "storeId='" + storeId + "'");
        return (ArrayList<DeviceInfo>) select(query, DeviceInfo.class);
    }

    /**
     * Builds one bracketed or-list of store and user pairs, used as a where predicate. Two users
     * give "((storeId='s1' and userNo='u1') or (storeId='s2' and userNo='u2'))"; an empty list
     * gives an empty string.
     */
    private String generateUserInfoWhere(ArrayList<UserInfo> userInfos) {
        String ret = "(";

        int size = userInfos.size();
        if (size == 0) {
            ret = "";
        } else {
            for (int i = 0; i < size; i++) {
                if (i != 0) {
                    ret += " or ";
                }

                ret += "(" + "storeId='" + userInfos.get(i).storeId + "'";
                ret += " and " + "userNo='" + userInfos.get(i).userNo + "')";
            }
            ret += ")";
        }
        return ret;
    }


    /**
     * Builds a flat filter over PurchaseInfo, reads the rows and sorts them in memory with
     * CremaOrder. It then passes them to getPurchaseItemsWithSetParent, which swaps children for
     * their set or series parents and splits the result into all, bought and rented lists.
     */
    public HashMap<Integer, ArrayList<PurchaseInfo>> selectPurchaseInfoList(String userNo, String orderKey, String searchText
            , boolean orderFlag, String saleType, String userSelected, String categoryNo, String contentsType, String download, String contentsSubType) {
        searchText = escapeSql(searchText);
        String query = "select p.* from " + PURCHASE_INFO_TABLE_NAME + " as p where 1=1";

        if (!TextUtils.isEmpty(userNo)) {
            query = query + " and p.userNo = '" + userNo + "'";
        }

        // "0" selects uncategorised rows (empty or "0"). Any other value A matches every
        // categoryNo that starts with A.
        if (categoryNo != null){
            if("0".equals(categoryNo)) {
               query = query + " and (p.categoryNo = '' or p.categoryNo = '0')";
            }
            else{
                query = query + " and p.categoryNo like '" + categoryNo + "%'";
            }
        }

        if(!TextUtils.isEmpty(searchText)) {

            query = query + " and (p.title like '%" + searchText + "%' or p.publishingName like '%" + searchText + "%' or p.authorName like '%" + searchText + "%')";

        }

        // "1" keeps saleType "1" rows with a blank rental start or end date. "2" keeps saleType
        // "2" plus saleType "1" rows that carry both rental dates. "3" is an exact match, and any
        // other non-empty value excludes "3" and "-1".
        if(!TextUtils.isEmpty(saleType)) {
            if("1".equals(saleType)) {
                query = query + " and ( p.saleType = '" + saleType + "' and ( p.rentStartDate = '' or p.rentEndDate = '') ) ";
            }
            else if("2".equals(saleType)){
                query = query + " and ( p.saleType = '" + saleType + "' or ( p.saleType = '1' and p.rentStartDate != '' and p.rentEndDate != '') ) ";
            }else if("3".equals(saleType)){
                query = query + " and p.saleType = '" + saleType + "' ";
            }else{
                query = query + " and p.saleType != '3' and p.saleType != '-1'";
            }
        }
        if(!TextUtils.isEmpty(userSelected)) {
            query = query + " and p.userSelected = '" + userSelected + "' ";
        }


        // A contentsSubType overrides contentsType: contentsType is cleared so the broader filter
        // below is skipped. An unknown contentsSubType still clears it and so adds no type filter
        // at all.
        if(!TextUtils.isEmpty(contentsSubType)) {
            contentsType = null;
            if(contentsSubType.equals("KEY_PURCHASE_LIST_TYPE_EPUB")) {
                query = query + " and (p.contentsType = 'EPUB' or p.contentsType = 'EPUB_KPC' or p.contentsType = 'EPUB_LWD') and p.contentsSubType = '1'";
            }
            else if(contentsSubType.equals("KEY_PURCHASE_LIST_TYPE_EPUB_3_0")) {
                query = query + " and (p.contentsType = 'EPUB' or p.contentsType = 'EPUB_KPC' or p.contentsType = 'EPUB_LWD') and (p.contentsSubType = '2' or p.contentsSubType = '3')";
            }
            else if(contentsSubType.equals("KEY_PURCHASE_LIST_TYPE_PDF")) {
                    query = query + " and p.contentsType = 'PDF' and p.contentsSubType = '1'";
            }
            else if(contentsSubType.equals("KEY_PURCHASE_LIST_TYPE_MPDF")) {
                query = query + " and ((p.contentsType = 'PDF' and p.contentsSubType = '2') or p.contentsType = 'PDF_EDU')";
            }
            else if(contentsSubType.equals("KEY_PURCHASE_LIST_TYPE_COMIC")) {
                query = query + " and (p.contentsType = 'COMIC' or p.contentsType = 'EPUB_COMIC')";
            }
        }
        if(!TextUtils.isEmpty(contentsType)) {
            if(contentsType.equals("EPUB")) {
                query = query + " and (p.contentsType = 'EPUB' or p.contentsType = 'EPUB_KPC' or p.contentsType = 'EPUB_LWD')";
            }
            else if(contentsType.equals("PDF")) {
                query = query + " and (p.contentsType = 'PDF' or p.contentsType = 'PDF_EDU')";
            }
            else if(contentsType.equals("COMIC")) {
                query = query + " and (p.contentsType = 'COMIC' or p.contentsType = 'EPUB_COMIC')";
            }
        }



        // "1" keeps purchases that have a BookInfo row with the same ebookId; any other non-empty
        // value keeps those without one.
        if (!TextUtils.isEmpty(download)) {
            if (download.equals("1")) {
                query = query + " and (exists (select b.ebookId from " + BOOK_INFO_TABLE_NAME + " as b where p.ebookId = b.ebookId))";
            } else {
                query = query + " and (not exists (select b.ebookId from " + BOOK_INFO_TABLE_NAME + " as b where p.ebookId = b.ebookId))";
            }
        }
        ArrayList<PurchaseInfo> result = (ArrayList<PurchaseInfo>) select(query, PurchaseInfo.class);


        return getPurchaseItemsWithSetParent(getPurchaseOrderedList(result, orderKey, orderFlag));
    }

    /**
     * Returns top-level purchase entries filtered in SQL. A series parent (productType "2")
     * qualifies when some non-parent purchase of its series passes every filter. A set parent
     * qualifies when one of its children outside any series passes, and a standalone book outside
     * any series when it passes itself. The same filter blocks are therefore repeated against the
     * aliases p4, p5 and p; only categoryNo and period act on the outer row directly.
     */
    public   ArrayList<PurchaseInfo> selectPurchaseInfoList(String userNo, String orderKey, String searchText, boolean orderFlag,
                                                        String saleType, String userSelected, String categoryNo, int depth, String contentsType, String download,
                                                        String contentsSubType, String regDate, String period, String bookclubEndDate) {
        searchText = escapeSql(searchText);
        String query =null;

        // A period narrows the source to purchases whose ebookCode is on that period's
        // BookClubBestSeller list, plus series parents whose series contains such a purchase. The
        // derived table keeps the alias p, so the rest of the query is unchanged.
        if(TextUtils.isEmpty(period))
        {
            query = "select  * from " + PURCHASE_INFO_TABLE_NAME + " as p";
        }
        else{
            query = "select * from (select * from " + PURCHASE_INFO_TABLE_NAME + " as a where a.ebookCode in (select ebookCode from BookClubBestSeller where period = '" + period + "')"
                    + " or (a.productType = '2' and a.seriesCode in (select seriesCode from " + PURCHASE_INFO_TABLE_NAME + " as b where b.ebookCode in (select ebookCode from BookClubBestSeller where period = '" + period + "')))" + ")"
                    + " as p" ;
        }
        query = query + " where 1=1";

        // Here categoryNo matches anywhere in the stored value, not only as a prefix as in the
        // map-returning overload.
        if (categoryNo != null) {
            if ("0".equals(categoryNo)) {
                query = query + " and (p.categoryNo = '' or p.categoryNo = '0')";
            } else {
                query = query + " and p.categoryNo like '%" + categoryNo + "%'";
            }
        }


        query = query + " and (";
        query = query + "( p.seriesCode in (";
        query = query + "select distinct seriesCode from PurchaseInfo as p4 where p4.productType != '2'";
        if (!TextUtils.isEmpty(userNo)) {
            query = query + " and p4.userNo = '" + userNo + "'";
        }
        if (!TextUtils.isEmpty(searchText)) {
            query = query + " and (p4.title like '%" + searchText + "%' or p4.publishingName like '%" + searchText + "%' or p4.authorName like '%" + searchText + "%')";
        }
        if(!TextUtils.isEmpty(saleType)) {
            if("1".equals(saleType)) {
                query = query + " and ( p4.saleType = '" + saleType + "' and ( p4.rentStartDate = '' or p4.rentEndDate = '') ) ";
            }
            else if("2".equals(saleType)){
                query = query + " and ( p4.saleType = '" + saleType + "' or ( p4.saleType = '1' and p4.rentStartDate != '' and p4.rentEndDate != '') ) ";
            }else if("3".equals(saleType)){
                query = query + " and p4.saleType = '" + saleType + "' ";

            }else{

                // Unlike the map-returning overload, the default saleType branch here excludes
                // only "3", so "-1" rows remain.
                query = query + " and p4.saleType != '3' ";
            }
        }
        if(!TextUtils.isEmpty(userSelected)) {
            query = query + "and p4.userSelected = '" + userSelected + "' ";
        }
        if(!TextUtils.isEmpty(contentsSubType)) {
            // Clearing contentsType in this first group also clears it for the p5 and p groups,
            // which then apply only the contentsSubType filter.
            contentsType = null;
            if(contentsSubType.equals("KEY_PURCHASE_LIST_TYPE_EPUB")) {
                query = query + " and (p4.contentsType = 'EPUB' or p4.contentsType = 'EPUB_KPC' or p4.contentsType = 'EPUB_LWD') and p4.contentsSubType = '1'";
            }
            else if(contentsSubType.equals("KEY_PURCHASE_LIST_TYPE_EPUB_3_0")) {
                query = query + " and (p4.contentsType = 'EPUB' or p4.contentsType = 'EPUB_KPC' or p4.contentsType = 'EPUB_LWD') and (p4.contentsSubType = '2' or p4.contentsSubType = '3')";
            }
            else if(contentsSubType.equals("KEY_PURCHASE_LIST_TYPE_PDF")) {
                query = query + " and p4.contentsType = 'PDF' and p4.contentsSubType = '1'";
            }
            else if(contentsSubType.equals("KEY_PURCHASE_LIST_TYPE_MPDF")) {
                query = query + " and ((p4.contentsType = 'PDF' and p4.contentsSubType = '2') or p4.contentsType = 'PDF_EDU')";
            }
            else if(contentsSubType.equals("KEY_PURCHASE_LIST_TYPE_COMIC")) {
                query = query + " and (p4.contentsType = 'COMIC' or p4.contentsType = 'EPUB_COMIC')";
            }
        }
        if(!TextUtils.isEmpty(contentsType)) {
            if(contentsType.equals("EPUB")) {
                query = query + " and (p4.contentsType = 'EPUB' or p4.contentsType = 'EPUB_KPC' or p4.contentsType = 'EPUB_LWD')";
            }
            else if(contentsType.equals("PDF")) {
                query = query + " and (p4.contentsType = 'PDF' or p4.contentsType = 'PDF_EDU')";
            }
            else if(contentsType.equals("COMIC")) {
                query = query + " and (p4.contentsType = 'COMIC' or p4.contentsType = 'EPUB_COMIC')";
            }
        }

        // Download state is matched on the full six-column BookInfo key rather than on ebookId
        // alone.
        if(!TextUtils.isEmpty(download)) {
            if(download.equals("1")) {
                query = query + " and (exists (select b.ebookId from " + BOOK_INFO_TABLE_NAME + " as b where p4.productCode = b.productCode and p4.ebookCode = b.ebookCode and p4.userNo = b.userNo and p4.storeId = b.storeId and p4.saleType = b.saleType and p4.sellerOrderCd = b.sellerOrderCd))";
            }
            else{
                query = query + " and (not exists (select b.ebookId from " + BOOK_INFO_TABLE_NAME + " as b where p4.productCode = b.productCode and p4.ebookCode = b.ebookCode and p4.userNo = b.userNo and p4.storeId = b.storeId and p4.saleType = b.saleType and p4.sellerOrderCd = b.sellerOrderCd))";
            }
        }

        // regDate and bookclubEndDate keep rows whose value sorts after the argument when compared
        // as text.
        if(!TextUtils.isEmpty(regDate)) {
            query = query + " and p4.regDate > '" + regDate + "'";
        }
        if(!TextUtils.isEmpty(bookclubEndDate)) {
            query = query + " and p4.bookclubEndDate > '" + bookclubEndDate + "'";
        }

        query = query + ") and p.productType = '2'";
        query = query + ") or ";
        query = query + "( p.productCode in (";
        query = query + "select distinct productCode from PurchaseInfo as p5 where p5.parentCode != '' and p5.productType = '1' and p5.seriesCode = '0'";
        if (!TextUtils.isEmpty(userNo)) {
            query = query + " and p5.userNo = '" + userNo + "'";
        }
        if (!TextUtils.isEmpty(searchText)) {

            query = query + " and (p5.title like '%" + searchText + "%' or p5.publishingName like '%" + searchText + "%' or p5.authorName like '%" + searchText + "%')";

        }


        if(!TextUtils.isEmpty(saleType)) {
            if("1".equals(saleType)) {
                query = query + " and ( p5.saleType = '" + saleType + "' and ( p5.rentStartDate = '' or p5.rentEndDate = '') ) ";
            }
            else if("2".equals(saleType)){
                query = query + " and ( p5.saleType = '" + saleType + "' or ( p5.saleType = '1' and p5.rentStartDate != '' and p5.rentEndDate != '') ) ";
            }else if("3".equals(saleType)){
                query = query + " and p5.saleType = '" + saleType + "' ";
            }else{
                query = query + " and p5.saleType != '3' ";
            }
        }

        if(!TextUtils.isEmpty(userSelected)) {
            query = query + "and p5.userSelected = '" + userSelected + "' ";
        }

        if(!TextUtils.isEmpty(contentsSubType)) {
            contentsType = null;
            if(contentsSubType.equals("KEY_PURCHASE_LIST_TYPE_EPUB")) {
                query = query + " and (p5.contentsType = 'EPUB' or p5.contentsType = 'EPUB_KPC' or p5.contentsType = 'EPUB_LWD') and p5.contentsSubType = '1'";
            }
            else if(contentsSubType.equals("KEY_PURCHASE_LIST_TYPE_EPUB_3_0")) {
                query = query + " and (p5.contentsType = 'EPUB' or p5.contentsType = 'EPUB_KPC' or p5.contentsType = 'EPUB_LWD') and (p5.contentsSubType = '2' or p5.contentsSubType = '3')";
            }
            else if(contentsSubType.equals("KEY_PURCHASE_LIST_TYPE_PDF")) {
                query = query + " and p5.contentsType = 'PDF' and p5.contentsSubType = '1'";
            }
            else if(contentsSubType.equals("KEY_PURCHASE_LIST_TYPE_MPDF")) {
                query = query + " and ((p5.contentsType = 'PDF' and p5.contentsSubType = '2') or p5.contentsType = 'PDF_EDU')";
            }
            else if(contentsSubType.equals("KEY_PURCHASE_LIST_TYPE_COMIC")) {
                query = query + " and (p5.contentsType = 'COMIC' or p5.contentsType = 'EPUB_COMIC')";
            }
        }

        if(!TextUtils.isEmpty(contentsType)) {
            if(contentsType.equals("EPUB")) {
                query = query + " and (p5.contentsType = 'EPUB' or p5.contentsType = 'EPUB_KPC' or p5.contentsType = 'EPUB_LWD')";
            }
            else if(contentsType.equals("PDF")) {
                query = query + " and (p5.contentsType = 'PDF' or p5.contentsType = 'PDF_EDU')";
            }
            else if(contentsType.equals("COMIC")) {
                query = query + " and (p5.contentsType = 'COMIC' or p5.contentsType = 'EPUB_COMIC')";
            }
        }

        if(!TextUtils.isEmpty(download)) {
            if(download.equals("1")) {
                query = query + " and (exists (select b.ebookId from " + BOOK_INFO_TABLE_NAME + " as b where p5.productCode = b.productCode and p5.ebookCode = b.ebookCode and p5.userNo = b.userNo and p5.storeId = b.storeId and p5.saleType = b.saleType and p5.sellerOrderCd = b.sellerOrderCd))";
            }
            else{
                query = query + " and (not exists (select b.ebookId from " + BOOK_INFO_TABLE_NAME + " as b where p5.productCode = b.productCode and p5.ebookCode = b.ebookCode and p5.userNo = b.userNo and p5.storeId = b.storeId and p5.saleType = b.saleType and p5.sellerOrderCd = b.sellerOrderCd))";
            }
        }

        if(!TextUtils.isEmpty(regDate)) {
            query = query + " and p5.regDate > '" + regDate + "'";
        }
        if(!TextUtils.isEmpty(bookclubEndDate)) {
            query = query + " and p5.bookclubEndDate > '" + bookclubEndDate + "'";
        }

        query = query + ") and p.parentCode = '' and p.productType='1'";
        query = query + ") or";
        query = query + "(p.seriesCode = '0' and p.productType = '0'";
        if(!TextUtils.isEmpty(userNo)) {
            query = query + " and p.userNo = '" + userNo + "'";
        }

        if (!TextUtils.isEmpty(searchText)) {
            query = query + " and (p.title like '%" + searchText + "%' or p.publishingName like '%" + searchText + "%' or p.authorName like '%" + searchText + "%')";
        }

        if(!TextUtils.isEmpty(saleType)) {
            if("1".equals(saleType)) {
                query = query + " and ( p.saleType = '" + saleType + "' and ( p.rentStartDate = '' or p.rentEndDate = '') ) ";
            }
            else if("2".equals(saleType)){
                query = query + " and ( p.saleType = '" + saleType + "' or ( p.saleType = '1' and p.rentStartDate != '' and p.rentEndDate != '') ) ";
            }else if("3".equals(saleType)){
                query = query + " and p.saleType = '" + saleType + "' ";
            }else {
                query = query + " and p.saleType != '3' ";
            }
        }
        if(!TextUtils.isEmpty(userSelected)) {
            query = query + "and p.userSelected = '" + userSelected + "' ";
        }
        if(!TextUtils.isEmpty(contentsSubType)) {
            contentsType = null;
            if(contentsSubType.equals("KEY_PURCHASE_LIST_TYPE_EPUB")) {
                query = query + " and (p.contentsType = 'EPUB' or p.contentsType = 'EPUB_KPC' or p.contentsType = 'EPUB_LWD') and p.contentsSubType = '1'";
            }
            else if(contentsSubType.equals("KEY_PURCHASE_LIST_TYPE_EPUB_3_0")) {
                query = query + " and (p.contentsType = 'EPUB' or p.contentsType = 'EPUB_KPC' or p.contentsType = 'EPUB_LWD') and (p.contentsSubType = '2' or p.contentsSubType = '3')";
            }
            else if(contentsSubType.equals("KEY_PURCHASE_LIST_TYPE_PDF")) {
                query = query + " and p.contentsType = 'PDF' and p.contentsSubType = '1'";
            }
            else if(contentsSubType.equals("KEY_PURCHASE_LIST_TYPE_MPDF")) {
                query = query + " and ((p.contentsType = 'PDF' and p.contentsSubType = '2') or p.contentsType = 'PDF_EDU')";
            }
            else if(contentsSubType.equals("KEY_PURCHASE_LIST_TYPE_COMIC")) {
                query = query + " and (p.contentsType = 'COMIC' or p.contentsType = 'EPUB_COMIC')";
            }
        }

        if(!TextUtils.isEmpty(contentsType)) {
            if(contentsType.equals("EPUB")) {
                query = query + " and (p.contentsType = 'EPUB' or p.contentsType = 'EPUB_KPC' or p.contentsType = 'EPUB_LWD')";
            }
            else if(contentsType.equals("PDF")) {
                query = query + " and (p.contentsType = 'PDF' or p.contentsType = 'PDF_EDU')";
            }
            else if(contentsType.equals("COMIC")) {
                query = query + " and (p.contentsType = 'COMIC' or p.contentsType = 'EPUB_COMIC')";
            }
        }

        if(!TextUtils.isEmpty(download)) {
            if(download.equals("1")) {
                query = query + " and (exists (select b.ebookId from " + BOOK_INFO_TABLE_NAME + " as b where p.productCode = b.productCode and p.ebookCode = b.ebookCode and p.userNo = b.userNo and p.storeId = b.storeId and p.saleType = b.saleType and p.sellerOrderCd = b.sellerOrderCd))";
            }
            else{
                query = query + " and (not exists (select b.ebookId from " + BOOK_INFO_TABLE_NAME + " as b where p.productCode = b.productCode and p.ebookCode = b.ebookCode and p.userNo = b.userNo and p.storeId = b.storeId and p.saleType = b.saleType and p.sellerOrderCd = b.sellerOrderCd))";
            }
        }

        if(!TextUtils.isEmpty(regDate)) {
            query = query + " and p.regDate > '" + regDate + "'";
        }
        if(!TextUtils.isEmpty(bookclubEndDate)) {
            query = query + " and p.bookclubEndDate > '" + bookclubEndDate + "'";
        }
        query = query + ")";

        query = query + ")";

        // Ordering is done in SQL here, while the map-returning overload sorts in memory.
        if (!TextUtils.isEmpty(orderKey)) {
            query = query + generateOrderBy(orderKey, orderFlag);
        }

        return (ArrayList<PurchaseInfo>) select(query, PurchaseInfo.class);
    }

    /**
     * Passes saleType "0", which falls into the catch-all branch and excludes saleType "3".
     */
    public ArrayList<PurchaseInfo> selectPurchaseInfo(String userNo, String orderKey, String searchText
            , boolean isNew, boolean orderFlag) {
        return selectPurchaseInfo(userNo, orderKey, searchText, isNew, orderFlag, "0");
    }

    /**
     * Lists one user's top-level entries other than series parents. These are rows with an empty
     * parentCode that match the search, plus set parents whose children match it. isNew keeps only
     * rows, or for the second group only children, with no BookInfo row of the same ebookId.
     */
    public ArrayList<PurchaseInfo> selectPurchaseInfo(String userNo, String orderKey, String searchText
            , boolean isNew, boolean orderFlag, String saleType) {
        searchText = escapeSql(searchText);
        String query = "select * from " + PURCHASE_INFO_TABLE_NAME + " as p ";
        query = query + "where userNo = '" + userNo + "' ";
        if(!TextUtils.isEmpty(saleType)) {
            if("1".equals(saleType)) {
                query = query + "and ( p.saleType = '" + saleType + "' and ( p.rentStartDate = '' or p.rentEndDate = '') ) ";
            }
            else if("2".equals(saleType)){
                // In this method saleType "2" also accepts any row with both rental dates set,
                // whatever its own saleType.
                query = query + "and ( p.saleType = '" + saleType + "' or ( p.rentStartDate != '' and p.rentEndDate != '') ) ";
            }else if("3".equals(saleType)){
                query = query + "and p.saleType = '" + saleType + "' ";
            }else {
                query = query + "and p.saleType != '3' ";
            }
        }
        query = query + "and ((p.parentCode = '' and p.productType != '2' ";
        if (!TextUtils.isEmpty(searchText)) {
            query = query + "and (p.title like '%" + searchText + "%' or p.publishingName like '%" + searchText + "%' or p.authorName like '%" + searchText + "%')";
        }
        if (isNew) {
            query = query + " and (not exists (select b.ebookId from " + BOOK_INFO_TABLE_NAME + " as b where p.ebookId = b.ebookId))";
        }
        query = query + ") ";

        query = query + "or (p.productCode in ";
        query = query + "(select distinct productCode from PurchaseInfo as p2 where p2.parentCode != '' and p2.productType = '1' ";
        if (!TextUtils.isEmpty(searchText)) {
            query = query + "and (p2.title like '%" + searchText + "%' or p2.publishingName like '%" + searchText + "%' or p2.authorName like '%" + searchText + "%')";
        }
        if (isNew) {
            query = query + " and (not exists (select b.ebookId from " + BOOK_INFO_TABLE_NAME + " as b where p2.ebookId = b.ebookId))";
        }
        query = query + ") and p.parentCode = '' and p.productType='1'))";
        if (orderKey != null && orderKey.length() > 0) {
            query = query + generateOrderBy(orderKey, orderFlag);
        }
        return (ArrayList<PurchaseInfo>) select(query, PurchaseInfo.class);
    }

    /**
     * Lists one user's purchases in one series, excluding the series parent row. It applies the
     * same sale type, selection, content type and download filters as selectPurchaseInfoList, with
     * ebookId as the download link.
     */
    public ArrayList<PurchaseInfo> selectSeriesChildPurchase(String userNo, String seriesCode, String orderKey, String searchText, boolean orderFlag, String saleType, String userSelected, String contentsType, String download, String contentsSubType) {
        searchText = escapeSql(searchText);
        String query = "select * from " + PURCHASE_INFO_TABLE_NAME + " as p ";
        query = query + "where p.userNo = '" + userNo + "' ";
        query = query + "and p.seriesCode = '" + seriesCode + "' ";
        query = query + "and p.productType != '2'";

        if (!TextUtils.isEmpty(searchText)) {
            query = query + "and (p.title like '%" + searchText + "%' or p.publishingName like '%" + searchText + "%' or p.authorName like '%" + searchText + "%')";
        }
        if(!TextUtils.isEmpty(saleType)) {
            if("1".equals(saleType)) {
                query = query + "and ( p.saleType = '" + saleType + "' and ( p.rentStartDate = '' or p.rentEndDate = '') ) ";
            }
            else if("2".equals(saleType)){
                query = query + "and ( p.saleType = '" + saleType + "' or ( p.saleType = '1' and p.rentStartDate != '' and p.rentEndDate != '') ) ";
            }else if("3".equals(saleType)){
                query = query + "and p.saleType = '" + saleType + "' ";
            }else{

                query = query + "and p.saleType != '3' ";
            }
        }
        if(!TextUtils.isEmpty(userSelected)) {
            query = query + "and p.userSelected = '" + userSelected + "' ";
        }

        if(!TextUtils.isEmpty(contentsSubType)) {
            contentsType = null;
            if(contentsSubType.equals("KEY_PURCHASE_LIST_TYPE_EPUB")) {
                query = query + " and (p.contentsType = 'EPUB' or p.contentsType = 'EPUB_KPC' or p.contentsType = 'EPUB_LWD') and p.contentsSubType = '1'";
            }
            else if(contentsSubType.equals("KEY_PURCHASE_LIST_TYPE_EPUB_3_0")) {
                query = query + " and (p.contentsType = 'EPUB' or p.contentsType = 'EPUB_KPC' or p.contentsType = 'EPUB_LWD') and (p.contentsSubType = '2' or p.contentsSubType = '3')";
            }
            else if(contentsSubType.equals("KEY_PURCHASE_LIST_TYPE_PDF")) {
                query = query + " and p.contentsType = 'PDF' and p.contentsSubType = '1'";
            }
            else if(contentsSubType.equals("KEY_PURCHASE_LIST_TYPE_MPDF")) {
                query = query + " and ((p.contentsType = 'PDF' and p.contentsSubType = '2') or p.contentsType = 'PDF_EDU')";
            }
            else if(contentsSubType.equals("KEY_PURCHASE_LIST_TYPE_COMIC")) {
                query = query + " and (p.contentsType = 'COMIC' or p.contentsType = 'EPUB_COMIC')";
            }
        }
        if(!TextUtils.isEmpty(contentsType)) {
            if(contentsType.equals("EPUB")) {
                query = query + " and (p.contentsType = 'EPUB' or p.contentsType = 'EPUB_KPC' or p.contentsType = 'EPUB_LWD')";
            }
            else if(contentsType.equals("PDF")) {
                query = query + " and (p.contentsType = 'PDF' or p.contentsType = 'PDF_EDU')";
            }
            else if(contentsType.equals("COMIC")) {
                query = query + " and (p.contentsType = 'COMIC' or p.contentsType = 'EPUB_COMIC')";

            }
        }

        if(!TextUtils.isEmpty(download)) {
            if(download.equals("1")) {
                query = query + " and (exists (select b.ebookId from " + BOOK_INFO_TABLE_NAME + " as b where p.ebookId = b.ebookId))";
            }
            else{
                query = query + " and (not exists (select b.ebookId from " + BOOK_INFO_TABLE_NAME + " as b where p.ebookId = b.ebookId))";
            }
        }

        if (orderKey != null && orderKey.length() > 0) {
            query = query + generateOrderBy(orderKey, orderFlag);
        }
        return (ArrayList<PurchaseInfo>) select(query, PurchaseInfo.class);
    }

    /**
     * Counts series children with no BookInfo row of the same ebookId. No userNo filter is
     * applied, so rows of every user are counted.
     */
    public int getSeriesChildPurchaseCount(String seriescode) {
        String query = "select count(*) from " + PURCHASE_INFO_TABLE_NAME + " as p ";
        query = query + "where seriesCode = '" + seriescode + "'";
        query = query + " and p.productType != '2'";
        query = query + " and not exists (select b.ebookId from " + BOOK_INFO_TABLE_NAME + " as b where p.ebookId = b.ebookId)";
        return getCount(query);
    }

    /**
     * Set children are the rows whose productCode and parentCode both equal the set code.
     * sellerOrderCd narrows the list to one set purchase, and seriesCode "0" keeps series members
     * out.
     */
    public ArrayList<PurchaseInfo> selectSetChildBookPruchaseInfo(String userNo, String productCode, String sellerOrderCd, String orderKey, String searchText, boolean orderFlag, String userSelected, String contentsType, String download, String contentsSubType) {
        searchText = escapeSql(searchText);
        String query = "select * from " + PURCHASE_INFO_TABLE_NAME + " as p ";
        query = query + "where p.userNo = '" + userNo + "' ";
        query = query + "and p.productCode = '" + productCode + "' ";
        query = query + "and p.parentCode = '" + productCode + "' ";
        query = query + "and p.sellerOrderCd = '" + sellerOrderCd + "' ";
        query = query + "and p.seriesCode = '0' ";
        if (!TextUtils.isEmpty(searchText)) {
            query = query + "and (p.title like '%" + searchText + "%' or p.publishingName like '%" + searchText + "%' or p.authorName like '%" + searchText + "%')";
        }
        if(!TextUtils.isEmpty(userSelected)) {
            query = query + "and p.userSelected = '" + userSelected + "' ";
        }
        if(!TextUtils.isEmpty(contentsSubType)) {
            contentsType = null;
            if(contentsSubType.equals("KEY_PURCHASE_LIST_TYPE_EPUB")) {
                query = query + " and (p.contentsType = 'EPUB' or p.contentsType = 'EPUB_KPC' or p.contentsType = 'EPUB_LWD') and p.contentsSubType = '1'";
            }
            else if(contentsSubType.equals("KEY_PURCHASE_LIST_TYPE_EPUB_3_0")) {
                query = query + " and (p.contentsType = 'EPUB' or p.contentsType = 'EPUB_KPC' or p.contentsType = 'EPUB_LWD') and (p.contentsSubType = '2' or p.contentsSubType = '3')";
            }
            else if(contentsSubType.equals("KEY_PURCHASE_LIST_TYPE_PDF")) {
                query = query + " and p.contentsType = 'PDF' and p.contentsSubType = '1'";
            }
            else if(contentsSubType.equals("KEY_PURCHASE_LIST_TYPE_MPDF")) {
                query = query + " and ((p.contentsType = 'PDF' and p.contentsSubType = '2') or p.contentsType = 'PDF_EDU')";
            }
            else if(contentsSubType.equals("KEY_PURCHASE_LIST_TYPE_COMIC")) {
                query = query + " and (p.contentsType = 'COMIC' or p.contentsType = 'EPUB_COMIC')";
            }
        }
        if(!TextUtils.isEmpty(contentsType)) {
            if(contentsType.equals("EPUB")) {
                query = query + " and (p.contentsType = 'EPUB' or p.contentsType = 'EPUB_KPC' or p.contentsType = 'EPUB_LWD')";
            }
            else if(contentsType.equals("PDF")) {
                query = query + " and (p.contentsType = 'PDF' or p.contentsType = 'PDF_EDU')";
            }
            else if(contentsType.equals("COMIC")) {
                query = query + " and (p.contentsType = 'COMIC' or p.contentsType = 'EPUB_COMIC')";
            }
        }
        if(!TextUtils.isEmpty(download)) {
            if(download.equals("1")) {
                query = query + " and (exists (select b.ebookId from " + BOOK_INFO_TABLE_NAME + " as b where p.ebookId = b.ebookId))";
            }
            else{
                query = query + " and (not exists (select b.ebookId from " + BOOK_INFO_TABLE_NAME + " as b where p.ebookId = b.ebookId))";
            }
        }

         if (orderKey != null && orderKey.length() > 0) {
            query = query + generateOrderBy(orderKey, orderFlag);
        }
        return (ArrayList<PurchaseInfo>) select(query, PurchaseInfo.class);
    }

/**
 * The six arguments form the PurchaseInfo primary key, so at most one row matches; null arguments
 * are matched with "is null".
 */
public PurchaseInfo selectPurchaseInfo(String productCode, String ebookCode, String userNo, String storeId, String saleType, String sellerOrderCd) {
        String query = "select * from " + PURCHASE_INFO_TABLE_NAME;
        query = setWhere(query, "productCode", productCode);
        query = addWhere(query, "ebookCode", ebookCode);
        query = addWhere(query, "userNo", userNo);
        query = addWhere(query, "storeId", storeId);
        query = addWhere(query, "saleType", saleType);
        query = addWhere(query, "sellerOrderCd", sellerOrderCd);
        ArrayList<PurchaseInfo> list = (ArrayList<PurchaseInfo>) select(query, PurchaseInfo.class);
        return list.size() == 0 ? null : list.get(0);
    }

    /**
     * Same keyed lookup, taking the key fields from a PurchaseInfo.
     */
    public PurchaseInfo selectPurchaseInfo(PurchaseInfo purchaseInfo) {
        String query = "select * from " + PURCHASE_INFO_TABLE_NAME;
        query = setWhere(query, "productCode", purchaseInfo.productCode);
        query = addWhere(query, "ebookCode", purchaseInfo.ebookCode);
        query = addWhere(query, "userNo", purchaseInfo.userNo);
        query = addWhere(query, "storeId", purchaseInfo.storeId);
        query = addWhere(query, "saleType", purchaseInfo.saleType);
        query = addWhere(query, "sellerOrderCd", purchaseInfo.sellerOrderCd);
        ArrayList<PurchaseInfo> list = (ArrayList<PurchaseInfo>) select(query, PurchaseInfo.class);
        return list.size() == 0 ? null : list.get(0);
    }

    /**
     * Looks up the BookInfo row with the purchase's six-column key, or returns null when BookInfo
     * has none.
     */
    public BookInfo selectBookInfo(PurchaseInfo purchaseInfo) {
        String query = "select * from " + BOOK_INFO_TABLE_NAME;
        query = setWhere(query, "productCode", purchaseInfo.productCode);
        query = addWhere(query, "ebookCode", purchaseInfo.ebookCode);
        query = addWhere(query, "userNo", purchaseInfo.userNo);
        query = addWhere(query, "storeId", purchaseInfo.storeId);
        query = addWhere(query, "saleType", purchaseInfo.saleType);
        query = addWhere(query, "sellerOrderCd", purchaseInfo.sellerOrderCd);
        ArrayList<BookInfo> list = (ArrayList<BookInfo>) select(query, BookInfo.class);
        return list.size() == 0 ? null : list.get(0);
    }

    /**
     * Reads the set parent from PurchaseInfo but maps it into BookInfo; select fills only the
     * BookInfo fields whose names match PurchaseInfo columns.
     */
    public BookInfo selectPurchaserInforSetParent(String productCode, String sellerOrderCd){
        String query = "select * from " + PURCHASE_INFO_TABLE_NAME;
        query = setWhere(query, "productCode='" + productCode + "'");
        query = addWhere(query, "parentCode=''");
        query = addWhere(query, "sellerOrderCd", sellerOrderCd);
        ArrayList<BookInfo> list = (ArrayList<BookInfo>) select(query, BookInfo.class);
        return list.size() == 0 ? null:list.get(0);
}

    /**
     * Passes orderFlag false, so generateOrderBy sorts descending.
     */
    public ArrayList<BookInfo> selectBookInfoPage(String parentCode, String orderKey, int page, int bookPerPage,
                                                  String searchText, String bookShelfId, int selectionType) {
        return selectBookInfoPage(parentCode, orderKey, page, bookPerPage, searchText, bookShelfId, selectionType, false);
    }

    /**
     * Without search, lists rows whose parentCode equals the argument (empty for the top level, a
     * set code for that set's children), filtered by read state and shelf. With search, uses the
     * same union as getBookTotalCount, so list and count agree; keep both in step when changing
     * either.
     */
    public ArrayList<BookInfo> selectBookInfoPage(String parentCode, String orderKey, int page, int bookPerPage,
                                                  String searchText, String bookShelfId, int selectionType, boolean orderFlag) {
        searchText = escapeSql(searchText);

        String query = "select * from " + BOOK_INFO_TABLE_NAME;

        if(TextUtils.isEmpty(searchText)) {
            query = setWhere(query, "parentCode='" + parentCode + "'");
        }else {
            query = "SELECT * FROM (select * from BookInfo";
            query = setWhere(query, "productCode!= -1 ");
        }

        query = addWhere(query, getSelectionTypeQuery(selectionType));

        if(searchText != null && searchText.length() > 0){
            String Search = "(title like '%" + searchText + "%' or publishingName like '%" + searchText + "%' or authorName like '%" + searchText + "%')";

            query = query + "and  productcode in (select parentcode from bookinfo where " + Search + " and producttype =1)and parentcode = ''";
            query = query + "union select  * from bookinfo where " + Search + "and producttype <> 1) ";

            if (bookShelfId != null && bookShelfId.length() > 0) {
                query = setWhere(query, "bookshelfId='" + bookShelfId + "'");
            }
        }
        else {
            if(bookShelfId != null && bookShelfId.length() > 0) {
                query = addWhere(query, "bookshelfId='" + bookShelfId + "'");
            }
        }

        if (orderKey != null && orderKey.length() > 0) {
            query = query + generateOrderBy(orderKey, orderFlag);
        }
        // page counts from zero: page 2 with 20 per page adds "limit 20 offset 40". A bookPerPage
        // of 0 or less returns every row.
        if (bookPerPage > 0) {
            query = query + " limit " + bookPerPage + " offset " + page * bookPerPage;
        }

        return (ArrayList<BookInfo>) select(query, BookInfo.class);
    }

    /**
     * Lists readable books rather than their containers: standalone books and set children, never
     * set or series parents. Results are filtered by read state and search, and a count above 0
     * caps the number of rows.
     */
    public ArrayList<BookInfo> selectBookInfoReadstate(String searchText, String orderKey,
                                                      int count, int selectionType, boolean orderFlag) {
        searchText = escapeSql(searchText);
        String query = "select * from " + BOOK_INFO_TABLE_NAME + " as b ";
        query = query + "where 1 = 1";
        query = addWhere(query, getSelectionTypeQuery(selectionType));


        if(!TextUtils.isEmpty(searchText)) {
            query = query + " and (b.title like '%" + searchText + "%' or b.publishingName like '%" + searchText + "%' or b.authorName like '%" + searchText + "%')";
        }
        query = query + " and (";
        query = query + "(b.parentCode = '' and b.productType = '0' ) or (b.parentCode != '' and b.productType = '1')";
        query = query + ")";



        if(!TextUtils.isEmpty(orderKey)) {
            query = query + generateOrderBy(orderKey, orderFlag);
        }

        if (count > 0) {
            query = query + " limit " + count;
        }

        return (ArrayList<BookInfo>) select(query, BookInfo.class);
    }


    /**
     * Lists top-level shelf entries except series parents: rows with an empty parentCode that
     * match the search themselves, plus set parents that have a matching child.
     */
    public ArrayList<BookInfo> selectBookInfoPage(String bookShelfId, String searchText, String orderKey, boolean orderFlag) {
        searchText = escapeSql(searchText);
        String query = "select * from " + BOOK_INFO_TABLE_NAME + " as b ";
        query = query + "where 1 = 1";

        if(!TextUtils.isEmpty(bookShelfId)) {
            query = addWhere(query, "bookshelfId", bookShelfId);
        }

        query = query + " and (";
        query = query + "(b.parentCode = '' and b.productType != '2' ";
        if(!TextUtils.isEmpty(searchText)) {
            query = query + "and (b.title like '%" + searchText + "%' or b.publishingName like '%" + searchText + "%' or b.authorName like '%" + searchText + "%')";
        }
        query = query + ") or (b.productCode in ";
        query = query + "(select distinct productCode from BookInfo as b2 where b2.parentCode != '' and b2.productType = '1' ";
        if(!TextUtils.isEmpty(searchText)) {
            query = query + "and (b2.title like '%" + searchText + "%' or b2.publishingName like '%" + searchText + "%' or b2.authorName like '%" + searchText + "%')";
        }
        query = query + ") and b.parentCode = '' and b.productType = '1'";
        query = query + ")";
        query = query + ")";


        if(!TextUtils.isEmpty(orderKey)) {
            query = query + generateOrderBy(orderKey, orderFlag);
        }

        return (ArrayList<BookInfo>) select(query, BookInfo.class);
    }


    /**
     * Series view of a shelf. It lists series parents, standalone books and set children outside
     * any series, each matching the search itself, plus series parents whose series has a matching
     * non-parent book. Set parents are not listed here; their children appear one by one.
     */
    public ArrayList<BookInfo> selectBookInfoPageSeries(String bookShelfId, String searchText, String orderKey, boolean orderFlag) {
        searchText = escapeSql(searchText);
        String query = "select * from " + BOOK_INFO_TABLE_NAME + " as b ";
        query = query + "where 1 = 1";
        if (!TextUtils.isEmpty(bookShelfId)) {
            query = addWhere(query, "bookshelfId", bookShelfId);
        }
        query = query + " and (";
        query = query + "((b.productType = '2' or (b.seriesCode = '0' and (b.productType = '0' or (b.productType = '1' and b.parentCode != ''))))";
        if(!TextUtils.isEmpty(searchText)) {
            query = query + " and (b.title like '%" + searchText + "%' or b.publishingName like '%" + searchText + "%' or b.authorName like '%" + searchText + "%')";
        }
        query = query + ") or (b.seriesCode in ";
        query = query + "(select distinct seriesCode from " + BOOK_INFO_TABLE_NAME + " as b2 where b2.productType != '2'";
        if(!TextUtils.isEmpty(searchText)) {
            query = query + " and (b2.title like '%" + searchText + "%' or b2.publishingName like '%" + searchText + "%' or b2.authorName like '%" + searchText + "%')";
        }
        query = query + ") and b.productType = '2'";
        query = query + ")";
        query = query + ")";

        if (!TextUtils.isEmpty(orderKey)) {
            query = query + generateOrderBy(orderKey, orderFlag);
        }

        return (ArrayList<BookInfo>) select(query, BookInfo.class);
    }

    /**
     * Children of one series on the shelf, excluding the series parent row.
     */
    public ArrayList<BookInfo> selectSeriesBookInfo(String seriesCode, String bookShelfId, String searchText, String orderKey, boolean orderFlag) {
        searchText = escapeSql(searchText);
        String query = "select * from " + BOOK_INFO_TABLE_NAME + " as b ";
        query = query + "where 1 = 1";
        if (!TextUtils.isEmpty(bookShelfId)) {
            query = addWhere(query, "bookshelfId", bookShelfId);
        }
        query = query + " and b.seriesCode = '" + seriesCode + "'";
        query = query + " and b.productType != '2'";

        if(!TextUtils.isEmpty(searchText)) {
            query = query + "and (b.title like '%" + searchText + "%' or b.publishingName like '%" + searchText + "%' or b.authorName like '%" + searchText + "%')";
        }


        if (!TextUtils.isEmpty(orderKey)) {
            query = query + generateOrderBy(orderKey, orderFlag);
        }

        return (ArrayList<BookInfo>) select(query, BookInfo.class);
    }

    /**
     * Count for the series view. Unlike selectBookInfoPageSeries, a series parent is counted only
     * through its matching children, not by matching the search itself.
     */
    public int getSeriesBookTotalCount(String bookShelfId, String searchText) {
        searchText = escapeSql(searchText);
        String query = "select count(*) from " + BOOK_INFO_TABLE_NAME + " as b ";
        query = query + "where 1 = 1";

        if(!TextUtils.isEmpty(bookShelfId)) {
            query = addWhere(query, "bookshelfId", bookShelfId);
        }

        query = query + " and (";
        query = query + "(b.seriesCode = '0' and (b.productType = '0' or (b.productType = '1' and b.parentCode != ''))";
        if(!TextUtils.isEmpty(searchText)) {
            query = query + "and (b.title like '%" + searchText + "%' or b.publishingName like '%" + searchText + "%' or b.authorName like '%" + searchText + "%')";
        }
        query = query + ") or (b.seriesCode in ";
        query = query + "(select distinct seriesCode from " + BOOK_INFO_TABLE_NAME + " as b2 where b2.productType != '2' ";
        if(!TextUtils.isEmpty(searchText)) {
            query = query + "and (b2.title like '%" + searchText + "%' or b2.publishingName like '%" + searchText + "%' or b2.authorName like '%" + searchText + "%')";
        }
        query = query + ") and b.productType = '2'";
        query = query + ")";
        query = query + ")";

        return getCount(query);
    }

    /**
     * Uses the purchase's productCode and sellerOrderCd with orderFlag false, which sorts
     * descending.
     */
    public ArrayList<BookInfo> selectSetBookInfoPage(PurchaseInfo purchaseInfo, String orderKey, int page, int bookPerPage,
                                                     String searchText, int selectionType) {
        return selectSetBookInfoPage(purchaseInfo.productCode, purchaseInfo.sellerOrderCd, orderKey, page, bookPerPage, searchText, selectionType, false);
    }


    /**
     * Children of one set purchase, identified by productCode and sellerOrderCd, with the
     * read-state and search filters and the same paging as selectBookInfoPage.
     */
    public ArrayList<BookInfo> selectSetBookInfoPage(String productCode, String sellerOrderCd, String orderKey, int page, int bookPerPage,
                                                     String searchText, int selectionType, boolean orderFlag) {
        searchText = escapeSql(searchText);
        String query = "select * from " + BOOK_INFO_TABLE_NAME;
        query = setWhere(query, "parentCode!=''");
        query = addWhere(query, "productCode='" + productCode + "'");
        query = addWhere(query, "sellerOrderCd", sellerOrderCd);


        query = addWhere(query, getSelectionTypeQuery(selectionType));

        if(searchText != null && searchText.length() > 0){
            query = addWhere(query, "(title like '%" + searchText + "%'");
            query += " or publishingName like '%" + searchText + "%'";
            query += " or authorName like '%" + searchText + "%')";
        }

        if (orderKey != null && orderKey.length() > 0) {
            query = query + generateOrderBy(orderKey, orderFlag);
        }
        if (bookPerPage > 0) {
            query = query + " limit " + bookPerPage + " offset " + page * bookPerPage;
        }
        return (ArrayList<BookInfo>) select(query, BookInfo.class);
    }

    /**
     * Returns false when any child of the set has both lastReadDate and editAnnotationDate blank,
     * and true when none has. It also returns false when the query throws.
     */
    public boolean selectSetBookInfoPageNew(String productCode) {
        String query = "select * from " + BOOK_INFO_TABLE_NAME;
        query = setWhere(query, "parentCode='" + productCode + "'");
        query = addWhere(query, "productCode='" + productCode + "'");
        query = addWhere(query, "(lastReadDate = null or  lastReadDate = '')");
        query = addWhere(query, "(editAnnotationDate = null or  editAnnotationDate = '')");

        Cursor cursor = null;
        try {
            cursor = _dbHelper.getWritableDatabase().rawQuery(query, null);
            if(cursor.getCount() > 0){
                return false;
            }else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }


/**
 * Lists the books of one category with optional search. For keys other than title and author,
 * ordering and paging are done in SQL, and generateOrderBy without a flag sorts descending.
 */
public ArrayList<BookInfo> selectCategoryBookInfoPage(String categoryNo, String orderKey, int page, int bookPerPage,
                                                      String searchText) {
    searchText = escapeSql(searchText);
    String query = "select * from " + BOOK_INFO_TABLE_NAME;
    query = setWhere(query, "categoryNo='" + categoryNo + "'");

    if(searchText != null && searchText.length() > 0){
        query = addWhere(query, "(title like '%" + searchText + "%'");
        query += " or publishingName like '%" + searchText + "%'";
        query += " or authorName like '%" + searchText + "%')";
    }

    // Title and author ordering is done in memory by CremaOrder instead of SQL.
    if (SortKey.TITLE.equals(orderKey) || SortKey.AUTHOR.equals(orderKey)) {
        // The whole category is read first; getSubOrderedList then takes page and bookPerPage, so
        // paging happens after sorting. With no page size, the full sorted list is returned.
        ArrayList<BookInfo> list = (ArrayList<BookInfo>) select(query, BookInfo.class);

        CremaOrder<BookInfo> cremaOrder = new CremaOrder<BookInfo>();
        Comparator<BookInfo> comparator = cremaOrder.getComparator(orderKey, false);

         if (bookPerPage > 0) {
            return cremaOrder.getSubOrderedList(orderKey, list, page, bookPerPage);
         }
         return (ArrayList<BookInfo>) cremaOrder.getOrderedList(comparator, list);
       }
    else {
         if (orderKey != null && orderKey.length() > 0) {
            query = query + generateOrderBy(orderKey);
         }
         if (bookPerPage > 0) {
            query = query + " limit " + bookPerPage + " offset " + page * bookPerPage;
        }
        return (ArrayList<BookInfo>) select(query, BookInfo.class);
    }
}

    /**
     * Returns rows of every store and user pair in the list, using the predicate from
     * generateUserInfoWhere.
     */
    public ArrayList<BookInfo> selectBookInfoAll(ArrayList<UserInfo> userInfos) {
        String query = "select * from " + BOOK_INFO_TABLE_NAME;
        query = setWhere(query, generateUserInfoWhere(userInfos));
        return (ArrayList<BookInfo>)select(query, BookInfo.class);
    }

    /**
     * Matches on storeId, userNo and ebookId and returns the first row found, or null.
     */
    public BookInfo selectBookInfo(String storeId, String userNo, String ebookId) {
        String query = "select * from " + BOOK_INFO_TABLE_NAME;
        query = setWhere(query, "storeId='" + storeId + "'");
        query = addWhere(query, "userNo='" + userNo + "'");
        query = addWhere(query, "ebookId='" + ebookId + "'");
        ArrayList<BookInfo> list = (ArrayList<BookInfo>)select(query, BookInfo.class);

        return list.size() == 0 ? null : list.get(0);
    }


    /**
     * Same six-column key as the purchase lookups, applied to BookInfo.
     */
    public BookInfo selectBookInfo(String storeId, String userNo, String ebookCode,  String productCode,  String saleType,  String sellerOrderCd) {
        String query = "select * from " + BOOK_INFO_TABLE_NAME;
        query = setWhere(query, "productCode", productCode);
        query = addWhere(query, "ebookCode", ebookCode);
        query = addWhere(query, "userNo", userNo);
        query = addWhere(query, "storeId", storeId);
        query = addWhere(query, "saleType", saleType);
        query = addWhere(query, "sellerOrderCd", sellerOrderCd);
        ArrayList<BookInfo> list = (ArrayList<BookInfo>)select(query, BookInfo.class);

        return list.size() == 0 ? null : list.get(0);
    }

    /**
     * uniqueId lookup; returns the first match or null.
     */
    public BookInfo selectBookInfoByuniqueId(String uniqueid) {
        String query = "select * from " + BOOK_INFO_TABLE_NAME;
        query = setWhere(query, "uniqueId='" + uniqueid + "'");
        ArrayList<BookInfo> list = (ArrayList<BookInfo>)select(query, BookInfo.class);
        return list.size() == 0 ? null : list.get(0);
    }

    /**
     * Every book row of one user in one store, parents included.
     */
    public ArrayList<BookInfo> selectBookInfoSyncList(String storeId, String userNo) {
        String query = "select * from " + BOOK_INFO_TABLE_NAME;
        query = setWhere(query, "storeId='" + storeId + "'");
        query = addWhere(query, "userNo='" + userNo + "'");

        return (ArrayList<BookInfo>)select(query, BookInfo.class);
    }

    public ArrayList<BookInfo> selectBookInfoByebookId(String ebookId) {
        String query = "select * from " + BOOK_INFO_TABLE_NAME;
        query = setWhere(query, "ebookId='" + ebookId + "'");
        return (ArrayList<BookInfo>) select(query, BookInfo.class);
    }
    /**
     * The set's parent row in BookInfo, with an empty parentCode and the given productCode and
     * sellerOrderCd.
     */
    public BookInfo selectBookInfoSetParent(String ProduceCode, String sellerOrderCd){
        String query = "select * from " + BOOK_INFO_TABLE_NAME;
        query = setWhere(query, "productCode='" + ProduceCode + "'");
        query = addWhere(query, "parentCode=''");
        query = addWhere(query, "sellerOrderCd", sellerOrderCd);
        ArrayList<BookInfo> list = (ArrayList<BookInfo>)select(query, BookInfo.class);
        return list.size() == 0 ? null: list.get(0);
    }

    public ArrayList<BookInfo> selectBookInfoByStoreId(String storeId){
        String query = "select * from " + BOOK_INFO_TABLE_NAME;
        query = setWhere(query, "storeId='" + storeId + "'");
        return (ArrayList<BookInfo>) select(query, BookInfo.class);
    }


    /**
     * Builds a lookup of the ebookCodes of books with an empty drmType. Repeated codes collapse to
     * one key and every value is true, so only membership carries information.
     */
    public HashMap<String, Boolean> selectUserBook() {
        HashMap<String, Boolean> result = new HashMap<String, Boolean>();
        String query = "SELECT * FROM " + BOOK_INFO_TABLE_NAME;
        query = setWhere(query, "drmType = ''");
        ArrayList<BookInfo> books = (ArrayList<BookInfo>)select(query, BookInfo.class);

        for(int i=0; i<books.size(); i++) {
            result.put(books.get(i).ebookCode, true);
        }
        return result;
    }

    /**
     * Excludes series parents and set parents, keeping one user's standalone books, series
     * children and set children.
     */
    public ArrayList<BookInfo> selectBookInfoByUserNo(String storeId, String userNo) {
        String query = "select * from " + BOOK_INFO_TABLE_NAME;
        query = query + " where storeId='" + storeId + "' and userNo='" + userNo + "'";
        query = query + " and productType != '2' and (parentCode != '' or productType != '1')";
        return (ArrayList<BookInfo>) select(query, BookInfo.class);
    }


    /**
     * Category view of the shelf: standalone books, plus set parents with matching children.
     * categoryNo "0" selects uncategorised rows; any other value is matched as a substring.
     */
    public ArrayList<BookInfo> selectBookInfoByCategory(String categoryNo, int depth, String orderKey, String searchText, boolean orderFlag) {
        searchText = escapeSql(searchText);
        String query = "select * from " + BOOK_INFO_TABLE_NAME + " as b";

      query = query + " where 1=1";

        if (categoryNo != null){
            if("0".equals(categoryNo)) {
                query = query + " and (b.categoryNo = '' or b.categoryNo = '0')";
            }
            else{
                query = query + " and b.categoryNo like '%" + categoryNo + "%'";
            }
        }


        query = query + " and ((b.parentCode = '' and b.productType = '0' ";
        if(!TextUtils.isEmpty(searchText)) {
            query = query + "and (b.title like '%" + searchText + "%' or b.publishingName like '%" + searchText + "%' or b.authorName like '%" + searchText + "%')";
        }
        query = query + ") ";
        query = query + "or (b.productCode in (select distinct productCode from " + BOOK_INFO_TABLE_NAME + " as b2 where b2.parentCode != '' and b2.productType = '1' ";
        if(!TextUtils.isEmpty(searchText)) {
            query = query + "and (b2.title like '%" + searchText + "%' or b2.publishingName like '%" + searchText + "%' or b2.authorName like '%" + searchText + "%')";
        }
        query = query + ") and b.parentCode = '' and b.productType = '1'))";


        if (orderKey != null && orderKey.length() > 0) {
                query = query + generateOrderBy(orderKey, orderFlag);
        }

        return (ArrayList<BookInfo>) select(query, BookInfo.class);
    }


    /**
     * Runs the update without a commit. Callers that need commit() call it themselves;
     * updateBookInfoCategoryData, updateSavePath and the read-status updates do not.
     */
    private void rqwUpdate(String table,ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        db.update(table, values, whereClause, whereArgs);
    }

    /**
     * Rewrites every non-null String field of the purchase found by its six-column key, including
     * the key columns, which keep their own values.
     */
    public void updatePurchaseInfo(PurchaseInfo info) {
        String where = setWhere(null, "productCode", info.productCode);
        where = addWhere(where, "ebookCode", info.ebookCode);
        where = addWhere(where, "userNo", info.userNo);
        where = addWhere(where, "storeId", info.storeId);
        where = addWhere(where, "saleType", info.saleType);
        where = addWhere(where, "sellerOrderCd", info.sellerOrderCd);
        ContentValues values = getContentValues(info);
        rqwUpdate(PURCHASE_INFO_TABLE_NAME, values, where, null);
        commit();
    }

    /**
     * Writes one column, named by key, on rows matching store, user, ebookCode and productCode.
     * saleType and sellerOrderCd are not part of the match, so every such row is updated.
     */
    public void updateBookInfo(String storeId, String userNo, String ebookCode, String productCode, String key, String value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        String where = "storeId='" + storeId + "'";
        where = addWhere(where, "userNo='" + userNo + "'");
        where = addWhere(where, "ebookCode='" + ebookCode + "'");
        where = addWhere(where, "productCode='" + productCode + "'");

        rqwUpdate(BOOK_INFO_TABLE_NAME, values, where, null);

        commit();
    }

    /**
     * Same one-column update, matched on the full six-column key taken from the purchase.
     */
    public void updateBookInfo(PurchaseInfo purchaseInfo, String key, String value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        String where = "storeId='" + purchaseInfo.storeId + "'";
        where = addWhere(where, "userNo='" + purchaseInfo.userNo + "'");
        where = addWhere(where, "productCode='" + purchaseInfo.productCode + "'");
        where = addWhere(where, "ebookCode='" + purchaseInfo.ebookCode + "'");
        where = addWhere(where, "saleType='" + purchaseInfo.saleType + "'");
        where = addWhere(where, "sellerOrderCd='" + purchaseInfo.sellerOrderCd + "'");

        rqwUpdate(BOOK_INFO_TABLE_NAME, values, where, null);

        commit();
    }

    /**
     * Matches on ebookId as well as the six-column key. An empty ebookSeq is dropped from the
     * values so the stored one is kept; a null one is already left out by getContentValues.
     */
    public void updateBookInfo(BookInfo info) {

        String where = "storeId='" + info.storeId + "'";
        where = addWhere(where, "userNo='" + info.userNo + "'");
        where = addWhere(where, "ebookId='" + info.ebookId + "'");
        where = addWhere(where, "productCode='" + info.productCode + "'");
        where = addWhere(where, "ebookCode='" + info.ebookCode + "'");
        where = addWhere(where, "saleType='" + info.saleType + "'");
        where = addWhere(where, "sellerOrderCd='" + info.sellerOrderCd + "'");

        ContentValues values = getContentValues(info);
        if(TextUtils.isEmpty(info.ebookSeq)) {
            values.remove("ebookSeq");
        }

        rqwUpdate(BOOK_INFO_TABLE_NAME, values, where, null);
        commit();
    }

    /**
     * Copies the purchase's categoryNo to BookInfo rows with the same user, product type,
     * parentCode, productCode and ebookCode; no commit follows.
     */
    public void updateBookInfoCategoryData(PurchaseInfo purchaseInfo) {
        String where =   "userNo='" + purchaseInfo.userNo + "' " +
                "and productType='" + purchaseInfo.productType + "' " +
                "and parentCode='" + purchaseInfo.parentCode + "' " +
                "and productCode='" + purchaseInfo.productCode + "' " +
                "and ebookCode='" + purchaseInfo.ebookCode + "'";

        ContentValues contentValues = new ContentValues();
        contentValues.put("categoryNo", purchaseInfo.categoryNo);

        rqwUpdate(BOOK_INFO_TABLE_NAME, contentValues, where, null);
    }

    /**
     * Stamps the book with Utils.getLastReadDate and moves it from never read ("2") to reading
     * ("0"); any other finishRead value, finished included, is kept. The same date is then copied
     * to related parent rows, each through updateBookInfo and its commit.
     */
    public void updateLastReadTime(BookInfo bookInfo) {
        bookInfo.lastReadDate = Utils.getLastReadDate();
        bookInfo.finishRead = Integer.toString(BookReadStatus.READ_STATUS_NEVER_READ).equals(bookInfo.finishRead) ? Integer.toString(BookReadStatus.READ_STATUS_READING) : bookInfo.finishRead;
        updateBookInfo(bookInfo);

        // A non-empty parentCode marks a set child, so its set parent row gets the same date.
        if(!TextUtils.isEmpty(bookInfo.parentCode)) {
            BookInfo setParent = selectBookInfoSetParent(bookInfo.productCode, bookInfo.sellerOrderCd);
            if(setParent != null) {
                setParent.lastReadDate = Utils.getLastReadDate();
                updateBookInfo(setParent);
            }
        }

        // A book inside a series that is not itself the series parent also stamps the series
        // parent row.
        if(!"0".equals(bookInfo.seriesCode) && !bookInfo.productType.equals(Integer.toString(2))) {
            BookInfo seriesParent = selectBookInfoSeriesParent(bookInfo.seriesCode);
            if(seriesParent != null) {
                seriesParent.lastReadDate = Utils.getLastReadDate();
                updateBookInfo(seriesParent);
            }
        }
    }

    /**
     * Applies a sync response to local books. Each entry is found by store, user and ebookId and
     * overwritten with the server's favour, progress, sync and finish-read fields, with the server
     * lastUpdateDate also taken as lastReadDate. Entries with no local book are skipped.
     */
    public void updateBookInfo(ResBookSyncList res) {
        for(ResBookSyncList.EbookList ebookList : res.syncEbookList) {
            BookInfo info = selectBookInfo(res.storeId, res.userNo, ebookList.ebookId);
            if(info != null) {
                // An empty server seq leaves the stored ebookSeq in place.
                if(!TextUtils.isEmpty(ebookList.seq)) {
                    info.ebookSeq = ebookList.seq;
                }
                info.favor = ebookList.favor;
                info.lastReadPercent = ebookList.lastReadPercent;
                info.ebookSyncLastUpdateDate = ebookList.lastUpdateDate;
                info.ebookSyncStatusCd = ebookList.statusCd;
                info.ebookSyncRegDt = ebookList.regDt;
                info.lastReadDate = ebookList.lastUpdateDate;
                info.finishRead = ebookList.finishRead;
                info.finishReadCount = ebookList.finishReadCount;
                info.finishReadDate = ebookList.finishReadDate;
                updateBookInfo(info);
            }
        }
    }

    /**
     * One-column update on the annotation identified by ebookId and annotationId, committed at
     * once.
     */
    public void updateBookAnnotation(String ebookId, String annotationId, String key, String value) {
        ContentValues values = new ContentValues();
        values.put(key, value);

        String where = "ebookId='" + ebookId + "'";
        where = addWhere(where, "annotationId='" + annotationId + "'");

        rqwUpdate(BOOK_ANNOTATION_TABLE_NAME, values, where, null);
        commit();
    }

    /**
     * Changes syncTypeCd and sets statusCd to "U" unless the caller passes "C" as the status, in
     * which case statusCd is left as stored. StatusCD must not be null.
     */
    public void updateBookAnnotationTypeChange(String ebookId, String annotationId, String Type, String StatusCD) {
        ContentValues values = new ContentValues();
        values.put("syncTypeCd", Type);
        if(!StatusCD.equals("C"))
            values.put("statusCd", "U");

        String where = "ebookId='" + ebookId + "'";
        where = addWhere(where, "annotationId='" + annotationId + "'");

        rqwUpdate(BOOK_ANNOTATION_TABLE_NAME, values, where, null);
        commit();

    }

    /**
     * Identifies the row by annotationId, or by seq, syncTypeCd and storeId when annotationId is
     * empty.
     */
    public void updateBookAnnotation(BookAnnotation info) {
        String where = "annotationId='" + info.annotationId + "'";
        if(TextUtils.isEmpty(info.annotationId)) {
            where = "seq='" + info.seq + "' and syncTypeCd='" + info.syncTypeCd + "' and storeId='" + info.storeId + "'";
        }

        ContentValues values = getContentValues(info);
        // The identity columns and regDt are removed from the values, so an update never changes
        // which row it is or when it was created.
        values.remove("ebookSeq");
        values.remove("ebookId");
        values.remove("seq");
        values.remove("annotationId");
        values.remove("syncTypeCd");
        values.remove("storeId");
        values.remove("regDt");

        rqwUpdate(BOOK_ANNOTATION_TABLE_NAME, values, where, null);
        commit();
    }

    /**
     * One-column update of savePath keyed by uniqueId, with no commit.
     */
    public void updateSavePath(String uniqueId, String savePath){
        ContentValues values = new ContentValues();
        values.put("savePath", savePath);
        rqwUpdate(BOOK_INFO_TABLE_NAME, values, "uniqueId='" + uniqueId + "'", null);
    }

    /**
     * Rewrites every non-null String field of the shelf, matched by bookshelfId.
     */
    public void updateBookShelf(BookShelf info) {
        String where = "bookshelfId='" + info.bookshelfId + "'";
        ContentValues values = getContentValues(info);

        rqwUpdate(BOOK_SHELF_TABLE_NAME, values, where, null);
        commit();
    }

    /**
     * Rewrites every non-null String field of the font, matched by fontName.
     */
    public void updateFontInfo(FontInfo info) {
        String where = "fontName='" + info.fontName + "'";
        ContentValues values = getContentValues(info);
        rqwUpdate(FONT_INFO_TABLE_NAME, values, where, null);
        commit();
    }

    /**
     * For every series parent row (productType "2"), copies categoryNo, regDate and ebookDate from
     * the series' saleType "3" child with the latest regDate, compared as text. Each column has
     * its own subquery with the same order and limit.
     */
    public void updateSeriesParentDataByBookClubList() {
        String query = "update PurchaseInfo set categoryNo = (select categoryNo from PurchaseInfo as p where PurchaseInfo.seriesCode = p.seriesCode and p.productType != '2' and p.saleType = '3' order by regDate desc limit 1), regDate = (select regDate from PurchaseInfo as p where PurchaseInfo.seriesCode = p.seriesCode and p.productType != '2' and p.saleType = '3' order by regDate desc limit 1), ebookDate = (select ebookDate from PurchaseInfo as p where PurchaseInfo.seriesCode = p.seriesCode and p.productType != '2' and p.saleType = '3' order by regDate desc limit 1) where ProductType = '2'";
        _dbHelper.getWritableDatabase().execSQL(query);
    }

    /**
     * Same for purchases: each series parent's categoryNo and orderDate come from its saleType "1"
     * or "2" child with the latest orderDate.
     */
    public void updateSeriesParentDataByPurchaseList() {
        String query = "update PurchaseInfo set categoryNo = (select categoryNo from PurchaseInfo as p where PurchaseInfo.seriesCode = p.seriesCode and p.productType != '2' and (p.saleType = '1' or p.saleType = '2') order by orderDate desc limit 1), orderDate = (select orderDate from PurchaseInfo as p where PurchaseInfo.seriesCode = p.seriesCode and p.productType != '2' and (p.saleType = '1' or p.saleType = '2') order by orderDate desc limit 1) where ProductType = '2'";
        _dbHelper.getWritableDatabase().execSQL(query);
    }


    /**
     * Sends a raw commit statement on the writable database; the delete helpers and most update
     * helpers call it after writing.
     */
    public void commit() {
        _dbHelper.getWritableDatabase().rawQuery("commit", null);
    }

    /**
     * Parses a JSON object whose values are all strings into a map. The anonymous TypeToken
     * subclass keeps the generic type that erasure would otherwise lose.
     */
    public HashMap<String, String> mapFromJson(String info) {
        return _gson.fromJson(info, new TypeToken<HashMap<String, String>>() {}.getType());
    }

    /**
     * Transactions belong to the calling thread's connection. begin, setTransactionSuccessful and
     * endTransaction must therefore run in that order on the same thread. Ending without marking
     * success rolls back every write made since begin.
     */
    public void beginTransaction() {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        db.beginTransaction();
    }

    public void endTransaction() {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        db.endTransaction();
    }

    public void setTransactionSuccessful() {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        db.setTransactionSuccessful();
    }

    /**
     * Starts a transaction and compiles sql on the same connection, for example the text from
     * getInsertPurchaseInfoQuery. The caller binds and runs the statement, then closes the
     * transaction with setTransactionSuccessful and endTransaction.
     */
    public SQLiteStatement setCompileStateMent(String sql) {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        db.beginTransaction();
        return db.compileStatement(sql);
    }


    /**
     * Makes sure shelves of types 5, 6 and 7 exist, inserting each missing one with a random UUID
     * id inside a single transaction. count starts at the number of shelves already stored and is
     * raised before the second and third shelf. With four existing shelves and all three missing,
     * their sequences are built from 4, 5 and 6.
     */
    public void addSystemBookShelf() {
        ArrayList<BookShelf> list = selectBookShelfList("");
        int count = list.size();

        beginTransaction();

        if(!hasBookShelf(5)) {
            BookShelf shelf = new BookShelf();
            shelf.type = "5";
            shelf.name = "읽은 도서 책장";
            shelf.bookshelfId = UUID.randomUUID().toString();
            shelf.sequence = " " + count;
            insertBookShelf(shelf);
        }
        if(!hasBookShelf(6)) {
            BookShelf shelf = new BookShelf();
            shelf.type = "6";
            shelf.name = "읽고 있는 도서 책장";
            shelf.bookshelfId = UUID.randomUUID().toString();
            shelf.sequence = "" + ++count;
            insertBookShelf(shelf);
        }
        if(!hasBookShelf(7)) {
            BookShelf shelf = new BookShelf();
            shelf.type = "7";
            shelf.name = "읽지 않은 도서 책장";
            shelf.bookshelfId = UUID.randomUUID().toString();
            shelf.sequence = "" + ++count;
            insertBookShelf(shelf);
        }

        setTransactionSuccessful();
        endTransaction();
    }

    /**
     * finishRead stores these as decimal text: "0", "1" and "2".
     */
    public class BookReadStatus {
        public static final int READ_STATUS_READING = 0;
        public static final int READ_STATUS_FINISH_READING = 1;
        public static final int READ_STATUS_NEVER_READ = 2;
    }

    /**
     * Inputs to getSelectionTypeQuery; ALL, or any number not listed, adds no read-state filter.
     */
    public class SelectionTypeKey {
        public static final int SELECTION_TYPE_ALL = 0;
        public static final int SELECTION_TYPE_NEVER_READ = 1;
        public static final int SELECTION_TYPE_READING = 2;
        public static final int SELECTION_TYPE_FINISH_READING = 3;
        public static final int SELECTION_TYPE_NOT_FINISH_READING = 4;
    }

    /**
     * type is compared as text, for example type='5'.
     */
    private boolean hasBookShelf(int type) {
        ArrayList<BookShelf> list = selectBookShelfList("type='" + type + "'");
        return (list != null) && list.size() > 0;
    }

    /**
     * Counts every BookInfo row in the given read state, across all users and including parent
     * rows; the two methods below do the same for their states.
     */
    public int selectBookCountFinishReading() {
        String query = getSelectionTypeQuery(SelectionTypeKey.SELECTION_TYPE_FINISH_READING);
        return getCount(BOOK_INFO_TABLE_NAME, query);
    }

    public int selectBookCountReading() {
        String query = getSelectionTypeQuery(SelectionTypeKey.SELECTION_TYPE_READING);
        return getCount(BOOK_INFO_TABLE_NAME, query);
    }

    public int selectBookCountNeverRead() {
        String query = getSelectionTypeQuery(SelectionTypeKey.SELECTION_TYPE_NEVER_READ);
        return getCount(BOOK_INFO_TABLE_NAME, query);
    }

    /**
     * Returns a bracketed predicate on finishRead for addWhere, or " 1=1 ", which is always true,
     * so callers can append it without a check. NEVER_READ gives (finishRead is NULL or finishRead
     * = '' or finishRead = '2'), treating a book with no status as unread. READING gives
     * (finishRead = '0') and NOT_FINISH_READING gives (finishRead != '1').
     */
    private String getSelectionTypeQuery(int selectionType) {
        String query = " 1=1 ";
        if (SelectionTypeKey.SELECTION_TYPE_NEVER_READ == selectionType) {
            query = String.format("(%s is NULL or %s = '' or %s = '%d')"
                    , "finishRead"
                    , "finishRead"
                    , "finishRead"
                    , BookReadStatus.READ_STATUS_NEVER_READ);
        } else if(SelectionTypeKey.SELECTION_TYPE_NOT_FINISH_READING == selectionType) {
            query = String.format("(%s != '%d')"
                    , "finishRead"
                    , BookReadStatus.READ_STATUS_FINISH_READING);
        } else if (SelectionTypeKey.SELECTION_TYPE_READING == selectionType) {
            query = String.format("(%s = '%d')"
                    , "finishRead"
                    , BookReadStatus.READ_STATUS_READING);
        } else if (SelectionTypeKey.SELECTION_TYPE_FINISH_READING == selectionType) {
            query = String.format("(%s = '%d')"
                    , "finishRead"
                    , BookReadStatus.READ_STATUS_FINISH_READING);
        }
        return query;
    }

    // An unparsable status counts as never read.
    public int getBookReadStatus(BookInfo info) {
        int status;
        try {
            // A null finishRead also makes parseInt throw and so reads as never read. Any number
            // that parses is returned, even one outside the three statuses.
            status = Integer.parseInt(info.finishRead);
        } catch (Exception e) {
            Log.e("yes24", e.toString());
            status = BookReadStatus.READ_STATUS_NEVER_READ;
        }
        return status;
    }

    /**
     * Shared by the two status updates; stores the status as its decimal text.
     */
    private ContentValues getReadStatusContentValuesForUpdate(int status) {
        ContentValues values = new ContentValues();
        values.put("finishRead", Integer.toString(status));
        return values;
    }

    /**
     * Writes finishRead by uniqueId only for the three known statuses; any other value leaves the
     * row untouched. No commit follows.
     */
    public void updateBookReadStatus(BookInfo info, int status) {
        String where = "uniqueId='" + info.uniqueId + "'";
        ContentValues values = getReadStatusContentValuesForUpdate(status);
        switch (status) {
            case BookReadStatus.READ_STATUS_READING:
            case BookReadStatus.READ_STATUS_FINISH_READING:
            case BookReadStatus.READ_STATUS_NEVER_READ:
                rqwUpdate(BOOK_INFO_TABLE_NAME, values, where, null);
                break;
            default:
                break;
        }
    }

    // The set parent is marked finished only once every book of the set is finished.
    public void updateSetBookMetaReadStatus(String productCode, int status) {
        // The where clause picks the set's parent row, whose parentCode is NULL or empty. Reading
        // and never read are written to it at once.
        String where = "productCode='" + productCode + "' and (parentCode is NULL or parentCode='')";
        ContentValues values = getReadStatusContentValuesForUpdate(status);
        switch (status) {
            case BookReadStatus.READ_STATUS_READING:
            case BookReadStatus.READ_STATUS_NEVER_READ:
                rqwUpdate(BOOK_INFO_TABLE_NAME, values, where, null);
                break;
            case BookReadStatus.READ_STATUS_FINISH_READING:
                if (isFinishReadingAllBookInSet(productCode)) {
                    rqwUpdate(BOOK_INFO_TABLE_NAME, values, where, null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks every child (non-empty parentCode) of the set. A set with no children counts as
     * finished, because the loop finds no child that is not.
     */
    private boolean isFinishReadingAllBookInSet(String productCode) {
        String selectQuery = "select * from BookInfo where productCode='" + productCode
                + "' and parentCode is not NULL and parentCode!=''";
        ArrayList<BookInfo> list = (ArrayList<BookInfo>) select(selectQuery, BookInfo.class);
        if (list == null) {
            return false;
        }
        for (BookInfo info : list) {
            if (getBookReadStatus(info) != BookReadStatus.READ_STATUS_FINISH_READING) {
                return false;
            }
        }
        return true;
    }

    /**
     * The n-th ? binds the n-th listed column, starting with authorName at index 1, so binding
     * code must follow this column order. It is used with a compiled statement such as the one
     * from setCompileStateMent.
     */
    public String getInsertPurchaseInfoQuery() {
        return "insert into PurchaseInfo (authorName, categoryNo, contentsType, description, drmSellerSeq, drmType, ebookCode, ebookId, ebookSeq, fileSize, language, maCid, maLicenseId, maSpId, orderDate, orderDetailSeq, orderSeq, parentCode, productCode, productType, publishingName, purchaseListSeq, rating, rentEndDate, rentPeriod, rentStartDate, saleType, sellerOrderCd, serialNumber, seriesCode, storeId, thumbnailUrl, title, uniqueId, userNo, isCdnUpload, tts, readDirection, coverUrl, rentTimeInterval, version, contentsSubType, contentsModDate, download, userSelected, regDate, ebookDate, rank, bookclubEndDate) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
    }

    /**
     * Reads the series parent from PurchaseInfo into a BookInfo object; only fields whose names
     * match PurchaseInfo columns are filled.
     */
    public BookInfo selectPurchaseInfoSeriesParent(String seriesCode) {
        String query = "select * from " + PURCHASE_INFO_TABLE_NAME;
        query = setWhere(query, "seriesCode", seriesCode);
        query = addWhere(query, "productType='2'");
        query = query + " limit 1";
        ArrayList<BookInfo> list = (ArrayList<BookInfo>)select(query, BookInfo.class);
        return list.size() == 0 ? null : list.get(0);
    }

    /**
     * The series parent row in BookInfo; limit 1 returns a single row even if several exist.
     */
    public BookInfo selectBookInfoSeriesParent(String seriesCode) {
        String query = "select * from " + BOOK_INFO_TABLE_NAME;
        query = setWhere(query, "seriesCode", seriesCode);
        query = addWhere(query, "productType='2'");
        query = query + " limit 1";
        ArrayList<BookInfo> list = (ArrayList<BookInfo>)select(query, BookInfo.class);
        return list.size() == 0 ? null : list.get(0);
    }

    /**
     * Every BookInfo child of a series, without its parent row.
     */
    public ArrayList<BookInfo> selectChildBookInfoBySereisCode(String seriesCode) {
        String query = "select * from " + BOOK_INFO_TABLE_NAME;
        query = setWhere(query, "seriesCode", seriesCode);
        query = addWhere(query, "productType!='2'");
        return (ArrayList<BookInfo>)select(query, BookInfo.class);
    }

    /**
     * The cast gives the left side integer affinity, so the quoted serialNumber is also converted
     * to a number before comparing. With serials "2", "9" and "10" and a current "9", the next
     * book is the "10" one, which a plain text comparison would place before "9". Rows with
     * saleType "-1" or a blank serial are skipped.
     */
    public BookInfo selectNextSeriesBook(String seriesCode, String serialNumber) {
        String query = "select * from " + BOOK_INFO_TABLE_NAME;
        query = setWhere(query, "seriesCode", seriesCode);
        query = query + " and saleType != '-1'";
        query = query + " and serialNumber is not null and serialNumber != ''";
        query = query + " and cast(serialNumber as integer) > '" + serialNumber
                +"' order by cast(serialNumber as integer) limit 1";
        ArrayList<BookInfo> list = (ArrayList<BookInfo>)select(query, BookInfo.class);
        return list.size() == 0 ? null : list.get(0);
    }

    /**
     * Mirror of selectNextSeriesBook: the highest serial number below the given one.
     */
    public BookInfo selectPrevSeriesBook(String seriesCode, String serialNumber) {
        String query = "select * from " + BOOK_INFO_TABLE_NAME;
        query = setWhere(query, "seriesCode", seriesCode);
        query = query + " and saleType != '-1'";
        query = query + " and serialNumber is not null and serialNumber != ''";
        query = query + " and cast(serialNumber as integer) < '" + serialNumber
                + "' order by cast(serialNumber as integer) desc limit 1";
        ArrayList<BookInfo> list = (ArrayList<BookInfo>)select(query, BookInfo.class);
        return list.size() == 0 ? null : list.get(0);
    }

    // Joins the public String fields of the class as alias.column, taking switchColumns from rightAlias.
    public String createObjectColumnString(Class<?> object, String leftAlias, String rightAlias, String... switchColumns) {
        String result = "";
        Field[] fields = object.getFields();
        List<String> columnList = Arrays.asList(switchColumns);
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            String fieldName = field.getName();
            if (field.getType().isAssignableFrom(String.class)) {
                // The emptiness check keeps a leading comma out when the first fields are not
                // Strings.
                if (i > 0 && !TextUtils.isEmpty(result)) {
                    result += ",";
                }
                // For fields a, b and c with switchColumns "b" and aliases p and q, the result is
                // "p.a,q.b,p.c".
                if (columnList.contains(fieldName)) {
                    result += rightAlias + "." + fieldName;
                } else {
                    result += leftAlias + "." + fieldName;
                }
            }
        }
        return result;
    }

    /**
     * Latest non-parent purchase of the series for the store and user, by regDate compared as
     * text.
     */
    public PurchaseInfo selectLastRegdateSeriesPurchaseInfo(String seriesCode, String storeId, String userNo) {
        String query = "select * from " + PURCHASE_INFO_TABLE_NAME;
        query = setWhere(query, "seriesCode", seriesCode);
        query = addWhere(query, "storeId", storeId);
        query = addWhere(query, "userNo", userNo);
        query = addWhere(query, "productType!='2'");
        query = query + " order by regDate desc limit 1";
        ArrayList<PurchaseInfo> list = (ArrayList<PurchaseInfo>)select(query, PurchaseInfo.class);
        return list.size() == 0 ? null : list.get(0);
    }

    /**
     * Same as above, ordered by orderDate instead of regDate.
     */
    public PurchaseInfo selectLastOrderdateSeriesPurchaseInfo(String seriesCode, String storeId, String userNo) {
        String query = "select * from " + PURCHASE_INFO_TABLE_NAME;
        query = setWhere(query, "seriesCode", seriesCode);
        query = addWhere(query, "storeId", storeId);
        query = addWhere(query, "userNo", userNo);
        query = addWhere(query, "productType!='2'");
        query = query + " order by orderDate desc limit 1";
        ArrayList<PurchaseInfo> list = (ArrayList<PurchaseInfo>)select(query, PurchaseInfo.class);
        return list.size() == 0 ? null : list.get(0);
    }

    /**
     * Rank "0" is excluded and the rest are compared as integers, so "2" comes before "10"; the
     * lowest rank wins.
     */
    public PurchaseInfo selectLeastRankPurchaseInfoInSeries(String seriesCode, String storeId, String userNo) {
        String query = "select * from " + PURCHASE_INFO_TABLE_NAME;
        query = setWhere(query, "seriesCode", seriesCode);
        query = addWhere(query, "storeId", storeId);
        query = addWhere(query, "userNo", userNo);
        query = addWhere(query, "productType!='2'");
        query = addWhere(query, "rank!='0'");
        query = query + " order by cast (rank as int) asc limit 1";
        ArrayList<PurchaseInfo> list = (ArrayList<PurchaseInfo>)select(query, PurchaseInfo.class);
        return list.size() == 0 ? null : list.get(0);
    }

    /**
     * Takes the first ten characters of each book-club purchase's regDate, keeps distinct values
     * in descending text order, and returns the first one or an empty string when there are none.
     * The inner alias is named regDate so that select fills PurchaseInfo.regDate.
     */
    public String getLastBookClubRegDate() {
        String query = "select distinct regDate from (select substr(regDate, 1, 10) as regDate from PurchaseInfo where saleType = '3') order by regDate desc";
        ArrayList<PurchaseInfo> list = (ArrayList<PurchaseInfo>)select(query, PurchaseInfo.class);
        return list.size() == 0 ? "" : list.get(0).regDate;
    }

    /**
     * First font whose fontFamily matches, or null.
     */
    public FontInfo selectFontInfoFromFontFamily(String fontFamily) {
        String query = "select * from " + FONT_INFO_TABLE_NAME;
        query = setWhere(query, "fontFamily='" + fontFamily + "'");
        ArrayList<FontInfo> list = (ArrayList<FontInfo>)select(query, FontInfo.class);

        return list.size() == 0 ? null : list.get(0);
    }


    public  ArrayList<EbookCategory> getCategoryName(String categoryNo)
    {
        String query;
        // Recursive CTEs need the SQLite shipped from API 21 on.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Walks from the category up its highCateNo chain with a recursive query. It returns
            // the ancestors, the category itself included, whose categoryDep is at least "3",
            // ordered by categoryDep.
            query = "with categorycte ( categoryDep, dispNm, dispNo, highCateNo ) as ( select categoryDep, dispNm, dispNo, highCateNo from EbookCategory where dispNo = '"
                    + categoryNo
                    + "' union all select aaa.categoryDep, aaa.dispNm, aaa.dispNo, aaa.highCateNo from EbookCategory as aaa inner join categorycte as bbb on aaa.dispNo = bbb.highCateNo ) select * from categorycte where categoryDep >= '3' order by categoryDep";

        }else{

             // Older platforms return only the category whose dispNo equals the first nine
             // characters of categoryNo, or the whole value when it is shorter.
             query =  "select * from " + EBOOK_CATEGORY_TABLE_NAME + " where dispNo = '" + (categoryNo.length() >= 9 ? categoryNo.substring(0, 9) : categoryNo) + "'";
        }

        return (ArrayList<EbookCategory>) select(query, EbookCategory.class);
    }

    /**
     * Finds sets whose children are in BookInfo but whose parent row is not: one child per
     * productCode, joined with the PurchaseInfo parent row of the same productCode and
     * sellerOrderCd. Both sides are selected with *. Where a column name appears twice, the
     * PurchaseInfo value comes later in the row and is the one select leaves in the BookInfo
     * field.
     */
    public ArrayList<BookInfo> getDeletedSetMeta() {
        String query = "select * from (select * from BookInfo as a where productType='1' and parentCode!='' and not exists ( select * from BookInfo as b where a.productCode = b.productCode and productType='1' and parentCode='') group by productCode) as b3";
        query += " join PurchaseInfo as p on b3.productCode = p.productCode and p.productType='1' and p.parentCode='' and b3.sellerOrderCd = p.sellerOrderCd";

        return (ArrayList<BookInfo>) select(query, BookInfo.class);
    }

    /**
     * Delegates the sort to CremaOrder with the key and direction flag.
     */
    public ArrayList<PurchaseInfo> getPurchaseOrderedList(ArrayList<PurchaseInfo> purchaseInfos, String order, boolean orderFlag) {
        CremaOrder<PurchaseInfo> cremaOrder = new CremaOrder<PurchaseInfo>();
        return cremaOrder.getOrderedList(order, orderFlag, purchaseInfos);
    }

    // Replaces set and series children by their parent and splits the result into all, bought and rented lists.
    public HashMap<Integer, ArrayList<PurchaseInfo>> getPurchaseItemsWithSetParent(ArrayList<PurchaseInfo> tempList) {
        HashMap<String, PurchaseInfo> allSetParentMap = getAllSetParentFromPurchaseInfo();
        HashMap<String, PurchaseInfo> allSeriesParentMap = getAllSeriesParentFromPurchaseInfo();
        HashMap<Integer, ArrayList<PurchaseInfo>> result = new HashMap<Integer, ArrayList<PurchaseInfo>>();
        ArrayList<PurchaseInfo> allBookList = new ArrayList<PurchaseInfo>();
        ArrayList<PurchaseInfo> buyBookList = new ArrayList<PurchaseInfo>();
        ArrayList<PurchaseInfo> rentBookList = new ArrayList<PurchaseInfo>();

        for(PurchaseInfo purchaseInfo : tempList) {
            PurchaseInfo target;
            // A seriesCode other than empty or "0" takes precedence and maps to the series parent.
            // Otherwise a productCode other than empty or "0" maps to the set parent, and only
            // when both are empty or "0" does the item stand for itself. When the chosen map has
            // no entry, target is null and the item is added to no list.
            if(!TextUtils.isEmpty(purchaseInfo.seriesCode) && !purchaseInfo.seriesCode.equals("0")) {
                target = allSeriesParentMap.get(purchaseInfo.seriesCode);
            } else if(!TextUtils.isEmpty(purchaseInfo.productCode) && !purchaseInfo.productCode.equals("0")) {
                target = allSetParentMap.get(purchaseInfo.productCode);
            } else {
                target = purchaseInfo;
            }

            if(target != null && !allBookList.contains(target)) {
                allBookList.add(target);
            }
            // The rent check looks at the child, not the parent, so a parent with both bought and
            // rented children ends up in both lists.
            if(Utils.isRentType(purchaseInfo)) {
                if(target != null && !rentBookList.contains(target)) {
                    rentBookList.add(target);
                }
            } else {
                if(target != null && !buyBookList.contains(target)) {
                    buyBookList.add(target);
                }
            }
        }

        // The first three entries of Const.PURCHASE_SALE_TYPE are the keys for the all, bought and
        // rented lists.
        result.put(Const.PURCHASE_SALE_TYPE[0], allBookList);
        result.put(Const.PURCHASE_SALE_TYPE[1], buyBookList);
        result.put(Const.PURCHASE_SALE_TYPE[2], rentBookList);
        return result;
    }

    /**
     * Set parents that have at least one child outside any series, keyed by productCode. When
     * several parent rows share a productCode, the row read last replaces the others.
     */
    public HashMap<String, PurchaseInfo> getAllSetParentFromPurchaseInfo() {
        String query = "select * from PurchaseInfo as p where p.parentCode = '' and p.productType = '1' and exists (select p2.productCode from PurchaseInfo as p2 where p2.productType = '1' and parentCode != '' and seriesCode = '0' and p.productCode = p2.productCode)";
        return selectPurchaseInfoMap(query, "productCode");
    }

    /**
     * Series parents keyed by seriesCode; a repeated seriesCode keeps the last row read.
     */
    public HashMap<String, PurchaseInfo> getAllSeriesParentFromPurchaseInfo() {
        String query = "SELECT * FROM " + PURCHASE_INFO_TABLE_NAME;
        query = setWhere(query, "parentCode=''");
        query = addWhere(query, "productType='2'");
        return selectPurchaseInfoMap(query, "seriesCode");
    }

    /**
     * Builds one PurchaseInfo per row with makePurchasefoByCursor and stores it under that row's
     * value of columnName, so a repeated key keeps the last row. A failure is printed and the rows
     * read so far are returned.
     */
    public HashMap<String, PurchaseInfo> selectPurchaseInfoMap(String selectQuery, String columnName) {
        SQLiteDatabase db = _dbHelper.getReadableDatabase();
        HashMap<String, PurchaseInfo> result = new HashMap<String, PurchaseInfo>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    String key = cursor.getString(cursor.getColumnIndex(columnName));
                    result.put(key, makePurchasefoByCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Copies a fixed list of columns by name instead of using reflection as select does, so the
     * cursor must contain each of them.
     */
    public PurchaseInfo makePurchasefoByCursor(Cursor cursor) {
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.purchaseListSeq = cursor.getString(cursor.getColumnIndex("purchaseListSeq"));
        purchaseInfo.orderSeq = cursor.getString(cursor.getColumnIndex("orderSeq"));
        purchaseInfo.orderDetailSeq = cursor.getString(cursor.getColumnIndex("orderDetailSeq"));
        purchaseInfo.drmSellerSeq = cursor.getString(cursor.getColumnIndex("drmSellerSeq"));
        purchaseInfo.sellerOrderCd = cursor.getString(cursor.getColumnIndex("sellerOrderCd"));
        purchaseInfo.productType = cursor.getString(cursor.getColumnIndex("productType"));
        purchaseInfo.productCode = cursor.getString(cursor.getColumnIndex("productCode"));
        purchaseInfo.ebookCode = cursor.getString(cursor.getColumnIndex("ebookCode"));
        purchaseInfo.ebookId = cursor.getString(cursor.getColumnIndex("ebookId"));
        purchaseInfo.contentsType = cursor.getString(cursor.getColumnIndex("contentsType"));
        purchaseInfo.saleType = cursor.getString(cursor.getColumnIndex("saleType"));
        purchaseInfo.drmType = cursor.getString(cursor.getColumnIndex("drmType"));
        purchaseInfo.categoryNo = cursor.getString(cursor.getColumnIndex("categoryNo"));
        purchaseInfo.title = cursor.getString(cursor.getColumnIndex("title"));
        purchaseInfo.authorName = cursor.getString(cursor.getColumnIndex("authorName"));
        purchaseInfo.publishingName = cursor.getString(cursor.getColumnIndex("publishingName"));
        purchaseInfo.description = cursor.getString(cursor.getColumnIndex("description"));
        purchaseInfo.fileSize = cursor.getString(cursor.getColumnIndex("fileSize"));
        purchaseInfo.language = cursor.getString(cursor.getColumnIndex("language"));
        purchaseInfo.rating = cursor.getString(cursor.getColumnIndex("rating"));
        purchaseInfo.serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"));
        purchaseInfo.seriesCode = cursor.getString(cursor.getColumnIndex("seriesCode"));
        purchaseInfo.orderDate = cursor.getString(cursor.getColumnIndex("orderDate"));
        purchaseInfo.rentPeriod = cursor.getString(cursor.getColumnIndex("rentPeriod"));
        purchaseInfo.rentStartDate = cursor.getString(cursor.getColumnIndex("rentStartDate"));
        purchaseInfo.rentEndDate = cursor.getString(cursor.getColumnIndex("rentEndDate"));
        purchaseInfo.thumbnailUrl = cursor.getString(cursor.getColumnIndex("thumbnailUrl"));
        purchaseInfo.parentCode = cursor.getString(cursor.getColumnIndex("parentCode"));
        purchaseInfo.userNo = cursor.getString(cursor.getColumnIndex("userNo"));
        purchaseInfo.storeId = cursor.getString(cursor.getColumnIndex("storeId"));
        purchaseInfo.uniqueId = cursor.getString(cursor.getColumnIndex("uniqueId"));
        purchaseInfo.ebookSeq = cursor.getString(cursor.getColumnIndex("ebookSeq"));
        purchaseInfo.isCdnUpload = cursor.getString(cursor.getColumnIndex("isCdnUpload"));
        purchaseInfo.tts = cursor.getString(cursor.getColumnIndex("tts"));
        purchaseInfo.readDirection = cursor.getString(cursor.getColumnIndex("readDirection"));
        purchaseInfo.coverUrl = cursor.getString(cursor.getColumnIndex("coverUrl"));
        purchaseInfo.rentTimeInterval = cursor.getString(cursor.getColumnIndex("rentTimeInterval"));
        purchaseInfo.version = cursor.getString(cursor.getColumnIndex("version"));
        purchaseInfo.contentsSubType = cursor.getString(cursor.getColumnIndex("contentsSubType"));
        purchaseInfo.contentsModDate = cursor.getString(cursor.getColumnIndex("contentsModDate"));
        purchaseInfo.download = cursor.getString(cursor.getColumnIndex("download"));
        purchaseInfo.userSelected = cursor.getString(cursor.getColumnIndex("userSelected"));
        purchaseInfo.regDate = cursor.getString(cursor.getColumnIndex("regDate"));
        purchaseInfo.ebookDate = cursor.getString(cursor.getColumnIndex("ebookDate"));
        purchaseInfo.rank = cursor.getString(cursor.getColumnIndex("rank"));
        purchaseInfo.maCid = cursor.getString(cursor.getColumnIndex("maCid"));
        purchaseInfo.maLicenseId = cursor.getString(cursor.getColumnIndex("maLicenseId"));
        purchaseInfo.maSpId = cursor.getString(cursor.getColumnIndex("maSpId"));
        return purchaseInfo;
    }

    /**
     * setWhere with a null saleType selects rows whose saleType is NULL.
     */
    public ArrayList<BookInfo> selectBookInfoList(String saleType) {
        String query = "select * from " + BOOK_INFO_TABLE_NAME;
        query = setWhere(query, "saleType", saleType);
        return (ArrayList<BookInfo>) select(query, BookInfo.class);
    }

    /**
     * Book-club purchase (saleType "3") of one ebook for a user and store; the first match or
     * null.
     */
    public PurchaseInfo selectBookClubPurchaseInfo(String userNo, String storeId, String ebookCode) {
        String query = "select * from PurchaseInfo where 1=1";
        query = query + " and saleType = '3'";
        query = query + " and userNo = '" + userNo + "'";
        query = query + " and storeId = '" + storeId + "'";
        query = query + " and ebookCode = '" + ebookCode + "'";
        return getSinglePurcaseInfoInList((List<PurchaseInfo>) select(query, PurchaseInfo.class));
    }

    private PurchaseInfo getSinglePurcaseInfoInList(List<PurchaseInfo> purchaseInfoList) {
        return purchaseInfoList.size() == 0 ? null : purchaseInfoList.get(0);
    }

    /**
     * Same parent substitution as getPurchaseItemsWithSetParent, without the split into bought and
     * rented. Each parent or standalone item is added once, in the order first seen, and items
     * whose parent is missing from the maps are skipped.
     */
    public ArrayList<PurchaseInfo> getPurchaseList(ArrayList<PurchaseInfo> tempList) {
        HashMap<String, PurchaseInfo> allSetParentMap = getAllSetParentFromPurchaseInfo();
        HashMap<String, PurchaseInfo> allSeriesParentMap = getAllSeriesParentFromPurchaseInfo();
        ArrayList<PurchaseInfo> result = new ArrayList<PurchaseInfo>();

        for(PurchaseInfo purchaseInfo : tempList) {
            if(!TextUtils.isEmpty(purchaseInfo.seriesCode) && !purchaseInfo.seriesCode.equals("0")) {
                PurchaseInfo seriesParent = allSeriesParentMap.get(purchaseInfo.seriesCode);
                if(seriesParent != null && !result.contains(seriesParent)) {
                    result.add(seriesParent);
                }
            } else {
                if(!TextUtils.isEmpty(purchaseInfo.productCode) && !purchaseInfo.productCode.equals("0")) {
                    PurchaseInfo setParent = allSetParentMap.get(purchaseInfo.productCode);
                    if(setParent != null && !result.contains(setParent)) {
                        result.add(setParent);
                    }
                } else {
                    if(!result.contains(purchaseInfo)) {
                        result.add(purchaseInfo);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Each value is the column name that generateOrderBy sorts on.
     */
    public class SortKey {
        public static final String DOWNLOAD_DATE = "downloadDate";
        public static final String READ_DATE = "lastReadDate";
        public static final String ORDER_DATE = "orderDate";
        public static final String TITLE = "title";
        public static final String AUTHOR = "authorName";
        public static final String SERIAL_NUMBER = "serialNumber";
        public static final String REG_DATE = "regDate";
        public static final String EBOOK_DATE = "ebookDate";
        public static final String RENT_END_DATE = "rentEndDate";
        public static final String RANK = "rank";
    }


    /**
     * Without a flag, the order is descending.
     */
    public String generateOrderBy(String orderKey) {
        return generateOrderBy(orderKey, false);
    }

    /**
     * Maps a SortKey to an order by clause; an unknown key gives an empty string, leaving the
     * query unsorted. orderFlag true sorts ascending and false sorts descending.
     */
    public String generateOrderBy(String orderKey, boolean orderFlag) {
        String ret = "";
        if(orderKey.equals(SortKey.DOWNLOAD_DATE)) {
           // Rows whose downloadDate is the empty string get 2 and the rest get 1. The CASE term
           // carries no direction, so it always sorts ascending and those rows come last in both
           // directions. Ties fall back to downloadDate and then lastReadDate.
           ret = " order by (CASE WHEN substr(downloadDate, 1, 1) =  '' THEN 2 ELSE 1 END),downloadDate" + genOrdering(orderFlag) + ", lastReadDate" + genOrdering(orderFlag);
        } else if(orderKey.equals(SortKey.READ_DATE)) {
           ret = " order by lastReadDate" + genOrdering(orderFlag);
        } else if(orderKey.equals(SortKey.ORDER_DATE)){
           ret = " order by orderDate" + genOrdering(orderFlag);
        } else if(orderKey.equals(SortKey.TITLE)) {
           ret = " order by title" + genOrdering(orderFlag);
        }else if(orderKey.equals(SortKey.AUTHOR)) {
           // Author ties are broken by title, in the same direction.
           ret = " order by authorName" + genOrdering(orderFlag) + ", title" + genOrdering(orderFlag);
        }else if(orderKey.equals(SortKey.SERIAL_NUMBER)) {
           // The cast makes serial numbers sort as numbers, so 2 comes before 10.
           ret = " order by cast(serialNumber as int)" + genOrdering(orderFlag);
        }else if(orderKey.equals(SortKey.REG_DATE)) {
           ret = " order by regDate" + genOrdering(orderFlag);
        }else if(orderKey.equals(SortKey.EBOOK_DATE)) {
           ret = " order by ebookDate" + genOrdering(orderFlag);
        }else if(orderKey.equals(SortKey.RENT_END_DATE)) {
           ret = " order by rentEndDate" + genOrdering(orderFlag);
        }else if(orderKey.equals(SortKey.RANK)) {
           // Rank "0" is treated as 9999, so unranked rows sort after ranked ones when ascending
           // and first when descending.
           ret = " order by cast((case when rank = '0' then '9999' else rank end) as int)" + genOrdering(orderFlag);
        }
        return ret;
    }

    /**
     * true gives " asc" and false gives " desc", each with the leading space the order by text
     * needs.
     */
    public String genOrdering(boolean orderFlag) {
        return orderFlag ? " asc" : " desc";
    }


    /**
     * Lists one book's annotations of one syncTypeCd for a store. Rows with pagePercent "-1" are
     * left out unless isOldBookMark is set, and soft-deleted rows (statusCd "D") unless containD
     * is.
     */
    public ArrayList<BookAnnotation> selectBookAnnotationList(String ebookId, String storeId,  String annotationType, boolean containD, boolean isOldBookMark) {
        String query = "select * from " + BOOK_ANNOTATION_TABLE_NAME;
        query = setWhere(query, "ebookId='" + ebookId + "'");
        query = addWhere(query, "syncTypeCd='" + annotationType + "'");
        query = addWhere(query, "storeId='" + storeId + "'");

        if (!isOldBookMark) {
            query = addWhere(query, "pagePercent!='-1'");
        }
        if(!containD) {
            query = addWhere(query, "statusCd!='D'");
        }
        query = query + " order by pagePercent desc";
        return (ArrayList<BookAnnotation>) select(query, BookAnnotation.class);
    }

    /**
     * Unlike selectBookAnnotationList, keeps rows marked "D" and rows with pagePercent "-1", so
     * every stored annotation of the type is returned.
     */
    public ArrayList<BookAnnotation> selectUpSyncAnnotations(String ebookId, String storeId,  String annotationType)
    {
        String query = "select * from " + BOOK_ANNOTATION_TABLE_NAME;
        query = setWhere(query, "ebookId='" + ebookId + "'");
        query = addWhere(query, "syncTypeCd='" + annotationType + "'");
        query = addWhere(query, "storeId='" + storeId + "'");
        query = query + " order by pagePercent desc";
        return (ArrayList<BookAnnotation>) select(query, BookAnnotation.class);
    }

    /**
     * All annotation types of one book in a store; containD decides whether soft-deleted rows are
     * included.
     */
    public ArrayList<BookAnnotation> selectBookAnnotationList(String ebookId, String storeId, boolean containD) {
        String query = "select * from " + BOOK_ANNOTATION_TABLE_NAME;
        query = setWhere(query, "ebookId='" + ebookId + "'");
        query = addWhere(query, "storeId='" + storeId + "'");

        if(!containD) {
            query = addWhere(query, "statusCd!='D'");
        }
        query = query + " order by pagePercent desc";
        return (ArrayList<BookAnnotation>)select(query, BookAnnotation.class);
    }

    /**
     * Bookmarks (syncTypeCd "1") on one chapterNo, newest regDt first.
     */
    public ArrayList<BookAnnotation> selectBookAnnotationBookmark(String ebookId, String storeId, String page, boolean containD) {
        String query = "select * from " + BOOK_ANNOTATION_TABLE_NAME;
        query = setWhere(query, "ebookId='" + ebookId + "'");
        query = addWhere(query, "storeId='" + storeId + "'");
        query = addWhere(query, "syncTypeCd='1'");
        query = addWhere(query, "chapterNo='" + page + "'");
        if(!containD) {
            query = addWhere(query, "statusCd!='D'");
        }
        query = query + " order by regDt desc";
        return (ArrayList<BookAnnotation>) select(query, BookAnnotation.class);
    }


    /**
     * Lookup by annotationId; the first match or null.
     */
    public BookAnnotation selectBookAnnotation(String annotationId) {
        String query = "select * from " + BOOK_ANNOTATION_TABLE_NAME;
        query = setWhere(query, "annotationId='" + annotationId + "'");
        ArrayList<BookAnnotation> list = (ArrayList<BookAnnotation>)select(query, BookAnnotation.class);

        return list.size() == 0 ? null : list.get(0);
    }

    /**
     * Finds an annotation by its seq within one book, store and syncTypeCd, the same columns
     * updateBookAnnotation falls back to when annotationId is empty.
     */
    public BookAnnotation selectBookAnnotationBySeq(String seq, String syncTypeCd, String storeId, String ebookId) {
        String query = "select * from " + BOOK_ANNOTATION_TABLE_NAME;
        query = setWhere(query, "seq='" + seq + "'");
        query = addWhere(query, "ebookId='" + ebookId + "'");
        query = addWhere(query, "storeId='" + storeId + "'");
        query = addWhere(query, "syncTypeCd='" + syncTypeCd + "'");
        ArrayList<BookAnnotation> list = (ArrayList<BookAnnotation>)select(query, BookAnnotation.class);

        return list.size() == 0 ? null : list.get(0);
    }

    /**
     * The trailing order by does not change the count.
     */
    public int getBookAnnotationListCount(String ebookId, String storeId, String annotationType) {
        String query = "select count(*) from " + BOOK_ANNOTATION_TABLE_NAME;
        query = setWhere(query, "ebookId='" + ebookId + "'");
        query = addWhere(query, "syncTypeCd='" + annotationType + "'");
        query = addWhere(query, "storeId='" + storeId + "'");
        query = addWhere(query, "statusCd!='D'");
        query = query + " order by regDt desc";
        return getCount(query);
    }

    /**
     * extWhere is raw SQL placed after where; null or empty lists every shelf. Results are ordered
     * by type and then sequence, both compared as stored text.
     */
    public ArrayList<BookShelf> selectBookShelfList(String extWhere) {
        String query = "select * from " + BOOK_SHELF_TABLE_NAME;
        if(extWhere != null && extWhere.length() > 0) {
            query = setWhere(query, extWhere);
        }
        query = query + " order by type, sequence";
        return (ArrayList<BookShelf>)select(query, BookShelf.class);
    }


    /**
     * Lookup by bookshelfId; the first match or null.
     */
    public BookShelf selectBookShelf(String bookshelfId) {
        String query = "select * from " + BOOK_SHELF_TABLE_NAME;
        query = setWhere(query, "bookshelfId='" + bookshelfId + "'");
        ArrayList<BookShelf> list = (ArrayList<BookShelf>)select(query, BookShelf.class);

        return list.size() == 0 ? null : list.get(0);
    }

    /**
     * A null or empty fontPosType lists every font.
     */
    public ArrayList<FontInfo> selectFontInfoAll(String fontPosType) {
        String query = "select * from " + FONT_INFO_TABLE_NAME;
        if(fontPosType != null && fontPosType.length() > 0){
            query = setWhere(query, "fontPosType='" + fontPosType + "'");
        }
        return (ArrayList<FontInfo>)select(query, FontInfo.class);
    }

    /**
     * Only fonts with a non-empty path.
     */
    public ArrayList<FontInfo> selectFontInfoList() {
        String query = "select * from " + FONT_INFO_TABLE_NAME;
        query = setWhere(query, "path!=''");
        return (ArrayList<FontInfo>)select(query, FontInfo.class);
    }

    /**
     * Lookup by fontName, the table's primary key, so at most one row.
     */
    public FontInfo selectFontInfo(String fontName) {
        String query = "select * from " + FONT_INFO_TABLE_NAME;
        query = setWhere(query, "fontName='" + fontName + "'");
        ArrayList<FontInfo> list = (ArrayList<FontInfo>)select(query, FontInfo.class);

        return list.size() == 0 ? null : list.get(0);
    }

    /**
     * Articles of one blogType, ordered by artSeqNo descending.
     */
    public ArrayList<BlogArt> selectBlogArt(String blogType) {
        String query = String.format("select * from %s where blogType = '%s' order by artSeqNo desc",
                BLOG_ART_TABLE_NAME, blogType);

        return (ArrayList<BlogArt>) select(query, BlogArt.class);
    }


    /**
     * Lists the EbookCategory entries at one depth with the number of items in tablename under
     * each. The inner query cuts each item's categoryNo to depth*3 characters (6 at depth 2) and
     * counts per prefix. The left join keeps categories with no items, and the CASE turns their
     * missing count into "0". Counted items are set parents with a qualifying child and rows of
     * productType "0", each limited by userNo and sale type when those are given.
     */
    public ArrayList<PurchaseCategory> selectCategoryList(int depth, boolean exist, String userNo, String tablename, boolean removeFreebook, String salytype) {

        String query = "select dispNo, case when cnt is null then '0' else cnt end as cnt, dispNm from EbookCategory as e" + " left join";
            query = query + " (select substr(categoryNo,1," + depth * 3 + ") as cn, count(*) as cnt from " + tablename + " as t where 1 = 1";
            query = query + " and (";
            query = query + " ( t.productCode in(";
            query = query + "select distinct productCode from " + tablename + " as t5 where t5.parentCode != '' and t5.productType = '1'";
            if(!TextUtils.isEmpty(userNo)) {
                query = query + " and t5.userNo = '" + userNo + "'";
            }

            // salytype "3" keeps only that sale type; any other non-empty value excludes it.
            if(!TextUtils.isEmpty(salytype)) {
                if("3".equals(salytype)){
                    query = query + " and t5.saleType = '" + salytype + "'";
                }
                else{
                    query = query + " and t5.saleType != '3' ";
                }
            }

            query = query + " ) and t.parentCode = '' and t.productType = '1'";
            query = query + " ) or";
            query = query + " (";
            query = query + "t.productType = '0'";
            if(!TextUtils.isEmpty(userNo)) {
                query = query + " and t.userNo = '" + userNo + "'";
            }

            if(!TextUtils.isEmpty(salytype)) {
                if("3".equals(salytype)){
                    query = query + " and t.saleType = '" + salytype + "'";
                }
                else{
                    query = query + " and t.saleType != '3' ";
                }
            }

            query = query + " )";
            query = query + ")";
            query = query + " group by cn) as p on e.dispNo = p.cn";
            // The join key is the prefix length set by depth, so only categories at that same
            // depth can match.
            query = query + " where categoryDep=" + depth;
            if(removeFreebook)
                query = query + " and dispNo != '017001016'";

            // exist drops categories whose count is "0". The localized collation orders names by
            // the device locale.
            if(exist) {
                query = addWhere(query, "cnt != '0'");
            }
            query = query +" order by dispNm collate localized asc";
            return (ArrayList<PurchaseCategory>)select(query, PurchaseCategory.class);
    }
}
