/*
 * Runs one sync pass for the logged-in user as an ExclusiveTask. run checks the network and the
 * session, shows a progress dialog and calls sync, then reports either the first error's string id
 * or success, which is followed by executeNext. sync adds server books missing locally, then
 * passes each online book to syncBook. syncBook saves local edits as a chunk and applies server
 * chunks with unknown ids to the work database in one transaction. It then records them, takes a
 * backup and commits the local chunks the server didn't list, comparing the two sides only by
 * chunk id.
 */
package bravevex.lonicerabook.task;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import bravevex.android.sdk.http.BravevexResponse;
import bravevex.android.sdk.http.Transport;
import bravevex.android.sdk.sqlitediff.ChangeDecoder;
import bravevex.android.sdk.sqlitediff.change.SQLiteChange;
import bravevex.lonicerabook.LoniceraApplication;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.BaseActivity;
import bravevex.lonicerabook.assets.AccountBookTemplate;
import bravevex.lonicerabook.assets.AccountBookTemplateManager;
import bravevex.lonicerabook.db.accountbook.AccountBook;
import bravevex.lonicerabook.db.accountbook.AccountBookDao;
import bravevex.lonicerabook.db.chunk.AccountBookChunk;
import bravevex.lonicerabook.db.chunk.AccountBookChunkDao;
import bravevex.lonicerabook.db.work.WorkBackupUtils;
import bravevex.lonicerabook.files.ImageFileManager;
import bravevex.lonicerabook.request.accountbook.GetAccountBooksRequest;
import bravevex.lonicerabook.request.chunk.CheckoutRequest;
import bravevex.lonicerabook.request.chunk.CommitRequest;
import bravevex.lonicerabook.request.image.ImageRequestUtils;
import bravevex.lonicerabook.utils.DeviceUtils;
import bravevex.lonicerabook.utils.ExclusiveTask;

/**
 * Syncs the logged-in user's online account books with the server: books made elsewhere are
 * added, local edits become a chunk, chunks that other devices committed are applied to the work
 * database, and chunks the server lacks are committed. Offline books stay local.
 */
public class SyncTask extends ExclusiveTask {
    private LoniceraApplication app;
    private BaseActivity activity;

    public SyncTask(BaseActivity activity) {
        super(activity);
        if (!isMainThread()) {
            throw new RuntimeException("SyncTask must create in main thread.");
        }
        this.activity = activity;
        this.app = (LoniceraApplication) activity.getApplication();
    }

    public SyncTask(LoniceraApplication app) {
        super(app);
        if (!isMainThread()) {
            throw new RuntimeException("SyncTask must create in main thread.");
        }
        // With this constructor activity stays null and is passed as null to the dialog and toast
        // helpers.
        this.app = app;
    }

    @Override
    public String description() {
        return context.getString(R.string.sync_description);
    }

    @Override
    public void run() {
        // 0 means success; any positive value is a string resource id that is shown in a toast and
        // passed to notifyFailed.
        int errorCode;
        if (!DeviceUtils.isNetworkAvailable(app)) {
            errorCode = R.string.app_no_network;
        } else if (!app.getAppPrefsManager().hasSession()) {
            errorCode = R.string.app_no_login;
        } else {
            showProgressDialog(activity, R.string.sync_description);
            try {
                // Any exception from the requests, decoding or database work becomes the generic
                // unknown-error id, so run itself doesn't throw it.
                errorCode = sync(app.getAppPrefsManager().getUserId(), app.getAppPrefsManager().getUserToken());
            } catch (Exception e) {
                e.printStackTrace();
                errorCode = R.string.app_unkonwn_error;
            }
            // Reached on both the success path and the caught-exception path, so the dialog opened
            // above is hidden either way.
            hideProgressDialog(activity);
        }
        if (errorCode > 0) {
            toast(activity, errorCode);
            notifyFailed(errorCode);
        } else {
            notifySuccess();
            // Only a successful pass calls executeNext; a failed one stops after notifyFailed.
            executeNext();
        }
    }

    /** Returns 0, or the string id of the error that stopped the sync. */
    private int sync(long userId, String token) throws Exception {
        GetAccountBooksRequest booksRequest = new GetAccountBooksRequest();
        booksRequest.setUserId(userId);
        booksRequest.setToken(token);
        BravevexResponse<List<AccountBook>> booksResp = Transport.sendSync(booksRequest);
        // checkError gives 0 or a positive string id, the same convention run relies on.
        int errorCode = booksResp.checkError();
        if (errorCode > 0) {
            return errorCode;
        }
        SQLiteDatabase accountBookDatabase = app.getAccountBookDatabase();
        // Books already present locally are left as stored; only unknown ids are added.
        if (booksResp.data != null) {
            for (AccountBook book : booksResp.data) {
                if (AccountBookDao.find(accountBookDatabase, book.id) == null) {
                    addServerBook(userId, book);
                }
            }
        }
        // Listed after the additions, so a book added above is synced in this same pass, and books
        // with nOnline false are skipped. The first failing book ends the pass, leaving the books
        // after it for the next run.
        for (AccountBook book : AccountBookDao.getAll(accountBookDatabase)) {
            if (book.nOnline) {
                errorCode = syncBook(userId, token, book.id);
                if (errorCode > 0) {
                    return errorCode;
                }
            }
        }
        return 0;
    }

