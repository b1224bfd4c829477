package bravevex.lonicerabook.cache;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import bravevex.android.sdk.download.Md5FileNameGenerator;
import bravevex.lonicerabook.bean.UserProfile;
import bravevex.lonicerabook.prefs.AppPrefsManager;

/**
 * Keeps the answers of requests on disk under their URL, so that they stand in when the server
 * can't be reached, and the logged-in user's profile in memory.
 */
public class CacheManager {
    private final Context context;
    private final Md5FileNameGenerator nameGenerator = new Md5FileNameGenerator();
    private UserProfile userProfile;
    private long userProfileUserId;

    public CacheManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Null when the profile cached belongs to no one or to another user than the one logged in. */
    public synchronized UserProfile getUserProfile() {
        return userProfileUserId == AppPrefsManager.getInstance(context).getUserId() ? userProfile : null;
    }

    public synchronized void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
        userProfileUserId = AppPrefsManager.getInstance(context).getUserId();
    }

    /** Null when nothing is cached under the URL. */
    public byte[] getBytes(String url) {
        File file = getFile(url);
        if (!file.exists()) {
            return null;
        }
        try {
            DataInputStream is = new DataInputStream(new FileInputStream(file));
            try {
                byte[] data = new byte[(int) file.length()];
                is.readFully(data);
                return data;
            } finally {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void putBytes(String url, byte[] data) {
        try {
            FileOutputStream os = new FileOutputStream(getFile(url));
            try {
                os.write(data);
            } finally {
                os.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File getFile(String url) {
        File dir = new File(context.getCacheDir(), "http");
        dir.mkdirs();
        return new File(dir, nameGenerator.getName(url));
    }
}
