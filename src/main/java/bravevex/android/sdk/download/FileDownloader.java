/*
 * Starts a download of a URL into a FileCache keyed by that URL. The cache's main directory is a
 * fixed subfolder of DeviceUtils.getAvailableStorageDirectory and its reserve is the app cache
 * directory; file names come from Md5FileNameGenerator with the caller's extension. removeCache
 * builds the same directories and generator so that it deletes the file download wrote; the two
 * must stay in step.
 */
package bravevex.android.sdk.download;

import android.content.Context;

import java.io.File;

import bravevex.lonicerabook.utils.DeviceUtils;

public class FileDownloader {
    private static final String FILE_DOWNLIAD_DIR = "/youbohe/download";

    public static void download(Context context, String url, DownloadListener listener, final String ext) {
        FileRequest req = new FileRequest();
        req.setUrl(url);
        req.setFileResponseListener(listener);
        req.setCacheKey(url);
        FileCache cache = new FileCache(
                new File(DeviceUtils.getAvailableStorageDirectory(context),FILE_DOWNLIAD_DIR),
                context.getCacheDir());
        cache.setFileNameGenerator(new Md5FileNameGenerator() {
            @Override
            public String extension(String cacheKey) {
                return ext;
            }
        });
        // Reads and writes in 512 KiB chunks, so progress is posted about once per chunk.
        cache.setBufferSize(512 * 1024);
        req.setCache(cache);
        // Returns at once; the listener's callbacks arrive later through FileTransport's handler.
        FileTransport.send(context, req);
    }

    public static void removeCache(Context context, String url, final String ext) {
        FileCache cache = new FileCache(
                new File(DeviceUtils.getAvailableStorageDirectory(context), FILE_DOWNLIAD_DIR),
                context.getCacheDir());
        cache.setFileNameGenerator(new Md5FileNameGenerator() {
            @Override
            public String extension(String cacheKey) {
                return ext;
            }
        });
        cache.remove(url);
    }
}
