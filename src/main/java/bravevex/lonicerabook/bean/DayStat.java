package bravevex.lonicerabook.bean;

/**
 * The totals of one day of a transaction list.
 */
public class DayStat {
    public int year;
    public int month;
    public int day;
    public int numTransactions;
    public double amount;
    public boolean hasTransfer;
    public String currencyCode;

    public DayStat(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }
}
