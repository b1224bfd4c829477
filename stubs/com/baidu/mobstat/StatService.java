// Stand-in for the Baidu statistics SDK, whose served jar does not load on a JVM (its classes lack
// stack map frames). A statistics service is not rebuilt: the calls are accepted and nothing is
// collected or sent.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void setAppChannel(Context context, String channel, boolean withManifest) {
    }

    public static void setOn(Context context, int exceptionLog) {
    }

    public static void setDebugOn(boolean debug) {
    }

    public static void setSessionTimeOut(int seconds) {
    }

    public static void setLogSenderDelayed(int seconds) {
    }

    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int intervalHours, boolean onlyWifi) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }

    public static void onEvent(Context context, String id, String label) {
    }
}
