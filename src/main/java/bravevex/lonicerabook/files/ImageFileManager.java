package bravevex.lonicerabook.files;

import android.content.Context;

import java.io.File;

/**
 * The store of downloaded and saved images, such as user avatars.
 */
public class ImageFileManager {

    public static File getImageDir(Context context) {
        File dir = new File(context.getFilesDir(), "image");
        dir.mkdirs();
        return dir;
    }

    public static File get(Context context, String fileName) {
        return new File(getImageDir(context), fileName);
    }
}
