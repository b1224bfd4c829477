/*
 * Computes once, at construction, the first and last millisecond of the calendar month that holds
 * a moment, using the default calendar and time zone.
 */
package bravevex.lonicerabook.bean;

import java.util.Calendar;

/**
 * The calendar month that holds a moment, with its bounds in ms.
 */
public class Month {
    private final long startTime;
    private final long endTime;

    public Month(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        startTime = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, 1);
        // One ms before the next month starts, so the end bound is inclusive, e.g. the last ms of
        // January.
        endTime = calendar.getTimeInMillis() - 1;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
