/*
 * Small file helpers: copying through java.nio Files with replacement, by File or by path, and
 * deleting one path, which reports failure as false rather than as an exception.
 */
package bravevex.lonicerabook.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtils {

    /**
     * Replaces dst if it exists.
     */
    public static void copyFile(File src, File dst) throws IOException {
        Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public static void copyFile(String srcPath, String dstPath) throws IOException {
        copyFile(new File(srcPath), new File(dstPath));
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
