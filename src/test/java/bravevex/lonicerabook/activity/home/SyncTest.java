/*
 * Exercises syncing of an online book between the app and a local server, with a user signed up in
 * setUp. Each test creates a book through AccountBookAddActivity from the default templates and
 * writes a wallet into it. Sync is then triggered from the title menu, from the pull-to-refresh
 * listener, or by the AutoSyncService that leaving home starts. Success is judged by how many
 * chunks the server returns for the book through a checkout request. The last test checks the
 * toasts shown when the server is down or no network is active.
 */
package bravevex.lonicerabook.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import bravevex.android.sdk.http.Transport;
import bravevex.lonicerabook.AppHost;
import bravevex.lonicerabook.LoniceraApplication;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.Screens;
import bravevex.lonicerabook.ShadowFileImageDecoder;
import bravevex.lonicerabook.activity.accountbook.AccountBookAddActivity;
import bravevex.lonicerabook.activity.setting.SyncActivity;
import bravevex.lonicerabook.assets.AccountBookTemplateManager;
import bravevex.lonicerabook.bean.Account;
import bravevex.lonicerabook.bean.AccountType;
import bravevex.lonicerabook.bean.Visibility;
import bravevex.lonicerabook.db.accountbook.AccountBook;
import bravevex.lonicerabook.db.accountbook.AccountBookDao;
import bravevex.lonicerabook.db.chunk.AccountBookChunk;
import bravevex.lonicerabook.db.work.AccountDao;
import bravevex.lonicerabook.request.chunk.CheckoutRequest;
import bravevex.lonicerabook.service.AutoSyncService;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public class SyncTest {
    private StandInServer server;
    private LoniceraApplication app;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        app = (LoniceraApplication) RuntimeEnvironment.getApplication();
        // The templates must be ready before the add screen is given the default templates.
        // Signing up supplies the user id and token that sync and checkout use.
        AccountBookTemplateManager.prepareTemplate(app);
        Screens.signUp("gus@example.com");
    }

    @After
    public void tearDown() {
        if (server != null) {
            AppHost.stopServer(server);
        }
    }

    /** A new online book with an account in it, as the add screen makes it from a template. */
    private AccountBook onlineBookWithAWallet() throws Exception {
        AccountBookAddActivity add = Robolectric.buildActivity(AccountBookAddActivity.class, new Intent()
                .putExtra("template", AccountBookTemplateManager.getDefaultAccountBookTemplates(app))).setup().get();
        Screens.action(add, R.string.com_save);
        AppHost.idleUntil(add::isFinishing);
        List<AccountBook> books = AccountBookDao.getAll(app.getAccountBookDatabase());
        // The newly added book is taken as the last one getAll returns, and nOnline must be set on
        // it.
        AccountBook book = books.get(books.size() - 1);
        assertTrue(book.nOnline);
        SQLiteDatabase work = app.getWorkDatabase(book.id);
        // Written straight into that book's work database, giving it data beyond what the template
        // made.
        AccountDao.add(work, new Account(AccountDao.nextId(work), "Wallet", AccountType.CASH, 30, Visibility.VISIBLE, "USD"));
        return book;
    }

    /** The chunks the stand-in holds of the book. */
    private int serverChunks(String bookId) {
        // Checkout from start time 0 asks for all of the book's chunks for the signed-in user. A
        // null data counts as zero chunks.
        CheckoutRequest checkout = new CheckoutRequest();
        checkout.setUserId(app.getAppPrefsManager().getUserId());
        checkout.setToken(app.getAppPrefsManager().getUserToken());
        checkout.setBookId(bookId);
        checkout.setStartTime(0);
        List<AccountBookChunk> chunks = Transport.sendSync(checkout).data;
        return chunks == null ? 0 : chunks.size();
    }

    private static void delete(File file) {
        // Deletes children before their parent. listFiles returns null for a plain file or a
        // missing path, and that null ends the loop.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    @Test
    public void theTitleMenusSyncCarriesABooksChangesToAnotherInstallOfTheSameUser() throws Exception {
        AccountBook book = onlineBookWithAWallet();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Screens.menu(home, R.string.app_sync);
        // Two chunks on the server is the count the test waits for once the sync has uploaded the
        // book.
        AppHost.idleUntil(() -> serverChunks(book.id) == 2);

        // another install: nothing local but the same user's login
        app.closeWorkDatabases();
        app.closeChunkDatabases();
        app.closeAccountBookDatabases();
        delete(new File(app.getFilesDir(), "users"));
        app.getSharedPreferences("user_" + app.getAppPrefsManager().getUserId(), Context.MODE_PRIVATE).edit().clear().commit();
        HomeActivity other = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With nothing local left, home starts with a single book before the sync runs.
        assertEquals(1, AccountBookDao.getCount(app.getAccountBookDatabase()));
        Screens.menu(other, R.string.app_sync);
        // The book record comes back first and its accounts after it, so the test waits for each
        // in turn.
        AppHost.idleUntil(() -> AccountBookDao.find(app.getAccountBookDatabase(), book.id) != null);
        AppHost.idleUntil(() -> !AccountDao.getVisibleAccounts(app.getWorkDatabase(book.id)).isEmpty());
        assertEquals("Wallet", AccountDao.getVisibleAccounts(app.getWorkDatabase(book.id)).get(0).name);
        assertTrue(AccountBookDao.find(app.getAccountBookDatabase(), book.id).nOnline);
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type leaves no active network; any other type becomes a connected network of
        // that type.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Leaves home with back and runs the service that this starts. */
    private AutoSyncService leaveHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onBackPressed();
        Intent started;
        // Other started services are skipped until the AutoSyncService intent is found. The
        // service is then built from that intent and run with flags 0 and start id 1.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!AutoSyncService.class.getName().equals(started.getComponent().getClassName()));
        return Robolectric.buildService(AutoSyncService.class, started).create().startCommand(0, 1).get();
    }

    @Test
    public void pullingTheHomeScreenDownSyncs() throws Exception {
        AccountBook book = onlineBookWithAWallet();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SwipeRefreshLayout pulled = (SwipeRefreshLayout) home.findViewById(R.id.swipe_refresh_ll);
        // where the pull ends: the layout calls its listener
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pulled)).onRefresh();
        AppHost.idleUntil(() -> serverChunks(book.id) == 2);
    }

    @Test
    public void leavingHomeSyncsByItselfAsSyncActivitySays() throws Exception {
        AccountBook book = onlineBookWithAWallet();
        SyncActivity settings = Robolectric.buildActivity(SyncActivity.class).setup().get();
        // Ticking the wifi-only row must turn that pref on before the network cases below.
        Screens.clickRow(settings, R.id.options_lv, R.string.setting_sync_only_wifi);
        assertTrue(app.getUserPrefsManager().isSyncOnlyWifi());

        // On a mobile network with wifi-only on, the service stops itself without syncing, so the
        // server still holds no chunks.
        network(ConnectivityManager.TYPE_MOBILE);
        assertTrue(shadowOf(leaveHome()).isStoppedBySelf());
        assertEquals(0, serverChunks(book.id));

        // On wifi the service syncs, posts one success notification, and after three more seconds
        // of the main looper the notification is gone and the service has stopped itself.
        network(ConnectivityManager.TYPE_WIFI);
        AutoSyncService service = leaveHome();
        AppHost.idleUntil(() -> serverChunks(book.id) == 2);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppHost.idleUntil(() -> shadowOf(notifications).size() == 1);
        assertEquals(app.getString(R.string.sync_auto_success),
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(shadowOf(service).isStoppedBySelf());

        // Clicking the auto-sync row turns it off, after which leaving home starts a service that
        // stops itself at once.
        Screens.clickRow(settings, R.id.options_lv, R.string.setting_sync_auto);
        assertFalse(app.getUserPrefsManager().isAutoSync());
        assertTrue(shadowOf(leaveHome()).isStoppedBySelf());
    }

    @Test
    public void withoutTheServerOrANetworkTheSyncSaysWhy() throws Exception {
        onlineBookWithAWallet();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The server is stopped only after home is up; the menu's sync then ends in the
        // connection-failed toast.
        AppHost.stopServer(server);
        server = null;
        Screens.menu(home, R.string.app_sync);
        AppHost.idleUntil(() -> home.getString(R.string.app_connection_failed).equals(ShadowToast.getTextOfLatestToast()));

        // With no active network, the same menu item ends in the no-network toast instead.
        network(-1);
        Screens.menu(home, R.string.app_sync);
        AppHost.idleUntil(() -> home.getString(R.string.app_no_network).equals(ShadowToast.getTextOfLatestToast()));
    }
}
