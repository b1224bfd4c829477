/*
 * Checks AppPrefsManager's session handling. Before login the user id is -1, setUser stores the
 * id, token and email from the user JSON, and logout clears the session. The current account book
 * id is kept per user: the value set while logged out is not seen by user 7, and it returns after
 * logout.
 */
package bravevex.lonicerabook.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import bravevex.lonicerabook.bean.User;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppPrefsManagerTest {

    @Test
    public void keepsTheLoggedInUserAndTheirSettingsUntilLogout() throws Exception {
        AppPrefsManager prefs = AppPrefsManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(-1, prefs.getUserId());
        prefs.getUserPrefsManager().setCurrentAccountBookId("offline");

        prefs.setUser(new User(new JSONObject("{\"id\": 7, \"email\": \"a@b.c\", \"token\": \"t7\"}")));
        // The instance is fetched again, so the reads that follow go through getInstance after
        // setUser.
        prefs = AppPrefsManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(7, prefs.getUserId());
        assertEquals("t7", prefs.getUserToken());
        assertEquals("a@b.c", prefs.getUserEmail());
        assertTrue(prefs.hasSession());
        assertNull(prefs.getUserPrefsManager().getCurrentAccountBookId());
        prefs.getUserPrefsManager().setCurrentAccountBookId("online");

        prefs.logout();
        assertEquals(-1, prefs.getUserId());
        assertFalse(prefs.hasSession());
        assertEquals("offline", prefs.getUserPrefsManager().getCurrentAccountBookId());
    }
}
