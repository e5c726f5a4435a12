/*
 * Drives the EPUB viewer end to end under Robolectric. Each test builds a small book with
 * EpubBooks and zips it onto external storage. It imports the book through
 * cremaUtils.addBookparser, reads the stored BookInfo back from DBHelper, and opens it through
 * EpubRunner, so CremaEPUBActivity receives the intent the runner itself started. setUp clears the
 * DBHelper and JHPreferenceManager singletons and runs AsyncTasks inline, so no database or
 * preference state crosses tests and background work finishes before the next line. Every
 * interaction helper ends in settle(), which pumps the main looper and PageScriptStandIn together,
 * so assertions on page counters, the annotations table, dialogs and toasts see the page script's
 * replies.
 */
package com.garvirio.crema.lunar.ui.viewer.epub;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.crema.lunar.manager.book.CremaBookManager;
import com.garvirio.crema.lunar.ui.AppA;
import com.garvirio.crema.lunar.ui.ImageActivity;
import com.garvirio.crema.lunar.ui.fragment.sdcard.FileItem;
import com.garvirio.crema.lunar.ui.viewer.epub.fragment.CremaEPUBEditMemoFragment;
import com.garvirio.crema.lunar.ui.viewer.epub.fragment.CremaEPUBHilightColorFragment;
import com.garvirio.crema.lunar.ui.viewer.epub.fragment.CremaEPUBMainFragment;
import com.garvirio.crema.lunar.ui.viewer.epub.fragment.CremaEPUBScrapListFragment;
import com.garvirio.crema.lunar.ui.viewer.epub.fragment.CremaEPUBSettingFragment;
import com.garvirio.crema.lunar.ui.viewer.epub.fragment.CremaEPUBTTSFragment;
import com.garvirio.crema.lunar.ui.viewer.runner.EpubRunner;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.ui.AsyncImageView;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.BookShelf;
import com.garvirio.crema.module.util.TraceInfoUtil;
import com.garvirio.crema.module.util.cremaUtils;
import com.garvirio.crema.standin.StoreServerStandIn;
import com.garvirio.crema.standin.TwitterStandIn;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.lanbevia.runaengine.EpubBooks;
import com.lanbevia.runaengine.epubviewer.IBDBePubViewListener;
import com.lanbevia.runaengine.epubviewer.PageScriptStandIn;
import com.pelbenex.epub.AppBStart;
import com.quavolio.ebook.fourth.R;
import com.quavolio.ebook.fourth.TTSService;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** A plain EPUB imported from the SD card, opened as the bookshelf opens it (EpubRunner). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageScriptStandIn.RecordingWebView.class)
public class CremaEPUBActivityTest {
	/**
	 * Holds the unpacked book folders that importBook zips; JUnit deletes it after each test.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private Context context;
	private PageScriptStandIn script;
	/**
	 * Kept so a test can take the viewer through pause, stop and destroy before opening the book a
	 * second time; open() replaces it.
	 */
	private ActivityController<CremaEPUBActivity> controller;
	private CremaEPUBActivity activity;
	/**
	 * The main fragment found by TAG_MAIN_FRAGMENT; touches go to its mEpubView, and engine()
	 * reads its listener.
	 */
	private CremaEPUBMainFragment main;

