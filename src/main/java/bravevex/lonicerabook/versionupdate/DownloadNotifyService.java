/*
 * Downloads an APK for the AppVersion in its start intent and shows the progress in one custom
 * notification. onCreate builds the notification and registers a receiver, so swiping the
 * notification away stops the service. onStartCommand starts FileDownloader with a
 * MyDownloadListener, which redraws the notification on progress or failure. After a failure,
 * tapping the notification's download view restarts the download. On success the file path goes to
 * Intents.install, the status bar is collapsed and the service stops. onDestroy unregisters the
 * receivers and removes the notification.
 */
package bravevex.lonicerabook.versionupdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;
import java.lang.reflect.Method;

import bravevex.android.sdk.download.DownloadListener;
import bravevex.android.sdk.download.FileDownloader;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.receiver.DownloadFailedReceiver;
import bravevex.lonicerabook.receiver.DownloadSuccessReceiver;
import bravevex.lonicerabook.receiver.UserDeleteNotificationReceiver;
import bravevex.lonicerabook.utils.FormatUtils;
import bravevex.lonicerabook.utils.Intents;

/**
 * App版本的下载通知服务
 */
public class DownloadNotifyService extends Service {
    private NotificationManager manager;
    /**
     * Every notify and cancel call uses this one id, so each new state replaces the previous
     * notification instead of adding another.
     */
    private final int NOTIFY_ID = 0;
    private Notification notification;
    private RemoteViews remoteViews;
    private DownloadFailedReceiver failedReceiver;
    private DownloadSuccessReceiver successReceiver;
    private AppVersion version;
    private UserDeleteNotificationReceiver userDeleteReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        remoteViews = new RemoteViews(getPackageName(), R.layout.app_download_notification);
        // Shows the time the service was created; this text is not updated later.
        remoteViews.setTextViewText(R.id.download_time_tv, FormatUtils.formatHourMinute(System.currentTimeMillis()));
        notification = new Notification(R.drawable.app_icon, getString(R.string.version_downloading), System.currentTimeMillis());

        notification.contentView = remoteViews;

