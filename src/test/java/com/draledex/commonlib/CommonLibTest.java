/*
 * Checks the common library's query helper against in-memory H2 databases, along with the SQL text
 * builder and the date helpers. QueryHandler is exercised for mapping rows to beans, maps and
 * scalars, for a mode that only logs the query with its parameters filled in, and with a custom
 * QueryLogger. Each test opens its own named in-memory database, so the tables of one test never
 * reach another.
 */
package com.draledex.commonlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draledex.commonlib.database.SQLUtil;
import com.draledex.commonlib.database.ydb.QueryHandler;
import com.draledex.commonlib.database.ydb.QueryLogger;
import com.draledex.commonlib.util.DateUtil;

import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class CommonLibTest {

	/**
	 * Bean for the BOOK rows. The test expects BOOK_ID to land in the public field bookId and
	 * PAGE_COUNT to reach the private pageCount through setPageCount.
	 */
	public static class Book {
		public String bookId;
		private int pageCount;
		public String title;

		public void setPageCount(int pageCount) {
			this.pageCount = pageCount;
		}
	}

	@Test
	public void queriesMapRowsToBeansMapsAndValues() throws Exception {
		try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:draledex1")) {
			QueryHandler q = new QueryHandler();
			q.executeUpdate(conn, "CREATE TABLE BOOK(BOOK_ID VARCHAR(10), PAGE_COUNT INT, TITLE VARCHAR(40))");
			assertEquals(1, q.executeUpdate(conn, "INSERT INTO BOOK VALUES(?, ?, ?)", new Object[] { "b1", 120, "Sea" }));
			assertEquals(1, q.executeUpdate(conn, "INSERT INTO BOOK VALUES(?, ?, ?)", new Object[] { "b2", 80, null }));

			// Both rows pass the filter of more than 50 pages, and ordering by BOOK_ID puts b1
			// first.
			List books = q.executeToBeanList(conn, "SELECT * FROM BOOK WHERE PAGE_COUNT > ? ORDER BY BOOK_ID", new Object[] { 50 }, Book.class);
			assertEquals(2, books.size());
			Book first = (Book) books.get(0);
			assertEquals("b1", first.bookId);
			assertEquals(120, first.pageCount);
			// The second row's null TITLE stays null in the bean.
			assertNull(((Book) books.get(1)).title);

			Map row = q.executeToMap(conn, "SELECT TITLE FROM BOOK WHERE BOOK_ID = ?", new Object[] { "b1" });
			assertEquals("Sea", row.get("TITLE"));
			// 120 plus 80 pages gives 200.
			assertEquals(Integer.valueOf(200), q.executeToInteger(conn, "SELECT SUM(PAGE_COUNT) FROM BOOK"));
			assertArrayEquals(new String[] { "b1", "b2" }, q.executeToStringArray(conn, "SELECT BOOK_ID FROM BOOK ORDER BY 1"));
			// A query that matches no row yields null rather than an empty bean.
			assertNull(q.executeToBean(conn, "SELECT * FROM BOOK WHERE BOOK_ID = 'none'", Book.class));
		}
	}

	@Test
	public void logOnlyHandlerLogsTheFilledQueryAndRunsNothing() throws Exception {
		final List<String> logged = new ArrayList<String>();
		try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:draledex2")) {
			new QueryHandler().executeUpdate(conn, "CREATE TABLE T(A VARCHAR(5), B INT)");
			QueryHandler q = new QueryHandler(QueryHandler.TYPE_DO_LOG_AND_NO_EXECUTE);
			// In the log-only mode executeUpdate returns -1. getQueryString keeps the statement
			// with each placeholder replaced: the string quoted, the number bare.
			assertEquals(-1, q.executeUpdate(conn, "INSERT INTO T VALUES(?, ?)", new Object[] { "x", 3 }));
			assertEquals("INSERT INTO T VALUES('x', 3)", q.getQueryString());
			// A fresh handler counts zero rows, which shows the logged insert never ran.
			assertEquals(Integer.valueOf(0), new QueryHandler().executeToInteger(conn, "SELECT COUNT(*) FROM T"));

			QueryHandler logging = new QueryHandler(new QueryLogger() {
				@Override
				public void logDebugQuery(String query) {
					logged.add(query);
				}
			});
			logging.executeUpdate(conn, "INSERT INTO T VALUES(?, ?)", new Object[] { null, 4 });
			// A null parameter is written as the word null.
			assertEquals("INSERT INTO T VALUES(null, 4)", logged.get(0));
			// A question mark inside quotes is text, not a placeholder, so the statement is logged
			// unchanged.
			logging.executeUpdate(conn, "INSERT INTO T VALUES('?', 5)");
			assertEquals("INSERT INTO T VALUES('?', 5)", logged.get(1));
			// This handler both logs and executes, so the row with a null A is present.
			assertEquals(Integer.valueOf(1), logging.executeToInteger(conn, "SELECT COUNT(*) FROM T WHERE A IS NULL"));
		}
	}

	@Test
	public void selectWithOnlyEmptyValuesHasNoWhere() throws Exception {
		Hashtable fields = new Hashtable();
		fields.put("TITLE", "");
		// A field whose value is empty is still selected but adds no WHERE condition.
		assertEquals("SELECT TITLE FROM BOOK", SQLUtil.makeSelectSQL("BOOK", fields));
		fields.put("TITLE", "Sea");
		assertEquals("SELECT TITLE FROM BOOK WHERE TITLE='Sea'", SQLUtil.makeSelectSQL("BOOK", fields));
	}

	@Test
	public void datesAreZeroPaddedAndSpanMonths() throws Exception {
		assertTrue(DateUtil.today().matches("\\d{4}-\\d{2}-\\d{2}"));
		String[] days = DateUtil.getIncludedYYYYMMDD(2024, 2, 27, 2024, 3, 2);
		// Both ends are included and the range crosses the end of a leap February, so the leap day
		// appears between the two months.
		assertArrayEquals(new String[] { "20240227", "20240228", "20240229", "20240301", "20240302" }, days);
	}
}
