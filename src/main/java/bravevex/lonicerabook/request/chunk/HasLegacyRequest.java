/*
 * Fetches the server's hasLegacy flag for the authenticated user.
 */
package bravevex.lonicerabook.request.chunk;

import bravevex.lonicerabook.request.AuthorizeRequest;

import org.json.JSONObject;

/**
 * Function: 服务器端版本是不是比本地落后了
 */
public class HasLegacyRequest extends AuthorizeRequest<Boolean> {
    @Override
    public Boolean createObjectFrom(int resultCode, Object content) throws Exception {
        Boolean hasLegacy = null;
        if (content != null && content instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) content;
            if (!jsonObject.has("hasLegacy")) {
                hasLegacy = false;
            } else {
                hasLegacy = jsonObject.getBoolean("hasLegacy");
            }
        }
        return hasLegacy;
    }

    @Override
    public String getPath() {
        return "/account_book_chunk/hasLegacy";
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
