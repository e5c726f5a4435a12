/*
 * Checks that Const rebuilds every service URL from a host and port or from the debug switch, and
 * that initPath picks the book folder from the saved preference. Const keeps these values in
 * static fields, so each test changes them for the whole process, and tearDown puts the release
 * domain back for the tests that run after it.
 */
package com.garvirio.crema.module.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garvirio.crema.module.util.preference.JHPreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server address screen and the settings' test box switch every URL; initPath sets the folders. */
@RunWith(RobolectricTestRunner.class)
public class ConstTest {

    @After
    public void tearDown() {
        Const.setDomain(false);
    }

    /**
     * The array is built on each call because setDomain reassigns the static fields; an array
     * built once would keep the old values.
     */
    private static String[] urls() {
        return new String[] { Const.AUTH_URL, Const.PRODUCT_URL, Const.SYNC_SERVICE_URL, Const.LICENSE_URL, Const.TYPING_ERROR_URL };
    }

    @Test
    public void setDomainPointsEveryUrlAtTheAddress() {
        // A bare host and port gets the http scheme put before it and /Service/ after it, and
        // every URL ends with a slash.
        Const.setDomain("127.0.0.1:8080");
        for (String url : urls()) {
            assertTrue(url, url.startsWith("http://127.0.0.1:8080/Service/"));
            assertTrue(url, url.endsWith("/"));
        }
        // An address that already has a scheme and a trailing slash keeps its https scheme and
        // gets no doubled slash before Service.
        Const.setDomain("https://10.0.2.2:9443/");
        assertTrue(Const.AUTH_URL, Const.AUTH_URL.startsWith("https://10.0.2.2:9443/Service/"));

        // The boolean form switches between the test and the release hosts and sets debugFlag to
        // match.
        Const.setDomain(true);
        assertTrue(Const.debugFlag);
        for (String url : urls()) {
            assertTrue(url, url.startsWith("https://apptest."));
        }
        Const.setDomain(false);
        assertFalse(Const.debugFlag);
        assertTrue(Const.PRODUCT_URL.startsWith("https://svc."));
    }

    @Test
    public void initPathFallsBackToInternalWithoutTheCard() {
        Context context = RuntimeEnvironment.getApplication();
        // With 2 stored, initPath returns 1 and roots the books under the internal files folder,
        // since the test environment offers no card.
        JHPreferenceManager.getInstance(context, "pref").setInt("key_save_path", 2);
        assertEquals(1, Const.initPath(context));
        assertEquals(context.getFilesDir().getPath() + "/books/", Const.getBookBasePath());

        // Each call reads the preference again: with 1 stored, initPath returns 0 and the book
        // folder moves to the external files folder.
        JHPreferenceManager.getInstance(context, "pref").setInt("key_save_path", 1);
        assertEquals(0, Const.initPath(context));
        assertEquals(context.getExternalFilesDir(null).getPath() + "/books/", Const.getBookBasePath());
        assertTrue(Const.FONT_PATH.endsWith("/"));
    }
}
