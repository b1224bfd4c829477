/*
 * Runs DatabaseInitializer.initAccountBook against a per-user account-book database under a plain
 * Application, so LoniceraApplication is not created. The first test calls it twice for user 7 and
 * expects a single default book. It also checks that the book's work database has a default
 * category for each transaction type and no other rows, and that its chunk database holds one INIT
 * chunk. The second test sets a language-only locale and checks the book's currency.
 */
package bravevex.lonicerabook.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.db.accountbook.AccountBook;
import bravevex.lonicerabook.db.accountbook.AccountBookDao;
import bravevex.lonicerabook.db.accountbook.AccountBookHelper;
import bravevex.lonicerabook.db.chunk.AccountBookChunk;
import bravevex.lonicerabook.db.chunk.AccountBookChunkDao;
import bravevex.lonicerabook.db.chunk.ChunkDataBaseHelper;
import bravevex.lonicerabook.db.work.AccountDao;
import bravevex.lonicerabook.db.work.BillDao;
import bravevex.lonicerabook.db.work.BudgetDao;
import bravevex.lonicerabook.db.work.CategoryDao;
import bravevex.lonicerabook.db.work.TransactionDao;
import bravevex.lonicerabook.db.work.WorkDataBaseHelper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseInitializerTest {

    @Test
    public void aNewUsersFirstBookIsCreatedAndSeededOnce() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase books = new AccountBookHelper(UserDatabaseDirectory.getAccountBookFile(context, 7)).getWritableDatabase();

        DatabaseInitializer.initAccountBook(context, books, 7);
        // The second call must not add a second book or seed the work database again.
        DatabaseInitializer.initAccountBook(context, books, 7);

        List<AccountBook> all = AccountBookDao.getAll(books);
        assertEquals(1, all.size());
        AccountBook book = all.get(0);
        assertEquals(context.getString(R.string.accountbook_default), book.name);
        assertEquals(7, book.userId);
        // The work file is located by user id and book id, so the id of the created book is needed
        // to open it.
        SQLiteDatabase work = new WorkDataBaseHelper(UserDatabaseDirectory.getAccountBookWorkFile(context, 7, book.id))
                .getWritableDatabase();
        // A default category must exist for transfers as well as for expenses and income.
        for (TransactionType type : new TransactionType[]{TransactionType.EXPENSE, TransactionType.INCOME, TransactionType.TRANSFER}) {
            assertNotNull(CategoryDao.getDefault(work, type));
        }
        // a default book with nothing but categories is left behind when offline books are merged
        assertEquals(0, TransactionDao.getCount(work) + AccountDao.getCount(work) + BudgetDao.getCount(work) + BillDao.getCount(work));
        List<AccountBookChunk> chunks = AccountBookChunkDao.getAll(new ChunkDataBaseHelper(
                UserDatabaseDirectory.getAccountBookChunkFile(context, 7, book.id)).getWritableDatabase());
        assertEquals(1, chunks.size());
        // The single INIT chunk records the seeded state as the first entry of the book's chunk
        // history.
        assertEquals(AccountBookChunk.ContentType.INIT, chunks.get(0).contentType);
    }

    @Test
    public void underALocaleWithoutACountryTheFirstBookIsInUsDollars() {
        // The "en" locale has no country, so the expected currency is USD.
        Locale.setDefault(new Locale("en"));
        try {
            Context context = RuntimeEnvironment.getApplication();
            SQLiteDatabase books = new AccountBookHelper(UserDatabaseDirectory.getAccountBookFile(context, 8)).getWritableDatabase();
            DatabaseInitializer.initAccountBook(context, books, 8);
            assertEquals("USD", AccountBookDao.getAll(books).get(0).currencyCode);
        } finally {
            // The locale is reset to Locale.US rather than to the earlier default, so tests that
            // follow in this JVM run under US.
            Locale.setDefault(Locale.US);
        }
    }
}
