/*
 * Caches writable SQLite handles: one account-book database per user, plus work and chunk
 * databases per user and book, each in a map or row-column table locked by synchronizing on that
 * container. A get reopens and re-caches when the cached handle is missing or closed; a close
 * closes it and drops the entry so the next get reopens the file. Overloads without a user id read
 * it from AppPrefsManager, and those without a book id resolve it through getCurrentAccountBook.
 * Startup launches TimeService, sets up the Baidu map and statistics SDKs and schedules loading of
 * a bundled typeface.
 */
package bravevex.lonicerabook;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import bravevex.android.sdk.http.Transport;
import bravevex.java.syml.utils.RowColumnTable;
import bravevex.lonicerabook.cache.CacheManager;
import bravevex.lonicerabook.db.DatabaseInitializer;
import bravevex.lonicerabook.db.UserDatabaseDirectory;
import bravevex.lonicerabook.db.accountbook.AccountBook;
import bravevex.lonicerabook.db.accountbook.AccountBookDao;
import bravevex.lonicerabook.db.accountbook.AccountBookHelper;
import bravevex.lonicerabook.db.chunk.ChunkDataBaseHelper;
import bravevex.lonicerabook.db.work.WorkBackupUtils;
import bravevex.lonicerabook.db.work.WorkDataBaseHelper;
import bravevex.lonicerabook.prefs.AppPrefsManager;
import bravevex.lonicerabook.prefs.UserPrefsManager;
import bravevex.lonicerabook.refresh.RefreshManager;
import bravevex.lonicerabook.service.TimeService;
import bravevex.lonicerabook.utils.SQLiteFileOpenHelper;

public class LoniceraApplication extends Application {
    /**
     * Monitor for the lazy typeface load, shared by initFont and getLanTing so only one thread
     * reads the asset.
     */
    private final Object lock = new Object();
    /**
     * Serializes the fallback in getCurrentAccountBook that initializes books and rewrites the
     * stored current book id.
     */
    private final Object currentAccountBookLock = new Object();
    /**
     * Account-book handles keyed by user id; every access synchronizes on this map.
     */
    private final Map<java.lang.Long, SQLiteDatabase> accountBookDatabases = new HashMap<java.lang.Long, SQLiteDatabase>();
    /**
     * Work handles keyed by user id, then book id; every access synchronizes on this table.
     */
    private final RowColumnTable<java.lang.Long, String, SQLiteDatabase> workDatabases = new RowColumnTable<java.lang.Long, String, SQLiteDatabase>();
    /**
     * Chunk handles, keyed and locked the same way as workDatabases.
     */
    private final RowColumnTable<java.lang.Long, String, SQLiteDatabase> chunkDatabases = new RowColumnTable<java.lang.Long, String, SQLiteDatabase>();
    private AppPrefsManager appPrefsManager;
    private CacheManager cacheManager;
    private RefreshManager refreshManager;
    /**
     * Volatile so the unlocked null checks in initFont and getLanTing see a fully built typeface
     * published by another thread.
     */
    private volatile Typeface lanTing;

    @Override
    public void onCreate() {
        super.onCreate();
        startPushService();
        SDKInitializer.initialize(this);
        initBaiduStat();
        // Only schedules the font load and returns; getLanTing covers callers that arrive before
        // it completes.
        initFont();
    }

    private void startPushService() {
        Intent pushService = new Intent(this, TimeService.class);
        startService(pushService);
    }

    private void initFont() {
        Transport.execute(new Runnable() {
            @Override
            public void run() {
                // The outer check skips locking once loaded; the inner one stops a second asset
                // read when getLanTing won the race.
                if (lanTing == null) {
                    synchronized (lock) {
                        if (lanTing == null) {
                            lanTing = Typeface.createFromAsset(getAssets(), "LanTing.ttf");
                        }
                    }
                }
            }
        });
    }

    /**
     * If the scheduled load has not finished, loads on the calling thread under the same lock into
     * the same field, so every caller gets one instance.
     */
    public Typeface getLanTing() {
        if (lanTing != null) {
            return lanTing;
        }
        synchronized (lock) {
            if (lanTing == null) {
                lanTing = Typeface.createFromAsset(getAssets(), "LanTing.ttf");
            }
            return lanTing;
        }
    }

