package bravevex.android.sdk.download;

/**
 * Gives the file name that FileCache keeps a key's data under.
 */
public interface FileNameGenerator {
    String getName(String key);
}
