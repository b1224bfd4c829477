package bravevex.lonicerabook.utils;

import android.os.SystemClock;

/**
 * Tells a switch between the app's own screens from a return from the background: a guarded
 * screen that resumes within a short time of the last pause counts as still in the foreground.
 */
public class ActivityMonitor {
    private static final long SWITCH_WINDOW_MS = 2000;
    private static long lastPause = -1;

    public static void notifyActivityPause() {
        lastPause = SystemClock.elapsedRealtime();
    }

    /**
     * False before any pause, so a cold start counts as coming from the background.
     */
    public static boolean isAppRunningForeground() {
        return lastPause >= 0 && SystemClock.elapsedRealtime() - lastPause < SWITCH_WINDOW_MS;
    }
}
