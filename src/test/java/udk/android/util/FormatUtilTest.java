/*
 * Checks FormatUtil's number separation, fixed decimals, left padding, byte-size display and
 * page-range parsing, and the length of a year in TimeUtil.
 */
package udk.android.util;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class FormatUtilTest {

	@Test
	public void numberRules() {
		// The separator goes only into the integer part; the sign and the decimals are kept.
		assertEquals("-1,234,567.891", FormatUtil.numberSeparate("-1234567.891", ","));
		assertEquals("123,456", FormatUtil.numberSeparate("123456", ","));
		assertEquals("3.14", FormatUtil.numberDecimal("3.14159", 2));
		assertEquals("3.100", FormatUtil.numberDecimal("3.1", 3));
		assertEquals("7.00", FormatUtil.numberDecimal("7", 2));
		// Extra decimals are cut, not rounded: 3.9 with 0 decimals gives "3".
		assertEquals("3", FormatUtil.numberDecimal("3.9", 0));
		assertEquals("0042", FormatUtil.padl("42", 4, '0'));
		// A value longer than the width is cut to its leftmost characters.
		assertEquals("12", FormatUtil.padl("12345", 2, '0'));
	}

	@Test
	public void sizesAndPageRanges() {
		assertEquals("1023 bytes", FormatUtil.toDisplayBiteSize(1023));
		assertEquals("1 KB", FormatUtil.toDisplayBiteSize(1024));
		// 1610612736 is 1.5 x 1024^3 bytes, and the fraction is dropped in the display.
		assertEquals("1 GB", FormatUtil.toDisplayBiteSize(1610612736L));
		assertEquals(365L * 24 * 3600 * 1000, TimeUtil.YEAR_MS);

		// "9-7" runs backwards and is dropped, leaving three ranges. "5-8" has offset 5 and length
		// 4, and the single page "3" has length 1.
		List<TinyRange> ranges = FormatUtil.toRange("1,3,5-8,9-7");
		assertEquals(3, ranges.size());
		assertEquals(5, ranges.get(2).offset);
		assertEquals(4, ranges.get(2).length);
		assertEquals(1, ranges.get(1).length);
	}
}
