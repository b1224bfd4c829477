/*
 * Forwards a close broadcast to one registered callback. The owner sets a CloseListener, and
 * onReceive calls it only for intents whose action equals CLOSE_ACTION.
 */
package bravevex.lonicerabook.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 关闭当前页面的广播接收者
 *
 */
public class CloseReceiver extends BroadcastReceiver {
    public final static String CLOSE_ACTION = "bravevex.lonicerabook.close";

    public CloseReceiver() {
    }

    private CloseListener listener;

    public void setCloseListener(CloseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other action returns early, so other actions in a shared filter
        // cannot trigger a close.
        if (intent == null || !CLOSE_ACTION.equals(intent.getAction())) {
            return;
        }

        // With no listener set, a matching broadcast is dropped without effect.
        if (listener == null) {
            return;
        }

        listener.onClose();
    }

    public interface CloseListener {
        void onClose();
    }
}
