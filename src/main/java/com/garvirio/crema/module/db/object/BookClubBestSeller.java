package com.garvirio.crema.module.db.object;

import com.garvirio.crema.module.db.TableObject;

/**
 * Row of the BookClubBestSeller table (DBHelper); every public String field is one column.
 */
public class BookClubBestSeller extends TableObject {
	/**
	 * There are no defaults here, so an unset column is null, not "".
	 */
	public String productId;
	public String ebookCode;
	public String period;
}
