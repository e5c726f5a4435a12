/*
 * Keeps push messages, their groups, SDK logs and key/value settings in one local SQLite database,
 * shared through a lazily created singleton. Messages live in TBL_MSG, and each TBL_MSG_GRP row
 * summarizes one MSG_GRP_CD: its latest message and a NEW_MSG_CNT that the group methods recompute
 * from TBL_MSG by subquery. Because of that subquery, a group's messages are written before the
 * group is inserted or refreshed. Removing a single message by id only sets DEL_YN='Y', which the
 * list and lookup queries filter out, while expiry, group deletion and deleteAll remove rows
 * outright. Methods that return a Cursor hand it to the caller, who must close it; the single-row
 * and count helpers close their own cursors before returning.
 */
package com.drataro.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drataro.sdk.bean.Data;
import com.drataro.sdk.bean.Logs;
import com.drataro.sdk.bean.Msg;
import com.drataro.sdk.bean.MsgGrp;
import com.drataro.sdk.common.db.EDBAdapter;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DateUtil;
import com.drataro.sdk.common.util.StringUtil;

import java.util.ArrayList;

/**
 * 푸시메세지 및 로그 DB를 관리하는 클래스, 단말에 데이터와 로그를 저장하는 역할을 한다.
 */
public class PMSDB extends EDBAdapter
{

    /**
     * 데이터베이스 인스턴스
     */
    private static PMSDB instance = null;

    /**
     * 레퍼런스를 가져오는 함수
     * @param c : Context
     * @return PMSDB instance
     */
    public static PMSDB getInstance(Context c) {
        // Only the Context from the first call reaches the constructor; later calls get the same
        // instance and their Context is ignored.
        if(instance == null) {
            instance = new PMSDB(c);
        }

        return instance;
    }

    /**
     * 생성자
     * @param c : Context
     */
    private PMSDB(Context c) {
        super(c);
        // Name and version are assigned to inherited fields after super(c) has returned.
        DATABASE_NAME = "pms_3.0.db";
        DATABASE_VERSION = 30;
    }

    /**
     * 데이터 베이스 생성시 호출
     * @param db : SQLiteDatabase
     */
    @Override
    protected void onDBCreate(SQLiteDatabase db) {

        CLog.i("onDBCreate");
        // One row per message group code, copying the group's most recent message fields and
        // caching NEW_MSG_CNT, which defaults to 0 and is refreshed from TBL_MSG by the group
        // insert and update methods.
        db.execSQL("" +
                "CREATE TABLE TBL_MSG_GRP( " +

                "_id 					INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "USER_MSG_ID 			INTEGER, " +
                "MSG_GRP_NM 			TEXT, " +
                "MSG_TEXT 				TEXT, " +
                "MSG_GRP_CD 			TEXT, " +
                "MSG_ID 			    INTEGER, " +
                "MSG_TYPE 				TEXT, " +
                "NEW_MSG_CNT            INTEGER DEFAULT 0, " +
                "REG_DATE 				TEXT " +
                ");");

        // One row per received message. USER_MSG_ID and MSG_ID are INTEGER columns although the
        // Msg fields are strings, so SQLite stores well-formed numeric strings as integers;
        // READ_YN and DEL_YN hold 'Y' or 'N'.
        db.execSQL("" +
                "CREATE TABLE TBL_MSG( " +

                "_id 					INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "USER_MSG_ID 			INTEGER, " +
                "MSG_GRP_NM 			TEXT, " +
                "APP_LINK 				TEXT, " +
                "ICON_NAME 				TEXT, " +
                "MSG_ID 				INTEGER, " +
                "PUSH_TITLE 			TEXT, " +
                "PUSH_MSG 				TEXT, " +
                "MSG_TEXT 				TEXT, " +
                "MAP1 					TEXT, " +
                "MAP2 					TEXT, " +
                "MAP3 					TEXT, " +
                "MSG_TYPE 				TEXT, " +
                "READ_YN 				TEXT, " +
                "DEL_YN 				TEXT, " +
                "EXPIRE_DATE 			TEXT, " +
                "REG_DATE 				TEXT, " +
                "MSG_GRP_CD 			TEXT " +
                ");");

        // LOG_TYPE_FLAG 'A' fills API, PARAM and RESULT, and 'P' fills PRIVATELOG (see insertLog);
        // _DATE is the day key matched by selectLog and deleteLog.
        db.execSQL("" +
                "CREATE TABLE TBL_LOGS(" +

                "_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_DATE 					TEXT, " +
                "_TIME 					TEXT, " +
                "LOG_TYPE_FLAG 			TEXT, " +
                "API 					TEXT, " +
                "PARAM 					TEXT, " +
                "RESULT 				TEXT, " +
                "PRIVATELOG 			TEXT " +
                ");");

        // No primary key or unique constraint, so the same KEY can sit in several rows;
        // selectKeyData tells whether to insert or update.
        db.execSQL("" +
                "CREATE TABLE TBL_DATA( " +

                "KEY TEXT, " +
                "VALUE TEXT " +
                ");");
    }

