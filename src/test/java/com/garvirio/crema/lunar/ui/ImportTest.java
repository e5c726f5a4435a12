/*
 * Builds three book files in a temporary folder: an EPUB zipped from a generated folder with a PNG
 * cover, a PDF, and a zip holding one PNG page. The first test hands each file to the app as if
 * opened from outside, waits for the success toast, and checks each book's title, contents type
 * and store id in DBHelper. It then starts at the bookshelf and checks that the list shows exactly
 * those three titles. The second test puts the EPUB under external storage's Books folder and adds
 * it through the settings' file picker. setUp opens a fresh StoreServerStandIn for each test and
 * tearDown closes it.
 */
package com.garvirio.crema.lunar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.standin.StoreServerStandIn;
import com.quavolio.ebook.fourth.R;
import com.lanbevia.runaengine.EpubBooks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** An EPUB, a PDF and a zip of pages opened with the app land on the first shelf, which shows them, and the app says so; so does an EPUB picked on the card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportTest {
    /**
     * TemporaryFolder gives each test its own directory and deletes it afterwards, so files from
     * one test never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StoreServerStandIn store;

    @Before
    public void setUp() throws Exception {
        store = AppA.open();
    }

    @After
    public void tearDown() throws Exception {
        AppA.close(store);
    }

    /**
     * Zips the whole tree under dir into out, with entry names relative to dir; the stream is
     * closed even when a copy throws.
     */
    private static void zip(File dir, File out) throws IOException {
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(out))) {
            add(z, dir, "");
        }
    }

    /**
     * Handles one directory level in key order and recurses into subfolders, adding the folder
     * name and a slash to prefix so entries keep their path, e.g. OEBPS/Images/cover.png.
     */
    private static void add(ZipOutputStream z, File dir, String prefix) throws IOException {
        TreeMap<String, File> sorted = new TreeMap<>();
        for (File f : dir.listFiles()) {
            // The file named mimetype is keyed by the empty string, which sorts before every other
            // name, so it is always the first entry of its folder. Other names sort in String
            // order.
            sorted.put(f.getName().equals("mimetype") ? "" : f.getName(), f);
        }
        for (File f : sorted.values()) {
            // Folders get no entry of their own, only their files do, so an empty folder leaves
            // nothing in the zip.
            if (f.isDirectory()) {
                add(z, f, prefix + f.getName() + "/");
            } else {
                z.putNextEntry(new ZipEntry(prefix + f.getName()));
                try (FileInputStream in = new FileInputStream(f)) {
                    in.transferTo(z);
                }
                z.closeEntry();
            }
        }
    }

    /**
     * A 40 by 60 image filled with one colour and encoded as PNG, where the quality of 100 has no
     * effect because PNG is lossless; it serves both as the EPUB cover and as the comic's page.
     */
    private static byte[] page() {
        Bitmap b = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(200, 180, 120));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void anEpubAPdfAndAZipOpenedWithTheAppAreAdded() throws Exception {
        File epub = tmp.newFile("river.epub");
        File river = EpubBooks.epub2(tmp.newFolder("river"));
        // FileOutputStream does not create folders, so this write needs the folder returned by
        // EpubBooks.epub2 to already hold OEBPS/Images.
        try (FileOutputStream cover = new FileOutputStream(new File(river, "OEBPS/Images/cover.png"))) {
            cover.write(page());
        }
        zip(river, epub);
        File pdf = AppA.pdf(tmp.newFile("notes.pdf"));
        File comic = tmp.newFile("comic.zip");
        // The comic is a bare zip with a single PNG entry and no mimetype or other metadata.
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(comic))) {
            z.putNextEntry(new ZipEntry("001.png"));
            z.write(page());
            z.closeEntry();
        }

        String added = RuntimeEnvironment.getApplication().getString(R.string.userbook_Success_title);
        for (File f : new File[] { epub, pdf, comic }) {
            // Clearing toasts for each file means the check below only sees the toast this file
            // produced, not one left from the file before.
            ShadowToast.reset();
            AppA.openWith(f);
            AppA.idleUntil(() -> ShadowToast.showedToast(added));
            assertTrue(ShadowToast.showedToast(added));
        }
        ArrayList<String> books = new ArrayList<>();
        for (BookInfo b : AppA.added(DBHelper.getInstance(RuntimeEnvironment.getApplication()))) {
            // Each book is flattened to title/type/store id so the assertions can use contains,
            // and each failure message lists everything found.
            books.add(b.title + "/" + b.contentsType + "/" + b.storeId);
        }
        // Exactly three rows, so a duplicate import or a leftover book fails here.
        assertEquals(books.toString(), 3, books.size());
        assertTrue(books.toString(), books.contains("River Tales/EPUB/user"));
        assertTrue(books.toString(), books.contains("notes/PDF/user"));
        assertTrue(books.toString(), books.contains("comic/USER_ZIP/user"));

        // the next start shows them on the shelf
        MainActivity main = AppA.startToBookshelf(store);
        View root = AppA.shelf(main).getView();
        // Switches to the shelf tab and toggles its view mode, then idles the looper so the titles
        // are read from the list shown afterwards.
        root.findViewById(R.id.tv_toggle_shelf).performClick();
        root.findViewById(R.id.iv_bottom_menu_viewmode).performClick();
        ShadowLooper.idleMainLooper();
        String shown = AppA.titles(AppA.shownList(AppA.shelf(main)));
        assertTrue(shown, shown.contains("River Tales;") && shown.contains("notes;") && shown.contains("comic;"));
        // Every title is followed by ';', and split drops the trailing empty part, so "River
        // Tales;notes;comic;" gives exactly 3.
        assertEquals(shown, 3, shown.split(";").length);
    }

    /** The row of the card's list that shows the file name, as the list draws it. */
    private static View row(ListView files, String name) {
        // Each row is built fresh through the adapter rather than taken from the ListView's
        // children, so the lookup does not depend on layout.
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            View row = files.getAdapter().getView(i, null, files);
            if (((TextView) row.findViewById(R.id.text_filename)).getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void anEpubPickedOnTheCardIsAdded() throws Exception {
        // mkdirs returns false when the folder already exists, and that result is ignored.
        File books = new File(Environment.getExternalStorageDirectory(), "Books");
        books.mkdirs();
        File river = EpubBooks.epub2(tmp.newFolder("river"));
        try (FileOutputStream cover = new FileOutputStream(new File(river, "OEBPS/Images/cover.png"))) {
            cover.write(page());
        }
        zip(river, new File(books, "river.epub"));
        MainActivity main = AppA.startToBookshelf(store);
        SettingActivity settings = AppA.openSettings(main);
        settings.findViewById(R.id.fl_user_file_add).performClick();
        ShadowLooper.idleMainLooper();
        ListView files = settings.findViewById(R.id.list);
        // Rows are looked up again after the looper idles, because entering the Books folder
        // through button_cell changes what the adapter lists; button_check then marks the file.
        row(files, "Books").findViewById(R.id.button_cell).performClick();
        ShadowLooper.idleMainLooper();
        row(files, "river.epub").findViewById(R.id.button_check).performClick();
        settings.findViewById(R.id.button_add_book).performClick();
        DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        // The add runs off the click, so the test waits until exactly one added book is in the
        // database before reading its title.
        AppA.idleUntil(() -> AppA.added(db).size() == 1);
        assertEquals("River Tales", AppA.added(db).get(0).title);
    }
}
