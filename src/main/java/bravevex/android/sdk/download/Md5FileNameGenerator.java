package bravevex.android.sdk.download;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names a key's file by the hex MD5 of the key, with the extension that extension gives.
 */
public class Md5FileNameGenerator implements FileNameGenerator {
    @Override
    public String getName(String key) {
        String name;
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(Charset.forName("UTF-8")));
            name = String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        String ext = extension(key);
        return ext == null || ext.length() == 0 ? name : name + "." + ext;
    }

    /** The extension of the key's file, without the dot; none by default. */
    public String extension(String cacheKey) {
        return null;
    }
}
