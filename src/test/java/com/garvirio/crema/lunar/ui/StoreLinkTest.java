/*
 * Starts at the bookshelf and clicks the bottom menu's store button; the next started activity
 * must be a view intent for the store's page. setUp and tearDown open and close a
 * StoreServerStandIn for each test.
 */
package com.garvirio.crema.lunar.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garvirio.crema.standin.StoreServerStandIn;
import com.quavolio.ebook.fourth.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shelf's store button opens the e-book store's page (no store app on this device). */
@RunWith(RobolectricTestRunner.class)
public class StoreLinkTest {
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
    public void theStoreButtonOpensTheStorePage() throws Exception {
        MainActivity main = AppA.startToBookshelf(store);
        AppA.shelf(main).getView().findViewById(R.id.iv_bottom_menu_store).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The address is compared as an exact string, so a change to the store page link must be
        // mirrored here.
        assertEquals("http://m.store.example/Main/EBook", link.getDataString());
    }
}
