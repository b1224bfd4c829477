/*
 * Shows one account book's details, totals and record counts, and offers delete, clear and CSV
 * export for it. A refresh starts AccountBookStatTask, which reads the book and its work database
 * off the main thread and hands the result to the accountBookStat field. refreshView then fills
 * the header views and rebuilds the eight rows that DataViewAdapter draws. Delete and clear act at
 * once on an offline book; an online book first needs network and a session, then a server request
 * whose 200 result triggers the same local cleanup. Export asks for storage permissions, opens a
 * directory chooser under ARC_FILE and writes the CSV in onActivityResult.
 */
package bravevex.lonicerabook.activity.accountbook;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import bravevex.android.sdk.http.BackgroundTask;
import bravevex.android.sdk.http.Transport;
import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.TitleActivity;
import bravevex.lonicerabook.activity.fs.FileListFragment;
import bravevex.lonicerabook.activity.fs.FileType;
import bravevex.lonicerabook.bean.Currencies;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.bean.TransactionView;
import bravevex.lonicerabook.db.UserDatabaseDirectory;
import bravevex.lonicerabook.db.accountbook.AccountBook;
import bravevex.lonicerabook.db.accountbook.AccountBookDao;
import bravevex.lonicerabook.db.work.AccountDao;
import bravevex.lonicerabook.db.work.BillDao;
import bravevex.lonicerabook.db.work.BudgetDao;
import bravevex.lonicerabook.db.work.CategoryDao;
import bravevex.lonicerabook.db.work.ExportUtils;
import bravevex.lonicerabook.db.work.MerchantDao;
import bravevex.lonicerabook.db.work.ProjectDao;
import bravevex.lonicerabook.db.work.TagDao;
import bravevex.lonicerabook.db.work.TransactionDao;
import bravevex.lonicerabook.files.AccountBookImageFileManager;
import bravevex.lonicerabook.request.accountbook.DeleteAccountBookRequest;
import bravevex.lonicerabook.request.chunk.ClearChunkRequest;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.utils.DensityUtil;
import bravevex.lonicerabook.utils.DeviceUtils;
import bravevex.lonicerabook.utils.FileUtils;
import bravevex.lonicerabook.utils.FormatUtils;
import bravevex.lonicerabook.utils.PermissionHelper;
import bravevex.lonicerabook.widget.LinearView;
import bravevex.lonicerabook.widget.NoTitleConfirmDialog;
import bravevex.lonicerabook.widget.OnIntervalClickListener;

/**
 * 账本详情页面
 *
 */
public class AccountBookDetailActivity extends TitleActivity {

    /**
     * Request code passed to the file chooser; onActivityResult only handles results that carry
     * this code.
     */
    private static final int ARC_FILE = 101;

    /**
     * Turns permission results into listener calls, so it needs onRequestPermissionsResult
     * forwarded to it further down.
     */
    private PermissionHelper permissionHelper;
    private TextView tagTV;
    private ImageView coverIV;
    private TextView descriptionTV;
    private TextView totalAssetsTV;
    private TextView totalExpendTV;
    private TextView totalIncomeTV;
    private TextView exportTV;
    private TextView clearTV;
    private LinearView dataViewLV;
    /**
     * Rows shown by dataViewLV; refreshView clears and refills this list and the adapter reads it
     * directly, so each change must be followed by notifyDataSetChanged.
     */
    private List<DataView> dataViews = new ArrayList<DataView>();
    private DataViewAdapter dataViewAdapter = new DataViewAdapter();

