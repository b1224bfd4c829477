/*
 * Passes a download-failed broadcast to a single listener. The intent's action is matched against
 * DOWNLOAD_FAILED_ACTION, and only on a match is DownloadFailedListener.onDownloadFailed called.
 */
package bravevex.lonicerabook.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloadFailedReceiver extends BroadcastReceiver {
    public final static String DOWNLOAD_FAILED_ACTION = "bravevex.lonicerabook.download.failed";

    public DownloadFailedReceiver() {
    }

    private DownloadFailedListener listener;

    /**
     * Replaces any earlier listener, so only the last one set is notified. Passing null stops
     * notifications.
     */
    public void setDownloadFailedListener(DownloadFailedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or a different action ends here without touching the listener.
        if (intent == null || !DOWNLOAD_FAILED_ACTION.equals(intent.getAction())) {
            return;
        }

        if (listener == null) {
            return;
        }

        listener.onDownloadFailed();
    }

    public interface DownloadFailedListener {
        void onDownloadFailed();
    }
}
