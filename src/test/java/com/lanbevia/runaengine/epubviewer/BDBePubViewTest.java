/*
 * Opens small EPUB 2 and EPUB 3 books, unpacked into temporary folders, in a BDBePubView hosted by
 * a Robolectric activity, then drives its public calls and checks what it reports. A dynamic proxy
 * records every listener call as an array holding the method name followed by the arguments.
 * last() finds the newest call of a given name. PageScriptStandIn.settle() is called after each
 * step that drives the web views, so their pending work is done before the assertions run.
 * AsyncTask bodies run inline. A SAX parser factory is set before each test and cleared after it.
 */
package com.lanbevia.runaengine.epubviewer;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;

import com.lanbevia.runaengine.EpubBooks;
import com.lanbevia.runaengine.epub.BDBEPUBTocType;
import com.lanbevia.runaengine.epub.BDBePubNcxItem;
import com.lanbevia.runaengine.epub.BDBePubTocItem;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

/** The EPUB viewer as the app drives it: InitView on an unzipped book, then its public calls. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = PageScriptStandIn.RecordingWebView.class)
public class BDBePubViewTest {
	/**
	 * Each book is unpacked into its own folder, which is removed after the test.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * One Object[] per listener call, with the name at index 0 and the arguments after it, in the
	 * order the calls arrived.
	 */
	private final List<Object[]> events = new ArrayList<>();
	private PageScriptStandIn script;
	private Activity activity;
	private BDBePubView view;

	@Before
	public void setUp() {
		// Points the JAXP SAX factory lookup at the named class. tearDown clears it again, so
		// other tests get the default lookup.
		System.setProperty("javax.xml.parsers.SAXParserFactory", "com.lanbevia.runaengine.AndroidSaxParserFactory");
		// Makes sure Android/data exists under Robolectric's external storage before the view is
		// built.
		new File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs();
		// Work posted to AsyncTask runs on the calling thread, so loading, paging and searching
		// finish within the call that started them.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		script = new PageScriptStandIn();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new BDBePubView(activity);
		activity.setContentView(view);
		script.settle();
	}

	@After
	public void tearDown() {
		System.clearProperty("javax.xml.parsers.SAXParserFactory");
	}

	/**
	 * isDrm answers with the given flag, and the other methods return null. With the flag true,
	 * every file the viewer reads through the helper comes back as null.
	 */
	static IBDBePubDrmHelper drm(final boolean isDrm) {
		return new IBDBePubDrmHelper() {
			public String getFileContent(String filePath) {
				return null; // no licence here, so nothing decrypts
			}

			public boolean isDrm() {
				return isDrm;
			}

			public String getRootContentPath() {
				return null;
			}
		};
	}

	/**
	 * Opens the book the way the app does, then settles the page scripts. By the time this
	 * returns, the loading and page-counting events are recorded.
	 */
	private void open(File book, IBDBePubDrmHelper drmHelper) {
		IBDBePubViewListener listener = (IBDBePubViewListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { IBDBePubViewListener.class }, (proxy, method, args) -> {
					List<Object> e = new ArrayList<>();
					e.add(method.getName());
					// args is null for listener methods that take no parameters.
					if (args != null) {
						for (Object a : args) e.add(a instanceof List ? new ArrayList<>((List<?>) a) : a); // the engine reuses its lists
					}
					events.add(e.toArray());
					return null;
				});
		BDBePubViewTheme themes = new BDBePubViewTheme();
		themes.Add(new BDBePubViewThemeItem("white", "#ffffff", "#000000"));
		themes.Add(new BDBePubViewThemeItem("black", "#000000", "#ffffff"));
		// Text zoom 100, line spacing 1.6, no page animation, and "white" selected out of the two
		// themes.
		BDBePubViewConfig config = new BDBePubViewConfig(activity, "store", book.getName(), "", "", 100, "", 1.6f, 1f, 1f, 1f,
				PARAGRAPH_ALIGN_MODE.LEFT_ALIGN, 0f, PAGE_ANIMATION_EFFECT.NONE, themes, "white");
		// The book opens from an empty BDBePubPosition with a zero-size Rect.
		view.InitView(activity, book.getPath(), new BDBePubPosition(), config, new Rect(0, 0, 0, 0), drmHelper, listener,
				new ArrayList(), false, false, "EPUB", false);
		script.settle();
	}

	/**
	 * Scans from the end, so the newest event of that name is returned. Returns null when no such
	 * event was recorded, which the refusal tests assert.
	 */
	private Object[] last(String name) {
		for (int i = events.size() - 1; i >= 0; i--) {
			if (events.get(i)[0].equals(name)) return events.get(i);
		}
		return null;
	}

	@Test
	public void opensBookAndReadsMetadataAndToc() throws Exception {
		open(EpubBooks.epub2(tmp.newFolder("river")), drm(false));

		assertEquals(Boolean.TRUE, last("OnReadyContent")[1]);
		// three chapters of about forty characters, twelve characters a page
		assertEquals(12, last("OnPageCalcEnd")[2]);
		assertEquals("River Tales", view.pageController.Package.Metadata.Title);
		assertEquals("en", view.getLanguage());
		assertEquals(BDBEPUBTocType.NCX, view.getTocType());
		List<BDBePubNcxItem> toc = (List<BDBePubNcxItem>) view.GetToc();
		// The NCX has four entries. Entry 1 is nested one level deep and points at spine item 0,
		// and entry 3 points at spine item 2.
		assertEquals(4, toc.size());
		assertEquals("The Mill", toc.get(1).Text);
		assertEquals(1, toc.get(1).depth);
		assertEquals(0, toc.get(1)._spineIdx);
		assertEquals(2, toc.get(3)._spineIdx);
	}

	@Test
	public void movesToChapterAndTurnsPages() throws Exception {
		open(EpubBooks.epub3(tmp.newFolder("lantern")), drm(false));
		List<BDBePubTocItem> toc = (List<BDBePubTocItem>) view.GetToc();
		assertEquals("Chapter Two", toc.get(1).Text);
		assertEquals(1, toc.get(1)._spineIdx);

		// An href with an empty anchor lands on the first page of chapter two. That is page 5 of
		// 12, so chapter one fills pages 1 to 4.
		view.GotoPageByAnchor("Text/c2.xhtml", "");
		script.settle();
		assertArrayEquals(new Object[] { "OnPageChanged", 5, 12 }, last("OnPageChanged"));

		assertTrue(view.GotoNextPage());
		script.settle();
		assertArrayEquals(new Object[] { "OnPageChanged", 6, 12 }, last("OnPageChanged"));

		// back over the start of the chapter: the last page of chapter one
		assertTrue(view.GotoPreviousPage());
		script.settle();
		// Two steps back from page 6: the first returns to page 5, where chapter two starts, and
		// the second crosses into chapter one's last page, 4. The script helper's spineIndex
		// follows the move to 0.
		assertTrue(view.GotoPreviousPage());
		script.settle();
		assertArrayEquals(new Object[] { "OnPageChanged", 4, 12 }, last("OnPageChanged"));
		assertEquals(0, view.mainWebView.mScriptHelper.spineIndex);
	}

	@Test
	public void aJumpToAnAnchorFinishingAfterItsViewIsReleasedIsIgnored() throws Exception {
		open(EpubBooks.epub2(tmp.newFolder("river")), drm(false));
		BDBWebView web = view.mainWebView;
		// The page-finished callback arrives after dismis() has released the view, with a URL
		// carrying a fragment as an anchor jump would. It must not throw, and it still marks the
		// page finished.
		web.dismis();
		((ShadowWebView) Shadow.extract(web)).getWebViewClient().onPageFinished(web, "file:///book/c1.xhtml#top");
		assertTrue(web.mPageFinished);
	}

	@Test
	public void searchesText() throws Exception {
		open(EpubBooks.epub2(tmp.newFolder("river")), drm(false));
		view.Search("lantern");
		script.settle();

		assertNotNull(last("OnSearchEnd"));
		// Results come in OnSearchStatus batches with the list at argument index 3. All batches
		// are joined before they are counted.
		List<BDBePubSearchItem> found = new ArrayList<>();
		for (Object[] e : events) {
			if (e[0].equals("OnSearchStatus")) found.addAll((List<BDBePubSearchItem>) e[3]);
		}
		assertEquals(1, found.size());
		assertEquals("1", found.get(0).SpineId);
		// "lantern" starts at character 14 of chapter two: its second page, book page 4 + 2
		assertEquals(6, found.get(0).PageNo);
	}

	private void select(String text) {
		// Feeds the selection in as the page script would: start and end CFIs, then the XPath of
		// the first paragraph's text node with offset 0 at the start and the text length at the
		// end, then the text and the remaining values. Settling afterward lets the selection
		// dialog open.
		view.mainWebView.mScriptHelper.SetSelectionData(PageScriptStandIn.cfi(0, 1), PageScriptStandIn.cfi(0, 2), "/HTML/BODY/DIV/DIV/P[1]/text()", 0,
				"/HTML/BODY/DIV/DIV/P[1]/text()", text.length(), text, 30, 40, 80, 16, false);
		script.settle();
	}

	/** What the app does on OnSelectionData: makes the annotation from the reported selection. */
	private BDBePubAnnotationItem annotateSelection(int buttonId, BDBEPUB_ANNOTATION_TYPE type, String memo) {
		// The selection must have opened the dialog. The button click reports OnSelectionData with
		// the menu type at index 1 and the selection fields after it. Those fields go back into
		// CreateAnnotation in order, with "#ffff00" as the colour.
		assertNotNull(view.selectionDialog);
		view.selectionDialog.findViewById(buttonId).performClick();
		Object[] sel = last("OnSelectionData");
		view.CreateAnnotation("1", type, String.valueOf(sel[2]), (String) sel[3], (String) sel[4], (String) sel[5], (Integer) sel[6],
				(String) sel[7], (Integer) sel[8], "#ffff00", (String) sel[9], memo);
		script.settle();
		// The created item is argument 2 of the newest OnAnnotationCreated event.
		return (BDBePubAnnotationItem) last("OnAnnotationCreated")[2];
	}

	@Test
	public void addsListsAndDeletesHighlightMemoAndBookmark() throws Exception {
		open(EpubBooks.epub2(tmp.newFolder("river")), drm(false));

		select("The river");
		BDBePubAnnotationItem highlight = annotateSelection(com.quavolio.ebook.fourth.R.id.btn_menu_add_highlight, BDBEPUB_ANNOTATION_TYPE.HIGHLIGHT, "");
		assertEquals(BDBePubMenuType.ADD_HIGHLIGHT_MENU, last("OnSelectionData")[1]);
		assertEquals(BDBEPUB_ANNOTATION_TYPE.HIGHLIGHT, highlight.type);
		assertEquals("The river", highlight.SelectedText);
		// The first selection lies on book page 1.
		assertEquals(1, highlight.PageNo);

		select("the mill");
		BDBePubAnnotationItem memo = annotateSelection(com.quavolio.ebook.fourth.R.id.btn_menu_add_memo, BDBEPUB_ANNOTATION_TYPE.MEMO, "where it ends");
		assertEquals(BDBePubMenuType.ADD_MEMO_MENU, last("OnSelectionData")[1]);
		assertEquals("where it ends", memo.Memo);

		view.CreateBookmark();
		script.settle();
		BDBePubAnnotationItem bookmark = (BDBePubAnnotationItem) last("OnGetBookmarkInfo")[1];
		assertEquals(BDBEPUB_ANNOTATION_TYPE.BOOKMARK, bookmark.type);
		// The bookmark takes cfi(0, 1), the same position the selections started from.
		assertEquals(PageScriptStandIn.cfi(0, 1), bookmark.StartPosition);

		// One spineHrefs entry for each of the highlight, the memo and the bookmark. The
		// containsKey check below shows the entries are keyed by annotation id.
		assertEquals(3, view.webViewHelper.spineHrefs.size());
		view.DeleteAnnotation(highlight.AnnotationId);
		// Deleting the highlight reports 0 together with its id.
		assertArrayEquals(new Object[] { "OnAnnotationDeleted", 0, highlight.AnnotationId }, last("OnAnnotationDeleted"));
		// Deleting the same bookmark twice gives true and then false, so an unknown id is reported
		// as not deleted.
		assertTrue(view.DeleteBookmark(bookmark.AnnotationId));
		assertFalse(view.DeleteBookmark(bookmark.AnnotationId));
		// After both deletions only the memo's entry remains.
		assertEquals(1, view.webViewHelper.spineHrefs.size());
		assertTrue(view.webViewHelper.spineHrefs.containsKey(memo.AnnotationId));
	}

	@Test
	public void sharesSelectionThroughShareMenu() throws Exception {
		open(EpubBooks.epub2(tmp.newFolder("river")), drm(false));
		select("The river");
		view.selectionDialog.findViewById(com.quavolio.ebook.fourth.R.id.btn_menu_share).performClick();
		script.settle();
		// The share button closes the selection dialog and opens the share dialog in its place.
		assertNull(view.selectionDialog);
		assertNotNull(view.shareDialog);

		view.shareDialog.findViewById(com.quavolio.ebook.fourth.R.id.btn_menu_twitter).performClick();
		Object[] sel = last("OnSelectionData");
		// The share target's button reports its own menu type, with the selected text at index 9.
		assertEquals(BDBePubMenuType.TWITTER_MENU, sel[1]);
		assertEquals("The river", sel[9]);
	}

	@Test
	public void annotationWithoutSelectionIsRefused() throws Exception {
		open(EpubBooks.epub2(tmp.newFolder("river")), drm(false));
		view.CreateAnnotation("1", BDBEPUB_ANNOTATION_TYPE.HIGHLIGHT, "0", "a", "b", "", 0, "", 0, "#ffff00", "x", "");
		// With no selection made, CreateAnnotation answers -8 and no item.
		assertArrayEquals(new Object[] { "OnAnnotationCreated", -8, null }, last("OnAnnotationCreated"));
	}

	@Test
	public void changesFontSizeAndTheme() throws Exception {
		open(EpubBooks.epub2(tmp.newFolder("river")), drm(false));
		// Font size maps onto the WebView text zoom, which is 100 as configured at open.
		assertEquals(100, view.mainWebView.getSettings().getTextZoom());

		// Size 150 and the "black" theme: the book is laid out again, so zoom, page HTML, view
		// background and a fresh OnReadyContent all change.
		view.ReConfig(true, "", "", 150, "", 1.6f, 1f, 1f, 1f, PARAGRAPH_ALIGN_MODE.LEFT_ALIGN, 0f, PAGE_ANIMATION_EFFECT.NONE, "black", false);
		script.settle();

		assertEquals(150, view.mainWebView.getSettings().getTextZoom());
		assertTrue(script.html(view.mainWebView).contains("background-color:  #000000"));
		assertEquals(Color.BLACK, ((ColorDrawable) view.getBackground()).getColor());
		assertEquals(Boolean.TRUE, last("OnReadyContent")[1]);
	}

	@Test
	public void settingAThemeListLeavesTheOldListItsThemes() {
		BDBePubViewTheme themes = new BDBePubViewTheme();
		themes.Add(new BDBePubViewThemeItem("black", "#000000", "#ffffff"));
		BDBePubViewGlobalConfig global = new BDBePubViewGlobalConfig(activity, "g", "", "", 100, "", 1.6f, 1f, 1f, 1f,
				PARAGRAPH_ALIGN_MODE.LEFT_ALIGN, 0f, PAGE_ANIMATION_EFFECT.NONE, themes, "black");
		global.copy().set_ThemeList(new BDBePubViewTheme()); // the copy shares the list
		// Replacing the list on the copy leaves the original's items, so its "black" theme still
		// resolves to #000000.
		assertEquals("#000000", global.getBackColor());

		BDBePubViewConfig config = new BDBePubViewConfig(activity, "store", "book", "", "", 100, "", 1.6f, 1f, 1f, 1f,
				PARAGRAPH_ALIGN_MODE.LEFT_ALIGN, 0f, PAGE_ANIMATION_EFFECT.NONE, themes, "black");
		config.set_ThemeList(themes); // the same list again
		// Setting the list the config already holds keeps its items, so the selected theme still
		// resolves.
		assertEquals("#000000", config.getBackColor());
	}

	@Test
	public void drmBookWhoseHelperRefusesReportsFileError() throws Exception {
		// The helper says the book is protected but returns null for every file, so the EPUB 2
		// book stops at file reading.
		open(EpubBooks.epub2(tmp.newFolder("locked")), drm(true));

		assertNotNull(last("OnFileError"));
		// No page is ever shown.
		assertNull(last("OnPageChanged"));
	}

	@Test
	public void drmEpub3WhoseHelperRefusesDoesNotOpen() throws Exception {
		// its navigation document is read through the helper too, so the load itself fails
		open(EpubBooks.epub3(tmp.newFolder("locked3")), drm(true));

		// Loading fails: OnReadyContent reports false with an empty message, and page counting
		// never starts.
		assertArrayEquals(new Object[] { "OnReadyContent", false, "" }, last("OnReadyContent"));
		assertNull(last("OnPageCalcStart"));
	}
}
