package bravevex.android.sdk.imagepicker;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * The folder on shared storage where picked, taken and compressed images wait; the camera app
 * writes into it too.
 */
public class ImageCache {
    private static File getDirectory() {
        return new File(Environment.getExternalStorageDirectory(), "youbohe/imagecache");
    }

    /** A new file in the folder; the ".jpg" gives croppers and uploads the image's format. */
    public static Uri generateUri() {
        File dir = getDirectory();
        dir.mkdirs();
        return Uri.fromFile(new File(dir, "IMG_" + System.currentTimeMillis() + "_" + System.nanoTime() + ".jpg"));
    }

    public static void clearCache() {
        File[] files = getDirectory().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