        Intent notifyIntent = new Intent();
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notifyIntent, 0);
        notification.contentIntent = notifyPendingIntent;

        userDeleteReceiver = new UserDeleteNotificationReceiver();
        userDeleteReceiver.setUserDeleteListener(new UserDeleteNotificationReceiver.UserDeleteListener() {
            @Override
            public void onUserDeleted() {
                stopSelf();
            }
        });
        // 用户删除通知时停止服务
        IntentFilter intentFilter = new IntentFilter("bravevex.lonicerabook.user.delete.notification");
        // Listens for the same action that deleteIntent broadcasts below, so dismissing the
        // notification calls stopSelf.
        registerReceiver(userDeleteReceiver, intentFilter);

        Intent intent = new Intent("bravevex.lonicerabook.user.delete.notification");
        // Every broadcast PendingIntent here uses request code 0 and flags 0. They stay distinct
        // only because each one uses a different action.
        PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);

        notification.deleteIntent = pi;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            version = (AppVersion) intent.getSerializableExtra("version");
            if (version != null) {
                // Clears any earlier notification and calls removeCache for this url before
                // downloading, so each start begins from a cleared cache entry.
                manager.cancel(NOTIFY_ID);
                FileDownloader.removeCache(getApplicationContext(), version.url, "apk");
                FileDownloader.download(getApplicationContext(), version.url, new MyDownloadListener(), "apk");
            }
        }
        super.onStartCommand(intent, flags, startId);
        // If the system kills the service, it restarts it with the same intent. The version extra
        // is delivered again and the download starts over.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The success and failed receivers exist only after their notify method has run, so each
        // one is unregistered only if it was created.
        if (successReceiver != null) {
            unregisterReceiver(successReceiver);
            successReceiver = null;
        }
        if (failedReceiver != null) {
            unregisterReceiver(failedReceiver);
            failedReceiver = null;
        }
        if (userDeleteReceiver != null) {
            unregisterReceiver(userDeleteReceiver);
        }
        manager.cancel(NOTIFY_ID);
    }

    /**
     * 通知App正在下载
     *
     * @param progress 百分数。 10代表10%
     */
    public void notifyDownloading(int progress) {
        notification.contentView.setProgressBar(R.id.download_progress_bar, 100, progress, false);
        // Shows the progress area and hides the hint text, the reverse of what the failed and
        // success states set.
        notification.contentView.setViewVisibility(R.id.download_progress_bar_warper, View.VISIBLE);
        notification.contentView.setViewVisibility(R.id.download_hint_tv, View.GONE);

        Intent notifyIntent = new Intent();
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notifyIntent, 0);
        notification.contentView.setOnClickPendingIntent(R.id.download, notifyPendingIntent);
        // Ongoing notifications can't be swiped away during a download. Plain assignment also
        // clears the FLAG_AUTO_CANCEL left by an earlier failure.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        manager.notify(NOTIFY_ID, notification);
    }

    /**
     * 通知下载失败
     */
    public void notifyDownloadFailed(DownloadFailedReceiver.DownloadFailedListener listener) {
        notification.contentView.setViewVisibility(R.id.download_progress_bar_warper, View.GONE);
        notification.contentView.setViewVisibility(R.id.download_hint_tv, View.VISIBLE);
        notification.contentView.setTextViewText(R.id.download_hint_tv, getString(R.string.version_download_failed));
        // Unregisters the previous failed receiver first, so repeated failures don't leave several
        // receivers that each restart the download.
        if (failedReceiver != null) {
            unregisterReceiver(failedReceiver);
        }
        failedReceiver = new DownloadFailedReceiver();
        failedReceiver.setDownloadFailedListener(listener);
        // The listener runs when the notification's download view broadcasts this action, which is
        // how a failed download is retried.
        registerReceiver(failedReceiver, new IntentFilter("bravevex.lonicerabook.download.failed"));

        Intent intent = new Intent("bravevex.lonicerabook.download.failed");
        PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
        notification.contentView.setOnClickPendingIntent(R.id.download, pi);
        // FLAG_AUTO_CANCEL removes the notification once tapped. A failed notification can also be
        // swiped away, which fires deleteIntent and stops the service.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        manager.notify(NOTIFY_ID, notification);
    }

    /**
     * Works like notifyDownloadFailed but with the success text and action. The listener runs when
     * the notification's download view is tapped.
     */
    public void notifyDownloadSuccess(DownloadSuccessReceiver.DownloadSuccessListener listener) {
        notification.contentView.setViewVisibility(R.id.download_progress_bar_warper, View.GONE);
        notification.contentView.setViewVisibility(R.id.download_hint_tv, View.VISIBLE);
        notification.contentView.setTextViewText(R.id.download_hint_tv, getString(R.string.version_download_success));
        if (successReceiver != null) {
            unregisterReceiver(successReceiver);
        }
        successReceiver = new DownloadSuccessReceiver();
        successReceiver.setDownloadSuccessListener(listener);
        registerReceiver(successReceiver, new IntentFilter("bravevex.lonicerabook.download.success"));

        Intent intent = new Intent("bravevex.lonicerabook.download.success");
        PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
        notification.contentView.setOnClickPendingIntent(R.id.download, pi);
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        manager.notify(NOTIFY_ID, notification);
    }

    /**
     * Receives FileDownloader callbacks. One instance is reused across retries, so lastPercent
     * must be reset before each new download.
     */
    private final class MyDownloadListener implements DownloadListener {
        /**
         * 只有比当前进度更大的进度更新时才有效
         */
        private int lastPercent = 0;

        public MyDownloadListener() {
            lastPercent = 0;
        }

        @Override
        public void onSuccess(File file) {
            // Passes the file path to Intents.install, collapses the notification panel, then
            // stops the service, which also cancels the notification in onDestroy.
            Intents.install(getApplicationContext(), file.getAbsolutePath());
            collapseStatusBar(getApplicationContext());
            stopSelf();//自己停止掉自己
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            int progress = 0;
            if (totalSize != 0) {
                // Integer percent, rounded down. For example, 512 of 2048 bytes gives 25. A total
                // of 0 leaves progress at 0, so nothing is drawn.
                progress = (int) ((double) bytesWritten / (double) totalSize * 100d);
            }
            // Only a higher percent than the last one is drawn, which limits notify calls to one
            // per new percent.
            if (progress > lastPercent) {
                notifyDownloading(progress);
                lastPercent = progress;
            }
        }

        @Override
        public void onFailure(int statusCode, Exception e) {
            notifyDownloadFailed(new DownloadFailedReceiver.DownloadFailedListener() {

                @Override
                public void onDownloadFailed() {
                    if (version != null) {
                        // Resetting lastPercent lets the retry show progress from the start.
                        // Without it, updates stay hidden until the new download passes the old
                        // percent.
                        lastPercent = 0;
                        FileDownloader.download(getApplicationContext(), version.url, MyDownloadListener.this, "apk");
                    }
                }
            });
        }

    }

    /**
     * Collapses the status bar panel through reflection on android.app.StatusBarManager. API 17
     * and later use the method collapsePanels, older releases use collapse. Any exception is
     * printed and otherwise ignored.
     */
    public static final void collapseStatusBar(Context context) {
        Object statusBar = context.getSystemService("statusbar");
        try {
            Class<?> sb = Class.forName("android.app.StatusBarManager");
            Method collapse;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                collapse = sb.getMethod("collapsePanels");
            } else {
                collapse = sb.getMethod("collapse");
            }
            collapse.invoke(statusBar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
