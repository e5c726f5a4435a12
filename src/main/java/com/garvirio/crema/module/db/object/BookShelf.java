package com.garvirio.crema.module.db.object;

import com.garvirio.crema.module.db.TableObject;

/**
 * Row of the BookShelf table. type "1" is the default shelf, "4" a shelf the user made, and
 * "5", "6", "7" the read-state shelves (read, reading, not read) that DBHelper.addSystemBookShelf
 * adds; books are not filed under those by bookshelfId.
 */
public class BookShelf extends TableObject {
	public String bookshelfId;
	public String type;
	public String name;
	public String sequence;

	public boolean isSystemBookshelf() {
		// The constant comes first, so a null type simply counts as no system shelf.
		return "5".equals(type) || "6".equals(type) || "7".equals(type);
	}
}
