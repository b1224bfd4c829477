/*
 * Runs file downloads on a shared fixed thread pool and posts results and progress to a Handler.
 * FileWorker gets a response from HttpFileService, retrying timeouts under the request's retry
 * policy. It then streams the body into the request's FileCache, appending when the response
 * accepts ranges. After an interrupted read it requests again as long as the network is reported
 * available. Success, failure and progress all reach the request's listener through handler posts.
 */
package bravevex.android.sdk.download;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import bravevex.lonicerabook.utils.DeviceUtils;

/**
 * 文件下载
 */
public abstract class FileTransport {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * The pool has twice the processor count plus one threads, e.g. 9 on 4 cores; further tasks
     * wait in the executor's queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(CPU_COUNT * 2 + 1,
            new ThreadFactory() {
                private final AtomicInteger count = new AtomicInteger(1);

                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "TransportTask #" + count.getAndIncrement());
                }
            });

    /**
     * A no-argument Handler binds to the Looper of the thread running static initialization. The
     * class must therefore first be used on a thread with a Looper, normally the main thread, for
     * callbacks to run there.
     */
    private static final Handler handler = new Handler();

    public static final <T> void send(Context context, FileRequest req) {
        try {
            executor.execute(new FileWorker(context, req));
        } catch (RejectedExecutionException e) {
            if (req.getFileResponseListener() != null) {
                // Runs directly on the caller's thread, not through the handler.
                req.getFileResponseListener().onFailure(-1, e);
            }
        }
    }

    static class FileWorker implements Runnable {
        FileRequest req;
        private Context context;

        public FileWorker(Context context, FileRequest req) {
            this.context = context;
            this.req = req;
        }

        @Override
        public void run() {
            FileResponse response;
            try {
                // Each pass sends a full new request. The loop returns on any final outcome and
                // breaks only when the network is gone after an interrupted read.
                while (true) {
                    response = call(req);
                    if (response == null) {
                        response(-1, null, new Exception("No response."));
                        return;
                    }
                    int responseCode = response.responseCode;
                    // A 416 with a non-empty file already on disk counts as a finished download
                    // and is reported through onSuccess with code 416; otherwise it is a failure.
                    if (responseCode == 416) {// 416, Requested Range Not Satisfiable
                        File file = req.getFile();
                        if (file == null || !file.exists() || file.length() <= 0) {
                            response(-1, null, new Exception("416 error."));
                        } else {
                            response(responseCode, req.getCache().get(req.getCacheKey()), null);
                        }
                        return;
                    }
                    // Other status codes go to onSuccess with a null file, because the exception
                    // is null; listeners must check the code.
                    if (responseCode != 200 && responseCode != 206) {
                        response(responseCode, null, null);
                        return;
                    }
                    boolean done;
                    try {
                        // acceptRanges serves as the append flag, so earlier bytes are kept and
                        // the new body is added after them. This listener never cancels, so put
                        // returns false only when a read fails. An incomplete body of known length
                        // throws IOException into the outer catch.
                        done = req.getCache().put(req.getCacheKey(), response.data, response.length,
                            response.acceptRanges, new CopyListener() {
                                @Override
                                public boolean onBytesCopied(long currentBytes, long totalBytes) {
                                    responseProgress(currentBytes, totalBytes);
                                    return true;
                                }
                            });
                    } finally {
                        // The body stream is closed whether put succeeds, returns false or throws.
                        if (response.data != null) {
                            try {
                                response.data.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                    if (done) {
                        response(responseCode, req.getCache().get(req.getCacheKey()), null);
                        return;
                    }
                    if (!DeviceUtils.isNetworkAvailable(context)) {
                        break;
                    }
                }
                response(-1, null, new Exception("undone download."));
            } catch (Exception e) {
                e.printStackTrace();
                response(-1, null, e);
            }
        }

        /**
         * Only SocketTimeoutException is retried, for as long as the retry policy allows; any
         * other exception propagates to run.
         */
        private FileResponse call(FileRequest req) throws Exception {
            while (true) {
                try {
                    return HttpFileService.performRequest(req);
                } catch (SocketTimeoutException e) {
                    retry(req, e);
                }
            }
        }

        private void retry(FileRequest req, Exception e) throws Exception {
            if (req.getRetryPolicy() == null) {
                throw e;
            }
            if (!req.getRetryPolicy().retry()) {
                throw e;
            }
        }

        /**
         * A null exception selects onSuccess, otherwise onFailure, with the same code; nothing is
         * posted without a listener.
         */
        private void response(final int responseCode, final File file, final Exception e) {
            if (req.getFileResponseListener() == null)
                return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (e == null) {
                        req.getFileResponseListener().onSuccess(responseCode, file);
                    } else {
                        req.getFileResponseListener().onFailure(responseCode, e);
                    }
                }
            });
        }

        /**
         * Every copied chunk posts one progress runnable, including the call put makes before
         * writing.
         */
        final void responseProgress(final long currentBytes, final long totalBytes) {
            if (req.getFileResponseListener() == null)
                return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    req.getFileResponseListener().onProgress(currentBytes, totalBytes);
                }
            });
        }
    }
}
