package bravevex.lonicerabook.db.work;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import bravevex.android.sdk.sqlitediff.ChangeEncoder;
import bravevex.android.sdk.sqlitediff.change.SQLiteChange;
import bravevex.android.sdk.sqlitediff.change.SQLiteChangeBase;
import bravevex.lonicerabook.db.chunk.AccountBookChunk;
import bravevex.lonicerabook.db.chunk.AccountBookChunkDao;
import bravevex.lonicerabook.utils.IOUtils;
import bravevex.lonicerabook.utils.MUUID;

/**
 * Turns the changes of a work database into chunks. A copy of the database, the baseline, holds
 * its state at the last chunk; the next chunk is the difference to it, as SQL that makes the
 * same change in another copy of the book.
 */
public class WorkBackupUtils {
    private static final int CHANGE_INSERT = 1;
    private static final int CHANGE_UPDATE = 2;
    private static final int CHANGE_DELETE = 3;

    /**
     * Copies the database file as the new baseline.
     */
    public static void backup(SQLiteDatabase db) throws IOException {
        IOUtils.writeStream(getBaseline(db), new FileInputStream(db.getPath()), false);
    }

    /**
     * Saves what changed in workDb since the baseline as a chunk of the book in chunkDb and
     * renews the baseline. Nothing is saved when nothing changed.
     */
    public static void saveChunk(Context context, long userId, String bookId, AccountBookChunk.ContentType type,
                                 SQLiteDatabase chunkDb, SQLiteDatabase workDb) {
        try {
            List<SQLiteChange> changes = diff(workDb);
            if (changes.isEmpty()) {
                return;
            }
            AccountBookChunk chunk = new AccountBookChunk();
            chunk.id = MUUID.next();
            chunk.bookId = bookId;
            chunk.userId = userId;
            chunk.contentType = type;
            chunk.data = ChangeEncoder.encode(changes);
            chunk.createTime = System.currentTimeMillis();
            AccountBookChunkDao.add(chunkDb, chunk);
            backup(workDb);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static File getBaseline(SQLiteDatabase db) {
        return new File(db.getPath() + ".base");
    }

    /**
     * Rows are compared by id, table by table. New and changed rows become "insert or replace"
     * of the whole row, with values quoted by SQLite itself; removed rows become a delete.
     */
    private static List<SQLiteChange> diff(SQLiteDatabase db) {
        List<SQLiteChange> changes = new ArrayList<>();
        db.execSQL("attach database ? as base", new Object[]{getBaseline(db).getPath()});
        try {
            List<String> tables = strings(db, "select name from main.sqlite_master where type='table'"
                    + " and name not like 'android%' and name not like 'sqlite%' order by name");
            for (String table : tables) {
                List<String> columns = new ArrayList<>();
                Cursor cursor = db.rawQuery("pragma main.table_info(" + table + ")", null);
                while (cursor.moveToNext()) {
                    columns.add(cursor.getString(cursor.getColumnIndex("name")));
                }
                cursor.close();
                StringBuilder values = new StringBuilder();
                for (String column : columns) {
                    values.append(values.length() == 0 ? "" : "||','||").append("quote(").append(column).append(")");
                }
                String sql = "'insert or replace into " + table + " (" + TextUtils.join(",", columns)
                        + ") values ('||" + values + "||')'";
                add(changes, CHANGE_INSERT, strings(db, "select " + sql + " from main." + table
                        + " where id not in (select id from base." + table + ")"));
                add(changes, CHANGE_UPDATE, strings(db, "select " + sql + " from (select * from main." + table
                        + " except select * from base." + table + ") where id in (select id from base." + table + ")"));
                add(changes, CHANGE_DELETE, strings(db, "select 'delete from " + table + " where id='||quote(id) from base."
                        + table + " where id not in (select id from main." + table + ")"));
            }
        } finally {
            db.execSQL("detach database base");
        }
        return changes;
    }

    private static void add(List<SQLiteChange> changes, int changeType, List<String> sqls) {
        for (String sql : sqls) {
            changes.add(new SQLiteChangeBase(changeType, sql));
        }
    }

    private static List<String> strings(SQLiteDatabase db, String sql) {
        Cursor cursor = db.rawQuery(sql, null);
        List<String> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        return list;
    }
}
