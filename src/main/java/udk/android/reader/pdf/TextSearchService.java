/*
 * Runs a keyword search on a background thread. Pages 1 to the page count are tested one by one
 * with pdf.fastFindTextInPage, and each matching page is appended to searchedPages under this
 * object's monitor. Listeners hear a started event, one event per matching page, and a finished
 * event unless the search was stopped. The synchronized getters read that list from other threads,
 * and searching and nowProcessingTotal are volatile for the same reason. startSearch and
 * disposeSearch both call stopSearch first; from another thread, it interrupts and joins the old
 * thread before any state is reset.
 */
package udk.android.reader.pdf;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the whole document for a keyword on its own thread, page by page, and keeps the pages
 * that match in order. A new search or disposeSearch stops the one running.
 */
public class TextSearchService {

	private PDF pdf;
	private List<TextSearchListener> listeners = new ArrayList<TextSearchListener>();
	private List<Integer> searchedPages = new ArrayList<Integer>();
	private Thread searchThread;
	private volatile boolean searching;
	private volatile int nowProcessingTotal;
	private String keyword;

	public TextSearchService(PDF pdf) {
		this.pdf = pdf;
	}

	public void addListener(TextSearchListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(TextSearchListener listener) {
		listeners.remove(listener);
	}

	public String getKeyword() {
		return keyword;
	}

	public boolean isSearchingNow() {
		return searching;
	}

	/** How many pages have been searched. */
	public int getNowProcessingTotal() {
		return nowProcessingTotal;
	}

	/** How many pages have matched. */
	public synchronized int getNowSearchedTotal() {
		return searchedPages.size();
	}

	public synchronized int getSearchedPageCount() {
		return searchedPages.size();
	}

	public synchronized int getSearchedPageForPosition(int position) {
		return searchedPages.get(position);
	}

	public synchronized List<Integer> getSearchedPages() {
		return new ArrayList<Integer>(searchedPages);
	}

	/**
	 * Starts a search of every page for the keyword; an empty keyword or a closed document
	 * starts nothing.
	 */
	public void startSearch(final String keyword, final boolean matchCase, final boolean wholeWord, final int options) {
		// Stopping comes before the argument check, so a call with an empty keyword still ends the
		// running search.
		stopSearch();
		if (keyword == null || keyword.length() == 0 || !pdf.isOpened()) {
			return;
		}
		this.keyword = keyword;
		synchronized (this) {
			searchedPages.clear();
		}
		nowProcessingTotal = 0;
		searching = true;
		searchThread = new Thread("TextSearch") {
			@Override
			public void run() {
				fire(0, 0);
				int pageCount = pdf.getPageCount();
				// Pages are numbered from 1. The loop also ends once searching is cleared or the
				// thread is interrupted, so a stop takes effect after the page being searched.
				for (int page = 1; page <= pageCount && searching && !isInterrupted(); page++) {
					if (!pdf.isOpened()) {
						break;
					}
					boolean found = pdf.fastFindTextInPage(page, keyword, matchCase, wholeWord, options);
					nowProcessingTotal = page;
					if (found) {
						synchronized (TextSearchService.this) {
							searchedPages.add(page);
						}
						fire(1, page);
					}
				}
				// Read before clearing. It is true when the loop ran out of pages or the document
				// closed, and false after a stop, so a stopped search sends no finished event.
				boolean finished = searching;
				searching = false;
				if (finished) {
					fire(2, 0);
				}
			}
		};
		searchThread.start();
	}

	private void stopSearch() {
		searching = false;
		Thread thread = searchThread;
		searchThread = null;
		// Joining the current thread would wait forever, so a call from the search thread itself,
		// such as from a listener, only clears the flag.
		if (thread != null && thread != Thread.currentThread()) {
			thread.interrupt();
			try {
				thread.join();
			} catch (InterruptedException e) {
				// Restores the caller's interrupt status instead of swallowing it.
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Stops the search and forgets its results. */
	public void disposeSearch() {
		stopSearch();
		synchronized (this) {
			searchedPages.clear();
		}
		nowProcessingTotal = 0;
		// Fired after the clear, so the event carries a count of 0 but still the old keyword,
		// which is nulled only afterwards.
		fire(3, 0);
		keyword = null;
	}

	private void fire(int kind, int page) {
		TextSearchEvent event = new TextSearchEvent();
		event.keyword = keyword;
		event.page = page;
		event.searchedCountTotal = getSearchedPageCount();
		// Iterates a copy, so a listener may add or remove listeners while it is being notified.
		for (TextSearchListener listener : new ArrayList<TextSearchListener>(listeners)) {
			switch (kind) {
			case 0:
				listener.onTextSearchStarted(event);
				break;
			case 1:
				listener.onTextSearchedInPage(event);
				break;
			case 2:
				listener.onTextSearchFinished(event);
				break;
			default:
				listener.onTextSearchDisposed(event);
			}
		}
	}
}
