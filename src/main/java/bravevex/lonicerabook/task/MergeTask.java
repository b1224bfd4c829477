/*
 * Moves account books created while logged out, stored under user id -1, to the logged-in user,
 * then clears the logged-out book list. A book is dropped only if it is the default book and its
 * work database has no transactions, accounts, budgets or bills. Each kept book gets a new id
 * under the user, its files are copied, and its chunk records are relabeled with the new book and
 * user ids.
 */
package bravevex.lonicerabook.task;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import bravevex.lonicerabook.LoniceraApplication;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.BaseActivity;
import bravevex.lonicerabook.db.UserDatabaseDirectory;
import bravevex.lonicerabook.db.accountbook.AccountBook;
import bravevex.lonicerabook.db.accountbook.AccountBookDao;
import bravevex.lonicerabook.db.chunk.AccountBookChunkDao;
import bravevex.lonicerabook.db.work.AccountDao;
import bravevex.lonicerabook.db.work.BillDao;
import bravevex.lonicerabook.db.work.BudgetDao;
import bravevex.lonicerabook.db.work.TransactionDao;
import bravevex.lonicerabook.utils.ExclusiveTask;

public class MergeTask extends ExclusiveTask {

    private LoniceraApplication app;
    private BaseActivity activity;
    private long userId;

    public MergeTask(BaseActivity activity) {
        super(activity);
        if (!isMainThread()) {
            throw new RuntimeException("SyncTask must create in main thread.");
        }
        this.activity = activity;
        this.app = (LoniceraApplication) activity.getApplication();
    }

    public MergeTask(LoniceraApplication app) {
        super(app);
        if (!isMainThread()) {
            throw new RuntimeException("SyncTask must create in main thread.");
        }
        this.app = app;
    }

    @Override
    public String description() {
        return context.getString(R.string.init_unlogin_description);
    }

    /**
     * The match is by name against the localized accountbook_default string, so a renamed default
     * book counts as an ordinary book.
     */
    private boolean isDefaultAccountBook(AccountBook ac) {
        return app.getString(R.string.accountbook_default).equals(ac.name);
    }

    private boolean isWorkDatabaseEmpty(AccountBook ac) {
        // Opens the logged-out copy of the book's work database and closes it once the counts are
        // taken.
        SQLiteDatabase workDatabase = app.getWorkDatabase(-1L, ac.id);
        int transactionCount = TransactionDao.getCount(workDatabase);
        int accountCount = AccountDao.getCount(workDatabase);
        int budgetCount = BudgetDao.getCount(workDatabase);
        int billCount = BillDao.getCount(workDatabase);
        workDatabase.close();
        // Empty means all four counts are zero; for example, a default book with one bill is kept.
        return transactionCount <= 0 && accountCount <= 0
                && budgetCount <= 0 && billCount <= 0;
    }

    @Override
    public void run() {
        userId = app.getAppPrefsManager().getUserId();
        List<AccountBook> unloginBooks = AccountBookDao.getAll(app.getAccountBookDatabase(-1L));
        // With no logged-out books, the task succeeds at once and no progress dialog appears.
        if (unloginBooks == null || unloginBooks.isEmpty()) {
            notifySuccess();
            executeNext();
            return;
        }
        showProgressDialog(activity, R.string.init_execute_unlogin);

        SQLiteDatabase accountBookDatabase = app.getAccountBookDatabase();
        for (int i = 0; i < unloginBooks.size(); i++) {
            AccountBook ac = unloginBooks.get(i);
            // Empty default books are dropped; everything else moves to the logged-in user
            if (!isDefaultAccountBook(ac) || !isWorkDatabaseEmpty(ac)) {
                String oldBookId = ac.id;
                String newBookId = AccountBookDao.nextId(accountBookDatabase);
                // The id is replaced before add, so the row is stored under the new id while
                // oldBookId still locates the logged-out files to copy.
                ac.id = newBookId;
                ac.userId = userId;
                AccountBookDao.add(accountBookDatabase, ac);

                UserDatabaseDirectory.copyAccountBook(app, -1L, userId, oldBookId, newBookId);

                AccountBookChunkDao.updateBookId(app.getChunkDatabase(newBookId), newBookId);
                AccountBookChunkDao.updateUserId(app.getChunkDatabase(newBookId), userId);

                // The logged-out databases of the old book are closed only after its files have
                // been copied.
                app.closeAccountBookDatabase(-1L);
                app.closeAccountBookAllOpenDatabases(-1L, oldBookId);
            }
        }
        // Deletes every logged-out book row, including the empty default books that were skipped,
        // so they are not considered again.
        AccountBookDao.deleteAll(app.getAccountBookDatabase(-1L));

        notifySuccess();
        hideProgressDialog(activity);
        executeNext();
    }

}
