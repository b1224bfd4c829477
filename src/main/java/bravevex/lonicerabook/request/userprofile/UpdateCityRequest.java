/*
 * Authorized request that sends a city to the updateCity endpoint as the "city" parameter;
 * createObjectFrom always returns null.
 */
package bravevex.lonicerabook.request.userprofile;

import bravevex.lonicerabook.request.AuthorizeRequest;

public class UpdateCityRequest extends AuthorizeRequest<Void> {

    public void setCity(String city) {
        addParam("city", city);
    }


    @Override
    public Void createObjectFrom(int resultCode, Object content) throws Exception {
        return null;
    }

    @Override
    public String getPath() {
        return "/userprofile/updateCity";
    }


}
