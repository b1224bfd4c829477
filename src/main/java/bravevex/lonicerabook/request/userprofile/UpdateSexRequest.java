/*
 * Authorized request that sends the decimal string of the Sex value's nativeInt field to the
 * updateSex endpoint; a null Sex throws NullPointerException, and no result is built.
 */
package bravevex.lonicerabook.request.userprofile;

import bravevex.lonicerabook.bean.Sex;
import bravevex.lonicerabook.request.AuthorizeRequest;

public class UpdateSexRequest extends AuthorizeRequest<Void> {

    public void setSex(Sex sex) {
        addParam("sex", String.valueOf(sex.nativeInt));
    }

    @Override
    public Void createObjectFrom(int resultCode, Object content) throws Exception {
        return null;
    }

    @Override
    public String getPath() {
        return "/userprofile/updateSex";
    }


}
