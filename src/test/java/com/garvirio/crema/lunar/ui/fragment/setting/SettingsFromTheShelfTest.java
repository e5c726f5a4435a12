/*
 * Tests settings opened from the bookshelf, with the app started through AppA against a local
 * store server. setUp opens the server, adds a user, puts one book on the shelf and stores the
 * user in the database. Each test starts to the shelf, opens settings and taps views by id, then
 * checks preferences, database rows, files on disk and toasts. The helpers font, downloadButton,
 * rental and onShelf read or seed the database and the list rows the assertions use.
 */
package com.garvirio.crema.lunar.ui.fragment.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.crema.lunar.ui.AppA;
import com.garvirio.crema.lunar.ui.MainActivity;
import com.garvirio.crema.lunar.ui.SettingActivity;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.FontInfo;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.garvirio.crema.standin.StoreServerStandIn;
import com.quavolio.ebook.fourth.R;
import com.quavolio.ebook.fourth.Yes24PrefrenceManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Settings from the bookshelf's settings button: the save path, fonts from the font hosts, deleting expired rentals. */
// the JVM's TLS, which trusts the stand-in's certificate while it is open
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class SettingsFromTheShelfTest {
    private StoreServerStandIn store;
    private StoreServerStandIn.User user;
    private Context context;
    private DBHelper db;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The server opened here is closed through AppA.close in tearDown.
        store = AppA.open();
        context = RuntimeEnvironment.getApplication();
        user = store.addUser("store0", "reader", "pw");
        db = DBHelper.getInstance(context);
        // The database is seeded before any test starts the app.
        AppA.shelfOne(db);
        db.insertUserInfo(new UserInfo("reader", user.userNo, "store0"));
    }

    @After
    public void tearDown() throws Exception {
        AppA.close(store);
    }

    /**
     * Takes a root so ids can be found in the decor view, which holds whatever fragment is shown.
     */
    private static View click(View root, int id) {
        View v = root.findViewById(id);
        v.performClick();
        ShadowLooper.idleMainLooper();
        return v;
    }

    @Test
    public void theSavePathStaysInTheAppWithoutACardAndGoesToTheCard() throws Exception {
        main = AppA.startToBookshelf(store);
        SettingActivity s = AppA.openSettings(main);
        View root = s.getWindow().getDecorView();
        JHPreferenceManager pref = JHPreferenceManager.getInstance(s, "pref");
        click(root, R.id.button_change_save_path);
        // With no removable card the external choice is refused: a toast appears, key_save_path
        // stays 0 and internal stays checked.
        click(root, R.id.button_savepath_external);
        assertEquals(context.getString(R.string.do_not_have_sdcard), ShadowToast.getTextOfLatestToast());
        assertEquals(0, pref.getInt("key_save_path"));
        assertTrue(root.findViewById(R.id.check_savepath_internal).isSelected());

        // the app's shared storage is a removable card, mounted
        File appDir = s.getExternalFilesDirs(null)[0];
        ShadowEnvironment.setExternalStorageRemovable(appDir, true);
        ShadowEnvironment.setExternalStorageState(appDir, Environment.MEDIA_MOUNTED);
        click(root, R.id.button_savepath_external);
        assertEquals(2, pref.getInt("key_save_path"));
        assertTrue(Const.getBookBasePath(), Const.getBookBasePath().startsWith(appDir.getPath()));
        assertTrue(root.findViewById(R.id.check_savepath_external).isSelected());

        // Going back to settings shows the secondary storage label as the current path.
        click(root, R.id.button_savepath_to_setting);
        assertEquals(context.getString(R.string.sencodary_storage_sd), ((TextView) s.findViewById(R.id.text_current_save_path)).getText().toString());
    }

    /**
     * Scans the "download" font group for the family. It returns null if absent, and callers
     * reading .path then throw.
     */
    private FontInfo font(String family) {
        for (FontInfo f : db.selectFontInfoAll("download")) {
            if (f.fontFamily.equals(family)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Rebuilds each row on every call and returns the download button of the row whose name
     * matches, so the result reflects state after a download; null if no row matches.
     */
    private static Button downloadButton(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.font_name)).getText().toString().equals(name)) {
                return row.findViewById(R.id.button_font_download);
            }
        }
        return null;
    }

    @Test
    public void aFontComesFromItsHostAndOneItsHostLacksStaysToDownload() throws Exception {
        // The bytes are plain text; the test checks only that they are copied verbatim, not that
        // they form a font.
        byte[] ttf = "the NanumGothic font file".getBytes("UTF-8");
        store.addFont("/Fonts/android/NanumGothic.ttf", ttf);
        main = AppA.startToBookshelf(store);
        SettingActivity s = AppA.openSettings(main);
        click(s.getWindow().getDecorView(), R.id.button_add_font);
        ListView fonts = s.findViewById(R.id.list_font);
        String nanum = context.getString(R.string.font_NanumGothic);
        assertEquals("Nanum Gothic", nanum);
        Button download = downloadButton(fonts, nanum);
        assertEquals(context.getString(R.string.download), download.getText().toString());

        download.performClick();
        // The stored path stays empty until the download finishes, so the test waits on it.
        AppA.idleUntil(() -> !font("NanumGothic").path.isEmpty());
        File saved = new File(font("NanumGothic").path);
        // The file is saved under FONT_PATH as the family name plus .ttf.
        assertEquals(new File(Const.FONT_PATH, "NanumGothic.ttf"), saved);
        assertArrayEquals(ttf, Files.readAllBytes(saved.toPath()));
        assertEquals(context.getString(R.string.font_down_success), ShadowToast.getTextOfLatestToast());
        Button done = downloadButton(fonts, nanum);
        assertEquals(context.getString(R.string.download_complete), done.getText().toString());
        // A finished download relabels its button and selects it.
        assertTrue(done.isSelected());

        // its host has no such file: the font stays to be downloaded
        downloadButton(fonts, context.getString(R.string.font_UnPilgi)).performClick();
        // The loading dialog shows at once; the test waits until the server has seen the request
        // and the dialog has closed.
        android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        AppA.idleUntil(() -> store.calls().contains("/Fonts/UnPilgi.ttf") && !progress.isShowing());
        assertFalse(progress.isShowing());
        // A failed download leaves the path as an empty string and writes no file.
        assertEquals("", font("UnPilgi").path);
        assertFalse(new File(Const.FONT_PATH, "UnPilgi.ttf").exists());

        // the month's free fonts are a list of their own
        click(s.getWindow().getDecorView(), R.id.button_font_monthFree);
        ListView free = (ListView) s.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.list_font);
        // The monthly free list has one row per database font in the other group.
        assertEquals(db.selectFontInfoAll("download_yes24").size(), free.getAdapter().getCount());
        assertNotNull(downloadButton(free, context.getString(R.string.font_name_01_SDGothic_bMd)));
    }

    /**
     * Inserts a matching book row and purchase row for a rental. The book's end date and the
     * purchase's end date are given separately, so a test can make them differ.
     */
    private BookInfo rental(String title, String bookEnd, String purchaseEnd) {
        BookInfo b = AppA.book(title, "2026-01-01 10:00:00");
        b.storeId = "store0";
        b.userNo = user.userNo;
        b.productCode = "P-" + title;
        b.ebookCode = "P-" + title;
        b.saleType = "2";
        b.seriesCode = "0";
        b.rentStartDate = "2026-01-01T00:00:00";
        b.rentEndDate = bookEnd;
        b.drmType = "0";
        b.thumbnailUrl = "http://127.0.0.1/cover/" + b.productCode + ".jpg";
        // the downloaded file
        File file = new File(context.getFilesDir(), "P-" + title + ".epub");
        try {
            Files.write(file.toPath(), new byte[] { 'P', 'K' });
        } catch (java.io.IOException e) {
            // Rethrown as AssertionError, so the helper needs no throws clause and the test fails
            // on a write error.
            throw new AssertionError(e);
        }
        b.savePath = file.getPath();
        db.insertBookInfo(b);
        PurchaseInfo p = new PurchaseInfo();
        p.storeId = "store0";
        p.userNo = user.userNo;
        p.title = title;
        p.productCode = b.productCode;
        p.ebookCode = b.ebookCode;
        p.productType = "0";
        p.saleType = "2";
        p.parentCode = "";
        p.seriesCode = "0";
        p.contentsType = "EPUB";
        p.contentsSubType = "1";
        p.rentStartDate = b.rentStartDate;
        p.rentEndDate = purchaseEnd;
        db.insertPurchaseInfo(p);
        return b;
    }

    private boolean onShelf(BookInfo b) {
        return db.selectBookInfo(b) != null;
    }

    /**
     * Counts exact matches of the book club path in the server's call log.
     */
    private long bookClubCalls() {
        return store.calls().stream().filter(c -> c.equals("/digital/Order/BookClubUserInfo")).count();
    }

    @Test
    public void expiredRentalsAreDeletedOnlyWithTheSettingOn() throws Exception {
        // Three rentals: both ends past; both far future; book end past but purchase end far
        // future. Only the first is expected to go, so the purchase end date is what decides.
        BookInfo expired = rental("Lent Out", "2026-02-01T00:00:00", "2026-02-01T00:00:00");
        BookInfo lent = rental("Still Lent", "2099-01-01T00:00:00", "2099-01-01T00:00:00");
        BookInfo extended = rental("Extended", "2026-02-01T00:00:00", "2099-01-01T00:00:00");
        main = AppA.startToBookshelf(store);
        // Waits for the start's first book club call. The expired rental is still shelved
        // afterwards, because the setting is off.
        AppA.idleUntil(() -> bookClubCalls() >= 1);
        ShadowLooper.idleMainLooper();
        assertTrue(onShelf(expired));

        SettingActivity s = AppA.openSettings(main);
        // The tap both selects the row's box and stores KEY_DELETE_RENT_EXPIRE as true.
        click(s.getWindow().getDecorView(), R.id.ll_delete_rent_expire);
        assertTrue(s.findViewById(R.id.v_delete_rent_expire).isSelected());
        assertTrue(Yes24PrefrenceManager.getInstance(s).getBoolean("KEY_DELETE_RENT_EXPIRE"));

        // the shelf asks for the book club state again when it shows next; the user has none
        AppA.openMain(new Intent(main, MainActivity.class));
        // The deletion follows the shelf's next showing, so the test waits for the row to go.
        AppA.idleUntil(() -> !onShelf(expired));
        assertFalse(onShelf(expired));
        // The downloaded file is removed along with the row.
        assertFalse(new File(expired.savePath).exists());
        assertTrue(onShelf(lent));
        assertTrue(onShelf(extended));
    }
}
