/*
 * Stores and lists the chunks of one book's chunk database. add numbers each new chunk after the
 * highest version stored, and getAll returns the chunks in that order. The two update methods
 * rewrite an owner field on every row at once.
 */
package bravevex.lonicerabook.db.chunk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the AccountBookChunk table. A chunk database belongs to one book, so the
 * updates apply to every row.
 */
public class AccountBookChunkDao {

    /**
     * Gives the chunk the next version of its database.
     */
    public static void add(SQLiteDatabase db, AccountBookChunk chunk) {
        // max(version) of an empty table is SQL NULL, which the cursor reads as 0, so the first
        // chunk gets version 1; with versions 1 to 3 stored, the next gets 4. The read and the
        // insert are separate statements, so two adds that interleave outside a transaction could
        // get the same version.
        Cursor cursor = db.rawQuery("select max(version) from AccountBookChunk", null);
        // The version is written back into the chunk passed in, so the caller sees the number it
        // was stored under.
        chunk.version = (cursor.moveToNext() ? cursor.getLong(0) : 0) + 1;
        cursor.close();
        ContentValues cv = new ContentValues();
        cv.put("id", chunk.id);
        cv.put("bookId", chunk.bookId);
        cv.put("userId", chunk.userId);
        cv.put("version", chunk.version);
        cv.put("contentType", chunk.contentType.nativeInt);
        cv.put("data", chunk.data);
        cv.put("description", chunk.description);
        cv.put("createTime", chunk.createTime);
        db.insert("AccountBookChunk", null, cv);
    }

    /**
     * Oldest first.
     */
    public static List<AccountBookChunk> getAll(SQLiteDatabase db) {
        // Ordered by version, which follows the order in which add stored the chunks.
        Cursor cursor = db.query("AccountBookChunk", null, null, null, null, null, "version");
        List<AccountBookChunk> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            AccountBookChunk chunk = new AccountBookChunk();
            chunk.id = cursor.getString(cursor.getColumnIndex("id"));
            chunk.bookId = cursor.getString(cursor.getColumnIndex("bookId"));
            chunk.userId = cursor.getLong(cursor.getColumnIndex("userId"));
            chunk.version = cursor.getLong(cursor.getColumnIndex("version"));
            chunk.contentType = AccountBookChunk.ContentType.valueOf(cursor.getInt(cursor.getColumnIndex("contentType")));
            chunk.data = cursor.getString(cursor.getColumnIndex("data"));
            chunk.description = cursor.getString(cursor.getColumnIndex("description"));
            chunk.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
            list.add(chunk);
        }
        cursor.close();
        return list;
    }

    public static boolean containsLegacy(SQLiteDatabase db) {
        // The code is bound as a string. Because contentType has integer affinity, SQLite converts
        // the string before comparing, so it still matches.
        Cursor cursor = db.rawQuery("select count(*) from AccountBookChunk where contentType=?",
                new String[]{String.valueOf(AccountBookChunk.ContentType.LEGACY.nativeInt)});
        boolean result = cursor.moveToNext() && cursor.getInt(0) > 0;
        cursor.close();
        return result;
    }

    public static void updateBookId(SQLiteDatabase db, String bookId) {
        ContentValues cv = new ContentValues();
        cv.put("bookId", bookId);
        // A null where clause gives every row of this book's database the new bookId; updateUserId
        // does the same for userId.
        db.update("AccountBookChunk", cv, null, null);
    }

    public static void updateUserId(SQLiteDatabase db, long userId) {
        ContentValues cv = new ContentValues();
        cv.put("userId", userId);
        db.update("AccountBookChunk", cv, null, null);
    }
}
