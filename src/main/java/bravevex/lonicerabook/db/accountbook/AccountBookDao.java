/*
 * Reads and writes the AccountBook rows of one user's account-book database. Every read goes
 * through query, which sorts by createTime so the oldest book comes first. Every write goes
 * through translate, which maps all columns, including the local nCoverUri, nLogoUri and nOnline;
 * the m flags are never stored. addOrUpdate chooses between insert and update by looking up the id
 * first.
 */
package bravevex.lonicerabook.db.accountbook;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicerabook.utils.MUUID;

/**
 * Data access for the AccountBook table, oldest book first.
 */
public class AccountBookDao {

    /**
     * Draws MUUID ids until find reports no row with that id. The id is not reserved until add
     * inserts the row.
     */
    public static String nextId(SQLiteDatabase db) {
        String newId = MUUID.next();
        while (find(db, newId) != null) {
            newId = MUUID.next();
        }
        return newId;
    }

    public static void add(SQLiteDatabase db, AccountBook book) {
        // A row with an existing id breaks the primary key. SQLiteDatabase.insert then reports -1
        // rather than throwing, and that result is not checked here.
        db.insert("AccountBook", null, translate(book));
    }

    public static void update(SQLiteDatabase db, AccountBook book) {
        // Matches on id only; when no row has that id, nothing changes and no error is raised.
        db.update("AccountBook", translate(book), "id=?", new String[]{book.id});
    }

    public static void addOrUpdate(SQLiteDatabase db, AccountBook book) {
        // Reads the row only to test whether it exists, so an existing id gets every column
        // overwritten and a new id is inserted.
        if (find(db, book.id) != null) {
            update(db, book);
        } else {
            add(db, book);
        }
    }

    public static void delete(SQLiteDatabase db, String id) {
        db.delete("AccountBook", "id=?", new String[]{id});
    }

    public static void deleteAll(SQLiteDatabase db) {
        // A null where clause removes every book row in this database.
        db.delete("AccountBook", null, null);
    }

    public static AccountBook find(SQLiteDatabase db, String id) {
        List<AccountBook> list = query(db, "id=?", new String[]{id});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Never null.
     */
    public static List<AccountBook> getAll(SQLiteDatabase db) {
        return query(db, null, null);
    }

    public static int getCount(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select count(*) from AccountBook", null);
        // count(*) always yields one row; the 0 fallback only covers a cursor with no rows.
        int count = cursor.moveToNext() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }

    private static List<AccountBook> query(SQLiteDatabase db, String selection, String[] args) {
        // Null columns selects them all. Ordering by createTime keeps getAll and find oldest
        // first; books with equal createTime come back in no fixed order.
        Cursor cursor = db.query("AccountBook", null, selection, args, null, null, "createTime");
        List<AccountBook> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            AccountBook book = new AccountBook();
            book.id = cursor.getString(cursor.getColumnIndex("id"));
            book.userId = cursor.getLong(cursor.getColumnIndex("userId"));
            book.name = cursor.getString(cursor.getColumnIndex("name"));
            book.description = cursor.getString(cursor.getColumnIndex("description"));
            book.currencyCode = cursor.getString(cursor.getColumnIndex("currencyCode"));
            book.type = AccountBookType.valueOf(cursor.getInt(cursor.getColumnIndex("type")));
            book.coverId = cursor.getString(cursor.getColumnIndex("coverId"));
            book.logoId = cursor.getString(cursor.getColumnIndex("logoId"));
            book.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
            book.updateTime = cursor.getLong(cursor.getColumnIndex("updateTime"));
            book.nCoverUri = cursor.getString(cursor.getColumnIndex("nCoverUri"));
            book.nLogoUri = cursor.getString(cursor.getColumnIndex("nLogoUri"));
            // nOnline is stored as 1 or 0, and any other value reads as false.
            book.nOnline = cursor.getInt(cursor.getColumnIndex("nOnline")) == 1;
            list.add(book);
        }
        cursor.close();
        return list;
    }

    private static ContentValues translate(AccountBook book) {
        ContentValues cv = new ContentValues();
        cv.put("id", book.id);
        cv.put("userId", book.userId);
        cv.put("name", book.name);
        cv.put("description", book.description);
        cv.put("currencyCode", book.currencyCode);
        cv.put("type", book.type.nativeInt);
        cv.put("coverId", book.coverId);
        cv.put("logoId", book.logoId);
        cv.put("createTime", book.createTime);
        cv.put("updateTime", book.updateTime);
        cv.put("nCoverUri", book.nCoverUri);
        cv.put("nLogoUri", book.nLogoUri);
        cv.put("nOnline", book.nOnline ? 1 : 0);
        return cv;
    }
}
