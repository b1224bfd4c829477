/*
 * Authorized request that sends a birthday to the updateBirthday endpoint; the long value goes as
 * its decimal string in the "birthday" parameter, and no result is built.
 */
package bravevex.lonicerabook.request.userprofile;

import bravevex.lonicerabook.request.AuthorizeRequest;

public class UpdateBirthdayRequest extends AuthorizeRequest<Void> {

    public void setBirthday(long birthday) {
        addParam("birthday", String.valueOf(birthday));
    }

    @Override
    public Void createObjectFrom(int resultCode, Object content) throws Exception {
        return null;
    }

    @Override
    public String getPath() {
        return "/userprofile/updateBirthday";
    }


}
