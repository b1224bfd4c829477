/*
 * Relays a refreshing broadcast to one RefreshingListener. onRefreshing is called only when the
 * action equals REFRESHING_ACTION and a listener has been set.
 */
package bravevex.lonicerabook.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RefreshingReceiver extends BroadcastReceiver {
    public final static String REFRESHING_ACTION = "bravevex.lonicerabook.refreshing";

    public RefreshingReceiver() {
    }

    private RefreshingListener listener;

    /**
     * Holds a single listener; a later call replaces the earlier one, and null disables
     * forwarding.
     */
    public void setRefreshListener(RefreshingListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents and other actions return here without reaching the listener.
        if (intent == null || !REFRESHING_ACTION.equals(intent.getAction())) {
            return;
        }
        if (listener == null) {
            return;
        }

        listener.onRefreshing();
    }

    public interface RefreshingListener {
        void onRefreshing();
    }
}
