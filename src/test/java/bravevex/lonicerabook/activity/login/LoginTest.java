/*
 * Logs in from home's drawer against a local server, after a sign-up and a logout have left an
 * account on it. A successful login leads to InitActivity, whose choice decides whether books made
 * before login move into the user's book database or stay in the one opened with -1. The tests
 * also follow the drawer's email text through login and logout, and check the wrong-password,
 * unknown-email and no-server paths.
 */
package bravevex.lonicerabook.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bravevex.lonicerabook.AppHost;
import bravevex.lonicerabook.LoniceraApplication;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.Screens;
import bravevex.lonicerabook.activity.home.HomeActivity;
import bravevex.lonicerabook.activity.init.InitActivity;
import bravevex.lonicerabook.activity.signup.SignupGreetActivity;
import bravevex.lonicerabook.bean.Account;
import bravevex.lonicerabook.bean.AccountType;
import bravevex.lonicerabook.bean.Visibility;
import bravevex.lonicerabook.db.accountbook.AccountBook;
import bravevex.lonicerabook.db.accountbook.AccountBookDao;
import bravevex.lonicerabook.db.work.AccountDao;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        if (server != null) {
            AppHost.stopServer(server);
        }
    }

    /**
     * Opens login by tapping the email text in the drawer header, fills both fields and taps
     * login. It returns without waiting, so callers wait on finishing or on a toast.
     */
    private static LoginActivity login(HomeActivity home, String email, String password) {
        home.findViewById(R.id.navigation).findViewById(R.id.email_tv).performClick();
        LoginActivity login = Screens.next(home, LoginActivity.class);
        ((EditText) login.findViewById(R.id.email_et)).setText(email);
        ((EditText) login.findViewById(R.id.password_et)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    @Test
    public void loginFromTheDrawerMergesTheBooksMadeBeforeAndLogoutLeaves() throws Exception {
        LoniceraApplication app = (LoniceraApplication) RuntimeEnvironment.getApplication();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class)).setup();
        HomeActivity home = controller.get();
        // Home's startup work settles before the test writes data or reads the current book.
        Screens.settle();
        SQLiteDatabase work = home.getWorkDatabase();
        // This wallet in the pre-login book is what the merge check later finds in the user's
        // book.
        AccountDao.add(work, new Account(AccountDao.nextId(work), "Wallet", AccountType.CASH, 12, Visibility.VISIBLE, "USD"));
        // Signing up and then logging out leaves bob's account on the server and the app without a
        // session, so the drawer shows the login prompt.
        Screens.signUp("bob@example.com");
        app.getAppPrefsManager().logout();
        TextView email = (TextView) home.findViewById(R.id.navigation).findViewById(R.id.email_tv);
        assertEquals(home.getString(R.string.com_login_or_sign), email.getText().toString());

        LoginActivity login = login(home, "bob@example.com", "secret1");
        AppHost.idleUntil(login::isFinishing);
        // After login, InitActivity asks about the books made before; ok with its default choice
        // merges them.
        InitActivity init = Screens.next(login, InitActivity.class);
        init.findViewById(R.id.ok_btn).performClick();
        AppHost.idleUntil(init::isFinishing);

        List<AccountBook> books = AccountBookDao.getAll(app.getAccountBookDatabase());
        // After the merge, the user's book database holds exactly one book with the wallet, and
        // the -1 database is left empty.
        assertEquals(1, books.size());
        assertEquals("Wallet", AccountDao.getVisibleAccounts(app.getWorkDatabase(books.get(0).id)).get(0).name);
        assertTrue(AccountBookDao.getAll(app.getAccountBookDatabase(-1L)).isEmpty());

        // Pausing and resuming lets home refresh the drawer header, which then shows the logged-in
        // email.
        controller.pause().resume();
        assertEquals("bob@example.com", email.getText().toString());
        Screens.drawer(home, home.getString(R.string.app_logout));
        // Confirming the logout dialog ends the session and brings back the login prompt.
        ShadowDialog.getLatestDialog().findViewById(R.id.done_tv).performClick();
        assertFalse(app.getAppPrefsManager().hasSession());
        assertEquals(home.getString(R.string.com_login_or_sign), email.getText().toString());
    }

    @Test
    public void wrongPasswordIsRefused_anUnknownEmailIsOfferedTheSignup_noServerFailsToConnect() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Screens.settle();
        Screens.signUp("bob@example.com");
        home.getAppPrefsManager().logout();

        // A wrong password shows the user-error toast, keeps the login screen open and starts no
        // session.
        LoginActivity login = login(home, "bob@example.com", "wrong12");
        AppHost.idleUntil(() -> login.getString(R.string.login_erro_user).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(home.getAppPrefsManager().hasSession());

        ((EditText) login.findViewById(R.id.email_et)).setText("nobody@example.com");
        login.findViewById(R.id.login_btn).performClick();
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.done_tv) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.done_tv).performClick();
        SignupGreetActivity greet = Screens.next(login, SignupGreetActivity.class);
        assertEquals("nobody@example.com", greet.getSignupEmail());
        assertEquals("wrong12", greet.getSignupPassword());

        // With the server stopped, the same login screen reports the connection failure and still
        // starts no session.
        AppHost.stopServer(server);
        server = null;
        login.findViewById(R.id.login_btn).performClick();
        AppHost.idleUntil(() -> login.getString(R.string.app_connection_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(home.getAppPrefsManager().hasSession());
    }

    @Test
    public void untickingTheMergeLeavesTheBooksMadeBeforeLoginWhereTheyWere() throws Exception {
        LoniceraApplication app = (LoniceraApplication) RuntimeEnvironment.getApplication();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Screens.settle();
        // The book opened before login, whose id must still head the -1 database afterwards.
        String before = home.getCurrentAccountBook().id;
        Screens.signUp("bob@example.com");
        app.getAppPrefsManager().logout();

        LoginActivity login = login(home, "bob@example.com", "secret1");
        AppHost.idleUntil(login::isFinishing);
        InitActivity init = Screens.next(login, InitActivity.class);
        // Clicking this row before ok turns off the merge, so the user's book database ends with
        // no books and the earlier book stays in the -1 database.
        init.findViewById(R.id.unlogin_ll).performClick();
        init.findViewById(R.id.ok_btn).performClick();
        AppHost.idleUntil(init::isFinishing);
        assertEquals(before, AccountBookDao.getAll(app.getAccountBookDatabase(-1L)).get(0).id);
        assertEquals(0, AccountBookDao.getCount(app.getAccountBookDatabase()));
    }
}
