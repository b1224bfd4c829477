/*
 * Computes calendar facts from epoch milliseconds with the default Calendar: same-day tests, the
 * previous Monday-to-Sunday week, day-of-month values, and in-place moves of a Calendar to day or
 * month bounds. getLastChinaWeekEnd builds on getLastChinaWeekStart, and the month helpers build
 * on the day helpers.
 */
package bravevex.lonicerabook.utils;

import java.util.Calendar;

/**
 * Day, week and month bounds in epoch milliseconds, in the default time zone. A "China week"
 * runs from Monday to Sunday.
 */
public class DateTimeUtils {

    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = calendar(time1);
        Calendar c2 = calendar(time2);
        // Comparing year and day-of-year, not millisecond distance, makes 23:59 and 00:01 of the
        // next day different days.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Monday 00:00:00.000 of the week before the one holding time.
     */
    public static long getLastChinaWeekStart(long time) {
        Calendar calendar = calendar(time);
        toDayStart(calendar);
        // Days since Monday: Monday 0 ... Sunday 6.
        int sinceMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // For a Wednesday, DAY_OF_WEEK is 4, so sinceMonday is (4+5)%7 = 2 and going back 9 days
        // reaches the previous Monday; for a Sunday (1) it is 6, going back 13 days.
        calendar.add(Calendar.DATE, -sinceMonday - 7);
        return calendar.getTimeInMillis();
    }

    /**
     * Sunday 23:59:59.999 of the week before the one holding time.
     */
    public static long getLastChinaWeekEnd(long time) {
        Calendar calendar = calendar(getLastChinaWeekStart(time));
        calendar.add(Calendar.DATE, 6);
        toDayEnd(calendar);
        return calendar.getTimeInMillis();
    }

    public static int getDay(long time) {
        return calendar(time).get(Calendar.DAY_OF_MONTH);
    }

    public static int getThisMonthMaxDay(long time) {
        return calendar(time).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static void toDayStart(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static void toDayEnd(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
    }

    public static void toMonthStart(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        toDayStart(calendar);
    }

    public static void toMonthEnd(Calendar calendar) {
        // The maximum is that of the calendar's current month, so February of a leap year gives
        // 29.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        toDayEnd(calendar);
    }

    private static Calendar calendar(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }
}