    private void initBaiduStat() {
        StatService.setAppChannel(this, AppChannel.BAIDU, true);
        StatService.setOn(this, 1);
        StatService.setDebugOn(false);
        StatService.setSessionTimeOut(60);
        StatService.setLogSenderDelayed(10);
        StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1, false);
    }

    /**
     * 内容更新管理器
     */
    public RefreshManager getRefreshManager() {
        if (refreshManager == null) {
            // Created with the application as context, then reused for every later call.
            refreshManager = new RefreshManager(this);
        }
        return refreshManager;
    }

    /**
     * 获取内容缓存管理器
     */
    public CacheManager getCacheManager() {
        if (cacheManager == null) {
            cacheManager = new CacheManager(this);
        }
        return cacheManager;
    }

    /**
     * 获取当前用户、当前账本的工作数据库数据库
     */
    public SQLiteDatabase getWorkDatabase() {
        // Resolving the current book can initialize account books and rewrite the stored current
        // id, so this form is not a pure lookup.
        String bookId = getCurrentAccountBook().id;
        return getWorkDatabase(bookId);
    }

    /**
     * 获取当前用户指定账本的工作数据库数据库
     */
    public SQLiteDatabase getWorkDatabase(String bookId) {
        // The user id is read on each call, so after the stored user changes the same book id maps
        // to another user's file.
        long userId = getAppPrefsManager().getUserId();
        return getWorkDatabase(userId, bookId);
    }

    /**
     * 获取指定用户指定账本的工作数据库数据库
     */
    public SQLiteDatabase getWorkDatabase(long userId, String bookId) {
        // Holding the table's monitor makes lookup, open and store one step, so two threads cannot
        // open the same file twice.
        synchronized (workDatabases) {
            SQLiteDatabase database = workDatabases.get(userId, bookId);
            // A closed handle counts as missing; put then replaces the stale entry with the fresh
            // one.
            if (database == null || !database.isOpen()) {
                WorkDataBaseHelper workDataBaseHelper = new WorkDataBaseHelper(UserDatabaseDirectory.getAccountBookWorkFile(getApplicationContext(), userId, bookId));
                workDataBaseHelper.setSQLiteFileOpenListener(new SQLiteFileOpenHelper.SQLiteFileOpenListener() {
                    @Override
                    public void onCreated(SQLiteDatabase db) {
                        try {
                            // Runs from the listener's onCreated callback; a failed backup is only
                            // printed, not rethrown.
                            WorkBackupUtils.backup(db);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onBeforeUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

                    }

                    @Override
                    public void onAfterUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

                    }
                });
                database = workDataBaseHelper.getWritableDatabase();
                workDatabases.put(userId, bookId, database);
            }
            return database;
        }
    }

    /**
     * 关闭指定用户指定账本的工作数据库数据库
     */
    public void closeWorkDatabase(long userId, String bookId) {
        synchronized (workDatabases) {
            SQLiteDatabase database = workDatabases.get(userId, bookId);
            // Closes only if still open, but removes any entry found, so a stale closed handle is
            // dropped too; an absent key changes nothing.
            if (database != null && database.isOpen()) {
                database.close();
            }
            if (database != null) {
                workDatabases.remove(userId, bookId);
            }
        }
    }

    /**
     * 关闭当前用户指定账本的工作数据库数据库
     */
    public void closeWorkDatabase(String bookId) {
        long userId = getAppPrefsManager().getUserId();
        closeWorkDatabase(userId, bookId);
    }

    /**
     * 关闭所有工作数据库
     */
    public void closeWorkDatabases() {
        synchronized (workDatabases) {
            for (SQLiteDatabase database : workDatabases.values()) {
                database.close();
            }
            workDatabases.clear();
        }
    }


    /**
     * 获取当前用户、当前账本的切块数据库数据库
     */
    public SQLiteDatabase getChunkDatabase() {
        String bookId = getCurrentAccountBook().id;
        return getChunkDatabase(bookId);
    }

    /**
     * 获取当前用户指定账本的切块数据库数据库
     */
    public SQLiteDatabase getChunkDatabase(String bookId) {
        synchronized (chunkDatabases) {
            // Here the user id is read inside the lock, and unlike the work database no open
            // listener is set on the helper.
            long userId = getAppPrefsManager().getUserId();
            SQLiteDatabase database = chunkDatabases.get(userId, bookId);
            if (database == null || !database.isOpen()) {
                database = new ChunkDataBaseHelper(UserDatabaseDirectory.getAccountBookChunkFile(getApplicationContext(), userId, bookId)).getWritableDatabase();
                chunkDatabases.put(userId, bookId, database);
            }
            return database;
        }
    }

    /**
     * 关闭指定用户指定账本的切块数据库数据库
     */
    public void closeChunkDatabase(long userId, String bookId) {
        synchronized (chunkDatabases) {
            SQLiteDatabase database = chunkDatabases.get(userId, bookId);
            if (database != null && database.isOpen()) {
                database.close();
            }
            if (database != null) {
                chunkDatabases.remove(userId, bookId);
            }
        }
    }

    /**
     * 关闭当前用户指定账本的切块数据库数据库
     */
    public void closeChunkDatabase(String bookId) {
        long userId = getAppPrefsManager().getUserId();
        closeChunkDatabase(userId, bookId);
    }

    /**
     * 关闭所有的ChunkDatabase
     */
    public void closeChunkDatabases() {
        synchronized (chunkDatabases) {
            for (SQLiteDatabase database : chunkDatabases.values()) {
                database.close();
            }
            chunkDatabases.clear();
        }
    }

    /**
     * 获取当前用户的账本数据库
     */
    public SQLiteDatabase getAccountBookDatabase() {
        long userId = getAppPrefsManager().getUserId();
        return getAccountBookDatabase(userId);
    }

    /**
     * 获取指定用户的账本数据库
     */
    public SQLiteDatabase getAccountBookDatabase(long userId) {
        // Keys are boxed to Long; lookup, reopen and store happen under the map's monitor.
        synchronized (accountBookDatabases) {
            SQLiteDatabase database = accountBookDatabases.get(userId);
            if (database == null || !database.isOpen()) {
                // One account-book file per user, holding all of that user's books.
                database = new AccountBookHelper(UserDatabaseDirectory.getAccountBookFile(getApplicationContext(), userId)).getWritableDatabase();
                accountBookDatabases.put(userId, database);
            }
            return database;
        }
    }

    /**
     * 关闭指定用户的账本数据库
     */
    public void closeAccountBookDatabase(long userId) {
        synchronized (accountBookDatabases) {
            SQLiteDatabase database = accountBookDatabases.get(userId);
            if (database != null && database.isOpen()) {
                database.close();
            }
            if (database != null) {
                accountBookDatabases.remove(userId);
            }
        }
    }

    /**
     * 关闭所有的账本数据库
     */
    public void closeAccountBookDatabases() {
        synchronized (accountBookDatabases) {
            for (SQLiteDatabase database : accountBookDatabases.values()) {
                database.close();
            }
            accountBookDatabases.clear();
        }
    }

    /**
     * 关闭指定用户、指定账本的所有已打开的数据库
     */
    public void closeAccountBookAllOpenDatabases(long userId, String bookId) {
        // Closes work then chunk, each under its own lock, so the pair is not closed atomically;
        // the user's account-book database stays open.
        closeWorkDatabase(userId, bookId);
        closeChunkDatabase(userId, bookId);
    }

    /**
     * 获取应用通用设置管理器
     */
    public synchronized AppPrefsManager getAppPrefsManager() {
        // Synchronized on the application instance, a monitor separate from the database locks.
        if (appPrefsManager == null) {
            appPrefsManager = AppPrefsManager.getInstance(getApplicationContext());
        }
        return appPrefsManager;
    }

    /**
     * 获取当前用户设置管理器
     */
    public synchronized UserPrefsManager getUserPrefsManager() {
        // Delegates on each call, so the result follows whatever user AppPrefsManager currently
        // holds.
        return getAppPrefsManager().getUserPrefsManager();
    }

    /**
     * 获取当前账本
     */
    public AccountBook getCurrentAccountBook() {
        // Returns the stored book if it still exists; otherwise, for example a stored id of a
        // deleted book or an empty id, it initializes the user's books, picks the first and stores
        // its id.
        AccountBook result = null;

        //当前用户最近操作的账本
        String currentAccountBookId = getUserPrefsManager().getCurrentAccountBookId();
        // TextUtils.isEmpty treats null and "" alike, so both skip the lookup and go straight to
        // the fallback.
        if (!TextUtils.isEmpty(currentAccountBookId)) {
            result = AccountBookDao.find(getAccountBookDatabase(), currentAccountBookId);
            if (result != null) {
                return result;
            }
        }

        //以上条件都找不到，则默认选择当前用户的第一个账本
        synchronized (currentAccountBookLock) {
            // The list must be non-empty after initialization, since get(0) on an empty list
            // throws IndexOutOfBoundsException.
            DatabaseInitializer.initAccountBook(this, getAccountBookDatabase(), getAppPrefsManager().getUserId());
            result = AccountBookDao.getAll(getAccountBookDatabase()).get(0);
            // Saving the chosen id lets the next call take the lock-free lookup above.
            getUserPrefsManager().setCurrentAccountBookId(result.id);
        }
        return result;
    }
}
