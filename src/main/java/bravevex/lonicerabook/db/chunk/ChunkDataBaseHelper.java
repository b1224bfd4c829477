package bravevex.lonicerabook.db.chunk;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import bravevex.lonicerabook.utils.SQLiteFileOpenHelper;

/**
 * The chunk database of one account book: the log of its changes.
 */
public class ChunkDataBaseHelper extends SQLiteFileOpenHelper {

    public ChunkDataBaseHelper(File file) {
        super(file);
    }

    @Override
    protected void onCreate(SQLiteDatabase db) {
        db.execSQL("create table AccountBookChunk (id text primary key, bookId text, userId integer,"
                + " version integer, contentType integer, data text, description text, createTime integer)");
    }
}
