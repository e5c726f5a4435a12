/*
 * Holds one row of the local TBL_MSG table as public string fields, along with the table and
 * column names used to query it. One constructor reads a row from a Cursor; another takes one item
 * of the newMsg.m response list. The no-argument constructor keeps the field defaults. Those are
 * "" for text, "N" for the read and deleted flags, and "-1" for the local row id.
 */
package com.drataro.sdk.bean;

import android.database.Cursor;

import org.json.JSONObject;

public class Msg {

    public static final String TABLE_NAME   = "TBL_MSG";

    /**
     * _id is the local row key. USER_MSG_ID is the key used to decide whether a received message
     * updates an existing row or is inserted.
     */
    public static final String _ID          = "_id";
    public static final String USER_MSG_ID  = "USER_MSG_ID";
    public static final String MSG_GRP_NM   = "MSG_GRP_NM";
    public static final String APP_LINK     = "APP_LINK";
    public static final String ICON_NAME    = "ICON_NAME";
    public static final String MSG_ID       = "MSG_ID";
    public static final String PUSH_TITLE   = "PUSH_TITLE";
    public static final String PUSH_MSG     = "PUSH_MSG";
    public static final String MSG_TEXT     = "MSG_TEXT";
    public static final String MAP1         = "MAP1";
    public static final String MAP2         = "MAP2";
    public static final String MAP3         = "MAP3";
    public static final String MSG_TYPE     = "MSG_TYPE";
    public static final String READ_YN      = "READ_YN";
    public static final String DEL_YN       = "DEL_YN";
    public static final String EXPIRE_DATE  = "EXPIRE_DATE";
    public static final String REG_DATE     = "REG_DATE";
    public static final String MSG_GRP_CD   = "MSG_GRP_CD";

    /**
     * Stays "-1" unless the message is read from a cursor; the JSON constructor does not set it.
     */
    public String id            = "-1";
    public String userMsgId     = "";
    public String msgGrpNm      = "";
    public String appLink       = "";
    public String iconName      = "";
    public String msgId         = "";
    public String pushTitle     = "";
    public String pushMsg       = "";
    public String msgText       = "";
    public String map1          = "";
    public String map2          = "";
    public String map3          = "";
    public String msgType       = "";
    public String readYn        = "N";
    public String delYn         = "N";
    public String expireDate    = "";
    public String regDate       = "";
    public String msgGrpCd      = "";


    public Msg() {

    }

    /**
     * The cursor must be on a row, and its projection must include all eighteen columns above.
     * getColumnIndexOrThrow throws IllegalArgumentException for a missing column.
     */
    public Msg(Cursor c) {
        this.id          = c.getString(c.getColumnIndexOrThrow(Msg._ID));
        // getString returns null for a SQL NULL column, so fields read here can be null rather
        // than their "" defaults.
        this.userMsgId   = c.getString(c.getColumnIndexOrThrow(Msg.USER_MSG_ID));
        this.msgGrpNm    = c.getString(c.getColumnIndexOrThrow(Msg.MSG_GRP_NM));
        this.appLink     = c.getString(c.getColumnIndexOrThrow(Msg.APP_LINK));
        this.iconName    = c.getString(c.getColumnIndexOrThrow(Msg.ICON_NAME));
        this.msgId       = c.getString(c.getColumnIndexOrThrow(Msg.MSG_ID));
        this.pushTitle   = c.getString(c.getColumnIndexOrThrow(Msg.PUSH_TITLE));
        this.pushMsg     = c.getString(c.getColumnIndexOrThrow(Msg.PUSH_MSG));
        this.msgText     = c.getString(c.getColumnIndexOrThrow(Msg.MSG_TEXT));
        this.map1        = c.getString(c.getColumnIndexOrThrow(Msg.MAP1));
        this.map2        = c.getString(c.getColumnIndexOrThrow(Msg.MAP2));
        this.map3        = c.getString(c.getColumnIndexOrThrow(Msg.MAP3));
        this.msgType     = c.getString(c.getColumnIndexOrThrow(Msg.MSG_TYPE));
        this.readYn      = c.getString(c.getColumnIndexOrThrow(Msg.READ_YN));
        this.delYn       = c.getString(c.getColumnIndexOrThrow(Msg.DEL_YN));
        this.expireDate  = c.getString(c.getColumnIndexOrThrow(Msg.EXPIRE_DATE));
        this.regDate     = c.getString(c.getColumnIndexOrThrow(Msg.REG_DATE));
        this.msgGrpCd    = c.getString(c.getColumnIndexOrThrow(Msg.MSG_GRP_CD));
    }

    /**
     * newMsg.m 응답 list 의 한 항목. 없는 값은 "" (읽음 여부는 "N").
     */
    public Msg(JSONObject json) {
        // optString turns absent keys into "" and numbers into text, so {"userMsgId":125} gives
        // "125".
        this.userMsgId   = json.optString("userMsgId");
        this.msgGrpNm    = json.optString("msgGrpNm");
        this.appLink     = json.optString("appLink");
        this.iconName    = json.optString("iconName");
        this.msgId       = json.optString("msgId");
        this.pushTitle   = json.optString("pushTitle");
        this.pushMsg     = json.optString("pushMsg");
        this.msgText     = json.optString("msgText");
        this.map1        = json.optString("map1");
        this.map2        = json.optString("map2");
        this.map3        = json.optString("map3");
        this.msgType     = json.optString("msgType");
        this.readYn      = json.optString("readYn", "N");
        // A received message is always stored as not deleted, whatever the response carries.
        this.delYn       = "N";
        this.expireDate  = json.optString("expireDate");
        this.regDate     = json.optString("regDate");
        this.msgGrpCd    = json.optString("msgGrpCd");
    }

    @Override
    public String toString() {
        // Shows only the ids, group and read flag, leaving out titles and message text.
        return "Msg(userMsgId=" + userMsgId + ", msgId=" + msgId + ", grp=" + msgGrpCd + ", read=" + readYn + ")";
    }
}
