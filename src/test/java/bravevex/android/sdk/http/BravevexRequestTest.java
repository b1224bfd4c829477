package bravevex.android.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import bravevex.lonicerabook.AppHost;
import bravevex.lonicerabook.LoniceraApplication;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.login.LoginActivity;
import bravevex.lonicerabook.activity.user.UserProfileActivity;
import bravevex.lonicerabook.bean.User;
import bravevex.lonicerabook.prefs.AppPrefsManager;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BravevexRequestTest {

    /** A screen's request answered 401 logs the user out and opens the login screen. */
    @Test
    public void aStaleTokenLogsOutAndOpensTheLogin() throws Exception {
        StandInServer server = AppHost.startServer();
        try {
            LoniceraApplication app = (LoniceraApplication) RuntimeEnvironment.getApplication();
            AppPrefsManager prefs = app.getAppPrefsManager();
            // Seeds a session whose token is "stale", which the profile screen's request then
            // carries.
            prefs.setUser(new User(new JSONObject().put("id", 10001).put("email", "ann@example.com").put("token", "stale")));
            // setup runs create, start and resume on the profile screen.
            UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                    new Intent(app, UserProfileActivity.class)).setup().get();

            // Runs the main looper and waits up to 10 s for the toast to appear.
            AppHost.idleUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals(app.getString(R.string.app_unauthorized), ShadowToast.getTextOfLatestToast());
            assertFalse(prefs.hasSession());
            // The login screen is the next activity started from the profile screen.
            Intent next = shadowOf(profile).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            AppHost.stopServer(server);
        }
    }
}
