package bravevex.lonicerabook.files;

import android.content.Context;

import java.io.File;
import java.util.UUID;

/**
 * A private directory for files that live only until clear, such as crop results.
 */
public class TempFileManager {

    private static File getDir(Context context) {
        File dir = new File(context.getCacheDir(), "temp");
        dir.mkdirs();
        return dir;
    }

    public static File getFile(Context context, String name) {
        return new File(getDir(context), name);
    }

    /**
     * A new file name with the given extension, e.g. "png".
     */
    public static File getRandomFile(Context context, String ext) {
        return getFile(context, UUID.randomUUID() + "." + ext);
    }

    public static void clear(Context context) {
        File[] files = getDir(context).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }
}
