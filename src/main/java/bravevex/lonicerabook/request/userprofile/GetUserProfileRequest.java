/*
 * Fetches the signed-in user's profile and, when it names an avatar, downloads that image into the
 * app's image directory before returning it. createObjectFrom builds the UserProfile from the
 * parsed response, and getPath names the endpoint.
 */
package bravevex.lonicerabook.request.userprofile;

import android.content.Context;
import android.text.TextUtils;

import bravevex.lonicerabook.bean.UserProfile;
import bravevex.lonicerabook.files.ImageFileManager;
import bravevex.lonicerabook.request.AuthorizeRequest;
import bravevex.lonicerabook.request.image.ImageRequestUtils;

import org.json.JSONObject;

public class GetUserProfileRequest extends AuthorizeRequest<UserProfile> {

    private Context context;

    public GetUserProfileRequest(Context context) {
        this.context = context;
    }

    @Override
    public UserProfile createObjectFrom(int resultCode, Object content) throws Exception {
        UserProfile userProfile = null;
        if (resultCode == 200 && content != null && content instanceof JSONObject) {
            JSONObject obj = (JSONObject) content;
            // On any status other than 200, a non-object body or a missing "userProfile" key, the
            // method returns null.
            if (obj.has("userProfile")) {
                // getString also accepts a nested object and returns its JSON text, so re-parsing
                // works whether the value is an object or a string.
                String userProfileJson = obj.getString("userProfile");
                userProfile = new UserProfile(new JSONObject(userProfileJson));
                if (!TextUtils.isEmpty(userProfile.avatarId)) {
                    try {
                        String imageFilePath = ImageRequestUtils.download(context, userProfile.avatarId,
                                ImageFileManager.getImageDir(context));
                        userProfile.nAvatarUri = imageFilePath;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return userProfile;
    }

    @Override
    public String getPath() {
        return "/userprofile/getUserProfile";
    }


}
