/*
 * Shows a text to the user as a long-duration toast for the given context.
 */
package bravevex.lonicerabook.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showCustom(Context appContext, String text) {
        Toast.makeText(appContext, text, Toast.LENGTH_LONG).show();
    }
}
