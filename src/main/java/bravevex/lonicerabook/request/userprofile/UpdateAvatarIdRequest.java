/*
 * Authorized request that sends a new avatar id to the updateAvatarId endpoint as the "avatarId"
 * parameter; createObjectFrom always returns null.
 */
package bravevex.lonicerabook.request.userprofile;

import bravevex.lonicerabook.request.AuthorizeRequest;

public class UpdateAvatarIdRequest extends AuthorizeRequest<Void> {

    public void setAvatarId(String avatarId) {
        addParam("avatarId", avatarId);
    }


    @Override
    public Void createObjectFrom(int resultCode, Object content) throws Exception {
        return null;
    }

    @Override
    public String getPath() {
        return "/userprofile/updateAvatarId";
    }


}
