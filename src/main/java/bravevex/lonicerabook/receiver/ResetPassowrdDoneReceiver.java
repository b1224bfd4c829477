/*
 * Runs a stored Callable when a broadcast with this class's ACTION arrives. Nothing is read from
 * the intent, and the callback receives null as its argument.
 */
package bravevex.lonicerabook.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bravevex.lonicerabook.utils.Callable;

/**
 * 密码重置完成的广播接收器
 *
 */
public class ResetPassowrdDoneReceiver extends BroadcastReceiver {
    public final static String ACTION = "bravevex.lonicerabook.resetpassword.done";

    public ResetPassowrdDoneReceiver() {
    }

    /**
     * Only one callback is kept; setCallable overwrites the previous one, and null makes matching
     * broadcasts do nothing.
     */
    private Callable<Void> callable;

    public void setCallable(Callable<Void> callable) {
        this.callable = callable;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION.equals(intent.getAction())) {
            return;
        }

        if (callable == null) {
            return;
        }

        // Null is passed because the intent carries nothing this receiver forwards.
        callable.call(null);
    }

}
