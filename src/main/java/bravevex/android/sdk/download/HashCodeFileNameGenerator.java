/*
 * Names a key's file by the key's String hashCode in decimal.
 */
package bravevex.android.sdk.download;

public class HashCodeFileNameGenerator implements FileNameGenerator {
    @Override
    public String getName(String key) {
        return String.valueOf(key.hashCode());
    }
}
