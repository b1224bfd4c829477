/*
 * Reads and writes the Transactions table. Writes go through translate(Transaction), which copies
 * the fields and fills the derived columns. Reads go through getTransactions, which wraps a
 * caller's selection between SELECT and JOIN, so filtering runs on the bare table and names are
 * joined on afterwards. delete and updateTags keep the TransactionTag links in step through
 * TransactionTagDao. search, the day grouping and the budget query read the stored derived
 * columns, not datePosted or the rates.
 */
package bravevex.lonicerabook.db.work;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.LongSparseArray;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import bravevex.lonicerabook.bean.Day;
import bravevex.lonicerabook.bean.Tag;
import bravevex.lonicerabook.bean.Transaction;
import bravevex.lonicerabook.bean.TransactionTag;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.utils.LongIdGenerator;
import bravevex.lonicerabook.utils.StringUtils;

/**
 * Data access for the Transactions table. Rows are read newest first, with the names of their
 * category, accounts, project and merchant joined in. The converted amounts and the day of each
 * row are stored with it; they are written here with the row's own rates (an unknown rate counts
 * as 1) and worked out again by WorkDatabaseRefresher.
 */
public class TransactionDao {
    /**
     * The selection goes inside a subselect on Transactions, so it names columns without a prefix
     * and runs before the joins. Left joins keep a row whose category, account, project or
     * merchant id matches nothing; that row's name columns are then null.
     */
    private static final String SELECT = "select t.*, c.name as nCategoryName, a.name as nAccountName,"
            + " o.name as nOutAccountName, i.name as nInAccountName, p.name as nProjectName, m.name as nMerchant"
            + " from (select * from Transactions where ";
    /**
     * Closes the subselect. Rows posted at the same second are ordered by createTime, newest
     * first.
     */
    private static final String JOIN = ") t left join Category c on c.id=t.categoryId left join Account a on a.id=t.accountId"
            + " left join Account o on o.id=t.outAccountId left join Account i on i.id=t.inAccountId"
            + " left join Project p on p.id=t.projectId left join Merchant m on m.id=t.merchantId"
            + " order by t.datePosted desc, t.createTime desc";

    public static long nextId(SQLiteDatabase db) {
        long newId = LongIdGenerator.next();
        // Draws ids until none is in use in Transactions.
        while (getCount(db, "id=?", new String[]{String.valueOf(newId)}) > 0) {
            newId = LongIdGenerator.next();
        }
        return newId;
    }

    public static void add(SQLiteDatabase db, Transaction transaction) {
        db.insert("Transactions", null, translate(transaction));
    }

    public static void update(SQLiteDatabase db, Transaction transaction) {
        db.update("Transactions", translate(transaction), "id=?", new String[]{String.valueOf(transaction.id)});
    }

    /**
     * Also removes the transaction's tag links.
     */
    public static void delete(SQLiteDatabase db, long id) {
        db.delete("Transactions", "id=?", new String[]{String.valueOf(id)});
        TransactionTagDao.delete(db, id);
    }

    /**
     * With its names and tags; null if absent.
     */
    public static Transaction find(SQLiteDatabase db, long id) {
        List<Transaction> list = getTransactions(db, "id=?", new String[]{String.valueOf(id)}, null);
        if (list.isEmpty()) {
            return null;
        }
        Transaction transaction = list.get(0);
        // Only find fills mTags; rows from getTransactions and the list readers built on it carry
        // no tags.
        transaction.mTags = TagDao.getTransactionTags(db, id);
        return transaction;
    }

    public static int getCount(SQLiteDatabase db) {
        // "1" is an always-true selection, so every row is counted.
        return getCount(db, "1", null);
    }

    /**
     * Replaces the transaction's tag links with one link to each tag.
     */
    public static void updateTags(SQLiteDatabase db, long transactionId, List<Tag> tags) {
        // Old links are dropped first, so a null or empty list just clears the tags. A tag listed
        // twice gets two links.
        TransactionTagDao.delete(db, transactionId);
        for (int i = 0; tags != null && i < tags.size(); i++) {
            TransactionTag tt = new TransactionTag();
            tt.id = TransactionTagDao.nextId(db);
            tt.transactionId = transactionId;
            tt.tagId = tags.get(i).id;
            // The link stores the tag's name as well as its id.
            tt.nTagName = tags.get(i).name;
            TransactionTagDao.add(db, tt);
        }
    }

