/*
 * Runs app A's start to the bookshelf under Robolectric with native graphics, so the saved screen
 * has real pixels. setUp gets a StoreServerStandIn from AppA.open, the test hands it to
 * AppA.startToBookshelf, and tearDown gives it back to AppA.close. The test checks that the shelf
 * fragment is resumed and that the store was asked for the app version. It then waits until the
 * purchase list was requested and no dialog is showing. Last, it checks that exactly one toast was
 * shown, saves the screen and prints the top activity.
 */
package com.garvirio.crema.lunar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.garvirio.crema.lunar.ui.fragment.BookShelfFragment;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.standin.StoreServerStandIn;
import com.quavolio.ebook.fourth.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * App A's start as the launcher runs it: the server address screen gets "127.0.0.1:" and the
 * store stand-in's port, the walkthrough's last page starts the app, the main screen shows the
 * bookshelf. Prints the top activity and saves the screen to target/appA-start.png.
 * Run alone with: mvn -B test -Dtest=AppAStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppAStart {
    /**
     * Shared by setUp, the test and tearDown; it must be closed through AppA.close even when the
     * test fails.
     */
    private StoreServerStandIn store;

    @Before
    public void setUp() throws Exception {
        store = AppA.open();
    }

    @After
    public void tearDown() throws Exception {
        AppA.close(store);
    }

    @Test
    public void startsToTheBookshelf() throws Exception {
        MainActivity main = AppA.startToBookshelf(store);
        BookShelfFragment shelf = (BookShelfFragment) main.getSupportFragmentManager().findFragmentByTag(BookShelfFragment.FRAGMENT_ID);
        assertNotNull(shelf);
        assertTrue(shelf.isResumed());
        assertTrue(store.calls().contains("/MobileAPI3/GetAppVersion.aspx"));
        // the shelf's free e-books come from the store's free account; no toast but the typed address's shows
        AppA.idleUntil(() -> store.calls().contains("/Service/ProductService/ProductService.svc/GetLoginPurchaseList")
                && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("ip address is : 127.0.0.1:" + store.port(), ShadowToast.getTextOfLatestToast());
        File png = AppA.saveScreen(main, "appA-start.png");
        System.out.println("top activity: " + main.getClass().getName() + ", fragment: " + shelf.getClass().getSimpleName());
        System.out.println("screen: " + png.getPath());
        // A non-empty file shows the screen was drawn and written.
        assertTrue(png.length() > 0);
    }
}
