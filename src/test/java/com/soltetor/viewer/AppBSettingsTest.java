package com.soltetor.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.soltetor.viewer.app.ViewerSettings;
import com.soltetor.viewer.database.KephLogonDBAdapter;
import com.soltetor.viewer.provider.KephDatabaseAdapter;
import com.soltetor.viewer.provider.item.BookItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * App B's settings (B12): the kept logons of several libraries, bookmarked libraries (B3) and a
 * book's font settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppBSettingsTest {

    private static KephLogon logon(String lib, String user) {
        KephLogon l = new KephLogon();
        l.lib_id = lib;
        l.user_id = user;
        l.user_passwd = "pw";
        l.unique_id = user;
        return l;
    }

    @Test
    public void logonsAreKeptNewestFirstAndLogoutFallsBackToTheOther() {
        Context ctx = RuntimeEnvironment.getApplication();
        Keph.LogonManage m = Keph.sharedKeph().getLogonManage();
        m.logon(ctx, logon("seoul", "reader1"));
        m.logon(ctx, logon("busan", "reader2"));
        List<String> libs = new ArrayList<String>();
        for (KephLogon l : m.getLogonList(ctx)) libs.add(l.lib_id);
        assertEquals(List.of("busan", "seoul"), libs);
        m.changeLogon(ctx, logon("seoul", "reader1"));
        assertEquals("seoul", m.getLogonList(ctx).get(0).lib_id);
        m.currentLogout(ctx);
        assertEquals("busan", m.getCurrentLogon().lib_id);
        assertEquals(1, m.getLogonList(ctx).size());
        assertEquals("", m.getFindLogonByLibrary(ctx, "seoul").user_id);
        // bookmarking libraries (the library list's star): a new one is kept without a logon
        KephLogonDBAdapter db = new KephLogonDBAdapter(ctx).open();
        KephLogon star = logon("daegu", "");
        star.is_bookmark = true;
        db.changeStatus(star);
        KephLogon busan = db.select("busan");
        busan.is_bookmark = true;
        db.changeStatus(busan);
        assertTrue(db.selectMap().get("daegu").is_bookmark);
        assertTrue(db.select("busan").is_bookmark);
        assertEquals("reader2", db.select("busan").user_id);
        db.close();
        assertEquals(1, m.getLogonList(ctx).size());
    }

    @Test
    public void fontSettingsOfABookAreStoredOnDestroy() {
        Context ctx = RuntimeEnvironment.getApplication();
        BookItem book = new BookItem();
        book.setServerId("seoul");
        book.setInternalId("seoul_B001");
        assertNull(KephDatabaseAdapter.getInstance(ctx).getFont("seoul", "seoul_B001"));
        ViewerSettings s = ViewerSettings.getInstance(ctx).setBookItem(book).init();
        assertEquals(ViewerSettings.FontSize.SP14, s.getFontSize()); // unset row: the default
        s.saveFontSize(s.getNextFontSize());
        s.saveFontFace(2);
        s.destroy();
        assertEquals(65, KephDatabaseAdapter.getInstance(ctx).getFont("seoul", "seoul_B001").getFontSize());
        assertEquals(2, KephDatabaseAdapter.getInstance(ctx).getFont("seoul", "seoul_B001").getFontFace());
    }
}
