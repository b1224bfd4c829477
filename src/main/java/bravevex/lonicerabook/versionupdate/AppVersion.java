/*
 * Holds one app release parsed from a JSON object, and is Serializable so VersionUpdate can pass
 * it to DownloadNotifyService as an Intent extra. The constructor reads six keys and throws
 * JSONException when one is missing or can't be converted.
 */
package bravevex.lonicerabook.versionupdate;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersion implements Serializable {
	private static final long serialVersionUID = -1003854352083086447L;

    public long versionCode;
    public String versionName;
	public String url;
	public boolean forcedUpdate;
	public String changeLog;
    public long createTime;
	public String channels;// 渠道名

    public AppVersion(JSONObject jsonObject) throws JSONException {
        versionCode = jsonObject.getLong("versionCode");
        versionName = jsonObject.getString("versionName");
        url = jsonObject.getString("url");
        forcedUpdate = jsonObject.getBoolean("forcedUpdate");
        changeLog = jsonObject.getString("changeLog");
        createTime = jsonObject.getLong("createTime");
    }

}