    private NoTitleConfirmDialog deleteDialog;
    private NoTitleConfirmDialog clearDataDialog;
    /**
     * Latest result of AccountBookStatTask; it stays null until the first task finishes, and
     * refreshView does nothing while it is null. The delete and clear dialogs read its book when
     * confirmed.
     */
    private AccountBookStat accountBookStat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any click can reach the export listener that uses it.
        permissionHelper = new PermissionHelper(this);
        setContentView(R.layout.accountbook_detail);
        initView();
    }

    private void initView() {
        setMoreEnabled(true);
        // Delete is a menu entry that only opens the confirm dialog; all checks run when the user
        // confirms.
        addMenu(0, getString(R.string.accountbook_delete), new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        // Edit opens the editor for the book returned by getCurrentAccountBook at click time, not
        // the book held in accountBookStat.
        ImageView editIV = addAction(R.drawable.ic_action_edit, 0, null, getString(R.string.com_edit));
        editIV.setPadding(DensityUtil.dip2px(this, 16), 0, DensityUtil.dip2px(this, 16), 0);
        editIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PageRouter.jumpToAccountBookEdit(AccountBookDetailActivity.this, getCurrentAccountBook().id);
            }
        });

        coverIV = (ImageView) findViewById(R.id.cover_iv);
        // Cover height follows screen width: width minus 57 dp, divided by 1.8, plus 32 dp. For a
        // 1080 px screen where 57 dp is 171 px and 32 dp is 96 px, that is 909 / 1.8 = 505, plus
        // 96, so 601 px.
        int coverHeight = (int) ((getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(getApplicationContext(), 57)) / 1.8f +
                DensityUtil.dip2px(getApplicationContext(), 32));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, coverHeight);
        coverIV.setLayoutParams(params);
        descriptionTV = (TextView) findViewById(R.id.description_tv);
        tagTV = (TextView) findViewById(R.id.tag_tv);
        totalAssetsTV = (TextView) findViewById(R.id.total_assets_tv);
        totalExpendTV = (TextView) findViewById(R.id.total_expend_tv);
        totalIncomeTV = (TextView) findViewById(R.id.total_income_tv);

        exportTV = (TextView) findViewById(R.id.export_tv);
        clearTV = (TextView) findViewById(R.id.clear_tv);

        dataViewLV = (LinearView) findViewById(R.id.data_view_lv);
        dataViewLV.setAdapter(dataViewAdapter);
        // Rows are separated by a 0.5 dp tall divider whose width matches the parent.
        LinearLayout.LayoutParams ddataLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 0.5f));
        dataViewLV.setDividerResource(R.color.list_view_divider);
        dataViewLV.setDividerLayoutParams(ddataLayoutParams);
        dataViewLV.setDividerEnabled(true);

        exportTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Export needs both read and write storage permission; only when the helper
                // reports them granted does export run, otherwise a toast tells the user storage
                // permission is missing.
                permissionHelper.checkPermissions(new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionHelper.PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        export();
                    }

                    @Override
                    public void onPermissionDenied() {
                        toast(R.string.com_lack_storage_permission);
                    }
                });

            }
        });
        // Clear only opens the confirm dialog; it uses the same interval listener type as the
        // dialogs' confirm buttons.
        clearTV.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void onIntervalClick(View v) {
                showClearDataDialog();
            }
        });


    }

    /**
     * Stops with a toast when DeviceUtils reports no SD card; otherwise opens a directory-only
     * chooser rooted at the available storage directory, whose pick returns in onActivityResult
     * under ARC_FILE.
     */
    private void export() {
        if (!DeviceUtils.isSDcardAvailable()) {
            toast(R.string.fs_no_found_storage);
            return;
        }
        // This is a static field on FileListFragment, so whatever value it holds carries into this
        // chooser; setting it to null keeps an earlier value from carrying over.
        FileListFragment.fileFilter = null;
        PageRouter.jumpToFileChooserForResult(this, getResources().getString(R.string.export_title), FileType.DIRECTORY,
                DeviceUtils.getAvailableStorageDirectory(getApplicationContext()).getAbsolutePath(), ARC_FILE);
    }

    /**
     * Each refresh starts a new AccountBookStatTask; the views update only when that task posts
     * its result.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        new AccountBookStatTask().execute();
    }

    /**
     * Returns early until the first stat load completes, since every value below comes from
     * accountBookStat.
     */
    private void refreshView() {
        if (accountBookStat == null) {
            return;
        }

        setTitle(accountBookStat.book.name);

        // nCoverUri is parsed as a URI string and the cover is set again on each refresh.
        coverIV.setImageURI(Uri.parse(accountBookStat.book.nCoverUri));
        descriptionTV.setText(accountBookStat.book.description);

        // The tag line joins creation date, online or offline label, book type name and currency
        // name, each separated by two spaces: date, then "  " and the online label, then "  " and
        // the type, then "  " and the currency.
        String tag = FormatUtils.formatDate(accountBookStat.book.createTime);
        if (accountBookStat.book.nOnline) {
            tag += ("  " + getString(R.string.accountbook_online));
        } else {
            tag += ("  " + getString(R.string.accountbook_offline));
        }
        tag += ("  " + accountBookStat.book.type.getName(getApplicationContext()));
        tag += ("  " + Currencies.getCurrency(getApplicationContext(), accountBookStat.book.currencyCode).cname);
        tagTV.setText(tag);

        // The currency symbol is looked up once and reused for all three totals, each formatted
        // with 0 as the third argument.
        String symbol = Currencies.getCurrency(getApplicationContext(), accountBookStat.book.currencyCode).symbol;
        totalAssetsTV.setText(FormatUtils.formatCurrency(getApplicationContext(), accountBookStat.totalAssets, 0, symbol));
        totalExpendTV.setText(FormatUtils.formatCurrency(getApplicationContext(), accountBookStat.totalExpend, 0, symbol));
        totalIncomeTV.setText(FormatUtils.formatCurrency(getApplicationContext(), accountBookStat.totalIncome, 0, symbol));

        // Rebuilding from an empty list keeps repeated refreshes from adding duplicate rows; eight
        // rows follow in fixed order: transactions, projects, categories, accounts, merchants,
        // tags, budgets, bill reminders.
        dataViews.clear();
        // Only the transaction row passes data to its page: a fresh TransactionView whose only
        // field set here is the all-transactions title.
        dataViews.add(new DataView(getString(R.string.app_transaction),
                getString(R.string.com_number_of_bi, accountBookStat.transactionCount),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TransactionView transactionView = new TransactionView();
                        transactionView.title = getString(R.string.app_all_transaction);
                        PageRouter.jumpToTransactions(AccountBookDetailActivity.this, transactionView);
                    }
                }));
        // Every row except transactions formats its count with com_number_of_ge; transactions use
        // com_number_of_bi.
        dataViews.add(new DataView(getString(R.string.app_project),
                getString(R.string.com_number_of_ge, accountBookStat.projectCount),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PageRouter.jumpToProject(AccountBookDetailActivity.this);
                    }
                }));
        dataViews.add(new DataView(getString(R.string.app_category),
                getString(R.string.com_number_of_ge, accountBookStat.categoryCount),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PageRouter.jumpToCategory(AccountBookDetailActivity.this);
                    }
                }));
        dataViews.add(new DataView(getString(R.string.app_account),
                getString(R.string.com_number_of_ge, accountBookStat.accountCount),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PageRouter.jumpToAccount(AccountBookDetailActivity.this);
                    }
                }));
        dataViews.add(new DataView(getString(R.string.app_merchant),
                getString(R.string.com_number_of_ge, accountBookStat.merchantCount),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PageRouter.jumpToMerchant(AccountBookDetailActivity.this);
                    }
                }));
        dataViews.add(new DataView(getString(R.string.app_tags),
                getString(R.string.com_number_of_ge, accountBookStat.tagCount),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PageRouter.jumpToTag(AccountBookDetailActivity.this);
                    }
                }));
        dataViews.add(new DataView(getString(R.string.app_budgets),
                getString(R.string.com_number_of_ge, accountBookStat.budgetCount),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PageRouter.jumpToBudget(AccountBookDetailActivity.this);
                    }
                }));
        dataViews.add(new DataView(getString(R.string.app_bill_reminders),
                getString(R.string.com_number_of_ge, accountBookStat.billCount),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PageRouter.jumpToBr(AccountBookDetailActivity.this);
                    }
                }));
        // Must come after the list changes so the LinearView redraws its rows from the new list.
        dataViewAdapter.notifyDataSetChanged();
    }

    /**
     * The dialog and its listener are built once and reused; the listener reads accountBookStat
     * when clicked, so it acts on the latest loaded book.
     */
    private void showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new NoTitleConfirmDialog(this);
            deleteDialog.setMessage(R.string.accountbook_delete_alert);
            deleteDialog.setDoneButton(R.string.app_delete, new OnIntervalClickListener() {
                @Override
                public void onIntervalClick(View v) {
                    // Dismissing first closes the dialog even when a check below stops the
                    // deletion with a toast. The book count comes from the account book database,
                    // so the last remaining book is never deleted.
                    deleteDialog.dismiss();
                    //如果只剩一个账本则不能删除
                    if (AccountBookDao.getCount(getAccountBookDatabase()) <= 1) {
                        toast(R.string.accountbook_must_keep_one);
                        return;
                    }

                    // An offline book is removed at once, and the page closes because the book it
                    // shows no longer exists.
                    if (!accountBookStat.book.nOnline) {//本地账本
                        deleteLocalBook(accountBookStat.book);
                        toast(R.string.com_deleted);
                        finish();
                        return;
                    }

                    //云端账本
                    if (!DeviceUtils.isNetworkAvailable(getApplicationContext())) {//网络不可用
                        toast(R.string.accountbook_delete_no_network);
                        return;
                    }
                    // The session check runs after the network check, so with neither available
                    // only the network message appears.
                    if (!getAppPrefsManager().hasSession()) {
                        toast(R.string.accountbook_delete_no_login);
                        return;
                    }
                    // Online deletion waits on the server; local removal and finish happen only in
                    // the response callback.
                    deleteRemotmBook(accountBookStat.book);
                }
            });
        }
        deleteDialog.show();
    }

    /**
     * Built once like the delete dialog; clearing keeps the book's row but removes its files and
     * databases, then refreshes to reload the stats.
     */
    private void showClearDataDialog() {
        if (clearDataDialog == null) {
            clearDataDialog = new NoTitleConfirmDialog(this);
            clearDataDialog.setMessage(R.string.accountbook_clear_data_alert);
            clearDataDialog.setDoneButton(R.string.app_clear, new OnIntervalClickListener() {
                @Override
                public void onIntervalClick(View v) {
                    clearDataDialog.dismiss();
                    // Offline books are cleared and reloaded right away; unlike delete, no minimum
                    // book count is checked.
                    if (!accountBookStat.book.nOnline) {//本地账本
                        clearBookData(accountBookStat.book);
                        toast(R.string.com_cleared);
                        onRefresh();
                        return;
                    }

                    //云端账本
                    if (!DeviceUtils.isNetworkAvailable(getApplicationContext())) {//网络不可用
                        toast(R.string.accountbook_clear_no_network);
                        return;
                    }
                    // Same checks in the same order as deletion: network first, then session.
                    if (!getAppPrefsManager().hasSession()) {
                        toast(R.string.accountbook_clear_no_login);
                        return;
                    }
                    // Online books are cleared on the server first; local files go only after a
                    // 200 response.
                    clearRemoteBookData(accountBookStat.book);
                }
            });
        }
        clearDataDialog.show();
    }

    /**
     * Removes the book's row first, then its files and databases through clearBookData, so delete
     * and clear share one cleanup path.
     */
    private void deleteLocalBook(AccountBook book) {
        //删除AccountBook表的记录
        AccountBookDao.delete(getAccountBookDatabase(), book.id);
        //清除数据
        clearBookData(book);
    }

    private void clearBookData(AccountBook book) {
        //删除多媒体文件
        if (book.nCoverUri != null) {
            // Cover and logo are handled alike: skipped when null, deleted only when
            // AccountBookImageFileManager.contains accepts the path, so images outside its store
            // are left alone. Any exception is printed and cleanup goes on.
            try {
                if (AccountBookImageFileManager.contains(getApplicationContext(), Uri.parse(book.nCoverUri).getPath())) {
                    FileUtils.deleteFile(Uri.parse(book.nCoverUri).getPath());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (book.nLogoUri != null) {
            try {
                if (AccountBookImageFileManager.contains(getApplicationContext(), Uri.parse(book.nLogoUri).getPath())) {
                    FileUtils.deleteFile(Uri.parse(book.nLogoUri).getPath());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Both databases for the book are closed before UserDatabaseDirectory removes its files
        // for the current user id, so no open handle is left on deleted files.
        closeChunkDatabase(book.id);
        //关闭对应的数据库
        closeWorkDatabase(book.id);
        //删除对应的数据库文件
        UserDatabaseDirectory.deleteAccountBook(getApplicationContext(), getAppPrefsManager().getUserId(), book.id);
    }

    private void deleteRemotmBook(final AccountBook book) {
        //先删除云端账本，成功后再删除本地数据
        DeleteAccountBookRequest request = new DeleteAccountBookRequest();
        // The request carries the user id and token from the app prefs plus the book id.
        request.setUserId(getAppPrefsManager().getUserId());
        request.setToken(getAppPrefsManager().getUserToken());
        request.setId(book.id);
        // The listener is an inner class of the request, built with this activity for its UI
        // callbacks.
        request.setResponseListener(request.new UIBravevexResponseListener(this) {
            @Override
            protected void onResponse(int resultCode, Void result) {
                // Only result code 200 counts as success; any other code keeps local data and
                // shows a generic error.
                if (resultCode == 200) {
                    deleteLocalBook(book);
                    toast(R.string.com_deleted);
                    finish();
                } else {
                    toast(R.string.com_unknown_error);
                }
            }

            @Override
            protected void finallyResponse() {
                // Hides the wait dialog opened just before Transport.send.
                hideWaitDialog();
            }
        });
        // The wait dialog opens before sending so it is already up when a callback hides it.
        showWaitDialog();
        Transport.send(request);
    }


    /**
     * Mirrors deleteRemotmBook but sends a ClearChunkRequest with the book id, and on success
     * clears local data and reloads instead of closing the page.
     */
    private void clearRemoteBookData(final AccountBook book) {

        ClearChunkRequest request = new ClearChunkRequest();
        request.setUserId(getAppPrefsManager().getUserId());
        request.setToken(getAppPrefsManager().getUserToken());
        request.setBookId(book.id);
        request.setResponseListener(request.new UIBravevexResponseListener(this) {
            @Override
            protected void onResponse(int resultCode, Void result) {
                if (resultCode == 200) {
                    clearBookData(book);
                    toast(R.string.com_cleared);
                    // Reloading the stats makes the shown totals and counts match the cleared
                    // data.
                    onRefresh();
                } else {
                    toast(R.string.com_unknown_error);
                }
            }

            @Override
            protected void finallyResponse() {
                hideWaitDialog();
            }
        });
        showWaitDialog();
        Transport.send(request);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers and results without an intent are ignored before the request code is
        // checked.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data == null) {
            return;
        }
        if (requestCode == ARC_FILE) {
            // The chooser returns the picked directory as a serialized File under the "file"
            // extra; a missing value ends here.
            final File file = (File) data.getSerializableExtra("file");
            if (file == null) {
                return;
            }
            //导出为CSV文件
            Transport.execute(new BackgroundTask<Boolean>() {
                // The progress dialog opens before the export runs and onPostExecute hides it.
                @Override
                public void onPreExecute() {
                    showProgressDialog(R.string.export_processing);
                }

                // The name puts the current date from FormatUtils.formatDate between
                // "my_transactions_" and ".csv".
                private String getFileName() {
                    return "my_transactions_" + FormatUtils.formatDate(System.currentTimeMillis()) + ".csv";
                }

                // Writes the current work database as CSV inside the chosen directory; an
                // IOException is printed and reported as false, a normal return as true.
                @Override
                public Boolean doInBackground() {
                    File csv = new File(file, getFileName());
                    try {
                        ExportUtils.exportCSV(getApplicationContext(), getWorkDatabase(), csv.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                    return true;
                }

                @Override
                public void onPostExecute(Boolean result) {
                    // The progress dialog is hidden first, then the boolean picks the success or
                    // failure toast.
                    hideProgressDialog();
                    if (result) {
                        toast(R.string.export_success);
                    } else {
                        toast(R.string.export_failed);
                    }
                }
            }, 0);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards every result to permissionHelper so it can answer the request made from the
        // export click.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start here and page end in onPause use the same label string.
        StatManager.onPageStart(this, getString(R.string.stat_accountbook_detail));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatManager.onPageEnd(this, getString(R.string.stat_accountbook_detail));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Either dialog may still be null, since both are created only when first shown.
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }
        if (clearDataDialog != null) {
            clearDataDialog.dismiss();
        }
    }

    /**
     * Snapshot built off the main thread by AccountBookStatTask: the book row plus totals and
     * counts read from the work database.
     */
    private class AccountBookStat {
        public AccountBook book;
        /**
         * Totals are doubles, passed as-is to formatCurrency in refreshView.
         */
        public double totalAssets;
        public double totalExpend;
        public double totalIncome;
        public int transactionCount;
        public int projectCount;
        public int categoryCount;
        public int accountCount;
        public int merchantCount;
        public int tagCount;
        public int budgetCount;
        public int billCount;
    }

    /**
     * Shows the wait dialog, reads everything in doInBackground, then on the main thread publishes
     * the snapshot and redraws.
     */
    private final class AccountBookStatTask extends AsyncTask<Void, Void, Void> {

        /**
         * Kept apart from the outer field so the page never reads a half-filled snapshot; it is
         * copied over only in onPostExecute.
         */
        private AccountBookStat accountBookStat;

        @Override
        protected void onPreExecute() {
            showWaitDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {
            accountBookStat = new AccountBookStat();
            // The book is read again by id from the account book database, so a refresh shows the
            // stored row rather than an older copy.
            accountBookStat.book = AccountBookDao.find(getAccountBookDatabase(), getCurrentAccountBook().id);
            // Every other value comes from this one work database handle: total assets, expense
            // and income totals, then the count of each record kind.
            SQLiteDatabase db = getWorkDatabase();
            accountBookStat.totalAssets = AccountDao.getTotalAccountAssets(db);
            accountBookStat.totalExpend = TransactionDao.getTypeTotalAmount(db, TransactionType.EXPENSE);
            accountBookStat.totalIncome = TransactionDao.getTypeTotalAmount(db, TransactionType.INCOME);
            accountBookStat.transactionCount = TransactionDao.getCount(db);
            accountBookStat.projectCount = ProjectDao.getCount(db);
            accountBookStat.categoryCount = CategoryDao.getCount(db);
            accountBookStat.accountCount = AccountDao.getCount(db);
            accountBookStat.merchantCount = MerchantDao.getCount(db);
            accountBookStat.tagCount = TagDao.getCount(db);
            accountBookStat.budgetCount = BudgetDao.getCount(db);
            accountBookStat.billCount = BillDao.getCount(db);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Replaces the outer snapshot in one assignment on the main thread, then hides the
            // wait dialog and redraws.
            AccountBookDetailActivity.this.accountBookStat = this.accountBookStat;
            hideWaitDialog();
            refreshView();
        }
    }

    /**
     * Adapter over dataViews; each row's position also serves as its id.
     */
    private class DataViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dataViews.size();
        }

        @Override
        public Object getItem(int position) {
            return dataViews.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a row, binds name and value, and attaches the row's listener to the whole row
         * view so a tap anywhere on it opens the matching page.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(getApplicationContext())
                    .inflate(R.layout.accountbook_dataview_list_item, null);
            DataView dataView = dataViews.get(position);

            TextView nameTV = (TextView) v.findViewById(R.id.name_tv);
            TextView valueTV = (TextView) v.findViewById(R.id.value_tv);

            nameTV.setText(dataView.name);
            valueTV.setText(dataView.value);

            v.setOnClickListener(dataView.listener);
            return v;
        }
    }

    /**
     * One row: label, count text and the click action that opens the matching page.
     */
    private class DataView {
        public String name;
        public String value;
        public OnClickListener listener;

        public DataView(String name, String value, OnClickListener listener) {
            this.name = name;
            this.value = value;
            this.listener = listener;
        }
    }
}
