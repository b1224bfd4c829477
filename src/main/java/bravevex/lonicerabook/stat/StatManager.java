/*
 * Static wrappers that pass page-start, page-end and event calls, with their context and names
 * unchanged, to the imported StatService analytics library.
 */
package bravevex.lonicerabook.stat;

import android.content.Context;

import com.baidu.mobstat.StatService;

public class StatManager {

    public static final boolean STAT_OPENED = true;

    public static void onPageStart(Context context, String pageName) {
        StatService.onPageStart(context, pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        StatService.onPageEnd(context, pageName);
    }

    public static void onEvent(Context context, String id, String label) {
        StatService.onEvent(context, id, label);
    }

}
