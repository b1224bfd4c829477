package bravevex.android.sdk.download;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a FileRequest's URL, asking only for the bytes after those already cached.
 */
public class HttpFileService {
    public static FileResponse performRequest(FileRequest req) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(req.getUrl()).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        File file = req.getFile();
        if (file != null && file.length() > 0) {
            conn.setRequestProperty("Range", "bytes=" + file.length() + "-");
        }
        FileResponse response = new FileResponse();
        try {
            response.responseCode = conn.getResponseCode();
            String length = conn.getHeaderField("Content-Length");
            if (length != null) {
                response.length = Long.parseLong(length.trim());
            }
            // Only a 206 continues the cached file; a 200 to a range request is the whole file
            // again.
            response.acceptRanges = response.responseCode == 206;
            if (response.responseCode == 200 || response.responseCode == 206) {
                response.data = conn.getInputStream();
            } else {
                conn.disconnect();
            }
        } catch (Exception e) {
            conn.disconnect();
            throw e;
        }
        return response;
    }
}
