/*
 * Describes one row of TBL_LOGS, a log table that holds two kinds of entry told apart by
 * LOG_TYPE_FLAG: API entries with their parameters and result, and free-text private entries.
 * CREAT_LOGS builds the schema. The Cursor constructor copies a row into the public fields and
 * reads only the columns that belong to that row's kind.
 */
package com.drataro.sdk.bean;

import android.database.Cursor;

public class Logs {

    public static final String START = "0";
    public static final String SUCCSESS = "1";
    public static final String FAIL = "2";
    public static final String STOP = "3";

    public static final String TYPE_A = "A";
    public static final String TYPE_P = "P";

    public static final String TABLE_NAME = "TBL_LOGS";

    public static final String _ID             = "_ID";
    public static final String _DATE            = "_DATE";
    public static final String _TIME            = "_TIME";
    public static final String LOG_TYPE_FLAG    = "LOG_TYPE_FLAG";   // A : api log  /  P : private log
    public static final String API              = "API";
    public static final String PARAM            = "PARAM";
    public static final String RESULT           = "RESULT";
    public static final String PRIVATELOG       = "PRIVATELOG";

    public static final String CREAT_LOGS =
        "CREATE TABLE " + Logs.TABLE_NAME +
        "(" +
        Logs._ID            + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
        Logs._DATE          + " TEXT, " +
        Logs._TIME          + " TEXT, " +
        Logs.LOG_TYPE_FLAG  + " TEXT, " +
        Logs.API            + " TEXT, " +
        Logs.PARAM          + " TEXT, " +
        Logs.RESULT         + " TEXT, " +
        Logs.PRIVATELOG     + " TEXT " +
        ");";

    /**
     * "-1" marks an object not read from the table, since AUTOINCREMENT gives stored rows ids
     * starting at 1.
     */
    public String id 			= "-1";
    public String date			= "";
    public String time			= "";
    public String logFlag       = "";
    public String api           = "";
    public String param         = "";
    public String result        = "";
    public String privateLog    = "";


    public Logs() {

    }

    /**
     * The cursor must sit on a row and include _ID and LOG_TYPE_FLAG, plus the columns for that
     * row's kind, or getColumnIndexOrThrow throws.
     */
    public Logs(Cursor c) {
        this.id      = c.getString(c.getColumnIndexOrThrow(Logs._ID));
        this.logFlag = c.getString(c.getColumnIndexOrThrow(Logs.LOG_TYPE_FLAG));

        // Calling equals on the constant means a NULL flag does not throw. Any flag other than A
        // or P leaves every field except id and logFlag at its default. For an A row PRIVATELOG is
        // never read, so privateLog stays "".
        if (TYPE_A.equals(this.logFlag)) {
            this.date            = c.getString(c.getColumnIndexOrThrow(Logs._DATE));
            this.time            = c.getString(c.getColumnIndexOrThrow(Logs._TIME));
            this.api             = c.getString(c.getColumnIndexOrThrow(Logs.API));
            this.param           = c.getString(c.getColumnIndexOrThrow(Logs.PARAM));
            this.result          = c.getString(c.getColumnIndexOrThrow(Logs.RESULT));
        } else if (TYPE_P.equals(this.logFlag)) {
            this.date            = c.getString(c.getColumnIndexOrThrow(Logs._DATE));
            this.time            = c.getString(c.getColumnIndexOrThrow(Logs._TIME));
            this.privateLog      = c.getString(c.getColumnIndexOrThrow(Logs.PRIVATELOG));
        }
    }
}
