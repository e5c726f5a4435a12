package com.rensalor.android.ebook.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;

import com.rensalor.android.ebook.EBookEngine;
import com.rensalor.ebook.EBook;
import com.rensalor.ebook.EBookBuilder;
import com.rensalor.ebook.EBookBuilderFactory;
import com.rensalor.ebook.EBookTocItem;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** App B's EPUB engine, driven as EPUBBookViewer.openBook drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EpubEngineBTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    static void write(File root, String path, String text) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An unpacked EPUB 2 book with two chapters and an NCX table of contents. */
    static File writeBook(File dir) throws Exception {
        write(dir, "mimetype", "application/epub+zip");
        write(dir, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
        write(dir, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Test Book</dc:title><dc:creator>Writer</dc:creator><dc:identifier id=\"id\">urn:test:1</dc:identifier><dc:language>en</dc:language><meta name=\"cover\" content=\"cover\"/></metadata>"
                + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/><item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"c2\" href=\"c2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                + "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
        write(dir, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head/><docTitle><text>Test Book</text></docTitle><navMap>"
                + "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>Chapter One</text></navLabel><content src=\"c1.xhtml\"/></navPoint>"
                + "<navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>Chapter Two</text></navLabel><content src=\"c2.xhtml\"/></navPoint></navMap></ncx>");
        write(dir, "OEBPS/c1.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>1</title></head><body><p>One</p></body></html>");
        write(dir, "OEBPS/c2.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>2</title></head><body><p>Two</p></body></html>");
        return dir;
    }

    @Test
    public void buildsABookAndReadsItsMetadataAndToc() throws Exception {
        EBookBuilder builder = EBookBuilderFactory.getEBookBuilder(EBook.EBookType.EPUB);
        EBook book = builder.build(writeBook(tmp.newFolder("book")));

        assertEquals("Test Book", book.getTitle());
        assertEquals("Writer", book.getCreator());
        EBookTocItem toc = book.getTableOfContents();
        assertEquals(2, toc.getChildCount());
        assertEquals("Chapter Two", toc.getChild(1).getTitle());
    }

    @Test
    public void theViewTakesTheBookAndTurnsPagesWithTheCurl() throws Exception {
        EBook book = EBookBuilderFactory.getEBookBuilder(EBook.EBookType.EPUB).build(writeBook(tmp.newFolder("book")));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EpubView view = new EpubView(activity);
        activity.setContentView(view);
        view.setPageTurnStyle(EpubView.TURN_STYLE_CURL);
        EBookEngine engine = view.getEngine();
        view.setAdapter(EpubResAdapterFactory.createAdapter(book));
        engine.moveToPage(engine.getFrgIdFactory().decode(null));
        assertNotNull(engine.getEBook());
    }
}
