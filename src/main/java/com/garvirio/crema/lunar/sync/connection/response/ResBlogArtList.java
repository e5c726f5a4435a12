/*
 * Blog article list response. It extends CremaJsonObject directly, so it has no resultCode or
 * isSuccess. Its sequence number and read count are ints.
 */
package com.garvirio.crema.lunar.sync.connection.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

import java.util.ArrayList;

public class ResBlogArtList extends CremaJsonObject {
	public ArrayList<BlogArt> Items;
	
	public class BlogArt extends CremaJsonObject {
		public int ArtSeqNo;
		public String ArtTitle;
		public String ArtContent;
		public int ArtReadCnt;
		public String ArtRegDate;
	}
}
