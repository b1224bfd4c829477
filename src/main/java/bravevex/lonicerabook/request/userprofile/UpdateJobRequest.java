/*
 * Authorized request that sends a job to the updateJob endpoint as the "job" parameter;
 * createObjectFrom always returns null.
 */
package bravevex.lonicerabook.request.userprofile;

import bravevex.lonicerabook.request.AuthorizeRequest;

public class UpdateJobRequest extends AuthorizeRequest<Void> {

    public void setJob(String job) {
        addParam("job", job);
    }

    @Override
    public Void createObjectFrom(int resultCode, Object content) throws Exception {
        return null;
    }

    @Override
    public String getPath() {
        return "/userprofile/updateJob";
    }


}