    /**
     * Moves the transactions of category oldCategoryId to newCategoryId.
     */
    public static void updateUserCategory(SQLiteDatabase db, long newCategoryId, long oldCategoryId) {
        ContentValues cv = new ContentValues();
        cv.put("categoryId", newCategoryId);
        // Every row with the old id moves, whatever its type or date.
        db.update("Transactions", cv, "categoryId=?", new String[]{String.valueOf(oldCategoryId)});
    }

    /**
     * The sum of the type's amounts in the base currency, signed as stored.
     */
    public static double getTypeTotalAmount(SQLiteDatabase db, TransactionType type) {
        // SQLite's total() returns 0.0 rather than null when no row matches, so the sum is never
        // null.
        Cursor cursor = db.rawQuery("select total(nBaseAmount) from Transactions where type=?",
                new String[]{String.valueOf(type.nativeInt)});
        double total = cursor.moveToNext() ? cursor.getDouble(0) : 0;
        cursor.close();
        return total;
    }

    public static List<Transaction> getRecentTransactions(SQLiteDatabase db, int max) {
        // max becomes the limit clause, so only the newest max rows are returned.
        return getTransactions(db, "1", null, String.valueOf(max));
    }

    public static List<Transaction> getTodayTransactions(SQLiteDatabase db) {
        // between includes both ends, which matches today()'s last second.
        return getTransactions(db, "datePosted between ? and ?", today(), null);
    }

    public static int getTodayTransactionsCount(SQLiteDatabase db) {
        return getCount(db, "datePosted between ? and ?", today());
    }

    /**
     * Transactions without a category dated from start to end, in seconds.
     */
    public static List<Transaction> getUncategorizedTransactions(SQLiteDatabase db, int max, int start, int end) {
        // categoryId<=0 treats 0 and negative ids as no category; a null categoryId does not
        // match. max cuts rows after sorting, so the newest are kept.
        return getTransactions(db, "categoryId<=0 and datePosted between ? and ?",
                new String[]{String.valueOf(start), String.valueOf(end)}, String.valueOf(max));
    }

    /**
     * The month's expense (a positive amount in the base currency) per category that has no
     * budget. Without secondary categories a child's spending counts for its top category; with
     * them, children of a budgeted top category are left out too, since that budget covers them.
     */
    public static Map<Long, Double> getUnbudgetedCategorySpending(SQLiteDatabase db, int year, int month, boolean useSecondaryCategory) {
        // Each expense row gets a key k. With secondary categories off (flag bound as "0"; cast
        // because bound arguments are strings), a child with parentId>0 is keyed by its parent,
        // else by itself. Rows whose k or parent has a budget are dropped, and the rest are summed
        // per k. Example: child 12 under 3, flag off: k=3, dropped if 3 has a budget; flag on:
        // k=12, dropped if 12 or 3 has one. total(-amount) flips the sign of the stored amounts.
        // nMonth is Calendar.MONTH, so month is 0-based.
        Cursor cursor = db.rawQuery("select k, total(-amount) from"
                        + " (select t.nBaseAmount as amount, c.parentId as p,"
                        + " case when c.parentId>0 and cast(? as integer)=0 then c.parentId else c.id end as k"
                        + " from Transactions t join Category c on c.id=t.categoryId"
                        + " where t.type=? and t.nYear=? and t.nMonth=?)"
                        + " where k not in (select categoryId from Budget) and p not in (select categoryId from Budget)"
                        + " group by k",
                new String[]{useSecondaryCategory ? "1" : "0", String.valueOf(TransactionType.EXPENSE.nativeInt),
                        String.valueOf(year), String.valueOf(month)});
        Map<Long, Double> map = new HashMap<>();
        while (cursor.moveToNext()) {
            // Keys are category ids as chosen for k. A category with no expense that month is
            // absent, not 0.
            map.put(cursor.getLong(0), cursor.getDouble(1));
        }
        cursor.close();
        return map;
    }

