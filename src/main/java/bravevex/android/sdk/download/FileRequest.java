package bravevex.android.sdk.download;

import java.io.File;

import bravevex.android.sdk.http.Request;

/**
 * A file to download into a FileCache under a key, and the listener told how it goes.
 */
public class FileRequest {
    /**
     * What FileTransport reports to. A success without a file (any status other than 200, 206 or
     * 416) reaches the DownloadListener as a failure with that status.
     */
    static class FileResponseListener {
        private final DownloadListener listener;

        FileResponseListener(DownloadListener listener) {
            this.listener = listener;
        }

        void onSuccess(int responseCode, File file) {
            if (file != null) {
                listener.onSuccess(file);
            } else {
                listener.onFailure(responseCode, new Exception("Download failed with HTTP " + responseCode + "."));
            }
        }

        void onFailure(int responseCode, Exception e) {
            listener.onFailure(responseCode, e);
        }

        void onProgress(long currentBytes, long totalBytes) {
            listener.onProgress(currentBytes, totalBytes);
        }
    }

    private String url;
    private String cacheKey;
    private FileCache cache;
    private FileResponseListener listener;
    /** None by default, so a timeout is not retried. */
    protected Request.RetryPolicy retryPolicy;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public FileCache getCache() {
        return cache;
    }

    public void setCache(FileCache cache) {
        this.cache = cache;
    }

    public void setFileResponseListener(DownloadListener listener) {
        this.listener = listener == null ? null : new FileResponseListener(listener);
    }

    FileResponseListener getFileResponseListener() {
        return listener;
    }

    /** The cached file of the key, which may not exist yet. */
    public File getFile() {
        return cache.get(cacheKey);
    }

    public Request.RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }
}
