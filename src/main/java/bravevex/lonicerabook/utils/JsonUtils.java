package bravevex.lonicerabook.utils;

import org.json.JSONObject;

/**
 * Reads that never throw: a missing or null key gives null, or 0 for an int.
 */
public class JsonUtils {

    public static String getString(JSONObject object, String key) {
        return object.isNull(key) ? null : object.optString(key);
    }

    public static int getInt(JSONObject object, String key) {
        return object.optInt(key, 0);
    }

    public static JSONObject getJSONObject(JSONObject object, String key) {
        return object.optJSONObject(key);
    }
}
