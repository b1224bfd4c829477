/*
 * Relays a notification-click broadcast to one NotificationClickListener. The listener is called
 * only when the intent's action equals ACTION and a listener is set.
 */
package bravevex.lonicerabook.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 通知被点击时的广播接收器
 *
 */
public class NotificationClickReceiver extends BroadcastReceiver {
    /**
     * This action uses a different prefix from the other receivers in this package, so senders
     * should use this constant rather than rebuild the string.
     */
    public final static String ACTION = "bravevex.android.sdk.receiver.NotificationClick";

    public NotificationClickReceiver() {
    }

    private NotificationClickListener listener;

    public void setNotificationClickListener(NotificationClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents and other actions are ignored.
        if (intent == null || !ACTION.equals(intent.getAction())) {
            return;
        }

        if (listener == null) {
            return;
        }

        listener.onNotificationClick();
    }

    public interface NotificationClickListener {
        void onNotificationClick();
    }
}
