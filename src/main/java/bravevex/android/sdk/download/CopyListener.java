package bravevex.android.sdk.download;

/**
 * Told after each block that FileCache copies; returning false stops the copy.
 */
public interface CopyListener {
    boolean onBytesCopied(long currentBytes, long totalBytes);
}
