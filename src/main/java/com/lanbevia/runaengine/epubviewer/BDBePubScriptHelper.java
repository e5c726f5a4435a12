/*
 * Bridges one reader WebView and the native reader view: Java methods build javascript: calls into
 * the page's bdb_* functions, and the @JavascriptInterface methods receive the page's answers.
 * Those answers arrive on a WebView callback thread, so most handlers store values in this
 * object's fields and post a task to the Handler created with the helper, which runs the follow-up
 * on that thread's looper. Per-spine state (page count, current page, spine index, load sequence,
 * TTS sentence cursor) is cleared by ResetData, sent to the page by Init and refilled by
 * InitResult and the page-result callbacks. Hit-test and href queries block the caller until the
 * matching callback fills a shared result object or about 500 ms pass. Strings placed inside
 * scripts go through escapeJs, and xpaths get /DIV/DIV inserted after /HTML/BODY on the way in and
 * removed on the way out.
 */
package com.lanbevia.runaengine.epubviewer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.lanbevia.runaengine.epub.BDBePubHitTestResult;
import com.lanbevia.runaengine.epub.BDBePubMultimediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class BDBePubScriptHelper.
 */
class BDBePubScriptHelper {

	/** The listener. */
	IBDBePubViewListener 		listener;

	/** The epub view. */
	BDBePubView      epubView =null;

	/** The web view. */
	BDBWebView                  webView 			= null;

	/** The web view helper. */
	BDBWebViewHelper            webViewHelper 	= null;

	/** The handler. */
	private Handler    			handler            = new Handler();

	/** The is init complete. */
	boolean    					isInitialized;

	/** The page width. */
	private int        			pageWidth          = 0;

	/** The page height. */
	private int        			pageHeight         = 0;

	/** The is ready to display. */
	private boolean    			isReadyToDisplay   = false;

	/** The is load pending. */
	boolean    					isLoadPending;

	/** The pending url. */
	String   					pendingUrl;

	/** The scale. */
	protected float    			scale              = 1.0f;

	/** The total pages. */
	int        					totalPages = 0;

	/** The current page. */
	int        					currentPage = 0;

	/** The current page cfi. */
	private String  			currentPageCfi = "";

	/** The current page x path. */
	private String  			currentPageXPath = "";

	/** The current page offset. */
	private int         		currentPageOffset = 0;

	/** The spine index. */
	int        					spineIndex = -1;

	/** The spine count. */
	int        					spineCount = 0;

	/** The current cfi. */
	String   					currentCfi = "";

	/** The spine href. */
	String   					spineHref = "";

	/** The selection count. */
	int        					selectionCount = 0;

	/** The search keyword. */
	String   					searchKeyword = "";

	/** The search result. */
	String   					searchResult = "";

	/** The is multimedia enabled. */
	boolean                     isMultimediaEnabled = false;

	/** The progress percent. */
	float						progressPercent = 0;

	/** The vertical scroll height. */
	int                         verticalScrollHeight = 0;

	/** The load sequence. */
	BDBEPUB_LOAD_SEQ            loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_NONE;

	/** The hit test result. */
	private BDBePubHitTestResult hitTestResult = null;

	/** The href info result. */
	private BDBePubGetHrefInfoResult hrefInfoResult = null;

	/** The tts sentence count. */
	private int                  ttsSentenceCount = 0;

	/** The tts sentence index. */
	int                          ttsSentenceIndex = 0;

	/** The tts cfi. */
	private String               ttsCfi = "";

	/** The tts sentence text. */
	String                        ttsSentenceText = "";

	/** The is tts init. */
	boolean                       isTtsInitialized = false;

	/** The sub view mode. */
	private boolean 			  isSubViewMode = false;

	/** The should export selection. */
	public boolean                shouldExportSelection = false;

	/** The fullpath. */
	private String                localFilePath = null;

	/** The tts spine mode. */
	boolean                       isTtsSpineMode = false;
	
	/**
	 * Set by GetTTSSentenceResult in paged (non-scroll) mode: false when the sentence's last
	 * rectangle lies on the shown page (or, in the main view of a double page, on the page after
	 * it), true otherwise.
	 */
	boolean						  isTtsAtPageEnd = false;

	/**
	 * Instantiates a new bDB e pub script helper.
	 *
	 * @param epub the epub
	 * @param wv the wv
	 * @param bwvh the bwvh
	 * @param listener the listener
	 * @param isSubMode the is sub mode
	 * @param usescroll the usescroll
	 */
	public BDBePubScriptHelper(BDBePubView epub,  BDBWebView wv, BDBWebViewHelper bwvh,IBDBePubViewListener listener, boolean isSubMode, boolean usescroll) {
		// The usescroll argument is stored as shouldExportSelection; when true, Init also sends
		// the TOC selection JSON and forces the xpath flag to 1. With isSubMode true, Init sends
		// neither selection nor annotation data.
		epubView = epub;
		webView = wv;
		webViewHelper = bwvh;
		this.listener = listener;
		this.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_NONE;	
		isSubViewMode = isSubMode;
		shouldExportSelection = usescroll;
	}

	/**
	 * Calc x for handle.
	 *
	 * @param x the x
	 * @param bFront the b front
	 * @return the float
	 */
	private float calcXForHandle(float x, boolean bFront) {
		// Converts a view x into content space by removing the left margin; with bFront it also
		// moves left by half the start handle's width so the point sits under the handle's centre.
		// Example: x 300, margin 20, handle width 40 gives 260. The half width uses integer
		// division.
		x -= epubView.contentMargins.left;
		if (bFront) {
			x -= epubView.mStartHandle.getWidth() / 2;
		}
		return x;
	}

	/**
	 * Calc y for handle.
	 *
	 * @param y the y
	 * @param bFront the b front
	 * @param bFullHeight the b full height
	 * @return the float
	 */
	private float calcYForHandle(float y, boolean bFront, boolean bFullHeight) {
		// Vertical counterpart of calcXForHandle; bFullHeight decides whether the whole handle
		// height or half of it is taken off. Example: y 500, top margin 30, handle height 60 gives
		// 410 with full height and 440 with half.
		y -= epubView.contentMargins.top;
		if (bFront) {
			y -= bFullHeight ? epubView.mStartHandle.getHeight() : epubView.mStartHandle.getHeight() / 2;
		}
		return y;
	}

