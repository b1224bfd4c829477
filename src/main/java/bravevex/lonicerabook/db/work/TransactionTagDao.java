/*
 * Static helpers for the TransactionTag table, where each row links a transaction id to a tag id
 * and also stores the tag's name as nTagName. search and getTransactionIds go from tag data to
 * transactions, while TagDao.getTransactionTags reads the same table from the transaction side.
 * find, update and addOrUpdate key on the link row's own id, whereas delete takes a transaction
 * id. Reads close their cursors, either directly or through obtain and obtainAll.
 */
package bravevex.lonicerabook.db.work;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.LongSparseArray;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicerabook.bean.TransactionTag;
import bravevex.lonicerabook.utils.LongIdGenerator;
import bravevex.lonicerabook.utils.StringUtils;

public class TransactionTagDao {
    /**
     * Draws ids until no link row has one, at one query per attempt.
     */
    public static long nextId(SQLiteDatabase db) {
        long newId = LongIdGenerator.next();
        while (find(db, newId) != null) {
            newId = LongIdGenerator.next();
        }
        return newId;
    }

    /**
     * Loads every link row and filters in memory with StringUtils.contains on the stored nTagName,
     * so the work grows with the whole table. Results are keyed by transaction id; when one
     * transaction has several matching tags, put overwrites, so only the last row read remains.
     * Returns null only when there is no cursor.
     */
    public static LongSparseArray<TransactionTag> search(SQLiteDatabase db, String keyword) {
        String sql = "select * from TransactionTag";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor == null) {
            return null;
        }

        LongSparseArray<TransactionTag> transactionTagMap = new LongSparseArray<>();
        while (cursor.moveToNext()) {
            TransactionTag transactionTag = translate(cursor);
            if (StringUtils.contains(transactionTag.nTagName, keyword)) {
                transactionTagMap.put(transactionTag.transactionId, transactionTag);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return transactionTagMap;
    }

    /**
     * Adds one entry per link row carrying this tag, in table order, so a transaction linked twice
     * to the tag appears twice. The list is empty when there are none and null when there is no
     * cursor.
     */
    public static List<Long> getTransactionIds(SQLiteDatabase db, long tagId) {
        String sql = "select * from TransactionTag where tagId=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(tagId)});
        if (cursor == null) {
            return null;
        }

        List<Long> transactionIds = new ArrayList<Long>();
        while (cursor.moveToNext()) {
            TransactionTag transactionTag = translate(cursor);
            transactionIds.add(transactionTag.transactionId);
        }
        if (cursor != null) {
            cursor.close();
        }
        return transactionIds;
    }

    public static void add(SQLiteDatabase db, TransactionTag tt) {
        db.insert("TransactionTag", null, translate(tt));
    }

    /**
     * A plain loop with no transaction; a null list does nothing.
     */
    public static void addAll(SQLiteDatabase db, List<TransactionTag> list) {
        for (int i = 0; list != null && i < list.size(); i++) {
            add(db, list.get(i));
        }
    }

    public static void update(SQLiteDatabase db, TransactionTag tt) {
        db.update("TransactionTag", translate(tt), "id=?", new String[]{String.valueOf(tt.id)});
    }

    /**
     * Keyed on the link row id, not on the transaction or tag id.
     */
    public static void addOrUpdate(SQLiteDatabase db, TransactionTag tt) {
        if (find(db, tt.id) != null) {
            update(db, tt);
        } else {
            add(db, tt);
        }
    }

    /**
     * The argument is a transaction id, not a link row id, so every tag link of that transaction
     * is removed at once.
     */
    public static void delete(SQLiteDatabase db, long transactionId) {
        db.delete("TransactionTag", "transactionId=?", new String[]{String.valueOf(transactionId)});
    }

    public static void deleteAll(SQLiteDatabase db) {
        db.delete("TransactionTag", null, null);
    }

    public static TransactionTag find(SQLiteDatabase db, long id) {
        Cursor cursor = db.query("TransactionTag", null,
                "id=?", new String[]{String.valueOf(id)}, null, null, null);
        return obtain(cursor);
    }

    public static List<TransactionTag> getAll(SQLiteDatabase db) {
        Cursor cursor = db.query("TransactionTag", null,
                null, null, null, null, null);
        return obtainAll(cursor);
    }

    /**
     * Counts all link rows. Returns 0 when there is no cursor or no row.
     */
    public static int getCount(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select count(*) as count from TransactionTag", null);
        if (cursor == null) {
            return 0;
        }
        int result = 0;
        if (cursor.moveToNext()) {
            result = cursor.getInt(cursor.getColumnIndex("count"));
        }
        cursor.close();
        return result;
    }

    /**
     * page is zero-based: page 1 with pageSize 50 becomes "50,50", rows 51 to 100 in no specified
     * order.
     */
    public static List<TransactionTag> getPage(SQLiteDatabase db, int page, int pageSize) {
        Cursor cursor = db.query("TransactionTag", null,
                null, null, null, null, null,
                new StringBuilder(String.valueOf(page * pageSize)).append(",").append(pageSize).toString());
        return obtainAll(cursor);
    }

    /**
     * Reads the first row only and closes the cursor in both branches; returns null when the
     * cursor is empty.
     */
    private static TransactionTag obtain(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        TransactionTag transactionTag = null;
        if (cursor.moveToNext()) {
            transactionTag = translate(cursor);
            if (cursor != null) {
                cursor.close();
            }
        } else {
            cursor.close();
        }
        return transactionTag;
    }

    private static List<TransactionTag> obtainAll(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        List<TransactionTag> list = new ArrayList<TransactionTag>();
        while (cursor.moveToNext()) {
            list.add(translate(cursor));
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    private static TransactionTag translate(Cursor cursor) {
        TransactionTag transactionTag = new TransactionTag();
        transactionTag.id = cursor.getLong(cursor.getColumnIndex("id"));
        transactionTag.transactionId = cursor.getLong(cursor.getColumnIndex("transactionId"));
        transactionTag.tagId = cursor.getLong(cursor.getColumnIndex("tagId"));
        transactionTag.nTagName = cursor.getString(cursor.getColumnIndex("nTagName"));
        return transactionTag;
    }

    /**
     * nTagName is a copy taken when the link is written. TagDao.update writes only the Tag table,
     * so a renamed tag keeps its old name here, and search matches on this stored copy.
     */
    private static ContentValues translate(TransactionTag tt) {
        ContentValues cv = new ContentValues();
        cv.put("id", tt.id);
        cv.put("transactionId", tt.transactionId);
        cv.put("tagId", tt.tagId);
        cv.put("nTagName", tt.nTagName);
        return cv;
    }
}
