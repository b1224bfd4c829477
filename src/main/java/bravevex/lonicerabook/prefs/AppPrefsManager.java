package bravevex.lonicerabook.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import bravevex.android.sdk.eventbus.EventBus;
import bravevex.lonicerabook.bean.User;

/**
 * The app's settings, the same for every user, and the logged-in user. A user id of -1 means
 * nobody is logged in.
 */
public class AppPrefsManager {
    private static AppPrefsManager instance;

    private final Context context;
    private final SharedPreferences prefs;
    private UserPrefsManager userPrefsManager;

    private AppPrefsManager(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    /**
     * One per application.
     */
    public static synchronized AppPrefsManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppPrefsManager(context);
        }
        return instance;
    }

    /**
     * The settings of the logged-in user, or of nobody logged in.
     */
    public synchronized UserPrefsManager getUserPrefsManager() {
        long userId = getUserId();
        if (userPrefsManager == null || userPrefsManager.userId != userId) {
            userPrefsManager = new UserPrefsManager(context, userId);
        }
        return userPrefsManager;
    }

    public long getUserId() {
        return prefs.getLong("userId", -1);
    }

    public String getUserToken() {
        return prefs.getString("userToken", null);
    }

    public String getUserEmail() {
        return prefs.getString("userEmail", null);
    }

    public boolean hasSession() {
        return getUserId() > 0 && !TextUtils.isEmpty(getUserToken());
    }

    public void setUser(User user) {
        prefs.edit().putLong("userId", user.id).putString("userToken", user.token).putString("userEmail", user.email).apply();
    }

    public void logout() {
        prefs.edit().remove("userId").remove("userToken").remove("userEmail").apply();
    }

    public String getLastLoginEmail() {
        return prefs.getString("lastLoginEmail", null);
    }

    public void setLastLoginEmail(String email) {
        prefs.edit().putString("lastLoginEmail", email).apply();
    }

    public boolean isFirstLaunch() {
        return prefs.getBoolean("firstLaunch", true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        prefs.edit().putBoolean("firstLaunch", firstLaunch).apply();
    }

    /**
     * As the passcode screens encrypted it; null when none is set.
     */
    public String getPasscode() {
        return prefs.getString("passcode", null);
    }

    public void setPasscode(String passcode) {
        prefs.edit().putString("passcode", passcode).apply();
    }

    public void setPasscodeEnabled(boolean enabled) {
        prefs.edit().putBoolean("passcodeEnabled", enabled).apply();
    }

    public boolean isSetPasscode() {
        return prefs.getBoolean("passcodeEnabled", false) && !TextUtils.isEmpty(getPasscode());
    }

    /**
     * Whether screens draw under a translucent status bar.
     */
    public boolean isSteepStatusbar() {
        return prefs.getBoolean("steepStatusbar", false);
    }

    /**
     * Open screens hear of the change through the event bus's "statusbar.change".
     */
    public void setSteepStatusbar(boolean steep) {
        prefs.edit().putBoolean("steepStatusbar", steep).apply();
        EventBus.getInstance().sendEvent("statusbar.change");
    }

    /**
     * The server's clock at its last reply, in ms.
     */
    public void setServerTime(long serverTime) {
        prefs.edit().putLong("serverTime", serverTime).apply();
    }
}
