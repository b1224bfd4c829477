/*
 * Classifies a File as a directory or, by its file-name extension, as an image, audio, video,
 * archive, APK, PDF or text kind, with FILE for anything that matches none of these.
 * FileListFragment uses valueOf(File) to choose row icons, while FileChooserActivity passes a
 * constant along to decide what may be picked and how folders sort.
 */
package bravevex.lonicerabook.activity.fs;

import java.io.File;

/**
 * 文件类型
 *
 */
public enum FileType {
    /**
     * 目录
     */
    DIRECTORY,

    /**
     * 其他
     */
    FILE,

    /**
     * 图片
     */
    IMAGE,

    /**
     * 音频
     */
    AUDIO,

    /**
     * 视频
     */
    VIDEO,

    /**
     * 打包文件
     */
    PACKET,

    /**
     * android Package
     */
    APK,

    /**
     * pdf
     */
    PDF,

    /**
     * 纯文本
     */
    TEXT;

    /**
     * Each extension includes its leading dot and is matched without regard to case.
     */
    private static String[] IMAGES = {".png", ".gif", ".jpg", ".jpeg", ".bmp"};
    private static String[] AUDIOS = {".mp3", ".wav", ".ogg", ".midi", ".m4a"};
    private static String[] VIDEOS = {".mp4", ".rmvb", ".avi", ".flv"};
    private static String[] PACKETS = {".jar", ".rar", ".zip", ".gz", ".img"};
    private static String[] APKS = {".apk"};
    private static String[] PDFS = {".pdf"};
    private static String[] TEXTS = {".txt", ".java", ".c", ".cpp", ".xml", ".log", ".json"
            , ".py", ".csv", ".htm", ".html", ".js", ".php", ".jsp", ".asp"};

    /**
     * The extension is everything from the last dot, so "Book.PDF" gives ".PDF" and is PDF,
     * "a.tar.gz" gives ".gz" and is PACKET, and a name without a dot is FILE. Directories are
     * DIRECTORY whatever their name.
     */
    public static FileType valueOf(File file) {
        FileType result;
        if (file.isDirectory()) {
            result = DIRECTORY;
        } else {
            String name = file.getName();
            String extension = null;
            int index = name.lastIndexOf('.');
            if (index >= 0) {
                extension = name.substring(index);
            }

            if (contains(IMAGES, extension)) {
                result = IMAGE;
            } else if (contains(AUDIOS, extension)) {
                result = AUDIO;
            } else if (contains(VIDEOS, extension)) {
                result = VIDEO;
            } else if (contains(PACKETS, extension)) {
                result = PACKET;
            } else if (contains(APKS, extension)) {
                result = APK;
            } else if (contains(PDFS, extension)) {
                result = PDF;
            } else if (contains(TEXTS, extension)) {
                result = TEXT;
            } else {
                result = FILE;
            }
        }
        return result;
    }

    /**
     * A null extension never matches, which is how names without a dot end up as FILE.
     */
    private static boolean contains(String[] array, String str) {
        if (str == null) {
            return false;
        }

        for (int i = 0; i < array.length; i++) {
            if (str.equalsIgnoreCase(array[i])) {
                return true;
            }
        }

        return false;
    }
}
