/*
 * Builds small EPUB 2 and EPUB 3 folders in a temporary directory and runs BDBePubController over
 * them. The controller's steps run in the order the app uses: mime check, base parse, file
 * ordering, then extra parse. Each test then reads the parsed package metadata, cover, table of
 * contents and spine. Some tests first break the folder (a chapter, the mimetype file or
 * container.xml removed) and check how the controller reacts. A SAX parser factory property is set
 * before each test and cleared after it, so every parse in between goes through the class named
 * there.
 */
package com.lanbevia.runaengine.epub;

import static org.junit.Assert.*;

import java.io.File;
import java.util.List;

import com.lanbevia.runaengine.EpubBooks;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** BDBePubController as the app uses it when a book is added from storage, and its rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BDBePubControllerTest {
	/**
	 * A fresh folder for each test, removed afterwards, so the books written by one test never
	 * appear in another.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		// The standard JAXP lookup reads this system property whenever a SAXParserFactory is
		// created, so every parse during the test uses the named factory class.
		System.setProperty("javax.xml.parsers.SAXParserFactory", "com.lanbevia.runaengine.AndroidSaxParserFactory");
	}

	@After
	public void tearDown() {
		// Cleared so that later tests in the same JVM fall back to the default factory lookup.
		System.clearProperty("javax.xml.parsers.SAXParserFactory");
	}

	private File book(String kind, String name) throws Exception {
		File dir = tmp.newFolder(name);
		// Any kind other than "epub2" yields an EPUB 3 book.
		return kind.equals("epub2") ? EpubBooks.epub2(dir) : EpubBooks.epub3(dir);
	}

	private static BDBePubController parsed(File dir, boolean addBook) {
		// The four steps run in the app's order, and each must return true; a failing step stops
		// the test at that assert, before any field is read.
		BDBePubController c = new BDBePubController(RuntimeEnvironment.getApplication(), dir.getPath(), addBook);
		assertTrue(c.CheckMimeType());
		assertTrue(c.ParseBaseData());
		assertTrue(c.FileOrdering());
		assertTrue(c.ParseExtra());
		return c;
	}

	@Test
	public void addsBookReadingMetadataAndCover() throws Exception {
		BDBePubController c = parsed(book("epub3", "lantern"), true);

		assertEquals("3.0", c.Package.GetVersion());
		assertEquals("Lantern Nights", c.Package.Metadata.Title);
		assertEquals("ko", c.Package.Metadata.Language.get(0));
		assertEquals("Bo Author", ((BDBePubMetaValue) c.Package.Metadata.Creator.get(0)).Value);
		// Three content files are counted, the same as the spine entries of the generated EPUB 3
		// book.
		assertEquals(3, c.GetContentFileCount());
		assertTrue(c.FindCover());
		assertTrue(c.CoverImgPath.endsWith("OEBPS/Images/cover.png"));
		// adding a book needs no table of contents
		assertEquals(BDBEPUBTocType.NONE, c.getTocType());
	}

	@Test
	public void findsEpub2CoverThroughMetaAndReadsNcx() throws Exception {
		BDBePubController c = parsed(book("epub2", "river"), false);

		assertTrue(c.FindCover());
		assertTrue(c.CoverImgPath.endsWith("OEBPS/Images/cover.png"));
		assertEquals(BDBEPUBTocType.NCX, c.getTocType());
		assertEquals("Mill Press", c.Package.Metadata.Publisher.get(0));
		// A raw List is used because the element type depends on the TOC kind: NCX items for EPUB
		// 2 here, nav items for EPUB 3.
		assertEquals(4, ((List) c.getTocList()).size());
	}

	@Test
	public void navEntryWithAFragmentFindsItsChapter() throws Exception {
		// the nav is in Text/, so "c2.xhtml#top" is Text/c2.xhtml of the manifest
		BDBePubController c = parsed(book("epub3", "fragment"), false);
		List<BDBePubTocItem> toc = (List<BDBePubTocItem>) c.getTocList();
		assertEquals("c2.xhtml#top", toc.get(2).href);
		// Spine index 1 is the second spine entry; the fragment after '#' is ignored when the href
		// is matched.
		assertEquals(1, toc.get(2)._spineIdx);
	}

	@Test
	public void dropsSpineItemWhoseFileIsMissingAndRenumbers() throws Exception {
		File dir = book("epub2", "gap");
		assertTrue(new File(dir, "OEBPS/Text/c2.xhtml").delete());

		BDBePubController c = parsed(dir, false);

		assertEquals(2, c.GetContentFileCount());
		assertTrue(c.getFilename(1).endsWith("Text/c3.xhtml"));
		// With c2 gone, c3 moves from spine index 2 to 1, and the NCX entry pointing at c3 follows
		// it; the entry for the missing c2 gets -1.
		assertEquals(1, c.Package.SpineData.GetItem("c3").index);
		List<BDBePubNcxItem> toc = (List<BDBePubNcxItem>) c.getTocList();
		assertEquals(1, toc.get(3)._spineIdx);
		assertEquals(-1, toc.get(2)._spineIdx);
	}

	@Test
	public void refusesFolderThatIsNoEpub() throws Exception {
		File dir = book("epub3", "plain");
		assertTrue(new File(dir, "mimetype").delete());
		assertFalse(new BDBePubController(RuntimeEnvironment.getApplication(), dir.getPath(), true).CheckMimeType());

		assertTrue(new File(dir, "META-INF/container.xml").delete());
		assertFalse(new BDBePubController(RuntimeEnvironment.getApplication(), dir.getPath(), true).ParseBaseData());
	}

	@Test
	public void resolvesLinksAgainstTheBook() throws Exception {
		BDBePubController c = parsed(book("epub3", "links"), false);
		String textDir = c.getHomeDir() + "/Text";

		// The result is relative to the book's home dir: Text/../Images/cover.png collapses to
		// Images/cover.png.
		assertEquals("Images/cover.png", c.myPathToAbPath(textDir, "../Images/cover.png"));
		// A bare file name and a full path under the home dir both find their chapter; the nav
		// document is no spine item, so it gives -1.
		assertEquals(2, c.spineIndexAtAnchorHref("c3.xhtml"));
		assertEquals(1, c.spineIndexAtAnchorHref(c.getHomeDir() + "/Text/c2.xhtml"));
		assertEquals(-1, c.spineIndexAtAnchorHref("nav.xhtml"));
	}
}
