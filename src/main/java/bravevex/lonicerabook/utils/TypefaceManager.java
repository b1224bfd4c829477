/*
 * Caches Typeface objects loaded from app assets by path. Later requests for the same path return
 * the cached instance instead of loading the asset again.
 */
package bravevex.lonicerabook.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class TypefaceManager {

    private static final Map<String, Typeface> map = new HashMap<>();


    public static Typeface getTypeface(Context context, String path) {
        Typeface typeface = map.get(path);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), path);
            map.put(path, typeface);
        }

        return typeface;
    }

}
