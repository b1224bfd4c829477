/*
 * Relays a transaction-finished broadcast to one TransactionFinishedListener.
 * onTransactionFinished is called only when the action equals TRANSACTION_FINISHED_ACTION and a
 * listener has been set.
 */
package bravevex.lonicerabook.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 账户变更完成广播接收器
 *
 */
public class TransactionFinishedReceiver extends BroadcastReceiver {
    public final static String TRANSACTION_FINISHED_ACTION = "bravevex.lonicerabook.transaction.finished";

    public TransactionFinishedReceiver() {
    }

    private TransactionFinishedListener listener;

    /**
     * Holds a single listener; a later call replaces the earlier one, and null disables
     * forwarding.
     */
    public void setTransactionFinishedListener(TransactionFinishedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or a non-matching action returns here, before the listener check.
        if (intent == null || !TRANSACTION_FINISHED_ACTION.equals(intent.getAction())) {
            return;
        }
        if (listener == null) {
            return;
        }

        listener.onTransactionFinished();
    }

    public interface TransactionFinishedListener {
        void onTransactionFinished();
    }
}
