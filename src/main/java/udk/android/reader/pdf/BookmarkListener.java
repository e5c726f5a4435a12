/*
 * Callbacks that BookmarkService fires on activate, on deactivate, and when a bookmark is added or
 * removed.
 */
package udk.android.reader.pdf;

public interface BookmarkListener {

	void onBookmarkActivated(BookmarkEvent event);

	void onBookmarkDeactivated(BookmarkEvent event);

	void onBookmarkLinkRequested(BookmarkEvent event);

	void onBookmarkUpdated(BookmarkEvent event);
}
