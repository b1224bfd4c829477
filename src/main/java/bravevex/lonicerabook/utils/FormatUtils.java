package bravevex.lonicerabook.utils;

import android.content.Context;

import java.math.RoundingMode;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import bravevex.lonicerabook.R;

/**
 * Text for amounts, numbers and times. Numbers always use "." for decimals and "," for grouping,
 * whatever the device locale, because screens parse them back: currency text loses its symbol
 * prefix and its commas and goes to Double.valueOf, and number text (which has no grouping) goes
 * there directly.
 */
public class FormatUtils {
    private static final DecimalFormatSymbols SYMBOLS = DecimalFormatSymbols.getInstance(Locale.US);

    public static String formatCurrency(Context context, double value, int fractionDigits, String symbol) {
        return formatCurrency(context, value, fractionDigits, fractionDigits, symbol);
    }

    /**
     * The symbol comes first and a minus sign after it, e.g. "¥-1,234.50". A null symbol is left
     * out.
     */
    public static String formatCurrency(Context context, double value, int minFractionDigits, int maxFractionDigits, String symbol) {
        String number = format("#,##0", value, minFractionDigits, maxFractionDigits);
        return symbol == null ? number : symbol + number;
    }

    /**
     * At least min and at most max decimals, no grouping, e.g. (1234.5, 4, 10) gives "1234.5000".
     */
    public static String formatNumber(double value, int minFractionDigits, int maxFractionDigits) {
        return formatNumber(false, value, minFractionDigits, maxFractionDigits);
    }

    /**
     * With grouping, thousands are separated by ",", so the text no longer parses as a number.
     */
    public static String formatNumber(boolean grouping, double value, int minFractionDigits, int maxFractionDigits) {
        return format(grouping ? "#,##0" : "0", value, minFractionDigits, maxFractionDigits);
    }

    /**
     * With signed, a positive value gets a "+".
     */
    public static String formatNumber(double value, int fractionDigits, boolean signed) {
        return (signed && value > 0 ? "+" : "") + formatNumber(value, fractionDigits, fractionDigits);
    }

    /**
     * A ratio as a percentage: 0.125 gives "12.50%" with 2 digits, "+12.50%" with signed.
     */
    public static String formatPercent(double ratio, int fractionDigits, boolean signed) {
        return formatNumber(ratio * 100, fractionDigits, signed) + "%";
    }

    private static String format(String pattern, double value, int minFractionDigits, int maxFractionDigits) {
        DecimalFormat format = new DecimalFormat(pattern, SYMBOLS);
        format.setMinimumFractionDigits(minFractionDigits);
        format.setMaximumFractionDigits(maxFractionDigits);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    /**
     * "yyyy-MM-dd"; it is also used in file names.
     */
    public static String formatDate(long time) {
        return format("yyyy-MM-dd", time);
    }

    public static String formatDateChinese(long time) {
        return format("yyyy年M月d日", time);
    }

    public static String formatHourMinute(long time) {
        return format("HH:mm", time);
    }

    public static String formatMonthDay(long time) {
        return format("MM-dd", time);
    }

    /**
     * The date followed by the day of the week when withWeek is set, e.g. "2024-03-11 Mon".
     */
    public static String formatYearWeekPost(long time, boolean withWeek) {
        return format(withWeek ? "yyyy-MM-dd EEE" : "yyyy-MM-dd", time);
    }

    /**
     * How long ago: "just now", minutes within the hour, the time for today, the date before.
     */
    public static String formatUpdateTime(Context context, long time) {
        long minutes = (System.currentTimeMillis() - time) / 60000;
        if (minutes < 1) {
            return context.getString(R.string.utils_just_now);
        } else if (minutes < 60) {
            return context.getString(R.string.utils_minutes_ago, minutes);
        } else if (DateTimeUtils.isSameDay(time, System.currentTimeMillis())) {
            return formatHourMinute(time);
        }
        return formatDate(time);
    }

    /**
     * @param month 0-based, as Calendar.MONTH
     */
    public static String formatMonth(int month) {
        return DateFormatSymbols.getInstance().getMonths()[month];
    }

    public static String formatShortMonth(int month) {
        return DateFormatSymbols.getInstance().getShortMonths()[month];
    }

    public static String formatYearMonth(int year, int month) {
        return formatMonth(month) + " " + year;
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
