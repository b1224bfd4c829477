package bravevex.android.sdk.download;

import java.io.InputStream;

/**
 * The answer to a file request: status, body stream, the length of this body (-1 when unknown) and
 * whether the body continues the file already cached (a 206 answer).
 */
public class FileResponse {
    public int responseCode;

    public InputStream data;

    public long length = -1;

    public boolean acceptRanges;
}
