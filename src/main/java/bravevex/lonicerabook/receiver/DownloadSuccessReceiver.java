/*
 * Passes a download-success broadcast to a single listener. The intent's action is matched against
 * DOWNLOAD_SUCCESS_ACTION, and only on a match is DownloadSuccessListener.onDownloadSuccess
 * called.
 */
package bravevex.lonicerabook.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloadSuccessReceiver extends BroadcastReceiver {
    public DownloadSuccessReceiver() {
    }

    public final static String DOWNLOAD_SUCCESS_ACTION = "bravevex.lonicerabook.download.success";

    private DownloadSuccessListener listener;

    /**
     * Replaces any earlier listener, so only the last one set is notified. Passing null stops
     * notifications.
     */
    public void setDownloadSuccessListener(DownloadSuccessListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or a different action ends here without touching the listener.
        if (intent == null || !DOWNLOAD_SUCCESS_ACTION.equals(intent.getAction())) {
            return;
        }

        if (listener == null) {
            return;
        }

        listener.onDownloadSuccess();
    }

    public interface DownloadSuccessListener {
        void onDownloadSuccess();
    }
}
