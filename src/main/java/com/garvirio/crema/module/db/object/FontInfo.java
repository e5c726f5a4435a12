package com.garvirio.crema.module.db.object;

import com.garvirio.crema.module.db.TableObject;

/**
 * Row of the FontInfo table (DBHelper); every public String field is one column.
 */
public class FontInfo extends TableObject {
	/**
	 * There are no defaults; an unset column stays null.
	 */
	public String fontName;
	public String fontPosType;
	public String fontFamily;
	public String url;
	public String path;
}
