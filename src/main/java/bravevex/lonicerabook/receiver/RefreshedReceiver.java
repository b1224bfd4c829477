/*
 * Relays a refreshed broadcast to one RefreshedListener. onRefreshed is called only when the
 * action equals REFRESHED_ACTION and a listener has been set.
 */
package bravevex.lonicerabook.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RefreshedReceiver extends BroadcastReceiver {
    public final static String REFRESHED_ACTION = "bravevex.lonicerabook.refreshed";

    public RefreshedReceiver() {
    }

    private RefreshedListener listener;

    /**
     * Holds a single listener; a later call replaces the earlier one, and null disables
     * forwarding.
     */
    public void setRefreshedListener(RefreshedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents and other actions return here without reaching the listener.
        if (intent == null || !REFRESHED_ACTION.equals(intent.getAction())) {
            return;
        }
        if (listener == null) {
            return;
        }

        listener.onRefreshed();
    }

    public interface RefreshedListener {
        void onRefreshed();
    }
}
