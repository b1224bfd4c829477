/*
 * Base class that gives activities access to the app-wide services held by LoniceraApplication
 * (databases, preferences, cache, refresh manager) and adds shared status bar, swipe-back, dialog
 * and toast behaviour. onCreate registers a close broadcast receiver and a "statusbar.change"
 * event listener, and onDestroy releases both. onPostCreate styles the status bar and attaches
 * Slidr swipe-back, so swipe-back must be configured before it runs. onResume may redirect to the
 * passcode screen, registers with the shared RefreshManager, turns a pending refresh into a forced
 * one and then calls onRefresh. onPause unregisters from the RefreshManager, and subclasses react
 * through the empty refresh hooks.
 */
package bravevex.lonicerabook.activity;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;

import bravevex.android.sdk.eventbus.Event;
import bravevex.android.sdk.eventbus.EventBus;
import bravevex.android.sdk.eventbus.EventListener;
import bravevex.lonicerabook.LoniceraApplication;
import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.activity.search.BoHeSearchActivity;
import bravevex.lonicerabook.bean.Currencies;
import bravevex.lonicerabook.bean.Currency;
import bravevex.lonicerabook.cache.CacheManager;
import bravevex.lonicerabook.db.accountbook.AccountBook;
import bravevex.lonicerabook.prefs.AppPrefsManager;
import bravevex.lonicerabook.prefs.UserPrefsManager;
import bravevex.lonicerabook.receiver.CloseReceiver;
import bravevex.lonicerabook.refresh.RefreshListener;
import bravevex.lonicerabook.refresh.RefreshManager;
import bravevex.lonicerabook.task.SyncTask;
import bravevex.lonicerabook.utils.ActivityMonitor;
import bravevex.lonicerabook.utils.ExclusiveTask;
import bravevex.lonicerabook.utils.TypefaceManager;
import bravevex.lonicerabook.widget.MessageDialog;
import bravevex.lonicerabook.widget.ProgressDialog;
import bravevex.lonicerabook.widget.WaitDialog;
import bravevex.lonicerabook.widget.statusbar.StatusBarCompat;

/**
 * 基础的Activity
 */
public class BaseActivity extends FragmentActivity implements RefreshListener {

    /**
     * Finishes this activity when the "bravevex.lonicerabook.close" broadcast arrives; it is
     * registered in onCreate and unregistered in onDestroy.
     */
    protected CloseReceiver closeReceiver;
    /**
     * The three dialogs are created on first use and then reused; onDestroy dismisses them and
     * drops the references.
     */
    private MessageDialog messageDialog;
    private ProgressDialog progressDialog;
    private WaitDialog waitDialog;
    /**
     * Static, so the font is loaded once per process by the first onCreate and then shared by
     * every instance.
     */
    private static Typeface regular;
    /**
     * Read once in onPostCreate; defaults to true, so swipe-back is on unless turned off first.
     */
    private boolean isSupportSwipeBack = true;
    private SlidrConfig slidrConfig;
    /**
     * Kept as a field so onDestroy can unregister the same listener instance.
     */
    private EventListener statusChangeListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (regular == null) {
            regular = TypefaceManager.getTypeface(this, "Roboto-Regular.ttf");
        }
        registerLogoutReceiver();

