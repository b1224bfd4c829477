/*
 * Relays a user-delete broadcast to one UserDeleteListener. onUserDeleted is called only when the
 * action equals USER_DELETE_NOTIFICATION and a listener has been set.
 */
package bravevex.lonicerabook.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 用户删除通知的广播接收器
 *
 */
public class UserDeleteNotificationReceiver extends BroadcastReceiver {
    public final static String USER_DELETE_NOTIFICATION = "bravevex.lonicerabook.user.delete.notification";

    public UserDeleteNotificationReceiver() {
    }

    private UserDeleteListener listener;

    /**
     * Holds a single listener; a later call replaces the earlier one, and null disables
     * forwarding.
     */
    public void setUserDeleteListener(UserDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or a non-matching action returns here, before the listener check.
        if (intent == null || !USER_DELETE_NOTIFICATION.equals(intent.getAction())) {
            return;
        }

        if (listener == null) {
            return;
        }

        listener.onUserDeleted();
    }

    public interface UserDeleteListener {
        void onUserDeleted();
    }
}
