package bravevex.lonicerabook.files;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * The store of account book covers and logos.
 */
public class AccountBookImageFileManager {

    private static File getDir(Context context) {
        File dir = new File(context.getFilesDir(), "account_book_image");
        dir.mkdirs();
        return dir;
    }

    public static File get(Context context, String fileName) {
        return new File(getDir(context), fileName);
    }

    /**
     * Whether path lies inside the store. Canonical paths resolve ".." first, and the trailing
     * separator keeps a sibling such as "account_book_image2" out.
     */
    public static boolean contains(Context context, String path) throws IOException {
        return new File(path).getCanonicalPath().startsWith(getDir(context).getCanonicalPath() + File.separator);
    }
}
