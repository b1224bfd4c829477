/*
 * Relays a user-login broadcast to one LoginListener. onUserLogin is called only when the action
 * equals LOGIN_ACTION and a listener has been set.
 */
package bravevex.lonicerabook.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 用户登录广播接收器
 *
 */
public class LoginReceiver extends BroadcastReceiver {
    public final static String LOGIN_ACTION = "bravevex.lonicerabook.login";

    public LoginReceiver() {
    }

    private LoginListener listener;

    /**
     * Holds a single listener; a later call replaces the earlier one, and null disables
     * forwarding.
     */
    public void setUserLoginListener(LoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents and other actions are ignored.
        if (intent == null || !LOGIN_ACTION.equals(intent.getAction())) {
            return;
        }
        if (listener == null) {
            return;
        }

        listener.onUserLogin();
    }

    public interface LoginListener {
        void onUserLogin();
    }
}
