/*
 * Starts the TimeService background service each time this receiver runs; the intent's action is
 * never checked, so any broadcast delivered here starts the service.
 */
package bravevex.lonicerabook.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bravevex.lonicerabook.service.TimeService;

/**
 * 开机启动接收者
 *
 */
public class BootCompletedReceiver extends BroadcastReceiver {
    public BootCompletedReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //启动后台服务
        Intent pushService = new Intent(context, TimeService.class);
        context.startService(pushService);
    }
}