    /**
     * Transactions whose note, merchant, project, category, account or tag names contain the
     * keyword, grouped by day, newest day first.
     */
    public static Map<Day, List<Transaction>> search(SQLiteDatabase db, String keyword) {
        // Tag matches are looked up below by transaction id; a non-null entry counts as a match.
        LongSparseArray<TransactionTag> tagged = TransactionTagDao.search(db, keyword);
        Map<Day, List<Transaction>> result = new LinkedHashMap<>();
        // Every row is loaded and matched in memory; the limit is null, so nothing is cut.
        List<Transaction> all = getTransactions(db, "1", null, null);
        for (int i = 0; i < all.size(); i++) {
            Transaction t = all.get(i);
            if (tagged.get(t.id) != null || StringUtils.contains(t.note, keyword)
                    || StringUtils.contains(t.nMerchant, keyword) || StringUtils.contains(t.nProjectName, keyword)
                    || StringUtils.contains(t.nCategoryName, keyword) || StringUtils.contains(t.nAccountName, keyword)
                    || StringUtils.contains(t.nOutAccountName, keyword) || StringUtils.contains(t.nInAccountName, keyword)) {
                // The day comes from the stored nYear, nMonth and nDay, not from datePosted.
                Day day = new Day(t.nYear, t.nMonth, t.nDay);
                List<Transaction> list = result.get(day);
                if (list == null) {
                    list = new ArrayList<>();
                    // LinkedHashMap keeps days in first-seen order. Rows arrive newest first, so
                    // the days and the rows within each day are newest first too.
                    result.put(day, list);
                }
                list.add(t);
            }
        }
        return result;
    }

