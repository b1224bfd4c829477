/*
 * Pairs an account type with a numeric balance figure for statistics.
 */
package bravevex.lonicerabook.bean;

public class AccountStat {
    public AccountType type;
    public double numBalance;
}
