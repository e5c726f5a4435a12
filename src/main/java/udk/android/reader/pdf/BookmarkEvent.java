package udk.android.reader.pdf;

/**
 * A bookmark event: the bookmark concerned, if any.
 */
public class BookmarkEvent {

	/**
	 * Null for activate and deactivate events; set for update events.
	 */
	public Bookmark bookmark;
}
