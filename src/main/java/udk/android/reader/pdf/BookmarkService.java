package udk.android.reader.pdf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import android.widget.EditText;
import android.widget.Toast;

/**
 * The reader's own bookmarks of a document, one per page in page order, kept in the app's
 * preferences under the document's path (not in the PDF; InternalBookmarkService keeps those).
 */
public class BookmarkService {

	private static final String PREFS = "udk.reader.bookmarks";

	private PDF pdf;
	private List<BookmarkListener> listeners = new ArrayList<BookmarkListener>();
	/**
	 * Null until the first read with a context. After that it is the cached list, in page order,
	 * with at most one bookmark per page.
	 */
	private List<Bookmark> bookmarks;

	public BookmarkService(PDF pdf) {
		this.pdf = pdf;
	}

	public void addListener(BookmarkListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(BookmarkListener listener) {
		listeners.remove(listener);
	}

	protected void fireBookmarkUpdated(BookmarkEvent event) {
		// Iterating over a copy lets a listener add or remove listeners from inside its callback.
		for (BookmarkListener listener : new ArrayList<BookmarkListener>(listeners)) {
			listener.onBookmarkUpdated(event);
		}
	}

	/** Shows the bookmarks (tells the listeners). */
	public void activate() {
		for (BookmarkListener listener : new ArrayList<BookmarkListener>(listeners)) {
			listener.onBookmarkActivated(new BookmarkEvent());
		}
	}

	public void deactivate() {
		for (BookmarkListener listener : new ArrayList<BookmarkListener>(listeners)) {
			listener.onBookmarkDeactivated(new BookmarkEvent());
		}
	}

	private String key() {
		// The file path is the preference key, so a document without a path never reads or stores
		// bookmarks.
		return pdf.getFilePath();
	}

	private synchronized List<Bookmark> load(Context context) {
		if (bookmarks == null && context == null) {
			// not read yet, and nothing to read with
			return new ArrayList<Bookmark>();
		}
		if (bookmarks == null) {
			bookmarks = new ArrayList<Bookmark>();
			if (key() != null) {
				String stored = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key(), null);
				if (stored != null) {
					// Stored text holds one line per bookmark as "page<TAB>desc", for example
					// "12\tChapter two\n".
					for (String line : stored.split("\n")) {
						int tab = line.indexOf('\t');
						// Lines with no tab, or with an empty page part, are skipped.
						if (tab > 0) {
							Bookmark b = new Bookmark();
							b.setPage(Integer.parseInt(line.substring(0, tab)));
							b.setDesc(line.substring(tab + 1));
							bookmarks.add(b);
						}
					}
				}
			}
		}
		return bookmarks;
	}

	private synchronized void store(Context context) {
		if (context == null || key() == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (Bookmark b : bookmarks) {
			// A newline inside a description would split the entry, so it becomes a space. Tabs
			// are kept because only the first tab separates the fields.
			String desc = b.getDesc() == null ? "" : b.getDesc().replace('\n', ' ');
			sb.append(b.getPage()).append('\t').append(desc).append('\n');
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		// commit writes before returning, so the stored text matches the list.
		editor.putString(key(), sb.toString()).commit();
	}

	/** Adds a bookmark, or replaces the description of the page's bookmark. */
	public void addBookmarks(Context context, Bookmark bookmark) {
		List<Bookmark> list = load(context);
		synchronized (this) {
			Bookmark present = findOfPage(list, bookmark.getPage());
			if (present != null) {
				// A page keeps only one bookmark, so the old one is replaced.
				list.remove(present);
			}
			// The new bookmark goes before the first bookmark whose page is the same or later. For
			// pages [2, 5, 9], adding page 7 inserts at index 2.
			int at = 0;
			while (at < list.size() && list.get(at).getPage() < bookmark.getPage()) {
				at++;
			}
			list.add(at, bookmark);
			store(context);
		}
		BookmarkEvent event = new BookmarkEvent();
		event.bookmark = bookmark;
		fireBookmarkUpdated(event);
	}

	public void removeBookmarks(Context context, Bookmark bookmark) {
		List<Bookmark> list = load(context);
		boolean removed;
		synchronized (this) {
			Bookmark present = findOfPage(list, bookmark.getPage());
			// The match is by page, not identity, so any bookmark with the same page removes the
			// stored one.
			removed = present != null && list.remove(present);
			if (removed) {
				store(context);
			}
		}
		// Listeners are told outside the lock, and only when something was removed.
		if (removed) {
			BookmarkEvent event = new BookmarkEvent();
			event.bookmark = bookmark;
			fireBookmarkUpdated(event);
		}
	}

	private static Bookmark findOfPage(List<Bookmark> list, int page) {
		for (Bookmark b : list) {
			if (b.getPage() == page) {
				return b;
			}
		}
		return null;
	}

	public Bookmark getBookmark(Context context, int idx) {
		// An index outside the list throws IndexOutOfBoundsException.
		return load(context).get(idx);
	}

	public int getBookmarkCount(Context context) {
		return load(context).size();
	}

	public Bookmark getBookmarkOfPage(Context context, int pageNo) {
		return findOfPage(load(context), pageNo);
	}

	public List<Bookmark> getBookmarks(Context context) {
		return new ArrayList<Bookmark>(load(context));
	}

	/** Whether the page has a bookmark among those read so far. */
	public boolean isBookmarked(int pageNo) {
		// load(null) never reads preferences, so this gives false until the bookmarks have been
		// read once with a context.
		return findOfPage(load(null), pageNo) != null;
	}

	/** The list is kept in page order, so nothing moves here. */
	public void reorderBookmarkForAdd(Context context, int idx) {
	}

	public void reorderBookmarkForRemove(Context context, int idx) {
	}

	/** The number of bookmarks kept for the document at the path. */
	public int getCountOfBookmark(Context context, String path) {
		if (path == null) {
			return 0;
		}
		// The open document is counted from its cached list. Any other path is read from the
		// stored text, which needs a non-null context.
		if (path.equals(key())) {
			return load(context).size();
		}
		String stored = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(path, null);
		int count = 0;
		if (stored != null) {
			for (String line : stored.split("\n")) {
				if (line.indexOf('\t') > 0) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Toggles the bookmark of the current page: a bookmarked page loses it at once; otherwise a
	 * dialog asks for the description (prompt) and adds it on confirm. The added or deleted message
	 * is shown as a toast.
	 */
	public void uiThreatBookmark(final Context context, String prompt, final String addedMessage, final String deletedMessage,
			String confirm, String cancel) {
		// The page is taken now, so the dialog adds to the page that was current at the tap, even
		// if the view moves on.
		final int page = pdf.getPage();
		Bookmark present = getBookmarkOfPage(context, page);
		if (present != null) {
			// A bookmarked page loses its bookmark at once, without a dialog.
			removeBookmarks(context, present);
			Toast.makeText(context, deletedMessage, Toast.LENGTH_SHORT).show();
			return;
		}
		final EditText input = new EditText(context);
		new AlertDialog.Builder(context).setTitle(prompt).setView(input)
				.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bookmark bookmark = new Bookmark();
						bookmark.setPage(page);
						bookmark.setDesc(input.getText().toString());
						addBookmarks(context, bookmark);
						Toast.makeText(context, addedMessage, Toast.LENGTH_SHORT).show();
					}
				}).setNegativeButton(cancel, null).show();
	}
}
