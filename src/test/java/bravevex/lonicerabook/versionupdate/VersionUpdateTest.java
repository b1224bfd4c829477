package bravevex.lonicerabook.versionupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bravevex.android.sdk.http.Transport;
import bravevex.lonicerabook.AppHost;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.Screens;
import bravevex.lonicerabook.activity.home.HomeActivity;
import bravevex.lonicerabook.activity.setting.AboutActivity;
import bravevex.lonicerabook.request.version.AppCheckoutRequest;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {
    private StandInServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Null when the test already stopped the server to simulate no connection.
        if (server != null) {
            AppHost.stopServer(server);
        }
    }

    private static void pressVersionRow(AboutActivity about) {
        // Clicks the list row whose text is the version number label.
        Screens.clickRow(about, R.id.about_lv, R.string.app_version_number);
    }

    @Test
    public void homeFindsTheNewerVersionByItself_itsDownloadShowsProgressAndOpensTheInstaller() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Advances the main looper's clock by six seconds so the delayed automatic check runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The check's answer arrives asynchronously, so this waits until the confirm dialog is
        // actually showing.
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        // silent: no "checking" progress before it
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The title is the update title followed by the server's version name.
        assertEquals(home.getString(R.string.version_update_title) + " 1.1",
                ((TextView) confirm.findViewById(R.id.dialog_title_tv)).getText().toString());
        assertEquals("Sync is faster.", ((TextView) confirm.findViewById(R.id.message_tv)).getText().toString().trim());
        confirm.findViewById(R.id.done_tv).performClick();

        // Answers the permission request as granted, as the system would after the user allows it,
        // which lets the download start.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        shadowOf(home.getApplication()).grantPermissions(asked.requestedPermissions);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent started;
        // Skips any other services started earlier until the download service's intent turns up.
        do {
            started = shadowOf(home.getApplication()).getNextStartedService();
        } while (!DownloadNotifyService.class.getName().equals(started.getComponent().getClassName()));
        // Robolectric does not run started services by itself, so the service is built from the
        // captured intent and started here.
        ServiceController<DownloadNotifyService> download = Robolectric.buildService(DownloadNotifyService.class, started)
                .create().startCommand(0, 1);

        // The service stops itself once the download has finished and the installer has been
        // launched.
        AppHost.idleUntil(() -> shadowOf(download.get()).isStoppedBySelf());
        Intent install = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file must hold the full 262144 bytes.
        assertEquals(256 * 1024, new File(install.getData().getPath()).length());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification progress = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(home.getString(R.string.version_downloading), progress.tickerText);
        // The progress notification is ongoing, so it cannot be swiped away while the service
        // runs.
        assertTrue((progress.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        download.destroy();
        // Destroying the service removes its notification.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void aboutSaysWhenThereIsNoNewerVersionOrNoServer() throws Exception {
        // With the installed version code raised to 2, the server reports nothing newer, so the
        // check ends in the "no update" toast.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        pressVersionRow(about);
        AppHost.idleUntil(() -> about.getString(R.string.version_no_update).equals(ShadowToast.getTextOfLatestToast()));

        // Nulled so tearDown does not stop it a second time.
        AppHost.stopServer(server);
        server = null;
        pressVersionRow(about);
        AppHost.idleUntil(() -> about.getString(R.string.app_connection_failed).equals(ShadowToast.getTextOfLatestToast()));

    }

    @Test
    public void aFailedDownloadSaysSoInItsNotification_tappingItTriesAgain() throws Exception {
        // Fetches the version the download service receives as its "version" extra. A version code
        // of 1 makes the server return one.
        AppCheckoutRequest checkout = new AppCheckoutRequest();
        checkout.setVersionCode(1);
        AppVersion version = Transport.sendSync(checkout).data;
        // Kept so the restarted server answers on the same port the service uses.
        int port = server.getPort();
        server.stop();
        ServiceController<DownloadNotifyService> download = Robolectric.buildService(DownloadNotifyService.class,
                new Intent(app, DownloadNotifyService.class).putExtra("version", version)).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppHost.idleUntil(() -> shadowOf(notifications).size() == 1);
        // Inflates the notification's custom view so its hint text can be read.
        View shown = shadowOf(notifications).getAllNotifications().get(0).contentView.apply(app, new FrameLayout(app));
        assertEquals(app.getString(R.string.version_download_failed),
                ((TextView) shown.findViewById(R.id.download_hint_tv)).getText().toString());

        server = StandInServer.start(port);
        // The broadcast that tapping the failed notification sends. The retry then succeeds
        // against the restarted server.
        app.sendBroadcast(new Intent("bravevex.lonicerabook.download.failed"));
        AppHost.idleUntil(() -> shadowOf(download.get()).isStoppedBySelf());
        // A successful retry ends, like a first download, by opening the installer.
        assertEquals(Intent.ACTION_VIEW, shadowOf(download.get()).getNextStartedActivity().getAction());
    }
}
