package bravevex.android.sdk.download;

import java.io.File;

/**
 * Told on the main thread how a download goes.
 */
public interface DownloadListener {
    void onSuccess(File file);

    void onProgress(long bytesWritten, long totalSize);

    void onFailure(int statusCode, Exception e);
}
