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
 * 核心注册完成的广播接收器
 *
 */
public class SignupDoneReceiver extends BroadcastReceiver {
    final public static String ACTION = "bravevex.lonicerabook.signup.done";

    public SignupDoneReceiver() {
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
