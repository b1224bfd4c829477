/*
 * Authorized request that sends the inaword text to the updateInaword endpoint as the "inaword"
 * parameter; createObjectFrom always returns null.
 */
package bravevex.lonicerabook.request.userprofile;

import bravevex.lonicerabook.request.AuthorizeRequest;

public class UpdateInawordRequest extends AuthorizeRequest<Void> {

    public void setInaword(String inaword) {
        addParam("inaword", inaword);
    }


    @Override
    public Void createObjectFrom(int resultCode, Object content) throws Exception {
        return null;
    }

    @Override
    public String getPath() {
        return "/userprofile/updateInaword";
    }


}
