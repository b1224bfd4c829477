/*
 * Recomputes the n-prefixed derived columns of a work database inside one SQLite transaction. Each
 * transaction row gets its amount converted into the base, account, out and in currencies, and
 * visible accounts get their balance in the base currency. Tags get link counts, tag links get
 * names, and projects get their count, recent history and the fields of their first listed
 * transaction. The import overload inserts the bean lists in its own committed transaction and
 * then runs the recompute, and the private rate helper picks every conversion factor.
 */
package bravevex.lonicerabook.db.work;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.List;

import bravevex.lonicerabook.bean.Account;
import bravevex.lonicerabook.bean.AccountBookData;
import bravevex.lonicerabook.bean.ExchangeRate;
import bravevex.lonicerabook.bean.Project;
import bravevex.lonicerabook.bean.Transaction;

/**
 * Works out the derived (n) columns of a work database again after its data changed.
 */
public class WorkDatabaseRefresher {
    /**
     * Amounts and times of a project's latest transactions kept for matching new ones.
     */
    private static final int PROJECT_HISTORY = 20;

    /**
     * Brings every transaction to the book's base currency (a transaction of another base gets
     * the current rate to this one), converts the amounts with each transaction's rates, or the
     * local rate table where a rate is unknown, and recounts accounts, tags and projects.
     */
    public static void refresh(Context context, SQLiteDatabase db, String baseCurrencyCode) {
        // Stays null when the local rate table can't be read; rate then gives 1 for every pair not
        // covered by a stored rate or equal currencies.
        ExchangeRate er = null;
        try {
            er = ExchangeRate.getLocalExchangeRate(context);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // All updates below commit together, or none do if anything throws before
        // setTransactionSuccessful.
        db.beginTransaction();
        try {
            Cursor cursor = db.rawQuery("select id, amount, currencyCode, baseCurrencyCode, baseRate, accountCurrencyCode,"
                    + " accountRate, outCurrencyCode, outRate, inCurrencyCode, inRate from Transactions", null);
            while (cursor.moveToNext()) {
                double amount = cursor.getDouble(1);
                String currencyCode = cursor.getString(2);
                double baseRate = cursor.getDouble(4);
                ContentValues cv = new ContentValues();
                // A row recorded against another base gets a fresh table rate. Passing -1 ignores
                // its old baseRate, which belongs to the old base, and the new code and rate are
                // written back so later refreshes reuse them.
                if (!baseCurrencyCode.equalsIgnoreCase(cursor.getString(3))) {
                    baseRate = rate(er, currencyCode, baseCurrencyCode, -1);
                    cv.put("baseCurrencyCode", baseCurrencyCode);
                    cv.put("baseRate", baseRate);
                }
                // After the branch above baseRate is never negative, so rate returns it unchanged;
                // on the unchanged-base path a negative stored rate still falls back to the table.
                // Example: amount 10 with baseRate 7.1 gives nBaseAmount 71.
                cv.put("nBaseAmount", amount * rate(er, currencyCode, baseCurrencyCode, baseRate));
                // Columns 5/6, 7/8 and 9/10 each pair a currency with its stored rate; a
                // nonnegative stored rate is used even when the currency code is null.
                cv.put("nAccountAmount", amount * rate(er, currencyCode, cursor.getString(5), cursor.getDouble(6)));
                cv.put("nOutAmount", amount * rate(er, currencyCode, cursor.getString(7), cursor.getDouble(8)));
                cv.put("nInAmount", amount * rate(er, currencyCode, cursor.getString(9), cursor.getDouble(10)));
                db.update("Transactions", cv, "id=?", new String[]{cursor.getString(0)});
            }
            cursor.close();

            for (Account account : AccountDao.getVisibleAccounts(db)) {
                ContentValues cv = new ContentValues();
                // The stored rate is always -1 here, so the balance uses the table rate, or 1 when
                // the currencies match, either is null, or the table has none.
                cv.put("nBaseRealBalance", account.nRealBalance * rate(er, account.currencyCode, baseCurrencyCode, -1));
                db.update("Account", cv, "id=?", new String[]{String.valueOf(account.id)});
            }

            // Every tag is recounted, so a tag without links gets 0; the next statement copies
            // each tag's current name into its links, null where the tag id has no row.
            db.execSQL("update Tag set nTransactionCount=(select count(*) from TransactionTag where tagId=Tag.id)");
            db.execSQL("update TransactionTag set nTagName=(select name from Tag where Tag.id=TransactionTag.tagId)");

            for (Project project : ProjectDao.getAll(db)) {
                List<Transaction> transactions = TransactionDao.getTransactions(db, "projectId=?",
                        new String[]{String.valueOf(project.id)}, null);
                project.nTransactionCount = transactions.size();
                // Cleared so the history below is built only from the transactions read here.
                project.nTransactions = null;
                // Takes at most 20 entries from the start of the list: a project with 35
                // transactions gets count 35 but 20 history entries. The 1000L factor keeps the
                // time product in long arithmetic.
                for (int i = 0; i < transactions.size() && i < PROJECT_HISTORY; i++) {
                    project.add(transactions.get(i).amount, transactions.get(i).datePosted * 1000L);
                }
                // A project without transactions gets count 0 and a cleared history but keeps its
                // other n fields as they were.
                if (!transactions.isEmpty()) {
                    // The first listed transaction, the same one the history loop added first,
                    // supplies the type, category and account fields.
                    Transaction last = transactions.get(0);
                    project.nType = last.type;
                    project.nCategoryId = last.categoryId;
                    project.nAccountId = last.accountId;
                    project.nOutAccountId = last.outAccountId;
                    project.nInAccountId = last.inAccountId;
                    project.nCategoryName = last.nCategoryName;
                    project.nAccountName = last.nAccountName;
                    project.nOutAccountName = last.nOutAccountName;
                    project.nInAccountName = last.nInAccountName;
                }
                ProjectDao.update(db, project);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Fills an empty work database with imported data, then refreshes it.
     */
    public static void refresh(Context context, SQLiteDatabase db, AccountBookData data) {
        // The inserts commit in their own transaction before the recompute; a null list among the
        // first six is skipped.
        db.beginTransaction();
        try {
            for (int i = 0; data.accounts != null && i < data.accounts.size(); i++) {
                AccountDao.add(db, data.accounts.get(i));
            }
            for (int i = 0; data.categories != null && i < data.categories.size(); i++) {
                CategoryDao.add(db, data.categories.get(i));
            }
            for (int i = 0; data.transactions != null && i < data.transactions.size(); i++) {
                TransactionDao.add(db, data.transactions.get(i));
            }
            for (int i = 0; data.budgets != null && i < data.budgets.size(); i++) {
                BudgetDao.add(db, data.budgets.get(i));
            }
            for (int i = 0; data.bills != null && i < data.bills.size(); i++) {
                BillDao.add(db, data.bills.get(i));
            }
            for (int i = 0; data.merchants != null && i < data.merchants.size(); i++) {
                MerchantDao.add(db, data.merchants.get(i));
            }
            TransactionTagDao.addAll(db, data.transactionTags);
            ProjectDao.addAll(db, data.projects);
            TagDao.addAll(db, data.tags);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Runs only after the inserts have committed, converting to the imported book's base
        // currency.
        refresh(context, db, data.baseCurrencyCode);
    }

    /**
     * The stored rate if known, 1 between equal (or missing) currencies, else the rate table's,
     * else 1.
     */
    private static double rate(ExchangeRate er, String from, String to, double stored) {
        // A nonnegative stored rate wins even between equal currencies; callers pass -1 to force a
        // lookup.
        if (stored >= 0) {
            return stored;
        }
        if (from == null || to == null || from.equalsIgnoreCase(to)) {
            return 1;
        }
        // A negative table answer is treated like a missing table and gives 1, so the amount stays
        // unconverted rather than being negated.
        double rate = er == null ? -1 : er.getRate(from, to);
        return rate < 0 ? 1 : rate;
    }
}
