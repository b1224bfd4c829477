package bravevex.lonicerabook.utils;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image formats are bare file extensions such as "png" or "jpg".
 */
public class BitmapUtil {

    public static String getImageUriFormat(Uri uri) {
        return getImagePathFormat(uri.getPath());
    }

    /**
     * The extension of the file name, or "" when it has none.
     */
    public static String getImagePathFormat(String path) {
        String name = path == null ? "" : new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * Only png keeps PNG; anything else, empty included, is written as JPEG.
     */
    public static Bitmap.CompressFormat getCompressFormat(String formatName) {
        return "png".equalsIgnoreCase(formatName) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
    }

    public static void saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(format, quality, out);
        } finally {
            out.close();
        }
    }
}
