/*
 * Imports a user's legacy data from the server into a newly created account book. run needs a
 * network and a session. It skips the import if any local book already holds a legacy chunk or the
 * server reports existing legacy data. Otherwise it downloads the user data, creates a book from
 * the default template, loads the data into it and records a LEGACY chunk. Every path ends in
 * notifyFailed, or in notifySuccess followed by executeNext, and hides any dialog it showed.
 */
package bravevex.lonicerabook.task;

import android.text.TextUtils;

import java.util.List;

import bravevex.android.sdk.http.BravevexResponse;
import bravevex.android.sdk.http.Transport;
import bravevex.lonicerabook.LoniceraApplication;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.BaseActivity;
import bravevex.lonicerabook.assets.AccountBookTemplate;
import bravevex.lonicerabook.assets.AccountBookTemplateManager;
import bravevex.lonicerabook.bean.AccountBookData;
import bravevex.lonicerabook.bean.Currencies;
import bravevex.lonicerabook.db.accountbook.AccountBook;
import bravevex.lonicerabook.db.accountbook.AccountBookDao;
import bravevex.lonicerabook.db.chunk.AccountBookChunk;
import bravevex.lonicerabook.db.chunk.AccountBookChunkDao;
import bravevex.lonicerabook.db.work.WorkBackupUtils;
import bravevex.lonicerabook.db.work.WorkDatabaseRefresher;
import bravevex.lonicerabook.request.chunk.HasLegacyRequest;
import bravevex.lonicerabook.request.user.UserDataRequest;
import bravevex.lonicerabook.utils.DeviceUtils;
import bravevex.lonicerabook.utils.ExclusiveTask;

public class LegacyTask extends ExclusiveTask {
    private LoniceraApplication app;
    /**
     * Stays null when the task is built from the application constructor; the toast and dialog
     * helpers receive it as it is.
     */
    private BaseActivity activity;

    /**
     * userId and token are read from the app preferences at the start of run and reused for both
     * requests.
     */
    private long userId;
    private String token;



    /**
     * Both constructors throw RuntimeException unless they are called on the main thread.
     */
    public LegacyTask(BaseActivity activity) {
        super(activity);
        if (!isMainThread()) {
            throw new RuntimeException("SyncTask must create in main thread.");
        }
        this.activity = activity;
        this.app = (LoniceraApplication) activity.getApplication();
    }


    public LegacyTask(LoniceraApplication app) {
        super(app);
        if (!isMainThread()) {
            throw new RuntimeException("SyncTask must create in main thread.");
        }
        this.app = app;
    }

    @Override
    public String description() {
        return context.getString(R.string.init_legacy_description);
    }

    @Override
    public void run() {
        if (!DeviceUtils.isNetworkAvailable(app)) {
            toast(activity, R.string.app_no_network);
            notifyFailed(R.string.app_no_network);
        } else if (!app.getAppPrefsManager().hasSession()) {
            toast(activity, R.string.app_no_login);
            notifyFailed(R.string.app_no_login);
        } else {
            userId = app.getAppPrefsManager().getUserId();
            token = app.getAppPrefsManager().getUserToken();

            // The local check runs first, so a device that already holds a legacy chunk makes no
            // network call.
            if (hasLegacy()) {
                notifySuccess();
                executeNext();
            } else {
                showProgressDialog(activity, R.string.init_execute_legacy);

                HasLegacyRequest hasLegacyRequest = new HasLegacyRequest();
                hasLegacyRequest.setUserId(userId);
                hasLegacyRequest.setToken(token);
                BravevexResponse<Boolean> hasLegacyResp = Transport.sendSync(hasLegacyRequest);
                int errorCode = hasLegacyResp.checkError();
                // A positive code from checkError means failure and is both reported and shown as
                // a toast; zero or below lets processing continue.
                if (errorCode > 0) {
                    notifyFailed(errorCode);
                    toast(activity, errorCode);
                    hideProgressDialog(activity);
                } else {
                    // A null answer counts as false, so the data download goes ahead.
                    if (hasLegacyResp.data != null && hasLegacyResp.data) {
                        notifySuccess();
                        hideProgressDialog(activity);
                        executeNext();
                    } else {
                        UserDataRequest userDataRequest = new UserDataRequest();
                        userDataRequest.setUserId(userId);
                        userDataRequest.setToken(token);
                        userDataRequest.setVersionCode(DeviceUtils.getVersionCode(app));
                        BravevexResponse<AccountBookData> resp = Transport.sendSync(userDataRequest);
                        errorCode = resp.checkError();
                        if (errorCode > 0) {
                            notifyFailed(errorCode);
                            toast(activity, errorCode);
                            hideProgressDialog(activity);
                        } else if (resp.resultCode == 201) {
                            notifySuccess();
                            hideProgressDialog(activity);
                            executeNext();
                        } else {
                            // Missing or empty data also succeeds without creating a book.
                            if (resp.data == null || resp.data.isEmpty()) {
                                notifySuccess();
                                hideProgressDialog(activity);
                                executeNext();
                            } else {
                                String currencyCode = resp.data.baseCurrencyCode;
                                // An empty base currency falls back to the currency code of the
                                // device locale.
                                if (TextUtils.isEmpty(currencyCode)) {
                                    currencyCode = Currencies.getLocaleCurrencyCode();
                                }
                                AccountBookTemplate template = AccountBookTemplateManager.getDefaultAccountBookTemplates(app);
                                // The new id comes from AccountBookDao.nextId. The book is named
                                // with the accountbook_legacy string and copies the type, cover,
                                // logo and description of the default template.
                                AccountBook book = new AccountBook(AccountBookDao.nextId(app.getAccountBookDatabase()), userId,
                                        app.getString(R.string.accountbook_legacy),
                                        template.type, template.coverUri, template.logoUri, false,
                                        currencyCode, template.description);
                                AccountBookDao.add(app.getAccountBookDatabase(), book);
                                // The book row is added before its work database is filled, and
                                // the chunk is saved afterwards, so it holds the imported data;
                                // hasLegacy then finds that chunk on later runs.
                                WorkDatabaseRefresher.refresh(app, app.getWorkDatabase(book.id), resp.data);
                                WorkBackupUtils.saveChunk(app, userId, book.id, AccountBookChunk.ContentType.LEGACY,
                                        app.getChunkDatabase(book.id), app.getWorkDatabase(book.id));

                                notifySuccess();
                                hideProgressDialog(activity);
                                executeNext();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true as soon as any stored book's chunk database contains a legacy chunk; no books
     * gives false.
     */
    private boolean hasLegacy() {
        List<AccountBook> books = AccountBookDao.getAll(app.getAccountBookDatabase());
        if (books == null || books.isEmpty()) {
            return false;
        }
        for (int i = 0; i < books.size(); i++) {
            AccountBook book = books.get(i);
            boolean hasLegacy = AccountBookChunkDao.containsLegacy(app.getChunkDatabase(book.id));
            if (hasLegacy) {
                return true;
            }
        }
        return false;
    }

}
