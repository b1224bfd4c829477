package bravevex.lonicerabook.activity.launch;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bravevex.lonicerabook.AppHost;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.home.HomeActivity;
import bravevex.lonicerabook.activity.welcome.WelcomeActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void freshInstallWelcomesThenHomeShowsTheSeededBook_secondLaunchGoesHome() throws Exception {
        Activity home = AppHost.launch();
        assertEquals(Arrays.asList(LaunchActivity.class, WelcomeActivity.class, HomeActivity.class), AppHost.started);
        TextView title = (TextView) home.findViewById(R.id.title_text_tv);
        assertEquals(home.getString(R.string.accountbook_default), title.getText().toString());

        AppHost.launch();
        assertEquals(Arrays.asList(LaunchActivity.class, HomeActivity.class), AppHost.started);
    }
}
