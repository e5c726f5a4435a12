/*
 * Holds one annotation as public fields and looks up a field's value by its column name. The
 * nested Table class lists those names.
 */
package com.soltetor.viewer;

public class KephAnnotation {
	
	public String internal_id;
	public String anno_type;
	public String anno_id;
	
	public int page_no;
	public String fid_fragment;
	public String fid_resource;
	public String chapter;
	public String text;
	public String anno_color;
	public String reg_date;

	/**
	 * Checks each column name in turn. page_no comes back boxed as an Integer, an unknown name
	 * gives an empty string, and a null name throws NullPointerException.
	 */
	public Object getValue(String string) {
		return string.equals(Table.COLUMN_INTERNAL_ID) ? internal_id : string.equals(Table.COLUMN_ANNO_TYPE) ? anno_type : 
			string.equals(Table.COLUMN_ANNO_ID) ? anno_id : string.equals(Table.COLUMN_PAGE_NO) ? page_no:
				string.equals(Table.COLUMN_FID_FRAGMENT) ? fid_fragment : string.equals(Table.COLUMN_FID_RESOURCE) ? fid_resource : 
					string.equals(Table.COLUMN_CHAPTER) ? chapter : string.equals(Table.COLUMN_TEXT) ? text : 
						string.equals(Table.COLUMN_ANNO_COLOR) ? anno_color : string.equals(Table.COLUMN_REG_DATE) ? reg_date : "";
	}
	
	/**
	 * Column names match the field names exactly, and COLUMNS lists them in the order the fields
	 * are declared.
	 */
	public static class Table {
		public static final String COLUMN_INTERNAL_ID = "internal_id";
		public static final String COLUMN_ANNO_TYPE = "anno_type";
		public static final String COLUMN_ANNO_ID = "anno_id";
		public static final String COLUMN_PAGE_NO = "page_no";
		public static final String COLUMN_FID_FRAGMENT = "fid_fragment";
		public static final String COLUMN_FID_RESOURCE = "fid_resource";
		public static final String COLUMN_CHAPTER = "chapter";
		public static final String COLUMN_TEXT = "text";
		public static final String COLUMN_ANNO_COLOR = "anno_color";
		public static final String COLUMN_REG_DATE = "reg_date";
		
		/**
		 * Every column that getValue recognizes is listed here, so looping over COLUMNS reads
		 * every field.
		 */
		public static final String[] COLUMNS = new String[] { COLUMN_INTERNAL_ID, COLUMN_ANNO_TYPE, COLUMN_ANNO_ID, COLUMN_PAGE_NO, COLUMN_FID_FRAGMENT, COLUMN_FID_RESOURCE, COLUMN_CHAPTER, COLUMN_TEXT, COLUMN_ANNO_COLOR, COLUMN_REG_DATE };
	}
}
