package bravevex.lonicerabook.bean;

import java.util.Locale;

/**
 * A calendar day, the group key of transaction lists; month is 0-based like Transaction.nMonth.
 */
public class Day {
    public final int year;
    public final int month;
    public final int day;

    public Day(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Day)) {
            return false;
        }
        Day other = (Day) obj;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        return (year * 12 + month) * 31 + day;
    }

    /**
     * The group header, e.g. "2018-01-05".
     */
    @Override
    public String toString() {
        return String.format(Locale.US, "%d-%02d-%02d", year, month + 1, day);
    }
}
