/*
 * Checks that the chunks WorkBackupUtils.saveChunk writes can replay a work database's changes
 * onto another copy. Both databases are opened through open, which takes a baseline with
 * WorkBackupUtils.backup when the file is created. The test adds rows and saves an INIT chunk,
 * then renames and deletes rows and saves an EDIT chunk. Each chunk's data is decoded with
 * ChangeDecoder and its SQL is run on the copy in version order, and the two table dumps must then
 * match.
 */
package bravevex.lonicerabook.db.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import bravevex.android.sdk.sqlitediff.ChangeDecoder;
import bravevex.android.sdk.sqlitediff.change.SQLiteChange;
import bravevex.lonicerabook.bean.Account;
import bravevex.lonicerabook.bean.AccountType;
import bravevex.lonicerabook.bean.Category;
import bravevex.lonicerabook.bean.Tag;
import bravevex.lonicerabook.bean.Transaction;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.bean.Visibility;
import bravevex.lonicerabook.db.chunk.AccountBookChunk;
import bravevex.lonicerabook.db.chunk.ChunkDataBaseHelper;
import bravevex.lonicerabook.utils.SQLiteFileOpenHelper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WorkBackupUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void chunksReplayABooksChangesOnAnotherCopy() throws Exception {
        SQLiteDatabase work = open("a.db");
        SQLiteDatabase chunks = new ChunkDataBaseHelper(new File(context.getFilesDir(), "chunk.db")).getWritableDatabase();
        SQLiteDatabase copy = open("b.db");

        // The single and double quotes in the name must survive the trip through the chunk's SQL,
        // or the dumps differ.
        Account cash = new Account(AccountDao.nextId(work), "Cash 'n' \"coins\"", AccountType.CASH, 12.5, Visibility.VISIBLE, "CNY");
        AccountDao.add(work, cash);
        Category food = new Category(CategoryDao.nextId(work), "Food", TransactionType.EXPENSE, 0, -1);
        CategoryDao.add(work, food);
        Transaction t = new Transaction();
        t.id = TransactionDao.nextId(work);
        t.type = TransactionType.EXPENSE;
        t.amount = -3.25;
        t.accountId = cash.id;
        t.categoryId = food.id;
        t.note = null;
        TransactionDao.add(work, t);
        Tag tag = new Tag(TagDao.nextId(work), "work");
        TagDao.add(work, tag);
        // This first chunk has to carry every row added since the baseline: the account, category,
        // transaction and tag.
        WorkBackupUtils.saveChunk(context, 7, "book", AccountBookChunk.ContentType.INIT, chunks, work);

        cash.name = "Wallet";
        AccountDao.update(work, cash);
        TransactionDao.delete(work, t.id);
        // The second chunk must carry the rename as well as both deletions for the copy to match.
        TagDao.delete(work, tag.id);
        WorkBackupUtils.saveChunk(context, 7, "book", AccountBookChunk.ContentType.EDIT, chunks, work);
        // nothing changed since: no chunk
        WorkBackupUtils.saveChunk(context, 7, "book", AccountBookChunk.ContentType.EDIT, chunks, work);

        // Chunks are read ordered by version, so they replay on the copy in the order they were
        // saved.
        Cursor cursor = chunks.rawQuery("select data, version from AccountBookChunk order by version", null);
        assertEquals(2, cursor.getCount());
        while (cursor.moveToNext()) {
            // The versions run 1 and 2, numbered from one in save order.
            assertEquals(cursor.getPosition() + 1, cursor.getInt(1));
            for (SQLiteChange change : ChangeDecoder.decode(cursor.getString(0))) {
                copy.execSQL(change.sql());
            }
        }
        cursor.close();

        // Guards against passing by comparing two empty dumps.
        assertNotEquals("", dump(work));
        assertEquals(dump(work), dump(copy));
    }

    /**
     * Opened as the application opens a work database, the baseline taken when it is created.
     */
    private SQLiteDatabase open(String name) {
        WorkDataBaseHelper helper = new WorkDataBaseHelper(new File(context.getFilesDir(), name));
        helper.setSQLiteFileOpenListener(new SQLiteFileOpenHelper.SQLiteFileOpenListener() {
            @Override
            public void onCreated(SQLiteDatabase db) {
                try {
                    // The baseline is taken when the file is first created, before any test row
                    // exists.
                    WorkBackupUtils.backup(db);
                } catch (IOException e) {
                    // Wrapped because the listener method cannot throw the checked IOException.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onBeforeUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }

            @Override
            public void onAfterUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        });
        return helper.getWritableDatabase();
    }

    /**
     * Writes one line per row, the table name followed by each column after a '|', with rows of
     * each table in id order. Tables not in this list are not compared.
     */
    private static String dump(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        for (String table : new String[]{"Account", "Category", "Transactions", "TransactionTag", "Tag", "Project",
                "Merchant", "Budget", "Bill"}) {
            Cursor cursor = db.rawQuery("select * from " + table + " order by id", null);
            while (cursor.moveToNext()) {
                sb.append(table);
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    sb.append('|').append(cursor.getString(i));
                }
                sb.append('\n');
            }
            cursor.close();
        }
        return sb.toString();
    }
}
