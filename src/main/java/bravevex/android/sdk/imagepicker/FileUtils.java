/*
 * Helpers for the image picker: one turns a picked file: or content: URI into a path, the other
 * copies a file byte for byte and reports any IOException as false.
 */
package bravevex.android.sdk.imagepicker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /**
     * The file path behind a file: or content: URI, or null when the provider names none.
     */
    public static String getSmartFilePath(Context context, Uri uri) {
        // A file: URI already carries its path, so no provider query is made.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any other scheme asks the content resolver for the single DATA column, and only the
        // first row is read.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                null, null, null);
        // A null cursor is treated as no path.
        if (cursor == null) {
            return null;
        }
        // The finally closes the cursor whether or not a row was found.
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Returns false instead of throwing, also for a null source. */
    public static boolean copyFile(String srcPath, String dstPath) {
        if (srcPath == null || dstPath == null) {
            return false;
        }
        // The nested finally blocks close the output before the input, each even when a write
        // throws; an IOException from opening, reading, writing or closing ends in false.
        try {
            InputStream is = new FileInputStream(srcPath);
            try {
                OutputStream os = new FileOutputStream(dstPath);
                try {
                    // Copies in 8 KB blocks until read returns -1 at end of file.
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = is.read(buffer)) != -1) {
                        os.write(buffer, 0, count);
                    }
                } finally {
                    os.close();
                }
            } finally {
                is.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
