/*
 * Background service that runs a single silent SyncTask when started, but only if the device is
 * online, a session exists and auto sync is on. If sync is limited to Wi-Fi, Wi-Fi must also be in
 * use. In every case the service stops itself: at once when a check fails or the sync fails, and
 * three seconds after a success notification.
 */
package bravevex.lonicerabook.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import bravevex.lonicerabook.LoniceraApplication;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.task.SyncTask;
import bravevex.lonicerabook.utils.DeviceUtils;
import bravevex.lonicerabook.utils.ExclusiveTask;
import bravevex.lonicerabook.utils.NotificationUtils;

public class AutoSyncService extends Service {

    private SyncTask syncTask;
    /**
     * This handler is created together with the service, so the delayed cancel-and-stop runs on
     * the main thread's looper.
     */
    private Handler handler = new Handler();
    private LoniceraApplication app;

    public AutoSyncService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = (LoniceraApplication) getApplication();
        syncTask = new SyncTask(app);
        syncTask.setSlient(true);
        syncTask.setTaskListener(new ExclusiveTask.TaskListener() {
            @Override
            public void onTaskSuccess() {
                // The notification id is the current time in whole seconds. For example, 5,400 ms
                // gives 5, and the same id later cancels the notification.
                final int reqCode = (int) (System.currentTimeMillis() / 1000);
                NotificationUtils.notifyMessage(getApplicationContext(), reqCode,
                        R.drawable.app_icon, getApplicationContext().getString(R.string.sync_auto_success));

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NotificationUtils.cancel(app, reqCode);
                        stopSelf();
                    }
                }, 3000);
            }

            @Override
            public void onTaskFailed(int error) {
                stopSelf();
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The checks run in this order, and the first one that fails stops the service without
        // syncing.
        if (!DeviceUtils.isNetworkAvailable(app)) {
            stopSelf();
        } else if (!app.getAppPrefsManager().hasSession()) {
            stopSelf();
        } else if (!app.getUserPrefsManager().isAutoSync()) {
            stopSelf();
        } else if (app.getUserPrefsManager().isSyncOnlyWifi() && !DeviceUtils.isNetworkWifi(app)) {
            stopSelf();
        } else {
            syncTask.execute();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
