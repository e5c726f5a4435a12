/*
 * Adapts the engine's listener callbacks so that subclasses receive them on the Android main
 * thread. Each final callback wraps its arguments in a Runnable and posts it to one Handler bound
 * to the main looper. There the Runnable calls the matching abstract ...OnUI method with the same
 * arguments. The incoming call returns at once, before the UI method has run, and the posted
 * Runnables run in the order they were posted. OnCurrentEpubPosition and onChangedBrightness stay
 * abstract with no Handler step, so implementations get them on whatever thread the caller uses.
 */
package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lanbevia.runaengine.epubviewer.BDBePubAnnotationItem;
import com.lanbevia.runaengine.epubviewer.BDBePubMenuType;
import com.lanbevia.runaengine.epubviewer.BDBePubPosition;
import com.lanbevia.runaengine.epubviewer.IBDBePubViewListener;
import com.garvirio.crema.module.util.Log;

/**
 * The bridging methods are final, so a subclass cannot skip the main-thread hop and implements the
 * ...OnUI counterparts instead. OnStartBrowseWithLink is the exception and can be overridden.
 */
public abstract class IBDBePubViewListenerWrapper implements IBDBePubViewListener
{

	/**
	 * Set once in the constructor and shared by every callback, so all their Runnables go into the
	 * same main-thread queue in posting order.
	 */
	private Handler handler;

	/**
	 * Kept for callers that still pass an Activity; the argument is ignored and the Handler is
	 * built exactly as by the no-argument constructor.
	 */
	@Deprecated
	public IBDBePubViewListenerWrapper(Activity activity) {
		this();
	}


	public IBDBePubViewListenerWrapper() {
		// Binding to the main looper rather than the current thread's looper lets the wrapper be
		// constructed on any thread, even one that has no Looper of its own.
		Looper looper = Looper.getMainLooper();
		this.handler = new Handler(looper);
	}

