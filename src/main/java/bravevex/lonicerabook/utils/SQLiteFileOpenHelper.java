package bravevex.lonicerabook.utils;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Opens a database at any file path, creating its schema in one transaction the first time.
 */
public abstract class SQLiteFileOpenHelper {
    private final File file;
    private SQLiteFileOpenListener listener;

    public SQLiteFileOpenHelper(File file) {
        this.file = file;
    }

    public void setSQLiteFileOpenListener(SQLiteFileOpenListener listener) {
        this.listener = listener;
    }

    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // no write-ahead log, so that a copy of the file holds all that was committed
        db.disableWriteAheadLogging();
        if (db.getVersion() == 0) {
            db.beginTransaction();
            try {
                onCreate(db);
                db.setVersion(1);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // After the commit, so that a copy of the file holds the new tables.
            if (listener != null) {
                listener.onCreated(db);
            }
        }
        return db;
    }

    protected abstract void onCreate(SQLiteDatabase db);

    public interface SQLiteFileOpenListener {
        void onCreated(SQLiteDatabase db);

        void onBeforeUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

        void onAfterUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }
}
