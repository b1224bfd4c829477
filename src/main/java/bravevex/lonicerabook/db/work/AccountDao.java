/*
 * Reads and writes the Account rows of a book's work database. query appends a where clause, the
 * grouping and an optional order and limit to SELECT. translate(Cursor) builds an Account from the
 * stored columns plus the computed n figures. translate(Account) writes back only the table's own
 * columns and nBaseRealBalance, so the computed figures are rebuilt on every read. The list
 * methods filter on the VISIBLE code, while find matches an account of any visibility.
 */
package bravevex.lonicerabook.db.work;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicerabook.bean.Account;
import bravevex.lonicerabook.bean.AccountType;
import bravevex.lonicerabook.bean.Visibility;
import bravevex.lonicerabook.utils.LongIdGenerator;

/**
 * Data access for the Account table. Accounts are read with their figures worked out from the
 * transactions: the real balance is the recorded balance plus what the account took in and gave
 * out after balanceTime. Only nBaseRealBalance is stored, by WorkDatabaseRefresher, since it needs
 * exchange rates.
 */
public class AccountDao {
    /**
     * Each transaction becomes one row for every account it touches: accountId with
     * nAccountAmount, inAccountId with nInAmount, and outAccountId with -abs(nOutAmount). The left
     * join keeps accounts with no transactions, and total gives them 0.0 rather than NULL. Only
     * rows after balanceTime move the sums, but both counts take every row. Example: balance 100,
     * balanceTime 10, and rows +30 at 20, -5 at 30 and +7 at 5 give nRealBalance 125, nFlowin 30,
     * nFlowout 5 and nNumTransactions 3. Each row in another currency adds 1 to
     * nNumForeignTransactions.
     */
    private static final String SELECT = "select a.*,"
            + " a.balance+total(case when s.datePosted>a.balanceTime then s.amount end) as nRealBalance,"
            + " total(case when s.datePosted>a.balanceTime and s.amount>0 then s.amount end) as nFlowin,"
            + " total(case when s.datePosted>a.balanceTime and s.amount<0 then -s.amount end) as nFlowout,"
            + " count(s.id) as nNumTransactions,"
            + " total(s.currencyCode!=a.currencyCode) as nNumForeignTransactions"
            + " from Account a left join"
            // the account-side amount of each transaction: a transfer leaves its out account
            + " (select id,accountId as aid,nAccountAmount as amount,datePosted,currencyCode from Transactions where accountId>0"
            + " union all select id,inAccountId,nInAmount,datePosted,currencyCode from Transactions where inAccountId>0"
            + " union all select id,outAccountId,-abs(nOutAmount),datePosted,currencyCode from Transactions where outAccountId>0) s"
            + " on s.aid=a.id";

    /**
     * Draws LongIdGenerator ids until find sees none. Each attempt runs the full aggregate query
     * over the transactions.
     */
    public static long nextId(SQLiteDatabase db) {
        long newId = LongIdGenerator.next();
        while (find(db, newId) != null) {
            newId = LongIdGenerator.next();
        }
        return newId;
    }

    public static void add(SQLiteDatabase db, Account account) {
        // Only stored columns are written; the computed n fields, apart from nBaseRealBalance, are
        // not kept.
        db.insert("Account", null, translate(account));
    }

    public static void update(SQLiteDatabase db, Account account) {
        // Rewrites every stored column, including nBaseRealBalance as the object passed in holds
        // it.
        db.update("Account", translate(account), "id=?", new String[]{String.valueOf(account.id)});
    }

