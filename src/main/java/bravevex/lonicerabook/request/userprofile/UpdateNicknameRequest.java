/*
 * Authorized request that sends a nickname to the updateNickname endpoint as the "nickname"
 * parameter; createObjectFrom always returns null.
 */
package bravevex.lonicerabook.request.userprofile;

import bravevex.lonicerabook.request.AuthorizeRequest;

public class UpdateNicknameRequest extends AuthorizeRequest<Void> {

    public void setNickname(String nickname) {
        addParam("nickname", nickname);
    }

    @Override
    public Void createObjectFrom(int resultCode, Object content) throws Exception {
        return null;
    }

    @Override
    public String getPath() {
        return "/userprofile/updateNickname";
    }


}
