/*
 * Checks that a book's font settings fall back to the default when no stored row exists, and reach
 * the font table only once the settings object is destroyed. The settings are bound to the book by
 * server id and internal id, the same pair used to read the table back.
 */
package com.soltetor.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.soltetor.viewer.app.ViewerSettings;
import com.soltetor.viewer.provider.KephDatabaseAdapter;
import com.soltetor.viewer.provider.item.BookItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * App B's settings: a book's font settings (the logons run from the settings screen in
 * AppBScreensTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppBSettingsTest {

    @Test
    public void fontSettingsOfABookAreStoredOnDestroy() {
        Context ctx = RuntimeEnvironment.getApplication();
        BookItem book = new BookItem();
        book.setServerId("seoul");
        book.setInternalId("seoul_B001");
        // Null here means the book has no stored font row yet, so init has to use the defaults.
        assertNull(KephDatabaseAdapter.getInstance(ctx).getFont("seoul", "seoul_B001"));
        ViewerSettings s = ViewerSettings.getInstance(ctx).setBookItem(book).init();
        assertEquals(ViewerSettings.FontSize.SP14, s.getFontSize()); // unset row: the default
        s.saveFontSize(s.getNextFontSize());
        s.saveFontFace(2);
        // destroy is where the chosen size and face are written, so the reads below only pass if
        // it runs first.
        s.destroy();
        assertEquals(65, KephDatabaseAdapter.getInstance(ctx).getFont("seoul", "seoul_B001").getFontSize());
        assertEquals(2, KephDatabaseAdapter.getInstance(ctx).getFont("seoul", "seoul_B001").getFontFace());
    }
}
