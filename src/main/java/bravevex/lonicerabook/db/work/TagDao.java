/*
 * Static helpers that keep Tag rows in the "Tag" table, convert between cursor rows and Tag
 * objects, and find a transaction's tags through the TransactionTag link table. delete marks a tag
 * as deleted instead of removing it. getAvailableTags and getCount skip such rows, while find,
 * findByName, getAll, getPage and getTransactionTags still return them. Every read passes its
 * cursor to obtain or obtainAll, which close it.
 */
package bravevex.lonicerabook.db.work;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicerabook.bean.Tag;
import bravevex.lonicerabook.utils.LongIdGenerator;

public class TagDao {
    /**
     * Returns non-deleted tags, most used first by nTransactionCount. The result is null only when
     * the query yields no cursor.
     */
    public static List<Tag> getAvailableTags(SQLiteDatabase db) {
        Cursor cursor = db.query("Tag", null, "deleted=0", null,
                null, null, "nTransactionCount desc");
        return obtainAll(cursor);
    }

    /**
     * The name match is exact and includes deleted tags; only the first row is returned.
     */
    public static Tag findByName(SQLiteDatabase db, String name) {
        Cursor cursor = db.query("Tag", null,
                "name=?", new String[]{name}, null, null, null);
        return obtain(cursor);
    }

    /**
     * Soft delete: the row is read, its deleted flag set and every column written back. The tag
     * keeps its links and still shows up in find, findByName and getAll. Nothing happens when no
     * row has this id.
     */
    public static void delete(SQLiteDatabase db, long id) {
        Tag tag = find(db, id);
        if (tag != null) {
            tag.deleted = true; //逻辑删除
            update(db, tag);
        }
    }

    /**
     * Selects tags linked to the transaction through TransactionTag rows, deleted tags included.
     * Since IN matches each Tag row once, a tag linked twice still appears once.
     */
    public static List<Tag> getTransactionTags(SQLiteDatabase db, long transactionId) {
        String sql = "select * from Tag where id in" +
                " (select tagId from TransactionTag where transactionId=?)";
        Cursor cursor = db.rawQuery(sql,
                new String[]{String.valueOf(transactionId)});
        return obtainAll(cursor);
    }

    public static void add(SQLiteDatabase db, Tag tag) {
        db.insert("Tag", null, translate(tag));
    }

    /**
     * Each insert runs on its own, as no transaction is opened here; a null list does nothing.
     */
    public static void addAll(SQLiteDatabase db, List<Tag> list) {
        for (int i = 0; list != null && i < list.size(); i++) {
            add(db, list.get(i));
        }
    }

    public static void update(SQLiteDatabase db, Tag tag) {
        db.update("Tag", translate(tag), "id=?", new String[]{String.valueOf(tag.id)});
    }

    /**
     * Chooses update or insert by whether the id exists, deleted tags included.
     */
    public static void addOrUpdate(SQLiteDatabase db, Tag tag) {
        if (find(db, tag.id) != null) {
            update(db, tag);
        } else {
            add(db, tag);
        }
    }

    /**
     * Physically removes every tag row, unlike delete.
     */
    public static void deleteAll(SQLiteDatabase db) {
        db.delete("Tag", null, null);
    }

    public static Tag find(SQLiteDatabase db, long id) {
        Cursor cursor = db.query("Tag", null,
                "id=?", new String[]{String.valueOf(id)}, null, null, null);
        return obtain(cursor);
    }

    public static List<Tag> getAll(SQLiteDatabase db) {
        Cursor cursor = db.query("Tag", null, null, null, null, null, null);
        return obtainAll(cursor);
    }

    /**
     * Counts non-deleted tags only. Returns 0 when there is no cursor or no row.
     */
    public static int getCount(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select count(*) as count from Tag where deleted=0", null);
        if (cursor == null) {
            return 0;
        }

        int count = 0;
        if (cursor.moveToNext()) {
            count = cursor.getInt(cursor.getColumnIndex("count"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * pageNo is zero-based because the limit is "offset,count": pageNo 2 with pageSize 20 becomes
     * "40,20", skipping 40 rows and returning up to 20. There is no ORDER BY, and deleted tags are
     * included.
     */
    public static List<Tag> getPage(SQLiteDatabase db, int pageNo, int pageSize) {
        Cursor cursor = db.query("Tag", null, null, null, null, null, null,
                new StringBuilder(String.valueOf(pageNo * pageSize)).append(",").append(pageSize).toString());
        return obtainAll(cursor);
    }

    /**
     * Reads the first row only and closes the cursor in both branches; returns null when the
     * cursor is empty.
     */
    private static Tag obtain(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        Tag tag = null;
        if (cursor.moveToNext()) {
            tag = translate(cursor);
            if (cursor != null) {
                cursor.close();
            }
        } else {
            cursor.close();
        }
        return tag;
    }

    private static List<Tag> obtainAll(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        List<Tag> list = new ArrayList<Tag>();
        while (cursor.moveToNext()) {
            list.add(translate(cursor));
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    private static Tag translate(Cursor cursor) {
        Tag tag = new Tag();
        tag.id = cursor.getLong(cursor.getColumnIndex("id"));
        tag.name = cursor.getString(cursor.getColumnIndex("name"));
        // Flags are stored as integers, and only 1 reads as true.
        tag.isDeprecated = cursor.getInt(cursor.getColumnIndex("isDeprecated")) == 1;
        tag.orderNumber = cursor.getInt(cursor.getColumnIndex("orderNumber"));
        tag.deleted = cursor.getInt(cursor.getColumnIndex("deleted")) == 1;
        tag.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
        tag.updateTime = cursor.getLong(cursor.getColumnIndex("updateTime"));
        tag.accessTime = cursor.getLong(cursor.getColumnIndex("accessTime"));
        tag.nTransactionCount = cursor.getInt(cursor.getColumnIndex("nTransactionCount"));
        return tag;
    }

    private static ContentValues translate(Tag tag) {
        ContentValues cv = new ContentValues();
        cv.put("id", tag.id);
        cv.put("name", tag.name);
        // A Boolean value is bound by Android's SQLite as 1 or 0, which matches the == 1 check in
        // translate(Cursor).
        cv.put("isDeprecated", tag.isDeprecated);
        cv.put("orderNumber", tag.orderNumber);
        cv.put("deleted", tag.deleted ? 1 : 0);
        cv.put("createTime", tag.createTime);
        cv.put("updateTime", tag.updateTime);
        cv.put("accessTime", tag.accessTime);
        cv.put("nTransactionCount", tag.nTransactionCount);
        return cv;
    }

    /**
     * Same retry loop as ProjectDao.nextId; deleted tags still occupy ids because find does not
     * filter them.
     */
    public static long nextId(SQLiteDatabase db) {
        long newId = LongIdGenerator.next();
        while (find(db, newId) != null) {
            newId = LongIdGenerator.next();
        }
        return newId;
    }
}
