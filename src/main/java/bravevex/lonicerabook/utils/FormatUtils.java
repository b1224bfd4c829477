package bravevex.lonicerabook.utils;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats numbers for display.
 */
public class FormatUtils {

    /**
     * The symbol, then the number with "," grouping and exactly fractionDigits decimals, the
     * minus sign after the symbol: e.g. "¥-1,234.50".
     */
    public static String formatCurrency(Context context, double value, int fractionDigits, String symbol) {
        DecimalFormat format = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US));
        format.setMinimumFractionDigits(fractionDigits);
        format.setMaximumFractionDigits(fractionDigits);
        return (symbol == null ? "" : symbol) + format.format(value);
    }
}