        // Each "statusbar.change" event re-applies the status bar styling to this activity while
        // it is registered.
        statusChangeListener = new EventListener() {
            @Override
            public void onReceive(Event event) {
                setupStatusbar();
            }
        };
        EventBus.getInstance().register("statusbar.change", statusChangeListener);
    }


    /**
     * Does nothing unless the steep status bar preference is on. NavigationActivity is tested
     * before TitleActivity, and its branch casts to TitleActivity, so a NavigationActivity must
     * also be a TitleActivity or a ClassCastException is thrown. Activities of any other type get
     * a transparent status bar.
     */
    private void setupStatusbar() {
        if (getAppPrefsManager().isSteepStatusbar()) {
            if (this instanceof NavigationActivity) {
                int statabarColor = ((TitleActivity) this).getTitleBackgroundColor();
                StatusBarCompat.setStatusBarColorForDrawerLayout(this, ((NavigationActivity) this).getDrawerLayout(), statabarColor);
            } else if (this instanceof TitleActivity) {
                int statabarColor = ((TitleActivity) this).getTitleBackgroundColor();
                StatusBarCompat.setStatusBarColor(this, statabarColor);
            } else if (this instanceof BoHeSearchActivity) {
                int statabarColor = ((BoHeSearchActivity) this).getTitleBackgroundColor();
                StatusBarCompat.setStatusBarColor(this, statabarColor);
            } else {
                StatusBarCompat.setStatusBarTransparent(this);
            }
        }
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass onCreate has finished, so the title background color it reads
        // has already been set up.
        setupStatusbar();

        // Later calls to setSupportSwipeBack have no effect, because the flag is only checked
        // here.
        if (isSupportSwipeBack) {
            // edge(true) makes the swipe start only from the screen edge and not from anywhere in
            // the content.
            slidrConfig = new SlidrConfig.Builder()
                    .edge(true)
                    .build();
            Slidr.attach(this, slidrConfig);
        }
    }


    /**
     * 该activity是否需要密码保护
     */
    public boolean isNeedGuard() {
        // Returning false skips both the passcode redirect in onResume and the pause notification
        // in onPause.
        return true;
    }


    /**
     * This getter and the ones below cast getApplication() to LoniceraApplication and fetch the
     * object again on each call, so nothing is cached in the activity.
     */
    public RefreshManager getRefreshManager() {
        LoniceraApplication application = (LoniceraApplication) getApplication();
        return application.getRefreshManager();
    }

    public CacheManager getCacheManager() {
        LoniceraApplication application = (LoniceraApplication) getApplication();
        return application.getCacheManager();
    }

    public Typeface getRegularTypeface() {
        // Null until the first BaseActivity has run onCreate.
        return regular;
    }

    public AccountBook getCurrentAccountBook() {
        LoniceraApplication application = (LoniceraApplication) getApplication();
        return application.getCurrentAccountBook();
    }

    public String getBaseCurrencySymbol() {
        // The symbol comes from the current account book's currency code, looked up through
        // Currencies. A null account book or currency makes this throw NullPointerException.
        return getBaseCurrency().symbol;
    }

    public String getBaseCurrencyCode() {
        return getCurrentAccountBook().currencyCode;
    }

    public Currency getBaseCurrency() {
        // The base currency is per account book, so it changes when the current account book
        // changes.
        return Currencies.getCurrency(getApplicationContext(), getBaseCurrencyCode());
    }


    /**
     * Must be called before onPostCreate, for example in a subclass onCreate, to take effect.
     */
    public void setSupportSwipeBack(boolean isSupportSwipeBack) {
        this.isSupportSwipeBack = isSupportSwipeBack;
    }


    private void registerLogoutReceiver() {
        // Every live instance registers its own receiver, so a single close broadcast finishes all
        // of them.
        closeReceiver = new CloseReceiver();
        closeReceiver.setCloseListener(new CloseReceiver.CloseListener() {
            @Override
            public void onClose() {
                BaseActivity.this.finish();
            }
        });

        // The action string must match the one used by the sender of the close broadcast.
        IntentFilter filter = new IntentFilter("bravevex.lonicerabook.close");
        this.registerReceiver(closeReceiver, filter);
    }


    @Override
    protected void onDestroy() {
        // Unregistering first stops a close broadcast from reaching an activity that is being
        // destroyed.
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (messageDialog != null) {
            messageDialog.dismiss();
            messageDialog = null;
        }
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
        EventBus.getInstance().unregister("statusbar.change", statusChangeListener);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Goes to passcode entry only when this activity is guarded, a passcode is set and
        // ActivityMonitor reports the app as not in the foreground.
        if (isNeedGuard() && getAppPrefsManager().isSetPasscode() && !ActivityMonitor.isAppRunningForeground()) {
            PageRouter.jumpToSettingPasscodeEnter(this);
        }
        // Registers while visible, so refresh callbacks only reach resumed activities; onPause
        // removes the registration.
        getRefreshManager().registerListener(this);
        // If a refresh is already running, the pending flag is cleared so the next check does not
        // start a second one.
        if (getRefreshManager().isRefreshing()) {
            getRefreshManager().setPendingRefresh(false);
        }
        // A pending request set by requestPendingRefresh becomes a forced refresh here. For
        // example, another screen sets the flag, and when this activity resumes the flag is
        // cleared and requestRefresh(true) runs once.
        if (getRefreshManager().hasPendingRefresh()) {
            getRefreshManager().setPendingRefresh(false);
            getRefreshManager().requestRefresh(true);
        }
        // Called on every resume, whether or not a refresh was requested, so subclasses reload
        // their data each time they come to the front.
        onRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isNeedGuard()) {
            // Only guarded activities report their pause to ActivityMonitor.
            ActivityMonitor.notifyActivityPause();
        }
        getRefreshManager().unregisterListener(this);
    }

    public long getServerTime() {
        // Returns the device clock in milliseconds.
        return System.currentTimeMillis();
    }


    public void showMessageDialog(String message) {
        // Reuses one dialog, so a second call replaces the message of the same dialog.
        if (messageDialog == null) {
            messageDialog = new MessageDialog(this);
        }
        messageDialog.setMessage(message);
        messageDialog.show();
    }

    public void showMessageDialog(int messageId) {
        if (messageDialog == null) {
            messageDialog = new MessageDialog(this);
        }
        messageDialog.setMessage(messageId);
        messageDialog.show();
    }


    public void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void hideMessageDialog() {
        // Dismiss keeps the instance for reuse; calling this before any show does nothing.
        if (messageDialog != null) {
            messageDialog.dismiss();
        }
    }

    public void showProgressDialog(int messageId) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(messageId);
        progressDialog.show();
    }

    public void showWaitDialog() {
        if (waitDialog == null) {
            waitDialog = new WaitDialog(this);
        }
        waitDialog.show();
    }

    public void hideWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    public void toast(int messageId) {
        // Uses the application context, so the toast is not tied to this activity's lifetime.
        Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_SHORT).show();
    }

    public void toast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public void toastLong(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public Typeface getLanTing() {
        LoniceraApplication application = (LoniceraApplication) getApplication();
        return application.getLanTing();
    }


    public SQLiteDatabase getWorkDatabase() {
        LoniceraApplication application = (LoniceraApplication) getApplication();
        return application.getWorkDatabase();
    }

    /**
     * Selects the work database of the account book with the given server id instead of the
     * default one.
     */
    public SQLiteDatabase getWorkDatabase(String accountBookServerId) {
        LoniceraApplication application = (LoniceraApplication) getApplication();
        return application.getWorkDatabase(accountBookServerId);
    }

    public void closeWorkDatabase(String accountBookServerId) {
        LoniceraApplication application = (LoniceraApplication) getApplication();
        application.closeWorkDatabase(accountBookServerId);
    }

    public void closeWorkDatabases() {
        LoniceraApplication application = (LoniceraApplication) getApplication();
        application.closeWorkDatabases();
    }


    public AppPrefsManager getAppPrefsManager() {
        LoniceraApplication application = (LoniceraApplication) getApplication();
        return application.getAppPrefsManager();
    }


    public SQLiteDatabase getAccountBookDatabase() {
        LoniceraApplication application = (LoniceraApplication) getApplication();
        return application.getAccountBookDatabase();
    }

    public SQLiteDatabase getAccountBookDatabase(long userId) {
        LoniceraApplication application = (LoniceraApplication) getApplication();
        return application.getAccountBookDatabase(userId);
    }

    public void closeAccountBookDatabases() {
        LoniceraApplication application = (LoniceraApplication) getApplication();
        application.closeAccountBookDatabases();
    }

    public SQLiteDatabase getChunkDatabase() {
        LoniceraApplication application = (LoniceraApplication) getApplication();
        return application.getChunkDatabase();
    }

    public SQLiteDatabase getChunkDatabase(String accountBookServerId) {
        LoniceraApplication application = (LoniceraApplication) getApplication();
        return application.getChunkDatabase(accountBookServerId);
    }

    //关闭chunk数据库
    public void closeChunkDatabases() {
        LoniceraApplication application = (LoniceraApplication) getApplication();
        application.closeChunkDatabases();
    }

    //关闭chunk数据库
    public void closeChunkDatabase(String accountBookServerId) {
        LoniceraApplication application = (LoniceraApplication) getApplication();
        application.closeChunkDatabase(accountBookServerId);
    }

    /**
     * Closes every database that belongs to one account book, which is identified by both its
     * local id and its server id.
     */
    public void closeAccountBookAllOpenDatabases(long accountBookId, String accountBookServerId) {
        LoniceraApplication application = (LoniceraApplication) getApplication();
        application.closeAccountBookAllOpenDatabases(accountBookId, accountBookServerId);
    }

    public void closeAccountBookDatabase(long accountBookId) {
        LoniceraApplication application = (LoniceraApplication) getApplication();
        application.closeAccountBookDatabase(accountBookId);
    }


    public UserPrefsManager getUserPrefsManager() {
        LoniceraApplication application = (LoniceraApplication) getApplication();
        return application.getUserPrefsManager();
    }

    public void sync() {
        // A successful sync triggers a forced refresh through the shared RefreshManager;
        // onTaskFailed takes no action here.
        SyncTask syncTask = new SyncTask(this);
        syncTask.setTaskListener(new ExclusiveTask.TaskListener() {
            @Override
            public void onTaskSuccess() {
                requestRefresh(true);
            }

            @Override
            public void onTaskFailed(int errorCode) {

            }
        });
        syncTask.execute();
    }

    public void requestRefresh(boolean isEnforce) {
        // isEnforce is passed straight through to the RefreshManager.
        getRefreshManager().requestRefresh(isEnforce);
    }

    public void requestPendingRefresh() {
        // Only sets the flag; the refresh itself runs on the next onResume of a BaseActivity.
        getRefreshManager().setPendingRefresh(true);
    }

    /**
     * Empty RefreshListener hooks; subclasses override the ones they need.
     */
    @Override
    public void onRefreshing() {

    }

    @Override
    public void onRefreshed() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // An exception thrown while saving state is printed and not rethrown, so it does not crash
        // the activity.
        try {
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The lint check is suppressed because this PersistableBundle overload only exists from API
     * 21.
     */
    @SuppressLint("NewApi")
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        try {
            super.onSaveInstanceState(outState, outPersistentState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // If the default back handling throws, the activity is finished directly, so Back
            // still leaves the screen.
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }


}