	@Before
	public void setUp() throws Exception {
		// Sets the JAXP property, so SAXParserFactory.newInstance() returns this class while the
		// book is parsed; tearDown clears it so it does not reach other test classes.
		System.setProperty("javax.xml.parsers.SAXParserFactory", "com.lanbevia.runaengine.AndroidSaxParserFactory");
		// Creates Android/data on the emulated SD card before anything writes under it.
		new File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs();
		// Runs every AsyncTask on the calling thread, so an import or a page load has finished
		// when the call returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		context = RuntimeEnvironment.getApplication();
		TraceInfoUtil.setContext(context);
		// A fixed ANDROID_ID in the secure settings, so every run reads the same value.
		android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		// as MainActivity does at start
		Const.initPath(context);
		// Reads Const's cache and thumbnail paths, so it must come after initPath.
		AsyncImageView.setCachePath(Const.getCachePath());
		AsyncImageView.setCompletePath(Const.getThumbnailPath());
		for (Class<?> c : new Class<?>[] { DBHelper.class, JHPreferenceManager.class }) { // each test starts on a new install
			// Nulls the private static _instance by reflection; the next getInstance then builds a
			// fresh object instead of reusing the previous test's database or preferences.
			Field f = c.getDeclaredField("_instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// A new script each test, so scriptCalls starts empty for the read-aloud assertions.
		script = new PageScriptStandIn();
	}

	@After
	public void tearDown() {
		System.clearProperty("javax.xml.parsers.SAXParserFactory");
	}

	/** Zips the small EPUB 2 book as a .epub file on the SD card and imports it as the app does. */
	private BookInfo importBook() throws Exception {
		// The default import is an EPUB 2 layout named river.epub, which every test except the
		// audio one uses.
		return importBook("river.epub", FileItem.FILE_TYPE_EPUB);
	}

	/** The same book in a file of this name, imported as the card's list types it. */
	private BookInfo importBook(String name, int type) throws Exception {
		// an audio book's playlist is the entries of an EPUB 3 nav, one sound each
		File dir = type == FileItem.FILE_TYPE_APUB ? EpubBooks.epub3(tmp.newFolder("river")) : EpubBooks.epub2(tmp.newFolder("river"));
		// A 4 by 6 pixel PNG written as the book's cover; aTappedImageOpensInTheImageViewer checks
		// exactly these dimensions in the image viewer.
		java.awt.image.BufferedImage cover = new java.awt.image.BufferedImage(4, 6, java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(cover, "png", new File(dir, "OEBPS/Images/cover.png"));
		// Written at the root of external storage, where FileItem describes it by name and length
		// as the SD-card list would.
		File epub = new File(Environment.getExternalStorageDirectory(), name);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(epub))) {
			// Only files are zipped, and each entry is named by its path relative to the book
			// folder, e.g. OEBPS/Images/cover.png; folders get no entries of their own.
			for (File file : Files.walk(dir.toPath()).map(p -> p.toFile()).filter(File::isFile).toArray(File[]::new)) {
				out.putNextEntry(new ZipEntry(dir.toPath().relativize(file.toPath()).toString()));
				out.write(Files.readAllBytes(file.toPath()));
				out.closeEntry();
			}
		}
		// Left empty here: addBookparser fills in the storeId, userNo and ebookId that the lookup
		// below uses.
		BookInfo book = new BookInfo();
		BookShelf shelf = new BookShelf();
		shelf.bookshelfId = "0";
		// A failed import stops the test here, with the parser's result code in the message.
		assertEquals(cremaUtils.FILE_IS_OK, cremaUtils.addBookparser(context, new FileItem(epub, epub.getName(), epub.length(), "", "", type), shelf, book));
		// the bookshelf lists the books from the database and opens the one tapped
		return DBHelper.getInstance(context).selectBookInfo(book.storeId, book.userNo, book.ebookId);
	}

	/**
	 * The order matters: the selected book is set before the runner runs, the intent the runner
	 * started is replayed to build the viewer, and only then is the main fragment looked up and
	 * the page settled.
	 */
	private void open(BookInfo book) {
		CremaBookManager.getInstance().setSelectedBook(book);
		Activity shelf = Robolectric.buildActivity(Activity.class).setup().get(); // the screen the runner starts from
		new EpubRunner(shelf, book).run();
		// The intent EpubRunner started from the plain activity; if the runner started nothing,
		// this is null and the viewer is built without its extras.
		Intent intent = Shadows.shadowOf(shelf).getNextStartedActivity();
		controller = Robolectric.buildActivity(CremaEPUBActivity.class, intent).setup();
		activity = controller.get();
		main = (CremaEPUBMainFragment) activity.getSupportFragmentManager().findFragmentByTag(CremaEPUBActivity.TAG_MAIN_FRAGMENT);
		settle();
	}

	private void settle() {
		// Twenty rounds that alternate the looper and the page script, so work each posts for the
		// other is drained; a chain longer than twenty hand-offs would be left pending.
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			script.settle();
		}
	}

	private void click(int id) {
		// performClick skips touch handling, so views that react only to touch events are driven
		// through AppBStart.tap or touch() instead.
		activity.findViewById(id).performClick();
		settle();
	}

