/*
 * Launches the app twice through AppHost and checks the chain of activities and the launcher
 * shortcut request. On a fresh install the launch passes through the welcome screen to home. Home
 * shows the default book as the only one, and a single shortcut-install broadcast targets
 * LaunchActivity. The second launch goes straight home and sends no new request.
 */
package bravevex.lonicerabook.activity.launch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bravevex.lonicerabook.AppHost;
import bravevex.lonicerabook.LoniceraApplication;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.home.HomeActivity;
import bravevex.lonicerabook.activity.welcome.WelcomeActivity;
import bravevex.lonicerabook.db.accountbook.AccountBookDao;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void freshInstallAsksForAShortcutAndWelcomesThenHomeShowsTheSeededBook_secondLaunchGoesHome() throws Exception {
        Activity home = AppHost.launch();
        // The whole list is compared, so both the order and the number of activities started
        // matter.
        assertEquals(Arrays.asList(LaunchActivity.class, WelcomeActivity.class, HomeActivity.class), AppHost.started);
        TextView title = (TextView) home.findViewById(R.id.title_text_tv);
        assertEquals(home.getString(R.string.accountbook_default), title.getText().toString());

        List<Intent> shortcuts = shortcutRequests();
        assertEquals(1, shortcuts.size());
        Intent shortcut = shortcuts.get(0);
        assertEquals(home.getString(R.string.app_alias), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(LaunchActivity.class.getName(), target.getComponent().getClassName());
        LoniceraApplication app = (LoniceraApplication) home.getApplication();
        assertEquals(1, AccountBookDao.getAll(app.getAccountBookDatabase()).size());

        AppHost.launch();
        // After the second launch the list holds only that launch's two activities.
        assertEquals(Arrays.asList(LaunchActivity.class, HomeActivity.class), AppHost.started);
        // Broadcasts accumulate across both launches, so a count still of one means the second
        // launch sent none.
        assertEquals(1, shortcutRequests().size());
    }

    private static List<Intent> shortcutRequests() {
        List<Intent> requests = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Only broadcasts with the launcher's install-shortcut action count.
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                requests.add(intent);
            }
        }
        return requests;
    }
}
