// Stand-in for the Baidu map SDK (not served by any registry): no map engine is loaded here.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
        // The stand-in MapView draws by itself, so there is no engine to start.
    }
}