	/**
	 * Parameters are final so the anonymous Runnable can capture them; object arguments are
	 * captured by reference, not copied, so the UI method sees those objects as they are when it
	 * finally runs.
	 */
	@Override
	final public void OnSelectionData(final BDBePubMenuType menuType, final int spineId, final String start, final String end, final String startXPath, final int startXPathOffset, final String endXPath, final int endXPathOffset, final String text, final int left, final int top, final int width, final int height) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnSelectionDataOnUI(menuType, spineId, start, end, startXPath, startXPathOffset, endXPath, endXPathOffset, text, left, top, width, height);
			}
		});
	}

	/**
	 * Called on the main thread with exactly the values given to OnSelectionData, some time after
	 * that call has already returned.
	 */
	public abstract void OnSelectionDataOnUI(BDBePubMenuType menuType, int spineId, String start, String end, String startXPath, int startXPathOffset, String endXPath, int endXPathOffset, String text, int left, int top, int width, int height);

	@Override
	final public void OnReadyContent(final boolean isDual, final String cfi) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnReadyContentOnUI(isDual, cfi);
			}
		});
	}

	public abstract void OnReadyContentOnUI(boolean isDual, String cfi);

	@Override
	final public void OnPrepareContent() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnPrepareContentOnUI();
			}
		});
	}

	public abstract void OnPrepareContentOnUI();

	@Override
	final public void OnPageChanged(final int curPage, final int TotalPage) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnPageChangedOnUI(curPage, TotalPage);
			}
		});
	}

	public abstract void OnPageChangedOnUI(int curPage, int TotalPage);

	@Override
	final public void OnPageCalcStatus(final int curPage, final int TotalPage) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnPageCalcStatusOnUI(curPage, TotalPage);
			}
		});
	}

	public abstract void OnPageCalcStatusOnUI(int curPage, int TotalPage);

	@Override
	final public void OnPageCalcStart() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnPageCalcStartOnUI();
			}
		});
	}

	public abstract void OnPageCalcStartOnUI();

	/**
	 * Because all callbacks share one queue, this end notice reaches the UI after any start and
	 * status notices posted before it.
	 */
	@Override
	final public void OnPageCalcEnd(final int curPage, final int TotalPage) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnPageCalcEndOnUI(curPage, TotalPage);
			}
		});
	}

	public abstract void OnPageCalcEndOnUI(int curPage, int TotalPage);

	@Override
	final public void OnGetLastCfi(final String pageCfi) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnGetLastCfiOnUI(pageCfi);
			}
		});
	}

	public abstract void OnGetLastCfiOnUI(String pageCfi);

	@Override
	final public void OnAnnotationSelected(final BDBePubMenuType menuType, final String AnnotationId, final int x, final int y, final String AnnotationText) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnAnnotationSelectedOnUI(menuType, AnnotationId, x, y, AnnotationText);
			}
		});
	}

	public abstract void OnAnnotationSelectedOnUI(BDBePubMenuType menuType, String AnnotationId, int x, int y, String AnnotationText);

	@Override
	final public void OnAnnotationDeleted(final int result, final String AnnotationId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnAnnotationDeletedOnUI(result, AnnotationId);
			}
		});
	}

	public abstract void OnAnnotationDeletedOnUI(int result, String AnnotationId);

	@Override
	final public void OnAnnotationCreated(final int result, final BDBePubAnnotationItem ePubAnnotationItem) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnAnnotationCreatedOnUI(result, ePubAnnotationItem);
			}
		});
	}

	public abstract void OnAnnotationCreatedOnUI(int result, BDBePubAnnotationItem ePubAnnotationItem);

	@Override
	final public void OnPreviousPage(final boolean fromScroll) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnPreviousPageOnUI(fromScroll);
			}
		});
	}

	public abstract void OnPreviousPageOnUI(boolean fromScroll);

	@Override
	final public void OnNextPage(final boolean fromScroll) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnNextPageOnUI(fromScroll);
			}
		});
	}

	public abstract void OnNextPageOnUI(boolean fromScroll);

	@Override
	final public void OnShowMenu() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnShowMenuOnUI();
			}
		});
	}

	public abstract void OnShowMenuOnUI();

	/**
	 * The log line reads AnnotationId on the calling thread, so a null item throws here before
	 * anything is posted.
	 */
	@Override
	final public void OnAnnotationData(final BDBePubAnnotationItem ePubAnnotationItem) {
		Log.i("park", "OnAnnotationData ------------" + ePubAnnotationItem.AnnotationId);
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnAnnotationDataOnUI(ePubAnnotationItem);
			}
		});
	}

	public abstract void OnAnnotationDataOnUI(BDBePubAnnotationItem ePubAnnotationItem);

	@Override
	final public void OnGotoPage(final String spineId, final String cfi) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnGotoPageOnUI(spineId, cfi);
			}
		});
	}

	public abstract void OnGotoPageOnUI(String spineId, String cfi);

	@Override
	final public void OnSelectImage(final String imageFile) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnSelectImageOnUI(imageFile);
			}
		});
	}

	public abstract void OnSelectImageOnUI(String imageFile);

	@Override
	final public void OnBookmarkExist(final boolean isExist) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnBookmarkExistOnUI(isExist);
			}
		});
	}

	public abstract void OnBookmarkExistOnUI(boolean isExist);

	@Override
	final public void OnDualPageChanged(final int curLeftPage, final int curRightPage, final int TotalPage) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnDualPageChangedOnUI(curLeftPage, curRightPage, TotalPage);
			}
		});
	}

	public abstract void OnDualPageChangedOnUI(int curLeftPage, int curRightPage, int TotalPage);

	@Override
	final public void OnSearchEnd() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnSearchEndOnUI();
			}
		});
	}

	public abstract void OnSearchEndOnUI();

	@Override
	final public void OnSearchStart() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnSearchStartOnUI();
			}
		});
	}

	public abstract void OnSearchStartOnUI();

	@Override
	final public void OnGetBookmarkInfo(final BDBePubAnnotationItem ePubAnnotationItem) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnGetBookmarkInfoOnUI(ePubAnnotationItem);
			}
		});
	}

	public abstract void OnGetBookmarkInfoOnUI(BDBePubAnnotationItem ePubAnnotationItem);

	@Override
	final public void OnEndPageForTTS(final boolean right, final boolean endPage) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnEndPageForTTSOnUI(right, endPage);
			}
		});
	}

	public abstract void OnEndPageForTTSOnUI(boolean right, boolean endPage);

	@Override
	final public void OnGetSentenceForTTS(final String text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnGetSentenceForTTSOnUI(text);
			}
		});
	}

	public abstract void OnGetSentenceForTTSOnUI(String text);

	/**
	 * arrResult is forwarded as an untyped Object without inspection; the UI method receives the
	 * same reference the engine passed in.
	 */
	@Override
	final public void OnSearchStatus(final int TotalFound, final int TotalPage, final Object arrResult) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnSearchStatusOnUI(TotalFound, TotalPage, arrResult);
			}
		});
	}

	public abstract void OnSearchStatusOnUI(int TotalFound, int TotalPage, Object arrResult);

	/**
	 * No arguments to carry, so the Runnable only moves the notification onto the main thread.
	 */
	@Override
	final public void OnFileError() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnFileErrorOnUI();
			}
		});
	}

	public abstract void OnFileErrorOnUI();

	@Override
	final public void OnXPathToCfiError(final String AnnotationId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnXPathToCfiErrorOnUI(AnnotationId);
			}
		});
	}

	public abstract void OnXPathToCfiErrorOnUI(String AnnotationId);

	/**
	 * Not final, unlike the other bridges: a subclass override replaces this post to the main
	 * thread unless it calls super.
	 */
	@Override
	public void OnStartBrowseWithLink(final String link) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnStartBrowseWithLinkOnUI(link);
			}
		});
	}

	public abstract void OnStartBrowseWithLinkOnUI(String link);

	/**
	 * Redeclared abstract with no Handler step, so implementations run on the calling thread and
	 * need to switch to the main thread themselves before touching views.
	 */
	@Override
	public abstract void OnCurrentEpubPosition(BDBePubPosition position);

	@Override
	public abstract void onChangedBrightness(float brightness);


}