    /**
     * Any visibility.
     */
    public static Account find(SQLiteDatabase db, long id) {
        // Empty orderLimit: the id is the key, so grouping leaves at most one row.
        List<Account> list = query(db, "a.id=?", new String[]{String.valueOf(id)}, "");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The oldest visible account, or null.
     */
    public static Account getDefault(SQLiteDatabase db) {
        // Gives null when the table is empty or every account is hidden.
        List<Account> list = query(db, "a.visibility=?", visible(), " order by a.createTime limit 1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static List<Account> getVisibleAccounts(SQLiteDatabase db) {
        return query(db, "a.visibility=?", visible(), " order by a.type, a.createTime");
    }

    public static List<Account> getRecentUseAccounts(SQLiteDatabase db, int max) {
        // max is concatenated into the SQL, and a negative value means no limit in SQLite. Sorting
        // accessTime descending puts the most recently used account first.
        return query(db, "a.visibility=?", visible(), " order by a.accessTime desc limit " + max);
    }

    /**
     * The visible accounts' real balances in the book's base currency, as last refreshed.
     */
    public static double getTotalAccountAssets(SQLiteDatabase db) {
        // Reads the stored nBaseRealBalance instead of the SELECT figures, so the total is only as
        // current as the last refresh; total gives 0.0 when no account is visible.
        Cursor cursor = db.rawQuery("select total(nBaseRealBalance) from Account where visibility=?", visible());
        double total = cursor.moveToNext() ? cursor.getDouble(0) : 0;
        cursor.close();
        return total;
    }

    public static void setVisibility(SQLiteDatabase db, long id, Visibility visibility) {
        ContentValues cv = new ContentValues();
        cv.put("visibility", visibility.nativeInt);
        // Changes only the visibility column; an id with no row changes nothing.
        db.update("Account", cv, "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * @param time seconds
     */
    public static void updateAccessTime(SQLiteDatabase db, long id, int time) {
        ContentValues cv = new ContentValues();
        cv.put("accessTime", time);
        db.update("Account", cv, "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Visible accounts only.
     */
    public static int getCount(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select count(*) from Account where visibility=?", visible());
        int count = cursor.moveToNext() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }

    private static String[] visible() {
        // Built fresh on each call as the VISIBLE code in string form, for binding.
        return new String[]{String.valueOf(Visibility.VISIBLE.nativeInt)};
    }

    private static List<Account> query(SQLiteDatabase db, String selection, String[] args, String orderLimit) {
        // selection is pasted after where, so callers pass a full condition using the a. alias.
        // group by a.id folds the joined transaction rows into one row per account before
        // orderLimit sorts and limits.
        Cursor cursor = db.rawQuery(SELECT + " where " + selection + " group by a.id" + orderLimit, args);
        List<Account> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(translate(cursor));
        }
        cursor.close();
        return list;
    }

    private static Account translate(Cursor cursor) {
        Account account = new Account();
        account.id = cursor.getLong(cursor.getColumnIndex("id"));
        account.name = cursor.getString(cursor.getColumnIndex("name"));
        account.type = AccountType.valueOf(cursor.getInt(cursor.getColumnIndex("type")));
        account.balance = cursor.getDouble(cursor.getColumnIndex("balance"));
        account.createTime = cursor.getInt(cursor.getColumnIndex("createTime"));
        account.balanceTime = cursor.getInt(cursor.getColumnIndex("balanceTime"));
        account.updateTime = cursor.getInt(cursor.getColumnIndex("updateTime"));
        account.accessTime = cursor.getInt(cursor.getColumnIndex("accessTime"));
        account.isHidden = cursor.getInt(cursor.getColumnIndex("isHidden")) == 1;
        account.currencyCode = cursor.getString(cursor.getColumnIndex("currencyCode"));
        // A stored visibility code other than 1 or 2 throws IllegalArgumentException here.
        account.visibility = Visibility.valueOf(cursor.getInt(cursor.getColumnIndex("visibility")));
        account.nBaseRealBalance = cursor.getDouble(cursor.getColumnIndex("nBaseRealBalance"));
        account.nRealBalance = cursor.getDouble(cursor.getColumnIndex("nRealBalance"));
        account.nFlowin = cursor.getDouble(cursor.getColumnIndex("nFlowin"));
        account.nFlowout = cursor.getDouble(cursor.getColumnIndex("nFlowout"));
        account.nNumTransactions = cursor.getInt(cursor.getColumnIndex("nNumTransactions"));
        account.nNumForeignTransactions = cursor.getInt(cursor.getColumnIndex("nNumForeignTransactions"));
        return account;
    }

    private static ContentValues translate(Account account) {
        ContentValues cv = new ContentValues();
        cv.put("id", account.id);
        cv.put("name", account.name);
        cv.put("type", account.type.nativeInt);
        cv.put("balance", account.balance);
        cv.put("createTime", account.createTime);
        cv.put("balanceTime", account.balanceTime);
        cv.put("updateTime", account.updateTime);
        cv.put("accessTime", account.accessTime);
        cv.put("isHidden", account.isHidden ? 1 : 0);
        cv.put("currencyCode", account.currencyCode);
        cv.put("visibility", account.visibility.nativeInt);
        cv.put("nBaseRealBalance", account.nBaseRealBalance);
        return cv;
    }
}
