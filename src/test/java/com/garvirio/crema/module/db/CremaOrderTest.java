/*
 * Checks CremaOrder.getOrderedList on three books whose fields are chosen so that each sort key
 * gives its own order. titles() sorts a fresh copy of the three books on each call and keeps only
 * the titles, so each assertion reads as an expected title order. The last test also checks how an
 * empty date and an unknown key are handled.
 */
package com.garvirio.crema.module.db;

import static org.junit.Assert.assertEquals;

import com.garvirio.crema.module.db.object.BookInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The shelf's sort keys (CremaOrder over model/order), forward and reversed. */
public class CremaOrderTest {

    /**
     * Every date field gets the same moment, two of them with .000 appended, so all four date keys
     * must agree on one order.
     */
    private static BookInfo book(String title, String author, String serial, String rank, String date) {
        BookInfo b = new BookInfo();
        b.title = title;
        b.authorName = author;
        b.serialNumber = serial;
        b.rank = rank;
        b.lastReadDate = date + ".000";
        b.orderDate = date;
        b.downloadDate = date;
        b.regDate = date + ".000";
        return b;
    }

    /**
     * Dates run b, c, a; titles run a, b, c; ranks are 10, 9 and 1, so text order and numeric
     * order differ; a and c share author and serial, so the tiebreak shows.
     */
    private final BookInfo a = book("Apple", "Kim", "2", "10", "2020-01-03 10:00:00");
    private final BookInfo b = book("Banana", "Lee", "10", "9", "2020-01-01 10:00:00");
    private final BookInfo c = book("Cherry", "Kim", "2", "1", "2020-01-02 10:00:00");

    private List<String> titles(String key, boolean asc) {
        // A new list is passed each time because the fields a, b and c are shared by every call.
        ArrayList<BookInfo> sorted = new CremaOrder<BookInfo>().getOrderedList(key, asc, new ArrayList<BookInfo>(Arrays.asList(a, b, c)));
        List<String> result = new ArrayList<String>();
        for (BookInfo info : sorted) {
            result.add(info.title);
        }
        return result;
    }

    @Test
    public void sortsAShelfByEachKeyForwardAndReversed() {
        for (String dateKey : new String[] { "lastReadDate", "orderDate", "downloadDate", "regDate" }) {
            // Ascending puts the oldest first: Banana on Jan 1, then Cherry, then Apple.
            assertEquals(dateKey, Arrays.asList("Banana", "Cherry", "Apple"), titles(dateKey, true));
            assertEquals(dateKey, Arrays.asList("Apple", "Cherry", "Banana"), titles(dateKey, false));
        }
        assertEquals(Arrays.asList("Apple", "Banana", "Cherry"), titles("title", true));
        assertEquals(Arrays.asList("Cherry", "Banana", "Apple"), titles("title", false));
        // numbers inside the text compare by value: 1 < 9 < 10
        assertEquals(Arrays.asList("Cherry", "Banana", "Apple"), titles("rank", true));
        assertEquals(Arrays.asList("Apple", "Banana", "Cherry"), titles("rank", false));
    }

    @Test
    public void chainedKeysKeepTheirOwnOrder() {
        // author then title, both always ascending
        assertEquals(Arrays.asList("Apple", "Cherry", "Banana"), titles("authorName", true));
        assertEquals(Arrays.asList("Apple", "Cherry", "Banana"), titles("authorName", false));
        // only the serial number turns around; equal numbers stay in title order
        assertEquals(Arrays.asList("Apple", "Cherry", "Banana"), titles("serialNumber", true));
        // Reversed, serial 10 comes before the two 2s, which still keep Apple before Cherry.
        assertEquals(Arrays.asList("Banana", "Apple", "Cherry"), titles("serialNumber", false));
    }

    @Test
    public void emptyDatesComeFirstAndUnknownKeysKeepTheList() {
        // An empty date sorts ahead of every real one, although Cherry's date was the middle one
        // before.
        c.lastReadDate = "";
        assertEquals(Arrays.asList("Cherry", "Banana", "Apple"), titles("lastReadDate", true));
        // An unknown key returns the books in the order they were given.
        assertEquals(Arrays.asList("Apple", "Banana", "Cherry"), titles("noSuchKey", true));
    }
}