	/**
	 * Parses the position param.
	 *
	 * @param annotationItem the annotation item
	 * @param input the input
	 */
	private void parsePositionParam(BDBePubAnnotationItem annotationItem, JSONObject input) {
		// The positions array holds one rectangle per entry with left, top, width, height and
		// pageNo; they are stored under the item's list names as they stand (left into
		// startNodeIds, top into startOffsets, width into endNodeIds, height into endOffsets,
		// pageNo into extraPositions). Because add(j, …) inserts at j, the lists are expected to
		// start empty, which is why applyAnnotationResults calls clearPosition first. A
		// JSONException ends parsing and keeps the rectangles read so far.
		try {
			if (annotationItem != null) {
				JSONArray m_annoListObj = input.getJSONArray("positions");
				for (int j = 0; j < m_annoListObj.length(); j++) {
					annotationItem.startNodeIds.add(j, m_annoListObj.getJSONObject(j).getInt("left"));
					annotationItem.startOffsets.add(j, m_annoListObj.getJSONObject(j).getInt("top"));
					annotationItem.endNodeIds.add(j, m_annoListObj.getJSONObject(j).getInt("width"));
					annotationItem.endOffsets.add(j, m_annoListObj.getJSONObject(j).getInt("height"));
					annotationItem.extraPositions.add(j, m_annoListObj.getJSONObject(j).getInt("pageNo"));
					annotationItem.Width.add(j, m_annoListObj.getJSONObject(j).getInt("width"));
					annotationItem.Height.add(j, m_annoListObj.getJSONObject(j).getInt("height"));

					// In single-page mode the screen position is the content position minus the
					// WebView scroll plus the margins, e.g. left 1500 with scrollX 1440 and left
					// margin 24 gives 84.
					if (epubView.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE) {
						annotationItem.Left.add(j, (Integer) annotationItem.startNodeIds.get(j) - webView.getScrollX() + epubView.contentMargins.left);
						annotationItem.Top.add(j, (Integer) annotationItem.startOffsets.get(j) - webView.getScrollY() + epubView.contentMargins.top);
					} 
					else {
						// With a sub web view the two half pages come from separate WebViews:
						// rectangles of the sub view are shifted right by half the content width,
						// rectangles of the main view lying beyond half width are shifted back by
						// scrollX and half the width, and the rest only get the left margin.
						if (epubView.isSubWebViewExist()) {							
							if (epubView.isSubWebView(webView)) {
								annotationItem.Left.add(j, (Integer) annotationItem.startNodeIds.get(j) + (epubView.contentWidth / 2) + epubView.contentMargins.left);								
							}
							else if ((Integer) annotationItem.startNodeIds.get(j) > epubView.contentWidth / 2)
								annotationItem.Left.add(j, (Integer) annotationItem.startNodeIds.get(j) - webView.getScrollX() - epubView.contentWidth / 2 + epubView.contentMargins.left);
							else
								annotationItem.Left.add(j, (Integer) annotationItem.startNodeIds.get(j) + epubView.contentMargins.left);
						}
						else {
							// Without a sub view only the horizontal scroll is removed, as in
							// single-page mode.
							annotationItem.Left.add(j, (Integer) annotationItem.startNodeIds.get(j) - webView.getScrollX() + epubView.contentMargins.left);
						}
						// In double-page mode the vertical position only adds the top margin;
						// scrollY is not subtracted.
						annotationItem.Top.add(j, (Integer) annotationItem.startOffsets.get(j) + epubView.contentMargins.top);
					}					

				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Helpers used by the posted runnables.
	static void resetTtsSentenceIndex(BDBePubScriptHelper helper, int index) {
		helper.ttsSentenceIndex = 0;
	}

	static void applyPositionParam(BDBePubScriptHelper helper, BDBePubAnnotationItem annotationItem, JSONObject input) {
		helper.parsePositionParam(annotationItem, input);
	}

	static void clearTtsInitialized(BDBePubScriptHelper helper, boolean value) {
		helper.isTtsInitialized = false;
	}

	/**
	 * Applies the annotation results.
	 *
	 * @param m_annoListObj the m_anno list obj
	 */
	private void applyAnnotationResults(JSONArray m_annoListObj) {

		// Each entry carries an annotation id, a res code and, depending on type, start/end
		// positions, a page number or rectangles. An entry whose JSON cannot be read is skipped by
		// the empty catch below, while a null webViewHelper ends the whole loop.
		for (int i = 0; i < m_annoListObj.length(); i++) {
			try {
				String annoid = m_annoListObj.getJSONObject(i).getString("id");
				int res = m_annoListObj.getJSONObject(i).getInt("res");
				if (webViewHelper == null) return;

				BDBePubAnnotationItem annotation = webViewHelper.spineHrefs.get(annoid);
				if (annotation != null) {
					// Version "0" marks an item still stored by xpath: a negative res reports
					// OnXPathToCfiError to the listener and leaves the item unchanged; otherwise
					// the script's start/end replace it and Version becomes "1", so the next
					// MakeAnnotationJSON sends positions instead of xpaths.
					if (annotation.Version.equals("0")){
						if (res < 0) {
							if (listener != null)
								listener.OnXPathToCfiError(annoid);
						}
						else {
							String startposition = m_annoListObj.getJSONObject(i).getString("start");
							String endposition = m_annoListObj.getJSONObject(i).getString("end");
							annotation.Version = "1";
							annotation.StartPosition = startposition;
							annotation.EndPosition = endposition;

							annotation.clearPosition();
							// Bookmarks keep only their text and a page number in slot 0 of
							// extraPositions; other types get their rectangles from
							// parsePositionParam.
							if (annotation.type == BDBEPUB_ANNOTATION_TYPE.BOOKMARK) {
								annotation.SelectedText = m_annoListObj.getJSONObject(i).getString("text");
								setFirstPageValue(annotation.extraPositions, 0, m_annoListObj.getJSONObject(i).getInt("page"));
							}
							else
								parsePositionParam(annotation, m_annoListObj.getJSONObject(i));
							if (epubView != null) 
								epubView.addOrUpdateAnnotation(webView, annotation, false, res);			
						}
					}
					else {
						// Items already past version "0" only have their page or rectangles
						// refreshed; res is still passed on to addOrUpdateAnnotation.
						annotation.clearPosition();
						if (annotation.type == BDBEPUB_ANNOTATION_TYPE.BOOKMARK)
							setFirstPageValue(annotation.extraPositions, 0, m_annoListObj.getJSONObject(i).getInt("page"));
						else
							parsePositionParam(annotation, m_annoListObj.getJSONObject(i));
						if (epubView != null)
							epubView.addOrUpdateAnnotation(webView, annotation, false, res);	
					}

				}
			}
			catch (JSONException e) {
			}
		}
	}

	/**
	 * Start tts on spine.
	 *
	 * @param isNext the is next
	 */
	private void startTtsOnSpine(boolean isNext) {
		// The TTS page styles are cleared and the WebView invalidated before the spine change is
		// attempted.
		epubView.webViewHelper.pageStyles.clear();
		epubView.invalidateWebView();	
		// When startTTSWhenSubviewExist returns false, the TTS-initialised flag is dropped and a
		// PageTurnRunnable is posted with the direction; isNext true means forward.
		if (epubView.startTTSWhenSubviewExist(isNext) == false) {
			resetTTSInitSpine();
			handler.post(new PageTurnRunnable(this, isNext));
		}
	}

	/**
	 * Checks for previous page.
	 *
	 * @return true, if successful
	 */
	private boolean hasPreviousPage() {
		// Pages are numbered from 1, so page 1 has no previous page inside this spine.
		return currentPage > 1;
	}

	/**
	 * Derives the current page from the progress percent, kept within 1..totalPages.
	 *
	 * @param helper the helper
	 */
	static void updateCurrentPageFromPercent(BDBePubScriptHelper helper) {
		// Maps a percentage back to a page and clamps it to 1..totalPages: 10 pages at 25% gives
		// 2.5, truncated to 2. With totalPages 0 the product is 0, so the first branch sets page
		// 1.
		helper.currentPage = (int) (helper.totalPages * helper.progressPercent / 100.0f);
		if (helper.currentPage <= 0) {
			helper.currentPage = 1;
		}
		else if (helper.currentPage > helper.totalPages) {
			helper.currentPage = helper.totalPages;
		}
	}

	/**
	 * Static entry point to the private startTtsOnSpine for code holding only a helper reference.
	 */
	static void requestTtsOnSpine(BDBePubScriptHelper helper, boolean isNext) {
		helper.startTtsOnSpine(isNext);
	}

	/**
	 * Sets the first page value.
	 *
	 * @param pageNo the page no
	 * @param index the index
	 * @param value the value
	 */
	private static void setFirstPageValue(ArrayList pageNo, int index, int value) {
		// Only slot 0 is ever written: an existing non-null first element is replaced, otherwise
		// the value is inserted at the front, so a bookmark keeps a single page number there.
		if (pageNo.size() > 0 && pageNo.get(0) != null)
			pageNo.set(0, Integer.valueOf(value));
		else
			pageNo.add(0, value);
	}

	/**
	 * Escapes a value for use inside a quoted script string literal.
	 *
	 * @param value the value
	 * @return the escaped text
	 */
	private static String escapeJs(Object value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>' || c == '&' || c == (char) 0x2028 || c == (char) 0x2029)
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Checks for next page.
	 *
	 * @return true, if successful
	 */
	private boolean hasNextPage() {
		// currentPage equal to totalPages means the last page of the spine; with totalPages 0 this
		// is always false.
		return currentPage < totalPages;
	}

	/**
	 * Update progress percent.
	 */
	private void updateProgressPercent() {
		// Example: page 3 of 12 gives 25. With totalPages 0 the division gives Infinity, or NaN
		// for 0/0, which is reset to 0; the result is then kept within 0..100.
		progressPercent = (float) currentPage * 100 / (float) totalPages;
		if (Float.isInfinite(progressPercent) || Float.isNaN(progressPercent)) {
			progressPercent = 0;
		}
		if (progressPercent < 0) {
			progressPercent = 0;
		}
		else if (progressPercent > 100) {
			progressPercent = 100;
		}
	}

	/**
	 * Check play state media.
	 */
	public void CheckPlayStateMedia() {
		if (webView != null) {
			// The play state comes back through ResultCheckPlayStateMedia.
			String script = "javascript:bdb_Multi_CheckPlayStateMultimedia();";
			webView.loadUrl(script);
		}

	}

	/**
	 * Creates the high light.
	 *
	 * @param annotation the annotation
	 * @param useAnimation the use animation
	 */
	public void CreateHighLight(BDBePubAnnotationItem annotation, boolean useAnimation) {
		if (webView != null) {
			// Id, positions and colour are escaped before being placed in the script; the script's
			// answer comes back through CreateHighLightResult.
			webView.loadUrl("javascript:bdb_add_highlight('" + escapeJs(annotation.AnnotationId) + "','" + escapeJs(annotation.StartPosition) + "','" + escapeJs(annotation.EndPosition) + "','" + escapeJs(annotation.Color)
					+ "')");
		}
	}

	/**
	 * Called from script with the result of creating a highlight.
	 * 
	 *  @param param - the result
	 */
	@JavascriptInterface
	public void CreateHighLightResult(final String param) {
		// The result JSON is handled on the handler thread by AnnotationResultRunnable; after
		// dismiss() it is dropped.
		if (handler != null)
			handler.post(new AnnotationResultRunnable(this, param));
	}

	/**
	 * Called from script with the created selection.
	 * 
	 *  @param param - the annotation data as json string
	 */
	@JavascriptInterface
	public void CreateSelectionResult(final String param) {
		// Unlike most callbacks this one works directly on the script callback thread. The payload
		// arrives with escaped quotes, so each \" is turned back into " before parsing.
		if (handler != null && webViewHelper != null) {
			try {
				boolean isSelectionMaxSize = false;
				final String message = param.replace("\\\"", "\"");
				final JSONObject object = new JSONObject(message);

				String annotationid = object.getString("id");
				String color = object.getString("color");
				String selectedText = object.getString("sentence");

				// More than 1000 characters disables selection scrolling, shows the limit toast
				// and creates no annotation; shorter selections re-enable scrolling.
				if (selectedText.length() > 1000) {
					epubView.setSelectionScrollEnable(false);
					isSelectionMaxSize = true;
					epubView.showSelectionLimitToast();
				}
				else
					epubView.setSelectionScrollEnable(true);

				if (isSelectionMaxSize == false) {
					// Strips one run of leading and one of trailing characters in 0x00–0x20 or the
					// non-breaking space 0xA0, then removes every CR and LF, e.g. "\n
					// word\r\nnext " becomes "wordnext".
					String whitespace_chars = "[\\x00-\\x20\\xA0]+";
					String replacement = selectedText.replaceFirst('^' + whitespace_chars, "");
					replacement = replacement.replaceFirst(whitespace_chars + '$', "");

					replacement = replacement.replace("\r", "");
					replacement = replacement.replace("\n", "");

					BDBePubAnnotationItem annotation = new BDBePubAnnotationItem();
					annotation.AnnotationId = annotationid;
					annotation.Color = color;
					// The new annotation is tied to the spine loaded now, and its rectangles come
					// from the same JSON object.
					annotation.SpineId = Integer.toString(spineIndex);
					annotation.SelectedText = replacement;
					parsePositionParam(annotation, object);

					if (epubView != null) 
						epubView.addAnnotationItem(webView, annotation);

				}

			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Removes the highlight with the given id.
	 * 
	 *  @param param - id of annotation
	 */
	public void DeleteHighLight(String param) {
		// The script's answer arrives in DeleteHighLightResult.
		if (webView != null)
			webView.loadUrl("javascript:bdb_remove_highlight('" + escapeJs(param) + "');");
	}

	/**
	 * Called from script after a highlight was removed.
	 * 
	 * @param spineno - the spine no
	 * @param outval - the result value
	 */
	@JavascriptInterface
	public void DeleteHighLightResult(final int spineno, final String outval) {
		// Both values go to a RemoveAnnotationRunnable on the handler thread.
		if (handler != null)
			handler.post(new RemoveAnnotationRunnable(this, outval, spineno));
	}

	/**
	 * Delete selected annotaion
	 */
	public void DeleteSelection() {
		if (webView != null)
			webView.loadUrl("javascript:bdb_selection_del()");
	}

	/**
	 * End tts page.
	 */
	public void EndTTSPage() {
		if (webView != null) {
			// The sentence cursor, count, text and cfi are reset before the script is told to end,
			// and the page styles are cleared; nothing changes when webView is null.
			ttsSentenceIndex = 0;
			ttsSentenceCount = 0;
			ttsSentenceText = "";
			ttsCfi = "";
			webView.loadUrl("javascript:bdb_tts_end();");
			epubView.webViewHelper.pageStyles.clear();
		}
	}

	/**
	 * Hit test processing
	 * 
	 * @param posX - x-position of hit touch
	 * @param posY - y-position of hit touch
	 * @param hittestinfo - structure of hittest for return hittest result
	 */
	public synchronized void GetHitTest(float posX, float posY, BDBePubHitTestResult hittestinfo) {
		// Blocks the caller: the object is kept in hitTestResult so GetHitTestResult can fill it,
		// the script is asked for a hit test, and the loop waits in 100 ms steps until the object
		// holds the requested position or about 500 ms pass. wait() releases the object's monitor
		// so the callback thread can enter, and the synchronized method allows one pending hit
		// test at a time. On timeout or interrupt the object keeps what it held before.
		if (hittestinfo != null) {
			hitTestResult = hittestinfo;
			synchronized (hitTestResult) {
				if (webView != null)
					webView.loadUrl("javascript:bdb_hittest(" + posX + ", " + posY + ");");

				long waitMs = System.currentTimeMillis() + 500;
				do {
					// The stored x and y must equal the requested floats exactly; an answer for
					// another position keeps the loop waiting.
					if (hitTestResult.getPosX() == posX && hitTestResult.getPosY() == posY)
						break;
					try {
						hitTestResult.wait(100);
					}
					catch (InterruptedException e) {
						break;
					}
				}
				while (System.currentTimeMillis() <= waitMs);
			}
		}
	}

	/**
	 * Gets the hit test result.
	 * 
	 * @param anyAtributes - return value of hit test
	 * @param posX - x-position of hit touch
	 * @param posY - y-position of hit touch
	 * @param href - if touched object contains href.
	 * @param value - text or other information of touched object.
	 */
	@JavascriptInterface
	public void GetHitTestResult(boolean anyAtributes, float posX, float posY, String href, String value) {
		// Runs on the script callback thread; storing the position lets GetHitTest recognise its
		// answer, and notifyAll wakes it before the 100 ms step ends.
		synchronized (hitTestResult) {
			hitTestResult.setResult(posX, posY, anyAtributes, href, value);
			hitTestResult.notifyAll();
		}
	}

	/**
	 * Gets the href info.
	 *
	 * @param posX the pos x
	 * @param posY the pos y
	 * @param hrefinfo the hrefinfo
	 */
	public synchronized void GetHrefInfo(float posX, float posY, BDBePubGetHrefInfoResult hrefinfo) {
		// Same blocking pattern as GetHitTest, with hrefInfoResult filled by GetHrefInfoResult in
		// answer to bdb_getimginfo.
		if (hrefinfo != null) {
			hrefInfoResult = hrefinfo;
			synchronized (hrefInfoResult) {
				if (webView != null)
					webView.loadUrl("javascript:bdb_getimginfo(" + posX + ", " + posY + ");");

				long waitMs = System.currentTimeMillis() + 500;
				do {
					if (hrefInfoResult.getPosX() == posX && hrefInfoResult.getPosY() == posY)
						break;
					try {
						hrefInfoResult.wait(100);
					}
					catch (InterruptedException e) {
						break;
					}
				}
				while (System.currentTimeMillis() <= waitMs);
			}
		}
	}

	/**
	 * Gets the href info result.
	 *
	 * @param value the value
	 * @param posX the pos x
	 * @param posY the pos y
	 */
	@JavascriptInterface
	public void GetHrefInfoResult(final String value, float posX, float posY) {
		// Stores the value with its position and wakes the waiting GetHrefInfo.
		synchronized (hrefInfoResult) {
			hrefInfoResult.setResult(posX, posY, value);
			hrefInfoResult.notifyAll();
		}
	}

	/**
	 * Gets the tTS init result.
	 *
	 * @param value the value
	 */
	@JavascriptInterface
	public void GetTTSInitResult(final int value) {
		// The count is the bound used by existTTSNextSentence; the follow-up runs in
		// NextSentenceTask on the handler thread.
		ttsSentenceCount = value;
		if (handler != null) {
			handler.post(new NextSentenceTask(this));
		}
	}

	/**
	 * Gets the tTS init with cfi result.
	 *
	 * @param startnumber the startnumber
	 * @param totalnumber the totalnumber
	 */
	@JavascriptInterface
	public void GetTTSInitWithCfiResult(final int startnumber, final int totalnumber) {
		// The flag and count are set on the callback thread. A negative start is replaced by
		// reading direction: the first sentence for right direction, otherwise the last; e.g.
		// totalnumber 8 and start -1 without right direction gives index 7.
		isTtsInitialized = true;
		ttsSentenceCount = totalnumber;
		int startindex = startnumber;
		if (startindex < 0) {
			if (epubView.getIsRightDirection())
				startindex = 0;
			else
				startindex = totalnumber - 1;
		}

		ttsSentenceIndex = startindex;
		if (handler != null)
			handler.post(new TtsSentenceRunnable(this, totalnumber));
	}

	/**
	 * Gets the tTS next sentence.
	 */
	public void GetTTSNextSentence() {
		// ttsSentenceIndex is the next sentence to request: it is sent and then incremented, so
		// with 5 sentences the calls read 0–4 and the sixth call moves TTS to the next spine. The
		// spine move only happens when a listener is set.
		if (existTTSNextSentence() == false) {
			if (listener != null)
				startTtsOnSpine(true);
		}
		else {
			if (webView != null) 
				webView.loadUrl("javascript:bdb_tts_getSentence(" + ttsSentenceIndex + ", '" + escapeJs(ttsCfi) + "');");
			ttsSentenceIndex++;
		}
	}

	/**
	 * Gets the tTS prev sentence.
	 */
	public void GetTTSPrevSentence() {

		// The index already points past the sentence being read, so more than 1 is needed: after
		// reading 0, 1 and 2 it is 3, a previous step lowers it to 2 and requests sentence 1, and
		// the next GetTTSNextSentence then requests 2 again. At the start of the spine TTS moves
		// to the previous spine when a listener is set.
		if (existTTSPrevSentence() == false) {
			if (listener != null) {
				Log.e("TAG", "endpageforprev tts");
				startTtsOnSpine(false);
			}
		}
		else {
			if (webView != null) {
				ttsSentenceIndex--;
				
				webView.loadUrl("javascript:bdb_tts_getSentence(" + (ttsSentenceIndex - 1) + ", '" + escapeJs(ttsCfi) + "');");
			}
		}
	}

	/**
	 * Gets the tTS sentence result.
	 *
	 * @param param the param
	 */
	@JavascriptInterface
	public void GetTTSSentenceResult(final String param) {
		// The result is parsed on the callback thread, but a SentenceSpeakRunnable is posted with
		// the annotation even when parsing fails or webViewHelper is null; the annotation then has
		// no id or positions.
		if (handler != null) {
			final BDBePubAnnotationItem annotation = new BDBePubAnnotationItem();

			if (webViewHelper != null) {
				try {
					String message = param.replace("\\\"", "\"");
					final JSONObject object = new JSONObject(message);

					ttsSentenceText = object.getString("sentence");
					String annotationid = object.getString("id");
					String color = object.getString("color");

					annotation.AnnotationId = annotationid;
					annotation.Color = color;
					annotation.SpineId = Integer.toString(spineIndex);
					parsePositionParam(annotation, object);
					
					// In paged mode the page of the sentence's last rectangle sets isTtsAtPageEnd:
					// with currentPage 4, a last pageNo of 4 gives false, 5 gives false only in
					// the main view of a double page, and 6 gives true. Any exception in this
					// block, such as an empty positions list, leaves the flag as it was.
					if(epubView.mUseScrollMode == false){
						if (currentPage == (Integer) annotation.extraPositions.get(annotation.extraPositions.size() - 1) &&
								(epubView.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE 
								|| epubView.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE)) {
							isTtsAtPageEnd = false;
						}
						else if(epubView.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE && epubView.isSubWebView(webView) == false
								&&(currentPage+1) == (Integer)annotation.extraPositions.get(annotation.extraPositions.size() - 1)){
							isTtsAtPageEnd = false;
						}
						else{
							isTtsAtPageEnd = true;
						}
					}

					if (epubView != null)
						epubView.addAnnotationItem(webView, annotation);

				}
				catch (JSONException e) {
					e.printStackTrace();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			handler.post(new SentenceSpeakRunnable(this, annotation));
		}
	}

	/**
	 * Gets the v scroll height.
	 *
	 * @param height the height
	 */
	@JavascriptInterface
	public void GetVScrollHeight(final int height) {
		// The height is stored on the callback thread and used by ReCalHeightTask on the handler
		// thread.
		verticalScrollHeight = height;
		if (handler != null) {
			handler.post(new ReCalHeightTask(this));
		}
	}

	/**
	 * Goto first page of content
	 */
	public void GotoFirstPage() { 
		if (webView != null)
			webView.loadUrl("javascript:bdb_GotoFirstPage()");
	}

	/**
	 * Goto last page
	 */
	public void GotoLastPage() {
		if (webView != null) 
			webView.loadUrl("javascript:bdb_GotoLastPage()");
	}

	/**
	 * Goto next page.
	 *
	 * @param spineLength the spine length
	 * @return true, if the page was moved
	 */
	public boolean GotoNextPage(final int spineLength) {
		boolean isFound = false;
		// Inside the spine the script turns the page and true is returned at once, before the page
		// result arrives; at the spine end the next spine is loaded unless this is the last of
		// spineLength spines, in which case false is returned.
		if (hasNextPage()) {				
			if (webView != null) 			
				webView.loadUrl("javascript:bdb_GotoNextPage()");
			isFound = true;
		}
		else {
			if (spineIndex < spineLength - 1) {
				isFound = epubView.gotoNextSpine(webView);
			}
		}
		return isFound;
	}

	/**
	 * Goto page.
	 * 
	 * @param pageno the pageno
	 */
	public void GotoPage(int pageno) {
		if (webView != null) 
			webView.loadUrl("javascript:bdb_GotoPage(" + pageno + ")");
	}

	/**
	 * Goto page by anchor.
	 * 
	 * @param outval the anchor
	 */
	public void GotoPageByAnchor(final String outval) {
		if (webView != null)
			webView.loadUrl("javascript:bdb_GotoPageByAnchor('" + escapeJs(outval) + "')");
	}

	/**
	 * Goto page by cFI.
	 *
	 * @param outval the outval
	 */
	public void GotoPageByCfi(final String outval) {
		if (webView != null)
			webView.loadUrl("javascript:bdb_GotoPageByCfi('" + escapeJs(outval) + "')");
	}

	/**
	 * Goto page by x path.
	 *
	 * @param xpath the xpath
	 * @param offset the offset
	 */
	public void GotoPageByXPath(final String xpath, final int offset) {
		if (webView != null)
			webView.loadUrl("javascript:bdb_GotoPageByXPath('" + escapeJs(xpath) + "', " + offset +  ")");
	}

	/**
	 * Goto prev page.
	 *
	 * @return true, if the page was moved
	 */
	public boolean GotoPrevPage() {
		// Starts true so a page turn inside the spine reports success; on page 1 the previous
		// spine is loaded, and in the first spine false is returned.
		boolean isFound = true;
		if (hasPreviousPage()) {
			if (webView != null) 
				webView.loadUrl("javascript:bdb_GotoPrevPage()");
		}
		else {
			if (spineIndex > 0)
				isFound = epubView.gotoPrevSpine(webView);
			else
				isFound = false;
		}
		return isFound;
	}

	/**
	 * Hrefclick
	 * 
	 * @param href - href information
	 */ 
	@JavascriptInterface
	public void HrefClick(final String href) {
		// The href is passed to an AnchorMoveRunnable; this post does not check for a dismissed
		// handler.
		handler.post(new AnchorMoveRunnable(this, href));
	}

	/**
	 * Inits the content by webviewhelper state
	 * 
	 * @param width - view width
	 * @param height - view height
	 * @param isFitToScreen - fit to screen
	 * @param scale - the scale
	 */
	public void Init(final int width, final int height, final boolean isFitToScreen, final float scale) {
		// The page gets xpath flag 0 and the stored currentCfi as its xpath only when the load
		// sequence is XPATH; otherwise flag 1 and an empty string.
		int isxpath = loadSequence == BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_XPATH ? 0 : 1;
		String nxpath = loadSequence == BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_XPATH ? currentCfi : "";

		int spinecnt = 1;
		int calcwidth = width;
		// In paged double-page mode each WebView shows half the width, and both sizes are divided
		// by scale. Example: width 1080, height 1920, scale 1.5, double page gives pageWidth 360
		// and pageHeight 1280.
		if (webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE && epubView.mUseScrollMode == false)
			calcwidth = width/2;
		this.scale = scale;
		pageWidth = (int) (calcwidth / this.scale);
		pageHeight = (int) (height / this.scale);
		isReadyToDisplay = isFitToScreen;

		String selectionString = "";
		String annotationString = "";
		int orientation = webViewHelper.orientation == BDB_DEVICE_ORIENTATION.PORTRAIT ? 0 : 1;

		// The xpath is upper-cased, /DIV/DIV is inserted after /HTML/BODY and text() is put back
		// in lower case, e.g. /html/body/p[2]/text() becomes /HTML/BODY/DIV/DIV/P[2]/text();
		// getCurrentPageResult and SetSelectionData undo this.
		String data = nxpath.toUpperCase().replace("/HTML/BODY", "/HTML/BODY/DIV/DIV").replace("TEXT()", "text()");

		// Anchor calculation is requested only when it is enabled in the view config and
		// anchorList reports a true status for this spine.
		boolean calc = epubView.viewConfig.mIsNeedAnchorsCal;
		if(calc){
			calc = epubView.anchorList.getAnchorStatusBySpineNo(spineIndex);
		}
		// A sub view sends no selection or annotation data; a main view sends this spine's
		// annotations and, with shouldExportSelection, the TOC selection JSON, which forces the
		// xpath flag to 1.
		if (isSubViewMode == false && epubView != null) {
			if (shouldExportSelection) {
				selectionString = epubView.getTocSelectionJson(webView);
				isxpath = 1;
			}
			annotationString = MakeAnnotationJSON();
		}
		// The argument order must match bdb_page_init: width, height, fit flag, orientation (0
		// portrait, 1 otherwise), spine index, scale, selection, annotations, spine count 1, xpath
		// flag, xpath, total spine count, anchor flag and scroll mode. This call requires webView
		// to be set.
		webView.loadUrl("javascript:bdb_page_init(" + pageWidth + "," + pageHeight + ", " + isReadyToDisplay + ", " + orientation + "," + spineIndex + "," + this.scale + ", '" + escapeJs(selectionString) + "','" + escapeJs(annotationString)
				+ "', " + spinecnt + ", " + isxpath + ", '" + escapeJs(data) + "', "+ spineCount + ", " + calc + " , "+epubView.mUseScrollMode+")");
	}

	/**
	 * Inits the failed.
	 * 
	 */
	@JavascriptInterface
	public void InitFailed() {
		// A failed init only posts a NoOpRunnable.
		if (handler != null) 
			handler.post(new NoOpRunnable(this));
	}

	/**
	 * Inits the result.
	 * 
	 * @param param - data of content
	 * 
	 */ 
	@JavascriptInterface
	public void InitResult(String param) {
		try {
			// The local content file is deleted as soon as the page reports its init result.
			if(localFilePath != null){
				File delfile = new File(localFilePath); 
				if(delfile.exists())
					delfile.delete();
			}	

			
			// Layout after unescaping quotes: [0] holds total, [1] tocs, [2] annos, and optionally
			// [3] multimedia data, [4] anchors and [5] the xpath-to-cfi outcome; entries 1 to 5
			// are read only when there are more than two.
			String message = param.replace("\\\"", "\"");
			JSONArray array = new JSONArray(message);

			JSONObject totalobj = array.getJSONObject(0);


			if (array.length() > 2) {
				JSONObject tocobj = array.getJSONObject(1);
				JSONObject annoobj = array.getJSONObject(2);
				JSONArray tocListObj = tocobj.getJSONArray("tocs");
				JSONArray annoListObj = annoobj.getJSONArray("annos");

				if(epubView != null){
					epubView.updateTocAnchorPages(tocListObj);
					applyAnnotationResults(annoListObj);
				}

				if(array.length() > 3){
					JSONObject mediaObj = array.getJSONObject(3);					
					epubView.addMultimediaItem(spineIndex, mediaObj);
				}
				if(array.length() > 4){
					JSONObject anchorObj = array.getJSONObject(4);
					JSONArray anchorListObj = anchorObj.getJSONArray("anchors");
					if(epubView != null){
						epubView.addAnchors(spineIndex, anchorListObj, localFilePath);
					}	
				}

				if(array.length()>5){
					JSONObject xpathCfi = array.getJSONObject(5);
					// xpathtocfi 0 stores the returned cfi and switches loadSequence to CFI; any
					// other value resets it to NONE.
					int xpathtocfi = Integer.parseInt(xpathCfi.getString("xpathtocfi"));
					if( xpathtocfi == 0)	{
						currentCfi = xpathCfi.getString("cfi");
						loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_CFI;	
					}
					else 
						loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_NONE;	
				}
			}

			// totalPages is set last, so an exception anywhere above leaves the old value; every
			// exception is swallowed and LoadSequenceTask is still posted.
			totalPages = Integer.parseInt(totalobj.getString("total"));
		}
		catch (Exception e) {
		}

		if (handler != null) {
			handler.post(new LoadSequenceTask(this));
		}
	}


	/**
	 * Inits the tts.
	 *
	 * @param exist the exist
	 */
	public void InitTTS(boolean exist, String item, boolean isNext) {
		// Stores the cfi and direction and restarts the sentence cursor; the sentence count
		// arrives later in GetTTSInitResult.
		ttsCfi       = item;
		isTtsSpineMode = isNext;
		ttsSentenceIndex = 0;
		if (webView != null) 
			webView.loadUrl("javascript:bdb_tts_init(" + exist + ");");
	}

	/**
	 * Inits the tts spine.
	 *
	 * @param spineHref the spine href
	 */
	public void InitTTSSpine(String spineHref, String item, boolean isNext) {
		isTtsSpineMode = isNext;
		// An empty item keeps the previous ttsCfi.
		if (!TextUtils.isEmpty(item))
			ttsCfi = item;
		ttsSentenceIndex = 0;
		if (webView != null)
			webView.loadUrl("javascript:bdb_tts_initSpine('" + escapeJs(spineHref) + "');");
	}

	/**
	 * Inits the tts with cfi.
	 *
	 * @param exist the exist
	 * @param start the start
	 * @param item the item
	 */
	public void InitTTSWithCfi(boolean exist, String start, String item, boolean isNext) {
		// The page answers in GetTTSInitWithCfiResult with the start sentence and total.
		ttsCfi = item;
		isTtsSpineMode = isNext;
		ttsSentenceIndex = 0;
		if (webView != null)
			webView.loadUrl("javascript:bdb_tts_initWithCfi(" + exist + ", '" + escapeJs(start) + "', '" + escapeJs(ttsCfi) + "');");
	}

	/**
	 * Keyword search.
	 */
	public void KeywordSearch() { 
		// The old result is cleared so it cannot be read before KeywordSearchResult stores the new
		// one; the keyword is taken from searchKeyword.
		searchResult = "";
		if (webView != null)
			webView.loadUrl("javascript:bdb_search('" + escapeJs(searchKeyword) + "');");		
	}

	/**
	 * Gets the keyword search result.
	 *
	 * @param value the value
	 */
	@JavascriptInterface
	public void KeywordSearchResult(final String value) {
		// The raw result is stored on the callback thread and RefreshRunnable is posted to act on
		// it.
		searchResult = value;
		if (handler != null)
			handler.post(new RefreshRunnable(this));

	}

	/**
	 * Load url data.
	 *
	 * @param fullpath the fullpath
	 * @param size the size
	 */
	@SuppressLint("NewApi")
	public void LoadUrlData(final String fullpath, int size) {
		if (webView != null) {
			WebSettings settings = webView.getSettings();

			// size is a percentage. Before API 14 it becomes a default font size relative to 16
			// px, e.g. 150 gives 24; later versions pass it to setTextZoom, and any exception
			// there is ignored.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				float textSizePercent = (float)size / 100.0f;
				float pxSize = 16.0f * textSizePercent;
				int defaultSize = (int)pxSize;
				settings.setDefaultFontSize(defaultSize);
			}
			else{
				try{
					settings.setTextZoom(size);
				}
				catch(Exception e){			
				}
			}				

			// The path is kept so getBaseUrl can return it and InitResult can delete the file.
			localFilePath = fullpath;
			String url = "file://" + fullpath;
			webView.loadUrl(url);
		}
	}

	/**
	 * Make annotation json.
	 *
	 * @return the string
	 */
	public String MakeAnnotationJSON() {
		String message = "";

		// The whole walk holds the map's lock, so other code that locks spineHrefs cannot change
		// it meanwhile.
		if (webViewHelper != null && webViewHelper.spineHrefs != null) {
			synchronized (webViewHelper.spineHrefs) {
				int highCnt = 0;
				Iterator itr = webViewHelper.spineHrefs.keySet().iterator();
				message = "[";
				while (itr.hasNext()) {
					Object obj = itr.next();
					BDBePubAnnotationItem annotationItem = webViewHelper.spineHrefs.get(obj);
					// Only annotations of the loaded spine are sent; SpineId is compared with the
					// spine index as a decimal string.
					if (annotationItem == null || !annotationItem.SpineId.equalsIgnoreCase(Integer.toString(spineIndex)))
						continue;
					String xpath = "";
					String endxpath = "";
					// Only Version "0" items carry xpaths, rewritten as in Init; other items send
					// empty xpaths and rely on their start and end positions.
					if(annotationItem.Version.equalsIgnoreCase("0")){
						xpath = annotationItem.StartXPath.toUpperCase().replace("/HTML/BODY", "/HTML/BODY/DIV/DIV").replace("TEXT()", "text()");
						endxpath = annotationItem.EndXPath.toUpperCase().replace("/HTML/BODY", "/HTML/BODY/DIV/DIV").replace("TEXT()", "text()");

						xpath = xpath.replace("TEXT()", "text()");
						endxpath = endxpath.replace("TEXT()", "text()");
					}
					// The output is a script object literal with unquoted keys rather than strict
					// JSON; every string is escaped and type is sent as its integer value.
					String temp = "{ ver : \"" + escapeJs(annotationItem.Version) + "\", startxpath : \"" + escapeJs(xpath) + "\", endxpath : \"" + escapeJs(endxpath) + "\", startoffset : \"" + escapeJs(annotationItem.StartXPathOffset)
							+ "\", endoffset : \"" + escapeJs(annotationItem.EndXPathOffset) + "\", start : \"" + escapeJs(annotationItem.StartPosition) + "\", end : \"" + escapeJs(annotationItem.EndPosition) + "\", id : \""
							+ escapeJs(annotationItem.AnnotationId) + "\", color : \"" + escapeJs(annotationItem.Color) + "\", type : \""+BDBEPUB_ANNOTATION_TYPE.toInteger(annotationItem.type)+"\"}";
					if (highCnt > 0)
						message += ",";
					message += temp;
					highCnt++;
				}
			}
			message += "]";
			// A list with no matching items, "[]", becomes an empty string; with no helper or map
			// the result is also empty.
			if (message.length() == 2)
				message = "";
		}
		return message;
	}

	/**
	 * On ended.
	 *
	 * @param value the multimedia index
	 */
	@JavascriptInterface
	public void OnEnded(String value) {
		// The index is checked against the size of the whole multimedia list but the item is
		// fetched by spine and index; a non-numeric value makes parseInt throw.
		int index = Integer.parseInt(value);
		if (index < epubView.viewConfig.mMultiMediaList.getList().size()) {
			if (webView != null && epubView.viewConfig.mMultiMediaList.getItem(spineIndex, index) != null) {
				BDBePubMultimediaItem item = epubView.viewConfig.mMultiMediaList.getItem(spineIndex, index);
				item.IsPlay = false;
				epubView.mListener.OnEndedMultiMedia(item);
			}
		}
	}

	/**
	 * On fling move check.
	 *
	 * @param offsetX the offset x
	 * @param offsetY the offset y
	 * @param fling_direction the fling_direction
	 */
	public void OnFlingMoveCheck(float offsetX, float offsetY, int fling_direction) {
		if (webView != null)
			webView.loadUrl("javascript:bdb_onFlingCheck(" + offsetX + "," + offsetY + "," + fling_direction + ")");
	}


	/**
	 * Fling move check result
	 * 
	 * Callback of the OnFlingMoveCheck method. If the page was not moved,
	 * command 1 turns to the previous page and command 2 to the next page.
	 * 
	 * @param isPageMoved - whether the content moved the page itself
	 * @param command - the command
	 */
	@JavascriptInterface
	public void OnFlingMoveCheckResult(boolean isPageMoved, int command) {
		if (epubView != null && epubView.mListener != null) {
			if (isPageMoved == false){
				switch (command){
				case 1:
					epubView.mListener.OnPreviousPage(true);
					break;
				case 2:
					epubView.mListener.OnNextPage(true);
					break;
				default:
					break;                       
				}
			}
		}
	}

	/**
	 * On page loaded.
	 */
	@JavascriptInterface
	public void OnPageLoaded() {
		if (handler != null) {
			handler.post(new InitPageRunnable(this));
		}
	}


	/**
	 * On pauseed.
	 *
	 * @param value the multimedia index
	 */
	@JavascriptInterface
	public void OnPauseed(String value) {
		// Same lookup as OnEnded; the item is marked stopped and the listener told it paused.
		int index = Integer.parseInt(value);
		if (index < epubView.viewConfig.mMultiMediaList.getList().size()) {
			if (webView != null && epubView.viewConfig.mMultiMediaList.getItem(spineIndex, index) != null) {
				BDBePubMultimediaItem item = epubView.viewConfig.mMultiMediaList.getItem(spineIndex, index);
				item.IsPlay = false;
				epubView.mListener.OnPausedMultiMedia(item);
			}
		}

	}

	/**
	 * On start.
	 *
	 * @param value the multimedia index
	 */
	@JavascriptInterface
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void OnStart(String value) {
		// Pause the item that is currently playing.
		BDBePubMultimediaItem item = epubView.viewConfig.mMultiMediaList.getOnPlayingItem();
		// Only one item plays at a time: the item playing before is marked stopped and a pause is
		// posted for it before the new one starts.
		if(item != null && item.IsPlay == true){ 
			item.IsPlay = false;
			PauseMultimedia(item.Index);
		}

		int index = Integer.parseInt(value);
		if (index <  epubView.viewConfig.mMultiMediaList.getList().size()) {
			if (webView != null && epubView.viewConfig.mMultiMediaList.getItem(spineIndex, index) != null) {
				BDBePubMultimediaItem s_item = epubView.viewConfig.mMultiMediaList.getItem(spineIndex, index);
				s_item.IsPlay = true;
				epubView.viewConfig.mMultiMediaList.setOnPlayingItem(s_item);
				epubView.mListener.OnStartMultiMedia(s_item);
				// The new item is recorded as playing, reported to the listener, and the WebView
				// layer type is set to hardware for it.
				epubView.setBDBWebviewLayerType(s_item, webView, View.LAYER_TYPE_HARDWARE);
			}
		}
	}

	/**
	 * On time update.
	 *
	 * @param index the index
	 * @param playTime the play time
	 * @param duration the duration
	 */
	@JavascriptInterface
	public void OnTimeUpdate(String index, final String playTime, final String duration) {
		// Times that cannot be parsed leave the item's previous values.
		int motionIndex = Integer.parseInt(index);
		if (motionIndex < epubView.viewConfig.mMultiMediaList.getList().size()) {
			if (webView != null && epubView.viewConfig.mMultiMediaList.getItem(spineIndex, motionIndex) != null) {
				final BDBePubMultimediaItem item = epubView.viewConfig.mMultiMediaList.getItem(spineIndex, motionIndex);
				try {
					item.CurrentTime = Double.parseDouble(playTime);
				}
				catch (Exception e) {
				}
				try {
					item.DurationTime = Double.parseDouble(duration);
				}
				catch (Exception e) {
				}

				// For loop playback, once the time reaches LoopEndTime a seek to LoopStartTime is
				// posted and the listener gets no time update for that tick.
				if (item.IsPlaybackLoop && item.CurrentTime >= item.LoopEndTime) {
					PlayTimeMultimedia(item.Index, item.LoopStartTime);
				}
				else 
					epubView.mListener.OnMultimediaTimeUpdate(item);
			}
		}
	}

	/** Pause all multimedia */
	public void PauseAllMultimedia() {
		if (webView != null) {
			// The multimedia commands below are posted to the handler, so they run later on its
			// thread.
			handler.post(new PauseAllMultimediaTask(this));
		}
	}

	/**
	 * Pause multimedia.
	 *
	 * @param motionIndex the motion index
	 */
	public void PauseMultimedia(int motionIndex) {
		if (webView != null) {
			handler.post(new PauseMultimediaTask(this, motionIndex));
		}
	}

	/**
	 * Play multimedia.
	 *
	 * @param motionIndex the motion index
	 */
	public void PlayMultimedia(int motionIndex) {
		if (webView != null) {
			handler.post(new PlayMultimediaTask(this, motionIndex));
		}
	}

	/**
	 * Play time multimedia.
	 *
	 * @param motionIndex the motion index
	 * @param lastPlayTime the last play time
	 */
	public void PlayTimeMultimedia(int motionIndex, double lastPlayTime) {
		if (webView != null) {
			handler.post(new PlayTimeMultimediaTask(this, motionIndex, lastPlayTime));
		}
	}

	/**
	 * Recal annotation result.
	 *
	 * @param param the param
	 */
	@JavascriptInterface
	public void RecalAnnotationResult(final String param) {
		// Quotes are unescaped, then only the annos array of the first element is applied, and
		// only when it is not empty.
		String message = param.replace("\\\"", "\"");

		try {
			JSONArray array = new JSONArray(message);
			JSONObject recalObj = array.getJSONObject(0);
			JSONArray annoListObj = recalObj.getJSONArray("annos");
			if (epubView != null && annoListObj.length()>0 ) {
				applyAnnotationResults(annoListObj);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reset data.
	 *
	 * @param index the index
	 * @param scale the scale
	 */
	public void ResetData(int index, float scale) {
		// Clears all per-spine state before a new spine is loaded into the WebView, including the
		// TTS-initialised flag.
		totalPages = 0;
		currentPage = 0;
		spineIndex = index;
		currentCfi = "";
		spineHref = "";
		progressPercent = 0;
		this.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_NONE;
		resetTTSInitSpine();
		if (webView != null) 
			webView.ResetData(index, scale);
	}

	/**
	 * Result check play state media.
	 *
	 * @param isPlayMedia the is play media
	 */
	@JavascriptInterface
	public void ResultCheckPlayStateMedia(final String isPlayMedia) {
		// The play state string goes to a PageTargetTask on the handler thread.
		handler.post(new PageTargetTask(this, isPlayMedia));
	}

	/**
	 * Sets the selection continuously.
	 *
	 * @param continuous the new selection continuously
	 */
	public void SetSelectionContinuously(boolean continuous) {
		if (webView != null)
			webView.loadUrl("javascript:bdb_selection_move_continuously(" + continuous + ")");
	}

	/**
	 * Sets the selection data.
	 *
	 * @param color the color
	 * @param annotationid the annotationid
	 * @param startpath the startpath
	 * @param startoffset the startoffset
	 * @param endpath the endpath
	 * @param endoffset the endoffset
	 * @param text the text
	 * @param top the top
	 * @param left the left
	 * @param width the width
	 * @param height the height
	 * @param checkPage the check page
	 */
	@JavascriptInterface
	public void SetSelectionData(final String color, final String annotationid, final String startpath, int startoffset, final String endpath, int endoffset, final String text, int top, int left,
			int width, int height, boolean checkPage) {

		// The /DIV/DIV wrapper is removed again so the xpaths match the stored form, e.g.
		// /HTML/BODY/DIV/DIV/P[1]/text() becomes /HTML/BODY/P[1]/text().
		String retxpath = startpath.toUpperCase().replace("/HTML/BODY/DIV/DIV", "/HTML/BODY").replace("TEXT()", "text()");
		String retxpath2 = endpath.toUpperCase().replace("/HTML/BODY/DIV/DIV", "/HTML/BODY").replace("TEXT()", "text()");

		String whitespace_chars = "[\\x00-\\x20\\xA0]+";

		// Same trimming as CreateSelectionResult, used only to detect selections that are blank.
		String replacement = text.replaceFirst('^' + whitespace_chars, "");
		replacement = replacement.replaceFirst(whitespace_chars + '$', "");		

		replacement = replacement.replace("\r", "");
		replacement = replacement.replace("\n", "");

		// A selection of only whitespace and line breaks is ignored; the posted task receives the
		// original text, not the trimmed copy.
		if (replacement.length() == 0)
			return;
		if (handler != null) {
			// selectionShown is set on the callback thread before the task is posted.
			epubView.selectionShown = true;
			handler.post(new ApplyAnnotationRunnable(this, text, checkPage, color, annotationid, retxpath, startoffset, retxpath2, endoffset, top, left, width, height));
		}
	}

	/**
	 * Sets the selection end.
	 * 
	 * @param posX - x-position of touch object
	 * @param posY - y-position of touch object
	 * @param continuous - true if user keep the touch round on screen.
	 * @param bReverse - reverse direction of seletion
	 * @param bFront - whether the position is corrected by the handle size.
	 */

	public void SetSelectionEnd(float posX, float posY, boolean continuous, boolean bReverse, boolean bFront) {
		// The position is moved into content space and then kept 20 pixels inside the content; the
		// lower bound is scaled, so with scale 2 an x of 5 becomes 40, while an x above
		// contentWidth - 20 becomes contentWidth - 20.
		posX = calcXForHandle(posX, bFront);
		posY = calcYForHandle(posY, bFront, false);

		if (posX < 20)
			posX = 20*scale;
		else if (posX > epubView.contentWidth-20)
			posX = epubView.contentWidth-20;

		if (posY < 20)
			posY = 20*scale;
		else if (posY > epubView.contentHeight-20)
			posY = epubView.contentHeight-20;
		
		if (webView != null)
			webView.loadUrl("javascript:bdb_selection_end(" + posX + "," + posY + "," + continuous + "," + bReverse + ")");

	}

	/**
	 * Sets the selection move.
	 *
	 * @param posX - x-position of touch object
	 * @param posY - y-position of touch object
	 * @param continuous - true if user keep the touch round on screen.
	 * @param bFront - whether the position is corrected by the handle size.
	 */
	public void SetSelectionMove(float posX, float posY, boolean continuous, boolean bFront) {

		// Same clamping as SetSelectionEnd, but the front handle offset removes the full handle
		// height.
		posX = calcXForHandle(posX, bFront);
		posY = calcYForHandle(posY, bFront, true);
		
		if (posX < 20)
			posX = 20*scale;
		else if (posX > epubView.contentWidth-20)
			posX = epubView.contentWidth-20;
		
		if (posY < 20)
			posY = 20*scale;
		else if (posY > epubView.contentHeight-20)
			posY = epubView.contentHeight-20;
		
		if (webView != null)
			webView.loadUrl("javascript:bdb_selection_move(" + posX + "," + posY + "," + continuous + ")");
	}

	/** Called from script when a selection starts. */
	@JavascriptInterface
	public void SetSelectionStart() {
		// The start event is handled by a ReloadRunnable on the handler thread.
		if (handler != null)
			handler.post(new ReloadRunnable(this));
	}

	/**
	 * Sets the selection start.
	 *
	 * @param posX - x-position of touch object
	 * @param posY - y-position of touch object
	 * @param continuous - true if user keep the touch round on screen.
	 */
	public void SetSelectionStart(float posX, float posY, boolean continuous) {

		// The start point only removes the margins; no handle offset is applied.
		posX = calcXForHandle(posX, false);
		posY = calcYForHandle(posY, false, false);

		if (webView != null)
			webView.loadUrl("javascript:bdb_selection_start(" + posX + "," + posY + "," + continuous + ")");
	}

	/**
	 * Stop all multimedia.
	 */
	public void StopAllMultimedia() {
		if (webView != null) {
			handler.post(new StopAllMultimediaTask(this));
		}
	}

	/**
	 * Stop multimedia.
	 *
	 * @param motionIndex the motion index
	 */
	public void StopMultimedia(int motionIndex) {
		if (webView != null) {
			handler.post(new StopMultimediaTask(this, motionIndex));
		}
	}

	/**
	 * Bdb_getpageno by anchor result.
	 *
	 * @param anchor the anchor
	 * @param result the result
	 */
	@JavascriptInterface
	public void bdb_getPageNoByAnchorResult(String anchor, int result){
		// The anchor and page result are not stored; only a NoOpTask is posted.
		handler.post(new NoOpTask(this));
	}

	/**
	 * Bdb_getparagraph by cfi result.
	 *
	 * @param outval the outval
	 */
	@JavascriptInterface
	public void bdb_getParagraphByCfiResult(final String outval) {
		if (handler != null) {
			// The paragraph text goes to a TypingErrorTask on the handler thread.
			handler.post(new TypingErrorTask(this, outval));
		}
	}


	/**
	 * Dismiss.
	 */
	public void dismiss() {
		// After this, callbacks that check the handler drop their follow-up work.
		handler = null;
		hitTestResult = null;
	}

	/**
	 * Enable move to next page.
	 *
	 * @param spineLength the spine length
	 * @return true, if successful
	 */
	public boolean enableMoveToNext(final int spineLength) {
		// True while a page is left in this spine or another spine follows it.
		return hasNextPage() || spineIndex < spineLength - 1;
	}

	/**
	 * Enable move to prev page.
	 *
	 * @return true, if successful
	 */
	public boolean enableMoveToPrev() {
		return hasPreviousPage() || spineIndex > 0;
	}

	/**
	 * Exists tts next sentence.
	 *
	 * @return true, if successful
	 */
	public boolean existTTSNextSentence() {
		// The cursor points at the next sentence to request, so it is below the count while
		// sentences remain.
		return ttsSentenceIndex < ttsSentenceCount;
	}

	/**
	 * Exists tts prev sentence.
	 *
	 * @return true, if successful
	 */
	public boolean existTTSPrevSentence() {
		return ttsSentenceIndex > 1;
	}

	/**
	 * Gets the base url.
	 *
	 * @return the base url
	 */
	public String getBaseUrl() {
		return localFilePath;
	}

	/**
	 * Gets the bookmark info.
	 *
	 * @param bIsEnd the b is end
	 */
	public void getBookmarkInfo(boolean bIsEnd) {
		if (webView != null)
			webView.loadUrl("javascript:bdb_getBookmarkInfo(" + bIsEnd + ")");
	}

	/**
	 * Gets the bookmark info result.
	 *
	 * @param endnode the endnode
	 * @param startnode the startnode
	 * @param text the text
	 * @param offset the offset
	 * @param nodecnt the nodecnt
	 */
	@JavascriptInterface
	public void getBookmarkInfoResult(final int endnode, final String startnode, final String text, int offset, final String nodecnt) {
		if (handler != null) {
			handler.post(new AnnotationSelectionTask(this, endnode, startnode, text, offset, nodecnt));
		}
	}

	/**
	 * Gets the current page info.
	 *
	 * @param b
	 */
	public void getCurrentPageInfo(boolean b) {
		if (webView != null){
			String script = "javascript:bdb_GetCurrentPageInfo("+b+")";
			webView.loadUrl(script);
		}
	}

	/**
	 * Gets the current page info result.
	 * 
	 * @param cfi current cfi of the page
	 * @param xpath current xpath of the page
	 * @param offset offset of the page
	 */
	@JavascriptInterface
	public void getCurrentPageInfoResult(String cfi, String xpath, int offset){
		// The xpath loses its /DIV/DIV wrapper; landscape positions go to setLocation and portrait
		// ones to setCurrentLocation, then the listener receives the view's last read position.
		currentPageCfi = cfi;
		currentPageXPath = xpath.toUpperCase().replace("/HTML/BODY/DIV/DIV", "/HTML/BODY").replace("TEXT()", "text()");
		currentPageOffset = offset;
		if (webViewHelper != null) {
			if(webViewHelper.orientation == BDB_DEVICE_ORIENTATION.LANDSCAPE)
				webViewHelper.setLocation(currentPageCfi, currentPageXPath, currentPageOffset);
			else
				webViewHelper.setCurrentLocation(currentPageCfi, currentPageXPath, currentPageOffset);
		}

		BDBePubPosition pos = epubView.getLastReadPosition();
		epubView.mListener.OnCurrentEpubPosition(pos);
	}

	/**
	 * Gets the current page result.
	 *
	 * @param index the index
	 * @param cfi the cfi
	 * @param xpath the xpath
	 * @param offset the offset
	 */
	@JavascriptInterface
	public void getCurrentPageResult(int index, final String cfi, final String xpath, int offset) {
		// Stores page and location as in getCurrentPageInfoResult, recomputes the percentage, then
		// posts ReadyContentTask.
		currentPage = index;
		currentPageCfi = cfi;
		currentPageXPath = xpath.toUpperCase().replace("/HTML/BODY/DIV/DIV", "/HTML/BODY").replace("TEXT()", "text()");
		currentPageOffset = offset;
		if (webViewHelper != null) {
			if(webViewHelper.orientation == BDB_DEVICE_ORIENTATION.LANDSCAPE)
				webViewHelper.setLocation(currentPageCfi, currentPageXPath, currentPageOffset);
			else
				webViewHelper.setCurrentLocation(currentPageCfi, currentPageXPath, currentPageOffset);
		}
		updateProgressPercent();
		if (handler != null) {
			handler.post(new ReadyContentTask(this));
		}
	}

	/**
	 * Gets the page no by anchor.
	 *
	 * @param anchor the anchor
	 * @param elementid the elementid
	 */
	public void getPageNoByAnchor(final String anchor, final String elementid) {
		if (webView != null)
			webView.loadUrl("javascript:bdb_getPageNoByAnchor('" + escapeJs(anchor) + "', '" + escapeJs(elementid) + "')");
	}

	/**
	 * Gets the page no by cfi.
	 *
	 * @param anchor the cfi
	 * @param elementid the elementid
	 */
	public void getPageNoByCfi(final String anchor, final String elementid) {
		if (webView != null)
			webView.loadUrl("javascript:bdb_getPageNoByCfi('" + escapeJs(anchor) + "', '" + escapeJs(elementid) + "')");
	}

	/**
	 * This method is callback for getPageNoByCfi method
	 * @param elementid - elementid of getPageNoByCfi method
	 * @param pageno - pageNo by cfi
	 */
	@JavascriptInterface
	public void getPageNoByCfiResult(final String elementid, final int pageno) {
		if (handler != null) {
			handler.post(new AnnotationMarkTask(this, elementid, pageno));
		}
	}

	/**
	 * Gets the paragraph by cfi.
	 *
	 * @param cfi the cfi
	 * @param elementid the elementid
	 */
	public void getParagraphByCfi(final String cfi, final String elementid) {
		if (webView != null)
			webView.loadUrl("javascript:bdb_getParagraphByCfi('" + escapeJs(cfi) + "', '" + escapeJs(elementid) + "');");
	}

	/**
	 * Gets the tTS init spine.
	 *
	 * @return the tTS init spine
	 */
	public boolean getTTSInitSpine() {
		return isTtsInitialized;
	}

	/**
	 * Gets the tTS sentence with cfi.
	 *
	 * @param start the start
	 * @param cfi the cfi
	 */
	public void getTTSSentenceWithCfi(String start, String cfi) {
		ttsCfi = cfi;
		// The cfi is remembered in ttsCfi before the sentence is requested.
		if (webView != null)
			webView.loadUrl("javascript:bdb_tts_getSentenceWithCfi('" + escapeJs(start) + "', '" + escapeJs(ttsCfi) + "');");
	}

	/**
	 * Goto current page Result.
	 *
	 * @param index the index
	 */
	@JavascriptInterface
	public void gotoCurrntPage(final int index) {
		// Updates page and percentage on the callback thread before posting GotoCurrentPageTask.
		currentPage = index;
		updateProgressPercent();
		handler.post(new GotoCurrentPageTask(this, index));
	}

	/**
	 * Move to more next page.
	 *
	 * @param spineLength the spine length
	 * @return true, if the page was moved
	 */
	public boolean moveToMoreNextPage(final int spineLength) {
		boolean isFound = false;
		if (!hasNextPage()) {
			if (spineIndex < spineLength - 1) 
				isFound = epubView.gotoNextSpine(webView);
		}
		else {
			if (webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
				boolean isGoDouic = false;
				// In double-page mode the view jumps two pages when they exist: currentPage 3 of 5
				// goes to page 5. With currentPage 4 of 5 it asks for the next page and, unless
				// this is the last spine, also loads the next spine.
				if (currentPage + 2 <= totalPages) {
					isGoDouic = true;
				}
				if (isGoDouic) {
					if (webView != null)
						webView.loadUrl("javascript:bdb_GotoPage(" + (currentPage+2) + ")");
					isFound = true;
				}
				else {
					if (webView != null)
						webView.loadUrl("javascript:bdb_GotoNextPage()");
					if (spineIndex < spineLength - 1)
						isFound = epubView.gotoNextSpine(webView);
				}
			}
			else {
				if (webView != null)
					webView.loadUrl("javascript:bdb_GotoNextPage()");
				isFound = true;
			}
		}
		return isFound;
	}

	/**
	 * Move to more prev page.
	 *
	 * @return true, if the page was moved
	 */
	public boolean moveToMorePrevPage() {
		boolean isFound = false;
		if (hasPreviousPage() == false) {
			if (spineIndex > 0)
				isFound = epubView.gotoPrevSpine(webView);
		}
		else {
			if (webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
				boolean isGoDouic = false;
				// In double-page mode currentPage 4 goes to page 2; at page 2 it asks for the
				// previous page and, unless this is the first spine, also loads the previous
				// spine.
				if (currentPage > 2)
					isGoDouic = true;
				if (isGoDouic) {
					if (webView != null)
						webView.loadUrl("javascript:bdb_GotoPage(" + (currentPage - 2) + ")");
					isFound = true;
				}
				else {
					if (webView != null)
						webView.loadUrl("javascript:bdb_GotoPrevPage()");
					if (spineIndex > 0)
						isFound = epubView.gotoPrevSpine(webView);
				}
			}
			else {
				if (webView != null)
					webView.loadUrl("javascript:bdb_GotoPrevPage()");
				isFound = true;
			}
		}
		return isFound;
	}

	/**
	 * Recal annotation.
	 *
	 * @param anno the anno
	 */
	public void recalAnnotation(String anno) {
		// An empty string sends nothing; the answer arrives in RecalAnnotationResult.
		if(!TextUtils.isEmpty(anno))
			webView.loadUrl("javascript:bdb_recal_annotation('" + escapeJs(anno) + "')");
	}

	/**
	 * Reset tts init spine.
	 */
	public void  resetTTSInitSpine() {
		isTtsInitialized   = false;
	}

	/**
	 * Select highlight.
	 *
	 * @param annotationid the annotationid
	 */
	@JavascriptInterface
	public void selectHighlight(final String annotationid) {
		// The id goes to a ShowAnnotationRunnable on the handler thread.
		if (handler != null)
			handler.post(new ShowAnnotationRunnable(this, annotationid));
	}

	/**
	 * Sets the selection move front.
	 *
	 * @param posX - x-position of touch object
	 * @param posY - y-position of touch object
	 * @param continuous - true if user keep the touch round on screen.
	 */
	public void setSelectionMoveFront(float posX, float posY, boolean continuous) {
		// Only a negative y is corrected, to 20 * scale; x is not clamped here.
		posX = calcXForHandle(posX, true);
		posY = calcYForHandle(posY, true, true);
		
		if(posY <0.0f )
			posY =20*scale;
	

		if (webView != null)
			webView.loadUrl("javascript:bdb_selection_move_front(" + posX + "," + posY + "," + continuous + ")");
	}

	/**
	 * Sets the selection restart back.
	 *
	 * @param posX - x-position of touch object
	 * @param posY - y-position of touch object
	 * @param continuous - true if user keep the touch round on screen.
	 */
	public void setSelectionRestartBack(float posX, float posY, boolean continuous) {		
		// The front handle offset is applied with half the handle height.
		posX = calcXForHandle(posX, true);
		posY = calcYForHandle(posY, true, false);

		if (webView != null)
			webView.loadUrl("javascript:bdb_selection_start_back(" + posX + "," + posY + "," + continuous + ")");
	}

	/**
	 * Sets the selection restart front.
	 *
	 * @param posX - x-position of touch object
	 * @param posY - y-position of touch object
	 * @param continuous - true if user keep the touch round on screen.
	 */
	public void setSelectionRestartFront(float posX, float posY, boolean continuous) {		
		posX = calcXForHandle(posX, true);
		posY = calcYForHandle(posY, true, false);

		if (webView != null)
			webView.loadUrl("javascript:bdb_selection_start_front(" + posX + "," + posY + "," + continuous + ")");
	}

	/**
	 * Sets the tTS selection mode.
	 *
	 * @param color the new tTS selection mode
	 */
	public void setTTSSelectionMode(final String color) {
		// The value is stored in ttsCfi and also set as Color on every item in the page styles.
		ttsCfi = color;
		for (Object annotationItem : epubView.webViewHelper.pageStyles.values()) {
			BDBePubAnnotationItem inputItem = (BDBePubAnnotationItem) annotationItem;
			inputItem.Color = color;
		}
	}

}
