/*
 * Holds one logon entry as public fields and returns a field's value by column name, with the
 * names listed in Table.
 */
package com.soltetor.viewer;

public class KephLogon {
	public String lib_id;
	public String user_id;
	public String user_passwd;
	public boolean is_bookmark;
	public boolean is_direct;
	public int logon_seq;
	public String unique_id;

	/**
	 * The boolean fields come back boxed as Boolean and logon_seq as Integer. Any unknown name
	 * gives an empty string, and a null name throws NullPointerException.
	 */
	public Object getValue(String string) {
		return string.equals(Table.COLUMN_LIB_ID) ? lib_id : string.equals(Table.COLUMN_USER_ID) ? user_id : 
			string.equals(Table.COLUMN_USER_PASSWD) ? user_passwd : string.equals(Table.COLUMN_IS_BOOKMARK) ? is_bookmark:
				string.equals(Table.COLUMN_IS_DIRECT) ? is_direct: string.equals(Table.COLUMN_LOGON_SEQ) ? logon_seq: string.equals(Table.COLUMN_UNIQUE_ID) ? unique_id: "" ;
	}	
	
	public static class Table {
		public static final String COLUMN_LIB_ID = "lib_id";
		public static final String COLUMN_USER_ID = "user_id";
		public static final String COLUMN_USER_PASSWD = "user_passwd";
		public static final String COLUMN_IS_BOOKMARK = "is_bookmark";
		public static final String COLUMN_IS_DIRECT = "is_direct";
		public static final String COLUMN_LOGON_SEQ = "logon_seq";
		public static final String COLUMN_UNIQUE_ID = "unique_id";
		
		/**
		 * Lists the same seven names that getValue checks, in field order.
		 */
		public static final String[] COLUMNS = new String[] {COLUMN_LIB_ID, COLUMN_USER_ID, COLUMN_USER_PASSWD, COLUMN_IS_BOOKMARK, COLUMN_IS_DIRECT, COLUMN_LOGON_SEQ, COLUMN_UNIQUE_ID };
	}
}
