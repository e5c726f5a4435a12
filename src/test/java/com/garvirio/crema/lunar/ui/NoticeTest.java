/*
 * At start the app fetches the latest version and the popup notice from the StoreServerStandIn and
 * shows them as alerts, which alertMessages reads back. The first test answers both dialogs and
 * checks the notice's link intent and the stored version key. It then opens main again, waits for
 * a second popup request, and checks that no alert shows. The second test marks a daily notice as
 * last seen the day before, expects it on this start, and expects it to stay away on a second
 * start the same day.
 */
package com.garvirio.crema.lunar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.garvirio.crema.standin.StoreServerStandIn;
import com.quavolio.ebook.fourth.Yes24PrefrenceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** At the start the app asks for the latest version and the popup notice. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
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
     * Collects the message of each AlertDialog still showing. A dialog without a message view adds
     * an empty string, so it still counts toward the size checks.
     */
    private static List<String> alertMessages() {
        List<String> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                TextView m = d.findViewById(android.R.id.message);
                out.add(m == null ? "" : m.getText().toString());
            }
        }
        return out;
    }

    @Test
    public void aNewerVersionAndAOnceNoticeAreShownOnce() throws Exception {
        // the parts compare as numbers: 10 is newer than the app's 4
        store.latestVersion = "10.1.0";
        // Gives the popup's title, message, button label and link; the link is what the notice's
        // positive button must open.
        store.setPopup("O", "Maintenance", "The store rests tonight.", "More", "http://m.bookstore.example/notice");
        MainActivity main = AppA.startToBookshelf(store);
        // The two alerts are the notice and the update question, and either may appear first.
        AppA.idleUntil(() -> alertMessages().size() >= 2);
        List<String> shown = alertMessages();
        assertTrue(shown.toString(), shown.contains("The store rests tonight."));
        // The update question is found by the escaped text inside its message, not by an exact
        // match.
        assertTrue(shown.toString(), shown.stream().anyMatch(m -> m.contains("\uc5c5\ub370\uc774\ud2b8")));

        // "do not show again" keeps this version's update question away
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView m = d.findViewById(android.R.id.message);
            if (d instanceof AlertDialog && m != null && m.getText().toString().contains("\uc5c5\ub370\uc774\ud2b8")) {
                ((AlertDialog) d).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            } else if (d instanceof AlertDialog && m != null && m.getText().toString().equals("The store rests tonight.")) {
                ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
        }
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://m.bookstore.example/notice", link.getDataString());
        // After the neutral button the stored key holds the app's own version, 4.0.0, not the
        // server's 10.1.0.
        assertEquals("4.0.0", Yes24PrefrenceManager.getInstance(main).getString("KEY_APP_UPDATE_POPUP_VERSION", ""));

        // the next start shows neither again
        ShadowDialog.reset();
        ShadowAlertDialog.reset();
        MainActivity again = AppA.openMain(new Intent(main, MainActivity.class));
        // Waits until the popup file has been requested twice, once for each start, so the second
        // answer is at least on its way.
        AppA.idleUntil(() -> store.calls().stream().filter(c -> c.endsWith("eBookAppPopupData.txt")).count() >= 2);
        // Up to ten rounds of idling and short sleeps let a late answer reach the main looper
        // before the test asserts that nothing showed.
        for (int i = 0; i < 10; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20); // the answer comes back on another thread
        }
        assertEquals("[]", alertMessages().toString());
        assertTrue(again.getSupportFragmentManager().getFragments().size() > 0);
    }

    @Test
    public void aDailyNoticeShowsOnANewDayOnlyOnce() throws Exception {
        // A daily notice with its own message and link; only its message is checked below.
        store.setPopup("D", "Daily", "Today's pick.", "More", "http://m.bookstore.example/pick");
        java.util.Calendar yesterday = java.util.Calendar.getInstance();
        yesterday.add(java.util.Calendar.DATE, -1);
        // last seen yesterday (shown then, the app kept that day)
        Yes24PrefrenceManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setMessageViewDate(
                yesterday.get(java.util.Calendar.YEAR) * 10000 + yesterday.get(java.util.Calendar.MONTH) * 100 + yesterday.get(java.util.Calendar.DATE));
        MainActivity main = AppA.startToBookshelf(store);
        AppA.idleUntil(() -> alertMessages().contains("Today's pick."));
        assertTrue(alertMessages().toString(), alertMessages().contains("Today's pick."));

        // the same day it stays away
        ShadowDialog.reset();
        ShadowAlertDialog.reset();
        AppA.openMain(new Intent(main, MainActivity.class));
        // As in the first test, waits for the second popup request and then gives its answer time
        // to arrive.
        AppA.idleUntil(() -> store.calls().stream().filter(c -> c.endsWith("eBookAppPopupData.txt")).count() >= 2);
        for (int i = 0; i < 10; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20); // the answer comes back on another thread
        }
        // The same-day start must not bring the daily message back; other alerts do not matter
        // here.
        assertTrue(alertMessages().toString(), !alertMessages().contains("Today's pick."));
    }
}
