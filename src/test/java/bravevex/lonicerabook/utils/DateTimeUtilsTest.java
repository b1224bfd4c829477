/*
 * Checks the week, day and month boundary calculations of DateTimeUtils against instants built in
 * the default time zone. Week ends, day ends and month ends are the next period's start minus one
 * millisecond.
 */
package bravevex.lonicerabook.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class DateTimeUtilsTest {

    /**
     * clear() zeroes every field first, so minutes, seconds and milliseconds are 0. Months are the
     * 0-based Calendar constants.
     */
    private static long time(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The weekly summary, sent on Mondays, covers Monday to Sunday of the week before.
     */
    @Test
    public void lastChinaWeekRunsFromMondayToSundayOfTheWeekBefore() {
        // 11 March 2024 is a Monday, so the previous week runs from 4 March 00:00 to 10 March
        // 23:59:59.999.
        long monday = time(2024, Calendar.MARCH, 11, 10);
        assertEquals(time(2024, Calendar.MARCH, 4, 0), DateTimeUtils.getLastChinaWeekStart(monday));
        assertEquals(time(2024, Calendar.MARCH, 11, 0) - 1, DateTimeUtils.getLastChinaWeekEnd(monday));

        // Sunday 10 March still belongs to the week of 4 March, so its previous week starts on
        // Monday 26 February.
        long sunday = time(2024, Calendar.MARCH, 10, 22);
        assertEquals(time(2024, Calendar.FEBRUARY, 26, 0), DateTimeUtils.getLastChinaWeekStart(sunday));
    }

    @Test
    public void dayAndMonthBoundsAsTheUpdatesAndAlertScreensQueryThem() {
        Calendar calendar = Calendar.getInstance();
        // UpdatesFragment's bills: today's start to the end of the day a week later.
        calendar.setTimeInMillis(time(2024, Calendar.MARCH, 5, 13));
        DateTimeUtils.toDayStart(calendar);
        assertEquals(time(2024, Calendar.MARCH, 5, 0), calendar.getTimeInMillis());
        // From 5 March, seven days on is 12 March, whose end is 13 March 00:00 minus 1 ms.
        calendar.add(Calendar.DATE, 7);
        DateTimeUtils.toDayEnd(calendar);
        assertEquals(time(2024, Calendar.MARCH, 13, 0) - 1, calendar.getTimeInMillis());

        // AlertActivity's high spending for March: 1 February to the end of March.
        calendar.set(2024, Calendar.MARCH, 1);
        // set() changes only the date and keeps the time of day from the line above. toMonthEnd
        // then gives 1 April minus 1 ms.
        DateTimeUtils.toMonthEnd(calendar);
        assertEquals(time(2024, Calendar.APRIL, 1, 0) - 1, calendar.getTimeInMillis());
        // Going back a month from the end of March lands on 29 February, and toMonthStart moves it
        // to 1 February 00:00.
        calendar.add(Calendar.MONTH, -1);
        DateTimeUtils.toMonthStart(calendar);
        assertEquals(time(2024, Calendar.FEBRUARY, 1, 0), calendar.getTimeInMillis());

        long leapDay = time(2024, Calendar.FEBRUARY, 10, 12);
        assertEquals(10, DateTimeUtils.getDay(leapDay));
        // 2024 is a leap year, so February has 29 days.
        assertEquals(29, DateTimeUtils.getThisMonthMaxDay(leapDay));
        assertTrue(DateTimeUtils.isSameDay(time(2024, Calendar.MARCH, 5, 0), time(2024, Calendar.MARCH, 5, 23)));
        // These instants are one hour apart but fall on different calendar days.
        assertFalse(DateTimeUtils.isSameDay(time(2024, Calendar.MARCH, 5, 23), time(2024, Calendar.MARCH, 6, 0)));
    }
}
