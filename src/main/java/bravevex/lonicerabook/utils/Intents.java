package bravevex.lonicerabook.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class Intents {

    /**
     * Asks the launcher for a desktop shortcut to the activity. The shortcut's intent carries
     * exported=true, by which the activity knows it was opened from the desktop.
     */
    public static void shortcut(Context context, String name, int iconResId, Class<?> activityClass) {
        Intent launch = new Intent(context, activityClass);
        launch.setAction(Intent.ACTION_MAIN);
        launch.putExtra("exported", true);
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconResId));
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        context.sendBroadcast(intent);
    }

    /**
     * Opens the package installer on the APK; context may be the application.
     */
    public static void install(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
