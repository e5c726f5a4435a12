/*
 * Holds one key/value pair stored as text in TBL_DATA; CREATE_DATA is the table's schema, and the
 * Cursor constructor fills both fields from the cursor's current row.
 */
package com.drataro.sdk.bean;

import android.database.Cursor;

public class Data {
    public static final String TABLE_NAME = "TBL_DATA";

    public static final String KEY   = "KEY";
    public static final String VALUE = "VALUE";

    public static final String CREATE_DATA =
        "CREATE TABLE " + Data.TABLE_NAME +
            "( " +
            Data.KEY   + " TEXT, " +
            Data.VALUE + " TEXT " +
            ");";


    public String key   = "";
    public String value = "";


    public Data() {

    }

    /**
     * Reads by column name, so the cursor must include KEY and VALUE or getColumnIndexOrThrow
     * throws; a SQL NULL becomes a null field rather than "".
     */
    public Data(Cursor c) {
        this.key   = c.getString(c.getColumnIndexOrThrow(Data.KEY));
        this.value = c.getString(c.getColumnIndexOrThrow(Data.VALUE));
    }

}
