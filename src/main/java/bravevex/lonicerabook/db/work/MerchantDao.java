/*
 * Reads and writes Merchant rows. Every read goes through query, which adds a selection and an
 * order clause to SELECT, so each merchant comes back with a live count of the transactions that
 * point at it. Delete only sets a flag, so a deleted merchant is still found by findByName and
 * still blocks its id in nextId. Transactions keep their merchantId after such a delete.
 */
package bravevex.lonicerabook.db.work;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicerabook.bean.Merchant;
import bravevex.lonicerabook.utils.LongIdGenerator;

/**
 * Data access for the Merchant table. Merchants are deleted by setting the deleted flag, so the
 * row and its id survive. They are read with their transaction count.
 */
public class MerchantDao {
    /**
     * The count is a correlated subquery, not a stored column, since the Merchant table has none.
     * Callers append a where-clause body right after the trailing "where ".
     */
    private static final String SELECT = "select m.*, (select count(*) from Transactions t where t.merchantId=m.id)"
            + " as nTransactionCount from Merchant m where ";

    /**
     * Draws ids until one has no row; deleted merchants count as taken, because query adds no
     * deleted filter.
     */
    public static long nextId(SQLiteDatabase db) {
        long newId = LongIdGenerator.next();
        while (!query(db, "id=?", new String[]{String.valueOf(newId)}, "").isEmpty()) {
            newId = LongIdGenerator.next();
        }
        return newId;
    }

    public static void add(SQLiteDatabase db, Merchant merchant) {
        db.insert("Merchant", null, translate(merchant));
    }

    public static void update(SQLiteDatabase db, Merchant merchant) {
        db.update("Merchant", translate(merchant), "id=?", new String[]{String.valueOf(merchant.id)});
    }

    /**
     * Deleted merchants are matched too.
     */
    public static Merchant findByName(SQLiteDatabase db, String name) {
        // With several merchants of the same name, whichever row the query returns first wins.
        List<Merchant> list = query(db, "name=?", new String[]{name}, "");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Merchants not deleted, most used first.
     */
    public static List<Merchant> getAvailableMerchants(SQLiteDatabase db) {
        // The leading space is needed because the order text is glued directly after the
        // selection.
        return query(db, "deleted=0", null, " order by nTransactionCount desc");
    }

    public static void delete(SQLiteDatabase db, long id) {
        ContentValues cv = new ContentValues();
        // Only the flag changes. translate writes 1 for deleted=true, and query reads back true
        // only for exactly 1.
        cv.put("deleted", 1);
        // Milliseconds.
        cv.put("updateTime", System.currentTimeMillis());
        db.update("Merchant", cv, "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Merchants not deleted.
     */
    public static int getCount(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select count(*) from Merchant where deleted=0", null);
        // If the cursor has no row, the count is 0.
        int count = cursor.moveToNext() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }

    private static List<Merchant> query(SQLiteDatabase db, String selection, String[] args, String order) {
        Cursor cursor = db.rawQuery(SELECT + selection + order, args);
        List<Merchant> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            Merchant merchant = new Merchant();
            merchant.id = cursor.getLong(cursor.getColumnIndex("id"));
            merchant.name = cursor.getString(cursor.getColumnIndex("name"));
            merchant.deleted = cursor.getInt(cursor.getColumnIndex("deleted")) == 1;
            merchant.updateTime = cursor.getLong(cursor.getColumnIndex("updateTime"));
            merchant.nTransactionCount = cursor.getInt(cursor.getColumnIndex("nTransactionCount"));
            list.add(merchant);
        }
        cursor.close();
        return list;
    }

    /**
     * nTransactionCount is left out: it is computed on read, and the table has no column to hold
     * it.
     */
    private static ContentValues translate(Merchant merchant) {
        ContentValues cv = new ContentValues();
        cv.put("id", merchant.id);
        cv.put("name", merchant.name);
        cv.put("deleted", merchant.deleted ? 1 : 0);
        cv.put("updateTime", merchant.updateTime);
        return cv;
    }
}
