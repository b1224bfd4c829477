/*
 * Pull optional nested objects out of a server response. Each returns null when its key is absent
 * and otherwise builds the bean from that nested JSON object. Parse errors propagate to the
 * caller.
 */
package bravevex.lonicerabook.request;

import bravevex.lonicerabook.bean.User;
import bravevex.lonicerabook.versionupdate.AppVersion;

import org.json.JSONObject;

public class ParseUtils {
    public static AppVersion parseAppVersion(JSONObject jsonObject) throws Exception {
        if (jsonObject.has("appVersion")) {
            return new AppVersion(jsonObject.getJSONObject("appVersion"));
        }
        return null;
    }

    public static User parseUser(JSONObject jsonObject) throws Exception {
        if (jsonObject.has("user")) {
            return new User(jsonObject.getJSONObject("user"));
        }
        return null;
    }
}
