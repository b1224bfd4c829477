package bravevex.lonicerabook.bean;

import java.io.Serializable;

/**
 * The spending of one month (0-based), a bar of the budget chart.
 */
public class MonthStat implements Serializable {
    private static final long serialVersionUID = 1L;

    public int month;
    public double amount;
}
