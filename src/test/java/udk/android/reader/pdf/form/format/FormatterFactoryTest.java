/*
 * Checks that FormatterFactory.parse turns the number, percent and date formatting scripts of a
 * field into a Formatter, and returns null for any other script.
 */
package udk.android.reader.pdf.form.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The format scripts of text fields. */
public class FormatterFactoryTest {

    @Test
    public void numbersWithSeparatorsCurrencyAndRedNegatives() {
        // The arguments ask for 2 decimals, comma thousands and a period decimal point (0),
        // negatives in parentheses and red (3), and "$" in front. So 1234567.5 becomes
        // "$1,234,567.50", and input that is not a number, such as "abc", comes back unchanged.
        Formatter f = FormatterFactory.parse("AFNumber_Format(2, 0, 3, 0, \"$\", true);");
        assertEquals("$1,234,567.50", f.format("1234567.5"));
        assertEquals("($12.00)", f.format("-12"));
        assertTrue(f.useRedText());
        assertTrue(f.isRedText("-12"));
        assertFalse(f.isRedText("12"));
        assertEquals("abc", f.format("abc"));

        // Separator style 2 swaps the marks: a period for thousands and a comma for decimals.
        // Negative style 0 keeps the minus sign without red, and false puts " EUR" after the
        // number. The script also parses without a trailing semicolon.
        Formatter european = FormatterFactory.parse("AFNumber_Format(1, 2, 0, 0, \" EUR\", false)");
        assertEquals("-1.234,5 EUR", european.format("-1234.5"));
        assertFalse(european.useRedText());
    }

    @Test
    public void percentAndDate() {
        // The value is multiplied by 100: 0.125 becomes 12.5 with one decimal, then "%" is added.
        assertEquals("12.5%", FormatterFactory.parse("AFPercent_Format(1, 1)").format("0.125"));
        assertEquals("03/07/2024", FormatterFactory.parse("AFDate_FormatEx(\"mm/dd/yyyy\")").format("2024-03-07"));
        // Date format 5 prints day, short month name and two-digit year; the input here is compact
        // yyyymmdd with no dashes.
        assertEquals("7-Mar-24", FormatterFactory.parse("AFDate_Format(5)").format("20240307"));
    }

    @Test
    public void otherScriptsAreNotFormatters() {
        assertNull(FormatterFactory.parse(null));
        assertNull(FormatterFactory.parse("event.value = 1;"));
        assertNull(FormatterFactory.parse("AFNumber_Format(x)"));
    }
}
