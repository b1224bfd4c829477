/*
 * Exclusive task that fills an account book's work database with its initial data. It then saves
 * that state as an INIT chunk in the book's chunk database, reports success and hands control to
 * the next task.
 */
package bravevex.lonicerabook.task;

import android.database.sqlite.SQLiteDatabase;

import bravevex.lonicerabook.LoniceraApplication;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.db.DatabaseInitializer;
import bravevex.lonicerabook.db.accountbook.AccountBook;
import bravevex.lonicerabook.db.chunk.AccountBookChunk;
import bravevex.lonicerabook.db.work.WorkBackupUtils;
import bravevex.lonicerabook.utils.ExclusiveTask;

public class InitDataTask extends ExclusiveTask {

    private LoniceraApplication app;
    private AccountBook book;

    public InitDataTask(LoniceraApplication app, AccountBook book) {
        super(app);
        this.app = app;
        this.book = book;
    }

    @Override
    public void run() {
        initAccountBookData(book);

        notifySuccess();
        executeNext();
    }

    private void initAccountBookData(AccountBook book) {
        // One work database handle is passed to both steps, so the saved chunk reflects the data
        // that was just initialized.
        SQLiteDatabase workDB = app.getWorkDatabase(book.id);
        DatabaseInitializer.initAccountBookData(app, book,
                workDB);
        WorkBackupUtils.saveChunk(app, app.getAppPrefsManager().getUserId(), book.id, AccountBookChunk.ContentType.INIT,
                app.getChunkDatabase(book.id), workDB);
    }

    @Override
    public String description() {
        return context.getString(R.string.init_accountbook_description);
    }

}
