/*
 * Builds PurchaseInfo records from a sale type and ISO date strings, then checks three things in
 * Utils: whether a record counts as a rental, whether it is open now, and the remaining-time text.
 * The book-club case shows an open period cut short by the end of the membership, even though the
 * rent end date lies ahead.
 */
package com.garvirio.crema.module.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.quavolio.ebook.fourth.R;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rental rules the shelf and the purchase list show: type, open period, remaining time. */
@RunWith(RobolectricTestRunner.class)
public class UtilsRentTest {

    /**
     * Dates are stored as DateTime.toString(), the ISO-8601 form with an offset, so the parsing
     * under test must accept that form.
     */
    private static PurchaseInfo rental(String saleType, DateTime start, DateTime end) {
        PurchaseInfo p = new PurchaseInfo();
        p.saleType = saleType;
        p.rentStartDate = start.toString();
        p.rentEndDate = end.toString();
        return p;
    }

    @Test
    public void rentalsAreOpenOnlyInsideTheirPeriod() {
        DateTime now = DateTime.now();
        Context context = RuntimeEnvironment.getApplication();
        // The rental ends 3 days and 2 hours ahead, so the remaining text should begin with the
        // day count 3. The extra hours keep the count from dropping to 2 while the test runs.
        PurchaseInfo open = rental("2", now.minusDays(1), now.plusDays(3).plusHours(2));
        assertTrue(Utils.isRentType(open));
        assertTrue(Utils.isAvailableRent(open));
        assertTrue(Utils.getRentRemainDate(context, open).startsWith("3일 "));

        PurchaseInfo over = rental("2", now.minusDays(5), now.minusDays(1));
        assertFalse(Utils.isAvailableRent(over));
        assertEquals(context.getString(R.string.remain_date_over), Utils.getRentRemainDate(context, over));
        PurchaseInfo later = rental("2", now.plusDays(1), now.plusDays(5));
        // A period that has not started yet gets its own message, separate from the message for
        // one that is over.
        assertEquals(context.getString(R.string.rent_date_disable), Utils.getRentRemainDate(context, later));

        // a bought book ("1") is a rental only with both dates
        PurchaseInfo bought = rental("1", now, now);
        // With the end date emptied, sale type "1" is neither a rental nor an open one.
        bought.rentEndDate = "";
        assertFalse(Utils.isRentType(bought));
        assertFalse(Utils.isAvailableRent(bought));
    }

    @Test
    public void bookClubRentalsEndThirtyDaysAfterTheMembership() {
        DateTime now = DateTime.now();
        PurchaseInfo club = rental("3", now.minusDays(40), now.plusDays(60));
        // The membership ended 31 days ago, past the 30-day limit, so the rental is closed even
        // though rentEndDate is 60 days ahead; at 29 days it is still open.
        club.bookclubEndDate = now.minusDays(31).toString();
        assertFalse(Utils.isAvailableRent(club));
        club.bookclubEndDate = now.minusDays(29).toString();
        assertTrue(Utils.isAvailableRent(club));
    }
}
