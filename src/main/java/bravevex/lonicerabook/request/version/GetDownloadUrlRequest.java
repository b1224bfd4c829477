/*
 * Request built directly on the base Request class. Its host string holds a full address including
 * the query, and getPath gives null. It parses the raw response bytes itself to extract a download
 * URL.
 */
package bravevex.lonicerabook.request.version;

import bravevex.android.sdk.http.Request;
import bravevex.lonicerabook.utils.JsonUtils;

import org.json.JSONObject;

public class GetDownloadUrlRequest extends Request<String> {
    @Override
    public String getHost() {
        return "http://app.meizu.com/apps/public/download.json?app_id=YOUR_APP_ID";
    }

    @Override
    public int getMethod() {
        return 0;
    }

    @Override
    public String getPath() {
        return null;
    }

    @Override
    public String createFrom(int responseCode, byte[] data) throws Exception {
        String downloadUrl = null;
        // The body is decoded as UTF-8. downloadUrl is returned only when the outer "code" is 200
        // and a "value" object exists; otherwise the result is null, and malformed JSON throws.
        if (responseCode == 200 && data != null && data.length > 0) {
            String json = new String(data, "utf-8");
            JSONObject jsonObject = new JSONObject(json);
            int code = JsonUtils.getInt(jsonObject, "code");
            if (code == 200) {
                JSONObject valueObj = JsonUtils.getJSONObject(jsonObject, "value");
                if (valueObj != null) {
                    downloadUrl = JsonUtils.getString(valueObj, "downloadUrl");
                }
            }
        }
        return downloadUrl;
    }
}
