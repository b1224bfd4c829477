/*
 * Service whose only job is to keep a TimeTickReceiver registered for the system's once-a-minute
 * time-tick broadcast for as long as the service lives. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package bravevex.lonicerabook.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import bravevex.lonicerabook.receiver.TimeTickReceiver;

public class TimeService extends Service {

    private TimeTickReceiver timeTickReceiver;

    public TimeService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerTimeTickReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The platform delivers time-tick broadcasts only to receivers registered in code, not to
     * those declared in the manifest, so the receiver is registered here at runtime.
     */
    private void registerTimeTickReceiver() {
        timeTickReceiver = new TimeTickReceiver();

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);

        registerReceiver(timeTickReceiver, intentFilter);
    }

    private void unregisterTimeTickReceiver() {
        // Skips unregistering if the receiver was never created.
        if (timeTickReceiver != null) {
            unregisterReceiver(timeTickReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterTimeTickReceiver();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
