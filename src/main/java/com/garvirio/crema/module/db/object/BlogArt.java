package com.garvirio.crema.module.db.object;

import com.garvirio.crema.lunar.sync.connection.response.ResBlogArtList;
import com.garvirio.crema.module.db.TableObject;

/**
 * Row of the BlogArt table (notices and FAQ kept for offline reading); every public String field
 * is one column, blogType tells the list the row belongs to.
 */
public class BlogArt extends TableObject {
	public String blogType;
	public String artSeqNo;
	public String artTitle;
	public String artContent;
	public String artReagDate;

	public BlogArt() {
	}

	public BlogArt(String blogType, ResBlogArtList.BlogArt art) {
		this.blogType = blogType;
		// ArtSeqNo is an int in the reply, but every column here is a String, so its decimal text
		// is stored.
		this.artSeqNo = Integer.toString(art.ArtSeqNo);
		this.artTitle = art.ArtTitle;
		this.artContent = art.ArtContent;
		this.artReagDate = art.ArtRegDate;
	}
}