	/** What the viewer gave the engine to report to (the engine's selection menus and taps call it). */
	private IBDBePubViewListener engine() throws Exception {
		// Reads the private mEpubViewListener and returns that same object, so calls on it reach
		// the fragment exactly as the engine's callbacks would.
		Field field = CremaEPUBMainFragment.class.getDeclaredField("mEpubViewListener");
		field.setAccessible(true);
		return (IBDBePubViewListener) field.get(main);
	}

	private void touch(int action, long down, float[] at) {
		// The event time is now and the down time is the one given, so a down and its up share a
		// down time; the coordinates are at[0] and at[1].
		main.mEpubView.dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, at[0], at[1], 0));
	}

	/** A long press on a word of the shown page, let go on another: the engine selects the words between. */
	private void selectWords(String from, String to) {
		long down = android.os.SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, down, script.pointOf(main.mEpubView, from));
		// Advances the clock 100 ms past the platform long-press timeout while the finger is down,
		// so the view's long press fires before the finger lifts.
		ShadowLooper.idleMainLooper(android.view.ViewConfiguration.getLongPressTimeout() + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
		// Lifting at the second word with the same down time ends the gesture there, so the engine
		// selects from `from` to `to`.
		touch(MotionEvent.ACTION_UP, down, script.pointOf(main.mEpubView, to));
		settle();
	}

	/** A tap on a word of the shown page, a moment after what came before. */
	private void tap(String word) {
		// A second on the clock first, so this tap stands apart in time from the previous touches.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		long down = android.os.SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, down, script.pointOf(main.mEpubView, word));
		touch(MotionEvent.ACTION_UP, down, script.pointOf(main.mEpubView, word));
		settle();
	}

	/** The view of the screen of this class that is up now. */
	private View screen(Class<?> type) {
		// Returns the view of the first fragment of that class; null when none is added, which the
		// colour-picker check relies on.
		for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) return f.getView();
		}
		return null;
	}

	/** The colour picked in the picker that comes up for a reader's first highlight or memo. */
	private void pickColour(int colour) {
		View picker = screen(CremaEPUBHilightColorFragment.class);
		// it shows in the arrow popup, above the popup's full-screen close button: a tap at the colour reaches it
		android.view.ViewParent shownIn = picker.getParent();
		while (shownIn != null && shownIn != activity._popupLayout) shownIn = shownIn.getParent();
		assertNotNull(shownIn);
		// A tap at the colour's position rather than performClick, so it must reach the colour
		// view through whatever is drawn above it.
		AppBStart.tap(picker.findViewById(colour));
		settle();
	}

	private List<BookAnnotation> annotations(BookInfo book, String type) {
		// The type strings these tests use: "1" for bookmarks, "2" for highlights, "3" for memos.
		return DBHelper.getInstance(context).selectBookAnnotationList(book.ebookId, book.storeId, type, false, false);
	}

	/** A memo written in the memo editor (once it has brought up the keyboard) and saved. */
	private void writeMemo(String memo) {
		// Waits a second for the editor to come up before filling memobody and pressing Save.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		View editor = screen(CremaEPUBEditMemoFragment.class);
		((TextView) editor.findViewById(R.id.memobody)).setText(memo);
		editor.findViewById(R.id.button_save).performClick();
		settle();
	}

	/** The first row of a tab of the scrap list. */
	private View scrapRow(int tab) {
		// Opens the scrap list, switches to the tab, and builds row 0 through the adapter, so the
		// row can be read before the list has laid it out.
		click(R.id.button_scraplist);
		View scraps = screen(CremaEPUBScrapListFragment.class);
		scraps.findViewById(tab).performClick();
		ListView list = scraps.findViewById(R.id.list);
		return list.getAdapter().getView(0, null, list);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void opensThePlainBookPagesTocAndBookmarks() throws Exception {
		BookInfo book = importBook();
		assertEquals("River Tales", book.title);
		open(book);
		assertEquals("1", text(R.id.text_current_page));
		// The small book paginates to 12 pages at the default settings, and the counter counts
		// from 1.
		assertEquals("12", text(R.id.text_total_page));

		// page keys turn the page
		activity.onKeyDown(KeyEvent.KEYCODE_PAGE_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN));
		settle();
		assertEquals("2", text(R.id.text_current_page));

		// a bookmark on this page is stored and shown
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS); // the loading cover and the menu go
		AppBStart.tap(activity.findViewById(R.id.epub_guide)); // the first open's guide is closed
		settle();
		AppBStart.tap(main.mEpubView); // a tap at the page's middle shows the menu
		settle();
		View mark = activity.findViewById(R.id.button_screen_bookmark);
		// The background's current drawable before the tap; after marking, the assertNotSame shows
		// the button is drawn differently and not only flagged as selected.
		android.graphics.drawable.Drawable unmarked = mark.getBackground().getCurrent();
		AppBStart.tap(mark);
		settle();
		// Type "1" is the bookmark list, and exactly one row was stored for this page.
		List<BookAnnotation> marks = DBHelper.getInstance(context).selectBookAnnotationList(book.ebookId, book.storeId, "1", false, false);
		assertEquals(1, marks.size());
		assertTrue(mark.isSelected());
		assertNotSame(unmarked, mark.getBackground().getCurrent()); // drawn otherwise when marked
		// Settings, opened at a screen brightness of 200 set by hand, leave it at 200
		android.provider.Settings.System.putInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
		android.provider.Settings.System.putInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 200);
		AppBStart.tap(main.mEpubView); // the menu again
		settle();
		AppBStart.tap(activity.findViewById(R.id.button_setting));
		settle();
		// Opening Settings must not have changed the system brightness value.
		assertEquals(200, android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS));
		View bright = activity.findViewById(R.id.seekbar_screen_bright);
		// Scrolls the settings screen until the brightness bar is fully in view before the
		// screenshot.
		bright.requestRectangleOnScreen(new android.graphics.Rect(0, 0, bright.getWidth(), bright.getHeight()), true); // scrolled to, to be seen
		AppA.saveScreen(activity, "epub-settings-brightness.png");
		activity.onBackPressed();
		settle();
		// The first viewer is fully destroyed before a second one opens the same book, so the
		// reopen reads only what was stored.
		controller.pause().stop().destroy();
		open(book); // reopened on this page, the mark is placed again
		assertTrue(activity.findViewById(R.id.button_screen_bookmark).isSelected());

		// the scrap list shows the table of contents; a chapter in it is opened
		click(R.id.button_scraplist);
		ListView list = activity.findViewById(R.id.list);
		assertEquals(4, list.getAdapter().getCount());
		// The child count matching the adapter count shows all four rows were laid out, not only
		// present in the adapter.
		assertEquals(4, list.getChildCount()); // the list has room to show them
		// Row 2 is the third row; the first two rows both start on page 1, so the rows read 1p,
		// 1p, 5p, 9p.
		View chapterTwo = list.getChildAt(2);
		assertEquals("Chapter Two", ((TextView) chapterTwo.findViewById(R.id.text_title)).getText().toString());
		// each row names the page its chapter starts on, as the page counter counts (from 1)
		String[] rowPages = new String[4];
		for (int i = 0; i < 4; i++) rowPages[i] = ((TextView) list.getChildAt(i).findViewById(R.id.toc_page)).getText().toString();
		assertArrayEquals(new String[] { "1p", "1p", "5p", "9p" }, rowPages);
		AppA.saveScreen(activity, "epub-toc.png");
		AppBStart.tap(chapterTwo);
		settle();
		assertEquals("5", text(R.id.text_current_page));
		assertEquals("Chapter Two", text(R.id.tv_bottom_toc_title)); // the bottom bar names the chapter on the page the row named
		activity.onKeyDown(KeyEvent.KEYCODE_PAGE_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_UP));
		settle();
		// Page 4 is the last page before Chapter Two's first page, so the bottom bar names the
		// previous chapter.
		assertEquals("4", text(R.id.text_current_page));
		assertEquals("The Mill", text(R.id.tv_bottom_toc_title)); // the page before it is still chapter one's
		activity.onKeyDown(KeyEvent.KEYCODE_PAGE_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN));
		settle();
		assertEquals("5", text(R.id.text_current_page));
		// The bookmark is on page 2, so page 5 shows the button unselected.
		assertFalse(activity.findViewById(R.id.button_screen_bookmark).isSelected());
		// the page bar held at page 4 names page 4's chapter, not page 5's (the next), as the bottom bar does once it is let go there
		AppBStart.tap(main.mEpubView); // the menu
		settle();
		// AppA.seek leaves the finger on the bar at position 4 and returns the lift, so the
		// screenshot and the label are taken while the bar is held.
		Runnable lift = AppA.seek(activity.findViewById(R.id.progressbar), 4);
		AppA.saveScreen(activity, "epub-page-bar.png");
		lift.run();
		settle();
		assertEquals("4", text(R.id.text_current_page));
		// While held, the page bar's chapter label must equal what the bottom bar shows once the
		// page has settled on 4.
		assertEquals(text(R.id.tv_bottom_toc_title), text(R.id.textView_selectToc));
	}

	@Test
	public void anAudioBookShowsItsPlayerUnderThePage() throws Exception {
		// The .apub name with FILE_TYPE_APUB makes importBook build the EPUB 3 layout, whose nav
		// entries form the playlist.
		BookInfo book = importBook("river.apub", FileItem.FILE_TYPE_APUB);
		assertEquals("AUDIO", book.contentsType);
		open(book);
		// the audio panel put its player bar in the viewer's container, under the page at the window's bottom
		View player = activity.findViewById(R.id.fl_audio_player);
		assertTrue(player.findViewById(R.id.iv_audio_play).isShown());
		int[] at = new int[2];
		player.getLocationInWindow(at);
		assertTrue(player.getHeight() > 0);
		// The player's bottom edge equals the window's height, so it sits flush at the bottom of
		// the screen.
		assertEquals(activity.getWindow().getDecorView().getHeight(), at[1] + player.getHeight());
		// each word is its control's own picture, so the repeat the audio book hides shows none, and no label stands in the row
		android.view.ViewGroup controls = (android.view.ViewGroup) player.findViewById(R.id.iv_audio_repeat).getParent();
		// Child 0 is hidden with INVISIBLE, so it still keeps its place in the row.
		assertEquals(View.INVISIBLE, controls.getChildAt(0).getVisibility());
		for (int i = 0; i < controls.getChildCount(); i++) assertTrue(controls.getChildAt(i) instanceof ImageView);
		// Play starts the first sound, 40 minutes long: the bar counts its milliseconds as it plays
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2400000, 10));
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS); // the loading cover goes
		AppBStart.tap(activity.findViewById(R.id.epub_guide)); // the first open's guide is closed
		AppBStart.tap(player.findViewById(R.id.iv_audio_play));
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		android.widget.SeekBar bar = player.findViewById(R.id.sb_audio_time);
		assertEquals(2400000, bar.getMax());
		// After 3 s of idling the progress is between 2000 and 3300 ms, which allows for playback
		// starting a little late.
		assertTrue(String.valueOf(bar.getProgress()), bar.getProgress() >= 2000 && bar.getProgress() <= 3300);
		// a tap at the bar's middle moves to about half of that sound, not to the next one
		AppBStart.tap(bar);
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(0, main.mEpubView.getCurrentApubItem().getIndex());
		int heard = main.mEpubView.getCurrentApubItem().getiCurrnetState();
		assertTrue(String.valueOf(heard), heard > 1100000 && heard < 1300000);
	}

	@Test
	public void aDrmBookWhoseLicenceIsRefusedShowsTheDrmError() throws Exception {
		BookInfo book = importBook();
		// a downloaded DRM book (module DRM): its content is protected and this device holds no licence
		File protectedBook = new File(Const.getBookBasePath(), "protected.epub");
		Files.write(protectedBook.toPath(), new byte[] { 0x13, 0x37, 0x00, 0x42, 0x7f });
		book.savePath = protectedBook.getPath();
		book.drmType = "1";
		open(book);
		assertTrue(activity.isFinishing());
		// The toast is the bracketed error code followed by the string resource, and the viewer
		// finishes instead of showing a page.
		assertEquals("[0xC1120C00L]" + context.getString(R.string.Error_drm_message03), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void readingAloudStopsAtTheVoiceTextLicence() throws Exception {
		BookInfo book = importBook();
		// Changed only on the returned object, after the import; the viewer gets this instance
		// through setSelectedBook.
		book.tts = "1"; // a store book that allows reading aloud
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// the system starts the read-aloud notification service and binds the panel to it
		TTSService service = Robolectric.buildService(TTSService.class).create().startCommand(0, 1).get();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new android.content.ComponentName(context, TTSService.class), service.onBind(null));
		open(book);
		View ttsButton = activity.findViewById(R.id.imageButton_Change_TTS); // it takes taps, not clicks
		long now = android.os.SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at (1, 1) inside the button, sent as raw touch events.
		ttsButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		ttsButton.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		settle();
		// The latest toast is the failure message, so a missing panel shows what the viewer
		// reported instead.
		assertNotNull(ShadowToast.getTextOfLatestToast(), activity.findViewById(R.id.imageButton_tts_PlayStop)); // the read-aloud panel is up
		// WRAP_CONTENT height: the panel takes only its own height.
		assertEquals(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, screen(CremaEPUBTTSFragment.class).getLayoutParams().height); // at its own height, not over the page
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS); // the engine starts a second later
		settle();
		// the licence check refused (VT_CHECKLICENSE_ERROR_INVALIDFORMAT), so the engine was never asked for a sentence
		boolean refused = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("yes24")) {
			// `|=` keeps the flag true once any line of that log tag carries the refused-licence
			// message.
			refused |= item.msg.equals("vtCheckLisense() : vtCheckLicense : -2");
		}
		assertTrue(refused);
		// No call sent to the page script mentions TTS, so no sentence was requested for reading.
		for (String call : script.scriptCalls) {
			assertFalse(call, call.contains("TTS"));
		}
	}

	@Test
	public void aSelectionIsSharedOnTwitter() throws Exception {
		// twitter4j's default settings name the shared stand-in (see TwitterStandIn.shared)
		TwitterStandIn twitter = TwitterStandIn.shared();
		// the reader signed in to Twitter earlier (the sign-in keeps the account's tokens)
		JHPreferenceManager.getInstance(context, "pref").setString("twitter_access_token", "1-reader");
		JHPreferenceManager.getInstance(context, "pref").setString("twitter_access_token_secret", "s3cret");
		open(importBook());

		selectWords("Chapter", "One");
		click(R.id.btn_menu_share);
		click(R.id.btn_menu_twitter);

		Dialog compose = ShadowDialog.getLatestDialog();
		EditText tweet = compose.findViewById(R.id.twitter_text);
		// The tweet's text is composed from the book's title and the selection in quotes.
		assertTrue(tweet.getText().toString(), tweet.getText().toString().contains("River Tales") && tweet.getText().toString().contains("\"Chapter One\""));
		compose.findViewById(R.id.button_twitter_send).performClick();
		// The send is awaited on the real clock, up to 10 s in 20 ms steps; if nothing arrives,
		// the size assert fails with 0.
		long end = System.currentTimeMillis() + 10000;
		while (twitter.statuses().isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(1, twitter.statuses().size());
		assertEquals(tweet.getText().toString(), twitter.statuses().get(0).text);
		// The status is sent with the stored access token.
		assertEquals("1-reader", twitter.statuses().get(0).accessToken);
	}

	@Test
	public void aSelectionForTheNoteServiceAsksToSignInFirst() throws Exception {
		open(importBook());
		selectWords("Chapter", "One");
		click(R.id.btn_menu_share);
		click(R.id.btn_menu_evernote);
		// No sign-in tokens are stored in this test, so the latest alert asks the reader to sign
		// in to the note service.
		android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.need_evernote_login), Shadows.shadowOf(ask).getMessage().toString());
	}

	@Test
	public void aSelectedPassageIsHighlightedStoredAndListed() throws Exception {
		BookInfo book = importBook();
		open(book);
		// Turns to page 2, so the highlight lands on page 2 and the list later returns to that
		// page.
		activity.onKeyDown(KeyEvent.KEYCODE_PAGE_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN));
		settle();
		selectWords("The", "river");
		click(R.id.btn_menu_add_highlight);
		// no colour chosen yet: the reader picks one first
		pickColour(R.id.color_g);
		List<BookAnnotation> highlights = annotations(book, "2");
		assertEquals(1, highlights.size());
		assertEquals("The river", highlights.get(0).selectedText);
		// Picking color_g stores the highlight in #228b22.
		assertEquals("#228b22", highlights.get(0).backColor);
		assertEquals("The river", ((TextView) scrapRow(R.id.layout_tab_highlight).findViewById(R.id.highlight_text)).getText().toString());
		// A second settle lays out the list, so getChildAt(0) below returns a real row.
		settle(); // its rows laid out
		AppBStart.tap(((ListView) screen(CremaEPUBScrapListFragment.class).findViewById(R.id.list)).getChildAt(0));
		settle();
		assertEquals("2", text(R.id.text_current_page)); // the highlight's page, not its chapter's first
		// deleted in the list's edit mode, the emptied Highlights tab says there are no highlights
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS); // the loading cover and the menu go
		AppBStart.tap(activity.findViewById(R.id.epub_guide)); // the first open's guide is closed
		AppBStart.tap(main.mEpubView); // the menu
		settle();
		AppBStart.tap(activity.findViewById(R.id.button_scraplist));
		settle();
		View scraps = screen(CremaEPUBScrapListFragment.class);
		AppBStart.tap(scraps.findViewById(R.id.layout_tab_highlight));
		// Edit mode first; the row tap then marks it for Delete instead of opening its page.
		AppBStart.tap(scraps.findViewById(R.id.button_edit));
		settle();
		AppBStart.tap(((ListView) scraps.findViewById(R.id.list)).getChildAt(0));
		AppBStart.tap(scraps.findViewById(R.id.button_delete));
		settle();
		assertTrue(annotations(book, "2").isEmpty());
		// With the only highlight deleted, the tab shows the no_highlight_list text.
		assertEquals(context.getString(R.string.no_highlight_list), ((TextView) scraps.findViewById(R.id.no_list)).getText().toString());
	}

	@Test
	public void aMemoOnASelectionIsStoredAndListed() throws Exception {
		BookInfo book = importBook();
		open(book);
		// Starting and ending on the same word selects just that word, which also becomes the memo
		// editor's title.
		selectWords("One", "One");
		click(R.id.btn_menu_add_memo);
		pickColour(R.id.color_y);
		assertEquals("One", ((TextView) screen(CremaEPUBEditMemoFragment.class).findViewById(R.id.memotitle)).getText().toString());
		// writeMemo saves the body; the row is stored as type "3" with the selection and the memo
		// text.
		writeMemo("opens at the mill");
		List<BookAnnotation> memos = annotations(book, "3");
		assertEquals(1, memos.size());
		assertEquals("One", memos.get(0).selectedText);
		assertEquals("opens at the mill", memos.get(0).memo);
		assertEquals("opens at the mill", ((TextView) scrapRow(R.id.layout_tab_memo).findViewById(R.id.memo_desc)).getText().toString());
	}

	@Test
	public void aTappedHighlightIsDeletedOrTurnedIntoAMemo() throws Exception {
		BookInfo book = importBook();
		open(book);
		selectWords("Chapter", "Chapter");
		click(R.id.btn_menu_add_highlight);
		// color_b is stored as #4169e1, and the second highlight reuses it without showing the
		// picker.
		pickColour(R.id.color_b);
		// the colour picked is kept, so the next highlight is stored at once in it
		selectWords("One", "One");
		click(R.id.btn_menu_add_highlight);
		assertNull(screen(CremaEPUBHilightColorFragment.class));
		assertEquals(2, annotations(book, "2").size());

		// Tapping the highlighted word brings up the highlight menu; deleting it removes the "One"
		// row and leaves "Chapter".
		tap("One");
		click(R.id.btn_menu_del_highlight);
		List<BookAnnotation> highlights = annotations(book, "2");
		assertEquals(1, highlights.size());
		assertEquals("Chapter", highlights.get(0).selectedText);
		assertEquals("#4169e1", highlights.get(0).backColor);

		tap("Chapter");
		// Converting a highlight to a memo removes its type "2" row and stores a type "3" row with
		// the same selected text.
		click(R.id.btn_menu_highlight_to_memo);
		writeMemo("the title");
		assertTrue(annotations(book, "2").isEmpty());
		List<BookAnnotation> memos = annotations(book, "3");
		assertEquals(1, memos.size());
		assertEquals("Chapter", memos.get(0).selectedText);
		assertEquals("the title", memos.get(0).memo);
		// the engine shows it as a memo now: a tap on it offers the memo's menu
		tap("Chapter");
		assertNotNull(activity.findViewById(R.id.btn_menu_del_memo));
	}

	@Test
	public void searchFindsTheWordAndOpensItsPage() throws Exception {
		open(importBook());
		click(R.id.button_search);
		// Takes the most recently added fragment as the search screen, so this relies on search
		// being added last.
		View search = activity.getSupportFragmentManager().getFragments().get(activity.getSupportFragmentManager().getFragments().size() - 1).getView();
		((EditText) search.findViewById(R.id.edit_search)).setText("window");
		search.findViewById(R.id.button_search).performClick();
		settle();
		ListView results = search.findViewById(R.id.list);
		// "window" occurs once in the book, so there is exactly one hit.
		assertEquals(1, results.getAdapter().getCount());
		View hit = results.getAdapter().getView(0, null, results);
		assertTrue(((TextView) hit.findViewById(R.id.text_content)).getText().toString().contains("window"));
		hit.performClick();
		settle();
		// "window" ends chapter two (pages 5 to 8)
		assertEquals("8", text(R.id.text_current_page));
	}

	@Test
	public void fontAndThemeSettingsAreKeptForTheBook() throws Exception {
		BookInfo book = importBook();
		open(book);
		click(R.id.button_setting);
		// As in search, the settings screen is taken to be the last fragment added.
		View settings = activity.getSupportFragmentManager().getFragments().get(activity.getSupportFragmentManager().getFragments().size() - 1).getView();
		settings.findViewById(R.id.tv_font_size_up).performClick();
		settings.findViewById(R.id.button_theme_black).performClick();
		// Changes reach the database only through Accept; the row is read back from DBHelper
		// rather than taken from the in-memory book.
		settings.findViewById(R.id.button_accept).performClick();
		settle();
		BookInfo stored = DBHelper.getInstance(context).selectBookInfo(book.storeId, book.userNo, book.ebookId);
		assertEquals("black", stored.theme);
		// The stored font size is a string, parsed as a float and compared with the setting
		// screen's default.
		assertTrue(stored.fontSize, Float.parseFloat(stored.fontSize) > CremaEPUBSettingFragment.DEFAULT_FONT_SIZE);
	}

	@Test
	public void aTappedImageOpensInTheImageViewer() throws Exception {
		BookInfo book = importBook();
		open(book);
		// the engine reports a tap on the cover picture of the book
		engine().OnSelectImage("file://" + book.savePath + "/OEBPS/Images/cover.png");
		settle();
		Intent shown = Shadows.shadowOf(activity).getNextStartedActivity();
		// The image viewer is built from the intent the EPUB viewer started, and it must show the
		// 4 by 6 cover.
		ImageActivity image = Robolectric.buildActivity(ImageActivity.class, shown).setup().get();
		android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) ((ImageView) image.findViewById(R.id.imageView)).getDrawable()).getBitmap();
		assertEquals(4, bitmap.getWidth());
		assertEquals(6, bitmap.getHeight());
	}

	@Test
	public void aTypingErrorIsReportedToTheStore() throws Exception {
		// try-with-resources closes the server at the end, and finally points the domain back with
		// setDomain(false) even if an assert fails.
		try (StoreServerStandIn store = new StoreServerStandIn()) {
			Const.setDomain("127.0.0.1:" + store.port()); // the server address screen's setting
			BookInfo book = importBook();
			// STORE_CODES[0] makes the book a store book; the existing note says reports are taken
			// for store books only.
			book.storeId = Const.STORE_CODES[0]; // reports are taken for store books only
			open(book);
			// The listener receives the selected text, its sentence and the chapter's path, which
			// reappear in the report the server receives.
			engine().OnTypingErrorReportMenuSelected("river ran", "The river ran past the mill.", "Text/c1.xhtml");
			settle();
			Dialog report = ShadowDialog.getLatestDialog();
			assertEquals("river ran", ((EditText) report.findViewById(R.id.et_error_tittle)).getText().toString());
			((EditText) report.findViewById(R.id.et_content)).setText("ran should be runs");
			report.findViewById(R.id.btn_report).performClick();
			long end = System.currentTimeMillis() + 10000;
			// Settles and sleeps in 20 ms steps for up to 10 s of real time, until the success
			// toast shows.
			while (!context.getString(R.string.typing_error_report_success).equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
				settle();
				Thread.sleep(20);
			}
			assertEquals(context.getString(R.string.typing_error_report_success), ShadowToast.getTextOfLatestToast());
			assertEquals(1, store.typingErrors.size());
			String description = store.typingErrors.get(0).get("description").getAsString();
			// The stored description must carry the book's title, the reader's text and the
			// chapter path.
			assertTrue(description, description.contains("River Tales") && description.contains("ran should be runs") && description.contains("Text/c1.xhtml"));
		} finally {
			Const.setDomain(false);
		}
	}
}