    /** A book from another device; its data comes with its chunks. */
    private void addServerBook(long userId, AccountBook book) {
        AccountBookTemplate template = AccountBookTemplateManager.getDefaultAccountBookTemplates(app);
        book.userId = userId;
        // Marked online so the loop in sync picks it up and its chunks fill its work database.
        book.nOnline = true;
        book.nCoverUri = downloadImage(book.coverId, template.coverUri);
        book.nLogoUri = downloadImage(book.logoId, template.logoUri);
        AccountBookDao.add(app.getAccountBookDatabase(), book);
    }

    private String downloadImage(String imageId, String defaultUri) {
        // An empty or null id, or a download that throws, gives the template's default URI; the
        // failure is only printed.
        if (!TextUtils.isEmpty(imageId)) {
            try {
                return ImageRequestUtils.download(app, imageId, ImageFileManager.getImageDir(app));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultUri;
    }

    private int syncBook(long userId, String token, String bookId) throws Exception {
        SQLiteDatabase chunkDatabase = app.getChunkDatabase(bookId);
        SQLiteDatabase workDatabase = app.getWorkDatabase(bookId);
        // Local edits become a chunk before the server's chunks are applied on top of them.
        WorkBackupUtils.saveChunk(app, userId, bookId, AccountBookChunk.ContentType.EDIT, chunkDatabase, workDatabase);
        // Listed after saveChunk, so a chunk just made from local edits is included and gets
        // committed below if the server lacks it.
        List<AccountBookChunk> localChunks = AccountBookChunkDao.getAll(chunkDatabase);
        Set<String> localIds = new HashSet<String>();
        for (AccountBookChunk chunk : localChunks) {
            localIds.add(chunk.id);
        }

        CheckoutRequest checkoutRequest = new CheckoutRequest();
        checkoutRequest.setUserId(userId);
        checkoutRequest.setToken(token);
        checkoutRequest.setBookId(bookId);
        // From the start: the chunks the server holds are compared with the local ones by id.
        checkoutRequest.setStartTime(0);
        BravevexResponse<List<AccountBookChunk>> checkoutResp = Transport.sendSync(checkoutRequest);
        int errorCode = checkoutResp.checkError();
        if (errorCode > 0) {
            return errorCode;
        }
        // Holds every id the server listed, including ones already local, and decides what is
        // committed below. If data is null it stays empty and every local chunk is committed.
        Set<String> serverIds = new HashSet<String>();
        List<AccountBookChunk> newChunks = new ArrayList<AccountBookChunk>();
        if (checkoutResp.data != null) {
            workDatabase.beginTransaction();
            try {
                for (AccountBookChunk chunk : checkoutResp.data) {
                    serverIds.add(chunk.id);
                    // A chunk recorded in the chunk database by an earlier pass is not applied
                    // again.
                    if (!localIds.contains(chunk.id)) {
                        List<SQLiteChange> changes = ChangeDecoder.decode(chunk.data);
                        if (changes != null) {
                            for (SQLiteChange change : changes) {
                                // Changes run in server order inside one work-database
                                // transaction. If any statement throws, every change applied in
                                // this pass rolls back and the exception reaches run as an unknown
                                // error.
                                workDatabase.execSQL(change.sql());
                            }
                        }
                        newChunks.add(chunk);
                    }
                }
                workDatabase.setTransactionSuccessful();
            } finally {
                workDatabase.endTransaction();
            }
        }
        if (!newChunks.isEmpty()) {
            for (AccountBookChunk chunk : newChunks) {
                // Recorded only after the work transaction committed, so on later passes their ids
                // count as local.
                AccountBookChunkDao.add(chunkDatabase, chunk);
            }
            // The applied changes are the server's, so the next local chunk must not hold them.
            WorkBackupUtils.backup(workDatabase);
        }

        for (AccountBookChunk chunk : localChunks) {
            // Chunks are committed one at a time in local order, and the first error returns. The
            // rest are tried again on the next pass, because the server still won't list them.
            if (!serverIds.contains(chunk.id)) {
                CommitRequest commitRequest = new CommitRequest();
                commitRequest.setUserId(userId);
                commitRequest.setToken(token);
                commitRequest.setAccountBookChunk(chunk);
                errorCode = Transport.sendSync(commitRequest).checkError();
                if (errorCode > 0) {
                    return errorCode;
                }
            }
        }
        return 0;
    }
}
