package bravevex.lonicerabook.crash;

import android.util.Log;

/**
 * Where the failures of requests are recorded, all in one place.
 */
public class ExceptionHandler {
    private static final String TAG = "ExceptionHandler";

    public static void handler(Exception e) {
        Log.w(TAG, "Request failed.", e);
    }
}
