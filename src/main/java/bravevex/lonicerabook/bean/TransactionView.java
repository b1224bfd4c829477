/*
 * Describes a filtered transaction list and turns its filters into an SQL where clause with
 * positional arguments, which iterator uses to read pages and getCount uses to count matches. Each
 * call builds the clause afresh from the current fields, so they should be set first; an iterator
 * already made keeps the clause it was built with.
 */
package bravevex.lonicerabook.bean;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import bravevex.lonicerabook.db.work.TransactionDao;

/**
 * 流水显示模型: which transactions a list shows and which of their amounts. Filters left at their
 * defaults (0, -1 for month, null) don't apply.
 */
public class TransactionView implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Rows per query; the limit string becomes "offset,50".
     */
    private static final int PAGE_SIZE = 50;

    public String title;
    public int year;
    /**
     * 0-based; applies together with year.
     */
    public int month = -1;
    /**
     * ms
     */
    public long startTime;
    public long endTime;
    public TransactionType type;
    public long projectId;
    public long merchantId;
    public long tagId;
    /**
     * The account whose side of each transaction the ACCOUNT view shows.
     */
    public long lookAccountId;
    /**
     * A raw condition on the Transactions table.
     */
    public String extraSelections;
    public AmountView amountView;
    /**
     * Whether transactions of hidden accounts are shown.
     */
    public boolean isContainHidden = true;
    public boolean isContainSubCategories;
    public boolean isUncategorized;
    /**
     * Categories are combined with OR; an empty list means no category filter.
     */
    private final List<Long> categoryIds = new ArrayList<>();

    public void addCategoryId(long categoryId) {
        categoryIds.add(categoryId);
    }

    /**
     * Pages of the transactions, newest first.
     */
    public Iterator<List<Transaction>> iterator(final SQLiteDatabase db) {
        final List<String> args = new ArrayList<>();
        // Built once, so every page uses the same clause and arguments even if fields change
        // later.
        final String selection = getSelection(args);
        return new Iterator<List<Transaction>>() {
            private int offset;
            private List<Transaction> page;

            @Override
            public boolean hasNext() {
                // The page is fetched lazily and cached, so repeated hasNext calls don't query
                // again.
                if (page == null) {
                    page = TransactionDao.getTransactions(db, selection, args.toArray(new String[0]),
                            offset + "," + PAGE_SIZE);
                }
                // An empty page ends the iteration; a short last page is still returned, and the
                // following call queries once more and gets nothing.
                return !page.isEmpty();
            }

            @Override
            public List<Transaction> next() {
                // Loads the page when next is called without hasNext; past the end it returns an
                // empty list.
                hasNext();
                List<Transaction> result = page;
                // Offset advances by the rows actually returned, e.g. 0, 50, 100.
                offset += result.size();
                page = null;
                return result;
            }
        };
    }

    public int getCount(SQLiteDatabase db) {
        List<String> args = new ArrayList<>();
        String selection = getSelection(args);
        return TransactionDao.getCount(db, selection, args.toArray(new String[0]));
    }

    private String getSelection(List<String> args) {
        // Starts with the always-true "1" so that each filter can be appended with " and ".
        StringBuilder sb = new StringBuilder("1");
        if (year > 0) {
            sb.append(" and nYear=?");
            args.add(String.valueOf(year));
            // Month applies only when year is set.
            if (month >= 0) {
                sb.append(" and nMonth=?");
                args.add(String.valueOf(month));
            }
        }
        if (startTime > 0) {
            sb.append(" and datePosted>=?");
            // startTime and endTime are in ms, but datePosted is in seconds, e.g. 1500000 ms
            // becomes 1500.
            args.add(String.valueOf(startTime / 1000));
        }
        if (endTime > 0) {
            sb.append(" and datePosted<=?");
            args.add(String.valueOf(endTime / 1000));
        }
        if (type != null) {
            sb.append(" and type=?");
            args.add(String.valueOf(type.nativeInt));
        }
        if (projectId > 0) {
            sb.append(" and projectId=?");
            args.add(String.valueOf(projectId));
        }
        if (merchantId > 0) {
            sb.append(" and merchantId=?");
            args.add(String.valueOf(merchantId));
        }
        if (tagId > 0) {
            sb.append(" and id in (select transactionId from TransactionTag where tagId=?)");
            args.add(String.valueOf(tagId));
        }
        if (!categoryIds.isEmpty()) {
            // One placeholder per id, e.g. three ids give "?,?,?"; the sub-category clause reuses
            // these marks and so needs its own copy of the arguments.
            String marks = TextUtils.join(",", Collections.nCopies(categoryIds.size(), "?"));
            sb.append(" and (categoryId in (").append(marks).append(")");
            for (Long id : categoryIds) {
                args.add(String.valueOf(id));
            }
            if (isContainSubCategories) {
                // Matches only direct children of the chosen categories, not deeper descendants.
                sb.append(" or categoryId in (select id from Category where parentId in (").append(marks).append("))");
                for (Long id : categoryIds) {
                    args.add(String.valueOf(id));
                }
            }
            sb.append(")");
        }
        if (isUncategorized) {
            sb.append(" and categoryId<=0");
        }
        if (!isContainHidden) {
            // Excludes a transaction when its account, out account or in account is hidden.
            sb.append(" and not exists (select 1 from Account where isHidden=1 and id in (accountId, outAccountId, inAccountId))");
        }
        if (!TextUtils.isEmpty(extraSelections)) {
            // Parenthesized so that an OR inside cannot escape the and-chain; the text goes in as
            // is, without arguments.
            sb.append(" and (").append(extraSelections).append(")");
        }
        return sb.toString();
    }

    public enum AmountView {
        /**
         * 交易本身的金额
         */
        SELF,
        /**
         * 账本基础币种金额
         */
        BASE,
        /**
         * 所看账户一侧的金额
         */
        ACCOUNT
    }
}
