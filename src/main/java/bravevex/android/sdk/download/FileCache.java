/*
 * Stores downloaded data as files whose names a FileNameGenerator derives from a string key, under
 * a main directory, with an optional reserve directory used when the main one cannot be created.
 * put streams an InputStream into the key's file, either replacing it or appending to it, and
 * reports progress through a CopyListener that can stop the copy. get and remove resolve the same
 * key to the same path through getFile, so the generator must stay the same between a put and a
 * later get. clear empties both directories.
 */
package bravevex.android.sdk.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件缓存，可实现获取缓存文件，新建缓存文件，删除缓存文件，清空缓存文件
 */
public class FileCache {

    /**
     * Default read chunk of 32 KiB; setBufferSize changes it for one instance.
     */
    public static final int DEFAULT_BUFFER_SIZE = 32 * 1024;

    /**
     * Progress total reported when the computed total is zero or negative.
     */
    public static final int DEFAULT_TOTAL_SIZE = 500 * 1024;

    protected final File cacheDir;

    protected final File reserveCacheDir;

    /**
     * Not final, so setFileNameGenerator can replace it; from then on keys map to new paths.
     */
    protected FileNameGenerator nameGenerator;

    protected int bufferSize = DEFAULT_BUFFER_SIZE;

    public FileCache(File cacheDir) {
        this(cacheDir, null);
    }

    public FileCache(File cacheDir, File reserveCacheDir) {
        this(cacheDir, reserveCacheDir, new HashCodeFileNameGenerator());
    }

    public FileCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator) {
        if (cacheDir == null) {
            throw new IllegalArgumentException("cacheDir must be not null.");
        }
        if (fileNameGenerator == null) {
            throw new IllegalArgumentException("fileNameGenerator must be not null.");
        }
        this.cacheDir = cacheDir;
        this.reserveCacheDir = reserveCacheDir;
        nameGenerator = fileNameGenerator;
    }

    public void setFileNameGenerator(FileNameGenerator fileNameGenerator) {
        this.nameGenerator = fileNameGenerator;
    }

    public File getDirectory() {
        return cacheDir;
    }

    public File get(String key) {
        return getFile(key);
    }

    /**
     * Returns false when the listener declines before any write or when reading from data fails.
     * In the failed-read case the partial bytes are flushed and kept, so a later append can
     * continue from them. A known dataLength that is not matched throws IOException.
     */
    public boolean put(String key, InputStream data, long dataLength, boolean append, CopyListener listener)
            throws IOException {
        // Without append the old file is deleted first, so file.length() below is 0 and progress
        // starts from zero.
        if (!append) {
            remove(key);
        }
        File file = getFile(key);
        long currentBytes = file.length();
        long totalBytes = currentBytes + dataLength;
        // For example, with nothing cached and an unknown dataLength of -1, 0 + -1 = -1 falls back
        // to DEFAULT_TOTAL_SIZE.
        if (totalBytes <= 0) {
            totalBytes = DEFAULT_TOTAL_SIZE;
        }
        // The listener is consulted once before the file is opened and must not be null.
        if (!listener.onBytesCopied(currentBytes, totalBytes)) {
            return false;
        }
        FileOutputStream os = new FileOutputStream(file, append);
        try {
            byte[] bytes = new byte[bufferSize];
            int count;
            while (true) {
                try {
                    count = data.read(bytes, 0, bufferSize);
                } catch (Exception e) {
                    os.flush();
                    return false;
                }
                // read returns -1 at end of stream, which ends the copy.
                if (count <= 0) {
                    break;
                }
                os.write(bytes, 0, count);
                currentBytes += count;
                // A false return stops reading; with a known length, the check below then deletes
                // the partial file and throws.
                if (!listener.onBytesCopied(currentBytes, totalBytes)) {
                    break;
                }
            }
            os.flush();
        } finally {
            os.close();
        }
        // For example, 1000 cached bytes plus dataLength 4000 expects exactly 5000; any other
        // count deletes the file before throwing. An unknown length skips this check.
        if (dataLength > 0 && currentBytes != totalBytes) {// service datas aren't complete.
            remove(key);
            throw new IOException("data aren't complete.");
        }
        return true;
    }

    public boolean remove(String key) {
        return getFile(key).delete();
    }

    /**
     * Only the direct entries of each directory are deleted; File.delete fails on non-empty
     * subdirectories, so those stay.
     */
    public void clear() {
        if (cacheDir != null && cacheDir.exists()) {
            File[] files = cacheDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
        if (reserveCacheDir != null && reserveCacheDir.exists()) {
            File[] files = reserveCacheDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Uses cacheDir, creating it if needed. It switches to reserveCacheDir only when cacheDir is
     * absent and mkdirs fails. If the reserve is unusable too, the path under cacheDir is still
     * returned.
     */
    protected File getFile(String key) {
        String fileName = nameGenerator.getName(key);
        File dir = cacheDir;
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            if (reserveCacheDir != null && (reserveCacheDir.exists() || reserveCacheDir.mkdirs())) {
                dir = reserveCacheDir;
            }
        }
        return new File(dir, fileName);
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }
}
