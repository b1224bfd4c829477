/*
 * Posts and cancels notifications through the NotificationManager. notifyIntent takes both the
 * notification id and the PendingIntent request code from the title's hash, so a second call with
 * the same title replaces the earlier notification and its tap target. notifyMessage takes an
 * explicit id, which cancel also uses.
 */
package bravevex.lonicerabook.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import bravevex.lonicerabook.R;

public class NotificationUtils {

    /**
     * An auto-cancelling notification whose tap starts intent. One of each title is shown at a
     * time.
     */
    public static void notifyIntent(Context context, String ticker, String title, String content, Intent intent) {
        int id = title.hashCode();
        // FLAG_UPDATE_CURRENT reuses the PendingIntent for this request code and replaces its
        // extras with those of the new intent.
        PendingIntent pending = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.app_icon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pending)
                .setAutoCancel(true);
        manager(context).notify(id, builder.build());
    }

    public static void notifyMessage(Context context, int id, int smallIconRes, String message) {
        // No content intent and no auto-cancel: it opens nothing when tapped, and it stays until
        // cancel is called with the same id or the user clears it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(smallIconRes)
                .setTicker(message)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message);
        manager(context).notify(id, builder.build());
    }

    public static void cancel(Context context, int id) {
        manager(context).cancel(id);
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
