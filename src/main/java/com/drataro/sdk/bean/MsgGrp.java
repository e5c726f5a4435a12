/*
 * Describes one row of TBL_MSG_GRP: a message-group record with group name and code, message id,
 * text and type, a new-message count and a registration date. CREATE_MSG_GRP builds the schema.
 * The Cursor constructor copies every column of the current row into String fields, so INTEGER
 * columns arrive as decimal text.
 */
package com.drataro.sdk.bean;

import android.database.Cursor;

public class MsgGrp {

    public static final String TABLE_NAME   = "TBL_MSG_GRP";

    public static final String _ID   		= "_id";
    public static final String USER_MSG_ID  = "USER_MSG_ID";
    public static final String MSG_GRP_NM   = "MSG_GRP_NM";
    public static final String MSG_TEXT     = "MSG_TEXT";
    public static final String MSG_GRP_CD   = "MSG_GRP_CD";
    public static final String MSG_ID       = "MSG_ID";
    public static final String MSG_TYPE     = "MSG_TYPE";
    public static final String NEW_MSG_CNT  = "NEW_MSG_CNT";
    public static final String REG_DATE     = "REG_DATE";

    /**
     * NEW_MSG_CNT defaults to 0, so an insert that omits it stores 0, which matches the "0"
     * default of newMsgCnt.
     */
    public static final String CREATE_MSG_GRP =
        "CREATE TABLE " + MsgGrp.TABLE_NAME +
            "( " +
            MsgGrp._ID           + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            MsgGrp.USER_MSG_ID   + " INTEGER, " +
            MsgGrp.MSG_GRP_NM    + " TEXT, " +
            MsgGrp.MSG_TEXT      + " TEXT, " +
            MsgGrp.MSG_GRP_CD    + " TEXT, " +
            MsgGrp.MSG_ID        + " INTEGER, " +
            MsgGrp.MSG_TYPE      + " TEXT, " +
            MsgGrp.NEW_MSG_CNT    + " INTEGER DEFAULT 0, " +
            MsgGrp.REG_DATE      + " TEXT " +
            ");";

    public static final int ROW_COUNT = 30;


    /**
     * All fields are Strings, even for INTEGER columns; an id of "-1" marks an object not loaded
     * from the table.
     */
    public String id			= "-1";
    public String userMsgId		= "";
    public String msgGrpNm      = "";
    public String msgText       = "";
    public String msgGrpCd      = "";
    public String msgId         = "";
    public String msgType       = "";
    public String newMsgCnt     = "0";
    public String regDate       = "";


    public MsgGrp() {

    }

    /**
     * All nine columns must be in the cursor's projection, or getColumnIndexOrThrow throws
     * IllegalArgumentException. getString on an INTEGER column returns its text, so a count of 3
     * becomes "3". A SQL NULL gives null, not the field default.
     */
    public MsgGrp(Cursor c) {
        this.id            = c.getString(c.getColumnIndexOrThrow(MsgGrp._ID));
        this.userMsgId     = c.getString(c.getColumnIndexOrThrow(MsgGrp.USER_MSG_ID));
        this.msgGrpNm      = c.getString(c.getColumnIndexOrThrow(MsgGrp.MSG_GRP_NM));
        this.msgText       = c.getString(c.getColumnIndexOrThrow(MsgGrp.MSG_TEXT));
        this.msgGrpCd      = c.getString(c.getColumnIndexOrThrow(MsgGrp.MSG_GRP_CD));
        this.msgId         = c.getString(c.getColumnIndexOrThrow(MsgGrp.MSG_ID));
        this.msgType       = c.getString(c.getColumnIndexOrThrow(MsgGrp.MSG_TYPE));
        this.newMsgCnt      = c.getString(c.getColumnIndexOrThrow(MsgGrp.NEW_MSG_CNT));
        this.regDate       = c.getString(c.getColumnIndexOrThrow(MsgGrp.REG_DATE));
    }

}
