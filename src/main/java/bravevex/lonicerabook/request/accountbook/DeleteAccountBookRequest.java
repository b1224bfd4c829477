/*
 * Deletes an account book on the server by its id, alongside the identity parameters; nothing is
 * parsed from the response.
 */
package bravevex.lonicerabook.request.accountbook;

import bravevex.lonicerabook.request.AuthorizeRequest;

public class DeleteAccountBookRequest extends AuthorizeRequest<Void> {
    public void setId(String id) {
        addParam("id", id);
    }

    @Override
    public String getPath() {
        return "/account_book/delete";
    }

    @Override
    public Void createObjectFrom(int statusCode, Object content) throws Exception {
        return null;
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
