/*
 * Sends an app id and version code to the version checkout endpoint and parses the reply into an
 * AppVersion; getHost replaces the default host with a fixed address of its own.
 */
package bravevex.lonicerabook.request.version;

import bravevex.lonicerabook.request.ParseUtils;
import bravevex.lonicerabook.request.YouBoheRequest;
import bravevex.lonicerabook.versionupdate.AppVersion;

import org.json.JSONObject;

public class AppCheckoutRequest extends YouBoheRequest<AppVersion> {

    public void setAppId(long appId) {
        addParam("appId", String.valueOf(appId));
    }

    public void setVersionCode(long versionCode) {
        addParam("versionCode", String.valueOf(versionCode));
    }


    @Override
    public AppVersion createObjectFrom(int resultCode, Object content) throws Exception {
        // ParseUtils parses the body only when the status is 200 and the body is a JSON object;
        // any other response gives null.
        return resultCode == 200 && content != null && content instanceof JSONObject ? ParseUtils.parseAppVersion((JSONObject) content) : null;
    }

    @Override
    public String getHost() {
        return "http://203.0.113.10:14909/version";
    }

    @Override
    public String getPath() {
        return "/version/checkout";
    }


}
