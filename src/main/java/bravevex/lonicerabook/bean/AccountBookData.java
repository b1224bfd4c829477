/*
 * Groups the lists that make up one account book, with its base currency code, in a single
 * container.
 */
package bravevex.lonicerabook.bean;

import java.util.List;

public class AccountBookData {
    public String baseCurrencyCode;
    public List<Account> accounts;
    public List<Category> categories;
    public List<Transaction> transactions;
    public List<TransactionTag> transactionTags;
    public List<Budget> budgets;
    public List<Bill> bills;
    public List<Project> projects;
    public List<Tag> tags;
    public List<Merchant> merchants;

    /**
     * True when each checked list is null or empty. Categories, tags and baseCurrencyCode are not
     * checked, so a book holding only categories still counts as empty.
     */
    public boolean isEmpty() {
        return (accounts == null || accounts.isEmpty())
                && (transactions == null || transactions.isEmpty())
                && (transactionTags == null || transactionTags.isEmpty())
                && (budgets == null || budgets.isEmpty())
                && (bills == null || bills.isEmpty())
                && (projects == null || projects.isEmpty())
                && (merchants == null || merchants.isEmpty());
    }
}