    /**
     * The rows that match a selection on the Transactions table, newest first; limit may be
     * null, or "offset,count".
     */
    public static List<Transaction> getTransactions(SQLiteDatabase db, String selection, String[] args, String limit) {
        // The limit follows the order by in JOIN, so it cuts the sorted rows; the offset in
        // "offset,count" skips the newest rows.
        Cursor cursor = db.rawQuery(SELECT + selection + JOIN + (limit == null ? "" : " limit " + limit), args);
        List<Transaction> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(translate(cursor));
        }
        cursor.close();
        return list;
    }

    public static int getCount(SQLiteDatabase db, String selection, String[] args) {
        // Counts on the bare table without joins, so the selection may only name Transactions
        // columns.
        Cursor cursor = db.rawQuery("select count(*) from Transactions where " + selection, args);
        int count = cursor.moveToNext() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }

    /**
     * Today's bounds in seconds.
     */
    private static String[] today() {
        Calendar calendar = Calendar.getInstance();
        // This set call does not clear the milliseconds, but the division by 1000 below drops
        // them, so start is the whole second of local midnight.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
        long start = calendar.getTimeInMillis() / 1000;
        // 24*3600-1 = 86399 seconds later is the day's last second, for an inclusive between.
        return new String[]{String.valueOf(start), String.valueOf(start + 24 * 3600 - 1)};
    }

    /**
     * Columns are looked up by name, so the joined name aliases in SELECT must match these
     * strings.
     */
    private static Transaction translate(Cursor cursor) {
        Transaction t = new Transaction();
        t.id = cursor.getLong(cursor.getColumnIndex("id"));
        t.amount = cursor.getDouble(cursor.getColumnIndex("amount"));
        t.currencyCode = cursor.getString(cursor.getColumnIndex("currencyCode"));
        t.baseCurrencyCode = cursor.getString(cursor.getColumnIndex("baseCurrencyCode"));
        t.baseRate = cursor.getDouble(cursor.getColumnIndex("baseRate"));
        // translate(Transaction) stores type.nativeInt, and this maps it back.
        t.type = TransactionType.valueOf(cursor.getInt(cursor.getColumnIndex("type")));
        t.categoryId = cursor.getLong(cursor.getColumnIndex("categoryId"));
        t.projectId = cursor.getLong(cursor.getColumnIndex("projectId"));
        t.accountId = cursor.getLong(cursor.getColumnIndex("accountId"));
        t.outAccountId = cursor.getLong(cursor.getColumnIndex("outAccountId"));
        t.inAccountId = cursor.getLong(cursor.getColumnIndex("inAccountId"));
        t.merchantId = cursor.getLong(cursor.getColumnIndex("merchantId"));
        t.accountCurrencyCode = cursor.getString(cursor.getColumnIndex("accountCurrencyCode"));
        t.outCurrencyCode = cursor.getString(cursor.getColumnIndex("outCurrencyCode"));
        t.inCurrencyCode = cursor.getString(cursor.getColumnIndex("inCurrencyCode"));
        t.accountRate = cursor.getDouble(cursor.getColumnIndex("accountRate"));
        t.outRate = cursor.getDouble(cursor.getColumnIndex("outRate"));
        t.inRate = cursor.getDouble(cursor.getColumnIndex("inRate"));
        // Seconds, read as ints.
        t.datePosted = cursor.getInt(cursor.getColumnIndex("datePosted"));
        t.createTime = cursor.getInt(cursor.getColumnIndex("createTime"));
        t.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
        t.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
        t.address = cursor.getString(cursor.getColumnIndex("address"));
        t.note = cursor.getString(cursor.getColumnIndex("note"));
        t.nBaseAmount = cursor.getDouble(cursor.getColumnIndex("nBaseAmount"));
        t.nAccountAmount = cursor.getDouble(cursor.getColumnIndex("nAccountAmount"));
        t.nOutAmount = cursor.getDouble(cursor.getColumnIndex("nOutAmount"));
        t.nInAmount = cursor.getDouble(cursor.getColumnIndex("nInAmount"));
        t.nYear = cursor.getInt(cursor.getColumnIndex("nYear"));
        t.nMonth = cursor.getInt(cursor.getColumnIndex("nMonth"));
        t.nDay = cursor.getInt(cursor.getColumnIndex("nDay"));
        t.nCategoryName = cursor.getString(cursor.getColumnIndex("nCategoryName"));
        t.nAccountName = cursor.getString(cursor.getColumnIndex("nAccountName"));
        t.nOutAccountName = cursor.getString(cursor.getColumnIndex("nOutAccountName"));
        t.nInAccountName = cursor.getString(cursor.getColumnIndex("nInAccountName"));
        t.nProjectName = cursor.getString(cursor.getColumnIndex("nProjectName"));
        t.nMerchant = cursor.getString(cursor.getColumnIndex("nMerchant"));
        return t;
    }

    /**
     * Every column of the table is written, id included. So update rewrites the whole row, and add
     * needs an id, such as one from nextId.
     */
    private static ContentValues translate(Transaction t) {
        ContentValues cv = new ContentValues();
        cv.put("id", t.id);
        cv.put("amount", t.amount);
        cv.put("currencyCode", t.currencyCode);
        cv.put("baseCurrencyCode", t.baseCurrencyCode);
        cv.put("baseRate", t.baseRate);
        cv.put("type", t.type.nativeInt);
        cv.put("categoryId", t.categoryId);
        cv.put("projectId", t.projectId);
        cv.put("accountId", t.accountId);
        cv.put("outAccountId", t.outAccountId);
        cv.put("inAccountId", t.inAccountId);
        cv.put("merchantId", t.merchantId);
        cv.put("accountCurrencyCode", t.accountCurrencyCode);
        cv.put("outCurrencyCode", t.outCurrencyCode);
        cv.put("inCurrencyCode", t.inCurrencyCode);
        cv.put("accountRate", t.accountRate);
        cv.put("outRate", t.outRate);
        cv.put("inRate", t.inRate);
        cv.put("datePosted", t.datePosted);
        cv.put("createTime", t.createTime);
        cv.put("latitude", t.latitude);
        cv.put("longitude", t.longitude);
        cv.put("address", t.address);
        cv.put("note", t.note);
        // Only a negative rate counts as 1; a rate of 0 gives 0. Example: amount -20 with baseRate
        // 0.5 stores -10; with baseRate -1 it stores -20.
        cv.put("nBaseAmount", t.amount * rate(t.baseRate));
        cv.put("nAccountAmount", t.amount * rate(t.accountRate));
        cv.put("nOutAmount", t.amount * rate(t.outRate));
        cv.put("nInAmount", t.amount * rate(t.inRate));
        // Uses the device's time zone at write time; nMonth is Calendar.MONTH, so January is 0.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(t.datePosted * 1000L);
        cv.put("nYear", calendar.get(Calendar.YEAR));
        cv.put("nMonth", calendar.get(Calendar.MONTH));
        cv.put("nDay", calendar.get(Calendar.DATE));
        return cv;
    }

    private static double rate(double rate) {
        return rate < 0 ? 1 : rate;
    }
}
