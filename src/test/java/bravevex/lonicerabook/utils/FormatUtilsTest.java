/*
 * Checks that formatted currency and plain number text parses back to the original value while the
 * default locale is German. The German locale's own format would put a dot for grouping and a
 * comma for decimals. The expected strings show grouping commas and a dot decimal even so.
 */
package bravevex.lonicerabook.utils;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FormatUtilsTest {
    /**
     * Restored after each test, so the German default does not leak into other tests.
     */
    private Locale saved;

    /**
     * A locale whose own number format ("1.234,5") the screens could not parse back.
     */
    @Before
    public void setUp() {
        saved = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
    }

    @After
    public void tearDown() {
        Locale.setDefault(saved);
    }

    @Test
    public void currencyTextParsesBackAsTheBillEditorParsesIt() {
        assertEquals("¥1,234.50", FormatUtils.formatCurrency(null, 1234.5, 2, "¥"));
        for (double value : new double[]{1234.5, -1234567.891}) {
            String text = FormatUtils.formatCurrency(null, value, 2, "¥");
            // BrEditActivity.checkSaveEnabled: the symbol prefix and the commas go, then
            // Double.valueOf.
            String number = text.startsWith("¥") ? text.substring(1) : text;
            // Expected value rounded to two places: -1234567.891 gives round(-123456789.1) =
            // -123456789, then -1234567.89. Delta 0 demands an exact match.
            assertEquals(Math.round(value * 100) / 100.0, Double.valueOf(number.replaceAll("\\,", "")), 0);
        }
    }

    @Test
    public void numberTextParsesBackAsTheValueDialogParsesIt() {
        // At least 4 and at most 10 fraction digits, with no grouping: 1234567.125 is padded to
        // .1250, and 0.12345678912 is cut to 10 digits.
        String text = FormatUtils.formatNumber(1234567.125, 4, 10);
        assertEquals("1234567.1250", text);
        assertEquals(1234567.125, Double.valueOf(text), 0);
        assertEquals("0.1234567891", FormatUtils.formatNumber(0.12345678912, 4, 10));
    }
}