    /**
     * 데이터 베이스 업그레이드시 호출
     * @param db : SQLiteDatabase
     * @param oldVersion : 이전 버전
     * @param newVersion : 새로운 버전
     */
    @Override
    protected void onDBUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CLog.i("onUpgrade:" + "Upgrading database from version " + oldVersion + " to " + newVersion);

        // All four tables, TBL_DATA included, are dropped and recreated empty, so an upgrade
        // discards every stored message, group, log and setting instead of migrating them.
        db.execSQL("DROP TABLE IF EXISTS TBL_MSG_GRP");
        db.execSQL("DROP TABLE IF EXISTS TBL_MSG");
        db.execSQL("DROP TABLE IF EXISTS TBL_LOGS");
        db.execSQL("DROP TABLE IF EXISTS TBL_DATA");
        onDBCreate(db);
    }

    /**
     * 오류 메세지 출력
     * @param e : 오류버그
     */
    @Override
    protected void printError(Exception e) {
        CLog.e("printError:" + e.getMessage());
        e.printStackTrace();
    }

    /**
     * 메세지그룹, 메세지, 로그 전체 삭제
     */
    public void deleteAll() {
        // Hard-deletes groups, messages and logs; TBL_DATA is not touched, so stored key/value
        // settings survive.
        delete("TBL_MSG_GRP", null, null);
        delete("TBL_MSG", null, null);
        delete("TBL_LOGS", null, null);
    }

    /**
     * 메세지그룹 목록 가져오기
     * @return 메세지그룹 목록 커서
     */
    public Cursor selectMsgGrpList() {
        // Newest REG_DATE text first; ties are broken numerically on USER_MSG_ID so '10' sorts
        // above '9'. The caller must close the returned cursor.
        String sql = "SELECT *  FROM TBL_MSG_GRP ORDER BY REG_DATE DESC, CAST(USER_MSG_ID AS INTEGER) DESC";
        return rawQuery(sql, null);
    }

    /**
     * 메세지그룹 코드로 메세지그룹 가져오기
     * @param msgCode : 메세지그룹 코드
     * @return 메세지그룹
     */
    public MsgGrp selectMsgGrp(String msgCode) {
        String sql = "SELECT *  FROM TBL_MSG_GRP WHERE MSG_GRP_CD=?";
        // String.valueOf turns a null code into the text 'null', so a null argument searches for
        // that literal instead of binding SQL NULL.
        Cursor c = rawQuery(sql, new String[]{String.valueOf(msgCode)});
        try {
            // Returns null both when no row matches and when building MsgGrp from the cursor
            // throws; finally closes the cursor on every path, the early returns included.
            return (c.moveToFirst() ? new MsgGrp(c) : null);
        } catch(Exception e) {
            return null;
        } finally {
            c.close();
        }
    }

    /**
     * 새로운 메세지 개수 가져오기
     * @return total new message count
     */
    public int selectNewMsgCnt() {
        int i = 0;
        // COUNT(0) counts rows, and this counts every unread row, including rows soft-deleted with
        // DEL_YN='Y'.
        String sql = "SELECT COUNT(0)  FROM TBL_MSG WHERE READ_YN='N'";
        Cursor c = rawQuery(sql, null);
        try {
            if(c.moveToFirst()) {
                i = c.getInt(0);
            }
        } catch(Exception e) {
            // A failure while reading returns 0, and finally still closes the cursor.
            return i;
        } finally {
            c.close();
        }

        return i;
    }

    /**
     * 특정 메세지그룹의 새로운 메세지 개수 가져오기
     * @param msgGrpCd : 메세지그룹 코드
     * @return total new message count
     */
    public int selectNewMsgCnt(String msgGrpCd) {
        int i = 0;
        // Same unread count limited to one group; this is the figure updateRecentMsgGrp and
        // updateNewMsgCnt store in NEW_MSG_CNT.
        String sql = "SELECT COUNT(0)  FROM TBL_MSG WHERE READ_YN='N' AND " +
                "MSG_GRP_CD=?";
        Cursor c = rawQuery(sql, new String[]{String.valueOf(msgGrpCd)});
        try {
            if(c.moveToFirst()) {
                i = c.getInt(0);
            }
        } catch(Exception e) {
            return i;
        } finally {
            c.close();
        }

        return i;
    }

    /**
     * 메세지그룹 추가
     * @param msg : Msg 객체
     */
    public void insertMsgGrp(Msg msg) {
        // NEW_MSG_CNT comes from a subquery counting all TBL_MSG rows with this group code, read
        // or unread, deleted or not, at the moment of insert, so the messages must be stored
        // first; three stored messages give NEW_MSG_CNT 3.
        String sql = "INSERT INTO TBL_MSG_GRP(" +
                "USER_MSG_ID,MSG_GRP_NM,MSG_TEXT,MSG_GRP_CD,MSG_ID,MSG_TYPE,REG_DATE," +
                "NEW_MSG_CNT" +
                ") " +
                " VALUES (" +
                " ?, ?, ?, ?, ?, ?, ?, " +
                "(" +
                "SELECT COUNT(0) FROM TBL_MSG WHERE MSG_GRP_CD = ?" +
                ")" +
                ")";
        // Values bind in list order to the eight placeholders: the seven column values, then the
        // group code again for the subquery.
        ArrayList<String> list = new ArrayList<String>();
        list.add(msg.userMsgId);
        list.add(msg.msgGrpNm);
        list.add(msg.msgText);
        list.add(msg.msgGrpCd);
        list.add(msg.msgId);
        list.add(msg.msgType);
        list.add(msg.regDate);

        list.add(msg.msgGrpCd);

        statementSQL(sql, list);
    }

    /**
     * 메세지그룹 추가
     * @param values : Contentvalues
     * @return row id
     */
    public long insertMsgGrp(ContentValues values) {
        // Plain insert without the count subquery; NEW_MSG_CNT is whatever values carries, or the
        // column default 0.
        return insert("TBL_MSG_GRP", null, values);
    }

    /**
     * 메세지그룹 최신 메세지 업데이트
     * @param msg : Msg
     */
    public void updateRecentMsgGrp(Msg msg) {
        // Overwrites the group summary with this message and recomputes NEW_MSG_CNT as the unread
        // count only, unlike insertMsgGrp. If no row has this code yet nothing is written, so a
        // new group must be inserted first.
        String sql = "UPDATE TBL_MSG_GRP SET " +
                "USER_MSG_ID=?, " +
                "MSG_GRP_NM=?, " +
                "MSG_TEXT=?, " +
                "MSG_GRP_CD=?, " +
                "MSG_ID=?, " +
                "MSG_TYPE=?, " +
                "REG_DATE=?," +
                " NEW_MSG_CNT = CAST (" +
                "( " +
                "SELECT COUNT(0) FROM TBL_MSG WHERE READ_YN = 'N' AND MSG_GRP_CD =? " +
                ") AS INTEGER) " +
                "WHERE MSG_GRP_CD=? ";

        // Nine bindings in order: seven SET values, the code for the subquery, then the code for
        // the WHERE clause.
        ArrayList<String> list = new ArrayList<String>();
        list.add(msg.userMsgId);
        list.add(msg.msgGrpNm);
        list.add(msg.msgText);
        list.add(msg.msgGrpCd);
        list.add(msg.msgId);
        list.add(msg.msgType);
        list.add(msg.regDate);

        list.add(msg.msgGrpCd);
        list.add(msg.msgGrpCd);

        statementSQL(sql, list);
    }

    /**
     * 메세지그룹에 새로운 메세지 업데이트
     */
    public void updateNewMsgCnt() {
        // Recomputes the cached unread count for every group, one UPDATE per group, so read flags
        // changed by the updateReadMsg methods show up in the group rows after this call.
        Cursor c = selectMsgGrpList();
        try {
            // On an empty table moveToFirst leaves the cursor past the end, so the loop body never
            // runs.
            c.moveToFirst();

            while(!c.isAfterLast()) {
                String msgCode = getStringFromCursor(c, "MSG_GRP_CD");
                String sql = "UPDATE TBL_MSG_GRP SET " +
                        " NEW_MSG_CNT = CAST (" +
                        "( " +
                        "SELECT COUNT(0) " +
                        " FROM TBL_MSG WHERE READ_YN = 'N' AND MSG_GRP_CD =? " +
                        ") AS INTEGER) " +
                        "WHERE MSG_GRP_CD=?";
                ArrayList<String> list = new ArrayList<String>();
                list.add(msgCode);
                list.add(msgCode);
                statementSQL(sql, list);
                c.moveToNext();
            }

        } catch(Exception e) {
            // A failure stops the walk, leaving groups already processed updated and the rest with
            // their old counts; finally still closes the cursor.
            e.printStackTrace();
        } finally {
            if(c != null && !c.isClosed())
                c.close();
        }
    }

    /**
     * 메세지그룹 업데이트
     * @param msgCode : 메세지그룹 코드
     * @param values : Contentvalues
     */
    public long updateMsgGrp(String msgCode, ContentValues values) {
        return update("TBL_MSG_GRP", values, "MSG_GRP_CD=?", new String[]{msgCode});
    }

    /**
     * 메세지그룹 업데이트
     * @param msgGrp : 메세지그룹 객체
     */
    public long updateMsgGrp(MsgGrp msgGrp) {
        // NEW_MSG_CNT is written exactly as msgGrp carries it rather than recomputed, and the row
        // is matched by msgGrp.msgGrpCd, which is also written back.
        ContentValues values = new ContentValues();

        values.put("USER_MSG_ID", msgGrp.userMsgId);
        values.put("MSG_GRP_NM", msgGrp.msgGrpNm);
        values.put("MSG_TEXT", msgGrp.msgText);
        values.put("MSG_GRP_CD", msgGrp.msgGrpCd);
        values.put("MSG_ID", msgGrp.msgId);
        values.put("MSG_TYPE", msgGrp.msgType);
        values.put("REG_DATE", msgGrp.regDate);

        values.put("NEW_MSG_CNT", msgGrp.newMsgCnt);

        return updateMsgGrp(msgGrp.msgGrpCd, values);
    }

    /**
     * 특정 메세지그룹 삭제
     * @param msgCode : 메세지그룹 코드
     */
    public long deleteMsgGrp(String msgCode) {
        // Hard-deletes the group row and all of its messages, read or not, and returns the sum of
        // the two inherited delete results.
        long result = 0;
        result += delete("TBL_MSG_GRP", "MSG_GRP_CD=?", new String[]{msgCode});
        result += delete("TBL_MSG", "MSG_GRP_CD=?", new String[]{msgCode});
        return result;
    }

    /**
     * 빈 메세지그룹 삭제
     */
    public void deleteEmptyMsgGrp() {
        // Removes each group with no rows left in TBL_MSG; soft-deleted messages still count, so a
        // group whose messages are all DEL_YN='Y' is kept.
        Cursor c = selectMsgGrpList();
        c.moveToFirst();
        while(!c.isAfterLast()) {
            String msgCode = getStringFromCursor(c, "MSG_GRP_CD");
            // The COUNT subquery and the code test together make each DELETE affect only rows for
            // this code, and only when it has no messages.
            String sql = "DELETE FROM TBL_MSG_GRP WHERE " +
                    "(" +
                    "SELECT COUNT(0) " +
                    "FROM TBL_MSG WHERE MSG_GRP_CD = ?" +
                    ") " +
                    "<= 0  " +
                    "AND MSG_GRP_CD = ?";
            ArrayList<String> list = new ArrayList<String>();
            list.add(msgCode);
            list.add(msgCode);
            statementSQL(sql, list);
            c.moveToNext();
        }
        c.close();
    }

    /**
     * 메세지 목록 가져오기
     * @param page : 페이지
     * @param row : row
     */
    public Cursor selectMsgList(int page, int row) {
        // page is 1-based: page 3 with row 20 gives LIMIT 20 OFFSET 40, the 41st to 60th visible
        // message, newest REG_DATE first.
        String sql = "SELECT * FROM TBL_MSG WHERE DEL_YN='N' " +
                "ORDER BY REG_DATE DESC, CAST(USER_MSG_ID AS INTEGER) DESC " +
                "LIMIT " + row + " OFFSET " + (page - 1) * row;
        return rawQuery(sql, null);
    }

    /**
     * 메세지그룹 코드로 메세지 목록 가져오기
     * @param msgCode : 메세지그룹 코드
     */
    public Cursor selectMsgList(String msgCode) {
        String sql = "SELECT *  FROM TBL_MSG WHERE MSG_GRP_CD=? AND DEL_YN='N' " +
                "ORDER BY REG_DATE DESC, CAST(USER_MSG_ID AS INTEGER) DESC";
        return rawQuery(sql, new String[]{String.valueOf(msgCode)});
    }

    /**
     * 메세지ID로 메세지 가져오기
     * @param msgId : 메세지ID
     */
    public Msg selectMsgWhereMsgId(String msgId) {
        // MSG_ID is not unique; if several visible rows share it, the first row the cursor returns
        // is used.
        String sql = "SELECT *  FROM TBL_MSG WHERE MSG_ID=? AND DEL_YN='N'";
        Cursor c = rawQuery(sql, new String[]{String.valueOf(msgId)});
        try {
            return (c.moveToFirst() ? new Msg(c) : null);
        } catch(Exception e) {
            return null;
        } finally {
            c.close();
        }
    }

    /**
     * PMS ID(유니크ID)로 메세지 가져오기
     * @param userMsgId : PMS ID(유니크ID)
     */
    public Msg selectMsgWhereUserMsgId(String userMsgId) {
        // Soft-deleted rows are excluded, so a message removed with deleteUserMsgId comes back as
        // null here.
        String sql = "SELECT *  FROM TBL_MSG WHERE USER_MSG_ID=? AND DEL_YN='N'";
        Cursor c = rawQuery(sql, new String[]{String.valueOf(userMsgId)});
        try {
            return (c.moveToFirst() ? new Msg(c) : null);
        } catch(Exception e) {
            return null;
        } finally {
            c.close();
        }
    }

    /**
     * 최소 메세지그룹 코드 가져오기 (메세지그룹이 없으면 -1)
     */
    public int selectMinMsgCode() {
        // Each code is cast to an integer, with non-numeric text becoming 0, and the smallest is
        // returned; codes '5' and '12' give 5, and IFNULL turns the NULL MIN of an empty table
        // into -1.
        String sql = "SELECT IFNULL(MIN(CAST(MSG_GRP_CD AS INTEGER)), -1)  FROM TBL_MSG_GRP";
        Cursor c = rawQuery(sql, null);
        // An aggregate query yields exactly one row, so moveToFirst succeeds even when the table
        // is empty.
        c.moveToFirst();
        int temp = c.getInt(0);
        c.close();
        return temp;
    }

    /**
     * 쿼리 커서
     * @param sql : 쿼리
     */
    public Cursor selectQuery(String sql) {
        // Runs caller-supplied SQL with no bound arguments; the caller owns and must close the
        // cursor.
        return rawQuery(sql, null);
    }

    /**
     * 메세지 추가
     */
    public long insertMsg(ContentValues values) {
        return insert("TBL_MSG", null, values);
    }

    /**
     * 메세지 추가
     */
    public long insertMsg(Msg msg) {
        // Copies every Msg field, READ_YN and DEL_YN as given; no check for an existing
        // USER_MSG_ID is made, so calling this twice stores two rows.
        ContentValues values = new ContentValues();
        values.put("USER_MSG_ID", msg.userMsgId);
        values.put("MSG_GRP_NM", msg.msgGrpNm);
        values.put("APP_LINK", msg.appLink);
        values.put("ICON_NAME", msg.iconName);
        values.put("MSG_ID", msg.msgId);
        values.put("PUSH_TITLE", msg.pushTitle);
        values.put("PUSH_MSG", msg.pushMsg);
        values.put("MSG_TEXT", msg.msgText);
        values.put("MAP1", msg.map1);
        values.put("MAP2", msg.map2);
        values.put("MAP3", msg.map3);
        values.put("MSG_TYPE", msg.msgType);
        values.put("DEL_YN", msg.delYn);
        values.put("READ_YN", msg.readYn);
        values.put("EXPIRE_DATE", msg.expireDate);
        values.put("REG_DATE", msg.regDate);
        values.put("MSG_GRP_CD", msg.msgGrpCd);
        return insertMsg(values);
    }

    /**
     * 메세지 업데이트
     */
    public long updateMsg(Msg msg) {
        // Rewrites the row matched by USER_MSG_ID; MSG_ID is not included, so its stored value is
        // kept.
        ContentValues values = new ContentValues();
        values.put("USER_MSG_ID", msg.userMsgId);
        values.put("MSG_GRP_NM", msg.msgGrpNm);
        values.put("APP_LINK", msg.appLink);
        values.put("ICON_NAME", msg.iconName);
        values.put("PUSH_TITLE", msg.pushTitle);
        values.put("PUSH_MSG", msg.pushMsg);
        values.put("MSG_TEXT", msg.msgText);
        values.put("MAP1", msg.map1);
        values.put("MAP2", msg.map2);
        values.put("MAP3", msg.map3);

        // Integer.parseInt throws NumberFormatException when msgGrpCd is null or not a number; a
        // negative code such as '-1' leaves the stored MSG_GRP_CD unchanged.
        if(Integer.parseInt(msg.msgGrpCd) > -1) {
            values.put("MSG_GRP_CD", msg.msgGrpCd);
        }

        values.put("MSG_TYPE", msg.msgType);

        // An empty delete flag becomes 'N', keeping the message visible to the DEL_YN='N' queries.
        if(StringUtil.isEmpty(msg.delYn)) {
            values.put("DEL_YN", "N");
        } else {
            values.put("DEL_YN", msg.delYn);
        }

        values.put("READ_YN", msg.readYn);
        values.put("EXPIRE_DATE", msg.expireDate);
        values.put("REG_DATE", msg.regDate);

        return updateMsg(msg.userMsgId, values);
    }

    /**
     * 메세지 읽음체크
     * @param msgGrpCd : 메세지그룹 코드
     * @param firstUserMsgId : 첫번째 PMS ID(유니크ID)
     * @param lastUserMsgId : 마지막 PMS ID(유니크ID)
     */
    public long updateReadMsg(String msgGrpCd, String firstUserMsgId, String lastUserMsgId) {
        // USER_MSG_ID has INTEGER affinity, so the bound strings are compared as numbers: first
        // '9' and last '12' mark ids 9 through 12 read, both ends included. Group counts are not
        // refreshed here.
        ContentValues values = new ContentValues();
        values.put("READ_YN", "Y");
        String whereClause = "MSG_GRP_CD=? AND USER_MSG_ID>=? AND USER_MSG_ID<=?";
        String[] whereArgs = {msgGrpCd, firstUserMsgId, lastUserMsgId};
        return update("TBL_MSG", values, whereClause, whereArgs);
    }

    /**
     * 메세지 읽음체크 (PMS ID(유니크ID)로)
     * @param userMsgId : PMS ID(유니크ID)
     */
    public long updateReadMsgWhereUserMsgId(String userMsgId) {
        // Marks every row with this id read, across all groups and including soft-deleted rows.
        ContentValues values = new ContentValues();
        values.put("READ_YN", "Y");
        String whereClause = "USER_MSG_ID=?";
        String[] whereArgs = {userMsgId};
        return update("TBL_MSG", values, whereClause, whereArgs);
    }

    /**
     * 메세지 읽음체크 (메세지ID로)
     * @param msgId : 메세지ID
     */
    public long updateReadMsgWhereMsgId(String msgId) {
        // Keyed by MSG_ID instead, so every row sharing that id is marked read.
        ContentValues values = new ContentValues();
        values.put("READ_YN", "Y");
        String whereClause = "MSG_ID=?";
        String[] whereArgs = {msgId};
        return update("TBL_MSG", values, whereClause, whereArgs);
    }

    /**
     * 메세지 업데이트
     * @param userMsgId : PMS ID(유니크ID)
     */
    public long updateMsg(String userMsgId, ContentValues values) {
        return update("TBL_MSG", values, "USER_MSG_ID=?", new String[]{userMsgId});
    }

    /**
     * 만료된 메세지 삭제
     */
    public long deleteExpireMsg() {
        // Long.parseLong throws NumberFormatException if the date text is not all digits. Both
        // sides lose their last two digits by integer division, e.g. 123456 becomes 1234, so
        // values differing only there compare equal; a NULL EXPIRE_DATE never matches and is kept.
        Long nowDate = (Long.parseLong(DateUtil.getNowDate()) / 100L);
        return delete("TBL_MSG", "CAST(EXPIRE_DATE AS LONG) / 100 < CAST(? AS LONG)", new String[]{"" + nowDate});
    }

    /**
     * PMS ID(유니크ID)로 메세지 삭제
     * @param userMsgId : PMS ID(유니크ID)
     */
    public long deleteUserMsgId(String userMsgId) {
        // Soft delete: the row stays with DEL_YN='Y' and drops out of the list and lookup queries,
        // but still counts in selectNewMsgCnt while unread and keeps deleteEmptyMsgGrp from
        // removing its group.
        ContentValues values = new ContentValues();
        values.put("DEL_YN", "Y");
        String whereClause = "USER_MSG_ID=?";
        String[] whereArgs = {userMsgId};
        return update("TBL_MSG", values, whereClause, whereArgs);
    }

    /**
     * 메세지ID로 메세지 삭제
     * @param MsgId : 메세지ID
     */
    public long deleteMsgId(String MsgId) {
        // Same soft delete keyed by MSG_ID, affecting every row with that id.
        ContentValues values = new ContentValues();
        values.put("DEL_YN", "Y");
        String whereClause = "MSG_ID=?";
        String[] whereArgs = {MsgId};
        return update("TBL_MSG", values, whereClause, whereArgs);
    }

    /**
     * 로그 가져오기
     * @param type : "A"(API 로그), "P"(개인 로그)
     * @param date : 20140101
     */
    public Cursor selectLog(String type, String date) {
        // _DATE must match the stored text exactly; rows come back in insertion order by _ID, and
        // the caller must close the cursor.
        String sql = "SELECT *  FROM TBL_LOGS WHERE LOG_TYPE_FLAG=? AND _DATE=? ORDER BY _ID ASC ";
        return rawQuery(sql, new String[]{String.valueOf(type), String.valueOf(date)});
    }

    /**
     * 로그 추가
     * @param logs : Logs 객체
     */
    public long insertLog(Logs logs) {
        ContentValues values = new ContentValues();
        values.put("_DATE", logs.date);
        values.put("_TIME", logs.time);
        values.put("LOG_TYPE_FLAG", logs.logFlag);

        // Columns of the other log type stay NULL; a flag other than 'A' or 'P' stores only date,
        // time and flag.
        if("A".equals(logs.logFlag)) {
            values.put("API", logs.api);
            values.put("PARAM", logs.param);
            values.put("RESULT", logs.result);
        } else if("P".equals(logs.logFlag)) {
            values.put("PRIVATELOG", logs.privateLog);
        }

        return insert("TBL_LOGS", null, values);
    }

    /**
     * 로그 삭제
     * @param date : 20140101
     */
    public long deleteLog(String date) {
        // Hard-deletes every log of that day, whatever its type.
        return delete("TBL_LOGS", "_DATE=?", new String[]{date});
    }

    /**
     * 데이터 가져오기
     * @param key : key 값
     */
    public Cursor selectKey(String key) {
        String sql = "SELECT *  FROM TBL_DATA WHERE KEY=?";
        return rawQuery(sql, new String[]{String.valueOf(key)});
    }

    /**
     * Key 값의 존재 여부 확인, 0 = false, 0 > true
     */
    public int selectKeyData(String key) {
        // Returns how many rows hold the key, which can exceed 1 because duplicates are allowed; 0
        // means the key is absent.
        int i = 0;
        String sql = "SELECT COUNT(0) FROM TBL_DATA WHERE KEY=?";
        Cursor c = rawQuery(sql, new String[]{String.valueOf(key)});
        if(c != null) {
            try {
                if(c.moveToFirst()) {
                    i = c.getInt(0);
                }
            } catch(Exception e) {
                return i;
            } finally {
                c.close();
            }
        }

        return i;
    }

    /**
     * 값 저장
     * @param data : Data 객체
     */
    public long insertDataValue(Data data) {
        // Always adds a new row, even when the key already exists.
        ContentValues values = new ContentValues();
        values.put("KEY", data.key);
        values.put("VALUE", data.value);
        return insertData(values);
    }

    /**
     * 값 저장
     */
    public long insertData(ContentValues values) {
        return insert("TBL_DATA", null, values);
    }

    /**
     * 값 업데이트
     */
    public long updateDataValue(String key, String value) {
        // Changes VALUE in every row with this key; an absent key writes nothing and needs
        // insertDataValue instead.
        ContentValues values = new ContentValues();
        values.put("VALUE", value);
        String whereClause = "KEY=?";
        String[] whereArgs = {key};
        return update("TBL_DATA", values, whereClause, whereArgs);
    }

    /**
     * 커서로부터 columnName column에서 string 값을 가져온다.
     */
    public static String getStringFromCursor(Cursor c, String columnName) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no such
        // column.
        return c.getString(c.getColumnIndexOrThrow(columnName));
    }

    /**
     * 테이블 내용을 확인하는 테스트함수
     */
    public void showAllTable(String...tables) {

        // Debug dump: for each named table, logs a header, the column names joined by '|', then
        // one '|'-joined line per row.
        for(String tableName : tables) {

            CLog.d("-----------------------------------" + "table name:" + tableName + "-----------------------------------");
            Cursor c = query(tableName, null, null, null, null, null, null);

            CLog.d("======== column ========");
            StringBuilder columnList = new StringBuilder();
            for(String columnName : c.getColumnNames()) {
                columnList.append(columnName + "|");
            }

            CLog.d(columnList.toString());
            CLog.d("========  data  ========");

            // A new cursor sits before its first row, so moveToNext starts at row one and an empty
            // table logs only the headers.
            while(c.moveToNext()) {

                StringBuilder dataRow = new StringBuilder();
                for(String columnName : c.getColumnNames()) {
                    dataRow.append(getStringFromCursor(c, columnName) + "|");
                }

                CLog.d(dataRow.toString() + "\n");
            }

            CLog.d("----------------------------------------------------------------------");
            CLog.d(" ");
        }
    }

    /**
     * 테스트 용 데이터 입력
     * @param msgCode : 메세지그룹 코드
     * @param cnt : 개수
     */
    public void testInsertMsgGrp(String msgCode, int cnt) {

        Msg msg = null;
        // Inserts cnt messages with USER_MSG_ID 0 to cnt-1 and a MSG_ID built by string
        // concatenation, so i=12 gives '100012'.
        for(int i = 0; i < cnt; i++) {

            msg = new Msg();
            msg.userMsgId = String.valueOf(i);
            msg.msgGrpNm = "테스트";
            msg.pushTitle = "push title";
            msg.pushMsg = "push message" + i;
            msg.msgText = "message text";
            msg.msgGrpCd = msgCode;
            msg.msgId = "1000" + i;
            msg.msgType = "A";
            // Math.random() * 2 lies in [0, 2), so the cast yields 0 or 1 and each message is read
            // or unread with even odds.
            int rnd = (int)(Math.random() * 2D);
            if(rnd > 0) {
                msg.readYn = "Y";
            } else {
                msg.readYn = "N";
            }
            msg.expireDate = "20140224000000";
            msg.regDate = "20140211215500";

            insertMsg(msg);
        }

        MsgGrp msgGrp = new MsgGrp();
        // With cnt 0 the loop never runs and msg is still null, so this line throws
        // NullPointerException.
        msgGrp.msgGrpNm = msg.msgGrpNm;
        msgGrp.msgText = msg.msgText;
        msgGrp.msgGrpCd = msg.msgGrpCd;
        msgGrp.msgId = msg.msgId;
        msgGrp.msgType = msg.msgType;
        msgGrp.newMsgCnt = "" + cnt;
        msgGrp.regDate = msg.regDate;

        // The group is inserted from the last message, so its MSG_ID is the last one, and
        // NEW_MSG_CNT counts all rows with msgCode.
        insertMsgGrp(msg);
    }

    /**
     * 로그 테스트
     */
    public void testInsertLogs(String type, int cnt) {

        // Inserts cnt logs for one fixed day; _TIME is '14122' plus the index, so i=3 gives
        // '141223' and i=10 the seven-character '1412210'.
        for(int i = 0; i < cnt; i++) {

            Logs logs = new Logs();
            logs.date = "20140204";
            logs.time = "14122" + i;
            logs.logFlag = type;

            if("A".equals(type)) {
                logs.api = "deviceCert";
                logs.param = "{\"asdasdasdasdasd\"}";
                logs.result = "{\"asdasd\":\"asdasdasd\"}";
            } else if("P".equals(type)) {
                logs.privateLog = "1";
            }

            insertLog(logs);
        }
    }

    /**
     * 로그 테스트
     */
    public void testSelectLogs(String type, String date) {

        // Collects every matching row into one string and logs it in a single call.
        Cursor c = selectLog(type, date);

        StringBuilder dataList = new StringBuilder();
        while(c.moveToNext()) {
            StringBuilder dataRow = new StringBuilder();
            for(String columnName : c.getColumnNames()) {
                dataRow.append(getStringFromCursor(c, columnName) + "|");
            }

            dataList.append(dataRow.toString() + "\n");
        }

        CLog.d("========  data  ========");
        CLog.d(dataList.toString());
    }

    /**
     * 로그 테스트
     */
    public void testDelectLogs(String date) {
        deleteLog(date);
    }

    /**
     * 수정 유틸 테스트
     */
    public void testUpdateLogs() {

        // Rewrites log times that start with '24' to start with '00', e.g. '241530' becomes
        // '001530', updating each row by its _ID while the cursor still walks the table.
        String sql = "SELECT *  FROM TBL_LOGS";

        Cursor c = rawQuery(sql, null);

        CLog.e("" + c.getCount());
        while(c.moveToNext()) {

            Logs logs = new Logs(c);
            CLog.e(logs.id + " " + logs.time);
            int index = logs.time.indexOf("24");

            // index == 0 already implies index != -1, so only times beginning with '24' change; a
            // later '24', as in '122400', is left alone.
            if(index != -1 && index == 0) {
                String temp = logs.time.substring(2, logs.time.length());
                logs.time = "00" + temp;

                CLog.e(logs.id + " " + logs.time);

                CLog.e("" + testUpdate(logs.id, logs.time));
            }
        }
    }

    /**
     * 수정 유틸 테스트
     */
    public long testUpdate(String id, String time) {
        // Sets _TIME on the log row whose _ID equals id.
        ContentValues values = new ContentValues();
        values.put("_TIME", time);
        return update("TBL_LOGS", values, "_ID=?", new String[]{id});
    }
}
